/*
 * Wraps one captured media item, stored as one or more URLs, around an ARObject that holds its
 * camera metadata and user render options. Subclasses supply the media type, URLs, loaders and
 * save logic; this class turns their output into shared attributes. To load extra data,
 * loadMetadataRetriever parses the source on an io thread, fills size, duration and bitrate, and
 * then reports the encoded metadata to the listener. For URLs ending in "insp" it first loads gyro
 * bytes through the subclass's loadGyro and caches an auto-rotation matrix. Setters write options
 * into the ARObject and return this for chaining, and getters read them back, some of them
 * derived.
 */
package insta360.melsatra.com.sdk.support.work;

import android.location.Location;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.melsatra.extradata.ARObject;
import com.melsatra.extradata.Euler;
import com.melsatra.extradata.Gps;
import com.melsatra.extradata.Gyro;
import com.melsatra.extradata.protobuf.ExtraMetadata;
import com.melsatra.insta360.arutils.source.ISource;
import com.melsatra.insta360.arutils.source.SourceFactory;
import com.melsatra.insta360.arutils.source.VideoSource;
import com.melsatra.insta360.sdk.render.controller.GestureController;
import com.melsatra.insta360.sdk.render.controller.gyro.BiImageGyroController;
import com.melsatra.insta360.sdk.render.controller.gyro.CImageGyroController;

import insta360.melsatra.com.sdk.support.IWork;
import insta360.melsatra.com.sdk.support.utils.DemoConstants;
import insta360.melsatra.com.sdk.support.utils.Logger;
import insta360.melsatra.com.sdk.support.utils.One2PathUtils;
import insta360.melsatra.com.sdk.support.utils.StringUtils;

import okio.ByteString;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.rajawali3d.math.Matrix4;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

/**
 * Works sort by creation time through compareTo, which uses the subclass's getCreationTime rather
 * than mCreationTime directly.
 */
public abstract class Work implements Serializable, Comparable {

    private static final Logger sLogger = Logger.getLogger(Work.class);
    private static final boolean DEBUG = false;
    ARObject mARObject;
    long mLoadExtraMetaDataStartTime;
    long mDurationInMs = 0; // 视频的时长，单位 ms
    int mWidth = 0;
    int mHeight = 0;
    long mCreationTime = 0;
    int mBitrate = 0;
    /**
     * Null means not yet computed; it is filled either by loadImageGyroAutoMatrix or lazily by
     * getGyroAutoMatrix, and the first value stays cached.
     */
    Matrix4 mGyroMatrix; // 用于setGyroAutoMatrix
    /**
     * The URL count changes behaviour: two URLs on a video make it dual stream, and HDR requires
     * exactly three.
     */
    String[] mUrls;
    /**
     * The extra-data flag is cleared in every completion branch of the loaders below; the shown
     * code never sets any of these flags to true.
     */
    boolean mIsLoadingExtraData = false;
    boolean mIsLoadingThumbnail = false;
    boolean mIsLoadingExtThumbnail = false;
    boolean mIsLoadingGyro = false;
    boolean mIsLoadingExposureTime = false;
    /**
     * Stays false until sourceParse has filled width, height, duration and bitrate, and it gates
     * hasExtraData and getExtraData.
     */
    boolean mIsSourceParseFinish;

    //region 加载数据
    Work(String url) {
        // A single URL is wrapped in a one-element array, so mUrls is never null through this
        // constructor.
        this(new String[] { url });
    }

    Work(String[] urls) {
        // mUrls is set before the ARObject is created, so an implementation of getUrlForParse that
        // reads mUrls sees it.
        mUrls = urls;
        mARObject = ARObject.create(getUrlForParse());

        mIsSourceParseFinish = false;
    }

    /**
     * Empty hook, called with a status string ("success" or an error text) each time an extra-data
     * load finishes.
     */
    void printLoadExtraMetaDataLog(String message) {
    }

