/*
 * A Runnable that bundles a campaign, web view and reward settings, then preloads the campaign's
 * reward template when run. It reads the template URL from the campaign, looks up that URL in the
 * shared ResourceCache, and passes both to the manager's static preloadTemplate together with the
 * manager's load listener.
 */
package com.anythink.expressad.reward.resource;

import com.anythink.expressad.atsignalcommon.windvane.WindVaneWebView;
import com.anythink.expressad.foundation.entity.Campaign;
import com.anythink.expressad.foundation.tools.LogUtil;
import com.anythink.expressad.videocommon.cache.ResourceCache;
import com.anythink.expressad.videocommon.setting.RewardSetting;

import java.util.List;

final class PreloadTemplateTask implements Runnable {
    public final RewardCampaignsResourceManager resourceManager;
    public final boolean flag;
    public final WindVaneWebView webView;
    public final Campaign campaign;
    public final List templateList;
    public final String unitId;
    public final RewardSetting setting;
    public final String key;

    @Override
    public final void run() {
        LogUtil.log("RewardCampaignsResourceManager_test", "\u5f00\u59cb\u9884\u52a0\u8f7d\u64ad\u653e\u6a21\u677f 55");
        // The reward template is read twice here, so campaign and its reward template must be
        // non-null by the time run executes.
        RewardCampaignsResourceManager.preloadTemplate(flag, webView, this.campaign.getRewardTemplate().getUrl(), campaign, templateList, ResourceCache.getInstance().get(campaign.getRewardTemplate().getUrl()), unitId, setting, key, RewardCampaignsResourceManager.getLoadListener(resourceManager));
    }

    /**
     * Stores the caller's references directly; the template list is shared with the caller, not
     * copied.
     */
    public PreloadTemplateTask(RewardCampaignsResourceManager rewardCampaignsResourceManager, boolean flag, WindVaneWebView webView, Campaign campaign, List templates, String unitId, RewardSetting setting, String key) {
        this.resourceManager = rewardCampaignsResourceManager;
        this.flag = flag;
        this.webView = webView;
        this.campaign = campaign;
        templateList = templates;
        this.unitId = unitId;
        this.setting = setting;
        this.key = key;
    }
}
