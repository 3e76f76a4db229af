/*
 * Plays a set of frame animations over a fixed duration on a single background thread. Each start
 * queues a new AnimationTask on the single-thread executor. The task sleeps for the start delay,
 * then repeatedly computes a progress factor in [0, 1] from elapsed time or from an input
 * listener. Roughly every 16 ms it reports that factor to the listener and pushes it to every
 * registered frame animation. Listener callbacks and frame animation updates run on that executor
 * thread, and the animation list is guarded by locking on the list object.
 */
package com.melsatra.insta360.sdk.render.renderer.animation.FrameAnimation;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;

public class Animator {

    /**
     * Single worker thread, so a newly started task only begins after the previous one has
     * returned from run.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    protected AnimationListener listener;
    protected long duration;
    protected AnimationInputListener inputListener;
    /**
     * Most recently started task; stop and stopAndWait act only on this one.
     */
    protected AnimationTask task;

    protected List<IFrameAnimation> frameAnimations = new ArrayList<>();

    public Animator(long duration) {
        this.duration = duration;
    }

    public void addFrameAnimation(IFrameAnimation animation) {
        synchronized (frameAnimations) {
            this.frameAnimations.add(animation);
        }
    }

    /**
     * Hands the same global factor to each frame animation; each one maps it into its own interval
     * and ignores it when the factor falls outside.
     */
    public void applyTransformation(double factor) {
        synchronized (frameAnimations) {
            for (IFrameAnimation transformation : frameAnimations) {
                transformation.update(factor);
            }
        }
    }

    public void clearFrameAnimations() {
        synchronized (frameAnimations) {
            frameAnimations.clear();
        }
    }

    public AnimationListener getAnimationListener() {
        return listener;
    }

    public long getDuration() {
        return duration;
    }

    public void setAnimationInputListener(AnimationInputListener inputListener) {
        this.inputListener = inputListener;
    }

    public void setAnimationListener(AnimationListener listener) {
        this.listener = listener;
    }

    public void setFrameAnimations(List<IFrameAnimation> frameAnimations) {
        synchronized (this.frameAnimations) {
            this.frameAnimations = frameAnimations;
        }
    }

    public void start() {
        start(1);
    }

    public void stop() {
        if (task != null) {
            task.stop();
        }
    }

    public void stopAndWait() {
        if (task != null) {
            task.stopAndWait();
        }
    }

    public void start(int repeat) {
        start(repeat, 0);
    }

    /**
     * stop only raises the old task's flag and does not wait, so the old task may still be
     * finishing its current frame while the new one waits in the executor queue.
     */
    public void start(int repeat, long startDelay) {
        stop();
        task = new AnimationTask(repeat, startDelay);
        executor.execute(task);
    }

    /**
     * Supplies the progress factor directly instead of elapsed time; its values are clamped to [0,
     * 1], and the end-of-pass snap to 1 is skipped.
     */
    public interface AnimationInputListener {
        double getInput();
    }

    public interface AnimationListener {

        void onAnimationStart(Animator animator);

        void onAnimationProgress(Animator animator, double progress);

        void onAnimationEnd(Animator animator, boolean stopped);
    }

    class AnimationTask implements Runnable {

        protected int repeatCount;
        protected volatile boolean stopRequested;
        /**
         * Released once when run exits, whether it ends normally, by stop or by interruption;
         * stopAndWait blocks on it.
         */
        protected Semaphore finished = new Semaphore(0);
        protected long startTime;
        protected long startDelay;

        public AnimationTask(int repeatCount, long startDelay) {
            this.repeatCount = repeatCount;
            this.startDelay = startDelay;
        }

        @Override
        public void run() {

            try {
                // A stop requested during the delay still lets onAnimationStart fire before the
                // loop notices the flag.
                Thread.sleep(startDelay);

                if (listener != null) {
                    listener.onAnimationStart(Animator.this);
                }

                double interpolatedFactor = 0f;

                // A repeat count of -1 loops until stopped
                while (repeatCount > 0 || repeatCount == -1) {

                    // Example: a repeat of 3 counts down 3, 2, 1 to 0, giving three passes; -1 is
                    // never decremented.
                    if (repeatCount > 0) {
                        repeatCount--;
                    }
                    startTime = System.currentTimeMillis();
                    if (stopRequested) {
                        break;
                    }

                    while (System.currentTimeMillis() - startTime <= duration) {
                        if (inputListener != null) {
                            interpolatedFactor = inputListener.getInput();
                        } else {
                            // Elapsed time over duration: with a duration of 1000 and 250 ms
                            // elapsed, the factor is 0.25.
                            interpolatedFactor = 1f * (System.currentTimeMillis() - startTime) / duration;
                        }
                        if (interpolatedFactor > 1f) {
                            interpolatedFactor = 1f;
                        }

                        if (interpolatedFactor < 0f) {
                            interpolatedFactor = 0f;
                        }

                        if (stopRequested) {
                            break;
                        }
                        if (listener != null) {
                            listener.onAnimationProgress(Animator.this, interpolatedFactor);
                        }

                        applyTransformation(interpolatedFactor);

                        // Roughly 60 updates per second.
                        Thread.sleep(16);
                    }

                    if (stopRequested) {
                        break;
                    }

                    // The time-based loop can exit just below 1, so each full pass ends on its target.
                    if (inputListener == null && interpolatedFactor < 1f) {
                        interpolatedFactor = 1f;
                        if (listener != null) {
                            listener.onAnimationProgress(Animator.this, interpolatedFactor);
                        }
                        applyTransformation(interpolatedFactor);
                    }

                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            } finally {
                // The permit is released before onAnimationEnd runs, so stopAndWait can return
                // while that callback is still executing.
                finished.release();
                if (listener != null) {
                    listener.onAnimationEnd(Animator.this, stopRequested);
                }
            }

        }

        public void stop() {
            stopRequested = true;
        }

        public void stopAndWait() {
            stopRequested = true;
            try {
                finished.acquire();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
