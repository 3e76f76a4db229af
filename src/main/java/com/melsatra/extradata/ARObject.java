/*
 * Reads and writes a block of extra data stored at the tail of a media file, in two layouts:
 * version 2 (AIR), a JSON section preceded by an optional protobuf gyro section, and version 3
 * (ONE), a chain of typed blocks read backwards and ending in protobuf metadata. The create
 * factories choose a source by URL prefix, then parse the trailer through readFromStream, which
 * records each block's offset and length as keyed values in the inherited store. The result goes
 * into a static cache shared by all threads. Large payloads such as gyro samples and thumbnails
 * are read later from those recorded offsets by the syncParse and asyncParse methods, optionally
 * through one handle kept open between startSequenctialRead and stopSequenctialRead. commit
 * truncates the old trailer and writes a new one, and the static write helpers chain create,
 * payload loading, metadata overlay and commit.
 */
package com.melsatra.extradata;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.melsatra.algorithm.Offset;
import com.melsatra.extradata.ExtraDataSourceFactory.COM_MELSATRA_EXTRADATA_SOURCE_TYPE;
import com.melsatra.extradata.protobuf.ExtraMetadata;
import com.melsatra.extradata.protobuf.PBExtraData;
import com.melsatra.extradata.protobuf.PBGyroData;
import com.melsatra.extradata.protobuf.PBGyroDataType;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okio.ByteString;

/**
 * Keyed store of trailer values and payloads; the private constructor means instances come only
 * from the static factories here, so getClass() is ARObject.class.
 */
public class ARObject extends ExtraDataStore
{
    public static final String TAG = "ARObject";
    /**
     * Of the calibrate modes, only CALIBRATE_MODE_NO is tested in this class: for non-AIR data any
     * other mode counts as gyro enabled, and setGyroEnabled maps true and false to DEFAULT and NO.
     */
    public static final int CALIBRATE_MODE_DEFAULT = 0;             // 开启陀螺仪处理
    public static final int CALIBRATE_MODE_NO = 1;                  // 关闭陀螺仪处理
    public static final int CALIBRATE_MODE_REMOVE_YAW = 3;          // 去yaw
    public static final int CALIBRATE_MODE_DIRECTIONAL = 5;
    // 数据块的类型
    public static final int TYPE_META_DATA = 1;                  // 原始metadata
    /**
     * Block type codes, together with TYPE_META_DATA above, sit in the second byte of each
     * version-3 block footer; readFromStream dispatches on them and writeVersion3 writes them, so
     * changing a value breaks reading of files already written.
     */
    public static final int TYPE_THUMBNAIL_DATA = 2;                // 封面数据
    public static final int TYPE_GYRO_DATA = 3;                     // 陀螺仪数据
    public static final int TYPE_EXPOSURE_TIME_DATA = 4;            // 曝光时间数据
    public static final int TYPE_EXT_THUMBNAIL_DATA = 5;            // 扩展封面数据
    // 额外的陀螺仪校准模式
    public static final int CALIBRATE_MODE_FOCUS_TO_CAMERA_BASE_ROTATION = 4;
    public static final int CALIBRATE_MODE_NORMAL = 2;              // 普通陀螺仪处理

    /**
     * One worker thread per instance, so async parse requests on the same object run one after
     * another in submission order and never overlap each other.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Trailer layout versions, stored under "extra_data_version" after parsing and accepted by
     * commit(int) for files that have no trailer yet.
     */
    public static final int FORMAT_AIR = 2;
    public static final int FORMAT_ONE = 3;
    /**
     * Maps a URL, absolute file path or Uri string to its parsed object so repeated create calls
     * share one instance; the static synchronized methods and blocks locking ARObject.class guard
     * it.
     */
    private static HashMap<String, ARObject> instanceCache = new HashMap<>();
    /**
     * Held weakly so a cached object does not keep a Context alive; set only for asset and Uri
     * sources, and openSource passes null once it is cleared or when it was never set.
     */
    private WeakReference<Context> contextRef;
    /**
     * Returned by getUrl; set by the file, http and Uri loaders but not by loadFromAsset, so asset
     * objects report null there.
     */
    private String filePath;
    /**
     * While non-null, the syncParse methods read through this handle and neither open nor close
     * it.
     */
    private ExtraDataFile sequentialSource; // 用于顺序读时复用file句柄

    private ARObject()
    {

    }

