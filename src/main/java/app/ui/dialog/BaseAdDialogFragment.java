/*
 * Drives a chain of non-cancelable ad dialogs. Each subclass returns a type from 1 to 3, and
 * onCreateView uses that type plus a remote config flag to choose a layout and an ad placement.
 * onViewCreated waits for the ad system, then either shows a native ad in adContainer or loads one
 * while the next button stays disabled. A six-second timer re-enables the button anyway. A tap on
 * next shows a full-screen ad for the same placement, and only after its result does showNextStep
 * open the following dialog (type 1 leads to type 2, type 2 to type 3) and dismiss this one.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;

import com.garrovex.cast.MainActivity;
import com.garrovex.cast.R;
import com.garrovex.cast.ads.adapter.topon.TopOnAdSlot;
import com.garrovex.cast.ads.adapter.topon.TopOnNativeAd;
import com.garrovex.cast.ads.adapter.topon.TopOnScreenAd;

import app.ads.AdCallback;
import app.ads.AdManager;
import app.ads.AdReadyCallback;
import app.ads.AdResultCallback;
import app.ads.NativeAdManager;
import app.ads.ResultCallback;

import config.ConfigStore;

import overlay.MaskAdCallback;
import util.Analytics;
import util.UiHandler;

import java.util.Objects;

public abstract class BaseAdDialogFragment extends ScaledDialogFragment implements View.OnClickListener {


    /**
     * Ad placement name built in onCreateView from dialogType, with or without an "h" suffix; both
     * the native ad and the full-screen ad use it.
     */
    public String placement;

    /**
     * Host activity, cast in onCreateView; a host of any other type fails there with
     * ClassCastException.
     */
    public MainActivity activity;

    public int dialogType;

    public ProgressBar progressBar;
    public TextView nextButton;
    /**
     * Label read from the layout before any "loading" text replaces it, so the loading paths can
     * restore it.
     */
    public CharSequence nextButtonText;
    public FrameLayout adContainer;
    /**
     * Overlay handed to the full-screen ad callback in onClick; natAdMask is the separate overlay
     * that the native ad callback toggles.
     */
    public ViewGroup adMask;

    public ViewGroup natAdMask;

    /**
     * True when the config flag picks the native-ad layout; it also selects the placement without
     * the "h" suffix.
     */
    public boolean hasNativeAd;

    /**
     * Subclasses return 1, 2 or 3; showNextStep and the layout switch act only on these values.
     */
    public abstract int getDialogType();

    @Override
    public final float getWidthRatio() {
        return 0.93F;
    }

    /**
     * Each branch dismisses this dialog, after first showing the next one when its config key is
     * true or absent; type 3 ends the chain. An IllegalStateException from the fragment manager or
     * dismiss, as when the fragment is no longer attached, is swallowed, so a late ad result does
     * not crash.
     */
    public final void showNextStep() {
        try {
            switch (dialogType) {
                case 1: {
                    // Key "p2" defaults to true, so a config without it still goes on to
                    // WifiDialogFragment.
                    if (ConfigStore.getConfig().config.optBoolean("p2", true)) {
                        new WifiDialogFragment().show(getParentFragmentManager(), "p2Dlg");
                    } else {
                        MainActivity mainActivity = activity;
                        Objects.requireNonNull(mainActivity);
                    }
                    dismiss();
                    break;
                }
                case 2: {
                    if (ConfigStore.getConfig().config.optBoolean("p3", true)) {
                        new PrivateDialogFragment().show(getParentFragmentManager(), "p3Dlg");
                    } else {
                        MainActivity mainActivity = activity;
                        Objects.requireNonNull(mainActivity);
                    }
                    dismiss();
                    break;
                }
                case 3: {
                    dismiss();
                    MainActivity mainActivity = activity;
                    Objects.requireNonNull(mainActivity);
                    break;
                }
            }
        } catch(IllegalStateException ignored){}
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Back presses and outside taps cannot close the dialog, so the only way out is through
        // the next button.
        setCancelable(false);
        Dialog dialog=getDialog();
        if(dialog!=null)dialog.setCancelable(false);
        activity=(MainActivity) requireActivity();
        dialogType = getDialogType();
        // Example: type 2 with the "hcr" flag set on the tag info for "p2h" gives hasNativeAd true
        // and placement "p2"; without the flag, placement is "p2h" and the switch below picks
        // dialog_p2h.
        placement=(hasNativeAd = ConfigStore.getConfig().getTagInfoByType("p" + dialogType + "h", "nat", 1).hasFlag("hcr"))?("p"+dialogType):("p"+dialogType+"h");
        View root = inflater.inflate(switch (dialogType) {
                case 1 -> hasNativeAd ? R.layout.dialog_p1 : R.layout.dialog_p1h;
                case 2 -> hasNativeAd ? R.layout.dialog_p2 : R.layout.dialog_p2h;
                case 3 -> hasNativeAd ? R.layout.dialog_p3 : R.layout.dialog_p3h;
                default -> 0;
            }, container, false);
        // All six views are looked up here, and the rest of the class uses these fields without
        // null checks, so every layout variant needs each of these ids.
        adContainer = root.findViewById(R.id.adContainer);
        progressBar = root.findViewById(R.id.progressBar);
        nextButton = root.findViewById(R.id.next);
        nextButtonText = nextButton.getText();
        natAdMask= root.findViewById(R.id.natAdMask);
        adMask= root.findViewById(R.id.adMask);
        return root;
    }

    @Override
    public void onViewCreated(@androidx.annotation.NonNull View view, @Nullable Bundle savedInstanceState) {
        nextButton.setOnClickListener(this);
        // Ad work starts only once AdManager reports ready; if the callback runs after the view is
        // gone, requireActivity or the owner check below throws.
        AdManager.whenReady(activity, new AdReadyCallback() {
            @Override
            public final void onReady() {
                FragmentActivity hostActivity = requireActivity();
                String placementName = placement;
                LifecycleOwner owner = getViewLifecycleOwner();
                if (owner == null) {
                    throw new IllegalStateException("Can't access the Fragment View's LifecycleOwner when getView() is null i.e., before onCreateView() or after onDestroyView()");
                }
                FrameLayout container = adContainer;
                // The native ad pool and its single slot are created lazily and kept in static
                // fields, so every dialog in the chain shares one pool.
                if (NativeAdManager.fallbackInstance == null) {
                    TopOnAdSlot[] slots = new TopOnAdSlot[1];
                    if (TopOnAdSlot.natAdSlot == null) {
                        TopOnAdSlot.natAdSlot = new TopOnAdSlot(R.string.nat_adm, 1);
                    }
                    slots[0] = TopOnAdSlot.natAdSlot;
                    NativeAdManager.fallbackInstance = new NativeAdManager(slots);
                }
                NativeAdManager adPool = NativeAdManager.fallbackInstance;
                // This callback toggles natAdMask: hidden when no ad is ready, shown when one is,
                // with its text updated during loading.
                AdCallback callback = new AdCallback() {
                    @Override
                    public final void showLoadingText(String text) {
                        ((TextView) natAdMask.findViewById(R.id.adText)).setText(text);
                    }

                    @Override
                    public final void onNotReady() {
                        natAdMask.setVisibility(View.GONE);
                    }

                    @Override
                    public final void show() {
                        natAdMask.setVisibility(View.VISIBLE);
                    }
                };
                TopOnNativeAd ad = new TopOnNativeAd(hostActivity, placementName, owner, container, adPool, callback);
                // A cached ad shows at once and the button is usable; otherwise the button is
                // locked with loading text until the load result arrives.
                if (ad.hasReadyAd()) {
                    ad.showReadyAd();
                    nextButton.setEnabled(true);
                    progressBar.setVisibility(View.GONE);
                } else {
                    nextButton.setEnabled(false);
                    nextButton.setText(R.string.loading);
                    progressBar.setVisibility(View.VISIBLE);
                    ResultCallback loaded = new ResultCallback() {
                        @Override
                        public final void onResult(boolean isLoaded) {
                            // The button is released on either outcome; on failure only
                            // adContainer is hidden, so the user can still continue.
                            ad.showReadyAd();
                            nextButton.setEnabled(true);
                            nextButton.setText(nextButtonText);
                            progressBar.setVisibility(View.GONE);
                            if (!isLoaded) {
                                adContainer.setVisibility(View.GONE);
                            }
                        }
                    };
                    // lastLoadTime is stamped before the pool starts loading for this placement.
                    ad.lastLoadTime = System.currentTimeMillis();
                    ad.adPool.loadNext(ad.placementId, ad.loadingDialog, loaded);
                }
            }
        });
        // Safety release: six seconds after view creation the button is enabled and its label
        // restored even if no load result has arrived. Nothing in this class removes this
        // runnable.
        UiHandler.postDelayed(6000L, new Runnable() {
            @Override
            public final void run() {
                nextButton.setEnabled(true);
                nextButton.setText(nextButtonText);
                progressBar.setVisibility(View.GONE);
            }
         });
        // Logs a view event per type, e.g. "atP1" for the TV brand dialog.
        Analytics.logEvent("atP"+dialogType);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.next: {
                // Progress appears only if the ad result takes longer than 500 ms; the result
                // callback removes this runnable first, so fast results never show it.
                Runnable showProgress = new Runnable() {
                    @Override
                    public final void run() {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                };
                UiHandler.postDelayed(500L, showProgress);
                View maskView;
                AdCallback callback = new MaskAdCallback(maskView = adMask, (TextView) maskView.findViewById(R.id.maskMessage));
                // When the ad chain has nothing loaded, the button is disabled with loading text,
                // so repeated taps do nothing while the ad is fetched.
                if (!AdManager.getAdChain().isLoaded()) {
                    nextButton.setEnabled(false);
                    nextButton.setText(R.string.loading);
                }
                // Captured at the tap and passed to showWithFallback once the result arrives.
                long startTime = System.currentTimeMillis();
                TopOnScreenAd.getInstance().showWithResult(placement, callback, new ResultCallback() {
                    @Override
                    public final void onResult(boolean isLoaded) {
                        UiHandler.handler.removeCallbacks(showProgress);
                        // If loaded, the ad is shown and the chain moves on once the ad reports
                        // any result. If not loaded, the chain moves on at once and logs
                        // "intFallP" plus the type, e.g. "intFallP2".
                        if (isLoaded) {
                            TopOnScreenAd screenAd = TopOnScreenAd.getInstance();
                            screenAd.showWithFallback(startTime, placement, activity, callback, new AdResultCallback() {
                                @Override
                                public final void onShowResult(boolean ignored) {
                                    showNextStep();
                                }
                            });
                        } else {
                            showNextStep();
                            Analytics.logEvent("intFallP" + dialogType);
                        }
                    }
                });
                break;
            }
        }
    }
}
