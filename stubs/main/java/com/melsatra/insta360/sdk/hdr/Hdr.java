/*
 * Stand-in: the SDK's HDR merge of three bracketed shots, done by a native library that is not
 * in the checkout. Called members only, with the served OpenCV, as the app's HdrMerger merges its
 * brackets: the shots are fused (Mertens) into one 8-bit picture. HdrMerger's alignment is left
 * out: the camera shoots its brackets in one burst, and a shift would leave black edges on a
 * panorama.
 */
package com.melsatra.insta360.sdk.hdr;

import java.util.ArrayList;
import java.util.List;

import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Scalar;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;
import org.opencv.photo.Photo;

public class Hdr {

    static {
        System.loadLibrary("opencv_java3");
    }

    /** Merges the three shots in memory; null when a shot cannot be read. */
    public HdrResult doHdr(String under, String normal, String over) {
        Mat hdr = merge(under, normal, over);
        if (hdr == null) {
            return null;
        }
        Imgproc.cvtColor(hdr, hdr, Imgproc.COLOR_BGR2RGB);
        byte[] rgb = new byte[(int) hdr.total() * 3];
        hdr.get(0, 0, rgb);
        return new HdrResult(hdr.cols(), hdr.rows(), rgb);
    }

    /** Merges the three shots into the picture at output; pano tells a panorama. */
    public boolean doHdr(String under, String normal, String over, String output, boolean pano) {
        Mat hdr = merge(under, normal, over);
        return hdr != null && Imgcodecs.imwrite(output, hdr);
    }

    /** The shots fused into one BGR picture, or null when a shot cannot be read. */
    private static Mat merge(String... paths) {
        List<Mat> images = new ArrayList<>();
        for (String path : paths) {
            Mat image = Imgcodecs.imread(path);
            if (image.empty()) {
                return null;
            }
            images.add(image);
        }
        Mat hdr = new Mat();
        Photo.createMergeMertens().process(images, hdr);
        // Mertens gives floats of about 0..1; convertTo saturates what passes 255.
        Core.multiply(hdr, new Scalar(255, 255, 255), hdr);
        hdr.convertTo(hdr, CvType.CV_8U);
        return hdr;
    }
}
