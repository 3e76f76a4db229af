package com.melsatra.insta360.arutils.source;

/**
 * A video at a url with a picture of it, which the renderer shows until the video's first frame.
 */
public class RemoteVideoSource extends VideoSource {

    private String thumbUrl;

    public RemoteVideoSource(String url, String thumbUrl) {
        super(url);
        this.thumbUrl = thumbUrl;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }
}
