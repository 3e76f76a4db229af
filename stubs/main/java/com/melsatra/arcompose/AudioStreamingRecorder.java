// Stand-in: the audio recorder (the microphone through AudioRecord, encoded to AAC packets handed
// to a sink); called members only. There is no microphone: start() fails with an IOException, as
// the real one does when the device cannot be opened, and callers go on without audio. The
// parameters set are kept and given back by getAudioInfo.
package com.melsatra.arcompose;

import android.os.Handler;

import java.io.IOException;

public class AudioStreamingRecorder {

    public interface AudioDataSink {
        void putAudioData(AudioData audioData);
    }

    public interface ErrorListener {
        void onError(AudioStreamingRecorder recorder);
    }

    private final AudioDataSink mSink;
    private final AudioInfo mAudioInfo = new AudioInfo();
    private int mBitrate;
    private ErrorListener mErrorListener;
    private Handler mErrorHandler;

    public AudioStreamingRecorder(AudioDataSink sink) {
        mSink = sink;
    }

    public void setAudioParam(int sampleRate, int channelCount, int bitrate) {
        mAudioInfo.sampleRate = sampleRate;
        mAudioInfo.channelCount = channelCount;
        mBitrate = bitrate;
    }

    public void setErrorListener(ErrorListener listener, Handler handler) {
        mErrorListener = listener;
        mErrorHandler = handler;
    }

    public void start() throws IOException {
        throw new IOException("no microphone");
    }

    public AudioInfo getAudioInfo() {
        return mAudioInfo;
    }

    public void stopAndRelease() {
    }
}
