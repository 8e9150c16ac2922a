package com.anythink.expressad.foundation.entity;

/**
 * Stand-in for the ad SDK's campaign (com.anythink is not served): it holds its reward template.
 */
public class Campaign {

    private final RewardTemplate rewardTemplate;

    public Campaign(RewardTemplate rewardTemplate) {
        this.rewardTemplate = rewardTemplate;
    }

    public RewardTemplate getRewardTemplate() {
        return rewardTemplate;
    }

    public static class RewardTemplate {

        private final String url;

        public RewardTemplate(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }
}
