package com.melsatra.insta360.arutils.source;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.melsatra.extradata.ARObject;
import com.melsatra.insta360.arutils.exception.SourceException;
import com.melsatra.insta360.arutils.metadata.ARMetadtaUtils;
import com.melsatra.insta360.arutils.utils.ACallback;
import com.melsatra.insta360.arutils.utils.DownloadFileCache;
import com.melsatra.insta360.arutils.utils.Insta360Log;
import com.melsatra.insta360.arutils.vo.FishEyeMode;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;

public class ImageSource extends Source<String> {

    /**
     * Set only by getBitmapByUrl after a successful download. Later loads and offset lookups use
     * this file instead of the URL.
     */
    private File localFile = null;//网络图片下载后的本地文件

    /**
     * Soft, so the garbage collector may reclaim the bitmap under memory pressure. getBitmapRef
     * then reports null and the image is decoded again.
     */
    private SoftReference<Bitmap> bitmapCache = null;

    public ImageSource(String data) {
        this.data = data;
    }

    public ImageSource(File file) {
        this.data = file.getAbsolutePath();
    }

    /**
     * Only an http(s) URL without a downloaded file starts an asynchronous download through the
     * cache. All other cases call the callback immediately. This method does not assign localFile.
     */
    public void checkLocalFile(Context context, ACallback callback) {
        if (data.toLowerCase().startsWith("http://") ||
                data.toLowerCase().startsWith("https://")) {
            if (localFile == null) {
                DownloadFileCache.getInstance().downloadAndCallback(context, data, callback);
            } else {
                if (callback != null) {
                    callback.callback();
                }
            }
        } else {
            if (callback != null) {
                callback.callback();
            }
        }
    }

    public Bitmap getBitmapByUrl(Context context) throws SourceException {
        Bitmap bitmap = getBitmapRef();
        if (bitmap == null) {
            if (data.toLowerCase().startsWith("/")) {
                Insta360Log.i("bitmap", "getBitmapByLocalFile");
                File file = new File(data);
                bitmap = loadBitmapFromFile(file);
                Insta360Log.i("bitmap", "bitmap:" + bitmap.getWidth() + " " + bitmap.getHeight());
            } else if (data.toLowerCase().startsWith("file://")) {
                Insta360Log.i("bitmap", "getBitmapFromUri");
                bitmap = loadBitmapFromUri(context);
                Insta360Log.i("bitmap", "bitmap:" + bitmap.getWidth() + " " + bitmap.getHeight());
            } else if (data.startsWith("Resources://")) {
                Insta360Log.i("bitmap", "getBitmapFromResource");
                bitmap = loadBitmapFromResource(context);
                Insta360Log.i("bitmap", "bitmap:" + bitmap.getWidth() + " " + bitmap.getHeight());
            } else if (data.startsWith("Assets://")) {
                Insta360Log.i("bitmap", "getBitmapFromAsset");
                bitmap = loadBitmapFromAsset(context);
                Insta360Log.i("bitmap", "bitmap:" + bitmap.getWidth() + " " + bitmap.getHeight());
            } else if (data.toLowerCase().startsWith("http://") ||
                    data.toLowerCase().startsWith("https://")) {
                Insta360Log.i("bitmap", "getBitmapByNetwork");
                if (null != localFile && localFile.exists()) {
                    //已在本地cache下载过了
                } else {
                    Insta360Log.i("download",
                            "downloadFileOnGLThread...................." + Thread.currentThread().getName());
                    // Downloads synchronously on the calling thread.
                    localFile = DownloadFileCache.getInstance().download(context, data);
                }
                if (localFile != null && localFile.exists()) {
                    Insta360Log.i("bitmap", "downloadFileFromNetwork" + " succeed");
                    //直接由文件加载bitmap
                    bitmap = loadBitmapFromFile(localFile);
                    Insta360Log.i("bitmap", "bitmap:" + bitmap.getWidth() + " " + bitmap.getHeight());
                } else {
                    // A failed download is reported as ERROR_DECODE_FAILED, not as not-found.
                    throw new SourceException(SourceException.ERROR_DECODE_FAILED, this);
                }
            } else {
                throw new SourceException(SourceException.ERROR_UNKNOW_TYPE, this);
            }
            if (bitmap != null) {
                bitmapCache = new SoftReference<>(bitmap);
            }
        }
        return bitmap;
    }

