/*
 * Decides whether a photo or a video is a stitched panorama by checking that its width divided by
 * its height, in integer division, equals 2. Photos are measured from the file header without
 * decoding pixels. Videos are measured from metadata read with MediaMetadataRetriever, and every
 * failure there gives false.
 */
package com.melsatra.insta360.sdk.render.util;

import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;

import com.melsatra.insta360.arutils.utils.Insta360Log;

import java.io.IOException;

public class MediaUtils {

    public static boolean isStitchImage(String photoPath) {
        boolean isStitch = false;

        BitmapFactory.Options options = new BitmapFactory.Options();
        // Don't decode the actual bitmap, just grab boundary data
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(photoPath, options);
        int width = options.outWidth;
        int height = options.outHeight;

        Insta360Log.i("TAG", "width=" + width);
        Insta360Log.i("TAG", "height=" + height);
        Insta360Log.i("", "================");

        Insta360Log.i("", "====width:" + width
                + " height:" + height);
        Insta360Log.i("", "================");

        // A zero height returns false before the division, which would otherwise throw.
        if (height == 0) {
            return false;
        }

        // Integer division: 5760x2880 gives 2, 5999x2880 also gives 2, and 4000x3000 gives 1.
        int ratio = width / height;
        Insta360Log.i("TAG", "ratio=" + ratio);
        if (ratio == 2) {
            isStitch = true;
        }
        return isStitch;
    }

    public static boolean isStitchVideo(String videoPath) throws IOException {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // Set the media file path for this retriever (local file path)
            retriever.setDataSource(videoPath);
            String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);

            Insta360Log.i("", "================");

            Insta360Log.i("", "====width:" + width
                    + " height:" + height);
            Insta360Log.i("", "================");

            // A missing metadata value comes back as null, and parseInt then throws; the catch
            // logs it and the method returns false.
            int videoWidth = Integer.parseInt(width);
            int videoHeight = Integer.parseInt(height);
            // A zero height skips the division and falls through to return false.
            if (videoHeight != 0) {
                return videoWidth / videoHeight == 2;
            }
        } catch (Exception e) {
            Insta360Log.e("TAG", "MediaMetadataRetriever exception " + e);
        } finally {
            // Runs on every path, including the early return of the comparison.
            retriever.release();
        }
        return false;
    }
}
