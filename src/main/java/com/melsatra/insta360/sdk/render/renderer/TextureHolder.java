/*
 * Owns the main texture and an optional secondary texture for one render source. The texture kind
 * comes from the source type and, for video and live streams, from what the delegate's current
 * player supports. Video texture callbacks forward surface, video-texture or GL-target creation
 * and release to whatever player the delegate holds when they fire. updateStreamingTexture pulls
 * new frames into streaming textures. reloadTexture swaps textures for a new source, and release
 * tears everything down, including the player. After release the delegate and context are null, so
 * methods that reach them throw.
 */
package com.melsatra.insta360.sdk.render.renderer;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Bundle;
import android.view.Surface;

import com.melsatra.arplayer.GlTarget;
import com.melsatra.arvmedia.previewer.VideoTexture;
import com.melsatra.insta360.arutils.exception.SourceException;
import com.melsatra.insta360.arutils.source.ISource;
import com.melsatra.insta360.arutils.source.ImageSource;
import com.melsatra.insta360.arutils.source.TextureSource;
import com.melsatra.insta360.arutils.utils.Insta360Log;
import com.melsatra.insta360.sdk.render.player.InstaARVMediaPlayer;
import com.melsatra.insta360.sdk.render.player.PlayerDelegate;

import java.io.IOException;

import org.rajawali3d.materials.textures.ATexture;
import org.rajawali3d.materials.textures.c;
import org.rajawali3d.materials.textures.d_2;
import org.rajawali3d.materials.textures.i_2;
import org.rajawali3d.materials.textures.k_2;
import org.rajawali3d.materials.textures.n;
import org.rajawali3d.materials.textures.o;
import org.rajawali3d.materials.textures.p;

/**
 * 管理纹理的加载
 */
public class TextureHolder {

    /**
     * Passed as the first argument of every texture built here, and used as the key to d_2.f in
     * release.
     */
    private String namePrefix;
    /**
     * When true, updateStreamingTexture advances a k_2 texture even while the player is not
     * playing. release and reloadTexture reset it to false.
     */
    private boolean forceUpdate;

    private Context context;
    private ATexture texture;
    private ATexture secondaryTexture;
    private SurfaceTexture.OnFrameAvailableListener frameAvailableListener;
    /**
     * Read only when the main p texture is built, so it must be set before initTexture to take
     * effect.
     */
    private VideoTexture.OnVideoTextureRenderCallback videoFrameCallback;
    private GlTarget.OnFrameRenderCallback glFrameCallback;
    private PlayerDelegate playerDelegate;

    public PlayerDelegate getPlayerDelegate() {
        return playerDelegate;
    }

    public TextureHolder(
            String namePrefix,
            Context context,
            PlayerDelegate playerDelegate,
            SurfaceTexture.OnFrameAvailableListener frameAvailableListener,
            GlTarget.OnFrameRenderCallback glFrameCallback) {
        this.namePrefix = namePrefix;
        this.context = context;
        this.playerDelegate = playerDelegate;
        this.frameAvailableListener = frameAvailableListener;
        this.glFrameCallback = glFrameCallback;
    }

    /**
     * Get the secondary texture of dual-stream
     */
    public ATexture getSecondaryTexture() {
        return secondaryTexture;
    }

    /**
     * Get the main texture of dual-stream
     */
    public ATexture getTexture() {
        return texture;
    }

