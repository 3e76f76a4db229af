/*
 * Holds a mutable, serializable rectangle as four public edges, derives its width and height from
 * edge differences, and converts it to an Android Rect.
 */
package com.melsatra.insta360.arutils.utils;

import android.graphics.Rect;

import java.io.Serializable;

public class CropRect implements Serializable{

    public int left, top, right, bottom;

    public CropRect(){}

    /**
     * The edge order is not enforced, so this is negative when bottom is less than top.
     */
    public int getHeight() {
     return bottom - top;
    }


    public int getWidth() {
     return right-left;
    }

    public Rect toRect() {
        return new Rect(left,top,right,bottom);
    }

    @Override
    public String toString() {
        return "CropRect{" +
                "left=" + left +
                ", top=" + top +
                ", right=" + right +
                ", bottom=" + bottom +
                '}';
    }
}
