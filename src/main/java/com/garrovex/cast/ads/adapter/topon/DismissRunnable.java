/*
 * TopOnScreenAd posts this through UiHandler when an interstitial closes, so the result always
 * arrives as true and on that handler.
 */
package com.garrovex.cast.ads.adapter.topon;

import app.ads.AdResultCallback;

/**
 * Reports a dismissed ad as shown.
 */
public final class DismissRunnable implements Runnable {
    public final AdResultCallback callback;

    public DismissRunnable(AdResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.onShowResult(true);
    }
}
