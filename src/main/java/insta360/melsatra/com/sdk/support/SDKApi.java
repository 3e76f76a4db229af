/*
 * Exposes one shared object for opening a camera, streaming its preview, exporting a work and
 * generating its thumbnail, and also runs a multi-step optimization that rewrites a work's
 * stitching offset, blends seamless images and builds an HDR result. generate turns the work's
 * state and the caller's choices into a bit flag and passes it to doOptimized. doOptimized stores
 * the run's context, work, flag, callback and an OptimizedBundle in instance fields that every
 * later step reads. Photos go through parsing, offset conversion, seamless blending, insp-to-jpg
 * stitching and HDR, then result files are moved between using and unused folders; videos are
 * parsed, a random frame is exported and the offset is optimized on it. The run's state lives in
 * these fields from doOptimized until onHDRResult clears them and reports.
 */
package insta360.melsatra.com.sdk.support;

import android.content.Context;
import android.text.TextUtils;

import com.melsatra.algorithm.Offset;
import com.melsatra.extradata.ARObject;
import com.melsatra.extradata.protobuf.ExtraMetadata;
import com.melsatra.extradata.protobuf.ExtraMetadata.ExtraUserOptions.OffsetConvertState;
import com.melsatra.insta360.arutils.stitcher.AutoStitcher;
import com.melsatra.insta360.arutils.vo.FishEyeMode;
import com.melsatra.insta360.arutils.vo.IFishEyeLens;
import com.melsatra.insta360.arutils.vo.LENSTYPE;
import com.melsatra.insta360.sdk.hdr.Hdr;
import com.melsatra.insta360.sdk.hdr.HdrResult;
import com.melsatra.insta360.sdk.render.util.SeamlessWorker;
import com.melsatra.onecamera.render.RenderMode;

import insta360.melsatra.com.sdk.support.camera.CameraStreamResolution;
import insta360.melsatra.com.sdk.support.camera.One2Camera;
import insta360.melsatra.com.sdk.support.camera.One2Camera.ConnectMethod;
import insta360.melsatra.com.sdk.support.export.ExportParams;
import insta360.melsatra.com.sdk.support.export.ExportParams.ExportType;
import insta360.melsatra.com.sdk.support.export.One2ExportManager;
import insta360.melsatra.com.sdk.support.export.One2ExportManager.ExportListener;
import insta360.melsatra.com.sdk.support.thumbnail.ThumbnailGenerator;
import insta360.melsatra.com.sdk.support.thumbnail.ThumbnailGenerator.IGenerateThumbnailCallback;
import insta360.melsatra.com.sdk.support.thumbnail.WorkThumbnailManager;
import insta360.melsatra.com.sdk.support.thumbnail.WorkThumbnailManager.ILoadThumbnailCallback;
import insta360.melsatra.com.sdk.support.utils.DemoConstants;
import insta360.melsatra.com.sdk.support.utils.Logger;
import insta360.melsatra.com.sdk.support.utils.One2FileUtils;
import insta360.melsatra.com.sdk.support.utils.One2PathUtils;
import insta360.melsatra.com.sdk.support.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

import org.rajawali3d.math.Matrix4;

import rx.Observable;
import rx.Observable.OnSubscribe;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Action2;
import rx.functions.Func0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Each step of the optimization pipeline is an Rx Observable built from a private method, and the
 * steps hand each other the same OptimizedBundle, so a step can read what an earlier step wrote
 * into it.
 */
public class SDKApi {
    /**
     * Bits of mSettingFlag and of the settingFlag passed down the pipeline. The methods below test
     * these bits with the literal values 1, 2, 4 and 8 rather than with these names.
     */
    private static final int FLAG_SETTING_OFFSET_OPTIMIZED = 1;
    private static final int FLAG_SETTING_PHOTO_HDR = 4;
    private static final int FLAG_SETTING_PHOTO_HDR_RGB = 8;
    private static final int FLAG_SETTING_PHOTO_SEAMLESS = 2;

    /**
     * Created on the first call to getInstance and returned by every later call.
     */
    private static SDKApi sInstance;
    private static Logger sLogger = Logger.getLogger(SDKApi.class);
    /**
     * Callback of the current generate run. onHDRResult reads it and sets it to null before
     * calling it, so each run reports through it at most once.
     */
    private IGenerateResult mHDRRGBResult;
    /**
     * Created fresh by doOptimized for each run and set to null when the run completes or fails.
     * The stitch, seamless and HDR steps check it for null or isCancel before and after their long
     * work, and return without emitting anything if either check hits.
     */
    private OptimizedBundle mCurOptimizedBundle;
    /**
     * Held for the length of a run because the export and auto-stitch steps need a context.
     * onHDRResult sets it back to null.
     */
    private Context mContext;
    /**
     * Bit flag of the current run, kept so that onHDRResult can decide whether the HdrResult is
     * handed to the callback.
     */
    private int mSettingFlag;
    /**
     * Work being optimized. Most helper methods read it rather than taking it as an argument, so
     * they are only valid between doOptimized and onHDRResult.
     */
    private IWork mWork;

    /**
     * Per-run data carrier. In the photo chain the bundle that flows through map and concatMap is
     * the same object as mCurOptimizedBundle, because bindOptimizedOffsetBundle returns that
     * field.
     */
    class OptimizedBundle {
        /**
         * Filled by setSeamlessImages: either the single parse URL, or every URL of an HDR source
         * when the HDR bit is set.
         */
        private String[] imagesPathForSeamless;
        /**
         * Offset after all convert states have been applied. buildSeamlessObservable initializes
         * the SeamlessWorker with it, and the insp-to-jpg export stitches with it.
         */
        private String finalOffset;
        /**
         * Image that offset optimization runs on: the parse URL for a photo, or the exported frame
         * path for a video.
         */
        private String imagePathForOptimizedOffset;
        /**
         * Three or more images fed to HDR. When seamless and HDR are both on, the seamless step
         * fills this field, and a non-null value makes buildHdrStitchObservable skip its own
         * stitching.
         */
        private String[] imagePathsForHDR;
        /**
         * When true, the stitch, seamless and HDR steps return before or after their work without
         * emitting a value or an error.
         */
        private boolean isCancel;
        /**
         * Seamless and HDR files the work used before this run, captured in doOptimized only when
         * the feature was on. They are moved to the unused folder if the run replaces or turns off
         * that feature.
         */
        private String oldSeamlessUsingUrl;
        private String oldHdrUsingUrl;
        /**
         * Path of the frame exported for a video run. It is deleted after the run either succeeds
         * or fails.
         */
        private String videoIFrame;
        /**
         * Result paths of this run. The seamless URL is set only for the parse URL's image; the
         * HDR URL is either a cached file or a newly written one.
         */
        private String newSeamlessUrl;
        private String newHdrUrl;
        /**
         * Worker objects of the running step. The hdr field is cleared by clearHdrResult or
         * clearHdrRgbResult after a result is emitted, and the seamless worker is released once
         * its images are collected or when the step fails.
         */
        private Hdr hdr;
        private SeamlessWorker seamlessWorker;
        private AutoStitcher autoStitcher;
        /**
         * HDR-RGB result kept in memory rather than written to a file. It reaches the caller only
         * when both the HDR bit and the RGB bit were set.
         */
        private HdrResult mNewHdrResult;

        private OptimizedBundle() {
        }
    }

    /**
     * Carries a numeric code through Rx onError. The pipeline subscriber passes mErrorCode to
     * onHDRResult, while any other Throwable is reported as -30010.
     */
    private class ErrorCodeException extends Exception {
        private int mErrorCode;

        private ErrorCodeException(int errorCode, String message) {
            super(message);
            this.mErrorCode = errorCode;
        }
    }

    /**
     * USB maps to ConnectMethod.ADAPTER and AP maps to ConnectMethod.WIFI_AP in openCamera and
     * closeCamera.
     */
    public enum ConnectBy {
        USB,
        AP
    }

    /**
     * HDR adds bit 4 to the run flag and HDR_RGB adds bits 4 and 8. NONE adds nothing, but it does
     * not clear bit 4 when the work already has HDR on.
     */
    public enum HDRType {
        NONE,
        HDR,
        HDR_RGB
    }

    /**
     * onSuccess receives null unless the run had both the HDR and the RGB bits set. onFail
     * receives the step's error code.
     */
    public interface IGenerateResult {
        void onFail(int i);

        void onSuccess(HdrResult hdrResult);
    }

    /**
     * Besides library error codes, onFail receives -100000 when an export is cancelled, -100002
     * when thumbnail generation is cancelled and -100003 when loading the work thumbnail fails.
     */
    public interface IOperationResult {
        void onFail(int i);