    /**
     * 初始化纹理
     *
     * @param renderer
     * @param source
     * @throws SourceException
     */
    public void initTexture(Insta360PanoRenderer renderer, ISource source) throws SourceException {
        // 非双码流
        secondaryTexture = null;

        // A null source returns after clearing only the secondary texture; the main texture keeps
        // its previous value.
        if (source == null) {
            return;
        }

        switch (source.getType()) {

            case IMAGE:
                ImageSource imageSource = (ImageSource) source;
                // getBitmapByUrl may throw SourceException, which propagates before texture is
                // reassigned.
                texture = new c(namePrefix, "image_" + renderer.getId(), imageSource.getBitmapByUrl(context));
                break;

            case BITMAP:
                // The cast assumes a BITMAP source carries a Bitmap as its data.
                Bitmap bitmap = (Bitmap) source.getData();
                texture = new c(namePrefix, "image_" + renderer.getId(), bitmap);
                break;

            case VIDEO:
            case LIVE_STREAM:

                // This is a three-way choice. A player using a GL target gets i_2 textures;
                // otherwise an InstaARVMediaPlayer gets p textures; otherwise k_2 textures are
                // built, which is also the path when there is no player. A secondary texture is
                // built only when a player exists and reports useDualStream.
                if (playerDelegate.getPlayer() != null && playerDelegate.getPlayer().useGLTarget()) {

                    texture = createGLTargetTexture(renderer.getId(), false);
                    if (playerDelegate.getPlayer().useDualStream()) {
                        secondaryTexture = createGLTargetTexture(renderer.getId(), true);
                    }
                } else if (playerDelegate.getPlayer() != null && playerDelegate.getPlayer() instanceof InstaARVMediaPlayer) {
                    texture = createMovieTexture(renderer.getId(), false);
                    if (playerDelegate.getPlayer().useDualStream()) {
                        secondaryTexture = createMovieTexture(renderer.getId(), true);
                    }
                } else {
                    texture = createSurfaceTexture(renderer.getId(), false);
                    if (playerDelegate.getPlayer() != null && playerDelegate.getPlayer().useDualStream()) {
                        secondaryTexture = createSurfaceTexture(renderer.getId(), true);
                    }
                }

                break;

            case TEXTURE:
                TextureSource textureSource = (TextureSource) source;

                // OES sources get n textures named stream_ and stream2_. Other sources get o
                // textures sized from the source's width and height.
                if (textureSource.isOESTexture()) {
                    texture = new n(namePrefix, "stream_" + renderer.getId());
                    if (textureSource.isDualStream()) {
                        secondaryTexture = new n(namePrefix, "stream2_" + renderer.getId());
                    }
                } else {
                    texture = new o(namePrefix, "image_" + renderer.getId(),
                            textureSource.getWidth(), textureSource.getHeight());
                    if (textureSource.isDualStream()) {
                        secondaryTexture = new o(namePrefix, "image2_" + renderer.getId(),
                                textureSource.getWidth(), textureSource.getHeight());
                    }
                }

                break;
            default:
                // Any other type logs the source data and fails with code 103, leaving texture at
                // its previous value.
                Insta360Log.e("xym", "unknown type : " + source.getData().toString());
                throw new SourceException(103, source);
        }

        // Applied to whichever textures are present; a single-stream source reaches here with
        // secondaryTexture null.
        if (texture != null) {
            texture.H(false);
        }
        if (secondaryTexture != null) {
            secondaryTexture.H(false);
        }
    }

    /**
     * Load an image texture from the given url.
     *
     * @param url url
     * @return texture
     */
    public ATexture loadImageTexture(String url) {
        ImageSource imageSource = new ImageSource(url);
        Bitmap bitmap = null;
        // A load failure is swallowed, so a texture is still built, with a null bitmap, rather
        // than an exception being thrown.
        try {
            bitmap = imageSource.getBitmapByUrl(context);
        } catch (SourceException e) {
        }
        // The name is the current time plus namePrefix: prefix p at 5000 ms gives image_5000p. The
        // result is returned but not stored in texture or secondaryTexture.
        ATexture imageTexture = new c(namePrefix, "image_" + System.currentTimeMillis() + namePrefix, bitmap);
        imageTexture.H(false);
        return imageTexture;
    }

    public void release() {
        forceUpdate = false;
        if (texture != null) {
            // Both textures are removed under namePrefix before the player is destroyed.
            d_2.f(namePrefix).q(texture);
        }
        if (secondaryTexture != null) {
            d_2.f(namePrefix).q(secondaryTexture);
        }

        if (playerDelegate.getPlayer() != null) {
            playerDelegate.getPlayer().destroy();
        }

        context = null;
        frameAvailableListener = null;
        videoFrameCallback = null;
        // After this, playerDelegate is null, so release must be called at most once; a second
        // call fails on getPlayer.
        playerDelegate = null;
    }

    /**
     * 重新加载纹理
     *
     * @param renderer
     * @param source
     * @throws SourceException
     */
    public void reloadTexture(Insta360PanoRenderer renderer, ISource source) throws SourceException {
        // Requires that a main texture already exists, since oldTexture is used unconditionally
        // below.
        forceUpdate = false;

        final ATexture oldTexture = texture;
        final ATexture oldSecondTexture = secondaryTexture;
        d_2.f(renderer.getId()).q(oldTexture);
        if (oldSecondTexture != null) {
            d_2.f(renderer.getId()).q(oldSecondTexture);
        }

        // Runs before initTexture because it tests the type of the current main texture, which
        // initTexture replaces.
        reinitPlayerIfNeeded();

        try {
            initTexture(renderer, source);
        } finally {
            // The old textures get O(true) and g under the renderer id even when initTexture
            // throws.
            oldTexture.O(true);
            d_2.f(renderer.getId()).g(oldTexture);

            if (oldSecondTexture != null) {
                oldSecondTexture.O(true);
                d_2.f(renderer.getId()).g(oldSecondTexture);
            }
        }

    }

