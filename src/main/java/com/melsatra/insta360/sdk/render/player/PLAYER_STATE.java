package com.melsatra.insta360.sdk.render.player;

/**
 * The state a player is in.
 */
public enum PLAYER_STATE {
    IDLE,
    INITIALIZED,
    PREPARING,
    PREPARED,
    STARTED,
    PAUSED,
    STOPPED,
    PLAYBACKCOMPLETED,
    PLAYBACKCOMPLETED_PAUSED,
    ERROR
}
