/*
 * LocalWork describes a media item stored as local files: the URLs are file paths, and the first
 * path drives all parsing and type checks. Name, size, creation time, fps and the photo, video and
 * non-panorama flags are worked out from that file only when first asked for, then cached in
 * fields. Gyro, thumbnail, extended thumbnail, exposure-time and extra metadata come straight from
 * mARObject when it already holds them. Otherwise mARObject parses them asynchronously, and the
 * listener receives status 0 with the bytes, or a negative code with null. save stamps a version,
 * commits mARObject and writes the encoded metadata to the thumbnail path when a thumbnail exists.
 */
package insta360.melsatra.com.sdk.support.work;

import android.os.SystemClock;

import com.melsatra.extradata.ARObject;
import com.melsatra.extradata.AsyncCallback;
import com.melsatra.extradata.protobuf.ExtraMetadata;
import com.melsatra.insta360.arutils.source.ISource;
import com.melsatra.insta360.arutils.source.SourceFactory;
import com.melsatra.insta360.arutils.source.VideoSource;

import insta360.melsatra.com.sdk.support.IWork;
import insta360.melsatra.com.sdk.support.utils.FrameworksSystemUtils;
import insta360.melsatra.com.sdk.support.utils.Logger;
import insta360.melsatra.com.sdk.support.utils.PanoramaFileFilter;

import okio.ByteString;

import java.io.File;
import java.util.Arrays;

public class LocalWork extends Work {

    private static final int EXTRA_DATA_VERSION = 1;

    /**
     * These three Boolean caches use null to mean "not yet computed". Each getter fills its own
     * cache on first call from the first URL and never recomputes it.
     */
    private Boolean mIsUnPanorama = null;
    private Boolean mIsVideo = null;
    private Boolean mIsPhoto = null;
    private String mFileName;
    /**
     * Cached total byte length of all URLs, where 0 means not yet computed. A work whose files are
     * all empty or missing is therefore summed again on every call.
     */
    private long mSize;

    private final static Logger sLogger = Logger.getLogger(LocalWork.class);

    public LocalWork(String url) {
        super(url);
    }

    public LocalWork(String[] urls) {
        super(urls);
    }

    @Override
    protected String getName(int index) {
        // Only the last path segment of the URL at that index is returned, and the index is used
        // without a range check.
        return new File(mUrls[index]).getName();
    }

    @Override
    public boolean equals(Object o) {
        // Equality compares the whole URL array in order, so the same files listed in a different
        // order are not equal.
        if (o == null || !(o instanceof LocalWork)) {
            return false;
        }
        String[] urls = getUrls();
        return Arrays.equals(urls, ((LocalWork) o).getUrls());
    }

    @Override
    public long getCreationTime() {
        // A non-panorama file uses its modification time directly. A panorama tries the time
        // parsed from its file name, then the time held by mARObject, then the modification time,
        // moving on whenever a step gives 0 or less. A missing file gives 0, so the value stays
        // unset and the chain runs again on the next call.
        if (mCreationTime <= 0) {
            if (isUnPanorama()) {
                mCreationTime = new File(getUrlForParse()).lastModified();
            } else {
                mCreationTime = parseFileNameForCreationTime(getName());
                if (mCreationTime <= 0) {
                    if ((mCreationTime = mARObject.getCreationTime()) <= 0) {
                        mCreationTime = new File(getUrlForParse()).lastModified();
                    }
                }
            }
        }
        return mCreationTime;
    }

    @Override
    public int getFps() {
        // A positive fps from the parent wins; only otherwise is the first file opened as a
        // source.
        int fps = super.getFps();
        if (fps > 0) {
            return fps;
        }

        ISource source = SourceFactory.create(getUrlForParse());
        if (source instanceof VideoSource) {
            // Rounds to the nearest whole number, so a source reporting 29.97 gives 30. Any source
            // that is not a VideoSource gives 0.
            return (int) Math.round(((VideoSource) source).getFps());
        }

        return 0;
    }

    @Override
    public String getName() {
        if (mFileName == null) {
            mFileName = new File(getUrlForParse()).getName();
        }
        return mFileName;
    }

    @Override
    public long getSize() {
        // Adds up the length of every URL; for example, files of 100 and 50 bytes give 150.
        if (mSize == 0) {
            for (String url : getUrls()) {
                mSize += new File(url).length();
            }
        }
        return mSize;
    }

