/*
 * Carries a result callback and a fixed success flag as a Runnable, so that a load result can be
 * posted to a handler and delivered later.
 */
package com.garrovex.cast.ads.adapter.topon;

import app.ads.ResultCallback;

public final class DelayedCallback implements Runnable {

    public final ResultCallback resultCallback;

    public final boolean success;

    public DelayedCallback(final ResultCallback resultCallback, final boolean success) {
        this.resultCallback = resultCallback;
        this.success = success;
    }

    @Override
    public final void run() {
        this.resultCallback.onResult(this.success);
    }
    
}
