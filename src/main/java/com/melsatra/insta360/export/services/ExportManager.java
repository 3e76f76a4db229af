/*
 * ExportManager is the client-side front end for a background export service. Each enqueue call
 * gives the request an id, sends it to ExportService with startService, and records the id with an
 * optional per-task listener in mRequestMap. ExportReceiver turns the service's finish, error,
 * cancel, progress and size broadcasts into EventBus events and listener callbacks, and it runs
 * those callbacks on mHandler. It drops an id once the task finishes, fails or is cancelled. Every
 * new request and every tracked broadcast re-arms this object as a watchdog on mHandler. If the
 * delay runs out with no broadcast, run() fails every pending task with error 998. Broadcasts
 * arrive only between register() and unregister().
 */
package com.melsatra.insta360.export.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 导出管理器
 *
 */
public class ExportManager implements Runnable {

    private static final String TAG = "ExportManager";
    /**
     * Global listeners get callbacks for every tracked id, in addition to that task's own
     * listener. Each mutation is wrapped in an explicit synchronized block so it cannot interleave
     * with the iterations in the callbacks.
     */
    private List<OnExportListener> mExportListeners = Collections.synchronizedList(new ArrayList<OnExportListener>());
    /**
     * Maps each task id to its request and listener while the task is still live. Insertion order
     * is kept, so the watchdog fails tasks in enqueue order. The map is guarded by its own
     * monitor, not by the manager's.
     */
    private Map<String, ExportInfo> mRequestMap = new LinkedHashMap<>();
    private Context mContext;
    private ExportReceiver myReceiver;
    private IntentFilter mIntentFilter;
    /**
     * Runs the listener callbacks and schedules the watchdog, so both happen on this handler's
     * looper thread.
     */
    private Handler mHandler;

    /**
     * Builds the filter for the six service actions but does not register the receiver; register()
     * does that.
     */
    public ExportManager(Context context, Handler handler) {
        Log.i(TAG, "INIT receiver");
        this.mContext = context;
        mHandler = handler;
        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(ExportService.ACTION_ERROR);
        mIntentFilter.addAction(ExportService.ACTION_FINISH);
        mIntentFilter.addAction(ExportService.ACTION_PROGRESS);
        mIntentFilter.addAction(ExportService.ACTION_CANCEL);
        mIntentFilter.addAction(ExportService.ACTION_RUNNING);
        mIntentFilter.addAction(ExportService.ACTION_SIZE_CHANGED);
        myReceiver = new ExportReceiver();

    }

    /**
     * Replaces all global listeners with this single one.
     */
    public void setOnExportListener(OnExportListener listener) {
        synchronized (mExportListeners) {
            mExportListeners.clear();
            mExportListeners.add(listener);
        }
    }

    public void addOnExportListener(OnExportListener listener) {
        synchronized (mExportListeners) {
            mExportListeners.add(listener);
        }
    }

    public void removeExportListener(OnExportListener listener) {
        synchronized (mExportListeners) {
            mExportListeners.remove(listener);
        }
    }

    public synchronized String enqueue(Request request) {
        return enqueue(request, null);
    }

    /**
     * 开始一个任务
     *
     * @param request
     */
    public synchronized String enqueue(Request request, OnExportListener listener) {
        // The id and the dimensions are set before the request goes into the intent, so the
        // service receives them and keys its task by the same id that is returned here.
        Intent intent = new Intent(mContext, ExportService.class);
        request.generateId();
        request.calculateWidthAndHeight();
        intent.putExtra(ExportService.KEY_TYPE, ExportService.TYPE_REQUEST);
        intent.putExtra(ExportService.KEY_REQUEST, request);
        mContext.startService(intent);
        com.melsatra.nativeutils.Log.i(TAG, "task add " + "id:" + request.getId());
        // Tracking starts after the service is asked to run the task. A first-time id arms a 5000
        // ms watchdog.
        addRequestId(request, listener);
        return request.getId();
    }

    /**
     * Same as the Request overload, sent with the template type code.
     */
    public synchronized String enqueue(TemplateRequest request) {
        return enqueue(request, null);
    }

    /**
     * 开始特效模板任务
     *
     * @param request
     */
    public synchronized String enqueue(TemplateRequest request, OnExportListener listener) {
        // Follows the same steps as the Request overload. The only difference is the type code,
        // which makes the service build a template task.
        Intent intent = new Intent(mContext, ExportService.class);
        request.generateId();
        request.calculateWidthAndHeight();
        intent.putExtra(ExportService.KEY_TYPE, ExportService.TYPE_TEMPLATE_REQUEST);
        intent.putExtra(ExportService.KEY_REQUEST, request);
        mContext.startService(intent);
        com.melsatra.nativeutils.Log.i(TAG, "task add " + "id:" + request.getId());
        addRequestId(request, listener);
        return request.getId();
    }

