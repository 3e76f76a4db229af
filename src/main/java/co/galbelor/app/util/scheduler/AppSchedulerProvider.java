/*
 * Lazily created singleton that supplies the Android main-thread scheduler and RxJava's io
 * scheduler through SchedulerProvider. getInstance is synchronized, so concurrent first calls
 * still create a single instance.
 */
package co.galbelor.app.util.scheduler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.reactivex.rxjava3.core.Scheduler;

public class AppSchedulerProvider implements SchedulerProvider {

    @Nullable
    private static AppSchedulerProvider instance;

    /**
     * Private, so instances come only from getInstance.
     */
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
    public Scheduler mainThread() {
        return io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread();
    }

    @NonNull
    @Override
    public Scheduler io() {
        return io.reactivex.rxjava3.schedulers.Schedulers.io();
    }
}
