package co.galbelor.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.galbelor.app.oldnetwork.NetworkManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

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
        closeEarlierRealm();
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
     * Each test's app runs on the main thread of the tests before it, where RealmProvider still
     * keeps their Realm (a phone would have started a new process): closes it, as their ending
     * process would.
     */
    public static void closeEarlierRealm() {
        RealmProvider provider = new RealmProvider(RealmProvider.createConfiguration(RuntimeEnvironment.getApplication()));
        try {
            while (true) {
                provider.close();
            }
        } catch (IllegalStateException noneLeft) {
            // nothing open on this thread any more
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
     * A phone starts the app in a new process, but the tests share one: the app's process-wide
     * singletons are made again for this test's application, as its start makes them, and the
     * Realm this thread held is forgotten. Tests that start screens call it before and after.
     */
    public static void ownProcess() throws ReflectiveOperationException {
        Application app = RuntimeEnvironment.getApplication();
        for (Class<?> type : new Class<?>[] {RealisticoApplication.class, NetworkManager.class, RealisticoManager.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, type == RealisticoApplication.class ? app : null);
        }
        NetworkManager.init(app);
        RealisticoManager.getOrCreateInstance(app);
        for (String name : new String[] {"realmThreadLocal", "openCount"}) {
            Field local = RealmProvider.class.getDeclaredField(name);
            local.setAccessible(true);
            ((ThreadLocal<?>) local.get(null)).remove();
        }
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
