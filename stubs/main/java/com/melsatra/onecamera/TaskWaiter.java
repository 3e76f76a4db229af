// Stand-in for the camera's driver (a device): called members only.
package com.melsatra.onecamera;

import java.util.concurrent.CountDownLatch;

/** One-shot: done() releases a single await(); an interrupt ends the wait early. */
public class TaskWaiter {

    private final CountDownLatch mLatch = new CountDownLatch(1);

    public void await() {
        try {
            mLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public void done() {
        mLatch.countDown();
    }
}