    /**
     * Same as the Request overload, sent with the capture type code.
     */
    public synchronized String enqueue(CaptureRequest request) {
        return enqueue(request, null);
    }

    /**
     * 拍摄录制队列任务
     *
     * @param request
     */
    public synchronized String enqueue(CaptureRequest request, OnExportListener listener) {
        // Follows the same steps as the Request overload, but with the capture type code, so the
        // service builds a capture task.
        Intent intent = new Intent(mContext, ExportService.class);
        request.generateId();
        request.calculateWidthAndHeight();
        intent.putExtra(ExportService.KEY_TYPE, ExportService.TYPE_CAPTURE_REQUEST);
        intent.putExtra(ExportService.KEY_REQUEST, request);
        mContext.startService(intent);
        com.melsatra.nativeutils.Log.i(TAG, "task add " + "id:" + request.getId());
        addRequestId(request, listener);
        return request.getId();
    }

    /**
     * 注册广播
     */
    public void register() {
        Log.i(TAG, "register");
        // Until this runs, no broadcasts reach the receiver, so a tracked task can end only
        // through the watchdog.
        mContext.registerReceiver(myReceiver, mIntentFilter);
    }

    /**
     * 取消任务通过id
     *
     * @param requestId
     */
    public synchronized void cancel(String requestId) {
        // This only asks the service to cancel. The id stays in mRequestMap until the
        // ACTION_CANCEL (or another terminal) broadcast arrives, and that broadcast is what
        // triggers onCancel.
        com.melsatra.nativeutils.Log.i(TAG, "task request cancel " + "id:" + requestId);
        Intent intent = new Intent(mContext, ExportService.class);
        intent.putExtra(ExportService.KEY_TYPE, ExportService.TYPE_CANCEL);
        intent.putExtra(ExportService.KEY_ID, requestId);
        mContext.startService(intent);
    }

    /**
     * 取消所有任务
     */
    public synchronized void cancelAll() {
        // Asks the service to cancel every task it holds. Listeners are still notified per id
        // through the broadcasts.
        com.melsatra.nativeutils.Log.i(TAG, "task request cancelAll ");
        Intent intent = new Intent(mContext, ExportService.class);
        intent.putExtra(ExportService.KEY_TYPE, ExportService.TYPE_CANCEL_ALL);
        mContext.startService(intent);
    }

    /**
     * 取消所有的批量处理任务
     *
     */
    public synchronized void cancelAllBatchTask() {
        // Asks the service to clear only its batch queue.
        com.melsatra.nativeutils.Log.i(TAG, "task request cancelAll batch task ");
        Intent intent = new Intent(mContext, ExportService.class);
        intent.putExtra(ExportService.KEY_TYPE, ExportService.TYPE_CANCEL_ALL_BATCH);
        mContext.startService(intent);
    }

