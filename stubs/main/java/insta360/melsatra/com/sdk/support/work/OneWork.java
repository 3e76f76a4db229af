/*
 * Stand-in for the bundled SDK's work item (see SDKApi): it only holds the local work it is given.
 */
package insta360.melsatra.com.sdk.support.work;

public class OneWork {

    private LocalWork localWork;

    public void setLocalWork(LocalWork localWork) {
        this.localWork = localWork;
    }
}
