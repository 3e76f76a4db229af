package co.galbelor.app.ui.view.takepict;

/**
 * What an imported panorama tells of itself: the camera and, when recorded, where it was taken.
 */
public interface ExifInfo {

    String getCameraModel();

    Double getLatitude();

    Double getLongitude();
}
