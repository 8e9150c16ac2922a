// Stand-in for the Connect SDK's VolumeControl capability (the SDK is not served): sets a TV's volume.
package com.connectsdk.service.capability;

import com.connectsdk.service.capability.listeners.ResponseListener;

/**
 * The SDK's VolumeControl also gets, mutes and steps the volume.
 */
public interface VolumeControl {
    /** volume runs from 0 to 1; listener may be null. */
    void setVolume(float volume, ResponseListener<Object> listener);
}
