/*
 * Holds the process-wide ad state: a lazily built interstitial chain, and readyState, which
 * whenReady waits on after the config update. getAdChain and whenReady both dereference the static
 * instance, so it must be set first.
 */
package app.ads;

import android.app.Activity;
import android.app.Application;

import androidx.lifecycle.MutableLiveData;

import com.garrovex.cast.R;
import com.garrovex.cast.ads.adapter.topon.TopOnScreenAd;

import androidx.activity.ComponentActivity;
import config.ConfigStore;

import java.util.Objects;

public final class AdManager {
  public static AdManager instance;

  public static AdChain getAdChain() {
    // Built once; the outer chain in mode 1 always tries the inner two-unit rotation first and
    // falls back to otherAd.
    if (instance.adChain == null) {
      AdUnit[] subChain;
      String rotationKey;
      // Only the order of the two inner units depends on screenAds. Both branches persist under
      // the same rotation key, so a stored index keeps its position but may point at the other
      // unit after the order changes.
      String screenAds = ConfigStore.getConfig().config.optString("screenAds", "fb,admob");
      if (screenAds.startsWith("admob")) {
        subChain = new AdUnit[2];
        subChain[0] = TopOnScreenAd.getAdmobAd();
        if (TopOnScreenAd.fbAd == null) {
          TopOnScreenAd.fbAd = new TopOnScreenAd(R.string.int_fb, 2);
        }
        subChain[1] = TopOnScreenAd.fbAd;
        rotationKey = "admfb";
      } else {
        if (TopOnScreenAd.fbAd == null) {
          TopOnScreenAd.fbAd = new TopOnScreenAd(R.string.int_fb, 2);
        }
        subChain = new AdUnit[] {
          TopOnScreenAd.fbAd,
          TopOnScreenAd.getAdmobAd()
        };
        rotationKey = "admfb";
      }

      AdChain screenChain = new AdChain(subChain, 3, rotationKey);
      if (TopOnScreenAd.otherAd == null) {
        TopOnScreenAd.otherAd = new TopOnScreenAd(R.string.int_oth, 1000);
      }
      instance.adChain = new AdChain(new AdUnit[] {
          screenChain,
          TopOnScreenAd.otherAd
      }, 1, null);
    }
    return instance.adChain;
  }

  public Application application;
  public AdChain adChain;
  public MutableLiveData<Boolean> readyState = new MutableLiveData<>(false);

  /**
   * Requires instance, and the casts require a ComponentActivity, otherwise a ClassCastException
   * is thrown. The callback waits for a true config update and then a true readyState.
   */
  public static void whenReady(Activity activity, AdReadyCallback callback) {
    AdManager manager = instance;
    Objects.requireNonNull(manager);
    ConfigStore.configUpdated.observe((ComponentActivity) activity,
        new InitObserver(manager, (ComponentActivity) activity, callback));
  }
}