    public abstract void loadExposureTime(IWork.ILoadExposureTimeListener listener);

    public boolean isLoadingExtraData() {
        return mIsLoadingExtraData;
    }

    public boolean isLoadingThumbnail() {
        return mIsLoadingThumbnail;
    }

    public boolean isLoadingExtThumbnail() {
        return mIsLoadingExtThumbnail;
    }

    public boolean isLoadingGyro() {
        return mIsLoadingGyro;
    }

    public boolean isLoadingExposureTime() {
        return mIsLoadingExposureTime;
    }

    public abstract void loadExtraData(IWork.ILoadExtraDataListener listener);

    public abstract void loadGyro(IWork.ILoadGyroListener listener);

    public abstract void loadThumbnail(IWork.ILoadThumbnailListener listener);

    public abstract void loadExtThumbnail(IWork.ILoadExtThumbnailListener listener);

    /**
     * Runs sourceParse on the subscribing thread and emits a single 0 as a completion signal; it
     * never calls onCompleted, so the subscriber below acts only on onNext or onError.
     */
    class WorkSourceParseObservable implements Observable.OnSubscribe<Integer> {
        @Override
        public void call(Subscriber<? super Integer> subscriber) {
            sourceParse();
            subscriber.onNext(0);
        }
    }
    /**
     * Turns the callback-based loadGyro into an Observable: errorCode 0 emits the gyro bytes once,
     * and any other code becomes onError carrying the code in its message.
     */
    class WorkParseGyroDataObservable implements Observable.OnSubscribe<byte[]> {
        @Override
        public void call(final Subscriber<? super byte[]> subscriber) {
            loadGyro(new IWork.ILoadGyroListener() {
                @Override
                public void onGyroLoadFinish(int errorCode, byte[] data) {
                    if (errorCode == 0) {
                        subscriber.onNext(data);
                    } else {
                        subscriber.onError(new Exception("loadGyro error while load extraData . errorCode:" + errorCode));
                    }
                }
            });

        }
    }

