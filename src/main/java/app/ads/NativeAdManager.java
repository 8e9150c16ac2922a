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
  public int index;

  /**
   * Lazily creates the singleton with fb before admob. The slots are shared statics, created only
   * if absent.
   */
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
    // The default of -1 makes the first load start at index 0 through nextIndex.
    this.index = ConfigStore.getPrefs().getInt("natIdx", -1);
    this.adapters = adapters;
  }

  /**
   * Tries slot n and, on failure, moves on until the rotation wraps to the start n2 or back to
   * itself. Example with 2 slots starting at 0: 0 fails, 1 fails, the next is 0 == n2, so r gets
   * false.
   */
  public final void loadAd(final String s, final AdCallback callback, final int n, final int n2, final ResultCallback r) {
    TopOnAdSlot slot = this.adapters[n];
    ResultCallback next = new ResultCallback() {
      @Override
      public void onResult(boolean isLoaded) {
        if (!isLoaded) {
          int nextIndex = NativeAdManager.this.nextIndex(n);
          if (nextIndex == n2 || nextIndex == n) {
            if (r != null) {
              r.onResult(false);
            }
          } else {
            NativeAdManager.this.loadAd(s, callback, nextIndex, n2, r);
          }
        } else if (r != null) {
          r.onResult(true);
        }
      }
    };
    // With ads off, the failure path runs at once and walks the whole rotation without requesting
    // anything.
    if (!ConfigStore.isNoAds() && !ConfigStore.isPersonalized()) {
      // listener is overwritten on each call, so only the latest caller's chain is stored on the
      // slot.
      slot.listener = next;
      if (callback != null) {
        if (s != null) {
          TagInfo info = slot.getTagInfo(s);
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
            callback.onError(info.label(context.getString(textId)));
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

  public final void loadNext(String s, AdCallback callback, ResultCallback r) {
    final int index = this.nextIndex(this.index);
    this.loadAd(s, callback, index, index, r);
  }

  public final int nextIndex(final int n) {
    int n2 = n + 1;
    if (n2 >= this.adapters.length) {
      n2 = 0;
    }
    return n2;
  }

  /** Drops a destroyed ad from the slots' caches, so showReadyAd does not render it again. */
  public final void forget(NativeAd ad) {
    for (TopOnAdSlot slot : this.adapters) {
      if (slot.cachedNativeAd == ad) {
        slot.cachedNativeAd = null;
      }
    }
  }

  /**
   * Persists index so the next construction resumes the rotation from it.
   */
  public final void saveIndex() {
    ConfigStore.getPrefs().edit().putInt("natIdx", this.index).commit();
  }
}
