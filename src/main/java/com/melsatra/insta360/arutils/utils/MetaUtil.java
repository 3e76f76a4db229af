/*
 * Static helpers that classify a media file by frame rate and camera type using ARObject metadata.
 * Each helper creates an ARObject for the path and parses it synchronously when it has no extra
 * metadata. When the metadata frame rate is 0, the frame-rate helpers fall back to the fps
 * reported by a VideoSource from SourceFactory, rounded to an int, and give up if the source is
 * not a video. Camera checks compare the camera-type string exactly with TextUtils.equals, so a
 * null type matches neither.
 */
package com.melsatra.insta360.arutils.utils;

import android.text.TextUtils;

import com.melsatra.extradata.ARObject;
import com.melsatra.insta360.arutils.source.ISource;
import com.melsatra.insta360.arutils.source.SOURCE_TYPE;
import com.melsatra.insta360.arutils.source.SourceFactory;
import com.melsatra.insta360.arutils.source.VideoSource;

public class MetaUtil {

    /**
     * Exact, case-sensitive match against the first camera-type string.
     */
    private static boolean isInsta360One(ARObject arObject) {
        return TextUtils.equals(arObject.getCameraType(), "Insta360 ONE");
    }

    /**
     * Exact match against the second camera-type string; only is100fpsVideo, is120fpsVideo and
     * isWorkOfOne2 use it.
     */
    private static boolean isInsta360One2(ARObject arObject) {
        return TextUtils.equals(arObject.getCameraType(), "Insta360 One2");
    }

    /**
     * Returns 0 when the metadata has no frame rate and the source is not a video; e.g. a 29.97
     * fps video source rounds to 30.
     */
    public static int getFPS(String file) {
        ARObject arObject = ARObject.create(file);
        if (!arObject.hasExtraMetaData()) {
            arObject.syncParse();
        }
        int fps = arObject.getFrameRate();
        if (fps == 0) {
            ISource source = SourceFactory.create(file);
            if (source.getType() == SOURCE_TYPE.VIDEO) {
                VideoSource video = (VideoSource) source;
                fps = (int) Math.round(video.getFps());
            } else {
                return 0;
            }
        }
        return fps;
    }

    public static boolean is100fpsVideo(String url) {
        ARObject arObject = ARObject.create(url);
        if (!arObject.hasExtraMetaData()) {
            arObject.syncParse();
        }
        // Only the second camera type can qualify, checked before any fallback source is created.
        if (!isInsta360One2(arObject)) {
            return false;
        }
        int fps = arObject.getFrameRate();
        if (fps == 0) {
            ISource source = SourceFactory.create(url);
            if (source.getType() == SOURCE_TYPE.VIDEO) {
                VideoSource video = (VideoSource) source;
                fps = (int) Math.round(video.getFps());
            } else {
                return false;
            }
        }
        // Accepts 96 to 109 inclusive, e.g. a rounded 100.
        return fps > 95 && fps < 110;
    }

    public static boolean is120fpsVideo(String url) {
        ARObject arObject = ARObject.create(url);
        if (!arObject.hasExtraMetaData()) {
            arObject.syncParse();
        }
        // Either known camera type qualifies; any other type returns false before fps is read.
        if (!isInsta360One(arObject) && !isInsta360One2(arObject)) {
            return false;
        }
        int fps = arObject.getFrameRate();
        if (fps == 0) {
            ISource source = SourceFactory.create(url);
            if (source.getType() == SOURCE_TYPE.VIDEO) {
                VideoSource video = (VideoSource) source;
                fps = (int) Math.round(video.getFps());
            } else {
                return false;
            }
        }
        // Any rounded rate of 110 or more counts, e.g. 120.
        return fps >= 110;
    }

    public static boolean is60fpsVideo(String url) {
        ARObject arObject = ARObject.create(url);
        if (!arObject.hasExtraMetaData()) {
            arObject.syncParse();
        }
        // Unlike the 100 and 120 checks, no camera-type restriction applies.
        int fps = arObject.getFrameRate();
        if (fps == 0) {
            ISource source = SourceFactory.create(url);
            if (source.getType() == SOURCE_TYPE.VIDEO) {
                VideoSource video = (VideoSource) source;
                fps = (int) Math.round(video.getFps());
            } else {
                return false;
            }
        }
        // Accepts 56 to 64 inclusive, e.g. 59.94 rounds to 60.
        return fps > 55 && fps < 65;
    }

    /**
     * Checks only the camera-type string; the file is not required to be a video.
     */
    public static boolean isVideoOfOne(String url) {
        ARObject arObject = ARObject.create(url);
        if (!arObject.hasExtraMetaData()) {
            arObject.syncParse();
        }
        return isInsta360One(arObject);
    }

    public static boolean isWorkOfOne2(String url) {
        ARObject arObject = ARObject.create(url);
        if (!arObject.hasExtraMetaData()) {
            arObject.syncParse();
        }
        return isInsta360One2(arObject);
    }
}
