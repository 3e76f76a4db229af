package insta360.melsatra.com.sdk.support.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.melsatra.insta360.sdk.render.renderer.Insta360PanoRenderer;
import com.melsatra.insta360.sdk.render.renderer.model.SphericalStitchModel;
import com.melsatra.insta360.sdk.render.renderer.screen.SingleScreen;
import com.melsatra.insta360.sdk.render.renderer.strategy.LittleStarStrategy;
import com.melsatra.insta360.sdk.render.view.PanoramaView;

import insta360.melsatra.com.sdk.support.IPlayerView;
import insta360.melsatra.com.sdk.support.camera.One2Camera;
import insta360.melsatra.com.sdk.support.hdr.PlayerPlayerView;
import insta360.melsatra.com.sdk.support.work.LocalWork;
import insta360.melsatra.com.sdk.support.work.OneWork;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The SDK's player views, made in an activity and given what each plays, up to where they stop. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlayerViewsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static Activity activity() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void aWorkEndsAtTheNativeMetadataReaderBeforeTheRenderer() throws Exception {
        // A camera's picture, as the app saves it: a 2:1 JPEG named .insp.
        File file = folder.newFile("work.insp");
        Bitmap bitmap = Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // PlayerPlayerView takes BasePlayerView's playWork unchanged.
        Activity first = activity();
        endsAtTheMetadataReader(first, new BasePlayerView(first), work(file));
        Activity second = activity();
        endsAtTheMetadataReader(second, new PlayerPlayerView(second), work(file));
    }

    /** As the app makes a work of a picture: a OneWork over a LocalWork. */
    private static OneWork work(File file) {
        OneWork work = new OneWork();
        work.setLocalWork(new LocalWork(new String[]{file.getPath()}));
        return work;
    }

    private static void endsAtTheMetadataReader(Activity activity, BasePlayerView view, OneWork work) throws Exception {
        activity.setContentView(view);
        Throwable[] died = new Throwable[1];
        boolean[] loadingSeen = new boolean[1];
        view.setPlayerViewListener(new Listener() {
            @Override
            public void onLoadExtraDataStatusChanged() {
                loadingSeen[0] |= view.isLoadingExtraData();
            }
        });
        CountDownLatch done = new CountDownLatch(1);
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            died[0] = e;
            done.countDown();
        });
        try {
            view.playWork(work);
            assertTrue(done.await(10, TimeUnit.SECONDS));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        ShadowLooper.idleMainLooper();

        // The worker that parses the work's extra data reads its comment through the SDK's native
        // metadata reader (ARMetadataRetriever: UnsatisfiedLinkError, or NoClassDefFoundError once
        // it failed in this JVM), and dies there.
        assertTrue(died[0] instanceof LinkageError);
        String trace = Arrays.toString(died[0].getStackTrace());
        assertTrue(trace, trace.contains("ARMetadtaUtils.getComment"));
        assertTrue(trace, trace.contains("LoadExtraDataThread.run"));
        assertTrue(loadingSeen[0]);
        assertTrue(view.isLoadingExtraData());
        // So play() is never posted: no renderer, no player (ARPlayer), no panorama view.
        assertNull(view.mRenderer);
        assertNull(view.mPlayerDelegate);
        assertEquals(0, view.getChildCount());
        assertTrue(view.isSourceNull());
    }

    @Test
    public void theCameraPreviewViewSetsUpItsRendererAndWaitsForThePreview() {
        Activity activity = activity();
        CapturePlayerView view = new CapturePlayerView(activity);
        activity.setContentView(view);

        view.playSource();

        // The renderer is made with the view's model, screen, strategy and surface player, and
        // handed to the GL view, which draws nothing here.
        Insta360PanoRenderer renderer = view.mRenderer;
        assertNotNull(renderer);
        assertTrue(renderer.getRenderModel() instanceof SphericalStitchModel);
        assertTrue(renderer.getRenderScreen() instanceof SingleScreen);
        assertTrue(renderer.getRenderEffectStrategy() instanceof LittleStarStrategy);
        assertTrue(view.mPlayerDelegate.getPlayer() instanceof SurfacePlayerAdapter);
        assertSame(renderer.getTextureHolder().getPlayerDelegate(), view.mPlayerDelegate);
        assertTrue(view.getChildAt(0) instanceof PanoramaView);
        assertSame(renderer.getRenderModel().getLayerAt(0), view.getGestureController().getHolders()[0]);
        assertEquals("usb://.insv", view.getUrl());
        // The camera's preview is not open (the driver stand-in has no device), so no source is
        // started: the view stops before the stream's source, whose offset the SDK's native
        // Offset.convertOffset (arblender) would convert next.
        assertEquals(One2Camera.PreviewStatus.CLOSED, One2Camera.getInstance().getPreviewStatus());
        assertTrue(view.isSourceNull());
        assertFalse(view.isPlaying());
    }

    /** Listens to nothing but what a test overrides. */
    private static class Listener implements IPlayerView.IPlayerViewListener {
        @Override
        public void onSourceLoadStatusChanged() {
        }

        @Override
        public void onSourceLoadError() {
        }

        @Override
        public void onLoadExtraDataStatusChanged() {
        }

        @Override
        public void onVideoPlaying() {
        }

        @Override
        public void onVideoPaused() {
        }

        @Override
        public void onVideoStopped() {
        }

        @Override
        public void onVideoProgressChanged(long currentPosition, long totalDuration) {
        }

        @Override
        public void onRenderSurfaceSizeChanged(int width, int height) {
        }

        @Override
        public void onRenderAfter() {
        }
    }
}
