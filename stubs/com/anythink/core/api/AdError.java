// Stand-in for the ad SDK's load error (an ad service, not served).
package com.anythink.core.api;

public class AdError {
    private final int code;
    private final String desc;

    public AdError(final int code, final String desc) {
        this.code = code;
        this.desc = desc;
    }

    public int getCode() {
        return this.code;
    }

    public String getDesc() {
        return this.desc;
    }
}
