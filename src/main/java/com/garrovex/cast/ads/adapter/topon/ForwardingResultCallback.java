/*
 * Splits one load result between two optional listeners. On every result, success or failure, the
 * ad callback first gets onNotReady, then the result callback gets the flag. A null listener is
 * skipped.
 */
package com.garrovex.cast.ads.adapter.topon;

import app.ads.AdCallback;
import app.ads.ResultCallback;

public final class ForwardingResultCallback implements ResultCallback {
    public final AdCallback adCallback;
    public final ResultCallback resultCallback;

    @Override
    public final void onResult(final boolean success) {
        if (this.adCallback != null) {
            this.adCallback.onNotReady();
        }
        if (this.resultCallback != null) {
            this.resultCallback.onResult(success);
        }
    }

    public ForwardingResultCallback(final AdCallback adCallback, final ResultCallback resultCallback) {
        this.adCallback = adCallback;
        this.resultCallback = resultCallback;
    }
}
