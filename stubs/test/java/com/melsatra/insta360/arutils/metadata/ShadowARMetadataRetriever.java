package com.melsatra.insta360.arutils.metadata;

import android.graphics.BitmapFactory;

import java.io.File;

import org.jcodec.common.DemuxerTrackMeta;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in (robolectric.properties) for the maker's native metadata reader behind
 * ARMetadataRetriever, which cannot be had here: a picture's metadata is its real width and height,
 * read from the file, with error 0; a video's (MP4/H.264, read with jcodec) its width, height,
 * duration in ms, frame rate and bitrate. The files made here carry no projection, offset or
 * comment, so those stay empty; a file that cannot be read answers an error.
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

    @Implementation
    protected ARMetadata nativeGetVideoARMetadata(String url) {
        ARMetadata metadata = new ARMetadata();
        metadata.mError = -1;
        try (SeekableByteChannel channel = NIOUtils.readableChannel(new File(url))) {
            DemuxerTrackMeta video = MP4Demuxer.createMP4Demuxer(channel).getVideoTracks().get(0).getMeta();
            double seconds = video.getTotalDuration();
            metadata.mWidth = video.getVideoCodecMeta().getSize().getWidth();
            metadata.mHeight = video.getVideoCodecMeta().getSize().getHeight();
            metadata.mDuration = Math.round(seconds * 1000);
            metadata.mFps = video.getTotalFrames() / seconds;
            metadata.mBitrate = (int) (channel.size() * 8 / seconds);
            metadata.mError = 0;
        } catch (Exception e) {
            // not an MP4 with a video track
        }
        return metadata;
    }
}
