/*
 * Process-wide cache in front of native metadata readers for images, videos and live streams.
 * getARMetadata hashes the URL string into a key and serves cached entries. It calls the native
 * reader, retrying up to three times, when the key is absent or the local file changed since
 * caching. Only successful results are stored, and releaseARMetadata evicts an entry so the next
 * lookup reads again. The static block must load the native libraries before any native method
 * runs.
 */
package com.melsatra.insta360.arutils.metadata;

import android.util.Log;

import com.melsatra.insta360.arutils.source.SOURCE_TYPE;
import com.melsatra.insta360.arutils.utils.ARURLConverter;
import com.melsatra.insta360.arutils.utils.Insta360Log;
import com.melsatra.insta360.arutils.utils.Md5FileNameGenerator;

import java.io.File;
import java.util.HashMap;

class ARMetadataRetriever {
    /**
     * Volatile, so the double-checked creation in getInstance never hands another thread a
     * half-built instance.
     */
    private static volatile ARMetadataRetriever sInstance = null;
    private static final String TAG = "ARMetadataRetriever";

    private Md5FileNameGenerator mMd5FileNameGenerator;
    /**
     * Keyed by the MD5 of the URL text, so two different strings naming the same file get separate
     * entries.
     */
    private HashMap<String, ARMetadata> mMetadataHashMap;

    private Object lockObject = null;

    private ARMetadataRetriever() {
        mMd5FileNameGenerator = new Md5FileNameGenerator();
        mMetadataHashMap = new HashMap<>();
        lockObject = new Object();
    }

    static {
        // Runs once at class initialization. If armetadataretriever fails to load, every native
        // method below throws UnsatisfiedLinkError.
        System.loadLibrary("c++_shared");
        Insta360Log.i("JNI", "load c++_shared");
        System.loadLibrary("arypto");
        System.loadLibrary("asl");
        System.loadLibrary("turbojpeg");
        System.loadLibrary("arffmpeg");
        System.loadLibrary("armetadataretriever");
        Insta360Log.i("JNI", "load armetadataretriever");
    }

    public static ARMetadataRetriever getInstance() {
        if (sInstance == null) {
            synchronized (ARMetadataRetriever.class) {
                if (sInstance == null) {
                    sInstance = new ARMetadataRetriever();
                }
            }
        }
        return sInstance;
    }

    /**
     * Returns -1 for anything that is not an existing file, such as an http URL.
     */
    private long getLocalFileLastModified(String url) {
        File file = new File(url);
        if (file.exists()) {
            return file.lastModified();
        }
        return -1L;
    }

    /**
     * True only when a cached entry exists, the path exists as a file, and its timestamp differs.
     * Remote URLs never count as modified, so their entries stay until released.
     */
    private boolean isLocalFileModified(String url) {
        // 判断原文件是否被修改过
        String key = mMd5FileNameGenerator.generate(url);
        File file = new File(url);
        ARMetadata arMetadata = mMetadataHashMap.get(key);
        return file.exists() && arMetadata != null && file.lastModified() != arMetadata.mFileLastModified;
    }

    /**
     * Video and live-stream URLs go to the video reader. Only http(s) image URLs are URL-encoded
     * first, and any other source type leaves the result null. The cost log divides nanoseconds by
     * 1e9, so 1,500,000,000 ns prints as 1.500 seconds.
     */
    private ARMetadata request(String url, SOURCE_TYPE source_type) {
        long nanoTime = System.nanoTime();
        Log.i(TAG,
                "request get ARMetadata :" + Thread.currentThread().getName() + " tid:" + Thread.currentThread().getId()
                        + " PID:" + android.os.Process.myPid());
        ARMetadata arMetadata = null;
        switch (source_type) {
            case VIDEO:
            case LIVE_STREAM:
                arMetadata = nativeGetVideoARMetadata(url);
                break;
            case IMAGE:
                if (url.toLowerCase().startsWith("http://") || url.toLowerCase().startsWith("https://")) {
                    arMetadata = nativeGetImageARMetadata(ARURLConverter.getURLEncoderString(url));
                } else {
                    arMetadata = nativeGetImageARMetadata(url);
                }
                break;
        }
        Log.i(TAG,
                String.format("ARMetadata request cost url: %s cost %.3f", url,
                        (System.nanoTime() - nanoTime) / 1000000000.0));
        return arMetadata;
    }

