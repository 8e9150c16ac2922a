// Stand-in for the Connect SDK's MediaInfo (the SDK is not served): the URL and MIME type of the media sent to a TV.
package com.connectsdk.core;

public class MediaInfo {
    private final String url;
    private final String mimeType;

    private MediaInfo(String url, String mimeType) {
        this.url = url;
        this.mimeType = mimeType;
    }

    public String getUrl() {
        return url;
    }

    public String getMimeType() {
        return mimeType;
    }

    public static class Builder {
        private final MediaInfo mediaInfo;

        public Builder(String url, String mimeType) {
            mediaInfo = new MediaInfo(url, mimeType);
        }

        public MediaInfo build() {
            return mediaInfo;
        }
    }
}
