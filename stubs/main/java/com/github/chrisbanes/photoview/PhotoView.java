/*
 * Stand-in for PhotoView of com.github.chrisbanes:PhotoView 2.x, which is not served here. It hands
 * on to the served com.github.chrisbanes.photoview:library 1.2.4, whose PhotoView (an ImageView
 * that zooms and pans by gestures) keeps the older package name.
 */
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;

public class PhotoView extends uk.co.senab.photoview.PhotoView {

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
