// Stand-in: arcompose's native image decoder (one H.264 or JPEG frame to its pixels, RGBA as a
// Bitmap holds them); called members only. An "h264" frame (Annex B, with its SPS and PPS) is
// decoded with jcodec, anything else as a picture; the frame keeps its own size (width, height
// and flags are hints the stand-in does not need). Bytes that cannot be decoded answer null.
package com.melsatra.arcompose;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import java.nio.ByteBuffer;

import org.jcodec.codecs.h264.H264Decoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.common.model.Size;
import org.jcodec.scale.ColorUtil;

public class ImageDecoder {

    public static class RawImg {
        public int width;
        public int height;
        public byte[] data;
    }

    public static RawImg decode(byte[] data, int offset, int size, String format, int width, int height, int flags) {
        Bitmap bitmap;
        try {
            if ("h264".equals(format)) {
                H264Decoder decoder = new H264Decoder();
                Size frameSize = decoder.getCodecMeta(ByteBuffer.wrap(data, offset, size)).getSize();
                Picture buffer = Picture.create((frameSize.getWidth() + 15) & ~15, (frameSize.getHeight() + 15) & ~15, ColorSpace.YUV420J);
                Picture frame = decoder.decodeFrame(ByteBuffer.wrap(data, offset, size), buffer.getData());
                Picture rgb = Picture.create(frame.getWidth(), frame.getHeight(), ColorSpace.RGB);
                ColorUtil.getTransform(frame.getColor(), ColorSpace.RGB).transform(frame, rgb);
                byte[] pixels = rgb.getPlaneData(0);
                bitmap = Bitmap.createBitmap(frameSize.getWidth(), frameSize.getHeight(), Bitmap.Config.ARGB_8888);
                for (int y = 0; y < bitmap.getHeight(); y++) {
                    for (int x = 0; x < bitmap.getWidth(); x++) {
                        int i = (y * rgb.getWidth() + x) * 3;
                        bitmap.setPixel(x, y, Color.rgb(pixels[i] + 128, pixels[i + 1] + 128, pixels[i + 2] + 128));
                    }
                }
            } else {
                bitmap = BitmapFactory.decodeByteArray(data, offset, size);
            }
        } catch (RuntimeException e) {
            return null;
        }
        if (bitmap == null) {
            return null;
        }
        // The pixels in the layout that Bitmap.copyPixelsFromBuffer takes back.
        RawImg img = new RawImg();
        img.width = bitmap.getWidth();
        img.height = bitmap.getHeight();
        img.data = new byte[img.width * img.height * 4];
        bitmap.copyPixelsToBuffer(ByteBuffer.wrap(img.data));
        return img;
    }
}
