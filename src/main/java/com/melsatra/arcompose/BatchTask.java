package com.melsatra.arcompose;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * One image to render from an input file in a MediaProcessor. The subclass sets the target size
 * and format in onInit, says which tasks can share a worker, makes the worker's filter and gets the
 * encoded result (or an error code) in onTaskComplete.
 */
public abstract class BatchTask {
    public static final String TAG = "BatchTask";

    private static final AtomicInteger sNextId = new AtomicInteger();

    public final int id = sNextId.incrementAndGet();
    public final String inputPath;

    /**
     * Size of the decoded input, set by the worker.
     */
    public int srcWidth;
    public int srcHeight;

    public int targetWidth;
    public int targetHeight;
    public String targetFormat = "jpg";

    /**
     * Where in the input the frame is taken, as set by setPos.
     */
    public float pos;

    public BatchTask(String inputPath) {
        this.inputPath = inputPath;
    }

    public void setPos(float pos) {
        this.pos = pos;
    }

    /**
     * Returns 0, or the error the task completes with.
     */
    public int initTask() {
        return onInit();
    }

    public boolean isCompatibleWithTask(BatchTask task) {
        return onIsCompatibleWithTask(task);
    }

    public abstract BatchImageFilter onCreateNewImageFilter();

    public abstract int onInit();

    public abstract boolean onIsCompatibleWithTask(BatchTask task);

    public abstract void onTaskComplete(int result, byte[] outImgBuf);
}
