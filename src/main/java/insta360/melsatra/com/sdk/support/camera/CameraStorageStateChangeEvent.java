package insta360.melsatra.com.sdk.support.camera;

/**
 * Posted when the camera's storage card state changes.
 */
public class CameraStorageStateChangeEvent extends BaseEvent {
    public CameraStorageStateChangeEvent(int eventId) {
        super(eventId);
    }
}
