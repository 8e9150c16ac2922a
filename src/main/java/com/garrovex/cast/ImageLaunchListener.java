/*
 * Launch callback used when an image is shown on a receiver; the success and error results are
 * both received and ignored.
 */
package com.garrovex.cast;

import com.connectsdk.service.capability.MediaPlayer;
import com.connectsdk.service.command.ServiceCommandError;

public final class ImageLaunchListener implements MediaPlayer.LaunchListener {
    @Override
    public void onSuccess(MediaPlayer.MediaLaunchObject object) {
    }

    @Override
    public void onError(ServiceCommandError error) {
    }
}
