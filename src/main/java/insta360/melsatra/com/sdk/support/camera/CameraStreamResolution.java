package insta360.melsatra.com.sdk.support.camera;

/**
 * The size and frame rate of a preview stream asked of the camera: a 2:1 panorama named by its
 * height.
 */
public enum CameraStreamResolution {
    CAMERA_STREAM_1920P(3840, 1920, 30),
    CAMERA_STREAM_240P(480, 240, 30);

    public final int mWidth;
    public final int mHeight;
    public final int mFps;

    CameraStreamResolution(int width, int height, int fps) {
        mWidth = width;
        mHeight = height;
        mFps = fps;
    }
}
