// Stand-in for the camera's driver (a device): called members only.
package com.melsatra.onecamera;

import com.melsatra.arcompose.GyroType;
import com.melsatra.onecamera.camerarequest.AudioParam;
import com.melsatra.onecamera.camerarequest.VideoParam;

/** What a preview stream is asked for: one or two video streams, sound, gyro. */
public class StartStreamingParam {

    private boolean mDualStream;
    private GyroType mGyroType;
    private VideoParam mFirstVideoParam;
    private VideoParam mSecVideoParam;
    private AudioParam mAudioParam;
    private int mPreviewNum;

    public void setDualStream(boolean dualStream) {
        mDualStream = dualStream;
    }

    public void setGyroType(GyroType gyroType) {
        mGyroType = gyroType;
    }

    public void setFirstVideoParam(VideoParam videoParam) {
        mFirstVideoParam = videoParam;
    }

    public void setSecVideoParam(VideoParam videoParam) {
        mSecVideoParam = videoParam;
    }

    public void setAudioParam(AudioParam audioParam) {
        mAudioParam = audioParam;
    }

    public void setPreviewNum(int previewNum) {
        mPreviewNum = previewNum;
    }
}
