/*
 * Source backed by an in-memory Bitmap. Width and height come from the bitmap itself, and no
 * projection, stereo or comment metadata is reported. An offset string can only be supplied
 * through the constructor, and it is turned into the texture setup lazily on first use.
 */
package com.melsatra.insta360.arutils.source;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.melsatra.insta360.arutils.vo.FishEyeMode;

public class BitmapSource extends Source<Bitmap> {
    public BitmapSource(Bitmap data,String offsetData){
        this.data = data;
        offset = offsetData;
    }
    public BitmapSource(Bitmap data){
        this.data = data;
    }

    @Override
    public int getWidth() {
        return data.getWidth();
    }

    @Override
    public int getHeight() {
        return data.getHeight();
    }

    @Override
    public String getProjectionType() {
        return null;
    }

    @Override
    public String getStereoType() {
        //不支持3D
        return null;
    }

    @Override
    public String getComment() {
        return null;
    }

    @Override
    public SOURCE_TYPE getType() {
        return SOURCE_TYPE.BITMAP;
    }

    /**
     * Forces the lazy texture setup so the flag reflects whether the offset was applied.
     */
    @Override
    public boolean hasOffset() {
        if(textureVO == null) {
            getTextureVO();
        }
        return offsetUpdated;
    }

    /**
     * A non-empty offset is handed to applyOffset. If that leaves textureVO null, the default
     * texture is used and offsetUpdated stays false. The result is computed once and reused.
     */
    @Override
    public FishEyeMode getTextureVO() {
        if(null == textureVO) {
            if (!TextUtils.isEmpty(offset)) {
                applyOffset(offset);
            }
            if (null == textureVO) {
                textureVO = getDefaultTextureVO();
            } else {
                offsetUpdated = true;
            }
        }
        return textureVO;
    }

}
