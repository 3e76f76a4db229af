/*
 * OneWork joins up to two sources for one media item, a local work and a camera work, behind a
 * single IWork. Reads go to one source picked by getWorkByPriority, with the local work first, and
 * give a fixed default (null, false, 0, -1 or an empty list) when neither is set. Writes go
 * through getAllWorks to every source present. HDR and seamless URLs are held here, not in a
 * source, and take precedence in getUrlsForPlay. Changes to those URLs, changes to validity and a
 * successful save are announced by posting events, with this object attached, to the default
 * EventBus.
 */
package insta360.melsatra.com.sdk.support.work;

import android.location.Location;

import com.melsatra.extradata.Euler;
import com.melsatra.extradata.Gps;
import com.melsatra.extradata.protobuf.ExtraMetadata;

import insta360.melsatra.com.sdk.support.IWork;
import insta360.melsatra.com.sdk.support.camera.WorkUpdateEvent;
import insta360.melsatra.com.sdk.support.camera.WorkValidChangeEvent;
import insta360.melsatra.com.sdk.support.utils.DemoConstants;
import insta360.melsatra.com.sdk.support.utils.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.rajawali3d.math.Matrix4;

import org.greenrobot.eventbus.EventBus;

public class OneWork implements IWork {

    /**
     * Used only by save() to log each source's save result.
     */
    private static final Logger sLogger = Logger.getLogger(OneWork.class);

    /**
     * Drawn from DemoConstants.getEventId() once, when the object is built, so getId names this
     * wrapper and not its sources; two wrappers over the same sources get different ids but can
     * still be equal under equals.
     */
    private final int mWorkId = DemoConstants.getEventId();

    /**
     * Either source may be null; both setters run checkValid after assigning, so validity is
     * judged on the new pair.
     */
    private CameraWork mCameraWork;
    private LocalWork mLocalWork;
    /**
     * Set from outside; getUrlsForPlay plays it only while isHDROn holds.
     */
    private String mHDRUrl;
    /**
     * Replaces the source's play URLs when isSeamlessOn holds, which needs only a photo and this
     * URL to be non-null.
     */
    private String mSeamlessUrl;

    /**
     * Starts true and is cleared by checkValid once both sources are null; nothing in checkValid
     * sets it back to true.
     */
    private boolean mIsValid = true;

    private File[] mDownloadCacheFiles;
    private int mDownloadProgress = 0;
    private int mCurDownloadId = -1;
    private int mCurDownloadIndex = -1;

    /**
     * 检测有效性
     * 1. 当相机和本地都为空时
     */
    private void checkValid() {
        // Runs after the assignment, so setLocalWork(null) while mCameraWork is already null marks
        // the work invalid and posts the change event.
        if (mLocalWork == null && mCameraWork == null) {
            setValid(false);
        }
    }

    /**
     * The local work is added before the camera work, so fanned-out setters and save() reach the
     * local work first; the list holds zero, one or two entries.
     */
    private List<Work> getAllWorks() {
        List<Work> res = new ArrayList<>();
        if (mLocalWork != null) {
            res.add(mLocalWork);
        }
        if (mCameraWork != null) {
            res.add(mCameraWork);
        }
        return res;
    }

    /**
     * The local work wins whenever it is present; the camera work is consulted only when there is
     * no local work, so replacing the local work changes what every delegating getter reports.
     */
    private Work getWorkByPriority() {
        if (mLocalWork != null) {
            return mLocalWork;
        } else if (mCameraWork != null) {
            return mCameraWork;
        } else {
            return null;
        }
    }

    /**
     * Posts a WorkUpdateEvent built with the fixed code -110 and this wrapper attached, so
     * subscribers receive the combined work and not a single source.
     */
    private void sendUpdateEvent() {
        WorkUpdateEvent event = new WorkUpdateEvent(-110);
        event.setWork(this);
        EventBus.getDefault().post(event);
    }

    @Override
    public boolean containCameraWork() {
        return mCameraWork != null;
    }

    @Override
    public boolean containLocalWork() {
        return mLocalWork != null;
    }

    public void setLocalWork(LocalWork localWork) {
        mLocalWork = localWork;
        checkValid();
    }