    /**
     * Builds an object from an asset. The cache is consulted before the null checks, so a cached
     * URL is returned even with a null context. If parsing throws, the exception is printed and
     * the partly filled object is returned without being cached, so the next call reads the asset
     * again.
     */
    private static ARObject loadFromAsset(Context context, String url)
    {
        if (instanceCache.get(url) != null)
        {
            return instanceCache.get(url);
        }
        if (context == null || url == null)
        {
            return null;
        }
        ARObject result = new ARObject();
        ExtraDataFile source = null;
        try
        {
            source = ExtraDataSourceFactory.create(context, url, COM_MELSATRA_EXTRADATA_SOURCE_TYPE.ASSERT);
            source.open("r");
            result.putString("url", url);
            result.putInt("url_type", COM_MELSATRA_EXTRADATA_SOURCE_TYPE.ASSERT.getValue());
            result.contextRef = new WeakReference<Context>(context);
            // Assets have no modification time; -1 is stored so isFileHasChanged has a value to
            // compare against.
            result.setFileLastModifiedTime(-1);
            readFromStream(source, result);
            instanceCache.put(url, result);
        }
        catch (UnsupportedExtraDataVersionException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally {
            if (source != null) {
                try {
                    source.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Builds an object from a local file, reusing the cached one only while its stored
     * modification time equals file.lastModified(). A missing file yields whatever is cached for
     * its path, or null. On a parse failure the object is returned uncached, holding only the
     * values read before the exception.
     */
    private static ARObject loadFromFile(File file)
    {
        if (file == null || !file.exists()) {
            return instanceCache.get(file.getAbsolutePath()) == null ? null : instanceCache.get(file.getAbsolutePath());
        }
        if (instanceCache.get(file.getAbsolutePath()) != null) {
            // Example: cached time 1000 while the file now reports 1200, so the stale entry is
            // dropped and the file is parsed again into a new object.
            if (file.lastModified() == instanceCache.get(file.getAbsolutePath()).getFileLastModifiedTime()) {
                return instanceCache.get(file.getAbsolutePath());
            } else {
                instanceCache.remove(file.getAbsolutePath());
            }
        }
        ARObject result = new ARObject();
        result.filePath = file.getAbsolutePath();
        ExtraDataFile source = null;
        try {

            // Local files need no Context, so null is passed to the factory.
            source = ExtraDataSourceFactory.create(null, file.getAbsolutePath(), COM_MELSATRA_EXTRADATA_SOURCE_TYPE.FILE);
            source.open("r");
            result.putString("url", file.getAbsolutePath());
            result.putInt("url_type", COM_MELSATRA_EXTRADATA_SOURCE_TYPE.FILE.getValue());
            // The time stored here is what later cache hits and isFileHasChanged compare against.
            result.setFileLastModifiedTime(file.lastModified());
            Log.i("qpn", "lastModifiedTime:" + file.lastModified());
            readFromStream(source, result);
            instanceCache.put(file.getAbsolutePath(), result);
        } catch (UnsupportedExtraDataVersionException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (source != null) {
                try {
                    source.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Performs no I/O: the object only records the URL and its type, leaves has_data unset and is
     * cached at once. isLocalFile is false for it, so commit refuses to write.
     */
    private static ARObject loadFromUrl(String url)
    {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        if (instanceCache.get(url) != null) {
            return instanceCache.get(url);
        }
        ARObject result = new ARObject();
        result.filePath = url;
        result.putString("url", url);
        result.putInt("url_type", COM_MELSATRA_EXTRADATA_SOURCE_TYPE.URL.getValue());
        result.setFileLastModifiedTime(-1);
        instanceCache.put(url, result);
        return result;
    }

    /**
     * Records only where the thumbnail bytes are; loadThumbnailData and syncParseThumbnailData
     * read them later.
     */
    private static void putThumbnailInfo(ARObject arObject, int byteLength, long byteOffset)
    {
        arObject.putBoolean("has_thumbnail_data", true);
        arObject.putInt("video_thumbnail_length", byteLength);
        arObject.putLong("video_thumbnail_position", byteOffset);
    }

    /**
     * Copies the version, file type and two nested groups of getter values into a Data tree and
     * serialises it with Gson; parseJsonMetadata performs the reverse mapping, so the two must
     * change together.
     */
    private static String toJson(ARObject obj) {
        Gson gson = new Gson();
        Data data = new Data();
        data.a = obj.getVersion();
        data.b = obj.getFileType();

        data.c = new Data.Info();
        data.c.a = obj.getOrientation();
        data.c.b = obj.getSerialNumber();
        data.c.c = obj.getCreationTime();
        data.c.d = obj.getExportTime();
        data.c.e = obj.getIp();
        data.c.f = obj.getCameraType();
        data.c.g = obj.getFWVersion();
        data.c.h = obj.getMediaOffset();
        data.c.i = obj.getGps();
        data.c.j = obj.getGyro();

        data.d = new Data.ExtraData();
        data.d.a = obj.getFilter();
        data.d.b = obj.getBeFilter();
        data.d.c = obj.isRmPurple();
        data.d.d = obj.getEuler();
        data.d.e = obj.isGyroEnabled();
        data.d.f = obj.isEulerEnabled();

        return gson.toJson(data);
    }

    /**
     * Records only the gyro block location; the bytes are read later by the gyro load methods.
     */
    private static void putVideoGyroInfo(ARObject obj, int byteLength, long byteOffset) {
        obj.putBoolean("has_video_gyro_data", true);
        obj.putInt("video_gyro_data_length", byteLength);
        obj.putLong("video_gyro_data_position", byteOffset);
    }

    /**
     * Used for a null URL: the object is not cached and carries the URL source type, so
     * isWritableFile is false and commit refuses it.
     */
    private static ARObject createEmptyUrlObject() {
        ARObject obj = new ARObject();
        obj.putInt("url_type", COM_MELSATRA_EXTRADATA_SOURCE_TYPE.URL.getValue());
        obj.setFileLastModifiedTime(-1);
        return obj;
    }

    /**
     * Prefers the payload already held by obj; otherwise loads it from old's recorded location
     * through the same open source and drops old's copy. A null result means neither had one, and
     * writeVersion3 then omits the block. The load must happen before writeVersion3 truncates the
     * file.
     */
    private static ByteString mergeVideoGyroData(ExtraDataFile source, ARObject old, ARObject obj) {
        ByteString newGyroData = obj.getVideoGyroData();
        if (newGyroData != null) {
            return newGyroData;
        }
        old.loadVideoGyroData(source);

        ByteString oldGyroData = old.getVideoGyroData();
        old.releaseVideoGyroData();

        if (oldGyroData != null) {
            return oldGyroData;
        }
        return null;
    }

    /**
     * Same choice as mergeVideoGyroData, for the extended thumbnail block; old is a temporary
     * object, so its copy is not released.
     */
    private static ByteString mergeExtThumbnailData(ExtraDataFile source, ARObject old, ARObject obj) {
        ByteString newGyroData = obj.getExtThumbnailData();
        if (newGyroData != null) {
            return newGyroData;
        }
        old.loadExtThumbnailData(source);

        ByteString oldGyroData = old.getExtThumbnailData();

        if (oldGyroData != null) {
            return oldGyroData;
        }
        return null;
    }

    /**
     * Same choice as mergeVideoGyroData, for the exposure time block.
     */
    private static ByteString mergeExposureTimeData(ExtraDataFile source, ARObject old, ARObject obj) {
        ByteString newGyroData = obj.getExposureTimeData();
        if (newGyroData != null) {
            return newGyroData;
        }
        old.loadExposureTimeData(source);

        ByteString oldGyroData = old.getExposureTimeData();

        if (oldGyroData != null) {
            return oldGyroData;
        }
        return null;
    }

    /**
     * Unlike the other merge helpers, this one reads the old thumbnail even when obj already holds
     * one, then releases it from old and returns obj's copy first.
     */
    private static ByteString mergeThumbnailData(ExtraDataFile source, ARObject old, ARObject obj) {
        old.loadThumbnailData(source);

        ByteString oldGyroData = old.getThumbnailData();
        ByteString newThumbnailData = obj.getThumbnailData();

        // 读完后释放旧实例中的封面buffer
        old.releaseThumbnailData();
        // 优先返回obj中的buffer对象
        if (newThumbnailData != null) {
            return newThumbnailData;
        }
        return oldGyroData != null ? oldGyroData : null;
    }

    /**
     * Returns false when no thumbnail location is recorded or the data is in AIR layout; otherwise
     * returns true, including when the read throws, so true does not prove the bytes were set.
     */
    private boolean loadThumbnailData(ExtraDataFile file) {
        if (this.hasThumbnailData()) {
            int byteLength = this.getInt("video_thumbnail_length");
            long byteOffset = this.getLong("video_thumbnail_position");
            try {
                if (this.getExtraDataVersion() == FORMAT_AIR) {
                    return false;
                } else if (this.getExtraDataVersion() == FORMAT_ONE) {
                    Log.i("qpn", "thumbnail data position:" + byteOffset + " thumbnail data length:" + byteLength);
                    byte[] thumbnailByteBuffer = Utils.readByte(file, byteOffset, byteLength);
                    Log.i("qpn", "read file size:" + file.length()
                            + " thumbnailByteBuffer:" + thumbnailByteBuffer.length);
                    this.setThumbnailData(ByteString.of(thumbnailByteBuffer));
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return true;
        }
        return false;
    }

    /**
     * Reads the gyro block from its recorded location. In AIR layout the block is a protobuf
     * PBExtraData whose fields set the gyro values; in ONE layout it is raw records and the other
     * gyro values come from metadata. Returns true whenever a gyro location is recorded, even if
     * the read failed.
     */
    private boolean loadVideoGyroData(ExtraDataFile file) {
        boolean result = false;
        if (this.hasVideoGyroData()) {
            int byteLength = this.getInt("video_gyro_data_length");
            long byteOffset = this.getLong("video_gyro_data_position");
            try {
                if (this.getExtraDataVersion() == FORMAT_AIR) {
                    Log.i("qpn", "gyro data position:" + byteOffset + " gyro data length:" + byteLength);
                    byte[] buf = Utils.readByte(file, byteOffset, byteLength);
                    Log.i("qpn", "read file size:" + file.length() + " bufsize:" + buf.length);
                    PBExtraData pbGyroData = PBExtraData.ADAPTER.decode(buf);
                    this.applyPbExtraData(pbGyroData);
                } else if (this.getExtraDataVersion() == FORMAT_ONE) {
                    Log.i("qpn", "gyro data position:" + byteOffset + " gyro data length:" + byteLength);
                    byte[] gyroByteBuffer = Utils.readByte(file, byteOffset, byteLength);
                    Log.i("qpn", "read file size:" + file.length()
                            + " gyroByteBuffer:" + gyroByteBuffer.length);
                    // The raw ONE block has no header, so the first-frame timestamp from metadata
                    // serves as the time offset.
                    this.setVideoGyroTimeOffset(this.getFirstFrameTimestamp());
                    // Goes through the override below, which stores the flag only when
                    // getVersion() equals FORMAT_AIR.
                    this.setVideoGyroApply(this.getGyroCalibrateMode() != CALIBRATE_MODE_NO);
                    // 每条陀螺仪记录56字节
                    this.setVideoGyroCount(gyroByteBuffer.length / 56);
                    // The count set just above uses integer division: 5,600 bytes give 100 records
                    // and 5,650 bytes also give 100, the partial record being ignored.
                    this.setVideoGyroData(ByteString.of(gyroByteBuffer));
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            result = true;
        }
        return result;
    }

    /*
     * @param source     被读的原始文件
     * @param arObject   存储原始数据的ARObject
     * */
    private static synchronized ARObject readFromStream(
            ExtraDataFile source,
            ARObject arObject
    ) throws UnsupportedExtraDataVersionException, IOException {
        // Walks the trailer backwards from the end of source and records into arObject the layout
        // version, the metadata and each block's offset and length; only metadata is decoded here,
        // other payloads stay on disk. Being static synchronized, it shares the class lock with
        // create, commit and destroy. Throws for an unknown version and for out-of-range lengths.
        String url = arObject.getString("url");
        Log.i(TAG, "read from file,object:" + arObject.toString() + ";url:" + url);

        long filesize = source.length();
        // fileOffset marks the end of the part still to parse and moves toward the file start as
        // each section is consumed.
        long fileOffset = filesize;
        int version;
        // 先读末尾32字节Uuid，判断是否包含ExtraData，如果有，再读版本信息
        int uuid1Offset = ExtraDataReader.readUuid1Offset(source, fileOffset);
        // A negative value means no trailer marker was found; a positive one counts bytes that
        // follow the trailer and are skipped.
        if (uuid1Offset < 0) {
            arObject.putBoolean("has_data", false);
            Log.i(TAG, "read failed,uuid1offset < 0");
            return arObject;
        } else {
            if (uuid1Offset > 0) {
                // Example: a 10,000-byte file with uuid1Offset 16 puts the trailer end at 9,984.
                fileOffset = fileOffset - uuid1Offset;
            }
            // has_data is what isFreshFile reads; commit uses it to decide whether its version
            // argument applies.
            arObject.putBoolean("has_data", true);
            version = ExtraDataReader.readVersion(source, fileOffset);
            // 判断版本，然后读对应版本数据
            if (version == FORMAT_AIR) {
                Log.i(TAG, "read AIR Version");
                arObject.putInt("extra_data_version", FORMAT_AIR);
                // 读json数据
                int jsonLength = ExtraDataReader.readJsonLength(source, fileOffset); // 读json长度
                // Rejects a negative length or one larger than the bytes before the trailer end,
                // before any string of that length is read.
                checkBlockLength(jsonLength, fileOffset);
                String json = Utils.readString(source, ExtraDataReader.jsonPosition(fileOffset, jsonLength), jsonLength);// 读json字符串
                parseJsonMetadata(arObject, json);

                // 读PB陀螺仪数据
                final int GUPRO_UUID_LENGTH = 32;
                final int JSON_UUID_LENGTH_LENGTH = 4;
                final int VERSION_LENGTH = 4;
                // Steps back over the marker (32), JSON length (4), version (4) and the JSON
                // itself. Example: end 9,984 with a 200-byte JSON leaves 9,744 as the end of the
                // gyro section.
                fileOffset = fileOffset - GUPRO_UUID_LENGTH - JSON_UUID_LENGTH_LENGTH - VERSION_LENGTH - jsonLength;

                int uuid2Offset = ExtraDataReader.readUuid2Offset(source, fileOffset);
                // No second marker means no gyro section; the object keeps only the JSON metadata.
                if (uuid2Offset < 0) {
                    return arObject;
                } else if (uuid2Offset > 0) {
                    fileOffset = fileOffset - uuid2Offset;
                    Log.e(TAG, "uuid2 offset 不为0!!");
                }

                // Only the location is stored here; the gyro load methods decode the protobuf
                // later.
                int data2Length = ExtraDataReader.readGyroDataLength(source, fileOffset);
                checkBlockLength(data2Length, fileOffset);
                long data2Position = ExtraDataReader.gyroDataPosition(fileOffset, data2Length);
                Log.i("qpn", "read ok uuid2offset:" + uuid2Offset + " uuid2EndPosition:" + fileOffset + " data2Length:" + data2Length + " data2Position:" + data2Position);
                putVideoGyroInfo(arObject, data2Length, data2Position);
            } else if (version == FORMAT_ONE) {
                Log.i(TAG, "read ONE version");
                arObject.putInt("extra_data_version", FORMAT_ONE);
                // read total size and block data
                int totalSize = ExtraDataReader.readTotalSize(source, fileOffset);
                // total_size spans every block plus the 72-byte tail; writeVersion3 truncates at
                // file length minus this value.
                checkBlockLength(totalSize, fileOffset);
                arObject.putInt("total_size", totalSize);
                Log.i("qpn","Total size:" + totalSize + ";fileEndPosition:" + fileOffset + ";fileLength:" + filesize);

                // uuid(32) + version(4) + total size(4) + 32字节占位
                long extraDataEndPosition = fileOffset - 32 - 4 - 4 - 32;
                // Blocks lie between the trailer start and the 72-byte tail (32 padding, 4 size, 4
                // version, 32 marker). Example: end 9,984 and total size 572 give a block region
                // from 9,412 to 9,912.
                long extraDataStartPosition = fileOffset - totalSize;
                long globalDataEndPosition = extraDataEndPosition;
                long globalDataStartPosition = extraDataStartPosition;
                // Each pass consumes one block from the end: a 6-byte footer (format, type, size)
                // is read and its payload sits just before it, so blocks are found last-written
                // first.
                while (globalDataStartPosition < globalDataEndPosition) {
                    Log.i("while", "finishPosition:" + globalDataStartPosition + " readDataPosition:" + globalDataEndPosition + ";obj:" + arObject.toString());
                    // 每个数据块末尾: format(1) + type(1) + size(4)
                    long indexDataEndPosition = globalDataEndPosition - 4 - 1 - 1;
                    // The footer starts 6 bytes before the current end; if that falls before the
                    // region start the walk stops, keeping the blocks already recorded.
                    if (indexDataEndPosition < globalDataStartPosition) {
                        Log.e(TAG, "block index out of range:" + indexDataEndPosition);
                        break;
                    }
                    // Byte 0 holds the format, byte 1 the type and bytes 2 to 5 the payload size.
                    byte[] indexData = Utils.readByte(source, indexDataEndPosition, 6);
                    int dataFormat = Utils.toInteger(indexData, 0, 1);
                    int dataType = Utils.toInteger(indexData, 1, 1);
                    int dataSize = Utils.toInteger(indexData, 2, 4);
                    // A negative size or a payload reaching past the region start ends the walk
                    // instead of throwing, so blocks already found stay recorded.
                    if (dataSize < 0 || indexDataEndPosition - dataSize < globalDataStartPosition) {
                        Log.e(TAG, "block size out of range:" + dataSize);
                        break;
                    }
                    // Example: region 9,412 to 9,912 with a metadata footer at 9,906 and size 300
                    // puts the payload at 9,606, which becomes the new end, so the next footer is
                    // read at 9,600.
                    if (dataType == TYPE_META_DATA) {
                        Log.i(TAG, "find metadata");
                        long byteOffset = indexDataEndPosition - dataSize;
                        // Metadata is the only block decoded during the walk; later payload reads
                        // depend on its values, such as the first-frame timestamp.
                        parseMetaDataBlock(source, arObject, dataSize, byteOffset);
                        globalDataEndPosition =  byteOffset;
                    } else if (dataType == TYPE_THUMBNAIL_DATA) {
                        Log.i(TAG, "find thumbnail");
                        long byteOffset = indexDataEndPosition - dataSize;
                        putThumbnailInfo(arObject, dataSize, byteOffset);
                        globalDataEndPosition = byteOffset;
                    } else if (dataType == TYPE_GYRO_DATA) {
                        Log.i(TAG, "find gyro data");
                        long byteOffset = indexDataEndPosition - dataSize;
                        putVideoGyroInfo(arObject, dataSize, byteOffset);
                        globalDataEndPosition = byteOffset;
                    } else if (dataType == TYPE_EXPOSURE_TIME_DATA) {
                        Log.i(TAG, "find exposure time");
                        long byteOffset = indexDataEndPosition - dataSize;
                        putExposureTimeInfo(arObject, dataSize, byteOffset);
                        globalDataEndPosition = byteOffset;
                    } else if (dataType == TYPE_EXT_THUMBNAIL_DATA) {
                        Log.i(TAG, "find ext thumbnail data");
                        long byteOffset = indexDataEndPosition - dataSize;
                        putExtThumbnailInfo(arObject, dataSize, byteOffset);
                        globalDataEndPosition = byteOffset;
                    } else {
                        // Unknown types are skipped by their size so the blocks before them are
                        // still found.
                        Log.i(TAG, "find unsupported data");
                        globalDataEndPosition = indexDataEndPosition - dataSize;
                    }
                    Log.i("qpn", "sizeN:" + dataSize + " typeN:" + dataType + " formatN:" + dataFormat);
                }
            } else {
                // Callers catch and print this; the object keeps has_data true but no
                // extra_data_version is stored.
                throw new UnsupportedExtraDataVersionException("unsupport extra data version:" + version + " to decode!!");
            }
            return arObject;
        }
    }

    /**
     * Accepts 0 through limit inclusive. Example: limit 9,984 with length 10,000 throws
     * IOException, and so does -1.
     */
    private static void checkBlockLength(long length, long limit) throws IOException {
        if (length < 0 || length > limit) {
            throw new IOException("extra data length out of range:" + length);
        }
    }

    /**
     * The metadata flag is set before parsing, so it stays true even when the JSON is malformed;
     * any parse exception is printed and swallowed, leaving the values already set. Groups absent
     * from the JSON are skipped, keeping existing values.
     */
    private static void parseJsonMetadata(ARObject arObject, String json) {

        Log.i(TAG, "Json:" + json);
        Gson gson = new Gson();
        try {
            arObject.putBoolean("has_has_extra_meta_data", true);
            // TypeToken passes the full generic Data type to Gson.
            Data data = gson.fromJson(json, new TypeToken<Data>(){}.getType());
            arObject.setVersion(data.a);
            arObject.setFileType(data.b);
            if (data.c != null) {
                arObject.setOrientation(data.c.a);
                arObject.setSerialNumber(data.c.b);
                arObject.setCreationTime(data.c.c);
                arObject.setExportTime(data.c.d);
                arObject.setIp(data.c.e);
                arObject.setCameraType(data.c.f);
                arObject.setFWVersion(data.c.g);
                arObject.setMediaOffset(data.c.h);
                arObject.setGps(data.c.i);
                arObject.setGyro(data.c.j);
            }
            if (data.d != null) {
                arObject.setFilter(data.d.a);
                arObject.setBeFilter(data.d.b);
                arObject.setRmPurple(data.d.c);
                arObject.setEuler(data.d.d);
                arObject.setGyroEnabled(data.d.e);
                arObject.setEulerEnabled(data.d.f);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Records the metadata location, then decodes the block as ExtraMetadata and copies its
     * fields; a decode failure propagates as IOException to readFromStream's caller.
     */
    private static void parseMetaDataBlock(ExtraDataFile source,
                                           ARObject arObject,
                                           int byteLength,
                                           long byteOffset) throws IOException {
        // 读元数据buffer
        byte[] buf = Utils.readByte(source, byteOffset, byteLength);
        arObject.putBoolean("has_has_extra_meta_data", true);
        arObject.putInt("extra_meta_data_length", byteLength);
        arObject.putLong("extra_meta_data_position", byteOffset);
        ExtraMetadata extraMetadata = ExtraMetadata.ADAPTER.decode(buf);
        readFromExtraMetadata(extraMetadata, arObject);
    }

    /**
     * Copies only the fields present in the message, so applying a partial message over an
     * existing object keeps all other values; write() relies on this to overlay caller metadata on
     * what the file already holds.
     */
    public static synchronized void readFromExtraMetadata(ExtraMetadata extraMetadata, ARObject obj) {
        obj.putBoolean("has_has_extra_meta_data", true);

        if (extraMetadata.camera_type != null) {
            obj.setCameraType(extraMetadata.camera_type);
        }
        if (extraMetadata.creation_time != null) {
            obj.setCreationTime(extraMetadata.creation_time);
        }
        // Dimension and image translate are set only when both coordinates are present.
        if (extraMetadata.dimension != null && extraMetadata.dimension.x != null && extraMetadata.dimension.y != null) {
            obj.setDimension(extraMetadata.dimension.x, extraMetadata.dimension.y);
        }
        if (extraMetadata.export_time != null) {
            obj.setExportTime(extraMetadata.export_time);
        }

        if (extraMetadata.file_size != null) {
            obj.setFileSize(extraMetadata.file_size);
        }

        if (extraMetadata.file_type != null) {
            obj.setFileType(extraMetadata.file_type);
        }

        if (extraMetadata.first_frame_timestamp != null) {
            obj.setFirstFrameTimestamp(extraMetadata.first_frame_timestamp);
        }

        if (extraMetadata.frame_rate != null) {
            obj.setFrameRate(extraMetadata.frame_rate);
        }

        if (extraMetadata.fw_version != null) {
            obj.setFWVersion(extraMetadata.fw_version);
        }

        if (extraMetadata.gamma_mode != null) {
            obj.setGammaMode(extraMetadata.gamma_mode);
        }

        if (extraMetadata.gps != null) {
            obj.setGps(Gps.create(extraMetadata.gps));
        }

        if (extraMetadata.gyro != null) {
            // The gyro type is taken from camera_type in this same message, so a message with gyro
            // but no camera_type yields AIR.
            obj.setGyro(Gyro.create(extraMetadata.gyro, parseGyroType(extraMetadata.camera_type)));
        }

        if (extraMetadata.hdr_identifier != null) {
            obj.setHDRIdentifier(extraMetadata.hdr_identifier);
        }

        if (extraMetadata.hdr_state != null) {
            obj.setHDRState(extraMetadata.hdr_state.getValue());
        }

        if (extraMetadata.image_translate != null && extraMetadata.image_translate.x != null && extraMetadata.image_translate.y != null) {
            obj.setImageTranslate(extraMetadata.image_translate.x, extraMetadata.image_translate.y);
        }

        if (extraMetadata.ip != null) {
            obj.setIp(extraMetadata.ip);
        }

        if (extraMetadata.offset != null) {
            obj.setMediaOffset(extraMetadata.offset);
        }

        if (extraMetadata.orientation != null) {
            obj.setOrientation(Orientation.create(extraMetadata.orientation));
        }

        if (extraMetadata.original_offset != null) {
            obj.setOriginalOffset(extraMetadata.original_offset);
        }

        // User options are nested; each present option is applied on its own.
        if (extraMetadata.user_options != null) {
            if (extraMetadata.user_options.filter != null) {
                obj.setFilter(extraMetadata.user_options.filter);
            }

            if (extraMetadata.user_options.befilter != null) {
                obj.setBeFilter(extraMetadata.user_options.befilter);
            }

            if (extraMetadata.user_options.euler != null) {
                obj.setEuler(Euler.create(extraMetadata.user_options.euler));
            }

            if (extraMetadata.user_options.rm_purple != null) {
                obj.setRmPurple(extraMetadata.user_options.rm_purple);
            }

            if (extraMetadata.user_options.gyro_calibrate_mode != null) {
                obj.setGyroCalibrateMode(extraMetadata.user_options.gyro_calibrate_mode);
            }

            if (extraMetadata.user_options.euler_enable != null) {
                obj.setEulerEnabled(extraMetadata.user_options.euler_enable);
            }

            if (extraMetadata.user_options.logo_type != null) {
                obj.setLogoType(extraMetadata.user_options.logo_type.getValue());
            }

            if (extraMetadata.user_options.adjustFilters != null) {
                obj.setAdjustFilters(extraMetadata.user_options.adjustFilters);
            }

            if (extraMetadata.user_options.lut_filter != null) {
                obj.setLutFilter(extraMetadata.user_options.lut_filter);
            }

            if (extraMetadata.user_options.offset_convert_states != null) {
                obj.setOffsetConvertStates(extraMetadata.user_options.offset_convert_states);
            }
        }

        if (extraMetadata.serial_number != null) {
            obj.setSerialNumber(extraMetadata.serial_number);
        }

        if (extraMetadata.total_time != null) {
            obj.setTotalTime(extraMetadata.total_time);
        }

        if (extraMetadata.trigger_source != null) {
            obj.setTriggerSource(extraMetadata.trigger_source.getValue());
        }

        // Index and timestamp are applied independently of each other.
        if (extraMetadata.thumbnail_gyro_index != null) {
            if (extraMetadata.thumbnail_gyro_index.index != null) {
                obj.setThumbGyroIndex(extraMetadata.thumbnail_gyro_index.index);
            }
            if (extraMetadata.thumbnail_gyro_index.timestamp != null) {
                obj.setThumbGyroTimestamp(extraMetadata.thumbnail_gyro_index.timestamp);
            }
        }

        if (extraMetadata.rolling_shutter_time != null) {
            obj.setRollShutterTime(extraMetadata.rolling_shutter_time);
        }
        // Group type, index and identifier are applied independently of each other.
        if (extraMetadata.file_group_info != null) {
            if (extraMetadata.file_group_info.type != null) {
                obj.setSubMediaType(extraMetadata.file_group_info.type.getValue());
            }
            if (extraMetadata.file_group_info.index != null) {
                obj.setFileGroupIndex(extraMetadata.file_group_info.index);
            }
            if (extraMetadata.file_group_info.identify != null) {
                obj.setFileGroupIdentify(extraMetadata.file_group_info.identify);
            }
        }

        if (extraMetadata.window_crop_info != null) {
            obj.setWindowCropInfo(extraMetadata.window_crop_info);
        }
        if (extraMetadata.gyro_timestamp != null) {
            obj.setGyroTimestamp(extraMetadata.gyro_timestamp);
        }
        if (extraMetadata.is_has_gyro_timestamp != null) {
            obj.setIsHasGyroTimestamp(extraMetadata.is_has_gyro_timestamp);
        }
    }

    /**
     * Case-insensitive substring match on the camera type. Example: "X-One2" gives ONEX, "X-One"
     * gives ONE, and null or any other value gives AIR.
     */
    private static Gyro.GyroType parseGyroType(String cameraType) {
        if (cameraType == null) {
            return Gyro.GyroType.AIR;
        }
        // "one2"也包含"one", 需要先判断
        if (cameraType.toLowerCase().contains("one2")) {
            return Gyro.GyroType.ONEX;
        }
        if (cameraType.toLowerCase().contains("one")) {
            return Gyro.GyroType.ONE;
        }
        return Gyro.GyroType.AIR;
    }

    /**
     * Copies every gyro field from the decoded AIR block into this object; encodeGyroData builds
     * the same message back, so the two must cover the same fields.
     */
    private void applyPbExtraData(
            PBExtraData data
    ) {
        Log.i(TAG, "pbExtraData:" + data.gyrodata.toString());
        this.setVideoGyroTimeOffset(data.gyrodata.timeoffset);
        this.setVideoGyroApply(data.gyrodata.isApply);
        this.setVideoGyroCount(data.gyrodata.count);
        this.setVideoGyroDataType(data.gyrodata.type.getValue());
        this.setVideoGyroData(data.gyrodata.gyroData);
    }

    /**
     * Used by writeVersion2 to serialise the current gyro settings and samples as one PBExtraData
     * message.
     */
    private static byte[] encodeGyroData(ARObject obj) {
        PBGyroData pbGyroData = new PBGyroData.Builder()
                .timeoffset(obj.getVideoGyroTimeOffset())
                .isApply(obj.isVideoGyroApply())
                .count(obj.getVideoGyroCount())
                .type(PBGyroDataType.fromValue(obj.getVideoGyroDataType()))
                .gyroData(obj.getVideoGyroData())
                .build();
        PBExtraData pbExtraData = new PBExtraData(pbGyroData);
        byte[] gyroDataBuf = PBExtraData.ADAPTER.encode(pbExtraData);
        return gyroDataBuf;
    }

    // 自动选择创建ARObject的方式
    public static ARObject create(String url)
    {
        // With no Context, an asset URL resolves only if it is already cached; otherwise
        // loadFromAsset returns null.
        return create(null, url);
    }

    /**
     * 自动选择创建ARObject的方式
     * @param context asset访问要用
     * @param url assert://xxx.mp4 | http xxx.mp4
     */
    public static synchronized ARObject create(Context context, String url)
    {
        // 如果路径为空, 直接返回一个空的ARObject对象
        if (url == null)
        {
            return createEmptyUrlObject();
        }
        // 根据url的格式选择创建的方式
        if (url.toLowerCase().startsWith("http"))
        {
            // Prefix checks ignore case and "https" also matches "http"; any other string,
            // including a content Uri in string form, is treated as a file path.
            return loadFromUrl(url);
        }
        else if (url.toLowerCase().startsWith("asset"))
        {
            return loadFromAsset(context, url);
        }
        else
        {
            return loadFromFile(new File(url));
        }
    }

    /**
     * Like loadFromAsset but reads through a Uri source; the cache key is outputUri.toString(),
     * and the cache is checked before the null checks.
     */
    public static synchronized ARObject create(Context context, Uri outputUri) {
        if (outputUri != null && instanceCache.get(outputUri.toString()) != null) {
            return instanceCache.get(outputUri.toString());
        }
        if (context == null || outputUri == null)
        {
            return null;
        }
        ARObject result = new ARObject();
        result.filePath = outputUri.toString();
        ExtraDataFile source = null;
        try {
            source = ExtraDataSourceFactory.create(context, outputUri.toString(), COM_MELSATRA_EXTRADATA_SOURCE_TYPE.URI);
            source.open("r");
            result.putString("url", outputUri.toString());
            result.putInt("url_type", COM_MELSATRA_EXTRADATA_SOURCE_TYPE.URI.getValue());
            result.contextRef = new WeakReference<Context>(context);
            // Uri sources have no modification time here, so -1 is stored as for assets.
            result.setFileLastModifiedTime(-1);
            readFromStream(source, result);
            instanceCache.put(outputUri.toString(), result);
        } catch (UnsupportedExtraDataVersionException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (source != null) {
                try {
                    source.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * The AIR layout applies only when the file has no trailer yet; an existing trailer keeps its
     * own layout.
     */
    public void commit() {
        commit(FORMAT_AIR);
    }

    /**
     *
     * @param commitVersion 希望写的格式版本号(AIR版: 2; ONE版: 3)
     */
    public void commit(int commitVersion) {
        // Locks the same monitor as the static synchronized methods, so a commit cannot interleave
        // with a create, a destroy or another commit.
        synchronized (this.getClass()) {
            // Empty and http URLs are rejected first; the type check next also rejects asset and
            // http sources, which cannot be written.
            if (!isLocalFile()) {
                Log.e("error", "url:" + this.getString("url") + " can't commit!");
                return;
            }
            if (!isWritableFile()) {
                Log.e("error", "url:" + this.getString("url") + " can't commit!");
                return;
            }
            // 如果原始文件中没有extra data, 根据传入的参数指定写入的数据格式
            if (isFreshFile()) {
                // Example: commit(FORMAT_AIR) on a file that already has a ONE trailer still
                // writes version 3, because the stored version wins.
                this.putInt("extra_data_version", commitVersion);
            }
            if (this.getExtraDataVersion() == FORMAT_AIR) {
                writeVersion2();
            } else if (this.getExtraDataVersion() == FORMAT_ONE) {
                writeVersion3();
            } else {
                Log.e("error", "extra data version:" + this.getExtraDataVersion() + " can't commit!");
            }
        }
    }

    /**
     * Writes the AIR layout: an optional gyro section (protobuf, its length, 8 zero bytes, a
     * marker string) followed by the JSON section (JSON, its length, the version, a marker
     * string). Everything from the start position to the file end is cut before writing.
     */
    private void writeVersion2() {
        ExtraDataFile source = null;
        try {
            String json = toJson(this);
            if (isFreshFile()) {
                Log.i("qpn", "write json data:" + json);
            }
            source = this.openSource();
            source.open("rw");
            // JSON text, then its byte length in the platform default charset, the version
            // constant and the marker, as one string.
            String data1 = json + Utils.Bytes2HexString(Utils.IntToByteArray(json.getBytes().length)) + Utils.Bytes2HexString(ExtraDataConstant.VER) + "8db42d694ccc418790edff439fe026bf";

            long fileOffset;
            // A fresh file gets the trailer appended at its end; otherwise the rewrite starts
            // where the existing trailer begins.
            if (isFreshFile()) {
                fileOffset = source.length();
            } else {
                fileOffset = ExtraDataReader.findExtraDataStart(source);
            }
            // The gyro section is written only while the payload itself is held in memory; the
            // static write helpers call syncParseVideoGyroData before commit, which sets it.
            if (this.containsKey("video_gyro_data")) {
                byte[] gyroDataBuf = encodeGyroData(this);
                Log.i("qpn", "write gyroDataBuf:" + gyroDataBuf.length);
                // For an existing trailer, writing restarts at the position findGyroDataStart
                // reports when it is positive, otherwise at the trailer start.
                if (!isFreshFile()) {
                    long gyroDataEndPosition = ExtraDataReader.findGyroDataStart(source, fileOffset);
                    if (gyroDataEndPosition > 0) {
                        fileOffset = gyroDataEndPosition;
                    }
                }
                // Truncating first removes the old sections, so the new trailer ends exactly at
                // the file end, where readFromStream looks for it.
                source.setLength(fileOffset);
                source.seek(fileOffset);
                source.writeBytes(gyroDataBuf);
                source.writeString(Utils.Bytes2HexString(Utils.IntToByteArray(gyroDataBuf.length)));
                source.writeBytes(new byte[8]);
                source.writeString("9c792b1ac55c40418d36ffb0d1d16b58");
            } else {
                // Without gyro data the truncation at the trailer start also drops any previous
                // gyro section.
                source.setLength(fileOffset);
                source.seek(fileOffset);
            }
            source.writeString(data1);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (source != null) {
                try {
                    source.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Writes the ONE layout. The current trailer is parsed into a temporary object to learn its
     * size and block locations, payloads missing from this object are copied from it, then the
     * file is cut at the old trailer start and rebuilt. Blocks go in the order extended thumbnail,
     * exposure, gyro, thumbnail, metadata, then the 72-byte tail, so the backward reader meets
     * metadata first.
     */
    private void writeVersion3() {
        ARObject oldInstance = new ARObject();
        ExtraDataFile source = null;
        try {
            source = openSource();
            source.open("rw");
            // 优先使用当前对象中的Extra Data Block数据, 没有才从原始文件中读取
            readFromStream(source, oldInstance);

            // All four merges must run before setLength below, since they read old payloads from
            // the part about to be cut.
            ByteString gyroData = mergeVideoGyroData(source, oldInstance, this);
            ByteString thumbnailData = mergeThumbnailData(source, oldInstance, this);
            ByteString extThumbnailData = mergeExtThumbnailData(source, oldInstance, this);
            ByteString exposureTimeData = mergeExposureTimeData(source, oldInstance, this);

            // Metadata is rebuilt from this object's current fields rather than copied from the
            // file.
            ExtraMetadata extraMetadata = bundleToExtraMetadata(this);
            byte[] extraMetadataBuffer = ExtraMetadata.ADAPTER.encode(extraMetadata);
            // 所有数据块(含每块的format/type/size)的总大小
            int totalSize = 0;
            // 新的EDB的起始地址
            long byteOffset = source.length() - oldInstance.getInt("total_size");
            // 在这里截断
            source.setLength(byteOffset);
            // 定位并重写新的EDB结构
            source.seek(byteOffset);

            // Each block adds its payload plus a 6-byte footer to totalSize; example: a 1,000-byte
            // block adds 1,006. Payload blocks get format byte 0, metadata gets 1.
            if (extThumbnailData != null) {
                totalSize += extThumbnailData.size() + 0 + 1 + 1 + 4;
                source.writeBytes(extThumbnailData.toByteArray());
                source.writeByte(0);
                source.writeByte(TYPE_EXT_THUMBNAIL_DATA);
                source.writeString(Utils.Bytes2HexString(Utils.IntToByteArray(extThumbnailData.size())));
            }

            if (exposureTimeData != null) {
                totalSize += exposureTimeData.size() + 1 + 1 + 4;
                source.writeBytes(exposureTimeData.toByteArray());
                source.writeByte(0);
                source.writeByte(TYPE_EXPOSURE_TIME_DATA);
                source.writeString(Utils.Bytes2HexString(Utils.IntToByteArray(exposureTimeData.size())));
            }

            if (gyroData != null) {
                totalSize += gyroData.size() + 1 + 1 + 4;
                source.writeBytes(gyroData.toByteArray());
                source.writeByte(0);
                source.writeByte(TYPE_GYRO_DATA);
                source.writeString(Utils.Bytes2HexString(Utils.IntToByteArray(gyroData.size())));
            }

            if (thumbnailData != null) {
                totalSize += thumbnailData.size() + 1 + 1 + 4;
                source.writeBytes(thumbnailData.toByteArray());
                source.writeByte(0);
                source.writeByte(TYPE_THUMBNAIL_DATA);
                source.writeString(Utils.Bytes2HexString(Utils.IntToByteArray(thumbnailData.size())));
            }

            // Metadata is written last so readFromStream, walking backwards, decodes it before
            // reaching any payload block.
            source.writeBytes(extraMetadataBuffer);
            source.writeByte(1);
            source.writeByte(TYPE_META_DATA);
            source.writeString(Utils.Bytes2HexString(Utils.IntToByteArray(extraMetadataBuffer.length)));
            totalSize += extraMetadataBuffer.length + 1 + 1 + 4;

            // 32字节占位, 然后是总大小(含尾部32 + 4 + 4 + 32字节)、版本号和uuid
            byte[] globalData = new byte[32];
            source.writeBytes(globalData);
            // Example: blocks totalling 1,312 bytes give 1,384 here, and readFromStream
            // subtracting 1,384 from the trailer end lands on the first block.
            source.writeString(Utils.Bytes2HexString(Utils.IntToByteArray(totalSize + 32 + 4 + 4 + 32)));
            source.writeString(Utils.Bytes2HexString(ExtraDataConstant.VER3));
            source.writeString("8db42d694ccc418790edff439fe026bf");

        } catch (UnsupportedExtraDataVersionException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (source != null) {
                try {
                    source.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * A URL counts as local when it is non-empty and does not start with "http" in any case, so
     * asset and Uri objects count as local too.
     */
    public boolean isLocalFile()
    {
        String url = this.getString("url");
        return !TextUtils.isEmpty(url) && !url.toLowerCase().startsWith("http");
    }

    /**
     * Returns filePath rather than the stored "url" value; see that field for which loaders set
     * it.
     */
    public String getUrl()
    {
        return filePath;
    }

    /**
     * Removes the first cache entry holding this exact instance; the object stays usable, but the
     * next create for its key parses the source again.
     */
    public static synchronized void destroy(ARObject object) {
        Iterator iterator = instanceCache.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();

            if (entry.getValue() == object) {
                iterator.remove();
                break;
            }
        }
    }

    public boolean hasThumbnailData()
    {
        return this.getBoolean("has_thumbnail_data");
    }

    public boolean hasVideoGyroData()
    {
        return this.getBoolean("has_video_gyro_data");
    }

    public boolean hasExtThumbnailData() {
        return this.getBoolean("has_ext_thumbnail_data");
    }

    public boolean hasExposureTimeData() {
        return this.getBoolean("has_exposure_time_data");
    }

    public boolean hasExtraMetaData() {
        return this.getBoolean("has_has_extra_meta_data");
    }

    /**
     * Only file and Uri sources are writable; a missing type reads as -1 and fails both tests.
     */
    public boolean isWritableFile() {
        int urlType = this.getInt("url_type", -1);
        return urlType == COM_MELSATRA_EXTRADATA_SOURCE_TYPE.FILE.getValue()
                || urlType == COM_MELSATRA_EXTRADATA_SOURCE_TYPE.URI.getValue();
    }

    /**
     * True when this object's URL is no longer cached or the file's current modification time
     * differs from the cached one. File.lastModified returns 0 for a path that does not exist, so
     * asset and Uri objects, stored with -1, compare as changed when their URL names no file on
     * disk.
     */
    public boolean isFileHasChanged() {
        synchronized (ARObject.class) {
            String url = this.getString("url");
            return instanceCache.get(url) == null
                    || new File(url).lastModified() != instanceCache.get(url).getFileLastModifiedTime();
        }
    }

    /**
     * True when no trailer marker was found during the last parse.
     */
    public boolean isFreshFile() {
        return !this.getBoolean("has_data");
    }

    /**
     * Alias of the calibrate mode; setVideoGyroMode is the matching setter.
     */
    public int getVideoGyroMode()
    {
        return this.getGyroCalibrateMode();
    }

    /**
     * The parse runs on this instance's executor thread and finish() is called there afterwards,
     * not on the caller's thread; I/O errors caught inside the parse still lead to finish().
     */
    public void asyncParseVideoGyroData(AsyncCallback asyncCallback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                syncParseVideoGyroData();

                if (asyncCallback != null) {
                    asyncCallback.finish();
                }
            }
        });
    }

    public void asyncParseThumbnailData(AsyncCallback asyncCallback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                syncParseThumbnailData();

                if (asyncCallback != null) {
                    asyncCallback.finish();
                }
            }
        });
    }

    public void asyncParseExtThumbnailData(AsyncCallback asyncCallback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                syncParseExtThumbnailData();

                if (asyncCallback != null) {
                    asyncCallback.finish();
                }
            }
        });
    }

    public void asyncParseExposureTimeData(AsyncCallback asyncCallback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                syncParseExposureTimeData();

                if (asyncCallback != null) {
                    asyncCallback.finish();
                }
            }
        });
    }

    public void asyncParse(AsyncCallback asyncCallback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                syncParse();

                if (asyncCallback != null) {
                    asyncCallback.finish();
                }
            }
        });
    }

    /**
     * Re-reads the trailer into this object, refreshing recorded offsets and metadata. When a
     * sequential handle is open it is reused and left open; otherwise a new handle is opened and
     * closed here.
     */
    public void syncParse() {
        ExtraDataFile source = null;
        try {
            source = sequentialSource != null ? sequentialSource : this.openSource();
            if (sequentialSource != source) {
                source.open("r");
            }
            readFromStream(source, this);
        } catch (UnsupportedExtraDataVersionException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (source != null && sequentialSource != source) {
                try {
                    source.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Loads the extended thumbnail from its recorded location, re-parsing the trailer first when a
     * local file has changed so the offsets match its current content. Returns true whenever a
     * location was recorded, even if reading failed.
     */
    public boolean syncParseExtThumbnailData() {
        if (hasExtThumbnailData()) {
            int byteLength = this.getInt("ext_thumbnail_data_length");
            long byteOffset = this.getLong("ext_thumbnail_data_position");
            ExtraDataFile source = null;
            try {
                source = sequentialSource == null ? this.openSource() : sequentialSource;
                if (sequentialSource != source) {
                    source.open("r");
                }
                // Re-parsing must precede the load, which reads the offsets stored in this object.
                if (this.isLocalFile() && this.isFileHasChanged()) {
                    this.syncParse();
                }
                loadExtThumbnailData(source);

            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (source != null && sequentialSource != source) {
                    try {
                        source.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Same steps as syncParseExtThumbnailData, for the exposure time block.
     */
    public boolean syncParseExposureTimeData() {
        if (hasExposureTimeData()) {
            ExtraDataFile source = null;
            try {
                source = sequentialSource == null ? this.openSource() : sequentialSource;
                if (sequentialSource != source) {
                    source.open("r");
                }
                if (this.isLocalFile() && this.isFileHasChanged()) {
                    this.syncParse();
                }
                loadExposureTimeData(source);

            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (source != null && sequentialSource != source) {
                    try {
                        source.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Returns false for AIR layout without reading; for ONE layout the locals captured above are
     * read again after syncParse, since a changed file can move the block.
     */
    public boolean syncParseThumbnailData() {
        if (hasThumbnailData()) {
            int byteLength = this.getInt("video_thumbnail_length");
            long byteOffset = this.getLong("video_thumbnail_position");
            ExtraDataFile source = null;
            try {
                source = sequentialSource == null ? this.openSource() : sequentialSource;
                if (sequentialSource != source) {
                    source.open("r");
                }
                if (this.getExtraDataVersion() == FORMAT_AIR) {
                    return false;
                } else if (this.getExtraDataVersion() == FORMAT_ONE) {
                    if (this.isLocalFile() && this.isFileHasChanged()) {
                        this.syncParse();
                        byteLength = this.getInt("video_thumbnail_length");
                        byteOffset = this.getLong("video_thumbnail_position");
                    }
                    Log.i("qpn", "thumbnail data position:" + byteOffset + " thumbnail data length:" + byteLength);
                    byte[] thumbnailByteBuffer = Utils.readByte(source, byteOffset, byteLength);
                    Log.i("qpn", "read file size:" + source.length()
                            + " thumbnailByteBuffer:" + thumbnailByteBuffer.length);
                    this.setThumbnailData(ByteString.of(thumbnailByteBuffer));
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (source != null && sequentialSource != source) {
                    try {
                        source.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Gyro counterpart of loadVideoGyroData, adding handle management and a re-parse when a local
     * file has changed. Returns true whenever a gyro location was recorded, even if reading
     * failed.
     */
    public boolean syncParseVideoGyroData() {
        boolean result = false;
        if (this.hasVideoGyroData()) {
            int byteLength = this.getInt("video_gyro_data_length");
            long byteOffset = this.getLong("video_gyro_data_position");
            ExtraDataFile source = null;
            try {
                source = sequentialSource == null ? this.openSource() : sequentialSource;
                if (sequentialSource != source) {
                    source.open("r");
                }
                if (this.isLocalFile() && this.isFileHasChanged()) {
                    this.syncParse();
                    // Read again after syncParse because a rewritten file can place the block
                    // elsewhere.
                    byteLength = this.getInt("video_gyro_data_length");
                    byteOffset = this.getLong("video_gyro_data_position");
                }

                if (this.getExtraDataVersion() == FORMAT_AIR) {
                    Log.i("qpn", "gyro data position:" + byteOffset + " gyro data length:" + byteLength);
                    byte[] buf = Utils.readByte(source, byteOffset, byteLength);
                    Log.i("qpn", "read file size:" + source.length() + " bufsize:" + buf.length);
                    PBExtraData pbGyroData = PBExtraData.ADAPTER.decode(buf);
                    this.applyPbExtraData(pbGyroData);
                } else if (this.getExtraDataVersion() == FORMAT_ONE) {
                    Log.i("qpn", "gyro data position:" + byteOffset + " gyro data length:" + byteLength);
                    byte[] gyroByteBuffer = Utils.readByte(source, byteOffset, byteLength);
                    Log.i("qpn", "read file size:" + source.length()
                            + " gyroByteBuffer:" + gyroByteBuffer.length);
                    this.setVideoGyroTimeOffset(this.getFirstFrameTimestamp());
                    this.setVideoGyroApply(this.getGyroCalibrateMode() != CALIBRATE_MODE_NO);
                    // 每条陀螺仪记录56字节
                    this.setVideoGyroCount(gyroByteBuffer.length / 56);
                    this.setVideoGyroData(ByteString.of(gyroByteBuffer));
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (source != null && sequentialSource != source) {
                    try {
                        source.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            result = true;
        }
        return result;
    }

    /**
     * Opens one read handle that later syncParse calls on this object reuse until
     * stopSequenctialRead closes it; on failure the field is reset to null and false is returned.
     */
    public boolean startSequenctialRead() {

        sequentialSource = this.openSource();
        try {
            sequentialSource.open("r");
            return true;
        } catch (IOException e) {
            sequentialSource = null;
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Closes the shared handle and clears the field even when close throws, so later parses open
     * their own handles.
     */
    public void stopSequenctialRead() {
        if (sequentialSource != null) {
            try {
                sequentialSource.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                sequentialSource = null;
            }
        }
    }

    // 释放陀螺仪
    public void releaseVideoGyroData() {
        // Only the payload is dropped; the recorded location stays, so the gyro data can be loaded
        // again.
        this.remove("video_gyro_data");
    }

    // 释放封面
    public void releaseThumbnailData() {
        this.remove("video_thumbnail_data");
    }

    public void releaseExtThumbnailData() {
        this.remove("ext_thumbnail_data");
    }

    public void releaseExposureData() {
        this.remove("exposure_time_data");
    }

    /**
     * Builds an unopened source for the stored URL and type; callers must open it before reading
     * and close it afterwards.
     */
    private ExtraDataFile openSource() {
        String url = this.getString("url");
        COM_MELSATRA_EXTRADATA_SOURCE_TYPE type = COM_MELSATRA_EXTRADATA_SOURCE_TYPE.fromValue(this.getInt("url_type"));
        return ExtraDataSourceFactory.create(this.contextRef == null ? null : this.contextRef.get(), url, type);
    }

    /**
     * Reads the exposure block only for ONE layout; returns true whenever a location is recorded,
     * even when nothing was read.
     */
    private boolean loadExposureTimeData(ExtraDataFile source) {
        if (this.hasExposureTimeData()) {
            int byteLength = this.getInt("exposure_time_data_length");
            long byteOffset = this.getLong("exposure_time_data_position");
            try {
                if (this.getExtraDataVersion() == FORMAT_ONE) {
                    Log.i("qpn", "exposure time data position:" + byteOffset + " exposure time data length:" + byteLength);
                    byte[] exposureTimeByteBuffer = Utils.readByte(source, byteOffset, byteLength);
                    Log.i("qpn", "read file size:" + source.length()
                            + " exposureTimeByteBuffer:" + exposureTimeByteBuffer.length);
                    this.setExposureTimeData(ByteString.of(exposureTimeByteBuffer));
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return true;
        }
        return false;
    }

    private static void putExposureTimeInfo(ARObject obj, int byteLength, long byteOffset) {
        obj.putBoolean("has_exposure_time_data", true);
        obj.putInt("exposure_time_data_length", byteLength);
        obj.putLong("exposure_time_data_position", byteOffset);
    }

    private static void putExtThumbnailInfo(ARObject obj, int byteLength, long byteOffset) {
        obj.putBoolean("has_ext_thumbnail_data", true);
        obj.putInt("ext_thumbnail_data_length", byteLength);
        obj.putLong("ext_thumbnail_data_position", byteOffset);
    }

    /**
     * Same rules as loadExposureTimeData, for the extended thumbnail block.
     */
    private boolean loadExtThumbnailData(ExtraDataFile source) {
        if (this.hasExtThumbnailData()) {
            int byteLength = this.getInt("ext_thumbnail_data_length");
            long byteOffset = this.getLong("ext_thumbnail_data_position");
            try {
                if (this.getExtraDataVersion() == FORMAT_ONE) {
                    Log.i("qpn", "ext thumbnail data position:" + byteOffset + " ext thumbnail data length:" + byteLength);
                    byte[] extThumbnailByteBuffer = Utils.readByte(source, byteOffset, byteLength);
                    Log.i("qpn", "read file size:" + source.length()
                            + " extThumbnailByteBuffer:" + extThumbnailByteBuffer.length);
                    this.setExtThumbnailData(ByteString.of(extThumbnailByteBuffer));
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return true;
        }
        return false;
    }

    /**
     * Builds the protobuf metadata written by writeVersion3. Dimension, image translate and the
     * byte-string fields are null when unset, while the user-options and file-group messages are
     * built every time, so they are present in every output.
     */
    public static synchronized ExtraMetadata bundleToExtraMetadata(ARObject obj) {
        int[] dimensionValue = obj.getDimension();
        ExtraMetadata.Vector2 dimension = dimensionValue != null
                ? new ExtraMetadata.Vector2.Builder()
                .x(dimensionValue[0])
                .y(dimensionValue[1])
                .build()
                : null;
        int[] imageTranslateValue = obj.getImageTranslate();
        ExtraMetadata.Vector2 imageTranslate = imageTranslateValue != null
                ? new ExtraMetadata.Vector2.Builder()
                .x(imageTranslateValue[0])
                .y(imageTranslateValue[1])
                .build()
                : null;
        ExtraMetadata.ExtraUserOptions userOptions
                = new ExtraMetadata.ExtraUserOptions.Builder()
                .filter(obj.getFilter())
                .befilter(obj.getBeFilter())
                .euler(obj.getEuler() != null ? obj.getEuler().toByteString() : null)
                .rm_purple(obj.isRmPurple())
                .gyro_calibrate_mode(obj.getGyroCalibrateMode())
                .euler_enable(obj.isEulerEnabled())
                .logo_type(ExtraMetadata.ExtraUserOptions.LogoType.fromValue(obj.getLogoType()))
                .adjustFilters(obj.getAdjustFilters())
                .lut_filter(obj.getLutFilter())
                .offset_convert_states(obj.getOffsetConvertStates())
                .build();
        ExtraMetadata.FileGroupInfo fileGroupInfo
                = new ExtraMetadata.FileGroupInfo.Builder()
                .type(ExtraMetadata.SubMediaType.fromValue(obj.getSubMediaType()))
                .index(obj.getFileGroupIndex())
                .identify(obj.getFileGroupIdentify())
                .build();

        return new ExtraMetadata.Builder()
                .camera_type(obj.getCameraType())
                .creation_time(obj.getCreationTime())
                .dimension(dimension)
                .export_time(obj.getExportTime())
                .file_size(obj.getFileSize())
                .file_type(obj.getFileType())
                .first_frame_timestamp(obj.getFirstFrameTimestamp())
                .frame_rate(obj.getFrameRate())
                .fw_version(obj.getFWVersion())
                .gamma_mode(obj.getGammaMode())
                .gps(obj.getGps() != null ? obj.getGps().toByteString() : null)
                .gyro(obj.getGyro() != null ? obj.getGyro().toByteString() : null)
                .hdr_identifier(obj.getHDRIdentifier())
                .hdr_state(ExtraMetadata.HDR_STATE.fromValue(obj.getHDRState()))
                .image_translate(imageTranslate)
                .ip(obj.getIp())
                .offset(obj.getMediaOffset())
                .orientation(obj.getOrientation() != null
                        ? obj.getOrientation().toByteString()
                        : null)
                .original_offset(obj.getOriginalOffset())
                .user_options(userOptions)
                .serial_number(obj.getSerialNumber())
                .total_time(obj.getTotalTime())
                .trigger_source(ExtraMetadata.TriggerSource.fromValue(obj.getTriggerSource()))
                .rolling_shutter_time(obj.getRollingShutterTime())
                .file_group_info(fileGroupInfo)
                .window_crop_info(obj.getWindowCropInfo())
                .gyro_timestamp(obj.getGyroTimestamp())
                .is_has_gyro_timestamp(obj.getIsHasGyroTimestamp())
                .build();
    }

    // 非AIR版本由video gyro mode决定
    @Override
    public boolean isVideoGyroApply() {
        // Branches on getVersion(), the version value from metadata, not on extra_data_version;
        // for other values the flag follows the gyro mode.
        if (this.getVersion() == FORMAT_AIR) {
            return super.isVideoGyroApply();
        }
        return this.getVideoGyroMode() != CALIBRATE_MODE_NO;
    }

    @Override
    public void setVideoGyroApply(boolean apply) {
        // For non-AIR values the call is ignored, since the flag is derived from the calibrate
        // mode.
        if (this.getVersion() == FORMAT_AIR) {
            super.setVideoGyroApply(apply);
        }
    }

    @Override
    public boolean isGyroEnabled() {
        if (this.getVersion() == FORMAT_AIR) {
            return super.isGyroEnabled();
        }
        // ONE的gyroEnabled的判断应该由陀螺仪校准模式判断
        return this.getGyroCalibrateMode() != CALIBRATE_MODE_NO;
    }

    @Override
    public void setGyroEnabled(boolean gyroEnabled) {
        // For non-AIR values enabling sets CALIBRATE_MODE_DEFAULT and disabling sets
        // CALIBRATE_MODE_NO, so a mode such as CALIBRATE_MODE_REMOVE_YAW is replaced when gyro is
        // switched on.
        if (this.getVersion() == FORMAT_AIR) {
            super.setGyroEnabled(gyroEnabled);
        } else {
            setGyroCalibrateMode(gyroEnabled ?
                    CALIBRATE_MODE_DEFAULT :
                    CALIBRATE_MODE_NO);
        }
    }

    public void setVideoGyroMode(int mode) {
        setGyroCalibrateMode(mode);
    }

    @Override
    public void setFirstFrameTimestamp(long firstFrameTimestamp) {
        // Keeps the gyro time offset equal to the first-frame timestamp; readFromExtraMetadata
        // calls this setter, so parsing metadata also updates the offset.
        super.setFirstFrameTimestamp(firstFrameTimestamp);
        if (this.getVideoGyroTimeOffset() != firstFrameTimestamp) {
            this.setVideoGyroTimeOffset(firstFrameTimestamp);
        }
    }

    @Override
    public String getMediaOffset() {
        String offset = super.getMediaOffset();
        return offset;
    }

    @Override
    public String getOriginalOffset() {
        return super.getOriginalOffset();
    }

    /**
     * True only when both offsets exist, the current one is non-empty and the two differ. Example:
     * original "A" and current "A" give false, so getOffset converts the value.
     */
    private boolean hasMediaOffsetChanged() {
        String offset = super.getMediaOffset();
        String originalOffset = super.getOriginalOffset();

        return originalOffset != null
                && offset != null
                && !offset.isEmpty()
                && !offset.equals(originalOffset);
    }

    /**
     * Picks a conversion from the media type: high-frame-rate ONE media use normal2One120fps, and
     * media needing crop conversion map the crop heights to a tag for Offset.convertOffset.
     * Example: src_height 1520 and dst_height 1504 give tag 8; an unlisted pair leaves the offset
     * unchanged.
     */
    private String adjustOffset(String originalOffset) {
        String finalOffset = originalOffset;
        if (MediaTypeChecker.isOne(this) && MediaTypeChecker.isHighFrameRate(this)) {
            finalOffset = Offset.normal2One120fps(originalOffset);
        } else if (MediaTypeChecker.needsCropConversion(this)) {
            // 根据裁切前后的高度选择offset的转换方式
            ExtraMetadata.WindowCropInfo windowCropInfo = getWindowCropInfo();
            if (windowCropInfo != null) {
                Integer fromTag = null;
                if (windowCropInfo.src_height != null
                        && windowCropInfo.dst_height != null) {
                    if (windowCropInfo.src_height == 3040
                            && windowCropInfo.dst_height == 2880) {
                        fromTag = 10;
                    } else if (windowCropInfo.src_height == 1520
                            && windowCropInfo.dst_height == 1504) {
                        fromTag = 8;
                    } else if (windowCropInfo.src_height == 1504
                            && windowCropInfo.dst_height == 1520) {
                        fromTag = 9;
                    }
                }
                if (fromTag != null) {
                    finalOffset = Offset.convertOffset(fromTag, originalOffset);
                }
            } else if (MediaTypeChecker.needsDefaultCropConversion(this)) {
                // Without crop info, media flagged for default conversion use tag 8.
                finalOffset = Offset.convertOffset(8, originalOffset);
            }
        }
        return finalOffset;
    }

    /**
     * An offset edited away from the original is returned unchanged; an unedited one goes through
     * adjustOffset.
     */
    public String getOffset() {
        String offset = super.getMediaOffset();
        if (offset == null) {
            return null;
        }
        if (hasMediaOffsetChanged()) {
            return offset;
        }

        return adjustOffset(offset);
    }

    /**
     * Converts the original offset with the same rules as getOffset, without the edited-offset
     * check.
     */
    public String getConvertedOriginalOffset() {
        if (super.getOriginalOffset() == null) {
            return null;
        }
        return adjustOffset(super.getOriginalOffset());
    }

    /**
     * Concatenates the settings into a labelled string and hashes it, so any change to labels or
     * their order changes every id. getEuler() is dereferenced, so it must not be null; non-AIR
     * data also add file size and original offset.
     */
    public String calculateExtraDataStringId() {
        final StringBuilder builder = new StringBuilder();
        int extraDataVersion = this.getExtraDataVersion();
        builder.append("filter_").append(getFilter())
                .append("_befilter_").append(getBeFilter())
                .append("_euler_").append(getEuler().getStringId())
                .append("_eulerEnabled_").append(isEulerEnabled())
                .append("_gyroEnabled_").append(isGyroEnabled())
                .append("_rmPurple_").append(isRmPurple())
                .append("_offset_").append(getMediaOffset());
        if (getGyro() != null){
            builder.append("_gyro_").append(getGyro().getStringId());
        }
        if (extraDataVersion == FORMAT_AIR) {
            builder.append("_ip_").append(getIp());
        } else {
            builder.append("_ip_").append(getIp())
                    .append("_fileSize_").append(getFileSize())
                    .append("_originalOffset_").append(getOriginalOffset());
        }
        Log.i("qpn","getStringId:" + builder.toString());
        return new StringIdHasher().hash(builder.toString());
    }

    /**
     * Overlays caller-supplied metadata, gyro and thumbnail bytes on the file's current content
     * and commits. The mode applies only when the file has no trailer yet. Any failure, including
     * null metadata, is logged and swallowed.
     */
    public synchronized static void write(@NonNull String path,
                                          byte[] extraMetaDataBlob,
                                          byte[] videoGyroBlob,
                                          byte[] thumbnailBlob,
                                          int mode) {
        try {
            if (extraMetaDataBlob == null) {
                throw new Exception("extrametadata can not be null!");
            }
            ARObject arObject = ARObject.create(path);
            // Loading these first puts the existing payloads in memory; the AIR writer writes a
            // gyro section only when the payload is held.
            arObject.syncParseThumbnailData();
            arObject.syncParseVideoGyroData();
            if (extraMetaDataBlob != null) {
                try {
                    ExtraMetadata customExtraMetadata = ExtraMetadata.ADAPTER.decode(extraMetaDataBlob);
                    ARObject.readFromExtraMetadata(customExtraMetadata, arObject);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (videoGyroBlob != null) {
                arObject.putBoolean("has_video_gyro_data", true);
                arObject.setVideoGyroData(ByteString.of(videoGyroBlob));
            }
            if (thumbnailBlob != null) {
                arObject.putBoolean("has_thumbnail_data", true);
                arObject.setThumbnailData(ByteString.of(thumbnailBlob));
            }
            // The object stays cached after this commit; the seven-argument overload destroys it
            // instead.
            arObject.commit(mode);
        } catch (Throwable e) {
            Log.e(ARObject.TAG, "write buffer failed! " + e.getMessage()
                    + " extrametadata:" + extraMetaDataBlob
                    + " gyrodata:" + videoGyroBlob
                    + " thumbnaildata:" + thumbnailBlob);
            e.printStackTrace();
        }
    }

    /**
     * Same as the five-argument write, also taking exposure time and extended thumbnail bytes; for
     * version 3, blocks neither supplied nor loaded are still recovered from the file by
     * writeVersion3's merge helpers.
     */
    public synchronized static void write(@NonNull String path,
                                          byte[] extraMetaDataBlob,
                                          byte[] videoGyroBlob,
                                          byte[] thumbnailBlob,
                                          byte[] exposureTimeBlob,
                                          byte[] extThumbnailBlob,
                                          int mode) {
        try {
            if (extraMetaDataBlob == null) {
                throw new Exception("extrametadata can not be null!");
            }
            ARObject arObject = ARObject.create(path);
            arObject.syncParseThumbnailData();
            arObject.syncParseVideoGyroData();
            if (extraMetaDataBlob != null) {
                try {
                    ExtraMetadata customExtraMetadata = ExtraMetadata.ADAPTER.decode(extraMetaDataBlob);
                    ARObject.readFromExtraMetadata(customExtraMetadata, arObject);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (videoGyroBlob != null) {
                arObject.putBoolean("has_video_gyro_data", true);
                arObject.setVideoGyroData(ByteString.of(videoGyroBlob));
            }
            if (thumbnailBlob != null) {
                arObject.putBoolean("has_thumbnail_data", true);
                arObject.setThumbnailData(ByteString.of(thumbnailBlob));
            }
            if (exposureTimeBlob != null) {
                arObject.putBoolean("has_exposure_time_data", true);
                arObject.setExposureTimeData(ByteString.of(exposureTimeBlob));
            }
            if (extThumbnailBlob != null) {
                arObject.putBoolean("has_ext_thumbnail_data", true);
                arObject.setExtThumbnailData(ByteString.of(extThumbnailBlob));
            }
            arObject.commit(mode);
            // Dropping the cache entry makes the next create parse the rewritten file rather than
            // reuse this object.
            ARObject.destroy(arObject);
        } catch (Throwable e) {
            Log.e(ARObject.TAG, "write buffer failed! " + e.getMessage()
                    + " extrametadata:" + extraMetaDataBlob
                    + " gyrodata:" + videoGyroBlob
                    + " thumbnaildata:" + thumbnailBlob);
            e.printStackTrace();
        }
    }
}
