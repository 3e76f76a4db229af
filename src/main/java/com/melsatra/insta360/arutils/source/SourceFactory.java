/*
 * Builds ISource objects from strings, files, URIs, asset names, resource ids, bitmaps or texture
 * sizes. Most overloads funnel into createByType, which uses the given SOURCE_TYPE, or guesses one
 * from the scheme and extension of the data string when the type is null, and then builds an
 * ImageSource or VideoSource. A non-empty offset is applied afterwards through updateOffset, so
 * the source reports it as set. Types the switch does not handle yield null, and every path that
 * applies an offset after createByType checks for that.
 */
package com.melsatra.insta360.arutils.source;

import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;

/**
 *
 * 生成一个图片或视频源
 */
public class SourceFactory {

    /**
     * These prefixes mark asset and resource data so detectType can recognise them; they are
     * matched case-sensitively against the original string.
     */
    public static final String RESOURCE_PREFIX = "Resources://";
    public static final String ASSET_PREFIX = "Assets://";

    private static ISource createByType(SOURCE_TYPE type, String data){

        SOURCE_TYPE srcType = (type == null ? detectType(data) : type);

        ISource source = null;

        // Only IMAGE, VIDEO and LIVE_STREAM build a source; UNKNOWN or TEXTURE leave null. srcType
        // is never null here, because detectType never returns null.
        switch (srcType){
            case IMAGE:
                source = new ImageSource(data);
                break;
            case VIDEO:
                // The one-argument constructor may later reclassify an http(s) .m3u8 URL as
                // LIVE_STREAM in the background.
                source = new VideoSource(data);
                break;
            case LIVE_STREAM:
                source = new VideoSource(data, SOURCE_TYPE.LIVE_STREAM);
                break;
        }
        return source;
    }

    private static SOURCE_TYPE detectTypeBySuffix(String data){
        // Tests the end of the lowercased string, so "/sdcard/a.MP4" becomes VIDEO but
        // "/sdcard/a.mp4.tmp" is UNKNOWN.
        if(data.endsWith(".jpg") || data.endsWith(".jpeg") || data.endsWith(".png") || data.endsWith(".insp")){
            return SOURCE_TYPE.IMAGE;
        }else if(data.endsWith(".mp4") || data.endsWith(".insv")){
            return SOURCE_TYPE.VIDEO;
        }else if(data.endsWith(".m3u8")){
            return SOURCE_TYPE.VIDEO; //.m3u8的直播或点播由VideoSource再判断
        }else{
            return SOURCE_TYPE.UNKNOWN;
        }
    }

    private static SOURCE_TYPE detectTypeByKeyword(String data){
        if(data.contains(".jpg") || data.contains(".jpeg") || data.contains(".png") || data.contains(".insp")){
            return SOURCE_TYPE.IMAGE;
        }else if(data.contains(".mp4") || data.contains(".insv")){
            return SOURCE_TYPE.VIDEO;
        }else if(data.contains(".m3u8")){
            return SOURCE_TYPE.VIDEO; //.m3u8的直播或点播由VideoSource再判断
        }else{
            return SOURCE_TYPE.UNKNOWN;
        }
    }

    public static ISource create(String data){
        return create(data, (String)null);
    }

    public static ISource createSourceFromAsset(String data){
        return createSourceFromAsset(data, (SOURCE_TYPE)null);
    }

    public static ISource createSourceFromFile(File file){
        return createSourceFromFile(file, (SOURCE_TYPE)null);
    }

    public static ISource createSourceFromResource(int id, SOURCE_TYPE type){
        return createSourceFromResource(id, (String)null, type);
    }

    public static ISource createSourceFromTexture(int width, int height){
        return new TextureSource(width, height);
    }

    public static ISource create(String data, SOURCE_TYPE type){
        return create(data, (String)null, type);
    }

    public static ISource createSourceFromAsset(String data, SOURCE_TYPE type){
        return createSourceFromAsset(data, (String)null, type);
    }

    public static ISource createSourceFromFile(File file, SOURCE_TYPE type){
        return createSourceFromFile(file, (String)null, type);
    }

    public static ISource createSourceFromResource(int resId, String offset, SOURCE_TYPE type){
        String data = RESOURCE_PREFIX + resId;
        ISource source = createByType(type, data);
        if(source != null && !TextUtils.isEmpty(offset)){
            source.updateOffset(offset);
        }
        return source;
    }

    public static ISource create(String data, String offset){
        return create(data, offset, (SOURCE_TYPE)null);
    }

    public static ISource createSourceFromAsset(String data, String offset, SOURCE_TYPE type){

        data = ASSET_PREFIX + data;

        ISource source = createByType(type, data);

        if(source != null && !TextUtils.isEmpty(offset)){
            source.updateOffset(offset);
        }

        return source;
    }

    public static ISource createSourceFromFile(File file, String offset, SOURCE_TYPE type){
        // Absolute paths start with "/", so detection falls to the file suffix.
        return create(file.getAbsolutePath(), offset, type);
    }

    public static ISource create(String data, String offset, SOURCE_TYPE type){

        ISource source = createByType(type, data);

        if(source != null && !TextUtils.isEmpty(offset)){
            source.updateOffset(offset);
        }
        return source;
    }

    private static SOURCE_TYPE detectType(String data){

        if(data == null || data.length() == 0){
            return SOURCE_TYPE.UNKNOWN;
        }

        String lower = data.toLowerCase();

        if(lower.startsWith("/") || lower.startsWith("file://")){
            return detectTypeBySuffix(lower);
        }else if(lower.startsWith("rtmp://") || lower.startsWith("rtsp://")){
            // rtmp and rtsp URLs are live streams whatever their extension.
            return SOURCE_TYPE.LIVE_STREAM;
        }else if(lower.startsWith("http://") || lower.startsWith("https://")){
            return detectTypeByKeyword(lower);
        }else if(lower.startsWith("usb://")){
            return detectTypeBySuffix(lower);
        }else if(data.startsWith(ASSET_PREFIX)){
            return detectTypeBySuffix(lower);
        }else if(data.startsWith(RESOURCE_PREFIX)){
            return detectTypeBySuffix(lower);
        }
        return SOURCE_TYPE.UNKNOWN;
    }

    public static ISource create(Uri uri){
        return create(uri, (SOURCE_TYPE) null);
    }

    public static ISource create(Uri uri, SOURCE_TYPE type) {
        return create(uri, (String)null, type);
    }

    public static ISource create(Uri uri, String offset, SOURCE_TYPE type) {

        ISource source = createByType(type, uri.toString());

        if(source != null && !TextUtils.isEmpty(offset)){
            source.updateOffset(offset);
        }
        return source;
    }

    public static ISource create(Bitmap bitmap){
        return create(bitmap, (String)null);
    }

    public static ISource create(Bitmap bitmap, String offset){
        // Bitmaps skip type detection, and the offset goes straight to the BitmapSource
        // constructor instead of through updateOffset.
        return new BitmapSource(bitmap, offset);
    }
}