    public CameraWork getCameraWork() {
        return mCameraWork;
    }

    public void setCameraWork(CameraWork cameraWork) {
        mCameraWork = cameraWork;
        checkValid();
    }

    @Override
    public String getHDRUrl() {
        return mHDRUrl;
    }

    @Override
    public void setHDRUrl(String HDRUrl) {
        mHDRUrl = HDRUrl;
        // Posts an update even when the URL is set to null, so subscribers can fall back to the
        // source's play URLs.
        sendUpdateEvent();
    }

    @Override
    public String getSeamlessUrl() {
        return mSeamlessUrl;
    }

    @Override
    public void setSeamlessUrl(String seamlessUrl) {
        mSeamlessUrl = seamlessUrl;
        // Posts an update on every call, null included, just as setHDRUrl does.
        sendUpdateEvent();
    }

    /**
     * Checks HDR before seamless before the sources. A photo whose source reports isHDR, with both
     * URLs set, plays only mHDRUrl; a video with a seamless URL set falls through to the source's
     * URLs, because isSeamlessOn needs a photo.
     */
    @Override
    public String[] getUrlsForPlay() {
        if (isHDROn()) {
            return new String[] { mHDRUrl };
        } else if (isSeamlessOn()) {
            return new String[] { mSeamlessUrl };
        } else {
            // Returns null when neither source is present.
            return getWorkByPriority() == null ? null : getWorkByPriority().getUrlsForPlay();
        }
    }

    public LocalWork getLocalWork() {
        return mLocalWork;
    }

    @Override
    public boolean isValid() {
        return mIsValid;
    }

    @Override
    public void setValid(boolean valid) {
        // The event is posted on every call, even when the value does not change.
        mIsValid = valid;
        // The change event carries the fixed code -111 with this wrapper attached.
        WorkValidChangeEvent event = new WorkValidChangeEvent(-111);
        event.setWork(this);
        EventBus.getDefault().post(event);
    }

    @Override
    public long getSize() {
        // Gives -1 as the size when there is no source.
        return getWorkByPriority() == null ? -1 : getWorkByPriority().getSize();
    }

    @Override
    public String getName() {
        return getWorkByPriority() == null ? null : getWorkByPriority().getName();
    }

    @Override
    public String getOffset() {
        return getWorkByPriority() == null ? null : getWorkByPriority().getOffset();
    }

    /**
     * The argument is ignored and no source changes; setMediaOffset and setOriginalOffset are the
     * setters that reach the sources.
     */
    @Override
    @Deprecated
    public OneWork setOffset(String offset) {
        return this;
    }

    @Override
    public String getMediaOffset() {
        return getWorkByPriority() == null ? null : getWorkByPriority().getMediaOffset();
    }

    @Override
    public IWork setMediaOffset(String mediaOffset) {
        // With no sources nothing is stored, so getMediaOffset still returns null afterwards.
        List<Work> workList = getAllWorks();
        for (int i = 0; i < workList.size(); i++) {
            workList.get(i).setMediaOffset(mediaOffset);
        }
        return this;
    }

    @Override
    public String getOriginalOffset() {
        return getWorkByPriority() == null ? null : getWorkByPriority().getOriginalOffset();
    }

    @Override
    public ArrayList<ExtraMetadata.ExtraUserOptions.OffsetConvertState> getOffsetConvertStates() {
        // Gives an empty list instead of null when there is no source, so callers can loop over
        // the result without a null check.
        return getWorkByPriority() == null ? new ArrayList<ExtraMetadata.ExtraUserOptions.OffsetConvertState>() : getWorkByPriority().getOffsetConvertStates();
    }

    @Override
    public String getConvertedOriginalOffset() {
        return getWorkByPriority() == null ? null : getWorkByPriority().getConvertedOriginalOffset();
    }

    @Override
    public boolean hasOffset() {
        return getWorkByPriority() == null ? false : getWorkByPriority().hasOffset();
    }

    @Override
    public long getCreationTime() {
        return getWorkByPriority() == null ? 0 : getWorkByPriority().getCreationTime();
    }

