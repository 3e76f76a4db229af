package com.melsatra.arvmedia.exporter;

import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.melsatra.insta360.arutils.exception.SourceException;

import java.io.File;
import java.io.FileOutputStream;

import org.jcodec.api.FrameGrab;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.scale.ColorUtil;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in (robolectric.properties) for the maker's native thumbnail exporter behind
 * OneThumbExport, which cannot be had here. nativeStart takes the frame nearest the time stamp (ms)
 * of each input (MP4/H.264, read with jcodec), two inputs side by side, scales it to the target
 * size, writes it to the output as a JPEG and reports complete through OneExport's state
 * callback; an input that cannot be decoded reports an error. nativeCancel reports cancelled.
 * Nothing is drawn through the TextureFilter (GL does nothing here).
 */
@Implements(OneThumbExport.class)
public class ShadowOneThumbExport {

    private static final int ERROR = 0;
    private static final int CANCELED = 1;
    private static final int COMPLETED = 2;

    @RealObject
    private OneThumbExport export;
    private OneThumbExport.ThumbExportInfo info;

    @Implementation
    protected void nativeCreate(OneThumbExport.ThumbExportInfo thumbExportInfo) {
        info = thumbExportInfo;
    }

    @Implementation
    protected void nativeStart(int start, String outputURL) {
        String[] inputs = info.getInputUrl();
        try (FileOutputStream out = new FileOutputStream(outputURL)) {
            Bitmap frames = null;
            for (int i = 0; i < inputs.length; i++) {
                Bitmap frame = frame(inputs[i], start / 1000.0);
                if (frames == null) {
                    frames = Bitmap.createBitmap(frame.getWidth() * inputs.length, frame.getHeight(), Bitmap.Config.ARGB_8888);
                }
                new Canvas(frames).drawBitmap(frame, i * frame.getWidth(), 0, null);
            }
            Bitmap.createScaledBitmap(frames, info.getTargetW(), info.getTargetH(), true)
                    .compress(Bitmap.CompressFormat.JPEG, 90, out);
            notifyState(COMPLETED, null);
        } catch (Exception e) {
            ExportError error = new ExportError();
            ReflectionHelpers.callInstanceMethod(error, "setErrorCode", from(int.class, SourceException.ERROR_DECODE_FAILED));
            ReflectionHelpers.callInstanceMethod(error, "setDomain", from(String.class, "ThumbExport"));
            ReflectionHelpers.callInstanceMethod(error, "setDesc", from(String.class, e.toString()));
            notifyState(ERROR, error);
        }
    }

    @Implementation
    protected void nativeCancel() {
        notifyState(CANCELED, null);
    }

    private void notifyState(int state, ExportError error) {
        ReflectionHelpers.callInstanceMethod(OneExport.class, export, "onNativeStateNotify",
                from(int.class, state), from(ExportError.class, error));
    }

    /** The frame of the MP4 at the given second, as a bitmap of its size. */
    private static Bitmap frame(String url, double seconds) throws Exception {
        Picture frame = FrameGrab.getFrameAtSec(new File(url), seconds);
        Picture rgb = Picture.create(frame.getWidth(), frame.getHeight(), ColorSpace.RGB);
        ColorUtil.getTransform(frame.getColor(), ColorSpace.RGB).transform(frame, rgb);
        byte[] pixels = rgb.getPlaneData(0);
        Bitmap bitmap = Bitmap.createBitmap(frame.getCroppedWidth(), frame.getCroppedHeight(), Bitmap.Config.ARGB_8888);
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                int i = (y * rgb.getWidth() + x) * 3;
                bitmap.setPixel(x, y, Color.rgb(pixels[i] + 128, pixels[i + 1] + 128, pixels[i + 2] + 128));
            }
        }
        return bitmap;
    }
}
