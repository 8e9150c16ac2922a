package com.anythink.expressad.videocommon.setting;

/**
 * Stand-in for the ad SDK's reward settings (com.anythink is not served): PreloadTemplateTask only
 * hands them on.
 */
public class RewardSetting {
}
