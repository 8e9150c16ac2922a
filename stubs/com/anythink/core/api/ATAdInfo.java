// Stand-in for the ad SDK's ad info (an ad service, not served): every ad comes from the one
// stand-in network.
package com.anythink.core.api;

public class ATAdInfo {
    /** The id of the stand-in network that serves every ad. */
    public static final int NETWORK_FIRM_ID = 1;

    /**
     * Always 1 here; the real SDK reports the id of the network that filled the ad.
     */
    public int getNetworkFirmId() {
        return ATAdInfo.NETWORK_FIRM_ID;
    }
}
