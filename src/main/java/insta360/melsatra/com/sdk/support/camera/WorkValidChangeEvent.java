/*
 * Event carrying the IWork whose validity changed; the work stays null until setWork is called on
 * the event.
 */
package insta360.melsatra.com.sdk.support.camera;

import insta360.melsatra.com.sdk.support.IWork;

public class WorkValidChangeEvent extends BaseEvent {
    private IWork mWork;

    public WorkValidChangeEvent(int eventId) {
        super(eventId);
    }

    public IWork getWork() {
        return this.mWork;
    }

    public void setWork(IWork work) {
        this.mWork = work;
    }
}
