// Stand-in for the Connect SDK's ServiceSubscription (the SDK is not served): a subscription to a TV's updates.
package com.connectsdk.service.command;

public interface ServiceSubscription<T> {
    /** The subscriber hears of no more updates. */
    void unsubscribe();
}
