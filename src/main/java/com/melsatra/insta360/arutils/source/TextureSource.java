/*
 * Source for a texture of known width and height. It carries no file data (getData returns -1) and
 * no comment, projection or stereo strings, and it reports SOURCE_TYPE.TEXTURE. getTextureVO
 * parses a stored offset only when first needed and, unlike VideoSource, has no default fallback,
 * so textureVO stays null without an offset. The OES and dual-stream flags are plain state set by
 * the caller.
 */
package com.melsatra.insta360.arutils.source;

import android.text.TextUtils;

import com.melsatra.insta360.arutils.vo.FishEyeMode;

public class TextureSource extends Source {

    private int width;
    private int height;
    private boolean oesTexture;
    private boolean dualStream;

    public TextureSource(int width, int height){
        super();
        this.width = width;
        this.height = height;
    }

    @Override
    public String getComment() {
        return null;
    }

    @Override
    public Integer getData() {
        return -1;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public String getProjectionType() {
        return null;
    }

    @Override
    public String getStereoType() {
        return null;
    }

    @Override
    public FishEyeMode getTextureVO() {

        if(textureVO == null){
            if(!TextUtils.isEmpty(offset)){
                applyOffset(offset);
            }
            if(textureVO != null){
                // The offset counts as present only when parsing actually produced a mode.
                offsetUpdated = true;
            }
        }
        return textureVO;
    }

    @Override
    public SOURCE_TYPE getType() {
        return SOURCE_TYPE.TEXTURE;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public boolean hasOffset() {
        // Forces the lazy parse, so the flag reflects a stored offset before it is read.
        if(textureVO == null){
            getTextureVO();
        }
        return offsetUpdated;
    }

    public boolean isDualStream(){
        return dualStream;
    }

    public boolean isOESTexture() {
        return oesTexture;
    }

    public void setDualStream(boolean yes){
        dualStream = yes;
    }

    public void setIsOESTexture(boolean yes) {
        oesTexture = yes;
    }

    @Override
    public String toString() {
        return "TextureSource{" +
                "mWidth=" + width +
                ", mHeight=" + height +
                ", mIsOESTexture=" + oesTexture +
                ", mOffset=" + getOffset() +
                '}';
    }
}
