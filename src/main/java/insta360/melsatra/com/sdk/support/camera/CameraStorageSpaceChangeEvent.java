package insta360.melsatra.com.sdk.support.camera;

/**
 * Posted after each refresh of the camera's storage space.
 */
public class CameraStorageSpaceChangeEvent extends BaseEvent {
    public CameraStorageSpaceChangeEvent(int eventId) {
        super(eventId);
    }
}
