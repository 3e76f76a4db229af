/*
 * Wraps three playback backends behind one input and surface interface, keeping at most one
 * backend alive at a time. init first tears down any previous backend. It then builds and starts
 * one of three: an ARPlayer fed by a local live HTTP source, a DualStreamPlayer, or an
 * InstaPlayer. putInput, putSecInput and getSurfaceClient dispatch to whichever backend field is
 * non-null. Backend error callbacks are filtered against the current player and the inited flag,
 * then reposted to the handler given to setErrorListener.
 */
package com.melsatra.arcompose;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.melsatra.arplayer.ARPlayer;
import com.melsatra.arplayer.LiveHttpSource;
import com.melsatra.nativeutils.Log;

class PlayerAdapter {
    private static final String TAG = "PlayerAdapter";
    /**
     * Only ARPlayer and DualPlayer get their own branch in init; InstaPlayer and ImageReaderPlayer
     * both fall through to the InstaPlayer backend.
     */
    public enum PlayerImpl {
        ARPlayer,
        InstaPlayer,
        DualPlayer,
        ImageReaderPlayer
    }

    private DualStreamPlayer mDualPlayer;
    private InstaPlayer mInstaPlayer;
    private ARPlayer mARPlayer;
    private LiveHttpSource mLiveHttpSource;

    /**
     * Set true only at the end of init and cleared by reset; backend callbacks check it so that
     * events arriving outside a completed setup are dropped.
     */
    private boolean mInited;

    /**
     * DualStreamPlayer is checked before InstaPlayer, though init leaves at most one of them set;
     * ARPlayer mode also reaches the fallback below.
     */
    public SurfaceClient getSurfaceClient() {
        if (mDualPlayer != null) {
            return mDualPlayer;
        } else if (mInstaPlayer != null) {
            return mInstaPlayer;
        }

        // No player yet: return a stub that only supplies the current timestamp
        Log.e(TAG, "todo: stab");
        return new SurfaceClient() {
            @Override
            public ImageInfo getImageInfo() {
                ImageInfo info = new ImageInfo();
                info.timestampNs = System.nanoTime();
                return info;
            }
        };
    }

    public void init(Context context, Looper looper, PlayerImpl impl, String format, double fps, int width, int height, SurfaceLike previewSurface, SurfaceLike i420IntermediaSurface) {
        // Releases any backend from an earlier init so that old players and the live source do not
        // keep running alongside the new one.
        reset();
        if (impl == PlayerImpl.ARPlayer) {
            mARPlayer = new ARPlayer(context, looper);
            mARPlayer.setOption("enable_convert_to_yv12", false);
            mARPlayer.setOption("pause_playback_when_no_surface", true);
            mARPlayer.setOption("software_video_decoding_thread_count", 4);
            mARPlayer.setOption("suggest_no_delay", true);
            mARPlayer.setOption("output_renderer_fps", true);

            // The ARPlayer gets no frames directly: putInput pushes encoded bytes into this
            // source, and the player reads them back from the address it exposes.
            mLiveHttpSource = new LiveHttpSource();
            if (format != null) {
                mLiveHttpSource.setFormat(format);
            }
            // Zero keeps the source's default frame rate, just as a null format is left unset
            // above.
            if (fps != 0) {
                mLiveHttpSource.setFps(fps);
            }
            String addr = mLiveHttpSource.getAddress();
            mARPlayer.setDataSource(addr);
            // A surface that is neither an Android Surface nor a GL target leaves the player with
            // no output set at all.
            if (previewSurface == null) {
                mARPlayer.setSurface(null);
            } else if (previewSurface.isSurface()) {
                mARPlayer.setSurface(previewSurface.asSurface());
            } else if (previewSurface.isGlTarget()) {
                mARPlayer.setGlTarget(previewSurface.asGlTarget());
            }
            Log.i(TAG, "live src addr: " + addr);

            mARPlayer.setOnPreparedListener(new ARPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(ARPlayer player) {
                    // Ignores callbacks from a player that reset or a later init has replaced, and
                    // any that arrive while the adapter is not marked inited.
                    if (!mInited || mARPlayer != player) {
                        return;
                    }
                    mARPlayer.start();
                }
            });

            mARPlayer.setOnErrorListener(new ARPlayer.OnErrorListener() {
                @Override
                public void onError(ARPlayer player, int arg0, int arg1) {
                    if (!mInited || mARPlayer != player) {
                        return;
                    }
                    invokeErrorCallback(arg0);
                }
            });

            mARPlayer.setOnCompletionListener(new ARPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(ARPlayer player) {
                    Log.i(TAG, "player output eos");
                }
            });

