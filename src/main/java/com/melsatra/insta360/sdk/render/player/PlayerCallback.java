/*
 * Host hooks for player events; the player here calls only onPlayerError and onPlayerPrepareOK.
 */
package com.melsatra.insta360.sdk.render.player;

import android.content.Context;

import org.rajawali3d.materials.textures.a;

public interface PlayerCallback {

    void onPlayerDestroy(a player);

    void onPlayerError(int errorId, int extra);

    void onPlayerInit(a mediaPlayer);

    void onPlayerPrepareOK();

    Context getContext();
}
