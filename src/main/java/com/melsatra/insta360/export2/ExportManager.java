/*
 * Process-wide registry that starts render exports, gives each an increasing id and polls tasks
 * for progress on the main thread. export stores and starts a task, then schedules a poll if none
 * is pending. Each poll drops tasks that are no longer alive and asks running ones to report
 * progress. It reschedules itself only while some task is still alive.
 */
package com.melsatra.insta360.export2;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ExportManager {

    private static final String TAG = "ExportManager";
    private static final int DEFAULT_PROGRESS_NOTIFY_INTERVAL = 1000;

    /**
     * Created lazily under the class lock in getInstance.
     */
    private static ExportManager sInstance;

    private ExportManager() {
    }

    public static synchronized ExportManager getInstance() {
        if (sInstance == null) {
            sInstance = new ExportManager();
        }
        return sInstance;
    }

    private Map<Integer, RenderExportTask> mTasks = new HashMap<>();
    /**
     * True while a poll is scheduled, which stops export from starting a second poll loop.
     */
    private boolean mIsPolling = false;
    /**
     * Last id handed out; ids start at 1 because the field begins at 0 and is incremented before
     * use.
     */
    private int mCurrentIndex;
    private long mProgressNotifyInterval = DEFAULT_PROGRESS_NOTIFY_INTERVAL;
    /**
     * Bound to the main looper, so polls run on the main thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    private Runnable mProgressChangeRunnable = new Runnable() {
        @Override
        public void run() {
            filterTask();
            Iterator<RenderExportTask> taskIterator = mTasks.values().iterator();
            boolean flag = false;
            while (taskIterator.hasNext()) {
                RenderExportTask task = taskIterator.next();
                if (task != null && task.isRunning()) {
                    task.notifyProgress();
                }
                // Any live task keeps the poll going, even one that is not running.
                if (!flag && task.isAlive()) {
                    flag = true;
                }
            }
            if (flag) {
                mIsPolling = true;
                mHandler.postDelayed(mProgressChangeRunnable, mProgressNotifyInterval);
            } else {
                mIsPolling = false;
            }
        }
    };

    private void filterTask() {
        // Ids are gathered first and removed afterwards, because removing from a HashMap while
        // iterating its values would throw ConcurrentModificationException.
        List<Integer> taskIds = new ArrayList<>();
        for (RenderExportTask task : mTasks.values()) {
            if (!task.isAlive()) {
                taskIds.add(task.getId());
            }
        }
        for (int id : taskIds) {
            mTasks.remove(id);
        }
    }

    public void cancel(int taskId) {
        RenderExportTask task = mTasks.get(taskId);
        // Unknown ids, including tasks a poll has already dropped, are ignored.
        if (task != null) {
            task.cancel();
        }
    }

    public int export(Application application, ExportParam param, RenderExportCallback callback) {
        // A null or invalid param returns -1 without creating a task.
        if (param == null || !param.check()) {
            Log.e(TAG, "export failed, param error");
            return -1;
        }
        int taskId = ++mCurrentIndex;
        RenderExportTask task = new RenderExportTask(application, param, callback, mHandler, taskId);
        mTasks.put(mCurrentIndex, task);
        task.startExport();
        if (!mIsPolling) {
            mIsPolling = true;
            mHandler.postDelayed(mProgressChangeRunnable, mProgressNotifyInterval);
        }
        return mCurrentIndex;
    }

    public void setProgressNotifyInterval(long interval) {
        // A new interval applies from the next scheduled poll; a poll already posted keeps its old
        // delay.
        mProgressNotifyInterval = interval;
    }

    public interface RenderExportCallback {
        void onCanceled(int id);

        void onComplete(int id, String path);

        void onError(int id, RenderExportError error);

        void onFileSizeChanged(int id, long size);

        void onProgressChange(int id, double progress);
    }

}
