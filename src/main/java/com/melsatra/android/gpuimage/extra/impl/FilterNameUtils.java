package com.melsatra.android.gpuimage.extra.impl;

import android.content.Context;

import com.melsatra.android.gpuimage.GPUImageFilter;

/**
 * A filter's name is its class name, so a filter kept by name (FilterParam) is made again from it.
 */
public class FilterNameUtils {

    public static String getFilterName(GPUImageFilter filter) {
        return filter.getClass().getName();
    }

    /**
     * A new filter of the named class, made with a Context constructor if it has one, else with
     * the no-argument one; null if the name is no filter class or the class cannot be made.
     */
    public static GPUImageFilter getFilterByName(Context context, String name) {
        try {
            Class<? extends GPUImageFilter> type = Class.forName(name).asSubclass(GPUImageFilter.class);
            try {
                return type.getConstructor(Context.class).newInstance(context);
            } catch (NoSuchMethodException e) {
                return type.getConstructor().newInstance();
            }
        } catch (Exception e) {
            return null;
        }
    }
}