    /**
     * 此方法是线程安全的
     */
    public synchronized ARMetadata getARMetadata(String url, SOURCE_TYPE source_type) {
        // 缓存的 key 使用 md5，note: 此时的 md5 并不是文件本身的md5，应该叫做对应url的md5
        String key = mMd5FileNameGenerator.generate(url);
        if (!mMetadataHashMap.containsKey(key) || isLocalFileModified(url)) {
            synchronized (lockObject) {
                // The check is repeated after taking lockObject so that a thread waiting for the
                // lock does not repeat a read another thread has just completed.
                if (!mMetadataHashMap.containsKey(key) || isLocalFileModified(url)) {
                    ARMetadata audioInfoObject = null;
                    // Tries at most three times and stops at the first non-null result with error
                    // 0. A null or error result triggers a retry.
                    for (int i = 0; i < 3; i++) {
                        audioInfoObject = request(url, source_type);
                        if (audioInfoObject != null && audioInfoObject.getError() == 0) {
                            break;
                        }
                        Log.i(TAG, "retry time:" + i + " url:" + url);
                    }
                    // Failures are returned to the caller but not cached, so the next call tries
                    // the native reader again. The caller may receive null or an entry with a
                    // non-zero error.
                    if (audioInfoObject != null && audioInfoObject.getError() == 0) {
                        Log.i(TAG, "arMetadata:" + audioInfoObject);
                        audioInfoObject.mFileLastModified = getLocalFileLastModified(url);
                        mMetadataHashMap.put(key, audioInfoObject);
                    }
                    return audioInfoObject;
                }
            }
        }
        // Reached on a cache hit, which returns the stored entry without touching native code.
        return mMetadataHashMap.get(key);
    }

    public String getComment(String mUrl, SOURCE_TYPE source_type) {
        ARMetadata arMetadata = getARMetadata(mUrl, source_type);
        return arMetadata != null ? arMetadata.getComment() : null;
    }

    public String getOffset(String mUrl, SOURCE_TYPE source_type) {
        ARMetadata arMetadata = getARMetadata(mUrl, source_type);
        return arMetadata != null ? arMetadata.getOffset() : null;
    }

    /**
     * Shares the instance monitor with getARMetadata, so eviction never interleaves with a lookup.
     */
    public synchronized void releaseARMetadata(String url) {
        String key = mMd5FileNameGenerator.generate(url);
        mMetadataHashMap.remove(key);
    }

    /**
     * Reads a single named metadata value rather than the whole record. The boolean tells the
     * native side whether the URL is a video or live stream.
     */
    private String request(String url, SOURCE_TYPE source_type, String metadataType) {
        Log.i(TAG,
                "request get ARMetadata :" + Thread.currentThread().getName() + " tid:" + Thread.currentThread().getId()
                        + " PID:" + android.os.Process.myPid());
        String result = null;
        switch (source_type) {
            case VIDEO:
            case LIVE_STREAM:
                result = nativeGetMetadataValue(url, metadataType, true);
                break;
            case IMAGE:
                if (url.toLowerCase().startsWith("http://") || url.toLowerCase().startsWith("https://")) {
                    result = nativeGetMetadataValue(ARURLConverter.getURLEncoderString(url), metadataType, false);
                } else {
                    result = nativeGetMetadataValue(url, metadataType, false);
                }
                break;
        }
        return result;
    }

    private native ARMetadata nativeGetImageARMetadata(String url);

    private native String nativeGetMetadataValue(String url, String metadataType, boolean isVideo);

    private native ARMetadata nativeGetVideoARMetadata(String url);

}