        void onSuccess();
    }

    private enum OperationType {
        OPEN_SEAMLESS,
        CLOSE_SEAMLESS,
        OPEN_VIDEO_OFFSET_OPTIMIZE,
        CLOSE_VIDEO_OFFSET_OPTIMIZE,
        OPEN_HDR,
        CLOSE_HDR,
        OPEN_SHELL_STITCH,
        CLOSE_SHELL_STITCH
    }

    /**
     * FISHEYE selects image mode 103 for photo thumbnails; PANORAMA selects 100. Video thumbnails
     * ignore the mode.
     */
    public enum ThumbnailMode {
        PANORAMA,
        FISHEYE
    }

    /**
     * Called where a step stops because the bundle is null or cancelled. That step then sends no
     * further signal to its subscriber.
     */
    private void onCancelFinish() {
    }

    /**
     * Recorded so that the subscriber in doOptimized can delete the frame file at the end of the
     * run, whether it succeeds or fails.
     */
    private void setVideoIFramePath(String result) {
        this.mCurOptimizedBundle.videoIFrame = result;
    }

    /**
     * Only an HDR source with the HDR bit set blends all its bracketed URLs. For example,
     * work.isHDR() true with a flag of 6 gives getUrls(), while a flag of 2 gives just the parse
     * URL.
     */
    private void setSeamlessImages(int settingFlag, OptimizedBundle bundle) {
        if (!this.mWork.isHDR() || (settingFlag & 4) == 0) {
            bundle.imagesPathForSeamless = new String[]{this.mWork.getUrlForParse()};
        } else {
            bundle.imagesPathForSeamless = this.mWork.getUrls();
        }
    }

    /**
     * Emitted when HDR is requested on a work that is not an HDR source and does not supply
     * exactly three images.
     */
    private void onInvalidHdrFile(Subscriber subscriber) {
        subscriber.onError(new ErrorCodeException(-30009, "file is not hdr file or count of image isn't 3"));
    }

    /**
     * True only when the media offset is non-empty, the original offset is non-null, and the two
     * differ. For example, media "x" and original "x" give false, as does an empty media offset.
     */
    private boolean isOffsetOptimized(IWork work) {
        String mediaOffset = work.getMediaOffset();
        String originalOffset = work.getOriginalOffset();
        if (originalOffset == null || mediaOffset == null || mediaOffset.isEmpty() || mediaOffset.equals(originalOffset)) {
            return false;
        }
        return true;
    }

    /**
     * Takes a snapshot of the run's fields, then clears all of them before invoking the callback.
     * A callback that starts a new generate therefore does not have its fresh state wiped by this
     * call.
     */
    private void onHDRResult(int result) {
        int oldSettingFlag = this.mSettingFlag;
        OptimizedBundle oldOptimizedBundle = this.mCurOptimizedBundle;
        IGenerateResult callback = this.mHDRRGBResult;
        HdrResult hdrResult = null;
        this.mContext = null;
        this.mWork = null;
        this.mSettingFlag = 0;
        this.mCurOptimizedBundle = null;
        this.mHDRRGBResult = null;
        // The HdrResult is passed on only when bits 4 and 8 were both set and a bundle still
        // exists. The error subscribers null mCurOptimizedBundle before calling here, so a failed
        // run always passes null.
        if (!((oldSettingFlag & 4) == 0 || (oldSettingFlag & 8) == 0) && oldOptimizedBundle != null) {
            hdrResult = oldOptimizedBundle.mNewHdrResult;
        }
        if (callback != null) {
            if (result == 0) {
                callback.onSuccess(hdrResult);
            } else {
                callback.onFail(result);
            }
        }
    }

    /**
     * A result of 0 emits the work and completes the parse step. Any other result fails the chain,
     * and the loader's code becomes the code the callback receives.
     */
    private void onWorkInfoLoaded(Subscriber subscriber, IWork work, int result, byte[] bytes) {
        if (result == 0) {
            sLogger.d("parse work info success");
            subscriber.onNext(work);
            subscriber.onCompleted();
            return;
        }
        subscriber.onError(new ErrorCodeException(result, "work load extra data fail"));
    }

    /**
     * Creates the instance lazily on first use.
     */
    public static SDKApi getInstance() {
        if (sInstance == null) {
            sInstance = new SDKApi();
        }
        return sInstance;
    }

    public void setCacheFolder(String cacheFolderPath) {
        One2PathUtils.setCacheFolder(cacheFolderPath);
    }

    /**
     * Initializes the shared One2Camera with the connection method matching connectBy, then opens
     * it. Init must come before openCamera.
     */
    public void openCamera(Context context, ConnectBy connectBy) {
        switch (connectBy) {
            case USB:
                One2Camera.getInstance().init(context, ConnectMethod.ADAPTER);
                One2Camera.getInstance().openCamera();
                return;
            case AP:
                One2Camera.getInstance().init(context, ConnectMethod.WIFI_AP);
                One2Camera.getInstance().openCamera();
                return;
            default:
                return;
        }
    }

    /**
     * Closes the camera first, then destroys it for the same connection method used in openCamera.
     */
    public void closeCamera(ConnectBy connectBy) {
        switch (connectBy) {
            case USB:
                One2Camera.getInstance().closeCamera();
                One2Camera.getInstance().destroyCamera(ConnectMethod.ADAPTER);
                return;
            case AP:
                One2Camera.getInstance().closeCamera();
                One2Camera.getInstance().destroyCamera(ConnectMethod.WIFI_AP);
                return;
            default:
                return;
        }
    }

    /**
     * Requests a 1920P main stream and a 240P secondary stream rendered by direct decoding. The
     * remaining arguments are fixed at 0 and false.
     */
    public void startPreviewStream() {
        One2Camera.getInstance().openPreviewStream(CameraStreamResolution.CAMERA_STREAM_1920P, CameraStreamResolution.CAMERA_STREAM_240P, 0, RenderMode.directDecoding(), false, 0, false);
    }

    public void closePreviewStream() {
        One2Camera.getInstance().closePreviewStream();
    }

    /**
     * Builds ExportParams from the work's play URLs, size, rotation matrices and rolling-shutter
     * data, then starts the export with a new event id. The listener maps complete to onSuccess,
     * an error to onFail with the library code, and a cancel to onFail(-100000).
     */
    public void export(final Context context, IWork work, final String targetPath, final int width, final int height, final IOperationResult operationResult) {
        ExportParams param = new ExportParams();
        param.mSourcePath = work.getUrlsForPlay();
        // Only the first source path is checked, case-insensitively. An "insv" or "mp4" ending
        // makes a video-thumb export with mode 4; anything else is a panorama photo with mode 100.
        if (StringUtils.endsWithIgnoreCase(param.mSourcePath[0], "insv") || StringUtils.endsWithIgnoreCase(param.mSourcePath[0], "mp4")) {
            param.mExportType = ExportType.VIDEO_THUMB;
            param.mImageModeType = 4;
        } else {
            param.mExportType = ExportType.PANO_PHOTO;
            param.mImageModeType = 100;
        }
        param.mSourceHeight = work.getHeight();
        param.mSourceWidth = work.getWidth();
        param.mTargetPath = targetPath;
        param.mHeight = height;
        param.mWidth = width;
        // Photos use the gyro-auto matrix when gyro-auto is enabled. Non-photos whose first path
        // ends in jpg or jpeg use the same matrix when anti-shake is enabled. Every other case
        // gets an identity Matrix4.
        if (work.isPhoto()) {
            param.mPostMatrix = work.isGyroAutoEnabled() ? work.getGyroAutoMatrix() : new Matrix4();
        } else if (StringUtils.endsWithIgnoreCase(param.mSourcePath[0], "jpg") || StringUtils.endsWithIgnoreCase(param.mSourcePath[0], "jpeg")) {
            param.mPostMatrix = work.isAntiShakeEnabled() ? work.getGyroAutoMatrix() : new Matrix4();
        } else {
            param.mPostMatrix = new Matrix4();
        }
        param.mPreMatrix = work.getEulerMatrix();
        // Timestamp and rolling-shutter time are copied only when the work asks for customized
        // parameters; otherwise the ExportParams defaults stay in place.
        if (work.useCustomizedRollingShutterParams()) {
            param.mBiasTimeMs = (int) work.getGyroTimestamp();
            param.mSweepTimeMs = (float) work.getRollingShutterTime();
        }
        param.mQuality = 100;
        param.mSeekPosition = 0.5f;
        param.mOriginDuration = work.getDurationInMs();
        One2ExportManager.getInstance(context).startExport(DemoConstants.getEventId(), param, new ExportListener() {
            public void onComplete(int eventId, String exportPath) {
                if (operationResult != null) {
                    operationResult.onSuccess();
                }
            }

            public void onError(int eventId, int errorCode) {
                if (operationResult != null) {
                    operationResult.onFail(errorCode);
                }
            }

            public void onCancel(int eventId) {
                if (operationResult != null) {
                    operationResult.onFail(-100000);
                }
            }

            public void onProgress(int eventId, int percent) {
            }

            public void onFileSizeChanged(int eventId, String exportPath, long fileSize) {
            }
        });
    }

