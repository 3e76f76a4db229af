/*
 * Forwards background-music playback calls to one INSBGMControler that exists only between
 * initController and releaseController. Outside that span, every playback call is silently
 * skipped.
 */
package com.melsatra.insta360.sdk.render.player.bgm;

import com.melsatra.arvpreviewer.INSBGMControler;

public class BgmController implements IBGMController {

    /**
     * Null before initController and after releaseController, so getController can return null.
     */
    private INSBGMControler controller;

    public INSBGMControler getController() {
        return controller;
    }

    public void initController() {
        controller = new INSBGMControler();
        controller.init();
    }

    public void releaseController() {
        if (controller != null) {
            controller.release();
            // Clearing the field turns later playback calls, and a second release, into no-ops.
            controller = null;
        }
    }

    @Override
    public void pause() {
        if (controller != null) {
            controller.pausePlay();
        }
    }

    @Override
    public void seekTo(long timestamp) {
        if (controller != null) {
            controller.seekTo(timestamp);
        }
    }

    @Override
    public void setDataSource(String url, double weight, long timestampOffsetMs) {
        if (controller != null) {
            // The url, weight and offset go to setItem unchanged. Calls made before init are
            // dropped and are not replayed later.
            controller.setItem(url, weight, timestampOffsetMs);
        }
    }

    @Override
    public void setWeight(double volumeWeight) {
        if (controller != null) {
            controller.setWeight(volumeWeight);
        }
    }

    @Override
    public void start(long timestamp) {
        if (controller != null) {
            controller.startPlay(timestamp);
        }
    }
}