    @Override
    public OneWork setCreationTime(long creationTime) {
        // Every source gets the same time, so compareTo gives the same order whichever source has
        // priority.
        List<Work> workList = getAllWorks();
        for (int i = 0; i < workList.size(); i++) {
            workList.get(i).setCreationTime(creationTime);
        }
        return this;
    }

    @Override
    public long getDurationInMs() {
        return getWorkByPriority() == null ? 0 : getWorkByPriority().getDurationInMs();

    }

    @Override
    public long getDurationInS() {
        return getWorkByPriority() == null ? 0 : getWorkByPriority().getDurationInS();
    }

    @Override
    public int getBitrate() {
        return getWorkByPriority() == null ? 0 : getWorkByPriority().getBitrate();
    }

    @Override
    public boolean isPhoto() {
        return getWorkByPriority() == null ? false : getWorkByPriority().isPhoto();

    }

    @Override
    public boolean isVideo() {
        return getWorkByPriority() == null ? false : getWorkByPriority().isVideo();
    }

    @Override
    public boolean isRaw() {
        return getWorkByPriority() == null ? false : getWorkByPriority().isRaw();

    }

    @Override
    public boolean isTimeLapse() {
        return getWorkByPriority() == null ? false : getWorkByPriority().isTimeLapse();
    }

    @Override
    public boolean isDualStream() {
        return getWorkByPriority() == null ? false : getWorkByPriority().isDualStream();
    }

    @Override
    public int getFps() {
        return getWorkByPriority() == null ? 0 : getWorkByPriority().getFps();
    }

    @Override
    public boolean is50Fps() {
        return getWorkByPriority() == null ? false : getWorkByPriority().is50Fps();
    }

    @Override
    public boolean is60Fps() {
        return getWorkByPriority() == null ? false : getWorkByPriority().is60Fps();
    }

    @Override
    public boolean is100Fps() {
        return getWorkByPriority() == null ? false : getWorkByPriority().is100Fps();
    }

    @Override
    public boolean is120Fps() {
        return getWorkByPriority() == null ? false : getWorkByPriority().is120Fps();
    }

    @Override
    public int getWidth() {
        return getWorkByPriority() == null ? 0 : getWorkByPriority().getWidth();

    }

    @Override
    public int getHeight() {
        return getWorkByPriority() == null ? 0 : getWorkByPriority().getHeight();
    }

    @Override
    public int getId() {
        // Comes from this wrapper's own field and not from a source, so it stays fixed while
        // sources are swapped.
        return mWorkId;
    }

    @Override
    public AntiShakeMode getAntiShakeMode() {
        return getWorkByPriority() == null ? null : getWorkByPriority().getAntiShakeMode();
    }

    @Override
    public OneWork setAntiShakeMode(AntiShakeMode antiShakeMode) {
        // Sets the mode on both sources, while getAntiShakeMode reads only the prioritized one.
        List<Work> workList = getAllWorks();
        for (int i = 0; i < workList.size(); i++) {
            workList.get(i).setAntiShakeMode(antiShakeMode);
        }
        return this;
    }

    @Override
    public boolean isAntiShakeEnabled() {
        return getWorkByPriority() == null ? false : getWorkByPriority().isAntiShakeEnabled();

    }

    @Override
    public Matrix4 getEulerMatrix() {
        return getWorkByPriority() == null ? null : getWorkByPriority().getEulerMatrix();

    }

    @Override
    public byte[] getExtraData() {
        return getWorkByPriority() == null ? null : getWorkByPriority().getExtraData();
    }

    @Override
    public boolean hasExtraData() {
        return getWorkByPriority() == null ? false : getWorkByPriority().hasExtraData();
    }

    @Override
    public String getSerial() {
        return getWorkByPriority() == null ? null : getWorkByPriority().getSerial();
    }

    @Override
    public OneWork setSerial(String serial) {
        List<Work> workList = getAllWorks();
        for (int i = 0; i < workList.size(); i++) {
            workList.get(i).setSerial(serial);
        }
        return this;
    }

    @Override
    public Gps getGps() {
        return getWorkByPriority() == null ? null : getWorkByPriority().getGps();
    }

    @Override
    public OneWork setGps(Location location) {
        // The Location goes to each source unchanged; getGps returns whatever the prioritized
        // source makes of it.
        List<Work> workList = getAllWorks();
        for (int i = 0; i < workList.size(); i++) {
            workList.get(i).setGps(location);
        }
        return this;
    }