            // Playback begins only after preparation completes, inside the onPrepared listener
            // above.
            mARPlayer.prepareAsync();
        } else if (impl == PlayerImpl.DualPlayer) {
            mDualPlayer = new DualStreamPlayer(looper);
            mDualPlayer.setPreviewSurface(previewSurface, i420IntermediaSurface, width, height);
            mDualPlayer.setFormat(format);
            // The rate is truncated to an int here, so 29.97 becomes 29.
            mDualPlayer.setSourceStreamFPS((int) fps);

            mDualPlayer.setOnErrorListener(new DualStreamPlayer.OnErrorListener() {
                @Override
                public void onError(DualStreamPlayer player, int errorCode) {
                    if (!mInited || mDualPlayer != player) {
                        return;
                    }
                    invokeErrorCallback(errorCode);
                }
            });

            mDualPlayer.start();
        } else {
            mInstaPlayer = new InstaPlayer(looper);
            mInstaPlayer.setPreviewSurface(previewSurface);
            mInstaPlayer.setVideoSize(width, height);
            mInstaPlayer.setFormat(format);
            mInstaPlayer.setSourceStreamFPS((int) fps);

            mInstaPlayer.setOnErrorListener(new InstaPlayer.OnErrorListener() {
                @Override
                public void onError(InstaPlayer player, int errorCode) {
                    if (!mInited || mInstaPlayer != player) {
                        return;
                    }
                    invokeErrorCallback(errorCode);
                }
            });

            mInstaPlayer.start();
        }

        mInited = true;
    }

    public boolean isInited() {
        return mInited;
    }

    public void putInput(ImageData imageData) {
        if (mDualPlayer != null) {
            mDualPlayer.putLeftData(imageData);
        } else if (mInstaPlayer != null) {
            mInstaPlayer.put(imageData);
        } else {
            // ARPlayer mode forwards only the bytes from data_offset for data_size bytes to the
            // live source.
            mLiveHttpSource.put(imageData.data, imageData.data_offset, imageData.data_size);
        }
    }

    /**
     * The second stream feeds the right side of the dual player; in every other mode the frame is
     * dropped.
     */
    public void putSecInput(ImageData imageData) {
        if (mDualPlayer != null) {
            mDualPlayer.putRightData(imageData);
        }
    }

    public void reset() {
        if (mARPlayer != null) {
            // The live source gets an end-of-stream mark and is stopped before the player reading
            // from its address is released.
            mLiveHttpSource.putEOS();
            mLiveHttpSource.stop();
            mLiveHttpSource = null;

            mARPlayer.release();
            mARPlayer = null;
        }
        if (mInstaPlayer != null) {
            mInstaPlayer.release();
            mInstaPlayer = null;
        }
        if (mDualPlayer != null) {
            mDualPlayer.release();
            mDualPlayer = null;
        }
        mInited = false;
    }

    private void invokeErrorCallback(final int err) {
        // Errors are reposted to the handler from setErrorListener, which must already hold a
        // non-null handler and listener when any backend reports an error.
        mErrorHandler.post(new Runnable() {
            @Override
            public void run() {
                mErrorListener.onError(err);
            }
        });
    }

    private ErrorListener mErrorListener;
    private Handler mErrorHandler;
    public void setErrorListener(ErrorListener listener, Handler handler) {
        mErrorListener = listener;
        mErrorHandler = handler;
    }

    public interface ErrorListener {
        void onError(int errorCode);
    }
}
