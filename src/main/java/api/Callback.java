/*
 * A DeviceCallback built from another one, which is handed to the superclass constructor.
 */
package api;

import service.DeviceCallback;

/** A subscriber's callback. */
public final class Callback extends DeviceCallback {
    public Callback(DeviceCallback other) {
        super(other);
    }
}
