// Stand-in: the batch image worker, which owns an EGL context on its own thread, decodes each
// task's input into a texture, runs the task's BatchImageFilter on it and reads the picture back
// encoded; called members only. This one makes the same BatchTask/BatchImageFilter calls in the
// same order on its own thread (onCreateNewImageFilter and init with the first task, filter for
// each submitted task, deInit on release) but has no EGL context and draws nothing: it decodes the
// task's input and hands it back scaled to the task's target size, encoded as its target format.
package com.melsatra.arcompose;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.util.LinkedList;
import java.util.concurrent.CountDownLatch;

public class BatchImageWorker {

    public interface TaskCallback {
        void onTaskComplete(BatchImageWorker worker, BatchTask task, int result, byte[] outImgBuf);
    }

    public static class WorkerCreateException extends Exception {
        private final int mErrorCode;

        public WorkerCreateException(int errorCode) {
            super("create worker failed: " + errorCode);
            mErrorCode = errorCode;
        }

        public int getErrorCode() {
            return mErrorCode;
        }
    }

    private final BatchTask mInitTask;
    private final TaskCallback mCallback;
    private final BatchPipelineInfo mInfo = new BatchPipelineInfo();
    private final LinkedList<BatchTask> mQueue = new LinkedList<>();
    private final Thread mThread;
    private BatchImageFilter mFilter;
    private int mInitResult;
    private boolean mReleased;

    public BatchImageWorker(BatchTask initTask, TaskCallback callback) throws WorkerCreateException {
        mInitTask = initTask;
        mCallback = callback;
        final CountDownLatch latch = new CountDownLatch(1);
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                mFilter = mInitTask.onCreateNewImageFilter();
                mInitResult = mFilter.init(mInitTask, mInfo);
                latch.countDown();
                if (mInitResult == 0) {
                    runTasks();
                }
            }
        }, "BatchImageWorker");
        mThread.start();
        try {
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (mInitResult != 0) {
            throw new WorkerCreateException(mInitResult);
        }
    }

    private void runTasks() {
        while (true) {
            BatchTask task;
            synchronized (mQueue) {
                while (mQueue.isEmpty() && !mReleased) {
                    try {
                        mQueue.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                if (mReleased) {
                    break;
                }
                task = mQueue.removeFirst();
            }
            Bitmap input = BitmapFactory.decodeFile(task.inputPath);
            task.srcWidth = input.getWidth();
            task.srcHeight = input.getHeight();
            BatchData data = new BatchData();
            data.task = task;
            int result = mFilter.filter(task, mInfo, data);
            mCallback.onTaskComplete(this, task, result, result == 0 ? encode(task, input) : null);
        }
        mFilter.deInit(mInitTask, mInfo);
    }

    /**
     * The task's input, sized to its target and encoded as its target format.
     */
    private static byte[] encode(BatchTask task, Bitmap input) {
        Bitmap output = Bitmap.createScaledBitmap(input, task.targetWidth, task.targetHeight, true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        output.compress("png".equals(task.targetFormat) ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /**
     * Queues the task; returns 0.
     */
    public int submit(BatchTask task) {
        synchronized (mQueue) {
            mQueue.add(task);
            mQueue.notifyAll();
        }
        return 0;
    }

    /**
     * Drops the queued tasks; a task being filtered still completes.
     */
    public void cancelAllQueueingTasks() {
        synchronized (mQueue) {
            mQueue.clear();
        }
    }

    /**
     * Drops the queued tasks and waits until the worker thread has deinited the filter and ended.
     */
    public void release() {
        synchronized (mQueue) {
            mReleased = true;
            mQueue.clear();
            mQueue.notifyAll();
        }
        try {
            mThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
