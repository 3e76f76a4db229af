/*
 * Supplies one scheduler for main-thread work and one for I/O work.
 */
package co.galbelor.app.util.scheduler;

import androidx.annotation.NonNull;

import io.reactivex.rxjava3.core.Scheduler;

public interface SchedulerProvider {

    @NonNull
    Scheduler mainThread();

    @NonNull
    Scheduler io();

}
