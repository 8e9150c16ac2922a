// Stand-in for the Connect SDK's MediaPlayer capability (the SDK is not served): shows an image or plays media on a TV.
package com.connectsdk.service.capability;

import com.connectsdk.core.MediaInfo;
import com.connectsdk.service.capability.listeners.ResponseListener;

public interface MediaPlayer {
    void displayImage(MediaInfo mediaInfo, LaunchListener listener);

    void playMedia(MediaInfo mediaInfo, boolean shouldLoop, LaunchListener listener);

    interface LaunchListener extends ResponseListener<MediaLaunchObject> {
    }

    /** What a launch hands back: the control of the launched media. */
    class MediaLaunchObject {
        public final MediaControl mediaControl;

        /**
         * Takes only the control, while the Connect SDK's MediaLaunchObject is also built with a
         * launch session.
         */
        public MediaLaunchObject(MediaControl mediaControl) {
            this.mediaControl = mediaControl;
        }
    }
}