    /**
     * 删除文件
     */
    private void deleteFile(IRequest request) {
        // Only a TemplateRequest has its output file removed when the watchdog fails it. Other
        // request types leave their output on disk.
        if (request != null && request instanceof TemplateRequest) {
            File file = new File(((TemplateRequest) request).getOutput());
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * 主要用来catch service是否被杀
     */
    @Override
    public void run() {
        // Runs on mHandler when no broadcast re-armed the watchdog in time.
        Log.i(TAG, "time out running .................");
        synchronized (mRequestMap) {
            if (mRequestMap.size() > 0) {
                // The pending tasks are copied and the map cleared under the lock before any
                // callback runs. A late broadcast for one of these ids then fails the receiver's
                // containsKey check and is ignored.
                Map<String, ExportInfo> pending = new LinkedHashMap<>(mRequestMap);
                mRequestMap.clear();
                for (Map.Entry<String, ExportInfo> entry : pending.entrySet()) {
                    ExportInfo info = entry.getValue();
                    IRequest request = info.mIRequest;
                    OnExportListener listener = info.mOnExportListener;
                    final String id = entry.getKey();
                    deleteFile(request);
                    com.melsatra.nativeutils.Log.e(TAG, "check export service was killed "
                            + "id:" + id + " error:" + 998 + " requestId:" + request.getId());
                    // Notifies in order: EventBus, then the task's own listener, then every global
                    // listener. All of this runs directly on the handler thread, because this
                    // method itself was posted there.
                    EventBus.getDefault().post(new ExportManager.ErrorEvent(id, 998));
                    if (listener != null) {
                        listener.onError(id, 998);
                    }
                    synchronized (mExportListeners) {
                        for (final OnExportListener onExportListener : mExportListeners) {
                            onExportListener.onError(id, 998);
                        }
                    }
                }
            }
        }
    }

    /**
     * A duplicate id is ignored and does not re-arm the watchdog. A new id gives the service a
     * 5000 ms grace period to send its first broadcast.
     */
    private void addRequestId(IRequest request, OnExportListener onExportListener) {
        synchronized (mRequestMap) {
            if (!mRequestMap.containsKey(request.getId())) {
                mRequestMap.put(request.getId(), new ExportInfo(request, onExportListener));
                serviceChecker(5000);
            }
        }
    }

    private void removeRequestId(String requestId) {
        synchronized (mRequestMap) {
            mRequestMap.remove(requestId);
        }
    }

    /**
     * Removes any pending watchdog and reposts it only while tasks remain, so an empty map leaves
     * it disarmed. For example, finishing the last task removes its id, the size is then 0, and
     * nothing is posted.
     */
    private synchronized void serviceChecker(int duration) {
        mHandler.removeCallbacks(this);
        synchronized (mRequestMap) {
            if (mRequestMap.size() > 0) {
                mHandler.postDelayed(ExportManager.this, duration);
            }
        }
    }

    /**
     * Base class for the EventBus events; it carries the task id that enqueue returned.
     */
    static class Event {

        private String mId;

        public Event(String id) {
            this.mId = id;
        }

        public String getId() {
            return mId;
        }
    }

    /**
     * Posted when the service reports that a tracked task finished.
     */
    public static class CompleteEvent extends Event {

        public CompleteEvent(String id) {
            super(id);
        }
    }

    /**
     * Posted when the service reports that a tracked task was cancelled.
     */
    public static class CancelEvent extends Event {

        public CancelEvent(String id) {
            super(id);
        }
    }

    /**
     * Carries the service's error code, or 998 when the watchdog failed the task.
     */
    public static class ErrorEvent extends Event {

        private int mError;

        public ErrorEvent(String id, int error) {
            super(id);
            this.mError = error;
        }

        public int getError() {
            return mError;
        }
    }

    /**
     * Carries the progress value exactly as the service sent it, before any int conversion.
     */
    public static class ProgressEvent extends Event {

        private float mProgress;

        public ProgressEvent(String id, float progress) {
            super(id);
            this.mProgress = progress;
        }

        public float getProgress() {
            return mProgress;
        }
    }

    /**
     * Reports the output path and its current size for a running task.
     */
    public static class FileSizeChangedEvent extends Event {

        private float mFileSize;
        private String mPath;

        public FileSizeChangedEvent(String id, String path, long fileSize) {
            super(id);
            this.mPath = path;
            this.mFileSize = fileSize;
        }

        public float getFileSize() {
            return mFileSize;
        }

        public String getPath() {
            return mPath;
        }
    }

    /**
     * Finish, error and cancel remove the id and re-arm the watchdog at 2000 ms. Progress and size
     * changes keep the id and only re-arm. Each of these ignores ids no longer in mRequestMap, for
     * example ids the watchdog has already failed.
     */
    public class ExportReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(ExportService.ACTION_FINISH)) {
                final String id = intent.getStringExtra(ExportService.KEY_ID);
                final OnExportListener onExportListener;
                synchronized (mRequestMap) {
                    // Ignores an id this manager never tracked or has already dropped.
                    if (!mRequestMap.containsKey(id)) {
                        return;
                    }
                    onExportListener = mRequestMap.get(id).mOnExportListener;
                }
                com.melsatra.nativeutils.Log.i(TAG, "task finish " + "id:" + id);
                removeRequestId(id);
                // Re-arming after removal disarms the watchdog once no tasks remain.
                serviceChecker(2000);
                EventBus.getDefault().post(new CompleteEvent(id));
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (onExportListener != null) {
                            onExportListener.onComplete(id);
                        }
                        synchronized (mExportListeners) {
                            // Loops over a copy of the listener list, so the copy is what gets
                            // iterated.
                            for (final OnExportListener onExportListener : new ArrayList<>(mExportListeners)) {
                                onExportListener.onComplete(id);
                            }
                        }
                    }
                });
            } else if (action.equals(ExportService.ACTION_ERROR)) {
                final String id = intent.getStringExtra(ExportService.KEY_ID);
                if (!mRequestMap.containsKey(id)) {
                    return;
                }
                // Falls back to 0 when the broadcast carries no error code.
                final int error = intent.getIntExtra(ExportService.KEY_ERROR, 0);
                com.melsatra.nativeutils.Log.i(TAG, "task error " + "id:" + id + " error:" + error);
                final OnExportListener onExportListener = mRequestMap.get(id).mOnExportListener;
                removeRequestId(id);
                serviceChecker(2000);
                EventBus.getDefault().post(new ErrorEvent(id, error));
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (onExportListener != null) {
                            onExportListener.onError(id, error);
                        }
                        synchronized (mExportListeners) {
                            for (final OnExportListener onExportListener : mExportListeners) {
                                onExportListener.onError(id, error);
                            }
                        }
                    }
                });
            } else if (action.equals(ExportService.ACTION_PROGRESS)) {
                final String id = intent.getStringExtra(ExportService.KEY_ID);
                if (!mRequestMap.containsKey(id)) {
                    return;
                }
                // Falls back to 0 when the broadcast carries no progress value.
                final float progress = intent.getFloatExtra(ExportService.KEY_PROGRESS, 0);
                Log.i(TAG, "task running " + "id:" + id + " progress:" + progress);
                final OnExportListener onExportListener = mRequestMap.get(id).mOnExportListener;
                serviceChecker(2000);
                EventBus.getDefault().post(new ProgressEvent(id, progress));
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (onExportListener != null) {
                            // Progress is truncated to an int, so 42.7 reaches the listeners as 42
                            // while ProgressEvent keeps 42.7.
                            onExportListener.onProgress(id, (int) progress);
                        }
                        synchronized (mExportListeners) {
                            for (final OnExportListener l : mExportListeners) {
                                l.onProgress(id, (int) progress);
                            }
                        }
                    }
                });
            } else if (action.equals(ExportService.ACTION_CANCEL)) {
                final String id = intent.getStringExtra(ExportService.KEY_ID);
                if (!mRequestMap.containsKey(id)) {
                    return;
                }
                com.melsatra.nativeutils.Log.i(TAG, "CANCEL TASK!!!! " + "id:" + id);
                final OnExportListener onExportListener = mRequestMap.get(id).mOnExportListener;
                removeRequestId(id);
                serviceChecker(2000);
                EventBus.getDefault().post(new CancelEvent(id));
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (onExportListener != null) {
                            onExportListener.onCancel(id);
                        }
                        synchronized (mExportListeners) {
                            for (final OnExportListener onExportListener : mExportListeners) {
                                onExportListener.onCancel(id);
                            }
                        }
                    }
                });
            } else if (action.equals(ExportService.ACTION_SIZE_CHANGED)) {
                final String id = intent.getStringExtra(ExportService.KEY_ID);
                if (!mRequestMap.containsKey(id)) {
                    return;
                }
                // Falls back to 0 when no size is sent; the path may be null if it is missing.
                final long fileSize = intent.getLongExtra(ExportService.KEY_FILE_SIZE, 0);
                final String path = intent.getStringExtra(ExportService.KEY_FILE);
                Log.i(TAG, "task running " + "id:" + id + " path:" + path + " fileSize:" + fileSize);
                final OnExportListener onExportListener = mRequestMap.get(id).mOnExportListener;
                serviceChecker(2000);
                EventBus.getDefault().post(new FileSizeChangedEvent(id, path, fileSize));
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (onExportListener != null) {
                            onExportListener.onFileSizeChanged(id, path, fileSize);
                        }
                        synchronized (mExportListeners) {
                            for (final OnExportListener onExportListener : mExportListeners) {
                                onExportListener.onFileSizeChanged(id, path, fileSize);
                            }
                        }
                    }
                });
            } else if (action.equals(ExportService.ACTION_RUNNING)) {
                // The service's heartbeat re-arms the watchdog for any id, which keeps long tasks
                // alive even when they send no progress.
                serviceChecker(2000);
            } else {
                // Unexpected actions are only logged.
                Log.e(TAG, intent.getAction());
            }
        }
    }

    /**
     * Pairs a tracked request with the listener given at enqueue time, which may be null.
     */
    private static class ExportInfo {
        private IRequest mIRequest;
        private OnExportListener mOnExportListener;

        private ExportInfo(IRequest request, OnExportListener onExportListener) {
            this.mIRequest = request;
            this.mOnExportListener = onExportListener;
        }
    }

    /**
     * 反注册广播
     */
    public void unregister() {
        Log.i(TAG, "unregister");
        // Stops broadcast delivery; the watchdog still fires for any tasks that remain tracked.
        mContext.unregisterReceiver(myReceiver);
    }
}
