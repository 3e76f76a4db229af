package co.galbelor.app.ui.view.takepict;

import androidx.exifinterface.media.ExifInterface;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The metadata of a JPEG: camera model and GPS position from its EXIF, pitch and roll from the
 * GPano pose of its XMP. Missing values read as an empty model, no position and 0 degrees.
 */
public class PictureData implements PhotoMetadata, ExifInfo {

    private final String cameraModel;
    private final Double latitude;
    private final Double longitude;
    private final double pitch;
    private final double roll;

    public PictureData(byte[] bytes) throws IOException {
        ExifInterface exif = new ExifInterface(new ByteArrayInputStream(bytes));
        String model = exif.getAttribute(ExifInterface.TAG_MODEL);
        cameraModel = model != null ? model : "";
        double[] latLong = exif.getLatLong();
        latitude = latLong != null ? latLong[0] : null;
        longitude = latLong != null ? latLong[1] : null;
        String xmp = exif.getAttribute(ExifInterface.TAG_XMP);
        pitch = readPose(xmp, "PosePitchDegrees");
        roll = readPose(xmp, "PoseRollDegrees");
    }

    /**
     * Reads GPano:name written either as an attribute or as an element.
     */
    private static double readPose(String xmp, String name) {
        if (xmp == null) return 0;
        Matcher matcher = Pattern.compile("GPano:" + name + "(?:=\"|>)\\s*(-?[0-9.]+)").matcher(xmp);
        return matcher.find() ? Double.parseDouble(matcher.group(1)) : 0;
    }

    @Override
    public String getCameraModel() {
        return cameraModel;
    }

    @Override
    public Double getLatitude() {
        return latitude;
    }

    @Override
    public Double getLongitude() {
        return longitude;
    }

    @Override
    public double getPitch() {
        return pitch;
    }

    @Override
    public double getRoll() {
        return roll;
    }
}
