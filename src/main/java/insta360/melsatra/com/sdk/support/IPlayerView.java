/*
 * Contract for a view that plays an IWork. Callers start a work with playWork, drive playback
 * through pause, resume and seekTo, forward host lifecycle through onResume, onPause and
 * onDestroy, and read state back through the query methods. Changes flow the other way through the
 * IPlayerViewListener given to setPlayerViewListener.
 */
package insta360.melsatra.com.sdk.support;

import android.view.View;

import androidx.annotation.NonNull;

import com.melsatra.insta360.sdk.render.controller.GestureController;
import com.melsatra.insta360.sdk.render.renderer.strategy.IRenderEffectStrategy;
import com.melsatra.insta360.sdk.render.renderer.strategy.LittleStarStrategy;

import org.rajawali3d.math.Matrix4;

/**
 * 全景文件播放视图
 */
public interface IPlayerView {

    /**
     * Saved view state that a caller hands to the two-argument playWork: a matrix, a distance, a
     * field of view and an int seek position, the same type seekTo takes.
     */
    public class RestoreStateParams {
        public Matrix4 mExtraMatrix;
        public double mDistance;
        public double mFov;
        public int mSeekPosition;
    }

    public void setPlayerViewListener(IPlayerViewListener listener);

    @NonNull
    public View asView();

    /**
     * Starts the work without saved view state; the overload below also takes a
     * RestoreStateParams.
     */
    public void playWork(IWork work);

    public void playWork(IWork work, RestoreStateParams params);

    public void destroyResources();

    public void setDisplaySize(int[] width, int[] height);

    public void onResume();

    public void onPause();

    public void onDestroy();

    public void setRenderEffectStrategy(IRenderEffectStrategy strategy, boolean withExchangeAnimation);

    public IRenderEffectStrategy getRenderEffectStrategy();

    public double getFov();

    public double getDistance();

    public boolean isSourceNull();

    public boolean isLoadingSource();

    public boolean isLoadingExtraData();

    public void pause(boolean pause);

    public void resume();

    public boolean isPlaying();

    public long getVideoCurrentPosition();

    public long getVideoTotalDuration();

    public void seekTo(int position);

    public GestureController getGestureController();

    public void setInterceptTouchEvent(boolean intercept);

    public void setVolume(float scale);

    public float getVolume();

    /**
     * 一般控制联系:
     * <pre>资源加载 → 渲染运行</pre>
     * <p>
     * 资源加载: {@link IPlayerViewListener#onSourceLoadStatusChanged()}
     * {@link #isSourceNull()}
     * {@link #isLoadingSource()}
     * <p>
     * 附加信息: {@link IPlayerViewListener#onLoadExtraDataStatusChanged()}
     * {@link #isLoadingExtraData()}
     * <p>
     * 渲染运行: {@link IPlayerViewListener#onRenderSurfaceSizeChanged(int, int)}
     * {@link IPlayerViewListener#onRenderAfter()}
     */
    public interface IPlayerViewListener {

        public void onSourceLoadStatusChanged();

        public void onSourceLoadError();

        public void onLoadExtraDataStatusChanged();

        public void onVideoPlaying();

        public void onVideoPaused();

        public void onVideoStopped();

        public void onVideoProgressChanged(long currentPosition, long totalDuration);

        public void onRenderSurfaceSizeChanged(int width, int height);

        public void onRenderAfter();

    }

    /**
     * 使用固定参数的小行星渲染策略
     */
    public static class FishEye2LittleStartStrategy extends LittleStarStrategy {
        /**
         * Takes no arguments, so every instance passes the same five values to LittleStarStrategy.
         */
        public FishEye2LittleStartStrategy() {
            super(100.0, 650.0, -1.0, -1.0, 0.0);
        }
    }

}