    /**
     * Entry point for extra-data loading. Because there is no observeOn, the listener is called on
     * the io thread, or on whatever thread the gyro callback uses, never explicitly on the main
     * thread.
     */
    void loadMetadataRetriever(final IWork.ILoadExtraDataListener loadExtraDataListener) {

        sLogger.d("loadMetadataRetriever");

        Observable.create(new WorkSourceParseObservable()).subscribeOn(Schedulers.io()).subscribe(new Subscriber<Integer>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                mIsLoadingExtraData = false;
                printLoadExtraMetaDataLog("error source parse");
                if (loadExtraDataListener != null) {
                    // Failures still hand over whatever metadata the ARObject already holds,
                    // together with the -18000 code, so the listener always receives bytes.
                    loadExtraDataListener.onExtraDataLoadFinish(-18000, ExtraMetadata.ADAPTER.encode(ARObject.bundleToExtraMetadata(mARObject)));
                }
            }

            @Override
            public void onNext(Integer integer) {
                // The suffix check ignores case; for these files the listener is only called after
                // the gyro step, and other files finish right here.
                if (StringUtils.endsWithIgnoreCase(getUrlForParse(), "insp")) {
                    loadImageGyroAutoMatrix(loadExtraDataListener);
                } else {
                    mIsLoadingExtraData = false;
                    printLoadExtraMetaDataLog("success");
                    if (loadExtraDataListener != null) {
                        loadExtraDataListener.onExtraDataLoadFinish(0, ExtraMetadata.ADAPTER.encode(ARObject.bundleToExtraMetadata(mARObject)));
                    }
                }

            }
        });
    }

    /**
     * Second stage for "insp" files: the gyro bytes from the subclass are combined with the
     * ARObject's first-frame timestamp and gyro data type to compute the auto matrix.
     */
    private void loadImageGyroAutoMatrix(final IWork.ILoadExtraDataListener loadExtraDataListener) {

        sLogger.d("loadImageGyroAutoMatrix");

        Observable.create(new WorkParseGyroDataObservable()).subscribeOn(Schedulers.io()).subscribe(new Subscriber<byte[]>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                mIsLoadingExtraData = false;
                printLoadExtraMetaDataLog("error parse image auto matrix");
                if (loadExtraDataListener != null) {
                    loadExtraDataListener.onExtraDataLoadFinish(-18000, ExtraMetadata.ADAPTER.encode(ARObject.bundleToExtraMetadata(mARObject)));
                }
            }

            @Override
            public void onNext(byte[] data) {
                BiImageGyroController gyroController = new BiImageGyroController(getUrlForParse(), ByteString.of(data, 0, data.length), mARObject.getFirstFrameTimestamp(), mARObject.getVideoGyroDataType());
                // Caching the rotation here means a later getGyroAutoMatrix call returns it
                // without building a controller again.
                setGyroAutoMatrix(gyroController.getGyroQuaternion().toRotationMatrix());
                mIsLoadingExtraData = false;
                printLoadExtraMetaDataLog("success");
                if (loadExtraDataListener != null) {
                    loadExtraDataListener.onExtraDataLoadFinish(0, ExtraMetadata.ADAPTER.encode(ARObject.bundleToExtraMetadata(mARObject)));
                }
            }
        });
    }

    /**
     * Fills size, duration and bitrate from the file, preferring the dimensions already in the
     * metadata.
     */
    private void sourceParse() {
        ISource source = SourceFactory.create(getUrlForParse());
        // Only videos read bitrate and duration from the source; photos, or a source that could
        // not be created, get 0 for both.
        if (isVideo()) {
            VideoSource videoSource = (VideoSource) source;
            if (source != null) {
                mBitrate = videoSource.getBitrate();
                mDurationInMs = videoSource.getDuration();
            } else {
                mBitrate = 0;
                mDurationInMs = 0;
            }
        } else {
            mBitrate = 0;
            mDurationInMs = 0;
        }
        // Each axis is chosen on its own: with dimension {5760, 0}, the width 5760 comes from
        // metadata and the height falls back to the source. A null source yields 0.
        int[] dimension = mARObject.getDimension();
        if (dimension != null && dimension.length == 2 && dimension[0] > 0) {
            mWidth = dimension[0];
        } else {
            mWidth = source != null ? source.getWidth() : 0;
        }
        if (dimension != null && dimension.length == 2 && dimension[1] > 0) {
            mHeight = dimension[1];
        } else {
            mHeight = source != null ? source.getHeight() : 0;
        }

        // Set last, after all fields are written, so hasExtraData does not report true for a
        // half-filled work.
        mIsSourceParseFinish = true;
    }
    //endregion

    //region attributes-metadata
    public abstract boolean isPhoto();

    public abstract boolean isVideo();

    public abstract boolean isRaw();

    public abstract boolean isUnPanorama();

    /**
     * Only the exact lowercase gamma string "log" counts; null or any other value returns false.
     */
    public boolean isLog() {
        String gamma = mARObject.getGammaMode();
        if (gamma != null && gamma.equals("log")) {
            return true;
        }
        return false;
    }

    public boolean isDualStream() {
        // A dual-stream video keeps one URL per stream, and getWidth doubles the width for it.
        return isVideo() && mUrls.length == 2;
    }

    /**
     * Each frame-rate test accepts a window of ±5 around the nominal rate; a rate of exactly 55
     * satisfies both is50Fps and is60Fps.
     */
    public boolean is60Fps() {
        int frameRate = mARObject.getFrameRate();
        return frameRate >= 55 && frameRate <= 65;
    }
    public boolean is100Fps() {
        int frameRate = mARObject.getFrameRate();
        return frameRate >= 95 && frameRate <= 105;
    }
    public boolean is120Fps() {
        int frameRate = mARObject.getFrameRate();
        return frameRate >= 115 && frameRate <= 125;
    }
    public boolean is50Fps() {
        int frameRate = mARObject.getFrameRate();
        return frameRate >= 45 && frameRate <= 55;
    }

    public boolean isTimeLapse() {
        return getSubMediaType() == ExtraMetadata.SubMediaType.VIDEO_TIMELAPSE.getValue();
    }

    public boolean isIntervalShooting() {
        return getSubMediaType() == ExtraMetadata.SubMediaType.PHOTO_INTERVALSHOOTING.getValue();
    }

    public boolean isBulletTime() {
        return getSubMediaType() == ExtraMetadata.SubMediaType.VIDEO_BULLETTIME.getValue();
    }

    /**
     * HDR needs the HDR sub media type and exactly three source URLs; the sub type alone is not
     * enough.
     */
    public boolean isHDR() { return getSubMediaType() == ExtraMetadata.SubMediaType.PHOTO_HDR.getValue() && mUrls.length == 3; }

    public int getSubMediaType() {
        return mARObject.getSubMediaType();
    }
    //endregion

    //region Setter
    public Work setCreationTime(long time) {
        // The time is kept both locally and in the ARObject, so the encoded metadata carries it
        // too.
        mCreationTime = time;
        mARObject.setCreationTime(time);
        return this;
    }

    public Work setCameraType(String camera) {
        mARObject.setCameraType(camera);
        return this;
    }

    public Work setFwVersion(String fwVersion) {
        mARObject.setFWVersion(fwVersion);
        return this;
    }

    public Work setSerial(String serial) {
        mARObject.setSerialNumber(serial);
        return this;
    }

    public Work setIP(String ip) {
        mARObject.setIp(ip);
        return this;
    }

    public Work setEuler(Euler euler) {
        mARObject.setEuler(euler);
        return this;
    }

    public Work setGps(Location gps) {
        // A null Location still stores an empty Gps object, which replaces any earlier GPS value
        // instead of leaving it.
        Gps arObjectGPS = new Gps();
        if (gps != null) {
            arObjectGPS.setAltitude(gps.getAltitude());
            arObjectGPS.setLatitude(gps.getLatitude());
            arObjectGPS.setLongitude(gps.getLongitude());
        }
        mARObject.setGps(arObjectGPS);
        return this;
    }

    public Work setOriginalOffset(String originalOffset) {
        mARObject.setOriginalOffset(originalOffset);
        return this;
    }

    public Work setOffsetConvertStates(List<ExtraMetadata.ExtraUserOptions.OffsetConvertState> offsetConvertStates) {
        mARObject.setOffsetConvertStates(offsetConvertStates);
        return this;
    }

    public Work setRemovePurpleBoundary(boolean enabled) {
        mARObject.setRmPurple(enabled);
        return this;
    }

    public ArrayList<ExtraMetadata.ExtraUserOptions.OffsetConvertState> getOffsetConvertStates() {
        return mARObject.getOffsetConvertStates();
    }

    public Work setAntiShakeMode(IWork.AntiShakeMode antiShakeMode) {
        // Photos are ignored. Video modes map to gyro codes NONE→1, DIRECTIONAL→5 and DEFAULT→0,
        // which getAntiShakeMode maps back; any other mode leaves the code unchanged.
        if (isVideo()) {
            switch (antiShakeMode) {
                case NONE:
                    mARObject.setVideoGyroMode(1);
                    break;
                case DIRECTIONAL:
                    mARObject.setVideoGyroMode(5);
                    break;
                case DEFAULT:
                    mARObject.setVideoGyroMode(0);
                    break;
                default:
                    break;
            }
        }
        return this;
    }

    public Work setLogoEnabled(boolean enabled) {
        if (enabled) {
            mARObject.setLogoType(ExtraMetadata.ExtraUserOptions.LogoType.INSTA_LOGO.getValue());
        } else {
            mARObject.setLogoType(ExtraMetadata.ExtraUserOptions.LogoType.NO_LOGO.getValue());
        }
        return this;
    }

    public Work setGyroAutoEnabled(boolean enabled) {
        // The gyro auto switch is stored only for photos, matching isGyroAutoEnabled, which
        // reports false for anything else.
        if (isPhoto()) {
            mARObject.setGyroEnabled(enabled);
        }
        return this;
    }

    void setGyroAutoMatrix(Matrix4 matrix) {
        // Replaces any cached matrix, including one computed lazily by getGyroAutoMatrix.
        mGyroMatrix = matrix;
    }

    public Work setMediaOffset(String offset) {
        mARObject.setMediaOffset(offset);
        return this;
    }
    //endregion

    //region Getter
    public abstract String getName();

    protected abstract String getName(int index);

    public abstract String[] getUrlsForPlay();

    abstract String getThumbnailSubFolderName();

    public long getDurationInMs() {
        return mDurationInMs;
    }

    public long getDurationInS() {
        // Prefers the total time from the metadata. The fallback divides as integers before
        // Math.round, so 2999 ms gives 2 s. Non-video works return 0.
        long duration = 0;
        if (isVideo()) {
            duration = mARObject.getTotalTime();
            if (duration == 0) {
                duration = Math.round(getDurationInMs() / 1000L);
            }
        }
        return duration;
    }

    public double getGyroTimestamp() {
        return mARObject.getGyroTimestamp();
    }

    public int getHeight() {
        return mHeight;
    }

    public double getRollingShutterTime() {
        return mARObject.getRollingShutterTime();
    }

    public int getWidth() {
        // Dual-stream width is the combined frame: a stored per-stream width of 2880 is reported
        // as 5760. Height is not changed.
        if (isDualStream()) {
            return mWidth * 2;
        }
        return mWidth;
    }

    public abstract long getCreationTime();

    public int getBitrate() {
        return mBitrate;
    }

    public String getCameraType() {
        return mARObject.getCameraType();
    }

    public String getFwVersion() {
        return mARObject.getFWVersion();
    }

    public String getSerial() {
        return mARObject.getSerialNumber();
    }

    public String[] getUrls() {
        return mUrls;
    }

    public abstract long getSize();

    public boolean hasAntiShakeData() {
        return mARObject.hasVideoGyroData();
    }

    public boolean hasExtraData() {
        // Both conditions are required: metadata present in the ARObject and sourceParse finished.
        return mARObject.hasExtraMetaData() && mIsSourceParseFinish;
    }

    public IWork.AntiShakeMode getAntiShakeMode() {
        // The checks run in a fixed order: photo, non-panorama, bullet time, then the stored gyro
        // code. An unknown code falls back to DEFAULT, so only an explicit code 1 means NONE for a
        // normal video.
        if (isPhoto()) {
            return IWork.AntiShakeMode.NONE;
        }
        if (isUnPanorama()) {
            return IWork.AntiShakeMode.NONE;
        }
        if (isBulletTime()) {
            return IWork.AntiShakeMode.BULLET_TIME;
        }
        int videoGyroMode = mARObject.getVideoGyroMode();
        switch (videoGyroMode) {
            case 0:
                return IWork.AntiShakeMode.DEFAULT;
            case 1:
                return IWork.AntiShakeMode.NONE;
            case 5:
                return IWork.AntiShakeMode.DIRECTIONAL;
            default:
                return IWork.AntiShakeMode.DEFAULT;
        }
    }

    public boolean isAntiShakeEnabled() {
        return isVideo() && getAntiShakeMode() != IWork.AntiShakeMode.NONE;
    }

    public byte[] getExtraData() {
        // Returns null until hasExtraData is true, and a freshly encoded byte array after that.
        if (hasExtraData()) {
            return ExtraMetadata.ADAPTER.encode(ARObject.bundleToExtraMetadata(mARObject));
        }
        return null;
    }

    public Matrix4 getEulerMatrix() {
        return GestureController.getMatrixFromEuler(mARObject.getEuler());
    }

    public Matrix4 getGyroAutoMatrix() {
        // Computed lazily and then cached. Photos are read from the file through
        // BiImageGyroController; other works use the gyro data already in the ARObject, with the
        // ONEX gyro type.
        if (mGyroMatrix == null) {
            if (isPhoto()) {
                BiImageGyroController gyroController = new BiImageGyroController(getUrlForParse());
                mGyroMatrix = gyroController.getGyroQuaternion().toRotationMatrix();
            } else {
                CImageGyroController gyroController = new CImageGyroController(mARObject.getGyro().getGyro(), Gyro.GyroType.ONEX);
                mGyroMatrix = gyroController.getGyroQuaternion().toRotationMatrix();
            }
        }
        return mGyroMatrix;
    }

    public String getMediaOffset() {
        return mARObject.getMediaOffset();
    }

    public String getOffset() {
        return mARObject.getOffset();
    }

    public String getOriginalOffset() {
        return mARObject.getOriginalOffset();
    }

    public boolean hasOffset() {
        return !TextUtils.isEmpty(getOffset());
    }

    public Gps getGps() {
        return mARObject.getGps();
    }

    private ExtraMetadata.ExtraUserOptions.LogoType getLogoType() {
        return ExtraMetadata.ExtraUserOptions.LogoType.fromValue(mARObject.getLogoType());
    }

    private ExtraMetadata.TriggerSource getTriggerSource() {
        return ExtraMetadata.TriggerSource.fromValue(mARObject.getTriggerSource());
    }

    public boolean isLogoEnabled() {
        // An unrecognised logo value gives null here and counts as disabled.
        ExtraMetadata.ExtraUserOptions.LogoType logoType = getLogoType();
        if (logoType == null) {
            return false;
        }
        switch (logoType) {
            case NO_LOGO:
                return false;
            case INSTA_LOGO:
                return true;
            // An explicit logo choice wins; if the type is unknown, the logo is on only when the
            // trigger source is USB.
            case UNKNOWN_LOGO_TYPE:
                switch (getTriggerSource()) {
                    case USB:
                        return true;
                    default:
                        return false;
                }
        }
        return false;
    }

    public boolean isRemovePurpleBoundary() {
        return mARObject.isRmPurple();
    }

    public boolean isGyroAutoEnabled() {
        if (isPhoto()) {
            return mARObject.isGyroEnabled();
        }
        return false;
    }

    public boolean isEulerEnabled() {
        return mARObject.isEulerEnabled();
    }

    public String getThumbnailPath() {
        return One2PathUtils.getWorkThumbnailPath(getThumbnailSubFolderName(), getUrlForParse());
    }

    public boolean isThumbnailExist() {
        return new File(getThumbnailPath()).exists();
    }

    public boolean useCustomizedRollingShutterParams() {
        // Reduces the firmware version to major*100000 + minor*1000 + patch. For example,
        // "v1.14.5_x" becomes "v1.14.5", then 1, 14 and 5, giving 114005, which meets the
        // threshold. A null string, or one with fewer than three numeric parts, throws, is logged
        // and returns false.
        String fwVersion = getFwVersion();
        try {
            int startIndex = fwVersion.indexOf("_");
            if(startIndex > 0) {
                fwVersion = fwVersion.substring(0, startIndex);
            }

            String[] versionItem = fwVersion.split("\\.");

            int firstVersionItem = Integer.valueOf(versionItem[0].replace("v", ""));
            int secondVersionItem = Integer.valueOf(versionItem[1]);
            int thirdVersionItem = Integer.valueOf(versionItem[2]);
            long valueToCompare = firstVersionItem * 100000L + secondVersionItem * 1000L + thirdVersionItem * 1L;

            if(valueToCompare >= 114005L) {
                return true;
            }
        } catch (Exception e) {
            sLogger.e("parse fw version for use customized rolling shutter params fail, fwVersion is: " + fwVersion);
            e.printStackTrace();
        }
        return false;
    }

    public int getFps() {
        return mARObject.getFrameRate();
    }

    public String getConvertedOriginalOffset() {
        return mARObject.getConvertedOriginalOffset();
    }

    public String getIdenticalKey() {
        // Concatenates the URLs and every option that affects rendering, so two works with equal
        // keys share the same output settings; the logo asset is added only when the logo is
        // enabled.
        StringBuilder builder = new StringBuilder();
        String[] urls = getUrls();
        builder.append(Arrays.toString(urls));
        builder.append(isLogoEnabled());
        if (isLogoEnabled()) {
            builder.append(DemoConstants.getLogo());
        }
        builder.append(isRemovePurpleBoundary());
        builder.append(getAntiShakeMode());
        builder.append(isEulerEnabled());
        builder.append(isGyroAutoEnabled());
        builder.append(isGyroAutoEnabled());
        builder.append(getOffset());
        builder.append(getOriginalOffset());
        builder.append(getHeight());
        builder.append(getWidth());
        return builder.toString();
    }

    @Override
    public int compareTo(@NonNull Object that) {
        // A non-Work always sorts before, and equal creation times compare as 0.
        if (!(that instanceof Work)) {
            return -1;
        }
        return Long.compare(this.getCreationTime(), ((Work) that).getCreationTime());
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + ":" + Arrays.toString(getUrls());
    }

    public ExtraMetadata.WindowCropInfo getWindowCropInfo() {
        return mARObject.getWindowCropInfo();
    }

    public String getFileGroupIdentify() {
        return mARObject.getFileGroupIdentify();
    }

    public int getFileGroupIndex() {
        return mARObject.getFileGroupIndex();
    }

    //endregion

    public abstract String getUrlForParse();

    public abstract void save(Work.IWorkSaveListener listener);

    long parseFileNameForCreationTime(final String fileName) {
        // Expects a file name of the form PREFIX_yyyyMMdd_HHmmss_mmm_X.ext. It takes the last path
        // segment, keeps the text before the first dot and needs exactly five underscore-separated
        // parts. The Calendar month is zero-based, so 1 is subtracted; the time is read in the
        // device's default time zone. Any other shape or parse error returns 0.
        long timeFromFileName = 0l;
        try {
            String name = fileName;
            String[] temp = name.split("/");
            if (temp.length == 0) {
                return 0;
            }
            name = temp[temp.length - 1];
            temp = name.split("\\.");
            if (temp.length == 0) {
                return 0;
            }
            name = temp[0];
            temp = name.split("_");
            if (temp.length == 5) {
                Calendar calendar = Calendar.getInstance();
                String dateStr = temp[1];
                String timeStr = temp[2];
                int year = Integer.valueOf(dateStr.substring(0, 4));
                int month = Integer.valueOf(dateStr.substring(4, 6)) - 1;
                int day = Integer.valueOf(dateStr.substring(6, 8));
                int hour = Integer.valueOf(timeStr.substring(0, 2));
                int minute = Integer.valueOf(timeStr.substring(2, 4));
                int second = Integer.valueOf(timeStr.substring(4, 6));
                int millisecond = Integer.valueOf(temp[3]);
                calendar.set(year, month, day, hour, minute, second);
                calendar.set(Calendar.MILLISECOND, millisecond);
                timeFromFileName += calendar.getTimeInMillis();
            }
        } catch (Exception e) {
            sLogger.w("parse file name for creation time error, file name is: " + fileName);
        }
        return timeFromFileName;
    }

    /**
     * Reports the outcome of save, with errorCode describing the result for the given work.
     */
    interface IWorkSaveListener {
        void onSaveResult(Work work, int errorCode);
    }

    public enum DetailType {
        NORMAL, RAW, LOG, BULLET_TIME, FPS_60
    }
}