    /**
     * Returns null when nothing was cached, the bitmap was collected, or it was recycled. A
     * recycled bitmap must not be drawn.
     */
    public Bitmap getBitmapRef() {
        if(bitmapCache == null) return null;
        if (bitmapCache.get() != null && bitmapCache.get().isRecycled()) {
            return null;
        }
        return bitmapCache.get();
    }

    @Override
    public int getWidth() {
        // Comes from stored metadata, not from a decoded bitmap, so no image load is needed.
        return ARMetadtaUtils.getWidth(this);
    }

    @Override
    public int getHeight() {
        return ARMetadtaUtils.getHeight(this);
    }

    @Override
    public String getProjectionType() {
        return ARMetadtaUtils.getProjectionType(this);
    }

    @Override
    public String getStereoType() {
        return ARMetadtaUtils.getStereoType(this);
    }

    @Override
    public String getComment() {
        return ARMetadtaUtils.getComment(this);
    }

    @Override
    public SOURCE_TYPE getType() {
        return SOURCE_TYPE.IMAGE;
    }

    @Override
    public FishEyeMode getTextureVO() {
        if(null == textureVO){
            // The offset may be null here, in which case the default texture is expected to be
            // used below.
            String offsetData = matchesOffsetPattern(data);
            applyOffset(offsetData);
            Log.i("tttt", "offset:" + offsetData + " textureVo:" + textureVO);
            if(null == textureVO) {
                textureVO = getDefaultTextureVO();
            }else {
                offsetUpdated = true;
            }
        }
        return textureVO;
    }


    public String getCreateTime() {
        return ARMetadtaUtils.getCreateTime(this);
    }

    public String getMake() {
        return ARMetadtaUtils.getMake(this);
    }

    public String getModel() {
        return ARMetadtaUtils.getModel(this);
    }

    @Override
    public boolean hasOffset() {
        if(textureVO == null) {
            getTextureVO();
        }
        return offsetUpdated;
    }

    /**
     * Triggers the lazy offset setup before the base class value is read.
     */
    @Override
    public String getOffset() {
        hasOffset();
        return super.getOffset();
    }

    /**
     * The projection must be non-empty before the aspect ratio is checked, and the ratio must
     * match exactly. For example, 4000x2000 gives 2.0, which is mono. 7680x1920 gives 4.0, which
     * is left-right. 3840x2160 gives about 1.78, which stays NORMAL. A height of zero yields
     * infinity or NaN, which also stays NORMAL.
     */
    @Override
    public MODEL_TYPE getModelType() {
        int width = ARMetadtaUtils.getWidth(this);
        int height = ARMetadtaUtils.getHeight(this);
        String projectionType = getProjectionType();
        MODEL_TYPE modelType = MODEL_TYPE.NORMAL;
        if (!TextUtils.isEmpty(projectionType)) {
            float aspectRatio = width * 1.0f / height;
            if (aspectRatio == 2) {
                // 2:1 单目全景
                modelType = MODEL_TYPE.SPHERICAL_MONO;
            } else if (aspectRatio == 4) {
                // 4:1 左右全景
                modelType = MODEL_TYPE.SPHERICAL_LEFT_RIGHT;
            } else if (aspectRatio == 1) {
                // 1:1 上下全景
                modelType = MODEL_TYPE.SPHERICAL_TOP_BOTTOM;
            }
        }
        return modelType;
    }

    /**
     * Looks in the downloaded copy if one exists, otherwise in the given path. It tries the offset
     * embedded in the ARObject first, then the metadata offset of a freshly created source for
     * that path. Base64 text is decoded before the offset-format check, and anything that fails
     * the check yields null.
     */
    private String matchesOffsetPattern(String filePath) {
        Insta360Log.i("bitmap", "filePath:" + filePath);
        String strOffset = null;
        if (localFile != null && localFile.exists()) {
            ARObject arObject = ARObject.create(localFile.getAbsolutePath());
            if (arObject != null) {
                strOffset = arObject.getOffset();
            }
            if (strOffset == null) {
                strOffset = ARMetadtaUtils.getOffset(SourceFactory.create(localFile.getAbsolutePath()));
            }
        } else {
            ARObject arObject = ARObject.create(filePath);
            if (arObject != null) {
                strOffset = arObject.getOffset();
            }
            if (strOffset == null) {
                strOffset = ARMetadtaUtils.getOffset(SourceFactory.create(filePath));
            }

        }
        Insta360Log.i("bitmap", "strOffset:" + strOffset);
        if (TextUtils.isEmpty(strOffset)) {
            Insta360Log.w("offset", "offset is null!!!!:" + filePath);
            return null;
        } else {
            if (isBase64Data(strOffset)) {
                strOffset = new String(Base64.decode(strOffset, Base64.DEFAULT));
            }
            if (isOffsetData(strOffset)) {
                return strOffset;
            } else {
                Insta360Log.w("offset","不是offset数据:" + strOffset + " file:" +
                        filePath);
                return null;
            }
        }
    }


