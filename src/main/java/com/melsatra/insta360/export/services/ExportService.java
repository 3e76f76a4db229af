/*
 * ExportService is a background service that runs export, template and capture tasks.
 * onStartCommand reads a type code from the intent, builds a task keyed by the request id in
 * mTaskMaps, and hands it to the batch processor, a two-thread pool or a single-thread executor;
 * cancel types are forwarded to tasks by id. A checker thread loops while any task is in the map
 * and broadcasts ACTION_RUNNING as the heartbeat that ExportManager's watchdog waits for. When the
 * map empties, the checker posts to the main handler, which restarts the checker if new tasks
 * arrived and otherwise leaves the foreground and stops the service.
 */
package com.melsatra.insta360.export.services;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.melsatra.arcompose.MediaProcessor;
import com.melsatra.insta360.export.exporter.ARComposerConfig;
import com.melsatra.insta360.exporter.R;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ExportService extends Service implements Runnable, Thread.UncaughtExceptionHandler {

    static final String TAG = "ExportService";

    /**
     * These action strings must match the filter that ExportManager registers.
     */
    static final String ACTION_FINISH = "com.melsatra.insta360.export.FINISH";
    static final String ACTION_ERROR = "com.melsatra.insta360.export.ERROR";
    static final String ACTION_PROGRESS = "com.melsatra.insta360.export.PROGRESS";
    static final String ACTION_SIZE_CHANGED = "com.melsatra.insta360.export.SIZECHANGED";
    static final String ACTION_RUNNING = "com.melsatra.insta360.export.RUNNING";
    static final String ACTION_CANCEL = "com.melsatra.insta360.export.CANCEL";
    static final String KEY_ID = "id";
    static final String KEY_ERROR = "error";
    static final String KEY_PROGRESS = "progress";
    static final String KEY_FILE_SIZE = "file_size";
    static final String KEY_FILE = "file";
    static final String KEY_REQUEST = "request";
    static final String KEY_TYPE = "type";
    /**
     * Type codes travel in KEY_TYPE. An intent without one reads as 0 and falls to the default
     * case, which does nothing.
     */
    static final int TYPE_REQUEST = 1002;
    static final int TYPE_CANCEL = 1003;
    static final int TYPE_CANCEL_ALL = 1004;
    /**
     * 特效
     */
    static final int TYPE_TEMPLATE_REQUEST = 1005;

    /**
     * 取消所有的批量处理任务
     */
    static final int TYPE_CANCEL_ALL_BATCH = 1006;

    /**
     * 实时录制
     */
    static final int TYPE_CAPTURE_REQUEST = 1007;

    /**
     * Counts checker loop iterations so that only every fourth one sends a heartbeat. It is never
     * reset, so the count carries across checker restarts.
     */
    private int mTimeCounter;

    private Handler mUIHandler;
    /**
     * Video exports, templates and captures run here one at a time, in submission order.
     */
    private ExecutorService mSingleThreadExecutor = Executors.newSingleThreadExecutor();
    private Thread mTaskChecker;
    /**
     * The map is read by the checker thread and written from the main thread, and the tasks are
     * also given it, so it is a concurrent map.
     */
    private ConcurrentHashMap<String, ITask> mTaskMaps = new ConcurrentHashMap<>();

    /**
     * 支持多线程
     */
    private ExecutorService mMultiThreadExecutor = Executors.newFixedThreadPool(2);
    protected MediaProcessor mBatchProcessor;

    @Override
    public void onCreate() {
        super.onCreate();
        mBatchProcessor = new MediaProcessor(this);
        // Created in onCreate on the main thread, so its posts run on the main looper.
        mUIHandler = new Handler();
        com.melsatra.nativeutils.Log.d(TAG, "onCreate");
        handleUncaughtException();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent is skipped, and no checker is started for it.
        if (intent != null) {
            handleRequest(intent);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mSingleThreadExecutor.shutdown();
        mMultiThreadExecutor.shutdown();
        mTaskMaps.clear();
        // Clearing the task map and the checker reference, then nulling mUIHandler below, turns
        // later startTaskChecker and stopTaskChecker calls into no-ops.
        mTaskChecker = null;

        if (mUIHandler != null) {
            mUIHandler.removeCallbacksAndMessages(null);
            mUIHandler = null;
        }

        mBatchProcessor.release();
        mBatchProcessor = null;
        com.melsatra.nativeutils.Log.d(TAG, "onDestroy");
    }

    @Override
    public void run() {
        while (mTaskMaps.size() > 0) {
            try {
                // The loop sleeps 240 ms and sends on every fourth pass, giving about 960 ms
                // between heartbeats, well inside ExportManager's 2000 ms window.
                if (mTimeCounter++ % 4 == 0) {
                    sendRunning();
                }
                Thread.sleep(240);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Runs once the map is empty, handing the stop decision to the main thread.
        stopTaskChecker();
    }

    private void handleRequest(Intent intent) {
        int type = intent.getIntExtra(KEY_TYPE, 0);
        Log.d(TAG, "onStartCommand type:" + type);
        switch (type) {
            case TYPE_REQUEST: {
                Request request = (Request) intent.getSerializableExtra(KEY_REQUEST);
                if (request != null) {
                    // Batch mode applies only to non-video requests. A video request flagged for
                    // batch still takes the ordinary path on the single-thread executor.
                    if (request.isBatchProcesses() && !ARComposerConfig.isVideoType(request.getType())) {
                        BatchTaskImp imp = new BatchTaskImp(this, mTaskMaps, request);
                        mTaskMaps.put(request.getId(), imp);
                        mBatchProcessor.submit(imp);
                    } else {
                        ExportTask task = new ExportTask(this, mTaskMaps, request);
                        mTaskMaps.put(request.getId(), task);
                        if (!ARComposerConfig.isVideoType(request.getType())) {
                            mMultiThreadExecutor.execute(task);
                        } else {
                            mSingleThreadExecutor.execute(task);
                        }
                    }
                }
                // Does nothing when the request failed to deserialize, because startTaskChecker
                // skips a null request.
                startTaskChecker(request);
                break;
            }

            case TYPE_TEMPLATE_REQUEST: {
                TemplateRequest request = (TemplateRequest) intent.getSerializableExtra(KEY_REQUEST);
                if (request != null) {
                    TemplateTask task = new TemplateTask(this, mTaskMaps, request);
                    mTaskMaps.put(request.getId(), task);
                    mSingleThreadExecutor.execute(task);
                }
                startTaskChecker(request);
                break;
            }
            case TYPE_CAPTURE_REQUEST: {
                CaptureRequest request = (CaptureRequest) intent.getSerializableExtra(KEY_REQUEST);
                if (request != null) {
                    CaptureTask task = new CaptureTask(this, mTaskMaps, request);
                    mTaskMaps.put(request.getId(), task);
                    mSingleThreadExecutor.execute(task);
                }
                startTaskChecker(request);
                break;
            }
            // An empty or unknown id is ignored. The checker still starts, so an empty map leads
            // to a prompt stop.
            case TYPE_CANCEL: {
                String id = intent.getStringExtra(KEY_ID);
                if (!TextUtils.isEmpty(id)) {
                    if (mTaskMaps.get(id) != null) {
                        mTaskMaps.get(id).cancel();
                    }
                }
                startTaskChecker();
                break;
            }

            case TYPE_CANCEL_ALL: {
                // Cancels every task in the map, then also drops the batch processor's queued
                // tasks.
                for (Map.Entry<String, ITask> entry : mTaskMaps.entrySet()) {
                    if (entry.getValue() != null) {
                        entry.getValue().cancel();
                    }
                }

                mBatchProcessor.cancelAllQueueingTasks();
                startTaskChecker();
                break;
            }
            case TYPE_CANCEL_ALL_BATCH: {
                // Touches only the batch queue; tasks already in mTaskMaps are left running.
                mBatchProcessor.cancelAllQueueingTasks();
                startTaskChecker();
                break;
            }
            default:
                break;
        }

    }

    private void sendRunning() {
        Intent intent = new Intent();
        intent.setAction(ACTION_RUNNING);
        // Limiting the broadcast to this package means only this app's receivers get the
        // heartbeat.
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "onBind");
        // The service is start-only; binding is not supported and returns null.
        return null;
    }

    private void showNotification(IRequest request) {
        // Only foreground tasks promote the service. The title falls back to the app label and the
        // text to a string resource; the process id is used as the notification id, on channel
        // "default".
        if (request.isForegroundTask()) {

            String title = request.notificationTitle() == null ? getApplicationName()
                    : request.notificationTitle();

            String content = request.notificationContent() == null ? getString(R.string.libs_export_content) :
                    request.notificationContent();

            Notification notification = new NotificationCompat.Builder(this, "default")
                    .setContentTitle(title)
                    .setContentText(content)
                    .setSmallIcon(com.melsatra.insta360.exporter.R.raw.black)
                    .build();
            startForeground(android.os.Process.myPid(), notification);
        }
    }

    private void startTaskChecker(IRequest request) {
        if (mUIHandler == null) {
            return;
        }
        if (request != null) {
            // A new checker starts only when none is running, and only then is the notification
            // shown. A foreground request that arrives while a checker is running does not call
            // showNotification.
            if (mTaskChecker == null) {
                mTaskChecker = new Thread(this);
                mTaskChecker.start();
                showNotification(request);
            }
        }
    }

    private void startTaskChecker() {
        if (mUIHandler == null) {
            return;
        }
        if (mTaskChecker == null) {
            mTaskChecker = new Thread(this);
            mTaskChecker.start();
        }
    }

    /**
     * Called from the checker thread. The main-thread post clears the field and then checks the
     * map again, which catches a task enqueued between the loop's exit and this post.
     */
    private void stopTaskChecker() {
        Handler handler = mUIHandler;
        if (handler == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                mTaskChecker = null;
                if (!mTaskMaps.isEmpty()) {
                    startTaskChecker();
                    return;
                }
                stopForeground(true);
                stopSelf();
            }
        });
    }

    /**
     * Reads the label of this package's ApplicationInfo from PackageManager.
     */
    public String getApplicationName() {
        PackageManager packageManager = null;
        ApplicationInfo applicationInfo = null;
        try {
            packageManager = getApplicationContext().getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        String applicationName = (String) packageManager.getApplicationLabel(applicationInfo);
        return applicationName;
    }

    /**
     * ==============================
     * 注册未捕获异常事件
     * =============================
     */
    @Override
    public void uncaughtException(Thread t, Throwable e) {
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        e.printStackTrace(printWriter);
        // The logged error includes the full stack trace plus the failing thread's name.
        String error = writer.toString() + " Thread:" + t.getName();
        com.melsatra.nativeutils.Log.e("xym", "exception :" + error);
        // Hands off to the handler that was installed before this one, or ends the process if
        // there was none.
        if (mLastDefaultHandler != null) {
            mLastDefaultHandler.uncaughtException(t, e);
        } else {
            System.exit(0);
        }
    }

    protected Thread.UncaughtExceptionHandler mLastDefaultHandler;

    protected void handleUncaughtException() {
        // The default handler is process-wide, so this covers every thread without its own
        // handler, including the executor threads.
        mLastDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }
}
