/*
 * Describes one decoded frame's texture as produced by VideoTexture.updateTexture: GL texture id,
 * clip index, original pts, media time and repeat offset.
 */
package com.melsatra.arvmedia.previewer;

/**
 * Generate by C++
 */
public class TextureInfo {
    private int textureId;
    private int clipIndex;
    private long originalPts;
    private long repeatMediaTimeOffsetMs;
    private long mediaTime;

    /**
     * Private, so only native code or reflection can create it. The arguments list mediaTime
     * before repeatMediaTimeOffsetMs, which differs from the field order.
     */
    private TextureInfo(int textureId, int clipIndex, long originalPts, long mediaTime, long repeatMediaTimeOffsetMs) {
        this.textureId = textureId;
        this.clipIndex = clipIndex;
        this.originalPts = originalPts;
        this.repeatMediaTimeOffsetMs = repeatMediaTimeOffsetMs;
        this.mediaTime = mediaTime;
    }

    public long getMediaTime() {
        return mediaTime;
    }

    public long getOriginalPts() {
        return originalPts;
    }

    public long getRepeatMediaTimeOffsetMs() {
        return repeatMediaTimeOffsetMs;
    }

    public int getTextureId() {
        return textureId;
    }

    /**
     * textureId is the only field that can change after construction.
     */
    public void setTextureId(int textureId) {
        this.textureId = textureId;
    }

}
