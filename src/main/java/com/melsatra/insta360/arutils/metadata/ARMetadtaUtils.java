/*
 * Static shortcuts that read one metadata field of a source through the ARMetadataRetriever
 * singleton. Each call passes the source's data as a string, together with its type, so the first
 * access triggers the native read and later accesses hit the cache. A lookup that yields null
 * throws NullPointerException from the getter chain. An entry that failed with an error code
 * returns its unset defaults. release evicts the cached entry for the source.
 */
package com.melsatra.insta360.arutils.metadata;

import com.melsatra.insta360.arutils.source.ISource;

public class ARMetadtaUtils {
    public static int getBitrate(ISource source){
        // The retriever stores bitrate as an int and the getter widens it to long, so this cast
        // loses nothing.
        return (int)ARMetadataRetriever.getInstance().getARMetadata(source.getData().toString(), source.getType()).getBitrate();
    }

    public static String getComment(ISource source){
        return ARMetadataRetriever.getInstance().getARMetadata(source.getData().toString(), source.getType()).getComment();
    }

    public static String getCreateTime(ISource source){
        return ARMetadataRetriever.getInstance().getARMetadata(source.getData().toString(), source.getType()).getCreateTime();
    }

    public static long getDuration(ISource source){
        return ARMetadataRetriever.getInstance().getARMetadata(source.getData().toString(), source.getType()).getDuration();
    }

    public static double getFps(ISource source){
        return ARMetadataRetriever.getInstance().getARMetadata(source.getData().toString(), source.getType()).getFps();
    }

    public static int getHeight(ISource source){
        return ARMetadataRetriever.getInstance().getARMetadata(source.getData().toString(), source.getType()).getHeight();
    }

    public static String getMake(ISource source){
        return ARMetadataRetriever.getInstance().getARMetadata(source.getData().toString(), source.getType()).getMake();
    }

    public static String getModel(ISource source){
        return ARMetadataRetriever.getInstance().getARMetadata(source.getData().toString(), source.getType()).getModel();
    }

    public static String getOffset(ISource source){
        return ARMetadataRetriever.getInstance().getARMetadata(source.getData().toString(), source.getType()).getOffset();
    }
    public static String getProjectionType(ISource source){
        return ARMetadataRetriever.getInstance().getARMetadata(source.getData().toString(), source.getType()).getProjectionType();
    }

    public static String getStereoType(ISource source){
        return ARMetadataRetriever.getInstance().getARMetadata(source.getData().toString(), source.getType()).getStereoType();
    }

    public static  int getWidth(ISource source){
        return ARMetadataRetriever.getInstance().getARMetadata(source.getData().toString(), source.getType()).getWidth();
    }

    /**
     * Evicts only this source's entry. The next getter call reads the metadata again through the
     * native code.
     */
    public static void release(ISource source){
        ARMetadataRetriever.getInstance().releaseARMetadata(source.getData().toString());
    }
}
