/*
 * Video source identified by a path or URL string; its size, duration, projection and other
 * details come from ARMetadtaUtils. The offset is resolved lazily by getTextureVO, which hasOffset
 * and getOffset also reach. It parses a stored offset or else extracts one from the video's
 * embedded data or metadata, and falls back to the default mode when neither yields a mode.
 * offsetUpdated then records whether a real offset was found. For http(s) URLs ending in .m3u8, a
 * background thread fetches the playlist and may change type to LIVE_STREAM after construction.
 */
package com.melsatra.insta360.arutils.source;

import android.text.TextUtils;
import android.util.Base64;

import com.melsatra.extradata.ARObject;
import com.melsatra.insta360.arutils.metadata.ARMetadtaUtils;
import com.melsatra.insta360.arutils.utils.Insta360Log;
import com.melsatra.insta360.arutils.vo.FishEyeMode;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import java.io.File;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 *
 * 视频Uri
 *
 */
public class VideoSource extends Source<String> {

    /**
     * volatile because the thread started by refreshLiveType may write it while callers read
     * getType; until that thread finishes, an .m3u8 URL reports VIDEO.
     */
    protected volatile SOURCE_TYPE type = SOURCE_TYPE.VIDEO;

    public VideoSource(File file){
        super();
        // This constructor skips the live-stream check.
        data = file.getAbsolutePath();
    }

    public VideoSource(String data){
        super();
        this.data = data;
        refreshLiveType();
    }

    public VideoSource(String data, SOURCE_TYPE type){
        super();
        this.data = data;
        // An explicit type also skips the background check.
        this.type = type;
    }

    public VideoSource(String data, String offset){
        super();
        this.data = data;
        this.offset = offset;
        refreshLiveType();
    }

    public VideoSource(String data, String offset, SOURCE_TYPE type){
        super();
        this.data = data;
        this.type = type;
        this.offset = offset;
    }

    private void refreshLiveType(){

        if((data.toLowerCase().startsWith("http://") || data.toLowerCase().startsWith("https://")) && data.toLowerCase().endsWith(".m3u8")){

            new Thread(new Runnable() {
                @Override
                public void run() {
                    if(isLiveM3u8Source(data)){
                        type = SOURCE_TYPE.LIVE_STREAM;
                    }
                }
            }).start();
        }
    }

    /**
     * Tries the embedded object's offset first and then the metadata offset, storing the result in
     * the offset field. It unwraps the value if it is Base64 and returns it only when isOffsetData
     * accepts it; otherwise it returns null, which applyOffset ignores.
     */
    private String matchesOffsetPattern(String data){
        ARObject arObject = ARObject.create(data);
        if(arObject != null){
            offset = arObject.getOffset();
        }

        // Metadata is read only when the embedded object gave no offset; SourceFactory.create
        // builds a fresh source from the same string for that lookup.
        if(offset == null){
            ISource imageInfo = SourceFactory.create(data);
            offset = ARMetadtaUtils.getOffset(imageInfo);
        }

        if(TextUtils.isEmpty(offset)){

            Insta360Log.w("offset", "offset is null!!!!:");
            return null;
        }

        if(Source.isBase64Data(offset)) {
            offset = new String(Base64.decode(offset, Base64.DEFAULT));
        }

        if(Source.isOffsetData(offset)){

            return offset;
        }

        Insta360Log.w("offset", "是offset数据:" + offset);
        return null;
    }

    public static boolean isLiveM3u8Source(String url) {
        Request request = new Request.Builder()
                .url(url)
                .build();
        try {
            OkHttpClient client = new OkHttpClient();
            // A blocking network call; refreshLiveType runs this on its own thread.
            Response response = FirebasePerfOkHttpClient.execute(client.newCall(request));
            if (!response.isSuccessful()) {
                response.close();
            } else {
                String content = response.body().string();
                // A playlist containing #EXT-X-ENDLIST is complete, i.e. on demand; without that
                // tag it is treated as live. Failed requests, bodies that are not playlists,
                // exceptions and out-of-memory all give false.
                if (content.startsWith("#EXTM3U")) {
                    if (content.contains("#EXT-X-ENDLIST")) {
                        Insta360Log.i("m3u8", "是点播资源");
                        return false;
                    } else {
                        Insta360Log.i("m3u8", "是直播资源");
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return false;
    }

    public int getBitrate(){
        return ARMetadtaUtils.getBitrate(this);
    }

    @Override
    public String getComment() {
        return ARMetadtaUtils.getComment(this);
    }

    public String getCreateTime() {
        return ARMetadtaUtils.getCreateTime(this);
    }

    public long getDuration(){
        return ARMetadtaUtils.getDuration(this);
    }

    public double getFps(){
        return ARMetadtaUtils.getFps(this);
    }

    @Override
    public int getHeight() {
        return ARMetadtaUtils.getHeight(this);
    }

    public String getMake(){
        return ARMetadtaUtils.getMake(this);
    }

    public String getModel(){
        return ARMetadtaUtils.getModel(this);
    }

    @Override
    public MODEL_TYPE getModelType() {
        String projectionType = getProjectionType();
        String stereoType = getStereoType();

        // Both metadata strings are needed. For example, a set projection with stereo "side by
        // side" gives SPHERICAL_LEFT_RIGHT, while any other stereo value gives NORMAL.
        if(TextUtils.isEmpty(projectionType) || TextUtils.isEmpty(stereoType)){
            return MODEL_TYPE.NORMAL;
        }

        if(stereoType.equals("2D")){
            return MODEL_TYPE.SPHERICAL_MONO;
        }else if(stereoType.equals("side by side")){
            return MODEL_TYPE.SPHERICAL_LEFT_RIGHT;
        }else if(stereoType.equals("top and bottom")){
            return MODEL_TYPE.SPHERICAL_TOP_BOTTOM;
        }

        return MODEL_TYPE.NORMAL;
    }

    @Override
    public String getOffset() {

        // Called for its side effect: it triggers the lazy extraction, so the offset field is
        // filled before it is returned.
        hasOffset();
        return super.getOffset();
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
    public FishEyeMode getTextureVO() {

        if(textureVO == null){
            if(!TextUtils.isEmpty(offset)){
                applyOffset(offset);
            }else{
                applyOffset(matchesOffsetPattern(data));
            }

            // When nothing parsed, the default mode is used without setting offsetUpdated, so
            // getTextureVO is non-null while hasOffset stays false.
            if(textureVO == null){
                textureVO = getDefaultTextureVO();
            }else{
                offsetUpdated = true;
            }
        }
        return textureVO;
    }

    @Override
    public SOURCE_TYPE getType() {
        return type;
    }

    @Override
    public int getWidth() {
        return ARMetadtaUtils.getWidth(this);
    }

    @Override
    public boolean hasOffset() {

        if(textureVO == null){
            getTextureVO();
        }
        // True only once a stored or extracted offset has parsed successfully.
        return offsetUpdated;
    }
}
