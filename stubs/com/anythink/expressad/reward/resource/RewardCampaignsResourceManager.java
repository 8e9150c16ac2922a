package com.anythink.expressad.reward.resource;

import android.os.Handler;
import android.os.Looper;

import com.anythink.expressad.atsignalcommon.windvane.WindVaneWebView;
import com.anythink.expressad.foundation.entity.Campaign;
import com.anythink.expressad.videocommon.setting.RewardSetting;

import java.util.List;

/**
 * Stand-in for the ad SDK's reward resource manager (com.anythink is not served): a template
 * preload answers its load listener on the main looper with the template URL and its resource.
 */
public class RewardCampaignsResourceManager {

    public interface LoadListener {
        void onTemplateLoaded(String url, String resource);
    }

    private final LoadListener loadListener;

    public RewardCampaignsResourceManager(LoadListener loadListener) {
        this.loadListener = loadListener;
    }

    static LoadListener getLoadListener(RewardCampaignsResourceManager manager) {
        return manager.loadListener;
    }

    static void preloadTemplate(boolean flag, WindVaneWebView webView, String url, Campaign campaign, List templates,
            String resource, String unitId, RewardSetting setting, String key, LoadListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onTemplateLoaded(url, resource));
    }
}
