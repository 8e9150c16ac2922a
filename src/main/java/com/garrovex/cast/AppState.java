/*
 * expiry is static and shared by the whole process; MainActivity reads it when the config update
 * arrives. response belongs to each instance.
 */
package com.garrovex.cast;

import org.json.JSONObject;

/**
 * What the last config answer said: the answer itself, and the expiry notice when it had one.
 */
public final class AppState {

    public static ExpiryInfo expiry;

    public JSONObject response;

    public static final class ExpiryInfo {
        public String message;
        public String packageName;
        public boolean force;
    }
}
