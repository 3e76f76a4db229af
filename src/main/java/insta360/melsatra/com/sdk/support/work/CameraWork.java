/*
 * Represents a media file stored on a connected camera. It is built from one or more in-camera
 * paths, which become full URLs by prefixing the host and port of the One2Camera singleton. Name,
 * file type and creation time come from the first path and are cached in fields. Thumbnails,
 * extended thumbnails, gyro, exposure-time data and extra metadata are served from the shared
 * mARObject when it already holds them. Otherwise they are requested from the camera, falling back
 * to letting mARObject parse them itself, and reach the caller's listener as a result code plus
 * bytes. save sends mARObject's encoded metadata back to the camera.
 */
package insta360.melsatra.com.sdk.support.work;

import android.os.SystemClock;
import android.text.TextUtils;

import com.melsatra.extradata.ARObject;
import com.melsatra.extradata.AsyncCallback;
import com.melsatra.extradata.protobuf.ExtraMetadata;
import com.melsatra.onecamera.cameraresponse.FileInfo;

import insta360.melsatra.com.sdk.support.IWork;
import insta360.melsatra.com.sdk.support.camera.One2Camera;
import insta360.melsatra.com.sdk.support.utils.Logger;
import insta360.melsatra.com.sdk.support.utils.StringUtils;

import okio.ByteString;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

/**
 * <p>Class describing a file in camera.</p>
 *
 */
public class CameraWork extends Work {

    private final static Logger sLogger = Logger.getLogger(CameraWork.class);

    /**
     * Stays null until isVideo first runs. isPhoto keeps its own cached answer in mIsPhoto.
     */
    private Boolean mIsVideo;

    /**
     * Cached answer of isPhoto, null until the first call; a Boolean rather than boolean so "not
     * computed yet" differs from false.
     */
    private Boolean mIsPhoto;

    /**
     * In-camera location of a matching raw file, set only through setRawUrl; isRaw reports whether
     * it is non-empty.
     */
    private String mRawUrl;

    /**
     * Cached creation time; any value of zero or less is treated as not yet known, so
     * getCreationTime recomputes it.
     */
    private long mCreationTime;

    /**
     * Single-path file; the superclass constructor receives the in-camera path, which getUrls
     * later prefixes with host and port.
     */
    public CameraWork(String url) {
        super(url);
    }

    /**
     * Multi-path file such as a dual-stream recording; index 0 is the path every parse-related
     * getter uses.
     */
    public CameraWork(String[] urls) {
        super(urls);
    }