    /**
     * First asks WorkThumbnailManager to load the work's thumbnail. Only on success does it build
     * export params and run ThumbnailGenerator; a load error reports -100003 without generating
     * anything.
     */
    public void generateThumbnail(final Context context, final IWork work, final String targetPath, final ThumbnailMode thumbnailMode, final int width, final int height, final double fov, final double distance, final IOperationResult callback) {
        WorkThumbnailManager.getInstance().loadWorkThumbnail(work, new ILoadThumbnailCallback() {
            // Same parameter building as export, plus fov, distance and the fisheye choice. The
            // branches test mSourcePath[0], which here is the first of the chosen source paths.
            private ExportParams buildExportParams(IWork work, String targetPath, ThumbnailMode thumbnailMode, int width, int height, double fov, double distance, String[] sourcePaths) {
                boolean isVideo;
                ExportParams param = new ExportParams();
                param.mSourcePath = sourcePaths;
                if (StringUtils.endsWithIgnoreCase(sourcePaths[0], "insv") || StringUtils.endsWithIgnoreCase(param.mSourcePath[0], "mp4")) {
                    isVideo = true;
                } else {
                    isVideo = false;
                }
                if (isVideo) {
                    param.mExportType = ExportType.VIDEO_THUMB;
                    param.mImageModeType = 4;
                } else {
                    param.mExportType = ExportType.PANO_PHOTO;
                    switch (thumbnailMode) {
                        case FISHEYE:
                            param.mImageModeType = 103;
                            break;
                        default:
                            param.mImageModeType = 100;
                            break;
                    }
                }
                param.mSourceHeight = work.getHeight();
                param.mSourceWidth = work.getWidth();
                param.mTargetPath = targetPath;
                param.mHeight = height;
                param.mWidth = width;
                if (work.isPhoto()) {
                    param.mPostMatrix = work.isGyroAutoEnabled() ? work.getGyroAutoMatrix() : new Matrix4();
                } else if (StringUtils.endsWithIgnoreCase(param.mSourcePath[0], "jpg") || StringUtils.endsWithIgnoreCase(param.mSourcePath[0], "jpeg")) {
                    param.mPostMatrix = work.isAntiShakeEnabled() ? work.getGyroAutoMatrix() : new Matrix4();
                } else {
                    param.mPostMatrix = new Matrix4();
                }
                param.mPreMatrix = work.getEulerMatrix();
                param.mFov = fov;
                param.mDistance = distance;
                if (work.useCustomizedRollingShutterParams()) {
                    param.mBiasTimeMs = (int) work.getGyroTimestamp();
                    param.mSweepTimeMs = (float) work.getRollingShutterTime();
                }
                param.mQuality = 100;
                param.mSeekPosition = 0.5f;
                param.mOriginDuration = work.getDurationInMs();
                return param;
            }

            // Picks the best available source in priority order: HDR file, then seamless file,
            // then the existing thumbnail, then the play URLs. For example, a work with both HDR
            // and seamless on uses its HDR URL.
            private String[] getExportSourcePaths(IWork work) {
                if (work.isHDROn()) {
                    return new String[]{work.getHDRUrl()};
                } else if (work.isSeamlessOn()) {
                    return new String[]{work.getSeamlessUrl()};
                } else if (work.isThumbnailExist()) {
                    return new String[]{work.getThumbnailPath()};
                } else {
                    return work.getUrlsForPlay();
                }
            }

            // Builds from the captured outer work rather than from loadedWork, and uses the
            // application context for the generator.
            public void onSuccess(IWork loadedWork) {
                ThumbnailGenerator generator = ThumbnailGenerator.getInstance(context.getApplicationContext());
                ExportParams exportParams = buildExportParams(work, targetPath, thumbnailMode, width, height, fov, distance, getExportSourcePaths(work));
                generator.generateThumbnail(exportParams, new IGenerateThumbnailCallback() {
                    public void generateThumbnailSuccess(String[] sourcePaths, String outputPath) {
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    }

                    public void generateThumbnailCancel(String[] sourcePaths, String outputPath) {
                        if (callback != null) {
                            // A cancelled generation is reported as -100002; a generation error
                            // passes the generator's own code through.
                            callback.onFail(-100002);
                        }
                    }

                    public void generateThumbnailError(String[] sourcePaths, String outputPath, int errorCode) {
                        if (callback != null) {
                            callback.onFail(errorCode);
                        }
                    }
                });
            }

            public void onError(IWork work) {
                if (callback != null) {
                    callback.onFail(-100003);
                }
            }
        });
    }

    /**
     * Runs on a new plain thread so that flag computation and pipeline setup stay off the caller's
     * thread. The results arrive on the Android main thread through the subscriber that
     * doOptimized installs.
     */
    public void generate(final Context context, final IWork work, final HDRType hdrType, final boolean isSeamlessOn, final IGenerateResult callback) {
        new Thread(new Runnable() {
            public void run() {
                // The current offset and the current states describe what was already applied. The
                // copied list is the target list that the pipeline converts towards.
                String oldOffset = work.getOffset();
                ArrayList<OffsetConvertState> offsetConvertStates = work.getOffsetConvertStates();
                ArrayList<OffsetConvertState> newOffsetConvertStates = new ArrayList<>(work.getOffsetConvertStates());
                // Starts from the work's own state, then ORs in the caller's choices. For example,
                // a work with seamless on called with HDR_RGB and isSeamlessOn false still ends
                // with bits 2, 4 and 8.
                int settingFlag = getSettingFlag(newOffsetConvertStates);
                if (hdrType == HDRType.HDR || hdrType == HDRType.HDR_RGB) {
                    settingFlag |= 4;
                    if (hdrType == HDRType.HDR_RGB) {
                        settingFlag |= 8;
                    }
                }
                if (isSeamlessOn) {
                    settingFlag |= 2;
                }
                SDKApi.this.doOptimized(context, work, settingFlag, oldOffset, offsetConvertStates, newOffsetConvertStates, OperationType.OPEN_HDR, callback);
            }

            // Bit 1 is set only when the states list is non-empty, and bits 4 and 2 mirror the
            // work's HDR and seamless switches. For example, one state with HDR on and seamless
            // off gives 1 | 4 = 5.
            private int getSettingFlag(ArrayList<OffsetConvertState> newOffsetConvertStates) {
                int settingFlag = 0;
                if (!newOffsetConvertStates.isEmpty()) {
                    settingFlag = 0 | 1;
                }
                if (work.isHDROn()) {
                    settingFlag |= 4;
                }
                if (work.isSeamlessOn()) {
                    return settingFlag | 2;
                }
                return settingFlag;
            }
        }).start();
    }

