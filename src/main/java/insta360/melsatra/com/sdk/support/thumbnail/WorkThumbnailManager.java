/*
 * Produces a thumbnail file at work.getThumbnailPath() through an Rx chain. The chain makes sure
 * extra data is loaded, then loads the thumbnail bytes. For dual-stream videos it also loads the
 * extra thumbnail, and for bullet-time works the gyro data. It then writes the image and calls
 * ARObject.write with the work's extra data and the gyro bytes. A SaveThumbnailBundle carries the
 * bytes between stages, filled in by ExtraThumbnailMapper and GyroDataMapper. Saves that must
 * decode and stitch two frames run on one HandlerThread; other stages use the io scheduler, and
 * callbacks arrive on the main thread.
 */
package insta360.melsatra.com.sdk.support.thumbnail;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.HandlerThread;

import androidx.annotation.NonNull;

import com.melsatra.arcompose.ImageDecoder;
import com.melsatra.extradata.ARObject;

import insta360.melsatra.com.sdk.support.IWork;
import insta360.melsatra.com.sdk.support.utils.FileUtils;
import insta360.melsatra.com.sdk.support.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.Executor;

import rx.Observable;
import rx.Scheduler;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class WorkThumbnailManager {

    private static Logger sLogger = Logger.getLogger(WorkThumbnailManager.class);

    /**
     * Created lazily by getInstance; the constructor starts the stitching thread.
     */
    private static WorkThumbnailManager sInstance = null;
    private SingleThumbnailGeneratorThread mSingleThreadExecutor;


    private WorkThumbnailManager() {
        mSingleThreadExecutor = new SingleThumbnailGeneratorThread("WorkThumbnailManager");
        mSingleThreadExecutor.start();
    }

    public static WorkThumbnailManager getInstance() {
        if (sInstance == null) {
            sInstance = new WorkThumbnailManager();
        }
        return sInstance;
    }

    /**
     * Executor backed by a HandlerThread, so stitched saves run one after another on a single
     * thread. mHandler is set only in onLooperPrepared, so execute relies on that having run
     * first.
     */
    private static class SingleThumbnailGeneratorThread extends HandlerThread implements Executor {

        Handler mHandler;

        public SingleThumbnailGeneratorThread(String name) {
            super(name);
        }

        @Override
        public void execute(@NonNull Runnable command) {
            mHandler.post(command);
        }

        @Override
        protected void onLooperPrepared() {
            // The no-argument Handler binds to the looper of the thread running onLooperPrepared,
            // which is this thread.
            mHandler = new Handler();
            super.onLooperPrepared();
        }
    }

    /**
     * Emits the thumbnail bytes once and completes when loadThumbnail reports 0. Any other code,
     * or an invalid work, ends the stream with an error. The emission happens on whatever thread
     * loadThumbnail calls back on.
     */
    private Observable<byte[]> getLoadWorkThumbnailObservable(final IWork work) {
        return Observable.create(new Observable.OnSubscribe<byte[]>() {
            @Override
            public void call(Subscriber<? super byte[]> subscriber) {
                if (!work.isValid()) {
                    subscriber.onError(new Exception("work is not valid"));
                    return;
                }
                work.loadThumbnail((errCode, data) -> {
                    sLogger.d("get thumbnail data, errorCode: " + errCode + ", work: " + work);
                    if (errCode == 0) {
                        subscriber.onNext(data);
                        subscriber.onCompleted();
                    } else {
                        subscriber.onError(new Exception("load thumbnail fail, work: " + work));
                    }
                });
            }
        });
    }

    /**
     * Same contract as the thumbnail loader, using loadExtThumbnail; prepareSaveBundle uses it
     * only for dual-stream videos.
     */
    private Observable<byte[]> getLoadWorkExtraThumbnailObservable(final IWork work) {
        return Observable.create(new Observable.OnSubscribe<byte[]>() {
            @Override
            public void call(Subscriber<? super byte[]> subscriber) {
                if (!work.isValid()) {
                    subscriber.onError(new Exception("work is not valid"));
                    return;
                }
                work.loadExtThumbnail((errCode, data) -> {
                    sLogger.d("get extra thumbnail data, errorCode: " + errCode + ", work: " + work);
                    if (errCode == 0) {
                        subscriber.onNext(data);
                        subscriber.onCompleted();
                    } else {
                        subscriber.onError(new Exception("load extra thumbnail fail, work: " + work));
                    }
                });
            }
        });
    }

    /**
     * Same contract again for loadGyro; attachGyroData uses it only for bullet-time works.
     */
    private Observable<byte[]> getLoadGyroDataObservable(final IWork work) {
        return Observable.create(new Observable.OnSubscribe<byte[]>() {
            @Override
            public void call(Subscriber<? super byte[]> subscriber) {
                if (!work.isValid()) {
                    subscriber.onError(new Exception("work is not valid"));
                    return;
                }
                work.loadGyro((errCode, data) -> {
                    sLogger.d("get gyro data, errorCode: " + errCode + ", work: " + work);
                    if (errCode == 0) {
                        subscriber.onNext(data);
                        subscriber.onCompleted();
                    } else {
                        subscriber.onError(new Exception("load extra thumbnail fail, work: " + work));
                    }
                });
            }
        });
    }

    /**
     * Nothing is saved until subscription, so the scheduler that saveThumbnailBundle applies
     * decides which thread does the file work.
     */
    private Observable<Void> getSaveThumbnailObservable(final IWork work, byte[] thumbnailData, byte[] extraThumbnailData, byte[] gyroData) {
        return Observable.create(subscriber -> saveThumbnail(work, extraThumbnailData, thumbnailData, gyroData, subscriber));
    }

    /**
     * On success it emits a single null and then completes. Dual-stream videos with an extra frame
     * take the stitching path; everything else writes thumbnailData to the file byte for byte.
     * Both paths then call ARObject.write with the work's extra data and gyroData, which is null
     * unless attachGyroData filled it.
     */
    private void saveThumbnail(IWork work, byte[] extraThumbnailData, byte[] thumbnailData, byte[] gyroData, Subscriber subscriber) {
        if (!work.isValid()) {
            subscriber.onError(new Exception("work is not valid"));
            return;
        }
        String thumbnailPath = work.getThumbnailPath();
        // extraThumbnailData is non-null only when prepareSaveBundle loaded it, which happens only
        // for dual-stream videos.
        if (work.isVideo() && work.isDualStream() && extraThumbnailData != null) {
            //unstitched video: stitch both frames into a new thumbnail
            Bitmap bitmap1 = createBitmapFromH264Frame(thumbnailData);
            FileOutputStream fos = null;
            try {
                File thumbnailFile = new File(thumbnailPath);
                // An existing file counts as success and is left exactly as it is.
                if (thumbnailFile.exists()) {
                    subscriber.onNext(null);
                    subscriber.onCompleted();
                    return;
                } else {
                    // Parent directories are created first, so a thumbnail path in a new folder
                    // can still be written.
                    thumbnailFile.getParentFile().mkdirs();
                    thumbnailFile.createNewFile();
                    fos = new FileOutputStream(thumbnailFile);
                }
                Bitmap bitmap2 = createBitmapFromH264Frame(extraThumbnailData);
                Bitmap thumbnail = stitchBitmap(bitmap1, bitmap2);
                thumbnail.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
                bitmap1.recycle();
                bitmap2.recycle();
                thumbnail.recycle();
                byte[] extraData = work.getExtraData();
                // Runs after flush, so the file already holds the full JPEG when ARObject.write
                // opens it by path.
                ARObject.write(thumbnailPath, extraData, gyroData, null, 3);
                subscriber.onNext(null);
                subscriber.onCompleted();
            } catch (IOException e) {
                sLogger.e(e.toString());
                // The partial file is removed because loadWorkThumbnail treats any existing file
                // as a finished thumbnail.
                new File(thumbnailPath).delete();
                subscriber.onError(new Exception("save video thumbnail fail! work: " + work));
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                    }
                }
            }
        } else {
            // Used for photos, single-stream videos and dual-stream videos without an extra frame;
            // ARObject.write runs only if the plain write succeeded.
            if (FileUtils.saveToFile(new File(thumbnailPath), thumbnailData)) {
                byte[] extraData = work.getExtraData();
                ARObject.write(thumbnailPath, extraData, gyroData, null, 3);
                subscriber.onNext(null);
                subscriber.onCompleted();
            } else {
                subscriber.onError(new Exception("save file to path fail, work: " + work));
            }
        }
    }

    /**
     * Places the two bitmaps side by side, with bitmap2 starting at x equal to bitmap1's width, on
     * a canvas as tall as the taller one. For example, frames of 720x720 and 720x720 give
     * 1440x720. Area below a shorter frame stays transparent.
     */
    private Bitmap stitchBitmap(Bitmap bitmap1, Bitmap bitmap2) {
        int height = 0;
        if (bitmap1.getHeight() > bitmap2.getHeight()) {
            height = bitmap1.getHeight();
        } else {
            height = bitmap2.getHeight();
        }
        Bitmap bitmap = Bitmap.createBitmap(bitmap1.getWidth() + bitmap2.getWidth(), height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(bitmap1, 0, 0, null);
        canvas.drawBitmap(bitmap2, bitmap1.getWidth(), 0, null);
        return bitmap;
    }

    /**
     * Carries the bytes the chain gathers into saveThumbnailBundle; a field stays null when its
     * stage is skipped for the work.
     */
    class SaveThumbnailBundle {
        byte[] mThumbnailData;
        byte[] mExtraThumbnailData;
        byte[] mGyroData;

        private SaveThumbnailBundle() {
        }
    }

    /**
     * Decodes one H.264 frame with ImageDecoder, then copies the returned pixels into an ARGB_8888
     * bitmap of the reported size. img.data must hold at least width*height*4 bytes, for example
     * 2,073,600 for 720x720, or copyPixelsFromBuffer throws.
     */
    private Bitmap createBitmapFromH264Frame(byte[] data) {
        ImageDecoder.RawImg img = ImageDecoder.decode(data, 0, data.length, "h264", 720, 720, 0);
        Bitmap bitmap = Bitmap.createBitmap(img.width, img.height, Bitmap.Config.ARGB_8888);
        ByteBuffer buffer = ByteBuffer.wrap(img.data);
        bitmap.copyPixelsFromBuffer(buffer);
        return bitmap;
    }

    /**
     * Completes at once when the work already has extra data; otherwise it loads the data first.
     * The loaded bytes are not passed on: this stage only gates the chain, so that thumbnail
     * loading and the later work.getExtraData calls come after extra data is present.
     */
    private Observable<Void> getLoadWorkExtraDataObservable(final IWork work) {
        return Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(Subscriber<? super Void> subscriber) {
                if (!work.isValid()) {
                    subscriber.onError(new Exception("work is not valid"));
                    return;
                }
                if (work.hasExtraData()) {
                    subscriber.onNext(null);
                    subscriber.onCompleted();
                } else {
                    work.loadExtraData((errCode, errdata) -> {
                        sLogger.d("get extraData, errorCode: " + errCode + ", work: " + work);
                        if (errCode == 0) {
                            subscriber.onNext(null);
                            subscriber.onCompleted();
                        } else {
                            subscriber.onError(new Exception("no extra data, work: " + work));
                        }
                    });
                }
            }
        });
    }

    /**
     * The Void from the previous stage carries nothing and is ignored; the thumbnail load is
     * subscribed on the io scheduler.
     */
    private Observable<byte[]> loadThumbnailAfterExtraData(final IWork work, final Void avoid) {
        return getLoadWorkThumbnailObservable(work)
                .subscribeOn(Schedulers.io());
    }

    /**
     * Wraps thumbnailData in a new bundle. For dual-stream videos it loads the extra thumbnail and
     * stores it through ExtraThumbnailMapper. Otherwise it emits the bundle with
     * mExtraThumbnailData null, which later selects the plain save path and the io scheduler.
     */
    private Observable<SaveThumbnailBundle> prepareSaveBundle(final IWork work, final byte[] thumbnailData) {
        if (!work.isValid()) {
            return Observable.create(new Observable.OnSubscribe<SaveThumbnailBundle>() {
                @Override
                public void call(Subscriber<? super SaveThumbnailBundle> subscriber) {
                    subscriber.onError(new Exception("work is not valid"));
                }
            });
        }
        SaveThumbnailBundle bundle = new SaveThumbnailBundle();
        bundle.mThumbnailData = thumbnailData;
        if (work.isVideo() && work.isDualStream()) {
            return getLoadWorkExtraThumbnailObservable(work)
                    .map(new ExtraThumbnailMapper(bundle))
                    .subscribeOn(Schedulers.io());
        } else {
            return Observable.create(new Observable.OnSubscribe<SaveThumbnailBundle>() {
                @Override
                public void call(Subscriber<? super SaveThumbnailBundle> subscriber) {
                    subscriber.onNext(bundle);
                    subscriber.onCompleted();
                }
            });
        }
    }

    /**
     * Adds gyro data only for bullet-time works; a failed gyro load fails the whole chain, so no
     * thumbnail is saved.
     */
    private Observable<SaveThumbnailBundle> attachGyroData(final IWork work, final SaveThumbnailBundle bundle) {
        if (!work.isValid()) {
            return Observable.create(new Observable.OnSubscribe<SaveThumbnailBundle>() {
                @Override
                public void call(Subscriber<? super SaveThumbnailBundle> subscriber) {
                    subscriber.onError(new Exception("work is not valid"));
                }
            });
        }

        if (work.isBulletTime()) {
            return getLoadGyroDataObservable(work)
                    .map(new GyroDataMapper(bundle))
                    .subscribeOn(Schedulers.io());
        } else {
            return Observable.create(new Observable.OnSubscribe<SaveThumbnailBundle>() {
                @Override
                public void call(Subscriber<? super SaveThumbnailBundle> subscriber) {
                    subscriber.onNext(bundle);
                    subscriber.onCompleted();
                }
            });
        }
    }

    /**
     * A bundle with an extra frame needs two decodes and a stitch, so it runs on the single
     * HandlerThread, one at a time. Any other bundle saves on io; for example, a dual-stream video
     * goes to the HandlerThread and a photo goes to io.
     */
    private Observable<Void> saveThumbnailBundle(IWork work, SaveThumbnailBundle bundle) {
        Scheduler scheduler = null;
        if (bundle.mExtraThumbnailData == null) {
            scheduler = Schedulers.io();
        } else {
            scheduler = Schedulers.from(mSingleThreadExecutor);
        }
        return getSaveThumbnailObservable(work, bundle.mThumbnailData, bundle.mExtraThumbnailData, bundle.mGyroData)
                .subscribeOn(scheduler);
    }

    public interface ILoadThumbnailCallback {
        void onSuccess(IWork work);

        void onError(IWork work);
    }

    /**
     * Entry point. An invalid work gets onError at once, and an existing thumbnail file gets
     * onSuccess at once.
     */
    public void loadWorkThumbnail(final IWork work, final ILoadThumbnailCallback loadThumbnailCallback) {
        if (!work.isValid()) {
            if (loadThumbnailCallback != null) {
                loadThumbnailCallback.onError(work);
            }
            return;
        }

        File thumbnailFile = new File(work.getThumbnailPath());
        if (thumbnailFile.exists()) {
            if (loadThumbnailCallback != null) {
                loadThumbnailCallback.onSuccess(work);
            }
            return;
        }

        // When any load for this work is already running, the call returns without invoking the
        // callback.
        if (work.isLoadingThumbnail() || work.isLoadingExtThumbnail()
                || work.isLoadingGyro() || work.isLoadingExtraData()) {
            return;
        }
        // Each flatMap starts its stage only after the previous stage emits; an error at any stage
        // skips the rest and goes to onError on the main thread.
        getLoadWorkExtraDataObservable(work)
                .flatMap((Void avoid) -> {
                    return loadThumbnailAfterExtraData(work, avoid);
                })
                .flatMap((byte[] thumbnailData) -> {
                    return prepareSaveBundle(work, thumbnailData);
                })
                .flatMap((SaveThumbnailBundle bundle) -> {
                    return attachGyroData(work, bundle);
                })
                .flatMap((SaveThumbnailBundle bundle) -> {
                    return saveThumbnailBundle(work, bundle);
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Void>() {
                    @Override
                    public void onCompleted() {
                        if (loadThumbnailCallback != null) {
                            loadThumbnailCallback.onSuccess(work);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        sLogger.e(e.toString());
                        if (loadThumbnailCallback != null) {
                            loadThumbnailCallback.onError(work);
                        }
                    }

                    @Override
                    public void onNext(Void aVoid) {
                    }
                });

    }
}
