/*
 * Schedules BatchTask image jobs onto a small pool of BatchImageWorker instances, doing all
 * bookkeeping on one private HandlerThread. The public submit, cancelAllQueueingTasks and release
 * methods only post work to that thread, and worker completion callbacks are posted there too, so
 * the worker list and pending queue are handled in one place. A task goes to the first worker
 * whose creating task it is compatible with, else to a new worker while under the RAM-based limit,
 * else into a FIFO pending queue. When tasks are pending and a worker has nothing running, that
 * worker is released and replaced by one built from the oldest pending task.
 */
package com.melsatra.arcompose;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.melsatra.nativeutils.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

public class MediaProcessor {
    public static final String TAG = "MediaProcessor";

    /**
     * Upper bound on live workers; the constructor always overwrites this default from the device
     * RAM size.
     */
    private int mWorkerLimit = 2;

    /**
     * Per-worker bookkeeping: runningTask counts tasks submitted and not yet reported complete,
     * and initTask is the task the worker was created from, used for compatibility checks.
     */
    private static class WorkerInfo {
        public BatchImageWorker worker;
        public BatchTask initTask;
        public int runningTask;
        /**
         * Set once the worker has been dropped, so a completion arriving for it afterwards is
         * caught in onTaskComplete.
         */
        public boolean released;
    }

    static {
        NativeLibsLoader.load();
    }

    private Context mAppContext;
    private ArrayList<WorkerInfo> mWorkers = new ArrayList<>(0);
    private LinkedList<BatchTask> mPendingTasks = new LinkedList<>();
    private boolean mReleased;
    private HandlerThread mHandlerThread;
    private Handler mHandler;