    public void setDataSource(String dataSoucePath) throws IOException, IllegalAccessException {
        if (dataSoucePath.startsWith("Assets://")) {
            AssetFileDescriptor fileDescriptor = context.getAssets().openFd(dataSoucePath.replace("Assets://", ""));
            if (fileDescriptor == null) return;
            try {
                if (playerDelegate.getPlayer() != null) {
                    playerDelegate.getPlayer().setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(), fileDescriptor.getLength());
                }
            } finally {
                // Closed after the player's setDataSource returns, and also when that call throws.
                fileDescriptor.close();
            }
        } else if (dataSoucePath.startsWith("Resources://")) {
            AssetFileDescriptor fileDescriptor = context.getResources().openRawResourceFd(Integer.parseInt(dataSoucePath.replace("Resources://", "")));
            if (fileDescriptor == null) return;
            try {
                if (playerDelegate.getPlayer() != null) {
                    playerDelegate.getPlayer().setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(), fileDescriptor.getLength());
                }
            } finally {
                fileDescriptor.close();
            }
        } else if (dataSoucePath.toLowerCase().startsWith("file://")) {
            if (playerDelegate.getPlayer() != null) {
                // Only the prefix test is lowercased; the URI passed on keeps its original casing.
                playerDelegate.getPlayer().setDataSource(context, Uri.parse(dataSoucePath));
            }
        } else {
            if (playerDelegate.getPlayer() != null) {
                playerDelegate.getPlayer().setDataSource(dataSoucePath);
            }
        }
    }

    public void setForceUpdateTexture(boolean force) {
        forceUpdate = force;
    }

    public void setTexture(ATexture texture) {
        // The single-texture form also clears any secondary texture.
        setTexture(texture, null);
    }

    public void setTexture(ATexture texture, ATexture secondaryTexture) {
        this.texture = texture;
        this.secondaryTexture = secondaryTexture;
    }

    public void setVideoTextureFrameAvailableListener(VideoTexture.OnVideoTextureRenderCallback listener) {
        videoFrameCallback = listener;
    }

    public void updateStreamingTexture(Object... args) {
        // Dispatch follows the main texture's type. The secondary texture is updated only when it
        // has that same type.
        if (texture instanceof k_2) {
            // A k_2 texture advances only while the player is playing or forceUpdate is set. A
            // null delegate, as after release, skips the update.
            if (playerDelegate != null && (forceUpdate || playerDelegate.isPlaying())) {
                ((k_2) texture).S();
                if (secondaryTexture != null && secondaryTexture instanceof k_2) {
                    ((k_2) secondaryTexture).S();
                }
            }
        } else if (texture instanceof i_2) {
            // i_2 textures advance whenever a delegate exists, and they receive the caller's args
            // unchanged.
            if (playerDelegate != null) {
                ((i_2) texture).S(args);
                if (secondaryTexture != null && secondaryTexture instanceof i_2) {
                    ((i_2) secondaryTexture).S(args);
                }
            }
        } else if (args != null && args.length > 0) {
            // p textures advance only when the caller passes at least one arg. This path needs a
            // non-null delegate and player.
            if (texture instanceof p) {
                ((p) texture).R();
                // The values from T() and U() are stored under frameSrcTime and
                // repeatMediaTimeOffset in the player's extras, when it has an extras bundle.
                Bundle extra = getPlayerDelegate().getPlayer().getExtra();
                if (extra != null) {
                    extra.putLong("frameSrcTime", ((p) texture).T());
                    extra.putLong("repeatMediaTimeOffset", ((p) texture).U());
                }
                if (secondaryTexture != null && secondaryTexture instanceof p) {
                    ((p) secondaryTexture).R();
                }
            }
        }
    }

    private ATexture createSurfaceTexture(String textureName, boolean isDualStream) {
        // The callbacks look up the player only when they fire, so a surface goes to whichever
        // player the delegate holds at that time, and is dropped if it holds none. With renderer
        // id r1 at 5000 ms, the names are movie_r1_5000 and movie2_r1_5000 for the secondary
        // texture.
        if (isDualStream) {
            return new k_2(namePrefix, "movie2_" + textureName + "_" + System.currentTimeMillis(), new k_2.a() {
                @Override
                public void a(Surface surface) {
                    if (playerDelegate.getPlayer() != null) {
                        playerDelegate.getPlayer().onCreateSecSurface(surface);
                    }
                }

                @Override
                public void b(Surface surface) {
                    if (playerDelegate.getPlayer() != null) {
                        playerDelegate.getPlayer().onReleaseSecSurface(surface);
                    }
                }
            }, frameAvailableListener);
        } else {
            return new k_2(namePrefix, "movie_" + textureName + "_" + System.currentTimeMillis(), new k_2.a() {
                @Override
                public void a(Surface surface) {
                    if (playerDelegate.getPlayer() != null) {
                        playerDelegate.getPlayer().onCreateSurface(surface);
                    }
                }

                @Override
                public void b(Surface surface) {
                    if (playerDelegate.getPlayer() != null) {
                        playerDelegate.getPlayer().onReleaseSurface(surface);
                    }
                }
            }, frameAvailableListener);
        }
    }

    private ATexture createMovieTexture(String textureName, boolean isDualStream) {
        if (isDualStream) {
            // The secondary p texture takes true as its last argument, where the main one takes
            // videoFrameCallback.
            return new p(namePrefix, "movie2_" + textureName + "_" + System.currentTimeMillis(),
                    new p.a() {
                        @Override
                        public void a(VideoTexture videoTexture) {
                            if (playerDelegate.getPlayer() != null && playerDelegate.getPlayer() instanceof InstaARVMediaPlayer) {
                                ((InstaARVMediaPlayer) playerDelegate.getPlayer()).onCreateSecVideoTexture(videoTexture);
                            }
                        }

                        @Override
                        public void b(VideoTexture videoTexture) {
                            if (playerDelegate.getPlayer() != null && playerDelegate.getPlayer() instanceof InstaARVMediaPlayer) {
                                ((InstaARVMediaPlayer) playerDelegate.getPlayer()).onReleaseSecVideoTexture(videoTexture);
                            }
                        }
                    }, true);
        } else {
            return new p(namePrefix, "movie_" + textureName + "_" + System.currentTimeMillis(),
                    new p.a() {
                        @Override
                        public void a(VideoTexture videoTexture) {
                            if (playerDelegate.getPlayer() != null && playerDelegate.getPlayer() instanceof InstaARVMediaPlayer) {
                                // secondaryTexture is read when the callback fires. If a secondary
                                // texture exists by then, it receives the main VideoTexture's
                                // native instance id before the player learns of the main texture.
                                if (secondaryTexture != null) {
                                    ((p) secondaryTexture).S(videoTexture.getNativeInstanceId());
                                }
                                ((InstaARVMediaPlayer) playerDelegate.getPlayer()).onCreateVideoTexture(videoTexture);
                            }
                        }

                        @Override
                        public void b(VideoTexture videoTexture) {
                            if (playerDelegate.getPlayer() != null && playerDelegate.getPlayer() instanceof InstaARVMediaPlayer) {
                                ((InstaARVMediaPlayer) playerDelegate.getPlayer()).onReleaseVideoTexture(videoTexture);
                            }
                        }
                    }, videoFrameCallback);
        }
    }

    /**
     * GL target creation and release are forwarded to the current player. Nothing happens while
     * there is no player. The player takes no secondary GL target, so a dual-stream texture, named
     * "movie2_" as in createSurfaceTexture, forwards nothing.
     */
    private ATexture createGLTargetTexture(String textureName, boolean isDualStream) {
        // Both callbacks capture isDualStream. With renderer id r1 at 5000 ms, a main texture is
        // named movie_r1_5000.
        return new i_2(namePrefix, (isDualStream ? "movie2_" : "movie_") + textureName + "_" + System.currentTimeMillis(), new i_2.a() {
            @Override
            public void a(GlTarget glTarget) {
                if (!isDualStream && playerDelegate.getPlayer() != null) {
                    playerDelegate.getPlayer().onCreateGLTarget(glTarget);
                }
            }

            @Override
            public void b(GlTarget glTarget) {
                if (!isDualStream && playerDelegate.getPlayer() != null) {
                    playerDelegate.getPlayer().onReleaseGLTarget(glTarget);
                }
            }
        }, glFrameCallback);
    }

    protected void reinitPlayerIfNeeded() {
        // Only k_2 and i_2 main textures trigger a restart, which is destroy followed by
        // initPlayer on the same player object. With a p texture, an image texture or no texture,
        // the player is left untouched.
        if (texture instanceof k_2)
        {
            if (playerDelegate.getPlayer() != null) {
                playerDelegate.getPlayer().destroy();
                playerDelegate.getPlayer().initPlayer();
            }
        }
        else if (texture instanceof i_2)
        {
            if (playerDelegate.getPlayer() != null) {
                playerDelegate.getPlayer().destroy();
                playerDelegate.getPlayer().initPlayer();
            }
        }

    }

}
