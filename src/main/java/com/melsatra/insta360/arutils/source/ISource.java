package com.melsatra.insta360.arutils.source;

import com.melsatra.insta360.arutils.vo.FishEyeMode;

/**
 * A picture or video to show or export: its data (a path, url or bitmap), kind, lens offset and
 * the fisheye layout parsed from it, and extra values by key.
 */
public interface ISource<T> {
    T getData();

    SOURCE_TYPE getType();

    MODEL_TYPE getModelType();

    String getOffset();

    void updateOffset(String offset);

    FishEyeMode getTextureVO();

    String getString(String key);

    void putString(String key, String value);

    int getWidth();

    int getHeight();

    String getProjectionType();

    String getStereoType();

    String getComment();

    /**
     * Whether the source carries its own lens offset.
     */
    boolean hasOffset();
}
