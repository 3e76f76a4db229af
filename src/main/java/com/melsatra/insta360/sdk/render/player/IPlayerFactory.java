/*
 * Builds one of five player implementations chosen by an integer type code: each
 * DefaultPlayerFactory keeps a single code, set by its constructor, and makePlayer compares it
 * against the TYPE constants and passes the callback to the chosen class.
 */
package com.melsatra.insta360.sdk.render.player;

import org.rajawali3d.materials.textures.a;

public interface IPlayerFactory {

    public static class DefaultPlayerFactory implements IPlayerFactory {

        public static int TYPE_IJKPLAYER = 101;
        public static int TYPE_ARPLAYER = 102;
        public static int TYPE_MEDIAPLAYER = 103;
        public static int TYPE_AVFRAMEPLAYER = 104;
        public static int TYPE_ARVMEDIAPLAYER = 105;

        /**
         * Used when the no-argument constructor is called, so that factory builds an
         * ARPlayerWrapper.
         */
        private int playerType = TYPE_ARPLAYER;

        public DefaultPlayerFactory() {
        }

        /**
         * Any int is accepted without checking; a code outside 101 to 105 makes makePlayer return
         * null.
         */
        public DefaultPlayerFactory(int type) {
            playerType = type;
        }

        @Override
        public a makePlayer(PlayerCallback callback) {
            // Stays null when no branch matches, for example a type of 100 or 106.
            a player = null;
            if (playerType == TYPE_IJKPLAYER) {
                player = new IjkPlayer(callback);
            } else if (playerType == TYPE_ARPLAYER) {
                player = new ARPlayerWrapper(callback);
            } else if (playerType == TYPE_MEDIAPLAYER) {
                player = new InstaMediaPlayer(callback);
            } else if (playerType == TYPE_AVFRAMEPLAYER) {
                player = new InstaAVFramePlayer(callback);
            } else if (playerType == TYPE_ARVMEDIAPLAYER) {
                player = new InstaARVMediaPlayer(callback);
            }
            return player;
        }
    }

    a makePlayer(PlayerCallback callback);
}