    /**
     * Stores the run's state in the instance fields, then subscribes one of two chains. A work
     * that is neither photo nor video leaves the fields set and never calls the callback.
     */
    private void doOptimized(Context context, IWork work, final int settingFlag, final String offset, final ArrayList<OffsetConvertState> curOffsetConvertStates, final ArrayList<OffsetConvertState> newOffsetConvertStates, OperationType operationType, IGenerateResult callback) {
        sLogger.d("start optimized");
        this.mContext = context;
        this.mWork = work;
        this.mSettingFlag = settingFlag;
        this.mCurOptimizedBundle = new OptimizedBundle();
        this.mHDRRGBResult = callback;
        // For a photo, the URLs currently in use are saved first so that onNext can decide whether
        // they must move to the unused folder.
        if (this.mWork.isPhoto()) {
            if (this.mWork.isHDROn()) {
                this.mCurOptimizedBundle.oldHdrUsingUrl = this.mWork.getHDRUrl();
            }
            if (this.mWork.isSeamlessOn()) {
                this.mCurOptimizedBundle.oldSeamlessUsingUrl = this.mWork.getSeamlessUrl();
            }
            // offset optimization -> seamless images -> stitched jpgs for HDR -> HDR image
            getParseWorkObservable(this.mWork).observeOn(Schedulers.computation())
                    .map(parsedWork -> bindOptimizedOffsetBundle(parsedWork))
                    .concatMap(bundle -> optimizeImageOffset(settingFlag, newOffsetConvertStates, curOffsetConvertStates, offset, bundle))
                    .doOnNext(bundle -> setSeamlessImages(settingFlag, bundle))
                    .concatMap(bundle -> buildSeamlessObservable(settingFlag, newOffsetConvertStates, bundle))
                    .concatMap(bundle -> buildHdrStitchObservable(settingFlag, newOffsetConvertStates, bundle))
                    .concatMap(bundle -> buildHdrImagesObservable(settingFlag, newOffsetConvertStates, bundle))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<OptimizedBundle>() {
                        // onNext has already called onHDRResult, which cleared
                        // mCurOptimizedBundle, so clearing it here only matters if no value was
                        // emitted.
                        public void onCompleted() {
                            SDKApi.this.mCurOptimizedBundle = null;
                        }

                        // The bundle is cleared before onHDRResult, so a failed run never passes
                        // an HdrResult. A coded failure keeps its code, and anything else becomes
                        // -30010.
                        public void onError(Throwable e) {
                            SDKApi.sLogger.e(e.toString());
                            SDKApi.this.mCurOptimizedBundle = null;
                            for (StackTraceElement element : e.getStackTrace()) {
                                SDKApi.sLogger.e(element.toString());
                            }
                            if (e instanceof ErrorCodeException) {
                                SDKApi.this.onHDRResult(((ErrorCodeException) e).mErrorCode);
                            } else {
                                SDKApi.this.onHDRResult(-30010);
                            }
                        }

                        // Runs on the main thread after every step has succeeded, and moves files
                        // so that only the active result sits in the "using" folder.
                        public void onNext(OptimizedBundle bundle) {
                            SDKApi.sLogger.d("finish optimized");
                            // move the previously used result files to the unused folder and the new ones to the using folder
                            if ((settingFlag & 2) != 0) {
                                // Nothing moves when the new seamless URL equals the old one,
                                // which happens when a cached using-folder file was reused.
                                // Otherwise the old file goes to unused, the new file goes to
                                // using, and the work points at the using path.
                                if (!TextUtils.equals(SDKApi.this.mCurOptimizedBundle.newSeamlessUrl, SDKApi.this.mCurOptimizedBundle.oldSeamlessUsingUrl)) {
                                    if (!TextUtils.isEmpty(SDKApi.this.mCurOptimizedBundle.oldSeamlessUsingUrl)) {
                                        String oldFileName = One2FileUtils.getFileNameFromPath(SDKApi.this.mCurOptimizedBundle.oldSeamlessUsingUrl);
                                        String seamlessUnusedPath = One2PathUtils.getSeamlessUnusedPath(SDKApi.this.mWork.getName(), oldFileName);
                                        new File(SDKApi.this.mCurOptimizedBundle.oldSeamlessUsingUrl).renameTo(new File(seamlessUnusedPath));
                                    }
                                    String newFileName = One2FileUtils.getFileNameFromPath(SDKApi.this.mCurOptimizedBundle.newSeamlessUrl);
                                    String seamlessUsingPath = One2PathUtils.getSeamlessUsingPath(SDKApi.this.mWork.getName(), newFileName);
                                    new File(SDKApi.this.mCurOptimizedBundle.newSeamlessUrl).renameTo(new File(seamlessUsingPath));
                                    SDKApi.this.mWork.setSeamlessUrl(seamlessUsingPath);
                                }
                            } else {
                                // With seamless off, any previous seamless file is retired to the
                                // unused folder and the work's seamless URL is cleared.
                                if (!TextUtils.isEmpty(SDKApi.this.mCurOptimizedBundle.oldSeamlessUsingUrl)) {
                                    String oldFileName = One2FileUtils.getFileNameFromPath(SDKApi.this.mCurOptimizedBundle.oldSeamlessUsingUrl);
                                    String seamlessUnusedPath = One2PathUtils.getSeamlessUnusedPath(SDKApi.this.mWork.getName(), oldFileName);
                                    new File(SDKApi.this.mCurOptimizedBundle.oldSeamlessUsingUrl).renameTo(new File(seamlessUnusedPath));
                                }
                                SDKApi.this.mWork.setSeamlessUrl(null);
                            }
                            // With the RGB bit set, the inner test fails: no file is moved and the
                            // work's HDR URL is left unchanged, because the RGB result is an
                            // HdrResult object rather than a file.
                            if ((settingFlag & 4) != 0) {
                                if ((settingFlag & 8) == 0 && !TextUtils.equals(SDKApi.this.mCurOptimizedBundle.newHdrUrl, SDKApi.this.mCurOptimizedBundle.oldHdrUsingUrl)) {
                                    if (!TextUtils.isEmpty(SDKApi.this.mCurOptimizedBundle.oldHdrUsingUrl)) {
                                        String oldFileName = One2FileUtils.getFileNameFromPath(SDKApi.this.mCurOptimizedBundle.oldHdrUsingUrl);
                                        String hdrUnusedPath = One2PathUtils.getHDRUnusedPath(SDKApi.this.mWork.getName(), oldFileName);
                                        new File(SDKApi.this.mCurOptimizedBundle.oldHdrUsingUrl).renameTo(new File(hdrUnusedPath));
                                    }
                                    String newFileName = One2FileUtils.getFileNameFromPath(SDKApi.this.mCurOptimizedBundle.newHdrUrl);
                                    String hdrUsingPath = One2PathUtils.getHDRUsingPath(SDKApi.this.mWork.getName(), newFileName);
                                    new File(SDKApi.this.mCurOptimizedBundle.newHdrUrl).renameTo(new File(hdrUsingPath));
                                    SDKApi.this.mWork.setHDRUrl(hdrUsingPath);
                                }
                            } else {
                                // With HDR off, any previous HDR file is retired and the work's
                                // HDR URL is cleared.
                                if (!TextUtils.isEmpty(SDKApi.this.mCurOptimizedBundle.oldHdrUsingUrl)) {
                                    String oldFileName = One2FileUtils.getFileNameFromPath(SDKApi.this.mCurOptimizedBundle.oldHdrUsingUrl);
                                    String hdrUnusedPath = One2PathUtils.getHDRUnusedPath(SDKApi.this.mWork.getName(), oldFileName);
                                    new File(SDKApi.this.mCurOptimizedBundle.oldHdrUsingUrl).renameTo(new File(hdrUnusedPath));
                                }
                                SDKApi.this.mWork.setHDRUrl(null);
                            }
                            // Clears the run state and reports success, with the HdrResult passed
                            // only for HDR-RGB runs.
                            SDKApi.this.onHDRResult(0);
                        }
                    });
        } else if (this.mWork.isVideo()) {
            // a random frame of the video is used to optimize the offset
            getParseWorkObservable(this.mWork).concatMap(parsedWork -> getVideoFrameObservable(parsedWork))
                    .doOnNext(path -> setVideoIFramePath(path))
                    .map(path -> bindVideoOffsetBundle(path))
                    .subscribeOn(Schedulers.computation())
                    .concatMap(bundle -> optimizeVideoOffset(settingFlag, newOffsetConvertStates, curOffsetConvertStates, offset, bundle))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<OptimizedBundle>() {
                        public void onCompleted() {
                            SDKApi.this.mCurOptimizedBundle = null;
                        }

                        public void onError(Throwable e) {
                            // The bundle is read before it is cleared so that the exported frame
                            // path is still reachable for deletion.
                            OptimizedBundle failedBundle = SDKApi.this.mCurOptimizedBundle;
                            SDKApi.this.mCurOptimizedBundle = null;
                            SDKApi.sLogger.e(e.toString());
                            for (StackTraceElement element : e.getStackTrace()) {
                                SDKApi.sLogger.e(element.toString());
                            }
                            // The frame file exists only if extraction succeeded before the
                            // failure, so both the path and the file are checked first.
                            if (failedBundle != null && failedBundle.videoIFrame != null) {
                                File file = new File(failedBundle.videoIFrame);
                                if (file.exists()) {
                                    file.delete();
                                }
                            }
                            if (e instanceof ErrorCodeException) {
                                SDKApi.this.onHDRResult(((ErrorCodeException) e).mErrorCode);
                            } else {
                                SDKApi.this.onHDRResult(-30010);
                            }
                        }

                        // The frame is only input for offset optimization, so it is deleted once
                        // the chain has succeeded.
                        public void onNext(OptimizedBundle bundle) {
                            SDKApi.sLogger.d("finish optimized");
                            File file = new File(SDKApi.this.mCurOptimizedBundle.videoIFrame);
                            if (file.exists()) {
                                file.delete();
                            }
                            SDKApi.this.onHDRResult(0);
                        }
                    });
        }
    }

    /**
     * Points the shared bundle at the work's parse URL so that StitchOptimization runs the auto
     * stitcher on the photo itself.
     */
    private OptimizedBundle bindOptimizedOffsetBundle(IWork work) {
        OptimizedBundle optimizedBundle = this.mCurOptimizedBundle;
        optimizedBundle.imagePathForOptimizedOffset = work.getUrlForParse();
        return optimizedBundle;
    }

    /**
     * For a video, the offset is optimized on the exported frame rather than on the source file.
     */
    private OptimizedBundle bindVideoOffsetBundle(String result) {
        OptimizedBundle optimizedBundle = this.mCurOptimizedBundle;
        optimizedBundle.imagePathForOptimizedOffset = result;
        return optimizedBundle;
    }

    /**
     * The extra-data loader reports asynchronously, and onWorkInfoLoaded turns its result into
     * onNext/onCompleted or onError.
     */
    private void parseWorkInfo(final IWork work, final Subscriber subscriber) {
        sLogger.d("start parse work info");
        work.loadExtraData((code, bytes) -> SDKApi.this.onWorkInfoLoaded(subscriber, work, code, bytes));
    }

    /**
     * Exports one unstitched frame without gyro from the run's work to its offset-optimized path.
     * On completion it emits that precomputed path rather than the listener's exportPath. A cancel
     * or an error both fail with -30011.
     */
    private void extractVideoIFrame(final Subscriber subscriber) {
        sLogger.d("start get video iFrame");
        Random random = new Random();
        final String path = One2PathUtils.getOffsetOptimizedPath(this.mWork.getName());
        ExportParams param = new ExportParams();
        param.mWidth = this.mWork.getWidth();
        param.mHeight = this.mWork.getHeight();
        param.mTargetPath = path;
        param.mIsNeedGyro = false;
        param.mIsNeedStitch = false;
        param.mOriginDuration = this.mWork.getDurationInMs();
        // nextFloat lies in [0, 1), so the position lies in [0.3, 0.7). For example, 0.5 gives 0.5
        // * 0.4 + 0.3 = 0.5.
        param.mSeekPosition = (random.nextFloat() * 0.4f) + 0.3f;
        param.mSourcePath = this.mWork.getUrls();
        param.mImageModeType = 0;
        param.mExportType = ExportType.VIDEO_THUMB;
        final Context context = this.mContext;
        One2ExportManager.getInstance(context).startExport(DemoConstants.getEventId(), param, new ExportListener() {
            public void onCancel(int eventId) {
                subscriber.onError(new ErrorCodeException(-30011, "get iFrame cancel"));
            }

            public void onComplete(int eventId, String exportPath) {
                SDKApi.sLogger.d("get video iFrame success");
                subscriber.onNext(path);
                subscriber.onCompleted();
            }

            public void onError(int eventId, int errorCode) {
                subscriber.onError(new ErrorCodeException(-30011, "get iFrame error"));
            }

            public void onProgress(int eventId, int percent) {
            }

            public void onFileSizeChanged(int eventId, String exportPath, long fileSize) {
            }
        });
    }

    /**
     * The export is started from the main thread, and its results are delivered downstream on the
     * computation scheduler.
     */
    private Observable<String> getVideoIFrameObservable() {
        return Observable.create(new OnSubscribe<String>() {
            public void call(Subscriber<? super String> subscriber) {
                SDKApi.this.extractVideoIFrame(subscriber);
            }
        }).subscribeOn(AndroidSchedulers.mainThread()).observeOn(Schedulers.computation());
    }

    /**
     * Gives the starting point for a full reconversion. A work whose offset was never optimized
     * returns its current offset; an optimized work returns its converted original offset, or its
     * current offset when that value is null or empty.
     */
    private String getConvertedOriginalOffset() {
        if (!isOffsetOptimized(this.mWork)) {
            return this.mWork.getOffset();
        }
        String convertedOriginalOffset = this.mWork.getConvertedOriginalOffset();
        if (convertedOriginalOffset == null || convertedOriginalOffset.isEmpty()) {
            return this.mWork.getOffset();
        }
        return convertedOriginalOffset;
    }

    /**
     * Builds an AutoStitcher for one image with the given offset, offset version and lens type,
     * then starts it. Its onResult emits the new offset and completes; its onError fails with
     * -30004. Both callbacks first recheck the bundle for cancellation.
     */
    private void stitchOffsetOptimize(String originalOffset, int offsetVersion, LENSTYPE lensType, String imagePath, final Subscriber subscriber) {
        if (this.mCurOptimizedBundle == null || this.mCurOptimizedBundle.isCancel) {
            onCancelFinish();
            return;
        }
        this.mCurOptimizedBundle.autoStitcher = new AutoStitcher.Builder().setOffset(originalOffset).setVersion(offsetVersion).setLensType(lensType).addImage(imagePath).build();
        sLogger.d("start offset optimized, imagePath: " + imagePath + ", curOffset: " + originalOffset + ", lensType: " + lensType + ", offsetVersion: " + offsetVersion);
        this.mCurOptimizedBundle.autoStitcher.start(this.mContext, new AutoStitcher.Callback() {
            public void onError(String msg) {
                SDKApi.sLogger.e("get optimized offset for image, but calculate offset fail: " + msg);
                if (SDKApi.this.mCurOptimizedBundle == null || SDKApi.this.mCurOptimizedBundle.isCancel) {
                    SDKApi.this.onCancelFinish();
                    return;
                }
                subscriber.onError(new ErrorCodeException(-30004, msg));
            }

            public void onResult(String newOffset, double matchTime, float score) {
                SDKApi.sLogger.d("get optimized offset for image, new offset: " + newOffset + ", matcherTime: " + matchTime + ", score:" + score);
                if (SDKApi.this.mCurOptimizedBundle == null || SDKApi.this.mCurOptimizedBundle.isCancel) {
                    SDKApi.this.onCancelFinish();
                    return;
                }
                subscriber.onNext(newOffset);
                subscriber.onCompleted();
            }
        });
        this.mCurOptimizedBundle.autoStitcher = null;
    }

    /**
     * Runs the auto stitch on the computation scheduler when the chain subscribes.
     */
    private Observable<String> getImageOptimizedOffsetObservable(final String path, final String originalOffset, final LENSTYPE lenstype, final int offsetVersion) {
        return Observable.create(new OnSubscribe<String>() {
            public void call(Subscriber<? super String> subscriber) {
                SDKApi.this.stitchOffsetOptimize(originalOffset, offsetVersion, lenstype, path, subscriber);
            }
        }).subscribeOn(Schedulers.computation());
    }

    /**
     * Reads lens 0 of the incoming offset for its lens version and offset version.
     * StitchOptimization runs an auto stitch on the image, the three underwater or waterproof
     * states convert from the current lens type to the target, and any other state re-emits the
     * offset unchanged.
     */
    private Observable<String> getOnceOptimizedOffsetObservableForOffsetConvertState(OffsetConvertState state, String path, final String offset) {
        IFishEyeLens lens = FishEyeMode.parseOffset(offset).getLens(0);
        FishEyeMode.parseOffset(getConvertedOriginalOffset()).getLens(0);
        switch (state) {
            case StitchOptimization:
                return getImageOptimizedOffsetObservable(path, offset, getLensTypeForVersion(lens.getLenVersion()), lens.getOffsetVersion());
            case DivingAir:
                return getOffsetConvertObservable(offset, getLensTypeForVersion(lens.getLenVersion()), LENSTYPE.ONEXDIVING_AIR);
            case WaterProof:
                return getOffsetConvertObservable(offset, getLensTypeForVersion(lens.getLenVersion()), LENSTYPE.ONEXWATERPROOF);
            case DivingWater:
                return getOffsetConvertObservable(offset, getLensTypeForVersion(lens.getLenVersion()), LENSTYPE.ONEXDIVING_WATER);
            default:
                return Observable.create(new OnSubscribe<String>() {
                    public void call(Subscriber<? super String> subscriber) {
                        String finalOffset = offset;
                        subscriber.onNext(finalOffset);
                        subscriber.onCompleted();
                    }
                });
        }
    }

    /**
     * Thin wrapper used by getOffsetOptimizedObservable for each remaining state.
     */
    private Observable<String> getOffsetConvertObservable2(OffsetConvertState state, String path, String offset) {
        return getOnceOptimizedOffsetObservableForOffsetConvertState(state, path, offset);
    }

    /**
     * Linear search over LENSTYPE for the entry whose getType() equals the version. A version with
     * no match falls back to ONEX.
     */
    private LENSTYPE getLensTypeForVersion(int version) {
        for (LENSTYPE value : LENSTYPE.values()) {
            if (value.getType() == version) {
                return value;
            }
        }
        return LENSTYPE.ONEX;
    }

    /**
     * Only a conversion from ONEX is supported: waterproof uses convert type 5, diving water 6 and
     * diving air 7. Any other pair, including a non-ONEX source lens, emits the offset unchanged.
     * The conversion runs synchronously at subscribe time.
     */
    private Observable<String> getOffsetConvertObservable(final String offset, final LENSTYPE beforeLenstype, final LENSTYPE afterLenstype) {
        int convertType = -1;
        if (beforeLenstype == LENSTYPE.ONEX && afterLenstype == LENSTYPE.ONEXWATERPROOF) {
            convertType = 5;
        } else if (beforeLenstype == LENSTYPE.ONEX && afterLenstype == LENSTYPE.ONEXDIVING_AIR) {
            convertType = 7;
        } else if (beforeLenstype == LENSTYPE.ONEX && afterLenstype == LENSTYPE.ONEXDIVING_WATER) {
            convertType = 6;
        }
        if (convertType > -1) {
            final int finalConvertType = convertType;
            return Observable.create(new OnSubscribe<String>() {
                public void call(Subscriber<? super String> subscriber) {
                    SDKApi.sLogger.d("start convert, convertType: " + finalConvertType + ", oldOffset: " + offset);
                    String newOffset = Offset.convertOffset(finalConvertType, offset);
                    SDKApi.sLogger.d("convert success, newOffset: " + newOffset);
                    subscriber.onNext(newOffset);
                    subscriber.onCompleted();
                }
            });
        }
        return Observable.just(offset);
    }

    private Observable<String> getOffsetOptimizedObservable(final String path, ArrayList<OffsetConvertState> targetOffsetConvertStates, ArrayList<OffsetConvertState> curOffsetConvertStates, String offset) {
        ArrayList<OffsetConvertState> tempTargetOffsetConvertStates = new ArrayList<>(targetOffsetConvertStates);
        Observable<String> observable = null;
        // when the current states are a prefix of the target states, only the remaining states are applied
        if (curOffsetConvertStates.size() < tempTargetOffsetConvertStates.size()) {
            boolean isSame = true;
            int i = 0;
            while (true) {
                if (i >= curOffsetConvertStates.size()) {
                    break;
                } else if (curOffsetConvertStates.get(i) != tempTargetOffsetConvertStates.get(i)) {
                    isSame = false;
                    break;
                } else {
                    i++;
                }
            }
            if (isSame) {
                // Drops as many leading entries as the current list holds; the loop above has
                // already checked that they match.
                for (int index = 0; index < curOffsetConvertStates.size(); index++) {
                    tempTargetOffsetConvertStates.remove(0);
                }
                observable = Observable.just(offset);
            } else {
                observable = Observable.just(getConvertedOriginalOffset());
            }
        } else {
            observable = Observable.just(getConvertedOriginalOffset());
        }
        // Each state gets its own flatMap on the previous result, so states apply in list order,
        // and each step receives the offset produced by the one before it.
        for (final OffsetConvertState state : tempTargetOffsetConvertStates) {
            observable = observable.flatMap(newOffset -> SDKApi.this.getOffsetConvertObservable2(state, path, newOffset));
        }
        return observable;
    }

    /**
     * Bit 1 is set only when the target list is non-empty. With no states, finalOffset is just the
     * converted original offset and no stitcher or conversion runs.
     */
    private Observable<OptimizedBundle> optimizeVideoOffset(int settingFlag, ArrayList<OffsetConvertState> allOffsetConvertStates, ArrayList<OffsetConvertState> curOffsetConvertStates, String offset, final OptimizedBundle bundle) {
        if ((settingFlag & 1) != 0) {
            return getOffsetOptimizedObservable(bundle.imagePathForOptimizedOffset, allOffsetConvertStates, curOffsetConvertStates, offset).map(newOffset -> {
                bundle.finalOffset = newOffset;
                return bundle;
            });
        }
        bundle.finalOffset = getConvertedOriginalOffset();
        return Observable.just(bundle);
    }

    /**
     * Same logic as optimizeVideoOffset, applied to the photo's parse URL.
     */
    private Observable<OptimizedBundle> optimizeImageOffset(int settingFlag, ArrayList<OffsetConvertState> allOffsetConvertStates, ArrayList<OffsetConvertState> curOffsetConvertStates, String offset, final OptimizedBundle bundle) {
        if ((settingFlag & 1) != 0) {
            return getOffsetOptimizedObservable(bundle.imagePathForOptimizedOffset, allOffsetConvertStates, curOffsetConvertStates, offset).map(newOffset -> {
                bundle.finalOffset = newOffset;
                return bundle;
            });
        }
        bundle.finalOffset = getConvertedOriginalOffset();
        return Observable.just(bundle);
    }

    /**
     * The extra-data load is started on the main thread; later operators run on the computation
     * scheduler.
     */
    private Observable<IWork> getParseWorkObservable(final IWork work) {
        return Observable.create(new OnSubscribe<IWork>() {
            public void call(Subscriber<? super IWork> subscriber) {
                SDKApi.this.parseWorkInfo(work, subscriber);
            }
        }).subscribeOn(AndroidSchedulers.mainThread()).observeOn(Schedulers.computation());
    }

    /**
     * extractVideoIFrame reads mWork, so the frame always comes from the work set by doOptimized.
     */
    private Observable<String> getVideoFrameObservable(IWork work) {
        return getVideoIFrameObservable();
    }

    /**
     * Skips stitching when HDR is off, or when the seamless step already supplied HDR images.
     * Otherwise it exports each of the work's URLs to a jpg one at a time with concatMap, keeping
     * the source order, and collects the jpg paths into imagePathsForHDR.
     */
    private Observable<OptimizedBundle> buildHdrStitchObservable(final int settingFlag, final ArrayList<OffsetConvertState> allOffsetConvertStates, final OptimizedBundle bundle) {
        if (bundle.imagePathsForHDR != null || (settingFlag & 4) == 0) {
            return Observable.just(bundle);
        }
        return Observable.from(this.mWork.getUrls()).concatMap(new Func1<String, Observable<String>>() {
            public Observable<String> call(String urlForParse) {
                return SDKApi.this.buildInspToJpgObservable(settingFlag, allOffsetConvertStates, urlForParse);
            }
        }).collect(new Func0<ArrayList<String>>() {
            public ArrayList<String> call() {
                return new ArrayList<>();
            }
        }, new Action2<ArrayList<String>, String>() {
            public void call(ArrayList<String> strings, String s) {
                strings.add(s);
            }
        }).map(jpgPaths -> {
            bundle.imagePathsForHDR = jpgPaths.toArray(new String[0]);
            return bundle;
        });
    }

    /**
     * With seamless on, one SeamlessWorker is initialized with the work's size and finalOffset,
     * the images are blended one after another, and the output paths are collected in order. The
     * worker is released on error or after collection; with HDR also on, the blended images become
     * the HDR sources.
     */
    private Observable<OptimizedBundle> buildSeamlessObservable(final int settingFlag, final ArrayList<OffsetConvertState> allOffsetConvertStates, final OptimizedBundle bundle) {
        if ((settingFlag & 2) == 0) {
            return Observable.just(bundle);
        }
        // In the photo chain this field and bundle are the same object, so the doOnError release
        // below sees this same worker.
        this.mCurOptimizedBundle.seamlessWorker = new SeamlessWorker();
        this.mCurOptimizedBundle.seamlessWorker.setEnabled(true);
        this.mCurOptimizedBundle.seamlessWorker.init(this.mWork.getWidth(), this.mWork.getHeight(), bundle.finalOffset);
        return Observable.from(bundle.imagesPathForSeamless).concatMap(new Func1<String, Observable<String>>() {
            public Observable<String> call(String path) {
                return SDKApi.this.getSeamlessPathObservable(allOffsetConvertStates, bundle, path);
            }
        }).collect(new Func0<ArrayList<String>>() {
            public ArrayList<String> call() {
                return new ArrayList<>();
            }
        }, new Action2<ArrayList<String>, String>() {
            public void call(ArrayList<String> strings, String s) {
                strings.add(s);
            }
        }).doOnError(new Action1<Throwable>() {
            public void call(Throwable e) {
                if (bundle.seamlessWorker != null) {
                    bundle.seamlessWorker.release();
                    bundle.seamlessWorker = null;
                }
            }
        }).doOnNext(new Action1<ArrayList<String>>() {
            public void call(ArrayList<String> strings) {
                SDKApi.this.releaseSeamlessWorker(strings);
            }
        }).map(seamlessPaths -> {
            // with HDR on, the seamless images are the HDR sources
            if ((settingFlag & 4) != 0) {
                bundle.imagePathsForHDR = seamlessPaths.toArray(new String[0]);
            }
            return bundle;
        });
    }

    /**
     * Builds the HDR-RGB result in memory from three images on the computation scheduler, then
     * clears the hdr reference once the result has been emitted.
     */
    private Observable<HdrResult> getOpenHDRRGBObservable(final String[] imagesPath) {
        return Observable.create(new OnSubscribe<HdrResult>() {
            public void call(Subscriber<? super HdrResult> subscriber) {
                SDKApi.this.runHdrRgb(imagesPath, subscriber);
            }
        }).doOnNext(new Action1<HdrResult>() {
            public void call(HdrResult hdrResult) {
                SDKApi.this.clearHdrRgbResult(hdrResult);
            }
        }).subscribeOn(Schedulers.computation());
    }

    /**
     * HDR off passes through, and HDR-RGB goes to the in-memory path. For file HDR, a cached
     * result is looked up in the unused folder first and then in the using folder, and only when
     * neither exists is a new file written to the unused folder.
     */
    private Observable<OptimizedBundle> buildHdrImagesObservable(final int settingFlag, final ArrayList<OffsetConvertState> allOffsetConvertStates, final OptimizedBundle bundle) {
        if ((settingFlag & 4) == 0) {
            return Observable.just(bundle);
        }
        if ((settingFlag & 8) != 0) {
            return getOpenHDRRGBObservable(bundle.imagePathsForHDR).map(hdrResult -> {
                bundle.mNewHdrResult = hdrResult;
                return bundle;
            });
        }
        // Fails only when the work is not an HDR source and the image count is not three; for an
        // HDR source the count is not checked here.
        if (!this.mWork.isHDR() && bundle.imagePathsForHDR.length != 3) {
            return Observable.create(new OnSubscribe<OptimizedBundle>() {
                public void call(Subscriber<? super OptimizedBundle> subscriber) {
                    SDKApi.this.onInvalidHdrFile(subscriber);
                }
            });
        }
        // The cache key suffix is the flag, a "~", then the state values joined by "-". For
        // example, flag 5 with state values 2 and 3 gives "5~2-3"; with no states it gives "5~".
        String spclNumber = settingFlag + "~";
        for (int i = 0; i < allOffsetConvertStates.size(); i++) {
            if (i != 0) {
                spclNumber = spclNumber + "-";
            }
            spclNumber = spclNumber + allOffsetConvertStates.get(i).getValue();
        }
        String fileName = One2FileUtils.getFileName(One2FileUtils.getFileNameFromPath(this.mWork.getUrlForParse()), spclNumber);
        String hdrUnusedPath = One2PathUtils.getHDRUnusedPath(this.mWork.getName(), fileName);
        String hdrUsingPath = One2PathUtils.getHDRUsingPath(this.mWork.getName(), fileName);
        if (new File(hdrUnusedPath).exists()) {
            bundle.newHdrUrl = hdrUnusedPath;
            return Observable.just(bundle);
        }
        if (new File(hdrUsingPath).exists()) {
            bundle.newHdrUrl = hdrUsingPath;
            return Observable.just(bundle);
        }
        // isPano is true here, so runHdrWithOffset does not write offset metadata into the file.
        return getOpenHDRObservable(bundle.imagePathsForHDR, hdrUnusedPath, bundle.finalOffset, allOffsetConvertStates, true).map(newHdrUrl -> {
            bundle.newHdrUrl = newHdrUrl;
            return bundle;
        });
    }

    /**
     * Uses the same flag-and-states suffix as the HDR file name, places the jpg in the HDR stitch
     * folder, and stitches with the bundle's finalOffset, so the offset step must run before this
     * one.
     */
    private Observable<String> buildInspToJpgObservable(final int settingFlag, final ArrayList<OffsetConvertState> allOffsetConvertStates, String urlForParse) {
        String specialHdrPictureRegularSuffix = settingFlag + "~";
        for (int i = 0; i < allOffsetConvertStates.size(); i++) {
            if (i != 0) {
                specialHdrPictureRegularSuffix = specialHdrPictureRegularSuffix + "-";
            }
            specialHdrPictureRegularSuffix = specialHdrPictureRegularSuffix + allOffsetConvertStates.get(i).getValue();
        }
        String jpgPath = One2PathUtils.getHDRStitchPath(One2FileUtils.getFileName(One2FileUtils.getFileNameFromPath(urlForParse), specialHdrPictureRegularSuffix));
        return getInsp2JpgObservable(urlForParse, jpgPath, this.mCurOptimizedBundle.finalOffset, this.mWork.getWidth(), this.mWork.getHeight());
    }

    private void clearHdrRgbResult(HdrResult result) {
        this.mCurOptimizedBundle.hdr = null;
    }

    /**
     * Reads indexes 0 to 2, so imagesPath must hold at least three paths. The result is emitted
     * directly, and this method never signals an error.
     */
    private void runHdrRgb(String[] imagesPath, Subscriber<? super HdrResult> subscriber) {
        sLogger.d("start hdr, imagePaths: " + Arrays.toString(imagesPath));
        this.mCurOptimizedBundle.hdr = new Hdr();
        subscriber.onNext(this.mCurOptimizedBundle.hdr.doHdr(imagesPath[0], imagesPath[1], imagesPath[2]));
        subscriber.onCompleted();
    }

    /**
     * Deletes any stale output, checks for cancellation, writes the HDR file, then checks again
     * and deletes the file if the run was cancelled in the meantime. A failed write gives -30006.
     * For a non-panorama output, the media offset, the parse URL's original offset and the state
     * list are stored in the file's metadata before the path is emitted.
     */
    private void runHdrWithOffset(String[] imagesPath, boolean isPano, String hdrPicturePath, String mediaOffset, ArrayList<OffsetConvertState> stateList, Subscriber<? super String> subscriber) {
        sLogger.d("start hdr, imagePaths: " + Arrays.toString(imagesPath) + ", isPano: " + isPano);
        File file = new File(hdrPicturePath);
        if (file.exists()) {
            file.delete();
        }
        if (this.mCurOptimizedBundle == null || this.mCurOptimizedBundle.isCancel) {
            onCancelFinish();
            return;
        }
        this.mCurOptimizedBundle.hdr = new Hdr();
        boolean isSuccess = this.mCurOptimizedBundle.hdr.doHdr(imagesPath[0], imagesPath[1], imagesPath[2], hdrPicturePath, isPano);
        if (this.mCurOptimizedBundle == null || this.mCurOptimizedBundle.isCancel) {
            if (file.exists()) {
                file.delete();
            }
            onCancelFinish();
            return;
        }
        if (!isSuccess) {
            subscriber.onError(new ErrorCodeException(-30006, "open hdr fail for create hdr file fail"));
            return;
        }
        if (!isPano) {
            ARObject arObject = ARObject.create(null);
            arObject.setMediaOffset(mediaOffset);
            arObject.setOriginalOffset(ARObject.create(this.mWork.getUrlForParse()).getOriginalOffset());
            arObject.setOffsetConvertStates(stateList);
            ARObject.write(hdrPicturePath, ExtraMetadata.ADAPTER.encode(ARObject.bundleToExtraMetadata(arObject)), null, null, 3);
        }
        sLogger.d("hdr success, outputFilePath: " + hdrPicturePath);
        subscriber.onNext(hdrPicturePath);
        subscriber.onCompleted();
    }

    private void clearHdrResult(String result) {
        this.mCurOptimizedBundle.hdr = null;
    }

    /**
     * Runs the file HDR on the computation scheduler and clears the hdr reference after the path
     * has been emitted.
     */
    private Observable<String> getOpenHDRObservable(final String[] imagesPath, final String hdrPicturePath, final String mediaOffset, final ArrayList<OffsetConvertState> beforeOffsetConvertStates, final boolean isPano) {
        return Observable.create(new OnSubscribe<String>() {
            public void call(Subscriber<? super String> subscriber) {
                SDKApi.this.runHdrWithOffset(imagesPath, isPano, hdrPicturePath, mediaOffset, beforeOffsetConvertStates, subscriber);
            }
        }).doOnNext(new Action1<String>() {
            public void call(String hdrPath) {
                SDKApi.this.clearHdrResult(hdrPath);
            }
        }).subscribeOn(Schedulers.computation());
    }

    /**
     * Starts the export on the main thread and delivers its result on the computation scheduler.
     */
    private Observable<String> getInsp2JpgObservable(final String urlForExport, final String outputPath, final String newOffset, final int width, final int height) {
        return Observable.create(new OnSubscribe<String>() {
            public void call(Subscriber<? super String> subscriber) {
                SDKApi.this.exportInspToJpg(urlForExport, outputPath, newOffset, width, height, subscriber);
            }
        }).subscribeOn(AndroidSchedulers.mainThread()).observeOn(Schedulers.computation());
    }

    /**
     * The collected list is not read; the method releases and drops the bundle's worker.
     */
    private void releaseSeamlessWorker(ArrayList<String> arrayList) {
        this.mCurOptimizedBundle.seamlessWorker.release();
        this.mCurOptimizedBundle.seamlessWorker = null;
    }

    /**
     * The suffix here is built from the state values alone, without the flag. For example, values
     * 2 and 3 give "2-3", and no states give "". A cached file in the unused folder, then in the
     * using folder, is reused. Only the parse URL's image records newSeamlessUrl and is blended as
     * the reference image.
     */
    private Observable<String> getSeamlessPathObservable(ArrayList<OffsetConvertState> allOffsetConvertStates, final OptimizedBundle bundle, String path) {
        String spclNumber = "";
        for (int i = 0; i < allOffsetConvertStates.size(); i++) {
            if (i > 0) {
                spclNumber = spclNumber + "-";
            }
            spclNumber = spclNumber + allOffsetConvertStates.get(i).getValue();
        }
        String fileName = One2FileUtils.getFileName(One2FileUtils.getFileNameFromPath(path), spclNumber);
        final String seamlessUnusedPath = One2PathUtils.getSeamlessUnusedPath(this.mWork.getName(), fileName);
        String seamlessUsingPath = One2PathUtils.getSeamlessUsingPath(this.mWork.getName(), fileName);
        if (new File(seamlessUnusedPath).exists()) {
            if (path.equals(this.mWork.getUrlForParse())) {
                bundle.newSeamlessUrl = seamlessUnusedPath;
            }
            return Observable.just(seamlessUnusedPath);
        } else if (new File(seamlessUsingPath).exists()) {
            if (path.equals(this.mWork.getUrlForParse())) {
                bundle.newSeamlessUrl = seamlessUsingPath;
            }
            return Observable.just(seamlessUsingPath);
        } else {
            if (path.equals(this.mWork.getUrlForParse())) {
                return getSeamlessObservable(path, seamlessUnusedPath, true, this.mCurOptimizedBundle.seamlessWorker).doOnNext(new Action1<String>() {
                    public void call(String seamlessUnusedFilePath) {
                        bundle.newSeamlessUrl = seamlessUnusedFilePath;
                    }
                });
            }
            return getSeamlessObservable(path, seamlessUnusedPath, false, this.mCurOptimizedBundle.seamlessWorker);
        }
    }

    /**
     * Wraps buildSeamless so that each blend runs on the computation scheduler when concatMap
     * subscribes.
     */
    private Observable<String> getSeamlessObservable(final String sourcePath, final String outputPath, final boolean hasReferenceImage, final SeamlessWorker seamlessWorker) {
        return Observable.create(new OnSubscribe<String>() {
            public void call(Subscriber<? super String> subscriber) {
                Subscriber<? super String> subscriber2 = subscriber;
                SDKApi.this.buildSeamless(outputPath, sourcePath, hasReferenceImage, seamlessWorker, subscriber2);
            }
        }).subscribeOn(Schedulers.computation());
    }

    /**
     * The reference image goes through blendImage and every other image through
     * blendImageWithNotSetImage. A negative result deletes the partial output and fails with
     * -30000. Metadata is always copied from the parse URL's file, not from imagePath.
     */
    private void buildSeamless(String outputPath, String imagePath, boolean hasReferenceImage, SeamlessWorker seamlessWorker, Subscriber<? super String> subscriber) {
        File outputFile = new File(outputPath);
        ARObject arObject = ARObject.create(this.mWork.getUrlForParse());
        sLogger.d("start build seamless, imagePath: " + imagePath + ", outputPath: " + outputPath);
        if (this.mCurOptimizedBundle == null || this.mCurOptimizedBundle.isCancel) {
            onCancelFinish();
            return;
        }
        int result = !hasReferenceImage ? seamlessWorker.blendImageWithNotSetImage(imagePath, outputPath, this.mWork.getWidth(), this.mWork.getHeight()) : seamlessWorker.blendImage(imagePath, outputPath, this.mWork.getWidth(), this.mWork.getHeight());
        if (this.mCurOptimizedBundle == null || this.mCurOptimizedBundle.isCancel) {
            if (outputFile.exists()) {
                outputFile.delete();
            }
            onCancelFinish();
            return;
        }
        if (result < 0) {
            if (outputFile.exists()) {
                outputFile.delete();
            }
            subscriber.onError(new ErrorCodeException(-30000, "open seamless for photo, but create seamless fail"));
        } else {
            // copy the source metadata without the offset information
            ExtraMetadata extraMetadata = ARObject.bundleToExtraMetadata(arObject);
            ARObject newArObject = ARObject.create(null);
            ARObject.readFromExtraMetadata(extraMetadata, newArObject);
            // The blended output therefore carries no media offset, no original offset and an
            // empty convert-state list.
            newArObject.setMediaOffset(null);
            newArObject.setOriginalOffset(null);
            newArObject.setOffsetConvertStates(new ArrayList<>());
            ExtraMetadata newExtraMetadata = ARObject.bundleToExtraMetadata(newArObject);
            ARObject.write(outputPath, ExtraMetadata.ADAPTER.encode(newExtraMetadata), null, null, 3);
            sLogger.d("seamless success, imagePath: " + imagePath + ", outputPath: " + outputPath);
            subscriber.onNext(outputPath);
            subscriber.onCompleted();
        }
    }

    /**
     * Exports one insp file as a full-quality panorama jpg, with panorama info and no watermark,
     * stitched with the given offset. The listener acts only on callbacks whose id matches this
     * export's event id. It emits the path reported by the exporter, and a cancel or an error
     * fails with -30013.
     */
    private void exportInspToJpg(String inspFilePath, String outputFilePath, String offset, int width, int height, Subscriber subscriber) {
        ExportParams param = new ExportParams();
        param.mSourcePath = new String[]{inspFilePath};
        param.mOffset = offset;
        param.mTargetPath = outputFilePath;
        param.mWidth = width;
        param.mHeight = height;
        param.mFov = -1.0d;
        param.mDistance = -1.0d;
        param.mQuality = 100;
        param.mExportType = ExportType.PANO_PHOTO;
        param.mModel = "OneAndroid.Panorama.Photo";
        param.mImageModeType = 100;
        param.mNeedPanoInfo = true;
        param.mNeedWatermark = false;
        final int eventId = DemoConstants.getEventId();
        sLogger.d("start insp to jpg: inspPath = [" + inspFilePath + "], outputPath = [" + outputFilePath + "]");
        final Subscriber subscriber2 = subscriber;
        ExportListener listener = new ExportListener() {
            public void onComplete(int seed, String outputPath) {
                if (eventId == seed) {
                    subscriber2.onNext(outputPath);
                    subscriber2.onCompleted();
                    SDKApi.sLogger.d("insp to jpg complete");
                }
            }

            public void onProgress(int seed, int progress) {
            }

            public void onCancel(int seed) {
                if (eventId == seed) {
                    subscriber2.onError(new ErrorCodeException(-30013, "hdr insp to jpg export cancel"));
                }
            }

            public void onError(int seed, int errorCode) {
                if (eventId == seed) {
                    subscriber2.onError(new ErrorCodeException(-30013, "hdr insp to jpg export error"));
                }
            }

            public void onFileSizeChanged(int seed, String outputPath, long size) {
            }
        };
        One2ExportManager.getInstance(this.mContext).startExport(eventId, param, listener);
    }

    /**
     * Passes the offset and the per-lens widths and heights straight to Offset.getOffsetLenParam.
     */
    public Offset.OffsetLenParam[] getOffsetLenParam(String offset, int[] widths, int[] heights) {
        return Offset.getOffsetLenParam(offset, widths, heights);
    }
}
