/*
 * Loads native ads by rotating through a fixed array of slots, trying one after another until a
 * slot reports loaded or the rotation wraps. loadNext starts the search one past the persisted
 * index. loadAd gives each slot a continuation as its listener, and that continuation moves to the
 * next slot on failure. Slots are built once and kept in static fields, so the lazily created
 * singleton reuses them.
 */
package app.ads;

import android.content.Context;

import com.anythink.nativead.api.NativeAd;
import com.garrovex.cast.App;
import com.garrovex.cast.R;
import com.garrovex.cast.ads.adapter.topon.TopOnAdSlot;

import config.ConfigStore;

import tag.TagInfo;

public final class NativeAdManager {
  public static NativeAdManager instance;
  public static NativeAdManager fallbackInstance;
  public TopOnAdSlot[] adapters;
  /**
   * Read from the natIdx preference and persisted by saveIndex; -1 makes loadNext start at slot 0.
   */
  public int index;

  public static NativeAdManager getInstance() {
    if (instance == null) {
      if (TopOnAdSlot.fbSlot == null) {
        TopOnAdSlot.fbSlot = new TopOnAdSlot(R.string.nat_fb, 2);
      }
      if (TopOnAdSlot.admSlot == null) {
        TopOnAdSlot.admSlot = new TopOnAdSlot(R.string.nat_adm, 1);
      }
      instance = new NativeAdManager(new TopOnAdSlot[] {
        TopOnAdSlot.fbSlot,
          TopOnAdSlot.admSlot,
      });
    }
    return instance;
  }

  public NativeAdManager(TopOnAdSlot[] adapters) {
    this.index = ConfigStore.getPrefs().getInt("natIdx", -1);
    this.adapters = adapters;
  }

  /**
   * Tries slot slotIndex and, on failure, moves on until the rotation wraps to startIndex or back
   * to itself. Example with 2 slots starting at 0: 0 fails, 1 fails, the next is 0 == startIndex,
   * so resultCallback gets false.
   */
  public final void loadAd(final String placement, final AdCallback callback, final int slotIndex, final int startIndex, final ResultCallback resultCallback) {
    TopOnAdSlot slot = this.adapters[slotIndex];
    ResultCallback next = new ResultCallback() {
      @Override
      public void onResult(boolean isLoaded) {
        if (!isLoaded) {
          int nextIndex = NativeAdManager.this.nextIndex(slotIndex);
          if (nextIndex == startIndex || nextIndex == slotIndex) {
            if (resultCallback != null) {
              resultCallback.onResult(false);
            }
          } else {
            NativeAdManager.this.loadAd(placement, callback, nextIndex, startIndex, resultCallback);
          }
        } else if (resultCallback != null) {
          resultCallback.onResult(true);
        }
      }
    };
    // When no-ads or personalized mode is on, no request is made and the continuation fails at
    // once. That walks the remaining slots the same way until resultCallback gets false.
    if (!ConfigStore.isNoAds() && !ConfigStore.isPersonalized()) {
      // The slot holds a single listener, so a later loadAd on the same slot replaces the earlier
      // continuation.
      slot.listener = next;
      if (callback != null) {
        // Without a placement there is no tag info, so the loading UI is declined through
        // onNotReady.
        if (placement != null) {
          TagInfo info = slot.getTagInfo(placement);
          // A positive delay shows the loading UI. isLoadingStyle picks R.string.loading over
          // R.string.ad_loading.
          if (info.getDelayMillis() > 0L) {
            callback.show();
            Context context;
            int textId;
            if (info.isLoadingStyle()) {
              context = App.instance;
              textId = R.string.loading;
            } else {
              context = App.instance;
              textId = R.string.ad_loading;
            }
            callback.showLoadingText(info.label(context.getString(textId)));
          } else {
            callback.onNotReady();
          }
        } else {
          callback.onNotReady();
        }
      }
      // Request only once per slot
      if (!slot.requested) {
        slot.requested = true;
        slot.getNative().makeAdRequest();
      }
    } else {
      next.onResult(false);
    }
  }

  public final void loadNext(String placement, AdCallback callback, ResultCallback resultCallback) {
    final int index = this.nextIndex(this.index);
    // Using the same index as both slot and start makes the search cover every slot once. Example:
    // index -1 with two slots starts at 0 and ends after slot 1 fails.
    this.loadAd(placement, callback, index, index, resultCallback);
  }

  public final int nextIndex(final int index) {
    int next = index + 1;
    if (next >= this.adapters.length) {
      next = 0;
    }
    return next;
  }

  /** Drops a destroyed ad from the slots' caches, so showReadyAd does not render it again. */
  public final void forget(NativeAd ad) {
    for (TopOnAdSlot slot : this.adapters) {
      if (slot.cachedNativeAd == ad) {
        slot.cachedNativeAd = null;
      }
    }
  }

  public final void saveIndex() {
    ConfigStore.getPrefs().edit().putInt("natIdx", this.index).commit();
  }
}
