/*
 * Exercises the SDK's player views inside an activity that Robolectric has built and set up, with
 * a picture, a video or the camera's preview stream as the thing played. Each test sets a view as
 * the activity's content and hands it a work, a path or the open stream. It then polls with
 * Launcher.idleUntil until the listener callbacks it counts have fired, recording them in atomics
 * or lists. Finally it reads the view's renderer or playback state to see what was loaded.
 * closeActivity takes the activity down after each test, so no render thread outlives it.
 */
package insta360.melsatra.com.sdk.support.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import co.galbelor.app.Launcher;

import com.melsatra.algorithm.Offset;
import com.melsatra.extradata.ARObject;
import com.melsatra.extradata.protobuf.ExtraMetadata;
import com.melsatra.insta360.arutils.source.ISource;

import insta360.melsatra.com.sdk.support.IPlayerView;
import insta360.melsatra.com.sdk.support.SDKApi;
import insta360.melsatra.com.sdk.support.SDKApiGenerateTest;
import insta360.melsatra.com.sdk.support.camera.One2Camera;
import insta360.melsatra.com.sdk.support.hdr.PlayerPlayerView;
import insta360.melsatra.com.sdk.support.work.LocalWorkExtraDataTest;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.rajawali3d.materials.textures.ATexture;
import org.rajawali3d.materials.textures.k_2;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * The SDK's player views in a visible activity, given what each plays; the GL view stand-in runs
 * their renderer on its own thread (drawing nothing).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlayerViewsTest {

    /**
     * A two-lens offset for a 6080x3040 picture, written in the same underscore-separated layout
     * as the other SDK tests. The camera test converts it with ONEX_3040_2880 and compares the
     * result with what the stream source holds.
     */
    private static final String OFFSET =
            "2_1520.00_1520.50_1519.00_0.00_0.00_0.50_1520.00_4560.50_1521.00_0.00_0.00_0.00_6080_3040";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Each test object builds its own activity and takes it through setup. A view set as its
     * content is therefore attached to a resumed window and can be laid out.
     */
    private final ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();

    /** Detaches the views, which stops their render threads. */
    @After
    public void closeActivity() {
        activity.pause().stop().destroy();
    }

    /**
     * Checks both a first load and that destroyResources leaves the view able to load another
     * work.
     */
    @Test
    public void aJpegWorkLoadsIntoTheRenderersTexture() throws Exception {
        BasePlayerView view = new BasePlayerView(activity.get());
        loads(view, picture("work.jpg"));
        // With its resources destroyed, the view plays the next work on one new GL view.
        view.destroyResources();
        loads(view, picture("next.jpg"));
        assertEquals(1, view.getChildCount());
    }

    /**
     * The path points into the temporary folder at a file that is never created.
     */
    @Test
    public void aPictureWhoseFileIsGoneEndsItsExtraDataLoad() throws Exception {
        BasePlayerView view = new BasePlayerView(activity.get());
        AtomicInteger changes = new AtomicInteger();
        view.setPlayerViewListener(new Listener() {
            @Override
            public void onLoadExtraDataStatusChanged() {
                changes.incrementAndGet();
            }
        });

        activity.get().setContentView(view);
        view.playSource(new File(folder.getRoot(), "gone.jpg").getPath());

        // Two extra-data status changes are awaited, 10 s at most, and after them the view must no
        // longer report loading. A missing file therefore cannot leave the load pending.
        Launcher.idleUntil(() -> changes.get() == 2, 10_000);
        assertFalse(view.isLoadingExtraData());
    }

    @Test
    public void anInspWorkWithExtraDataLoadsIntoTheRenderersTexture() throws Exception {
        File file = picture("work.insp");
        byte[] metadata = ExtraMetadata.ADAPTER.encode(new ExtraMetadata.Builder().offset(OFFSET).build());
        // The gyro block is two 56-byte lengths, filled with the running index so that it is not
        // all zeros.
        byte[] gyro = new byte[2 * 56];
        for (int i = 0; i < gyro.length; i++) {
            gyro[i] = (byte) i;
        }
        // Only metadata and gyro are written onto the JPEG, which makes this an .insp work whose
        // extra data the view loads along with the picture.
        ARObject.write(file.getPath(), metadata, gyro, null, null, null, ARObject.FORMAT_ONE);
        // PlayerPlayerView takes BasePlayerView's playWork unchanged.
        loads(new PlayerPlayerView(activity.get()), file);
    }

    @Test
    public void aVideoWorkPlaysPausesSeeksAndPlaysToItsEnd() throws Exception {
        // One that does not loop, so that played to its end it stays there.
        PlayerPlayerView view = new PlayerPlayerView(activity.get()) {
            @Override
            public boolean isLooping() {
                return false;
            }
        };
        AtomicBoolean loaded = new AtomicBoolean();
        AtomicBoolean playing = new AtomicBoolean();
        AtomicBoolean paused = new AtomicBoolean();
        List<long[]> progress = new ArrayList<>();
        view.setPlayerViewListener(new Listener() {
            @Override
            public void onSourceLoadStatusChanged() {
                // compareAndSet keeps loaded true once a change reports the source as loaded, so a
                // later status change cannot set it back to false.
                loaded.compareAndSet(false, !view.isLoadingSource());
            }

            @Override
            public void onVideoPlaying() {
                playing.set(true);
            }

            @Override
            public void onVideoPaused() {
                paused.set(true);
            }

            @Override
            public void onVideoProgressChanged(long currentPosition, long totalDuration) {
                progress.add(new long[]{currentPosition, totalDuration});
            }
        });
        play(view, SDKApiGenerateTest.insv(folder.newFile("work.insv"), SDKApiGenerateTest.video(), null, null));

        // Loaded and started; the position moves with the clock, up to the file's 3 s.
        Launcher.idleUntil(() -> loaded.get() && playing.get(), 15_000);
        // idleFor advances the main looper's clock by one second and runs whatever falls due in
        // it. That is what moves the playback position to 1000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1000, view.getVideoCurrentPosition());
        assertEquals(3000, view.getVideoTotalDuration());
        long[] last = progress.get(progress.size() - 1);
        // The position in the progress reports grows, and the last report carries the 3000 ms
        // total_time that insv writes into the metadata.
        assertTrue(progress.get(0)[0] < last[0]);
        assertEquals(3000, last[1]);

        // Half a second passes while paused, yet the position stays at 1000, so pausing stops the
        // clock-driven progress.
        view.pause(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(paused.get());
        assertFalse(view.isPlaying());
        assertEquals(1000, view.getVideoCurrentPosition());

        // Seeking while paused updates the position at once, without a looper run.
        view.seekTo(2500);
        assertEquals(2500, view.getVideoCurrentPosition());

        // From 2500 ms, one second of play would pass the 3000 ms end. Because isLooping is false,
        // the view ends in the complete state and its last progress reports 3000, not 3500.
        view.resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(view.isPlayCompleteState());
        assertEquals(3000, progress.get(progress.size() - 1)[0]);
    }

    @Test
    public void aVideoThatCannotBeReadIsNotPlayed() throws Exception {
        PlayerPlayerView view = new PlayerPlayerView(activity.get());
        AtomicBoolean failed = new AtomicBoolean();
        AtomicBoolean playing = new AtomicBoolean();
        view.setPlayerViewListener(new Listener() {
            @Override
            public void onSourceLoadError() {
                failed.set(true);
            }

            @Override
            public void onVideoPlaying() {
                playing.set(true);
            }
        });
        byte[] video = SDKApiGenerateTest.video();

        // Only the first half of the encoded bytes are kept, so the player cannot read the file.
        play(view, SDKApiGenerateTest.insv(folder.newFile("cut.insv"), Arrays.copyOf(video, video.length / 2), null, null));

        // The player's error ends the view's source load.
        Launcher.idleUntil(failed::get, 15_000);
        // After the error the view has stopped loading and never reported playing.
        assertFalse(view.isLoadingSource());
        assertFalse(playing.get());
        assertFalse(view.isPlaying());
    }

    @Test
    public void theCameraPreviewViewStartsItsPlayerOnTheOpenStream() throws Exception {
        // Clearing the singleton makes the USB open below start from a new camera, whatever an
        // earlier test left behind.
        Field instance = One2Camera.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        SDKApi sdk = SDKApi.getInstance();
        sdk.openCamera(RuntimeEnvironment.getApplication(), SDKApi.ConnectBy.USB);
        ShadowLooper.idleMainLooper();
        // closeCamera sits in finally, so the camera is closed and the looper run even when an
        // assertion fails.
        try {
            // A camera holds its lenses' offset; the driver stand-in has one once it is set.
            One2Camera.getInstance().setMediaOffset(OFFSET, false);
            sdk.startPreviewStream();
            ShadowLooper.idleMainLooper();
            CapturePlayerView view = new CapturePlayerView(activity.get());
            activity.get().setContentView(view);

            // Called with no arguments, playSource plays the camera's open stream.
            view.playSource();

            // On the render thread the model is built and the player given the stream; its
            // streaming texture waits for frames, which the stand-in never sends.
            Launcher.idleUntil(() -> !view.mRenderer.getSourceManager().isTextureLoading(), 10_000);
            ISource source = view.mRenderer.getSourceManager().getCurrentSource();
            // The source's data is the USB stream name, and its offset is the camera's offset
            // after conversion. The view therefore takes both of them from One2Camera.
            assertEquals(One2Camera.getUSBStreamName(), source.getData());
            assertEquals(Offset.convertOffset(Offset.ConverType.ONEX_3040_2880, OFFSET), source.getOffset());
            // The model's current texture must be a k_2, and the view must count as playing even
            // though no frame has arrived.
            assertTrue(view.mRenderer.getRenderModel().getCurTexture() instanceof k_2);
            assertTrue(view.isPlaying());
        } finally {
            sdk.closeCamera(SDKApi.ConnectBy.USB);
            ShadowLooper.idleMainLooper();
        }
    }

    /** A 2:1 JPEG. */
    private File picture(String name) throws Exception {
        File file = folder.newFile(name);
        Files.write(file.toPath(), LocalWorkExtraDataTest.jpeg(64, 32, Color.BLUE));
        return file;
    }

    /** Plays the picture, to loaded. */
    private void loads(BasePlayerView view, File file) throws Exception {
        AtomicBoolean loaded = new AtomicBoolean();
        AtomicBoolean drawn = new AtomicBoolean();
        view.setPlayerViewListener(new Listener() {
            @Override
            public void onSourceLoadStatusChanged() {
                // compareAndSet keeps loaded true after the first change that reports loading
                // finished.
                loaded.compareAndSet(false, !view.isLoadingSource());
            }

            @Override
            public void onRenderAfter() {
                // drawn copies loaded at each drawn frame, so it turns true only for a frame drawn
                // after the picture finished loading.
                drawn.set(loaded.get());
            }
        });

        play(view, file.getPath());

        // Loaded, and a frame is drawn after that (the view's layout gives the GL view its size).
        Launcher.idleUntil(drawn::get, 10_000);
        // The picture is the renderer's texture, on its model.
        ATexture texture = view.mRenderer.getTextureHolder().getTexture();
        // The bitmap is read by reflection from a field named bitmap, which getDeclaredField looks
        // for only on the texture's own runtime class.
        Field bitmap = texture.getClass().getDeclaredField("bitmap");
        bitmap.setAccessible(true);
        assertEquals(64, ((Bitmap) bitmap.get(texture)).getWidth());
        assertEquals(32, ((Bitmap) bitmap.get(texture)).getHeight());
        // assertSame shows that the model draws the very texture object the holder returns.
        assertSame(texture, view.mRenderer.getRenderModel().getCurTexture());
    }

    /** Plays the file in the view, shown, as the app makes a work of it (a OneWork over a LocalWork). */
    private void play(BasePlayerView view, String path) {
        // The view is made the content before playWork, so that it is attached when it starts
        // playing and can get a size from layout.
        activity.get().setContentView(view);
        view.playWork(SDKApiGenerateTest.localWork(path));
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
