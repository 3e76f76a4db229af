/*
 * Event for a failed camera operation that adds an error text, null until setErrorText is called,
 * to the base id and code.
 */
package insta360.melsatra.com.sdk.support.camera;

public class CameraOperationFailEvent extends BaseEvent {
    private String mErrorText;

    public CameraOperationFailEvent(int eventId) {
        super(eventId);
    }

    public String getErrorText() {
        return this.mErrorText;
    }

    public void setErrorText(String errorText) {
        this.mErrorText = errorText;
    }
}
