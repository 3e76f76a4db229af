/*
 * Event carrying the IWork that was updated; the work is null until setWork is called.
 */
package insta360.melsatra.com.sdk.support.camera;

import insta360.melsatra.com.sdk.support.IWork;

public class WorkUpdateEvent extends BaseEvent {
    private IWork mWork;

    public WorkUpdateEvent(int eventId) {
        super(eventId);
    }

    public IWork getWork() {
        return this.mWork;
    }

    public void setWork(IWork work) {
        this.mWork = work;
    }
}