    @Override
    public OneWork setEuler(Euler euler) {
        // Only a setter exists here for the Euler data; isEulerEnabled and getEulerMatrix read
        // back from the prioritized source.
        List<Work> workList = getAllWorks();
        for (int i = 0; i < workList.size(); i++) {
            workList.get(i).setEuler(euler);
        }
        return this;
    }

    @Override
    public String getFwVersion() {
        return getWorkByPriority() == null ? null : getWorkByPriority().getFwVersion();
    }

    @Override
    public OneWork setFwVersion(String fwVersion) {
        List<Work> workList = getAllWorks();
        for (int i = 0; i < workList.size(); i++) {
            workList.get(i).setFwVersion(fwVersion);
        }
        return this;
    }

    @Override
    public String getCameraType() {
        return getWorkByPriority() == null ? null : getWorkByPriority().getCameraType();
    }

    @Override
    public OneWork setCameraType(String cameraType) {
        List<Work> workList = getAllWorks();
        for (int i = 0; i < workList.size(); i++) {
            workList.get(i).setCameraType(cameraType);
        }
        return this;
    }

    @Override
    public double getGyroTimestamp() {
        // Gives 0 when there is no source, as getRollingShutterTime does.
        return getWorkByPriority() == null ? 0 : getWorkByPriority().getGyroTimestamp();
    }

    @Override
    public double getRollingShutterTime() {
        return getWorkByPriority() == null ? 0 : getWorkByPriority().getRollingShutterTime();
    }

    @Override
    public boolean useCustomizedRollingShutterParams() {
        return getWorkByPriority() == null ? false : getWorkByPriority().useCustomizedRollingShutterParams();
    }

    @Override
    public ExtraMetadata.WindowCropInfo getWindowCropInfo() {
        return getWorkByPriority() == null ? null :
                getWorkByPriority().getWindowCropInfo();
    }

    @Override
    public boolean isUnPanorama() {
        return getWorkByPriority() == null ? false : getWorkByPriority().isUnPanorama();
    }

    @Override
    public boolean hasAntiShakeData() {
        return getWorkByPriority() == null ? false : getWorkByPriority().hasAntiShakeData();
    }

    @Override
    public boolean isHDR() {
        return getWorkByPriority() == null ? false : getWorkByPriority().isHDR();
    }

    @Override
    public boolean isHDROn() {
        // All three must hold, and isPhoto and isHDR come from the prioritized source, so an HDR
        // URL set on a video is kept but not played.
        return isPhoto() && isHDR() && mHDRUrl != null;
    }

    public int getFileGroupIndex() {
        return getWorkByPriority() == null ? -1 : getWorkByPriority().getFileGroupIndex();
    }

    public String getFileGroupIdentify() {
        return getWorkByPriority() == null ? null : getWorkByPriority().getFileGroupIdentify();
    }

    public int getSubMediaType() {
        return getWorkByPriority() == null ? -1 : getWorkByPriority().getSubMediaType();
    }

    @Override
    public boolean isSeamlessOn() {
        // Unlike isHDROn, this does not ask whether the source is HDR.
        return isPhoto() && mSeamlessUrl != null;
    }

    @Override
    public boolean isIntervalShooting() {
        return getWorkByPriority() == null ? false : getWorkByPriority().isIntervalShooting();
    }

    @Override
    public String getUrlForParse() {
        return getWorkByPriority() == null ? null : getWorkByPriority().getUrlForParse();
    }

    @Override
    public String[] getUrls() {
        return getWorkByPriority() == null ? null : getWorkByPriority().getUrls();
    }

    @Override
    public boolean isLoadingThumbnail() {
        return getWorkByPriority() == null ? false : getWorkByPriority().isLoadingThumbnail();
    }

    @Override
    public boolean isLoadingExposureTime() {
        // Always false and never delegated, unlike the other loading flags.
        return false;
    }

    @Override
    public boolean isLoadingExtraData() {
        return getWorkByPriority() == null ? false : getWorkByPriority().isLoadingExtraData();
    }

