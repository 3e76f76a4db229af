package com.melsatra.insta360.export2.render;

import android.content.Context;

import com.melsatra.android.gpuimage.GPUImageFilter;

import java.io.Serializable;

/**
 * An export's GPU image filter, kept with the export parameters and rebuilt for the export's
 * renderer; the same description as the export service's FilterParam.
 */
public class FilterParam implements Serializable {

    private com.melsatra.insta360.export.services.FilterParam mParam;

    public static FilterParam create(GPUImageFilter filter) {
        FilterParam param = new FilterParam();
        param.mParam = com.melsatra.insta360.export.services.FilterParam.create(filter);
        return param;
    }

    /**
     * Null for a filter whose name is unknown.
     */
    public GPUImageFilter createFilter(Context context) {
        return mParam.createFilter(context);
    }
}
