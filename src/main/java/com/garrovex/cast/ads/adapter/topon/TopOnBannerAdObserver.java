/*
 * Lifecycle observer that acts only on ON_DESTROY; every other lifecycle event returns without
 * effect.
 */
package com.garrovex.cast.ads.adapter.topon;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

class TopOnBannerAdObserver implements LifecycleEventObserver {
    @Override
    public final void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_DESTROY) {
            throw null;
        }
    }
}