    @Override
    public boolean isThumbnailExist() {
        return getWorkByPriority() == null ? false : getWorkByPriority().isThumbnailExist();
    }

    @Override
    public String getThumbnailPath() {
        return getWorkByPriority() == null ? null : getWorkByPriority().getThumbnailPath();
    }

    @Override
    public void loadExtraData(ILoadExtraDataListener listener) {
        // With no source, a non-null listener is called at once on the calling thread with -18004
        // and null; a null listener is skipped. The thumbnail, exposure-time, extended-thumbnail
        // and gyro loaders follow the same pattern.
        if (getWorkByPriority() == null) {
            if (listener != null) {
                listener.onExtraDataLoadFinish(-18004, null);
            }
        } else {
            getWorkByPriority().loadExtraData(listener);
        }
    }

    @Override
    public void loadThumbnail(ILoadThumbnailListener listener) {
        if (getWorkByPriority() == null) {
            if (listener != null) {
                listener.onThumbnailLoadFinish(-18004, null);
            }
        } else {
            getWorkByPriority().loadThumbnail(listener);
        }
    }

    @Override
    public void loadExposureTime(ILoadExposureTimeListener listener) {
        if (getWorkByPriority() == null) {
            if (listener != null) {
                listener.onLoadExposureTimeFinish(-18004, null);
            }
        } else {
            getWorkByPriority().loadExposureTime(listener);
        }
    }

    @Override
    public String getIdenticalKey() {
        if (getWorkByPriority() == null) {
            return null;
        }
        // The two flags are joined as text in front of the source key. HDR on with seamless off
        // gives "falsetrue" plus the source key, so switching either mode changes the key even
        // when the source is the same.
        String seamlessKey = "" + isSeamlessOn();
        String HDRKey = "" + isHDROn();

        return seamlessKey + HDRKey + getWorkByPriority().getIdenticalKey();
    }

    @Override
    public String toString() {
        return "mLocalWork: " + mLocalWork + ", mCameraWork: " + mCameraWork +
                ", mHDRUrl: " + mHDRUrl + ", mSeamLessWork: " + mSeamlessUrl;
    }

    @Override
    public boolean isLoadingExtThumbnail() {
        return getWorkByPriority() == null ? false : getWorkByPriority().isLoadingExtThumbnail();
    }

    @Override
    public void loadExtThumbnail(ILoadExtThumbnailListener listener) {
        if (getWorkByPriority() == null) {
            if (listener != null) {
                listener.onExtThumbnailLoadFinish(-18004, null);
            }
        } else {
            getWorkByPriority().loadExtThumbnail(listener);
        }
    }

