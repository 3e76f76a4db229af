package insta360.melsatra.com.sdk.support.camera;

/**
 * Posted when the camera's status changes; carries the status it had before. The new one is
 * One2Camera's current status.
 */
public class CameraStatusChangeEvent extends BaseEvent {
    private One2Camera.CameraStatus mOldCameraStatus;

    public CameraStatusChangeEvent(int eventId) {
        super(eventId);
    }

    public One2Camera.CameraStatus getOldCameraStatus() {
        return mOldCameraStatus;
    }

    public void setOldCameraStatus(One2Camera.CameraStatus oldCameraStatus) {
        this.mOldCameraStatus = oldCameraStatus;
    }
}
