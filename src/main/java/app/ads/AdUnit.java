/*
 * Contract shared by single ad sources and chains, so a chain can hold either and nest.
 */
package app.ads;

import android.app.Activity;

public interface AdUnit {
    boolean isLoaded();
    void load(final String placement, final AdCallback callback, final ResultCallback resultCallback);
    boolean shouldSkip(String placement);
    void show(final long startTime, final String placement, final Activity activity, final AdCallback loadingDialog, final
    AdResultCallback resultCallback);
}
