/*
 * Event that pairs an IWork with a download progress value; both are set after construction and
 * stay null and 0 until their setters run.
 */
package insta360.melsatra.com.sdk.support.camera;

import insta360.melsatra.com.sdk.support.IWork;

public class WorkDownloadProgressEvent extends BaseEvent {
    private int mProgress;
    private IWork mWork;

    public WorkDownloadProgressEvent(int eventId) {
        super(eventId);
    }

    public int getProgress() {
        return this.mProgress;
    }

    public IWork getWork() {
        return this.mWork;
    }

    public void setProgress(int progress) {
        this.mProgress = progress;
    }

    public void setWork(IWork work) {
        this.mWork = work;
    }
}
