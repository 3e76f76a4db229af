/*
 * Loads photos from the app's files directory through Glide and converts them to OpenCV matrices.
 * It either returns a downscaled copy of one image or fuses a list of bracketed exposures into one
 * 8-bit bitmap. createHdrBitmap decodes each bracket and drops its alpha channel. It then hands
 * the list to mergeExposures for alignment and Mertens fusion, and converts the result back to a
 * Bitmap.
 */
package co.galbelor.app.ui.photo.capture;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;

import co.galbelor.app.AppUtils;
import co.galbelor.app.RealisticoManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.CvException;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;
import org.opencv.photo.Photo;

public class HdrMerger {

    private static final String TAG = "n";

    /**
     * Merges bracketed exposures in one HDR image
     */
    private Mat mergeExposures(List<Mat> images) {

        // Aligns the exposures in place, since source and destination are the same list, so the
        // fusion below works on the shifted frames.
        Photo.createAlignMTB().process(images, images);

        Mat hdr = new Mat();
        Photo.createMergeMertens().process(images, hdr);
        // Mertens fusion yields floating-point values roughly in 0..1. Scaling by 255 and
        // converting to CV_8U rounds and saturates them into bytes, so 0.5 becomes 128.
        Core.multiply(hdr, new Scalar(255, 255, 255), hdr);
        hdr.convertTo(hdr, CvType.CV_8U);

        return hdr;
    }

    public Bitmap loadScaledBitmap(Context context, String fileName) throws InterruptedException, ExecutionException
    {

        File file = RealisticoManager.getInstance().getFileInFilesDir(fileName);
        // Blocks the calling thread until Glide has decoded the file. A decode failure reaches the
        // caller as ExecutionException.
        Bitmap src = Glide.with(context).asBitmap().load(file).skipMemoryCache(true).submit().get();
        int w = src.getWidth();
        int h = src.getHeight();
        Mat mat = new Mat();
        Utils.bitmapToMat(src, mat);

        double kr = 3.5;
        Mat reduced = new Mat();
        // Divides both sides by 3.5 with area interpolation, so 4000x3000 becomes about 1143x857.
        Imgproc.resize(mat, reduced, new Size(w/kr, h/kr), 0, 0, Imgproc.INTER_AREA);
        Bitmap preview = Bitmap.createBitmap(reduced.cols(), reduced.rows(), Bitmap.Config.ARGB_8888);
        Utils.matToBitmap(reduced, preview);
        return preview;
    }


    /**
     * Creates a HDR photo by merging brackets together
     */
    public Bitmap createHdrBitmap(Context context, List<String> bracketList) {

        List<Mat> images = new ArrayList<>();
        Bitmap hdrBitmap = null;

        try
        {
            for (String fileName : bracketList) {
                File file = RealisticoManager.getInstance().getFileInFilesDir(fileName);
                Bitmap src = Glide.with(context).asBitmap().load(file).skipMemoryCache(true).submit().get();
                Mat mat = new Mat();
                Utils.bitmapToMat(src, mat);
                // Drops the alpha channel so every exposure is 3-channel for alignment and fusion.
                Imgproc.cvtColor(mat, mat, Imgproc.COLOR_RGBA2RGB);
                images.add(mat);

            }
            Mat mat = mergeExposures(images);
            hdrBitmap = Bitmap.createBitmap(mat.cols(), mat.rows(), Bitmap.Config.ARGB_8888);
            Utils.matToBitmap(mat, hdrBitmap);

        } catch (CvException e) {
            AppUtils.logCrashlyticsMessage(TAG, "CvException: " + e.getMessage());
        } catch (InterruptedException | ExecutionException e) {
            AppUtils.logCrashlyticsMessage(TAG, "Exception: " + e.getMessage());
        }

        // Stays null when any decode or OpenCV step fails; the failure is only logged.
        return hdrBitmap;

    }


}
