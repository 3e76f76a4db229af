/*
 * Runs thumbnail exports one at a time through One2ExportManager, keyed by target path.
 * generateThumbnail queues an ExportThumbnailParams unless that target path is already queued, and
 * starts an export when none is running. Each export subscribes on a private HandlerThread and
 * delivers its outcome on the main thread to continueExport. continueExport removes the finished
 * task, notifies its callback and starts the task at index 0. mTaskList and mIsExporting are the
 * shared state that all three paths read and update.
 */
package insta360.melsatra.com.sdk.support.thumbnail;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import androidx.annotation.NonNull;

import insta360.melsatra.com.sdk.support.export.ExportParams;
import insta360.melsatra.com.sdk.support.export.One2ExportManager;
import insta360.melsatra.com.sdk.support.utils.DemoConstants;
import insta360.melsatra.com.sdk.support.utils.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Executor;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ThumbnailGenerator {

    /**
     * These codes and 0, for success, are the state values passed to continueExport, where they
     * select which callback method fires.
     */
    private static final int EXPORT_ERROR = 1002;
    private static final int EXPORT_CANCEL = 1001;
    private static Logger sLogger = Logger.getLogger(ThumbnailGenerator.class);

    private static ThumbnailGenerator sInstance;

    /**
     * Tasks in submission order, each with a unique target path because generateThumbnail skips
     * duplicates; continueExport always resumes with the element at index 0.
     */
    private List<ExportThumbnailParams> mTaskList = new ArrayList<>();
    /**
     * True from an export call until continueExport finds the queue empty; generateThumbnail only
     * starts a new export while it is false.
     */
    private boolean mIsExporting = false;
    /**
     * Started in the constructor, before any export; it is the Executor on which each export's
     * OnSubscribe, and so the startExport call, runs.
     */
    private SingleThumbnailGeneratorThread mSingleThread = new SingleThumbnailGeneratorThread("ThumbnailGenerator");

    private Context mContext;

    private ThumbnailGenerator(Context context) {
        // Holding the application context keeps the long-lived singleton from retaining whatever
        // Activity was passed in.
        mContext = context.getApplicationContext();
        mSingleThread.start();
    }

    /**
     * Lazily creates the single instance; on later calls the context argument is ignored.
     */
    public static ThumbnailGenerator getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ThumbnailGenerator(context);
        }
        return sInstance;
    }

    /**
     * Linear scan that returns the first task whose target path equals targetPath, or null;
     * targetPath must be non-null because equals is called on it.
     */
    private ExportThumbnailParams getExportThumbnailParams(String targetPath) {
        for (int i = 0; i < mTaskList.size(); i++) {
            if (targetPath.equals(mTaskList.get(i).mExportParams.mTargetPath)) {
                return mTaskList.get(i);
            }
        }
        return null;
    }

    /**
     * Runs on the main thread with one export's outcome. The task is removed before its callback
     * runs, so a callback that calls generateThumbnail for the same path queues a fresh task
     * rather than being treated as a duplicate. If no task matches, for example because it was
     * cancelled, nothing is notified, but the queue still advances.
     */
    private void continueExport(int state, int error, String[] sourcePaths, String targetPath) {
        ExportThumbnailParams exportThumbnailParams = getExportThumbnailParams(targetPath);
        mTaskList.remove(exportThumbnailParams);
        if (exportThumbnailParams != null) {
            IGenerateThumbnailCallback generateThumbnailCallback = exportThumbnailParams.mGenerateThumbnailCallback;
            if (generateThumbnailCallback != null) {
                // Example: an export error code 5 arrives through onNext as state EXPORT_ERROR and
                // error 5, calling generateThumbnailError with 5, while a cancellation arrives
                // with error -1. State values other than these three fire no callback.
                switch (state) {
                    case 0:
                        //success
                        generateThumbnailCallback.generateThumbnailSuccess(sourcePaths, targetPath);
                        break;
                    case EXPORT_CANCEL:
                        //cancel
                        generateThumbnailCallback.generateThumbnailCancel(sourcePaths, targetPath);
                        break;
                    case EXPORT_ERROR:
                        //error
                        generateThumbnailCallback.generateThumbnailError(sourcePaths, targetPath, error);
                        break;
                }
            }
        }

        // Starting the next task here keeps exports strictly sequential, since a new export begins
        // only after the previous one has reported.
        if (mTaskList.size() != 0) {
            sLogger.d("continue export");
            export(mTaskList.get(0).mExportParams);
        } else {
            sLogger.d("export all finish");
            mIsExporting = false;
        }
    }

    /**
     * Wraps one startExport call in an Observable. A matching onComplete becomes onCompleted,
     * onError becomes onNext carrying the error code, and onCancel becomes onError with a
     * CancellationException. The subscriber maps each of these to a continueExport state.
     */
    private void export(final ExportParams exportParams) {
        sLogger.d("export");
        mIsExporting = true;
        // A fresh id per export lets the listener ignore callbacks that carry another export's id.
        final int eventId = DemoConstants.getEventId();
        Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                One2ExportManager.getInstance(mContext).startExport(eventId, exportParams, new One2ExportManager.ExportListener() {
                    @Override
                    public void onProgress(int id, int progress) {
                    }

                    @Override
                    public void onComplete(int id, String path) {
                        sLogger.d("export onComplete: " + path);
                        if (id == eventId) {
                            subscriber.onCompleted();
                        }
                    }

                    @Override
                    public void onError(int id, int error) {
                        sLogger.d("export onError: " + error);
                        if (eventId == id) {
                            // The numeric code is sent as onNext, not onError, so it reaches
                            // continueExport intact as the error argument.
                            subscriber.onNext(error);
                        }
                    }

                    @Override
                    public void onFileSizeChanged(int eventId, String filePath, long size) {
                    }

                    @Override
                    public void onCancel(int id) {
                        sLogger.d("export onCancel");
                        if (id == eventId) {
                            subscriber.onError(new CancellationException());
                        }
                    }
                });
            }
        }).subscribeOn(Schedulers.from(mSingleThread))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Integer>() {
                    @Override
                    public void onCompleted() {
                        // Success passes error -1 because there is no code to report.
                        continueExport(0, -1, exportParams.mSourcePath, exportParams.mTargetPath);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any throwable other than CancellationException counts as an error and
                        // carries code -1.
                        continueExport(e instanceof CancellationException ? EXPORT_CANCEL : EXPORT_ERROR, -1, exportParams.mSourcePath, exportParams.mTargetPath);
                    }

                    @Override
                    public void onNext(Integer error) {
                        continueExport(EXPORT_ERROR, error, exportParams.mSourcePath, exportParams.mTargetPath);
                    }
                });
    }

    /**
     * Removes the matching task and fires generateThumbnailCancel directly. An unknown path yields
     * null, and contains(null) is false, so nothing happens. A task already exporting sits at
     * index 0 and is removed the same way; when its export later reports, continueExport finds no
     * entry and just moves the queue on.
     */
    public void cancelGenerateThumbnail(String targetPath) {
        ExportThumbnailParams exportThumbnailParams = getExportThumbnailParams(targetPath);
        if (mTaskList.contains(exportThumbnailParams)) {
            sLogger.d("remove work: " + targetPath);
            IGenerateThumbnailCallback generateThumbnailCallback = exportThumbnailParams.mGenerateThumbnailCallback;
            if (generateThumbnailCallback != null) {
                generateThumbnailCallback.generateThumbnailCancel(exportThumbnailParams.mExportParams.mSourcePath, targetPath);
            }
            mTaskList.remove(exportThumbnailParams);
        }
    }

    /**
     * A request whose target path is already queued is ignored, and its callback is neither stored
     * nor called. Otherwise the task is appended and exported at once if nothing is running.
     */
    public void generateThumbnail(final ExportParams exportParams, IGenerateThumbnailCallback generateThumbnailCallback) {
        boolean hasExist = false;
        for (int i = 0; i < mTaskList.size(); i++) {
            if (mTaskList.get(i).mExportParams.mTargetPath.equals(exportParams.mTargetPath)) {
                hasExist = true;
                break;
            }
        }
        if (!hasExist) {
            sLogger.d("add work: " + exportParams);
            ExportThumbnailParams exportThumbnailParams = new ExportThumbnailParams(exportParams, generateThumbnailCallback);
            mTaskList.add(exportThumbnailParams);

            if (!mIsExporting) {
                sLogger.d("no task is exporting");
                export(exportParams);
            } else {
                sLogger.d("one task is exporting");
            }
        }
    }

    public interface IGenerateThumbnailCallback {
        void generateThumbnailSuccess(String[] sourcePaths, String targetPath);

        void generateThumbnailError(String[] sourcePaths, String targetPath, int error);

        void generateThumbnailCancel(String[] sourcePaths, String targetPath);
    }

    /**
     * HandlerThread used as an Rx Executor, so every export subscription runs on this one named
     * thread in the order it was posted.
     */
    private class SingleThumbnailGeneratorThread extends HandlerThread implements Executor {

        Handler mHandler;

        public SingleThumbnailGeneratorThread(String name) {
            super(name);
        }

        @Override
        public void execute(@NonNull Runnable command) {
            // The first export can come before onLooperPrepared has run; getLooper waits for it.
            if (mHandler == null) {
                mHandler = new Handler(getLooper());
            }
            mHandler.post(command);
        }

        @Override
        protected void onLooperPrepared() {
            // The no-argument Handler binds to the calling thread's looper; onLooperPrepared runs
            // on this thread, so it binds to this thread's own looper.
            mHandler = new Handler();
            super.onLooperPrepared();
        }
    }
}
