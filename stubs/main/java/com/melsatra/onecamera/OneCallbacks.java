// Stand-in for the camera's driver (a device): called members only.
package com.melsatra.onecamera;

import com.melsatra.onecamera.cameraresponse.TakePictureResponse;
import com.melsatra.onecamera.cameraresponse.VideoResult;

/** What the driver reports to its owner about the link and the captures. */
public interface OneCallbacks {

    void onOpenComplete();

    void onUsbState(int state, int error);

    void onUsbSpeedTest(String speed);

    void onError(int type, int state, String msg);

    void onRecordComplete(RecordType recordType, String fileinfo);

    void onRecordError(int errorCode, RecordType recordType, String msg);

    void onTimelapseNotify(int errorCode, VideoResult result);

    void onDetached();

    void onStillImageCaptured(int errorCode, String uri);

    void onRecordVideoStateNotify(int errorCode, VideoResult result);

    void onStillImageWithStorageNotify(TakePictureResponse response);

    void onPhotoCaptured(int errorCode, String uri);
}
