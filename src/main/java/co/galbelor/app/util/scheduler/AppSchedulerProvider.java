package co.galbelor.app.util.scheduler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import g.a.r.b.r;

/**
 * Lazily created singleton with a private constructor, so getInstance is the only way to obtain
 * it. getInstance is synchronized so concurrent first calls still create only one instance.
 */
public class AppSchedulerProvider implements SchedulerProvider {

    @Nullable
    private static AppSchedulerProvider instance;

    private AppSchedulerProvider() {
        // empty constructor
    }

    public static synchronized AppSchedulerProvider getInstance() {
        if (instance == null) {
            instance = new AppSchedulerProvider();
        }
        return instance;
    }

    @NonNull
    @Override
    public r mainThread() {
        return g.a.r.a.b.b.b();
    }

    @NonNull
    @Override
    public r io() {
        return g.a.r.h.a.c();
    }
}
