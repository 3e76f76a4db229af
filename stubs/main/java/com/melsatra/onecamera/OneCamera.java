// Stand-in for the camera's driver (a device): called members only. Opening (USB or Wi-Fi) links
// the device: it reports the link up (OneCallbacks.onUsbState, state 0) unless closed before that;
// requests are answered from what the stand-in holds (options, files and their extra data) through
// the InfoUpdateListener. A stream request is answered as opened; the stream sends no frames.
package com.melsatra.onecamera;

import android.content.Context;
import android.os.Handler;

import com.melsatra.onecamera.camerarequest.DeleteFiles;
import com.melsatra.onecamera.camerarequest.GetFileExtra;
import com.melsatra.onecamera.camerarequest.GetFileList;
import com.melsatra.onecamera.camerarequest.SetFileExtra;
import com.melsatra.onecamera.cameraresponse.DeleteFilesResp;
import com.melsatra.onecamera.cameraresponse.FileInfo;
import com.melsatra.onecamera.cameraresponse.GetFileExtraResp;
import com.melsatra.onecamera.cameraresponse.GetFileInfoListResp;
import com.melsatra.onecamera.cameraresponse.GetFileListResp;
import com.melsatra.onecamera.cameraresponse.GetOptionsResp;
import com.melsatra.onecamera.cameraresponse.SetFileExtraResp;
import com.melsatra.onecamera.cameraresponse.SetOptionsResp;
import com.melsatra.onecamera.cameraresponse.StartStreamResp;
import com.melsatra.onecamera.render.RenderMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OneCamera {

    // notification types the owner's InfoUpdateListener handles
    private static final int START_LIVE_STREAM = 50;
    private static final int SET_OPTIONS = 53;
    private static final int GET_OPTIONS = 54;
    private static final int GET_FILE_EXTRA = 57;
    private static final int DELETE_FILE_LIST = 58;
    private static final int GET_FILE_LIST = 59;
    private static final int SET_FILE_EXTRA = 60;
    private static final int ERASE_SD_CARD = 64;
    private static final int GET_FILEINFO_LIST = 76;

    private final OneCallbacks mCallbacks;
    private final Handler mHandler;
    private Handler mInfoHandler;
    private InfoUpdateListener mInfoUpdateListener;
    private long mLastRequestId;
    private boolean mConnected;
    private final Options mOptions = new Options();
    private final List<String> mFiles = new ArrayList<>();
    // extra data by extra type, then by file uri
    private final Map<Integer, Map<String, byte[]>> mFileExtras = new HashMap<>();

    public OneCamera(Context context, OneCallbacks callbacks, Handler handler) {
        mCallbacks = callbacks;
        mHandler = handler;
    }

    public void setInfoUpdateListener(Handler handler, InfoUpdateListener listener) {
        mInfoHandler = handler;
        mInfoUpdateListener = listener;
    }

    /** Opens the USB link. */
    public void open(Object callback) {
        link();
    }

    /** Opens the Wi-Fi link. */
    public void openWifi(Object callback, int timeoutMs, String ip, int port) {
        link();
    }

    /** The link is up; reported after the call returns, if it is still up then. */
    private void link() {
        mConnected = true;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mConnected) {
                    mCallbacks.onUsbState(0, 0);
                }
            }
        });
    }

    public void close(Object callback) {
        mConnected = false;
    }

    /** Drops the reports not yet delivered. */
    public void release() {
        mHandler.removeCallbacksAndMessages(null);
        if (mInfoHandler != null) {
            mInfoHandler.removeCallbacksAndMessages(null);
        }
    }

    // The stream sends no frames, so nothing to render or take gyro data from; a beat needs no
    // answer.

    public void setPreviewDeltaNs(long deltaNs) {
    }

    public void sendHeartBeat() {
    }

    public int getTunelPort() {
        return 0;
    }

    public float[] getCurrentGyroMatrix() {
        return null;
    }

    public OneLatestIDR getLatestIDRFrame() {
        return null;
    }

    public void switchRenderMode(RenderMode renderMode) {
    }

    public void updatePanoOffset(String offset) {
    }

    public void setAudioSource(AudioSource audioSource) {
    }

    public void suggestApplyGyroStabilizer(boolean apply, boolean noYaw) {
    }

    public void setSurface(Object surface) {
    }

    public void setSurface(Object surface, Object surface2) {
    }

    /** The stream opens (START_LIVE_STREAM) and sends no frames. */
    public long startStreaming(StartStreamingParam param) {
        StartStreamResp resp = new StartStreamResp();
        resp.requestID = ++mLastRequestId;
        notifyInfo(START_LIVE_STREAM, 0, resp);
        return resp.requestID;
    }

    /** The owner does not wait for the stop's answer (STOP_LIVE_STREAM), so none is sent. */
    public void stopStreaming(Object callback) {
    }

    public long setOptionsAsync(Options options) {
        mOptions.mValues.putAll(options.mValues);
        SetOptionsResp resp = new SetOptionsResp();
        resp.requestID = ++mLastRequestId;
        notifyInfo(SET_OPTIONS, 0, resp);
        return resp.requestID;
    }

    public long getAllOptionsAsync() {
        GetOptionsResp resp = new GetOptionsResp();
        resp.requestID = ++mLastRequestId;
        resp.result = new Options();
        resp.result.mValues.putAll(mOptions.mValues);
        notifyInfo(GET_OPTIONS, 0, resp);
        return resp.requestID;
    }

    public long getFileInfoList() {
        GetFileInfoListResp resp = new GetFileInfoListResp();
        resp.requestID = ++mLastRequestId;
        resp.mFileInfoList = new ArrayList<>();
        for (String uri : mFiles) {
            FileInfo fileInfo = new FileInfo();
            fileInfo.uri = uri;
            resp.mFileInfoList.add(fileInfo);
        }
        notifyInfo(GET_FILEINFO_LIST, 0, resp);
        return resp.requestID;
    }

    /** The files held carry no media type, so media_type selects nothing out. */
    public long getFileList(GetFileList request) {
        GetFileListResp resp = new GetFileListResp();
        resp.requestID = ++mLastRequestId;
        int start = Math.min(request.start, mFiles.size());
        int end = start + Math.min(mFiles.size() - start, request.limit);
        resp.mUriList = new ArrayList<>(mFiles.subList(start, end));
        notifyInfo(GET_FILE_LIST, 0, resp);
        return resp.requestID;
    }

    public long deleteFileList(DeleteFiles request) {
        mFiles.removeAll(request.mDeleteUris);
        for (Map<String, byte[]> extras : mFileExtras.values()) {
            extras.keySet().removeAll(request.mDeleteUris);
        }
        DeleteFilesResp resp = new DeleteFilesResp();
        resp.requestID = ++mLastRequestId;
        notifyInfo(DELETE_FILE_LIST, 0, resp);
        return resp.requestID;
    }

    /** Gives back what setFileExtra stored; an error (-1) when nothing is stored. */
    public long getFileExtra(GetFileExtra request) {
        Map<String, byte[]> extras = mFileExtras.get(request.extra_type);
        GetFileExtraResp resp = new GetFileExtraResp();
        resp.requestID = ++mLastRequestId;
        resp.extraData = extras == null ? null : extras.get(request.uri);
        notifyInfo(GET_FILE_EXTRA, resp.extraData == null ? -1 : 0, resp);
        return resp.requestID;
    }

    public long setFileExtra(SetFileExtra request) {
        Map<String, byte[]> extras = mFileExtras.get(request.extra_type);
        if (extras == null) {
            extras = new HashMap<>();
            mFileExtras.put(request.extra_type, extras);
        }
        extras.put(request.uri, request.data);
        SetFileExtraResp resp = new SetFileExtraResp();
        resp.requestID = ++mLastRequestId;
        notifyInfo(SET_FILE_EXTRA, 0, resp);
        return resp.requestID;
    }

    public void eraseSDCard() {
        mFiles.clear();
        mFileExtras.clear();
        notifyInfo(ERASE_SD_CARD, 0, null);
    }

    /** Delivered after the request returns, so the owner has registered its request id. */
    private void notifyInfo(final int type, final int error, final Object obj) {
        if (mInfoUpdateListener == null) {
            return;
        }
        mInfoHandler.post(new Runnable() {
            @Override
            public void run() {
                mInfoUpdateListener.onCameraInfoNotify(type, error, obj);
            }
        });
    }
}
