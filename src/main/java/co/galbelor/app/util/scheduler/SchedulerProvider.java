package co.galbelor.app.util.scheduler;

import androidx.annotation.NonNull;

import g.a.r.b.r;

/**
 * Both methods are annotated non-null, so implementations must never return null.
 */
public interface SchedulerProvider {

    @NonNull
    r mainThread();

    @NonNull
    r io();

}
