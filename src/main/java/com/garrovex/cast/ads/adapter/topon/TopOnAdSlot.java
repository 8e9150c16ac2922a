/*
 * Acts as the native network listener for one slot. getNative creates its ATNative once, with the
 * placement id decoded from the string resource and this slot as listener. A successful load sets
 * ready. Both outcomes go through finish, which clears requested and hands the result to the
 * stored listener. getTagInfo looks up the placement's "nat" tag for this slot's network type.
 */
package com.garrovex.cast.ads.adapter.topon;

import com.anythink.core.api.AdError;
import com.anythink.nativead.api.ATNative;
import com.anythink.nativead.api.ATNativeNetworkListener;
import com.anythink.nativead.api.NativeAd;
import com.garrovex.cast.App;

import app.ads.ResultCallback;
import config.ConfigStore;
import tag.TagInfo;
import util.StringDecoder;

/**
 * One native ad unit of one network type (1 admob, 2 fb). Once an ad has loaded the slot stays
 * ready; a new request refreshes it, and its result goes to the latest listener.
 */
public final class TopOnAdSlot implements ATNativeNetworkListener {
    public static TopOnAdSlot fbSlot;
    public static TopOnAdSlot admSlot;
    public static TopOnAdSlot natAdSlot;

    public final int placementRes;
    public final int networkType;
    public boolean ready;
    public boolean requested;
    public ResultCallback listener;
    public NativeAd cachedNativeAd;
    public ATNative atNative;

    public TopOnAdSlot(int placementRes, int networkType) {
        this.placementRes = placementRes;
        this.networkType = networkType;
    }

    public TagInfo getTagInfo(String placement) {
        return ConfigStore.getConfig().getTagInfoByType(placement, "nat", networkType);
    }

    public ATNative getNative() {
        if (atNative == null) {
            atNative = new ATNative(App.instance, StringDecoder.decode(App.instance.getString(placementRes)), this);
        }
        return atNative;
    }

    @Override
    public void onNativeAdLoaded() {
        ready = true;
        finish(true);
    }

    @Override
    public void onNativeAdLoadFail(AdError error) {
        finish(false);
    }

    private void finish(boolean loaded) {
        requested = false;
        // The listener is cleared before it is called, so it gets exactly one result, and a
        // listener that starts another request can store its own without it being wiped.
        ResultCallback callback = listener;
        listener = null;
        if (callback != null) {
            callback.onResult(loaded);
        }
    }
}
