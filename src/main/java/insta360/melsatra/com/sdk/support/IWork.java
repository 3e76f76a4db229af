/*
 * Describes one media work through metadata getters, setters that return an IWork, and loaders for
 * extra data, exposure time, thumbnails, extended thumbnails and gyro data. Each loader reports
 * through its own one-method listener with an int status and raw bytes instead of a return value,
 * and most have an isLoading query for the time in between. Works are Serializable and are ordered
 * through compareTo.
 */
package insta360.melsatra.com.sdk.support;

import android.location.Location;

import com.melsatra.extradata.Euler;
import com.melsatra.extradata.Gps;
import com.melsatra.extradata.protobuf.ExtraMetadata;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.rajawali3d.math.Matrix4;

public interface IWork extends Serializable, Comparable {

    /**
     * Every listener interface here has one callback that gets an int status and a byte array;
     * what each status value means is left to the implementation.
     */
    interface ILoadExtraDataListener {

        public void onExtraDataLoadFinish(int status, byte[] data);
    }

    interface ILoadExposureTimeListener {

        public void onLoadExposureTimeFinish(int status, byte[] data);
    }

    interface ILoadThumbnailListener {

        public void onThumbnailLoadFinish(int status, byte[] data);
    }

    interface ILoadExtThumbnailListener {

        public void onExtThumbnailLoadFinish(int status, byte[] data);

    }

    interface ILoadGyroListener {

        public void onGyroLoadFinish(int status, byte[] data);
    }

    /**
     * 防抖的四种模式
     */
    enum AntiShakeMode {
        NONE,
        DEFAULT,
        DIRECTIONAL,
        BULLET_TIME
    }

    public String getConvertedOriginalOffset();

    public String getOffset();

    public boolean hasOffset();

    /**
     * Because setters like this one return an IWork, calls can be chained, for example
     * work.setOffset(a).setSerial(b).
     */
    public IWork setOffset(String offset);

    public String getOriginalOffset();

    public IWork setOriginalOffset(String originalOffset);

    /**
     * Typed comparison that implementations supply; the raw Comparable method below forwards to
     * it.
     */
    public int compareTo(IWork other);

    // 按 IWork 进行比较
    @Override
    public default int compareTo(Object other) {
        return compareTo((IWork) other);
    }

    /**
     * Redeclared from Object; an interface cannot give a default for equals or toString, so each
     * implementation either overrides them or inherits Object's.
     */
    @Override
    public boolean equals(Object other);

    @Override
    public String toString();

    public boolean isLoadingExtraData();

    public boolean isValid();

    public boolean isThumbnailExist();

    /**
     * The result arrives through the listener; isLoadingExtraData, hasExtraData and getExtraData
     * expose the state during and after loading.
     */
    public void loadExtraData(ILoadExtraDataListener listener);

    public byte[] getExtraData();

    public boolean hasExtraData();

    /**
     * Sets the flag read back by isValid, despite the parameter name.
     */
    public void setValid(boolean visible);

    public long getDurationInMs();

    public long getDurationInS();

    public int getId();

    public String getIdenticalKey();

    public int getBitrate();

    public int getFps();

    public boolean is50Fps();

    public boolean is60Fps();

    public boolean is100Fps();

    public boolean is120Fps();

    public boolean isLoadingExtThumbnail();

    public void loadExtThumbnail(ILoadExtThumbnailListener listener);

    public int getWidth();

    public int getHeight();

    public boolean isDualStream();

    public boolean isSeamlessOn();

    public boolean isHDR();

    public boolean isHDROn();

    public boolean isRaw();

    public boolean isLog();

    public boolean isVideo();

    public boolean isPhoto();

    public boolean isIntervalShooting();

    public boolean isTimeLapse();

    public boolean isUnPanorama();

    public boolean isBulletTime();

    public boolean isLoadingExposureTime();

    public void loadExposureTime(ILoadExposureTimeListener listener);

    public boolean isLoadingThumbnail();

    public void loadThumbnail(ILoadThumbnailListener listener);

    public IWork setLogoEnabled(boolean logoEnabled);

    public boolean isLogoEnabled();

    public boolean containLocalWork();

    public boolean containCameraWork();

    public String[] getUrls();

    public String[] getUrlsForPlay();

    public String getUrlForParse();

    public void save();

    public boolean isAntiShakeEnabled();

    public AntiShakeMode getAntiShakeMode();

    public IWork setAntiShakeMode(AntiShakeMode mode);

    public IWork setEuler(Euler euler);

    public Matrix4 getEulerMatrix();

    public boolean isEulerEnabled();

    public IWork setGyroAutoEnabled(boolean gyroAutoEnabled);

    public Matrix4 getGyroAutoMatrix();

    public boolean isGyroAutoEnabled();

    public IWork setIP(String IP);

    public IWork setFwVersion(String fwVersion);

    public String getFwVersion();

    public long getCreationTime();

    public IWork setGps(Location location);

    public Gps getGps();

    public IWork setSerial(String serial);

    public String getSerial();

    /**
     * Declared without public, but interface methods are public anyway, so it is as visible as the
     * rest.
     */
    void loadGyro(ILoadGyroListener listener);

    public boolean isLoadingGyro();

    public boolean hasAntiShakeData();

    public double getGyroTimestamp();

    public String getName();

    public long getSize();

    public String getCameraType();

    public String getMediaOffset();

    /**
     * The getter returns an ArrayList, while the setter accepts any List.
     */
    public ArrayList<ExtraMetadata.ExtraUserOptions.OffsetConvertState> getOffsetConvertStates();

    public IWork setOffsetConvertStates(List<ExtraMetadata.ExtraUserOptions.OffsetConvertState> offsetConvertStates);

    public IWork setCameraType(String cameraType);

    public IWork setCreationTime(long creationTime);

    public IWork setMediaOffset(String mediaOffset);

    public ExtraMetadata.WindowCropInfo getWindowCropInfo();

    public double getRollingShutterTime();

    public boolean useCustomizedRollingShutterParams();

    public String getThumbnailPath();

    public void setHDRUrl(String HDRUrl);

    public String getHDRUrl();

    public String getSeamlessUrl();

    public void setSeamlessUrl(String seamlessUrl);
}