    @Override
    String getThumbnailSubFolderName() {
        return "local/";
    }

    @Override
    public String getThumbnailPath() {
        // Files accepted by isInspOrInsv use the generated thumbnail under the parent's path. Any
        // other file is its own thumbnail, which is why isThumbnailExist returns true for those.
        if (FrameworksSystemUtils.isInspOrInsv(getUrlForParse())) {
            return super.getThumbnailPath();
        } else {
            return getUrlForParse();
        }
    }

    @Override
    public String getUrlForParse() {
        return mUrls[0];
    }

    @Override
    public String[] getUrlsForPlay() {
        // HDR and interval-shooting works play only their first file, while all other works play
        // every URL in order.
        if (isHDR()) {
            return new String[]{
                    mUrls[0]
            };
        } else if (isIntervalShooting()) {
            return new String[]{
                    mUrls[0]
            };
        } else {
            return mUrls;
        }
    }

    @Override
    public boolean isPhoto() {
        if (mIsPhoto == null) {
            mIsPhoto = FrameworksSystemUtils.isJpegOrInspOrPng(getUrlForParse());
        }
        return mIsPhoto;
    }

    @Override
    public boolean isRaw() {
        return false;
    }

    @Override
    public boolean isThumbnailExist() {
        if (FrameworksSystemUtils.isInspOrInsv(getUrlForParse())) {
            return super.isThumbnailExist();
        } else {
            return true;
        }
    }

    @Override
    public boolean isUnPanorama() {
        if (mIsUnPanorama == null) {
            mIsUnPanorama = !PanoramaFileFilter.isPanorama(new File(getUrlForParse()));
        }
        return mIsUnPanorama;
    }

    @Override
    public boolean isVideo() {
        if (mIsVideo == null) {
            mIsVideo = FrameworksSystemUtils.isMp4OrInsv(getUrlForParse());
        }
        return mIsVideo;
    }

    @Override
    public void loadExposureTime(final IWork.ILoadExposureTimeListener loadExposureTimeListener) {
        // Both checks are needed because the flag can be set while the data is still null. In that
        // case the code falls through to the asynchronous parse.
        if (mARObject.hasExposureTimeData() && mARObject.getExposureTimeData() != null) {
            if (loadExposureTimeListener != null) {
                loadExposureTimeListener.onLoadExposureTimeFinish(0, mARObject.getExposureTimeData().toByteArray());
            }
            return;
        }

        // Set before the parse starts and cleared in the callback, so the flag marks a load still
        // in flight.
        mIsLoadingExposureTime = true;
        // 没有ExtraData数据，异步解析
        mARObject.asyncParseExposureTimeData(new AsyncCallback() {
            @Override
            public void finish() {
                mIsLoadingExposureTime = false;
                // 解析失败（生成失败），数据为空
                ByteString extraDataBuffer = mARObject.getExposureTimeData();
                if (loadExposureTimeListener != null) {
                    if (extraDataBuffer == null) {
                        // A null buffer after parsing means it failed. Exposure time reports
                        // -18003, gyro -18002, and both thumbnail kinds -18001.
                        loadExposureTimeListener.onLoadExposureTimeFinish(-18003, null);
                    } else {
                        loadExposureTimeListener.onLoadExposureTimeFinish(0, extraDataBuffer.toByteArray());
                    }
                }
            }
        });
    }

    @Override
    public void loadExtThumbnail(final IWork.ILoadExtThumbnailListener loadExtThumbnailListener) {
        if (mARObject.hasExtThumbnailData() && mARObject.getExtThumbnailData() != null) {
            if (loadExtThumbnailListener != null) {
                loadExtThumbnailListener.onExtThumbnailLoadFinish(0, mARObject.getExtThumbnailData().toByteArray());
            }
            return;
        }

        mIsLoadingExtThumbnail = true;
        // 没有ExtraData数据，异步解析
        mARObject.asyncParseExtThumbnailData(new AsyncCallback() {
            @Override
            public void finish() {
                mIsLoadingExtThumbnail = false;
                // 解析失败（生成失败），数据为空
                ByteString extraDataBuffer = mARObject.getExtThumbnailData();
                if (loadExtThumbnailListener != null) {
                    if (extraDataBuffer == null) {
                        loadExtThumbnailListener.onExtThumbnailLoadFinish(-18001, null);
                    } else {
                        loadExtThumbnailListener.onExtThumbnailLoadFinish(0, extraDataBuffer.toByteArray());
                    }
                }
            }
        });
    }

