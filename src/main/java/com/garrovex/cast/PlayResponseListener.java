/*
 * Response callback for the play command sent from the play button; it takes no action on success
 * or on error.
 */
package com.garrovex.cast;

import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.command.ServiceCommandError;

public final class PlayResponseListener implements ResponseListener<Object> {
    @Override
    public void onError(ServiceCommandError error) {

    }

    @Override
    public void onSuccess(Object object) {
    }
}
