package insta360.melsatra.com.sdk.support.camera;

/**
 * Posted when the camera stopped a capture that no listener was waiting for.
 */
public class CameraStopCaptureWithoutListenerEvent extends BaseEvent {
    public CameraStopCaptureWithoutListenerEvent(int eventId) {
        super(eventId);
    }
}