    /**
     * Makes at most three decode attempts. Each OutOfMemoryError raises the sample size to
     * 2^times. Attempt one uses 1, attempt two uses 2, attempt three uses 4, and then the method
     * gives up with ERROR_DECODE_FAILED. A null decode without an error retries with the same
     * sample size.
     */
    private Bitmap loadBitmapFromFile(File file) throws SourceException {

        if (!file.exists()) {
            throw new SourceException(SourceException.ERROR_NOT_FOUND_SOURCE, this);
        }
        Bitmap result = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        int times = 1;
        while (times < 4) {
            try {
                result = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                if (result != null) {
                    Insta360Log.i("xym", "getBitmapByLocalFile MB:" + result.getByteCount() / 1024 / 1024 +
                            " W:" +
                            result.getWidth() +
                            " H:" +
                            result.getHeight());
                    break;
                }
            } catch (OutOfMemoryError e) {
                options.inSampleSize = (int) Math.pow(2, times);
            }
            times++;
        }
        if (result == null) {
            throw new SourceException(SourceException.ERROR_DECODE_FAILED, this);
        }
        return result;
    }


    private Bitmap loadBitmapFromResource(Context context) throws SourceException {

        Bitmap result = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        int times = 1;
        while (times < 4) {
            try {
                InputStream inputStream =
                        context.getResources().openRawResource(Integer.parseInt(data.replace("Resources://", "")));
                try {
                    result = BitmapFactory.decodeStream(inputStream, null, options);
                } finally {
                    // Closed in finally, so a stream is not leaked when decoding throws
                    // OutOfMemoryError and the loop retries.
                    inputStream.close();
                }

                if (result != null) {
                    Insta360Log.i("xym", "getBitmapByResource MB:" + result.getByteCount() / 1024 / 1024 +
                            " W:" +
                            result.getWidth() +
                            " H:" +
                            result.getHeight());
                    break;
                }
            } catch (OutOfMemoryError e) {
                options.inSampleSize = (int) Math.pow(2, times);
            } catch (Exception e) {
                e.printStackTrace();
            }
            times++;
        }
        if (result == null) {
            throw new SourceException(SourceException.ERROR_DECODE_FAILED, this);
        }
        return result;
    }


    private Bitmap loadBitmapFromAsset(Context context) throws SourceException {

        Bitmap result = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        int times = 1;
        while (times < 4) {
            try {
                InputStream inputStream = context.getAssets().open(data.replace("Assets://", ""));
                try {
                    result = BitmapFactory.decodeStream(inputStream, null, options);
                } finally {
                    inputStream.close();
                }

                if (result != null) {
                    Insta360Log.i("xym", "getBitmapFromAsset MB:" + result.getByteCount() / 1024 / 1024 +
                            " W:" +
                            result.getWidth() +
                            " H:" +
                            result.getHeight());
                    break;
                }
            } catch (OutOfMemoryError e) {
                options.inSampleSize = (int) Math.pow(2, times);
            } catch (IOException e) {
                e.printStackTrace();
            }
            times++;
        }
        if (result == null) {
            throw new SourceException(SourceException.ERROR_DECODE_FAILED, this);
        }
        return result;
    }

    /**
     * Any failure is caught and rethrown as ERROR_NOT_FOUND_SOURCE. This includes the
     * decode-failed exception thrown just below, so callers never see ERROR_DECODE_FAILED from
     * this loader.
     */
    private Bitmap loadBitmapFromUri(Context context) throws SourceException {
        Bitmap result;
        try {
            result = MediaStore.Images.Media.getBitmap(context.getContentResolver(), Uri.parse(data));

            if (result == null) {
                throw new SourceException(SourceException.ERROR_DECODE_FAILED, this);
            }

        } catch (Exception e) {
            Insta360Log.e("[Android]", e.getMessage());
            e.printStackTrace();
            throw new SourceException(SourceException.ERROR_NOT_FOUND_SOURCE, this);
        }
        return result;
    }


}