    @Override
    public void loadExtraData(final IWork.ILoadExtraDataListener loadExtraDataListener) {
        // With extra data already present, the listener gets the full bundle encoded as
        // ExtraMetadata instead of a single field.
        if (hasExtraData()) {
            if (loadExtraDataListener != null) {
                ExtraMetadata extraMetadata = ARObject.bundleToExtraMetadata(mARObject);
                loadExtraDataListener.onExtraDataLoadFinish(0, ExtraMetadata.ADAPTER.encode(extraMetadata));
            }
            return;
        }

        mIsLoadingExtraData = true;
        // The start time is recorded before either branch, so it also covers the asynchronous
        // parse. The loading flag is not cleared anywhere in this method.
        mLoadExtraMetaDataStartTime = SystemClock.uptimeMillis();
        // Metadata that was already parsed skips the asynchronous parse and goes straight to
        // loadMetadataRetriever.
        if (mARObject.hasExtraMetaData()){
            loadMetadataRetriever(loadExtraDataListener);
            return;
        }

        // 没有ExtraData数据，异步解析
        mARObject.asyncParse(new AsyncCallback() {
            @Override
            public void finish() {
                loadMetadataRetriever(loadExtraDataListener);
            }
        });
    }

    @Override
    public void loadGyro(final IWork.ILoadGyroListener loadGyroListener) {
        if (mARObject.hasVideoGyroData() && mARObject.getVideoGyroData() != null) {
            if (loadGyroListener != null) {
                loadGyroListener.onGyroLoadFinish(0, mARObject.getVideoGyroData().toByteArray());
            }
            return;
        }

        mIsLoadingGyro = true;
        // 没有ExtraData数据，异步解析
        mARObject.asyncParseVideoGyroData(new AsyncCallback() {
            @Override
            public void finish() {
                mIsLoadingGyro = false;
                // 解析失败（生成失败），数据为空
                ByteString extraDataBuffer = mARObject.getVideoGyroData();
                if (loadGyroListener != null) {
                    if (extraDataBuffer == null) {
                        loadGyroListener.onGyroLoadFinish(-18002, null);
                    } else {
                        loadGyroListener.onGyroLoadFinish(0, extraDataBuffer.toByteArray());
                    }
                }
            }
        });
    }

    @Override
    public void loadThumbnail(final IWork.ILoadThumbnailListener loadThumbnailListener) {
        if (mARObject.hasThumbnailData() && mARObject.getThumbnailData() != null) {
            if (loadThumbnailListener != null) {
                loadThumbnailListener.onThumbnailLoadFinish(0, mARObject.getThumbnailData().toByteArray());
            }
            return;
        }

        mIsLoadingThumbnail = true;
        // 没有ExtraData数据，异步解析
        mARObject.asyncParseThumbnailData(new AsyncCallback() {
            @Override
            public void finish() {
                mIsLoadingThumbnail = false;
                // 解析失败（生成失败），数据为空
                ByteString extraDataBuffer = mARObject.getThumbnailData();
                if (loadThumbnailListener != null) {
                    if (extraDataBuffer == null) {
                        loadThumbnailListener.onThumbnailLoadFinish(-18001, null);
                    } else {
                        loadThumbnailListener.onThumbnailLoadFinish(0, extraDataBuffer.toByteArray());
                    }
                }
            }
        });
    }

    @Override
    public void save(IWorkSaveListener saveListener) {
        // The version is set before commit so that the committed data carries it.
        mARObject.setVersion(EXTRA_DATA_VERSION);
        mARObject.commit(3);
        // For files rejected by isInspOrInsv, a thumbnail always "exists" and its path is the
        // media file itself. The encoded metadata is then written to that file.
        if (isThumbnailExist()) {
            ExtraMetadata extraMetadata = ARObject.bundleToExtraMetadata(mARObject);
            byte[] data = ExtraMetadata.ADAPTER.encode(extraMetadata);
            ARObject.write(getThumbnailPath(), data, null, null, 3);
        }
        // The listener is always told 0 here, whatever commit or write did.
        if (saveListener != null) {
            saveListener.onSaveResult(this, 0);
        }
    }
}
