/*
 * Drives a camera transition from an Android ValueAnimator, to which it is attached both as
 * lifecycle listener and as update listener. It pauses the player when the animation starts and
 * restarts it on end or cancel if it had been playing, forwarding each lifecycle event to an
 * optional delegate listener. On each frame it blends distance and angle linearly by the animated
 * fraction, eases a rotation toward a target, and reports all three through
 * AnimationUpdateCallback.
 */
package com.melsatra.insta360.sdk.render.renderer.strategy;

import android.animation.Animator;
import android.animation.ValueAnimator;

import com.melsatra.insta360.sdk.render.player.PlayerDelegate;

import org.rajawali3d.math.Quaternion;

/**
 * 视角转换动画类
 *
 */
public class TransitionAnimator implements Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener {

    private AnimationUpdateCallback updateCallback;          //动画更新回调
    private PlayerDelegate player;                           //播放器代理
    /**
     * Set only when onAnimationStart actually paused a playing player, so end or cancel restarts
     * playback just in that case.
     */
    private boolean resumeAfterAnimation;                    //恢复
    private boolean animating;                               //正在动画中

    private double startAngle;                               //开始角度
    private double startDistance;                            //开始距离
    private Quaternion targetPosition;                                //目标位置
    private Quaternion smoothedPosition;                              //中间动画位置

    private double endAngle;                                 //结束角度
    private double endDistance;                              //结束距离

    private Animator.AnimatorListener delegateListener;      //代理的动画监听回调

    @Override
    public void onAnimationCancel(Animator animation) {
        // Cancel restarts playback the same way as end, so an interrupted transition also gets
        // playback back.
        if (player != null && resumeAfterAnimation) {
            player.start();
        }
        if (delegateListener != null) {
            delegateListener.onAnimationCancel(animation);
        }
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (player != null && resumeAfterAnimation) {
            player.start();
        }
        if (delegateListener != null) {
            delegateListener.onAnimationEnd(animation);
        }
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
        if (delegateListener != null) {
            delegateListener.onAnimationRepeat(animation);
        }
    }

    @Override
    public void onAnimationStart(Animator animation) {
        if (player != null && player.isPlaying()) {
            player.pause();
            resumeAfterAnimation = true;
        }
        if (delegateListener != null) {
            delegateListener.onAnimationStart(animation);
        }
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        if (animating) {
            // The cast needs a float-valued animator; the fraction scales each start-to-end gap,
            // e.g. start distance 100, end 300 and value 0.25 give 150.
            float value = (float) animation.getAnimatedValue();
            // A zero fraction skips the whole frame, so the smoothed rotation does not step on it
            // either.
            if (value == 0.0f) {
                return;
            }
            double currentDistance = startDistance + (endDistance - startDistance) * value;
            double currentAngle = startAngle + (endAngle - startAngle) * value;
            // Each frame covers 10% of the remaining arc to the target whatever the fraction is,
            // so after n frames 0.9^n of the first gap remains, e.g. about 35% after 10 frames.
            smoothedPosition = new Quaternion().slerp(smoothedPosition, targetPosition, 0.1f);
            // Renormalising stops rounding from drifting the quaternion off unit length over
            // repeated slerps.
            smoothedPosition.normalize();
            if (updateCallback != null) {
                updateCallback.onUpdate(currentDistance, currentAngle, smoothedPosition);
            }
        }
    }

    public interface AnimationUpdateCallback {
        void onUpdate(double distance, double angle, Quaternion position);
    }
}
