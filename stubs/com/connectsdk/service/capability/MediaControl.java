// Stand-in for the Connect SDK's MediaControl capability (the SDK is not served): play, pause, stop and play-state updates of a TV.
package com.connectsdk.service.capability;

import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.command.ServiceSubscription;

public interface MediaControl {
    void play(ResponseListener<Object> listener);

    void pause(ResponseListener<Object> listener);

    void stop(ResponseListener<Object> listener);

    ServiceSubscription<PlayStateListener> subscribePlayState(PlayStateListener listener);

    interface PlayStateListener extends ResponseListener<PlayStateStatus> {
    }

    /** toString() is the name: "Idle" (nothing playing), "Playing", "Paused", "Finished". */
    enum PlayStateStatus { Idle, Playing, Paused, Finished }
}
