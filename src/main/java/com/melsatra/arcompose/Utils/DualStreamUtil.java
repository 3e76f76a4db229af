package com.melsatra.arcompose.Utils;

import com.melsatra.arcompose.ImageData;

import java.util.concurrent.CountDownLatch;

/**
 * Helpers shared by the stream players: key-frame test, clock, waits and the decoded-frame handle.
 */
public class DualStreamUtil {

    /**
     * Bit 1 of the packet flags marks a key frame.
     */
    public static boolean isIFrame(ImageData data) {
        return (data.flags & 1) != 0;
    }

    /**
     * Must be called while holding monitor. Waits until stopNs on the System.nanoTime() clock or a
     * notify, e.g. 2,500,000 ns from now becomes wait(2, 500000).
     */
    public static void waitUntil(Object monitor, long stopNs) {
        long waitTimeNs = stopNs - System.nanoTime();
        if (waitTimeNs <= 0) {
            return;
        }
        long waitTimeMs = waitTimeNs / 1000000;
        waitTimeNs -= waitTimeMs * 1000000;
        try {
            monitor.wait(waitTimeMs, (int) waitTimeNs);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public static class ClockUtil {
        public static long getCurTimeNs() {
            return System.nanoTime();
        }

        /**
         * Nanoseconds to whole milliseconds, e.g. 33,333,333 gives 33.
         */
        public static long setNsToMs(long ns) {
            return ns / 1000000L;
        }
    }

    /**
     * Microseconds since start(), used as decoder pts. After reset() the base is 0 until start()
     * runs again.
     */
    public static class SystemClock {
        private long mStartTimeNs;

        public void start() {
            mStartTimeNs = System.nanoTime();
        }

        public void reset() {
            mStartTimeNs = 0;
        }

        public long getCurrentTimeUs() {
            return (System.nanoTime() - mStartTimeNs) / 1000;
        }
    }

    /**
     * One-shot: done() releases a single await(). An interrupt ends the wait early.
     */
    public static class TaskWaiter {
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

    /**
     * A decoded output buffer waiting to be rendered or dropped: its codec index, its pts and
     * whether it is a key frame.
     */
    public static class RenderInfo {
        public final int mIndex;
        public final long mPts;
        public final int mIFrame;

        public RenderInfo(int index, long pts, int iFrame) {
            mIndex = index;
            mPts = pts;
            mIFrame = iFrame;
        }
    }
}