    /**
     * Seeds mARObject from protobuf-encoded ExtraMetadata bytes so metadata is known without a
     * camera round trip. A decode failure is only printed, so the object is still constructed and
     * later loads fall back to fetching from the camera.
     */
    public CameraWork(String[] urls, byte[] data) {
        super(urls);
        try {
            ARObject.readFromExtraMetadata(ExtraMetadata.ADAPTER.decode(data), mARObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String getNameInner(String url) {
        // Keeps the text after the last slash, e.g. "/DCIM/Camera01/IMG_1.insp" gives
        // "IMG_1.insp". With no slash, lastIndexOf returns -1, the start becomes 0, and the whole
        // string is returned.
        return url.substring(url.lastIndexOf("/") + 1, url.length());
    }

    @Override
    public boolean equals(Object obj) {
        // Two works are equal when their full URL arrays match element by element in order, so the
        // same paths under a different camera host or port compare unequal.
        if (obj == null || !(obj instanceof CameraWork)) return false;
        return Arrays.equals(getUrls(), ((CameraWork) obj).getUrls());
    }

    @Override
    public long getCreationTime() {
        // A positive cached value is returned directly. Otherwise the file name is tried first and
        // mARObject's stored time is used only when that yields zero or less. If both fail,
        // nothing positive is cached and the work is repeated on the next call.
        if (mCreationTime > 0) return mCreationTime;
        mCreationTime = parseFileNameForCreationTime(getName());
        if (mCreationTime <= 0) {
            mCreationTime = mARObject.getCreationTime();
        }
        return mCreationTime;
    }

    @Override
    public String getName() {
        return getNameInner(getUrlForParse());
    }

    @Override
    protected String getName(int index) {
        return getNameInner(mUrls[index]);
    }

    public String getRawUrl() {
        return mRawUrl;
    }

    @Override
    public long getSize() {
        // For dual stream the single-file size in mARObject is scaled by the number of paths, e.g.
        // two paths of 100 MB each report 200 MB.
        if (isDualStream()) {
            return mARObject.getFileSize() * mUrls.length;
        } else {
            return mARObject.getFileSize();
        }
    }

    @Override
    public String getUrlForParse() {
        // Host, port and path are joined by plain concatenation with no separator added, so the
        // pieces returned by One2Camera must already form a valid URL prefix.
        return One2Camera.getInstance().getCameraHost() + One2Camera.getInstance().getPort() + mUrls[0];
    }

    /**
     * The bare in-camera path without host and port; this is the form every One2Camera file
     * request below receives.
     */
    public String getUrlInCameraForParse() {
        return mUrls[0];
    }

    @Override
    public String[] getUrls() {
        // A new array is built on each call, so callers may modify it without affecting mUrls.
        String[] urls = new String[mUrls.length];
        for (int i = 0; i < mUrls.length; i++) {
            urls[i] = One2Camera.getInstance().getCameraHost() + One2Camera.getInstance().getPort() + mUrls[i];
        }
        return urls;
    }

    @Override
    public String[] getUrlsForPlay() {
        String[] urls;
        // HDR and interval-shooting files play from the first path only, e.g. an HDR work with
        // three paths yields a one-element array; every other work returns all full URLs, like
        // getUrls.
        if (isHDR()) {
            urls = new String[1];
            urls[0] = One2Camera.getInstance().getCameraHost() + One2Camera.getInstance().getPort() + mUrls[0];
        } else if (isIntervalShooting()){
            urls = new String[1];
            urls[0] = One2Camera.getInstance().getCameraHost() + One2Camera.getInstance().getPort() + mUrls[0];
        } else {
            urls = new String[mUrls.length];
            for (int i = 0; i < mUrls.length; i++) {
                urls[i] = One2Camera.getInstance().getCameraHost() + One2Camera.getInstance().getPort() + mUrls[i];
            }
        }
        return urls;
    }

    @Override
    String getThumbnailSubFolderName() {
        return "camera/";
    }

    @Override
    public boolean isPhoto() {
        // Matching is case-insensitive, so ".INSP" also counts as a photo.
        if (mIsPhoto == null) {
            // isPhoto and isVideo each cache their own answer from the extension, so the call
            // order does not matter.
            mIsPhoto = StringUtils.endsWithIgnoreCase(getUrlForParse(), ".insp");
        }
        return mIsPhoto;
    }

    @Override
    public boolean isRaw() {
        return !TextUtils.isEmpty(mRawUrl);
    }

    @Override
    public boolean isUnPanorama() {
        return false;
    }

    @Override
    public boolean isVideo() {
        if (mIsVideo == null) {
            // Case-insensitive like isPhoto; a path ending in neither extension makes both isPhoto
            // and isVideo false.
            mIsVideo = StringUtils.endsWithIgnoreCase(getUrlForParse(), ".insv");
        }
        return mIsVideo;
    }

    @Override
    public void loadExposureTime(final IWork.ILoadExposureTimeListener loadExposureTimeListener) {
        // The camera is asked only when mARObject lacks exposure data; cached data goes straight
        // to the listener on the calling thread.
        if (!mARObject.hasExposureTimeData() || mARObject.getExposureTimeData() == null) {
            // Set before the request and cleared in both result branches, so the flag shows
            // whether a camera request is still outstanding.
            mIsLoadingExposureTime = true;
            One2Camera.getInstance().getFileExposureTimeData(getUrlInCameraForParse(), new One2Camera.IOne2CameraFileOperationResultCallback() {
                @Override
                public void onOne2CameraGetFileExtra(final int errorCode, final byte[] extra) {
                    sLogger.d("getFileGyroData finish, errorCode: " + errorCode);
                    // On success the camera's bytes go to the listener directly; this callback
                    // does not store them in mARObject.
                    if (errorCode == 0) {
                        mIsLoadingExposureTime = false;
                        if (loadExposureTimeListener != null) {
                            loadExposureTimeListener.onLoadExposureTimeFinish(0, extra);
                        }
                    } else {
                        // On a camera error, mARObject tries to parse the data itself; when it
                        // finishes, a still-null result becomes code -18003 and anything else is
                        // delivered with code 0.
                        mARObject.asyncParseExposureTimeData(new AsyncCallback() {
                            @Override
                            public void finish() {
                                mIsLoadingExposureTime = false;
                                ByteString extExposureTimeData = mARObject.getExposureTimeData();
                                if (loadExposureTimeListener != null) {
                                    if (extExposureTimeData == null) {
                                        // parse ExposureTimeData failed
                                        loadExposureTimeListener.onLoadExposureTimeFinish(-18003, null);
                                    } else {
                                        loadExposureTimeListener.onLoadExposureTimeFinish(0, extExposureTimeData.toByteArray());
                                    }
                                }
                            }
                        });
                    }
                }

                // The unused callbacks of the shared callback interface are left empty here and in
                // the other requests below.
                @Override
                public void onOne2CameraGetFiles(int i, List<String> list) {

                }

                @Override
                public void onOne2CameraGetFileInfos(int i, List<FileInfo> list) {

                }

                @Override
                public void onOne2CameraDeleteFiles(int i) {

                }

                @Override
                public void onOne2CameraSetFileExtra(int i) {

                }
            });
        } else {
            if (loadExposureTimeListener != null) {
                loadExposureTimeListener.onLoadExposureTimeFinish(0, mARObject.getExposureTimeData().toByteArray());
            }
        }
    }

    @Override
    public void loadExtThumbnail(final IWork.ILoadExtThumbnailListener loadExtThumbnailListener) {
        // Same flow as loadExposureTime, but for the extended thumbnail, fetched with
        // getFileExtraExtThumb and reporting -18001 when mARObject's own parse leaves no data.
        if (!mARObject.hasExtThumbnailData() || mARObject.getExtThumbnailData() == null) {
            mIsLoadingExtThumbnail = true;
            One2Camera.getInstance().getFileExtraExtThumb(getUrlInCameraForParse(), new One2Camera.IOne2CameraFileOperationResultCallback() {
                @Override
                public void onOne2CameraGetFileExtra(final int errorCode, final byte[] extra) {
                    sLogger.d("getFileExtraThumb finish, errorCode: " + errorCode);
                    if (errorCode == 0) {
                        mIsLoadingExtThumbnail = false;
                        if (loadExtThumbnailListener != null) {
                            loadExtThumbnailListener.onExtThumbnailLoadFinish(0, extra);
                        }
                    } else {
                        mARObject.asyncParseExtThumbnailData(new AsyncCallback() {
                            @Override
                            public void finish() {
                                mIsLoadingExtThumbnail = false;
                                ByteString extThumbnailData = mARObject.getExtThumbnailData();
                                if (loadExtThumbnailListener != null) {
                                    if (extThumbnailData == null) {
                                        // parse thumbnail failed
                                        loadExtThumbnailListener.onExtThumbnailLoadFinish(-18001, null);
                                    } else {
                                        loadExtThumbnailListener.onExtThumbnailLoadFinish(0, extThumbnailData.toByteArray());
                                    }
                                }
                            }
                        });
                    }
                }

                @Override
                public void onOne2CameraGetFiles(int i, List<String> list) {

                }

                @Override
                public void onOne2CameraGetFileInfos(int i, List<FileInfo> list) {

                }

                @Override
                public void onOne2CameraDeleteFiles(int i) {

                }

                @Override
                public void onOne2CameraSetFileExtra(int i) {

                }
            });
        } else {
            if (loadExtThumbnailListener != null) {
                loadExtThumbnailListener.onExtThumbnailLoadFinish(0, mARObject.getExtThumbnailData().toByteArray());
            }
        }
    }

    @Override
    public void loadExtraData(final IWork.ILoadExtraDataListener loadExtraDataListener) {
        // A work that already has extra data skips the camera and re-encodes mARObject into
        // protobuf bytes for the listener.
        if (!hasExtraData()) {
            mIsLoadingExtraData = true;
            // uptimeMillis is monotonic and unaffected by wall-clock changes, so it suits
            // measuring how long the metadata load takes.
            mLoadExtraMetaDataStartTime = SystemClock.uptimeMillis();
            // When mARObject already holds the metadata, only the retriever step remains and the
            // camera request is skipped.
            if (mARObject.hasExtraMetaData()) {
                loadMetadataRetriever(loadExtraDataListener);
            } else {
                sLogger.d("getFileExtraMetaData");
                One2Camera.getInstance().getFileExtraMetaData(getUrlInCameraForParse(), new One2Camera.IOne2CameraFileOperationResultCallback() {
                    @Override
                    public void onOne2CameraGetFileExtra(final int errorCode, final byte[] extra) {
                        sLogger.d("getFileExtraMetaData finish, errorCode: " + errorCode);
                        // Parsing the returned bytes is moved onto RxJava's computation scheduler
                        // so the decode runs off the thread that delivered the camera result.
                        Observable.create(new CameraWorkParseExtraDataObservable(extra, errorCode))
                                .subscribeOn(Schedulers.computation())
                                .subscribe(new Subscriber<Integer>() {
                                    @Override
                                    public void onCompleted() {

                                    }

                                    // Errors and completion are ignored; the outcome reaches the
                                    // listener only through onNext.
                                    @Override
                                    public void onError(Throwable e) {

                                    }

                                    @Override
                                    public void onNext(Integer i) {
                                        // Zero means mARObject now holds usable metadata and the
                                        // retriever step continues. Any other value, such as
                                        // -18000 from a failed decode, ends the load, clears the
                                        // flag and reports that code with null data.
                                        if (i == 0) {
                                            loadMetadataRetriever(loadExtraDataListener);
                                        } else {
                                            mIsLoadingExtraData = false;
                                            printLoadExtraMetaDataLog("error parse arobject");
                                            if (loadExtraDataListener != null) {
                                                loadExtraDataListener.onExtraDataLoadFinish(i, null);
                                            }
                                        }
                                    }
                                });
                    }

                    @Override
                    public void onOne2CameraGetFiles(int i, List<String> list) {

                    }

                    @Override
                    public void onOne2CameraGetFileInfos(int i, List<FileInfo> list) {

                    }

                    @Override
                    public void onOne2CameraDeleteFiles(int i) {

                    }

                    @Override
                    public void onOne2CameraSetFileExtra(int i) {

                    }
                });
            }
        } else {
            if (loadExtraDataListener != null) {
                ExtraMetadata extraMetadata = ARObject.bundleToExtraMetadata(mARObject);
                loadExtraDataListener.onExtraDataLoadFinish(0, ExtraMetadata.ADAPTER.encode(extraMetadata));
            }
        }
    }

    @Override
    public void loadGyro(final IWork.ILoadGyroListener loadGyroListener) {
        // Same flow as loadExposureTime, but for video gyro data, reporting -18002 when
        // mARObject's own parse leaves no data.
        if (!mARObject.hasVideoGyroData() || mARObject.getVideoGyroData() == null) {
            mIsLoadingGyro = true;
            One2Camera.getInstance().getFileGyroData(0L, 0L,
                    getUrlInCameraForParse(), new One2Camera.IOne2CameraFileOperationResultCallback() {
                        @Override
                        public void onOne2CameraGetFileExtra(final int errorCode, final byte[] extra) {
                            sLogger.d("getFileGyroData finish, errorCode: " + errorCode);
                            if (errorCode == 0) {
                                mIsLoadingGyro = false;
                                if (loadGyroListener != null) {
                                    loadGyroListener.onGyroLoadFinish(0, extra);
                                }
                            } else {
                                mARObject.asyncParseVideoGyroData(new AsyncCallback() {
                                    @Override
                                    public void finish() {
                                        mIsLoadingGyro = false;
                                        ByteString gyroData = mARObject.getVideoGyroData();
                                        if (loadGyroListener != null) {
                                            if (gyroData == null) {
                                                // parse gyro failed
                                                loadGyroListener.onGyroLoadFinish(-18002, null);
                                            } else {
                                                loadGyroListener.onGyroLoadFinish(0, gyroData.toByteArray());
                                            }
                                        }
                                    }
                                });
                            }
                        }

                        @Override
                        public void onOne2CameraGetFiles(int errorCode, List<String> fileUrls) {

                        }

                        @Override
                        public void onOne2CameraGetFileInfos(int errorCode, List<FileInfo> fileInfos) {

                        }

                        @Override
                        public void onOne2CameraDeleteFiles(int errorCode) {

                        }

                        @Override
                        public void onOne2CameraSetFileExtra(int errorCode) {

                        }
                    });
        } else {
            if (loadGyroListener != null) {
                loadGyroListener.onGyroLoadFinish(0, mARObject.getVideoGyroData().toByteArray());
            }
        }
    }

    @Override
    public void loadThumbnail(final IWork.ILoadThumbnailListener loadThumbnailListener) {
        // Same flow as loadExposureTime, but for the main thumbnail, fetched with
        // getFileExtraThumb and reporting -18001 when mARObject's own parse leaves no data.
        if (!mARObject.hasThumbnailData() || mARObject.getThumbnailData() == null) {
            mIsLoadingThumbnail = true;
            One2Camera.getInstance().getFileExtraThumb(getUrlInCameraForParse(), new One2Camera.IOne2CameraFileOperationResultCallback() {
                @Override
                public void onOne2CameraGetFileExtra(final int errorCode, final byte[] extra) {
                    sLogger.d("getFileExtraThumb finish, errorCode: " + errorCode);
                    if (errorCode == 0) {
                        mIsLoadingThumbnail = false;
                        if (loadThumbnailListener != null) {
                            loadThumbnailListener.onThumbnailLoadFinish(0, extra);
                        }
                    } else {
                        mARObject.asyncParseThumbnailData(new AsyncCallback() {
                            @Override
                            public void finish() {
                                mIsLoadingThumbnail = false;
                                ByteString thumbnailData = mARObject.getThumbnailData();
                                if (loadThumbnailListener != null) {
                                    if (thumbnailData == null) {
                                        // parse thumbnail failed
                                        loadThumbnailListener.onThumbnailLoadFinish(-18001, null);
                                    } else {
                                        loadThumbnailListener.onThumbnailLoadFinish(0, thumbnailData.toByteArray());
                                    }
                                }
                            }
                        });
                    }
                }

                @Override
                public void onOne2CameraGetFiles(int i, List<String> list) {

                }

                @Override
                public void onOne2CameraGetFileInfos(int i, List<FileInfo> list) {

                }

                @Override
                public void onOne2CameraDeleteFiles(int i) {

                }

                @Override
                public void onOne2CameraSetFileExtra(int i) {

                }
            });
        } else {
            if (loadThumbnailListener != null) {
                loadThumbnailListener.onThumbnailLoadFinish(0, mARObject.getThumbnailData().toByteArray());
            }
        }
    }

    @Override
    public void save(final IWorkSaveListener workSaveListener) {
        // The current state of mARObject is encoded once; the same bytes are sent to the camera
        // and, on success, reused for the local thumbnail file.
        ExtraMetadata extraMetadata = ARObject.bundleToExtraMetadata(mARObject);
        // Declared final because the anonymous callback below reads it after the camera answers.
        final byte[] inputBuffer = ExtraMetadata.ADAPTER.encode(extraMetadata);
        One2Camera.getInstance().setFileExtraMetaData(getUrlInCameraForParse(), inputBuffer, new One2Camera.IOne2CameraFileOperationResultCallback() {
            @Override
            public void onOne2CameraGetFileExtra(int errorCode, byte[] bytes) {

            }

            @Override
            public void onOne2CameraGetFiles(int i, List<String> list) {

            }

            @Override
            public void onOne2CameraGetFileInfos(int i, List<FileInfo> list) {

            }

            @Override
            public void onOne2CameraDeleteFiles(int i) {

            }

            @Override
            public void onOne2CameraSetFileExtra(int errorCode) {
                sLogger.d("set file extra result: " + errorCode);
                // The local thumbnail is written only when the camera accepted the metadata (code
                // zero) and a thumbnail file exists; otherwise the local copy is left unchanged.
                if (errorCode == 0 && isThumbnailExist()) {
                    // 如果缩略图存在，则做相应替换
                    ARObject.write(getThumbnailPath(), inputBuffer, null, null, 3);
                }
                // The listener gets the camera's code unchanged, whether or not the local write
                // took place.
                if (workSaveListener != null) {
                    workSaveListener.onSaveResult(CameraWork.this, errorCode);
                }
            }
        });
    }

    public void setRawUrl(String rawUrl) {
        mRawUrl = rawUrl;
    }

    /**
     * Non-static inner class, so call writes into the enclosing work's mARObject. It turns the
     * camera's reply for extra metadata into a single result code emitted through onNext.
     */
    class CameraWorkParseExtraDataObservable implements Observable.OnSubscribe<Integer> {

        /**
         * Raw bytes returned by the camera; they are decoded only when mErrorCode is zero.
         */
        private byte[] mData;
        private int mErrorCode;

        CameraWorkParseExtraDataObservable(byte[] data, int errorCode) {
            mData = data;
            mErrorCode = errorCode;
        }

        @Override
        public void call(final Subscriber<? super Integer> subscriber) {
            // A successful camera reply is decoded synchronously on the subscribing thread.
            if (mErrorCode == 0) {
                int result = 0;
                try {
                    ARObject.readFromExtraMetadata(ExtraMetadata.ADAPTER.decode(mData), mARObject);
                } catch (IOException | RuntimeException e) {
                    // An IOException or runtime exception is turned into -18000. The subscriber
                    // receives the code and no completion signal.
                    result = -18000;
                }
                subscriber.onNext(result);
            } else {
                // When the camera request failed, mARObject parses on its own and finish always
                // emits 0, whatever that parse found. The emission happens on whatever thread
                // calls finish, not necessarily the computation scheduler.
                mARObject.asyncParse(new AsyncCallback() {
                    @Override
                    public void finish() {
                        subscriber.onNext(0);
                    }
                });
            }
        }
    }
}
