package com.melsatra.insta360.arutils.metadata;

import android.graphics.BitmapFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in (robolectric.properties) for the maker's native metadata reader behind
 * ARMetadataRetriever, which cannot be had here: a picture's metadata is its real width and height,
 * read from the file, with error 0. The files made here carry no projection, offset or comment, so
 * those stay empty; a file that cannot be read answers an error.
 */
@Implements(ARMetadataRetriever.class)
public class ShadowARMetadataRetriever {

    @Implementation
    protected ARMetadata nativeGetImageARMetadata(String url) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(url, options);
        ARMetadata metadata = new ARMetadata();
        metadata.mWidth = options.outWidth;
        metadata.mHeight = options.outHeight;
        metadata.mError = options.outWidth > 0 ? 0 : -1;
        return metadata;
    }
}