    @Override
    public int compareTo(IWork o) {
        // Sorts by creation time, newest first: a larger time returns -1 and equal times return 0.
        // A wrapper with no source reports 0, so it sorts after any work with a positive time.
        if (getCreationTime() > o.getCreationTime()) {
            return -1;
        } else if (getCreationTime() == o.getCreationTime()) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public boolean equals(Object o) {
        // Equality looks only at the two sources; the URLs, validity and mWorkId are not compared.
        if (!(o instanceof OneWork)) {
            return false;
        }

        OneWork iwork = (OneWork) o;
        if (mLocalWork == null) {
            if (mCameraWork == null) {
                // Both sides must lack both sources for two empty wrappers to be equal.
                return iwork.getLocalWork() == null && iwork.getCameraWork() == null;
            } else {
                return iwork.getLocalWork() == null && mCameraWork.equals(iwork.getCameraWork());
            }
        } else {
            if (mCameraWork == null) {
                return mLocalWork.equals(iwork.getLocalWork()) && iwork.getCameraWork() == null;
            } else {
                // Each present source is compared with that source's own equals, so a null slot
                // must match a null slot on the other side.
                return mLocalWork.equals(iwork.getLocalWork()) && mCameraWork.equals(iwork.getCameraWork());
            }
        }
    }

    @Override
    public void save() {
        // The sources present at call time are taken once; the listener compares its count with
        // this same list, so swapping a source mid-save does not change how many results it waits
        // for.
        final List<Work> list = getAllWorks();
        final Work.IWorkSaveListener listener = new Work.IWorkSaveListener() {

            // Both fields belong to this one save call; isSuccess stays true once any source
            // reports 0.
            private int finishCount = 0;
            private boolean isSuccess = false;

            @Override
            public void onSaveResult(Work work, int errorCode) {
                sLogger.d("work save result, work: " + work.toString() + ", errorCode: " + errorCode);
                finishCount++;
                if (errorCode == 0) {
                    isSuccess = true;
                }
                // The update is posted once every source has reported and at least one succeeded.
                // For two sources reporting 0 and then a non-zero code, the event follows the
                // second result. If all fail, nothing is posted; with no sources no callback runs,
                // so no event is posted either.
                if (finishCount >= list.size() && isSuccess) {
                    sendUpdateEvent();
                }
            }
        };
        for (int i = 0; i < list.size(); i++) {
            // All sources share one listener, so its counter totals their results.
            list.get(i).save(listener);
        }
    }

    @Override
    public Matrix4 getGyroAutoMatrix() {
        return getWorkByPriority() == null ? null :
                getWorkByPriority().getGyroAutoMatrix();
    }

    @Override
    public boolean isGyroAutoEnabled() {
        return getWorkByPriority() == null ? false :
                getWorkByPriority().isGyroAutoEnabled();
    }

    @Override
    public OneWork setGyroAutoEnabled(boolean gyroAutoEnabled) {
        // Sets the flag on every source; isGyroAutoEnabled reads only the prioritized one.
        List<Work> workList = getAllWorks();
        for (int i = 0; i < workList.size(); i++) {
            workList.get(i).setGyroAutoEnabled(gyroAutoEnabled);
        }
        return this;
    }

    @Override
    public OneWork setOriginalOffset(String originalOffset) {
        // Reaches every source, while getOriginalOffset and getConvertedOriginalOffset read from
        // the prioritized one.
        List<Work> workList = getAllWorks();
        for (int i = 0; i < workList.size(); i++) {
            workList.get(i).setOriginalOffset(originalOffset);
        }
        return this;
    }

    @Override
    public OneWork setOffsetConvertStates(List<ExtraMetadata.ExtraUserOptions.OffsetConvertState> offsetConvertStates) {
        List<Work> workList = getAllWorks();
        for (int i = 0; i < workList.size(); i++) {
            workList.get(i).setOffsetConvertStates(offsetConvertStates);
        }
        return this;
    }

    @Override
    public OneWork setIP(String ip) {
        // There is no matching getter here; the address is just passed down to each source.
        List<Work> workList = getAllWorks();
        for (int i = 0; i < workList.size(); i++) {
            workList.get(i).setIP(ip);
        }
        return this;
    }

    @Override
    public boolean isLoadingGyro() {
        return getWorkByPriority() == null ? false : getWorkByPriority().isLoadingGyro();
    }

    @Override
    public void loadGyro(ILoadGyroListener listener) {
        // When there is no source, a non-null listener is called at once with -18004 and null, as
        // in the other load methods.
        if (getWorkByPriority() == null) {
            if (listener != null) {
                listener.onGyroLoadFinish(-18004, null);
            }
        } else {
            getWorkByPriority().loadGyro(listener);
        }
    }

    @Override
    public boolean isLogoEnabled() {
        return getWorkByPriority() == null ? false : getWorkByPriority().isLogoEnabled();
    }

    @Override
    public OneWork setLogoEnabled(boolean logoEnabled) {
        // Sets the flag on every present source, so it holds after the local work is removed only
        // if the camera work had it too.
        List<Work> workList = getAllWorks();
        for (int i = 0; i < workList.size(); i++) {
            workList.get(i).setLogoEnabled(logoEnabled);
        }
        return this;
    }

    @Override
    public boolean isEulerEnabled() {
        return getWorkByPriority() == null ? false :
                getWorkByPriority().isEulerEnabled();
    }

    @Override
    public boolean isBulletTime() {
        return getWorkByPriority() == null ? false :
                getWorkByPriority().isBulletTime();
    }

    @Override
    public boolean isLog() {
        // Gives false when there is no source, like the other boolean flags read from the
        // prioritized source.
        return getWorkByPriority() == null ? false :
                getWorkByPriority().isLog();
    }
}
