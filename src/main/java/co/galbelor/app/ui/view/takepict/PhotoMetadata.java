package co.galbelor.app.ui.view.takepict;

/**
 * What the 360 screen reads of a picture: the camera that took it and how it was held.
 */
public interface PhotoMetadata {

    String getCameraModel();

    double getPitch();

    double getRoll();
}
