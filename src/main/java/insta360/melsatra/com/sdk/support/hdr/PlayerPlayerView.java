/*
 * Player view that draws through a DoubleScreen, asks for sensor-portrait orientation, starts from
 * a fixed FishEye2LittleStartStrategy, and reports single taps to an optional listener.
 * createGestureController takes the base controller and installs a gesture listener on it where
 * only onSingleTapUp reports an event as handled. getGestureMatrix exposes that controller's trace
 * matrix to callers.
 */
package insta360.melsatra.com.sdk.support.hdr;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.melsatra.insta360.sdk.render.controller.GestureController;
import com.melsatra.insta360.sdk.render.renderer.screen.BaseScreen;
import com.melsatra.insta360.sdk.render.renderer.screen.DoubleScreen;
import com.melsatra.insta360.sdk.render.renderer.strategy.IRenderEffectStrategy;

import insta360.melsatra.com.sdk.support.IPlayerView;
import insta360.melsatra.com.sdk.support.preview.BasePlayerView;

import org.rajawali3d.math.Matrix4;

public class PlayerPlayerView extends BasePlayerView {

    /**
     * Optional tap listener; while it is null, single taps are consumed but nobody is told.
     */
    private IPlayerPlayerViewListener mPlayerPlayerViewListener;

    public PlayerPlayerView(Context context) {
        super(context);
    }

    public PlayerPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayerPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PlayerPlayerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected GestureController createGestureController() {
        // The base controller is reused so its own setup is kept, and only its gesture listener is
        // set here.
        GestureController controller = super.createGestureController();
        controller.setOnGestureListener(new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Apart from onSingleTapUp, every callback in this listener returns false or has
                // an empty body.
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // A tap that arrives before setPlayerPlayerViewListener is called is dropped.
                if (mPlayerPlayerViewListener != null) {
                    mPlayerPlayerViewListener.onTapUp();
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return false;
            }
        });
        return controller;
    }

    public Matrix4 getGestureMatrix() {
        // Returns null while no gesture controller exists, so callers must check for null.
        if(mGestureController != null) {
            return mGestureController.getTraceMatrix();
        }else {
            return null;
        }
    }

    @Override
    protected int getSupportScreenOrientation() {
        return ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
    }

    @Override
    protected BaseScreen getRenderScreen(String id) {
        // The id is not used; each call builds a new DoubleScreen, which is the screen type
        // ApplyAttributeUtils.setVRModeEnabled needs before it will switch VR mode.
        return new DoubleScreen(true);
    }

    @Override
    protected IRenderEffectStrategy getRenderInitEffectStrategy() {
        // The minimum distance and minimum FOV equal the starting values, and aspectRatio is
        // ignored, so every aspect ratio gets the same four numbers.
        return new IPlayerView.FishEye2LittleStartStrategy() {
            @Override
            public double getCameraDistance(int aspectRatio) {
                return 790;
            }

            @Override
            public double getFov(int aspectRatio) {
                return 68.62f;
            }

            @Override
            public double getMinCameraDistance(int aspectRatio) {
                return 790;
            }

            @Override
            public double getMinFov(int aspectRatio) {
                return 68.62f;
            }
        };
    }

    /**
     * Passing null stops tap notifications.
     */
    public void setPlayerPlayerViewListener(IPlayerPlayerViewListener listener) {
        mPlayerPlayerViewListener = listener;
    }

    public interface IPlayerPlayerViewListener {

        void onTapUp();
    }
}