    public MediaProcessor(Context context) {
        mAppContext = context.getApplicationContext();

        // Example: 3500 MB fails the 4096 test but passes 3072, giving 3 workers; anything under
        // 3072 MB gets 2.
        int sizeMB = getRamSizeMB();
        if (sizeMB >= 4096) {
            mWorkerLimit = 4;
        } else if (sizeMB >= 3072) {
            mWorkerLimit = 3;
        } else {
            mWorkerLimit = 2;
        }

        Log.i(TAG, "total ram size: " + sizeMB + "MB, worker limit: " + mWorkerLimit);

        // Every scheduling step runs on this thread's looper; release() quits it and waits for it
        // to end.
        mHandlerThread = new HandlerThread(TAG);
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper());
    }

    private WorkerInfo createWorkerInfo(BatchTask initTask) throws BatchImageWorker.WorkerCreateException {
        final WorkerInfo info = new WorkerInfo();
        // The callback reposts onto mHandler so completion handling runs on the same thread as
        // submission, and captures info so the result is charged to this worker.
        info.worker = new BatchImageWorker(initTask, new BatchImageWorker.TaskCallback() {
            @Override
            public void onTaskComplete(BatchImageWorker worker, final BatchTask task, final int result, final byte[] outImgBuf) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        MediaProcessor.this.onTaskComplete(info, task, result, outImgBuf);
                    }
                });
            }
        });
        info.initTask = initTask;
        return info;
    }

    private int getRamSizeMB() {
        ActivityManager am = (ActivityManager)mAppContext.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        // totalMem is in bytes; two divisions by 1024 give whole megabytes, e.g. 3221225472 bytes
        // becomes 3072.
        return (int) (mi.totalMem / 1024 / 1024);
    }

    /**
     * Only the workers' own queues are cleared here; tasks waiting in mPendingTasks stay queued.
     */
    private void onCancelAllQueueingTasks() {
        Log.i(TAG, "onCancelAllQueueingTasks");

        for (WorkerInfo info : mWorkers) {
            info.worker.cancelAllQueueingTasks();
            // Queued tasks are dropped, so only the task still executing can complete later; keep
            // it counted so the worker is not released while it runs.
            info.runningTask = Math.min(info.runningTask, 1);
        }
    }

    /**
     * Starts at most one pending task per call, and only by recycling the first idle worker in
     * list order; it is called again after each completion and after each task queued when the
     * pool is full.
     */
    private void onProcessPendingTasks() {
        if (mPendingTasks.isEmpty()) {
            return;
        }

        WorkerInfo emptyWorker = null;
        for (Iterator<WorkerInfo> i = mWorkers.iterator(); i.hasNext(); ) {
            WorkerInfo info = i.next();
            if (info.runningTask <= 0) {
                emptyWorker = info;
                // Removed through the iterator so the list can change during iteration without a
                // ConcurrentModificationException.
                i.remove();
                break;
            }
        }

        if (emptyWorker == null) {
            return;
        }

        Log.i(TAG, "release worker");
        emptyWorker.worker.release();
        emptyWorker.worker = null;
        emptyWorker.initTask = null;
        emptyWorker.runningTask = 0;
        // Marking it released makes any late callback from this worker fail fast in onTaskComplete
        // instead of corrupting counts.
        emptyWorker.released = true;

        Log.i(TAG, "create new worker");
        // Oldest pending task first, keeping FIFO order.
        BatchTask task = mPendingTasks.removeFirst();

        WorkerInfo info;
        try {
            info = createWorkerInfo(task);
            mWorkers.add(info);
        } catch (BatchImageWorker.WorkerCreateException e) {
            Log.e(TAG, "create worker for task: " + task + " failed");
            // On failure the task gets the creation error code, and the pool is left one worker
            // smaller with nothing else started in this call.
            task.onTaskComplete(e.getErrorCode(), null);
            return;
        }

        submitTask(task, info);
    }

    /**
     * initTask runs before any worker is chosen; a nonzero result completes the task with that
     * error and it is never queued.
     */
    private void onSubmit(BatchTask task) {
        int error = task.initTask();
        if (error != 0) {
            task.onTaskComplete(error, null);
            return;
        }

        // Once anything is pending, new tasks queue behind it instead of jumping ahead onto a
        // compatible worker, so tasks start in submission order.
        if (!mPendingTasks.isEmpty()) {
            Log.i(TAG, "pending commit task: " + task);

            mPendingTasks.add(task);
            return;
        }

        for (WorkerInfo info : mWorkers) {
            // Compatibility is tested against the task each worker was created from, not against
            // its current work.
            if (task.isCompatibleWithTask(info.initTask)) {
                submitTask(task, info);
                return;
            }
        }

        // Example: with a limit of 2 and two incompatible workers, the task is queued and
        // onProcessPendingTasks tries to replace a worker that has nothing running.
        if (mWorkers.size() < mWorkerLimit) {
            Log.i(TAG, "create worker");

            WorkerInfo info;
            try {
                info = createWorkerInfo(task);
            } catch (BatchImageWorker.WorkerCreateException e) {
                Log.e(TAG, "failed create worker for task: " + task);
                task.onTaskComplete(e.getErrorCode(), null);
                return;
            }

            mWorkers.add(info);

            submitTask(task, info);
        } else {
            Log.i(TAG, "no worker can submit current task, pending commit it: " + task);

            mPendingTasks.add(task);
            onProcessPendingTasks();
        }
    }

    private void onTaskComplete(WorkerInfo info, BatchTask task, int result, byte[] outImgBuf) {
        Log.i(TAG, "task complete, task:" + task + "(@worker: " + info + "), result: " + result);

        // A completion for a released worker means the bookkeeping is broken, so it throws rather
        // than continuing.
        if (info.released) {
            throw new RuntimeException("worker info released: " + info);
        }

        // The count can already be 0 when a task finishes after cancelAllQueueingTasks capped it,
        // so it is not allowed to go negative.
        if (info.runningTask > 0) {
            info.runningTask--;
        } else {
            Log.i(TAG, "some task finished after cancel queueing tasks");
        }

        task.onTaskComplete(result, outImgBuf);

        // Each completion may leave a worker idle, so this is the point where a waiting task can
        // get a replacement worker.
        onProcessPendingTasks();
    }

    /**
     * runningTask grows only after a successful submit, so a rejected task never keeps its worker
     * counted as busy.
     */
    private void submitTask(BatchTask task, WorkerInfo info) {
        int ret = info.worker.submit(task);
        if (ret < 0) {
            Log.e(TAG, "failed submit task: " + ret);
            task.onTaskComplete(ret, null);
            return;
        }

        info.runningTask++;
        Log.i(TAG, "task submitted, id:" + task.id + "(@worker: " + info + ")");
    }

    /**
     * Callable from any thread; the cancel itself runs later on the handler thread, after
     * previously posted submits.
     */
    public void cancelAllQueueingTasks() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                onCancelAllQueueingTasks();
            }
        });
    }

    @Override
    protected void finalize() throws Throwable {
        // Fallback when release() was never called; it still posts to the handler and joins its
        // thread.
        if (!mReleased) {
            Log.e(TAG, "MediaProcessor finalizing, force release! Must release manually");
            release();
        }
        super.finalize();
    }

    /**
     * mReleased is set before posting, so a second call returns at once; the posted release runs
     * after earlier posted submits, and the looper quits at its end, so later posts are not run.
     */
    public void release() {
        if (mReleased) {
            return;
        }

        Log.i(TAG, "release: " + this);

        mReleased = true;

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "do release");

                for (WorkerInfo info : mWorkers) {
                    Log.i(TAG, "release one worker");

                    info.worker.release();
                    info.runningTask = 0;
                    info.initTask = null;
                    info.released = true;
                }
                mWorkers.clear();
                mPendingTasks.clear();

                mHandlerThread.quit();
            }
        });

        try {
            // Blocks the caller until the handler thread finishes the release; calling release on
            // that thread itself would make it wait on its own end.
            mHandlerThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only posts the task; initialisation, worker choice and any error callback all happen later
     * on the handler thread.
     */
    public void submit(final BatchTask task) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                onSubmit(task);
            }
        });
    }
}
