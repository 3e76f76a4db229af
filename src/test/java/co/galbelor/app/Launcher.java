package co.galbelor.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.work.impl.WorkManagerImpl;

import butterknife.internal.DebouncingOnClickListener;

import co.galbelor.app.oldnetwork.NetworkManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Test helper: starts the app as a phone does, from the manifest's launcher, and follows the
 * screens it opens by itself until it settles.
 */
public final class Launcher {

    private static final long SETTLE_MS = 4000;
    private static final long WAIT_MS = 15000;

    private Launcher() {
    }

    public static Activity launch() throws InterruptedException {
        Context app = RuntimeEnvironment.getApplication();
        return follow(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /**
     * Shows the screen of the intent, then each screen that the shown one starts, until none has
     * started for a while; returns the last.
     */
    public static Activity follow(Intent intent) throws InterruptedException {
        ownProcess();
        Activity current = show(intent);
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() - quietSince < SETTLE_MS) {
            ShadowLooper.idleMainLooper();
            Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                current = show(next);
                quietSince = System.currentTimeMillis();
            }
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper();
        return current;
    }

    /**
     * Runs the main looper until done holds, failing when that takes longer than timeoutMs.
     */
    public static void idleUntil(BooleanSupplier done, long timeoutMs) throws InterruptedException {
        for (long until = System.currentTimeMillis() + timeoutMs; !done.getAsBoolean(); Thread.sleep(10)) {
            if (System.currentTimeMillis() >= until) {
                throw new AssertionError("timed out");
            }
            ShadowLooper.idleMainLooper();
        }
    }

    /**
     * Waits for the screen that the app starts next (after a click, say), then follows it as
     * follow() does.
     */
    public static Activity next() throws InterruptedException {
        long until = System.currentTimeMillis() + WAIT_MS;
        while (System.currentTimeMillis() < until) {
            ShadowLooper.idleMainLooper();
            Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                return follow(next);
            }
            Thread.sleep(50);
        }
        throw new AssertionError("the app started no screen");
    }

    @SuppressWarnings("unchecked")
    private static Activity show(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A phone starts the app in a new process, but the tests share one, whose main thread still
     * holds the Realm of earlier tests' apps in RealmProvider: that Realm is closed, as their ending
     * process would, and the app's process-wide singletons are made again for this test's app
     * (WorkManager too, on its first use by another app). The app's process name is its package's, as a phone's
     * package manager gives it, so that WorkManager knows its main process and runs the work.
     * Butter Knife turns clicks back on with a message to the main looper, which the end of an
     * earlier test may have dropped: they are turned on, as in a new process.
     */
    public static void ownProcess() {
        RealmProvider provider = new RealmProvider(RealmProvider.createConfiguration(RuntimeEnvironment.getApplication()));
        try {
            while (true) {
                provider.close();
            }
        } catch (IllegalStateException noneLeft) {
            // nothing open on this thread any more
        }
        Application app = RuntimeEnvironment.getApplication();
        try {
            for (Class<?> type : new Class<?>[] {RealisticoApplication.class, NetworkManager.class, RealisticoManager.class}) {
                Field instance = type.getDeclaredField("instance");
                instance.setAccessible(true);
                instance.set(null, type == RealisticoApplication.class ? app : null);
            }
            WorkManagerImpl served = WorkManagerImpl.getInstance();
            for (String name : new String[] {"sDefaultInstance", "sDelegatedInstance"}) {
                Field workManager = WorkManagerImpl.class.getDeclaredField(name);
                workManager.setAccessible(true);
                if (served != null && served.getApplicationContext() != app) {
                    workManager.set(null, null);
                }
            }
            Field clicks = DebouncingOnClickListener.class.getDeclaredField("enabled");
            clicks.setAccessible(true);
            clicks.set(null, true);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        app.getApplicationInfo().processName = app.getPackageName();
        NetworkManager.init(app);
        RealisticoManager.getOrCreateInstance(app);
    }

    /** Hands the result of a screen that has finished to the screen that started it, as a phone does. */
    public static void returnResult(Activity caller, Activity done) {
        Shadows.shadowOf(caller).receiveResult(done.getIntent(), Shadows.shadowOf(done).getResultCode(), Shadows.shadowOf(done).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    /** The texts of the shown text views, in layout order. */
    public static List<String> visibleText(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
