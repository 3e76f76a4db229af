/*
 * Base class for image, video and texture sources: it holds the raw data, an offset string with
 * its parsed FishEyeMode, and a string map of extras. Offsets arrive through applyOffset or
 * updateOffset, and both skip empty input and parse the string into textureVO. Only updateOffset
 * sets offsetUpdated, which subclasses read in hasOffset. The static checks let callers test
 * whether a string is Base64 or looks like an offset before parsing it.
 */
package com.melsatra.insta360.arutils.source;

import android.text.TextUtils;
import android.util.Base64;

import com.melsatra.insta360.arutils.vo.FishEyeMode;

import java.io.Serializable;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 *
 * 表示一个图片或视频源
 */
public abstract class Source<T> implements ISource<T>, Serializable {

    /**
     * Fallback offset, parsed again on each call to getDefaultTextureVO; it passes isOffsetData
     * because it contains only digits, underscores and dots and is longer than 64 characters.
     */
    public static final String DEFAULT_OFFSET =
            "2_676.50_717.25_714.00_0.00_0.00_0.36_674.55_2160.15_724.35_0.00_0.00_0.00_2880_1440";

    protected String offset;
    protected HashMap<String, String> extras = new HashMap<>();
    /**
     * Set when updateOffset parses a supplied offset, or when a subclass's lazy parse succeeds;
     * never set for the default mode.
     */
    protected boolean offsetUpdated = false;

    protected T data = null; //有可能是文件的绝对路径，也有可能是bitmap的引用

    protected FishEyeMode textureVO = null;

    private static boolean matchesOffsetPattern(String data) {

        if(data == null){
            return false;
        }else{
            // Strings under 64 characters are rejected before the regex runs, so even a
            // well-formed short string such as "1_2_3" is not an offset.
            if(data.length() < 64){
                return false;
            }
        }

        Pattern pattern = Pattern
                .compile("[\\d_\\.\\-\\+\\s\\n\\t]+");

        // 现在创建 matcher 对象
        Matcher m = pattern.matcher(data);

        if(!m.find()){
            return false;
        }

        //如果发现是从首地址匹配到了结尾则代表是offset
        if(m.start() == 0 && m.end() == data.length()){
            return true;
        }

        return false;
    }

    public static boolean isBase64Data(String data){
        boolean yes = false;
        try {
            // Round trip: decode, turn the bytes into a String with the platform charset,
            // re-encode, and require the result to match the input exactly, including the line
            // breaks that DEFAULT encoding adds; any exception, such as bad padding, leaves false.
            byte[] bytes = Base64.decode(data, Base64.DEFAULT);
            String orig = new String(bytes);
            String test = new String(Base64.encode(orig.getBytes(), Base64.DEFAULT));
            if(test.equals(data)){
                yes = true;
            }
        }catch (Throwable e){}

        return yes;
    }

    public static boolean isOffsetData(String offsetData){

        return matchesOffsetPattern(offsetData);
    }

    /**
     * Does the same as updateOffset but leaves offsetUpdated alone, so the lazy parsing in
     * subclasses decides the flag itself.
     */
    protected void applyOffset(String offset){
        if(TextUtils.isEmpty(offset)){
            return;
        }
        this.offset = offset;
        textureVO = FishEyeMode.parseOffset(offset);
    }

    @Override
    public T getData() {
        return data;
    }

    public FishEyeMode getDefaultTextureVO() {
        return FishEyeMode.parseOffset(DEFAULT_OFFSET);
    }

    @Override
    public MODEL_TYPE getModelType() {
        return MODEL_TYPE.NORMAL;
    }

    @Override
    public String getOffset() {
        return offset;
    }

    @Override
    public String getString(String key) {
        return extras.get(key);
    }

    @Override
    public FishEyeMode getTextureVO() {
        return textureVO;
    }

    /**
     * The flags are stored in extras as the strings "true" or "false"; a missing key reads as
     * false.
     */
    public boolean isQuickResponse(){
        String data = getString("quick_response");
        if(data != null && data.equals("true")){
            return true;
        }
        return false;
    }

    public boolean needQuickResponse(){
        String data = getString("need_quick_response");
        if(data != null && data.equals("true")){
            return true;
        }
        return false;
    }

    @Override
    public void putString(String key, String value) {
        extras.put(key, value);
    }

    public void setNeedQuickResponse(boolean yes){
        putString("need_quick_response", yes ? "true" : "false");
    }

    public void setQuickResponse(boolean yes){
        putString("quick_response", yes ? "true" : "false");
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " type:" + getType() + " data:" + getData() + " offset:" + offset + " texture:" + getTextureVO();
    }

    @Override
    public void updateOffset(String offset) {
        if(TextUtils.isEmpty(offset)){
            return;
        }
        this.offset = offset;
        textureVO = FishEyeMode.parseOffset(offset);
        offsetUpdated = true;
    }

    @Override
    public SOURCE_TYPE getType() {
        return null;
    }
}
