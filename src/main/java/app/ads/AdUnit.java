package app.ads;

import android.app.Activity;

/**
 * A loadable, showable ad source. AdChain implements it too, so chains can nest.
 */
public interface AdUnit {
    boolean isLoaded();
    void load(final String s, final AdCallback callback, final ResultCallback r);
    boolean shouldSkip(String s);
    void show(final long maxMs, final String adUnit, final Activity a, final AdCallback loadingDialog, final
    AdResultCallback r);
}
