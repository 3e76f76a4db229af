package com.melsatra.insta360.export.services;

import android.content.Context;

import com.melsatra.android.gpuimage.GPUImageFilter;
import com.melsatra.android.gpuimage.extra.base.GPUImageMultiInputFilter;
import com.melsatra.android.gpuimage.extra.base.TextureInput;
import com.melsatra.android.gpuimage.extra.impl.FilterNameUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serializable description of a GPU image filter: its name, one texture path per input and an
 * extras map. createFilter rebuilds the filter from these.
 */
public class FilterParam implements Serializable {
    private static final long serialVersionUID = 7675314865395014503L;

    private String mFilterName;
    // 依次保存各输入纹理图片的路径
    private List<String> mBitmapPath;
    /**
     * Filled by putExtras in create and handed to getExtras in createFilter.
     */
    private Map<String, Object> mExtras = new HashMap<>();

    public List<String> getBitmapPath() {
        return mBitmapPath;
    }

    public String getFilterName() {
        return mFilterName;
    }

    public void setBitmapPath(List<String> bitmapPath) {
        mBitmapPath = bitmapPath;
    }

    public void setFilterName(String filterName) {
        mFilterName = filterName;
    }

    /**
     * Returns null for an unknown name. For a multi-input filter, mBitmapPath must be non-null. An
     * entry like "res_2131165312" loads resource id 2131165312 into that index, and any other
     * entry is treated as a path, except a null entry, which leaves that index unset. A
     * non-numeric suffix throws NumberFormatException.
     */
    public GPUImageFilter createFilter(Context ctx){
        GPUImageFilter filter = FilterNameUtils.getFilterByName(ctx,mFilterName);
        if(filter != null){
            if(filter instanceof GPUImageMultiInputFilter) {
                GPUImageMultiInputFilter mif = (GPUImageMultiInputFilter) filter;
                for (int i = 0; i < mBitmapPath.size(); i++) {
                    String str = mBitmapPath.get(i);
                    if(str == null){
                        continue;
                    }
                    if(str.startsWith("res_")){
                        int res = Integer.parseInt(str.replace("res_",""));
                        mif.setBitmapByIndex(ctx.getResources(),res,i);
                    }
                    else {
                        mif.setBitmapByIndex(str, i);
                    }
                }
            }
            filter.getExtras(mExtras);
        }
        return filter;
    }

    /**
     * Inputs with a null source keep a null entry, so each path stays at its input's index.
     * Sources [a, null, c] give [a, null, c]. Other filter types leave mBitmapPath null.
     */
    public static FilterParam create(GPUImageFilter filter){
        FilterParam param = new FilterParam();
        param.setFilterName(FilterNameUtils.getFilterName(filter));
        if(filter instanceof GPUImageMultiInputFilter){
            GPUImageMultiInputFilter multiInputFilter = (GPUImageMultiInputFilter) filter;
            List<String> picturePathList = new ArrayList<>();
            for (TextureInput input : multiInputFilter.getTextureInputList()) {
                 picturePathList.add(input.getSource());
            }
            param.setBitmapPath(picturePathList);
        }
        filter.putExtras(param.mExtras);
        return param;
    }
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("FilterParam{");
        sb.append("mFilterName='").append(mFilterName).append('\'');
        sb.append(", mBitmapPath=").append(mBitmapPath);
        sb.append('}');
        return sb.toString();
    }
}
