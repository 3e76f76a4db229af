/*
 * Base event carrying an id fixed at construction and a mutable error code that stays 0 until
 * setErrorCode is called.
 */
package insta360.melsatra.com.sdk.support.camera;

public class BaseEvent {
    private int mEventId = -1;
    private int mErrorCode = 0;

    public BaseEvent(int eventId) {
        this.mEventId = eventId;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public int getEventId() {
        return this.mEventId;
    }

    public void setErrorCode(int errorCode) {
        this.mErrorCode = errorCode;
    }
}
