/*
 * Creates the app's background workers for WorkManager by matching the requested class name. The
 * five dependencies are fixed at construction and shared by every worker it makes, and each branch
 * passes only those its worker takes. A worker is matched only when the name equals its fully
 * qualified class name exactly.
 */
package co.galbelor.app.workers.factory;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.ListenableWorker;
import androidx.work.WorkerFactory;
import androidx.work.WorkerParameters;

import co.galbelor.app.RealmProvider;
import co.galbelor.app.data.repository.LocalModelSource;
import co.galbelor.app.data.repository.PreferencesStore;
import co.galbelor.app.data.repository.RemoteModelSource;
import co.galbelor.app.util.scheduler.SchedulerProvider;
import co.galbelor.app.workers.FloorSyncWorker;
import co.galbelor.app.workers.HouseRefreshWorker;
import co.galbelor.app.workers.HouseSyncWorker;
import co.galbelor.app.workers.PhotoHDRWorker;
import co.galbelor.app.workers.PhotoSyncWorker;

/**
 * WorkManager's factory for the app's workers: each is built with the stores and sources it needs.
 * Any other class name is left to WorkManager's default factory.
 */
public class WorkerRequest extends WorkerFactory {

    /**
     * Shared by all workers this factory builds; none is created per worker.
     */
    private final RealmProvider realmProvider;
    private final SchedulerProvider schedulerProvider;
    private final PreferencesStore preferencesStore;
    private final LocalModelSource localModelSource;
    private final RemoteModelSource remoteModelSource;

    public WorkerRequest(RealmProvider realmProvider, SchedulerProvider schedulerProvider, PreferencesStore preferencesStore,
                         LocalModelSource localModelSource, RemoteModelSource remoteModelSource) {
        this.realmProvider = realmProvider;
        this.schedulerProvider = schedulerProvider;
        this.preferencesStore = preferencesStore;
        this.localModelSource = localModelSource;
        this.remoteModelSource = remoteModelSource;
    }

    @Override
    public ListenableWorker createWorker(@NonNull Context appContext, @NonNull String workerClassName, @NonNull WorkerParameters workerParameters) {
        // Compared with the fully qualified name from getName, so the match is exact, case
        // included.
        if (workerClassName.equals(HouseSyncWorker.class.getName())) {
            return new HouseSyncWorker(appContext, workerParameters, realmProvider, schedulerProvider, localModelSource, remoteModelSource);
        } else if (workerClassName.equals(FloorSyncWorker.class.getName())) {
            return new FloorSyncWorker(appContext, workerParameters, realmProvider, schedulerProvider, localModelSource, remoteModelSource);
        } else if (workerClassName.equals(HouseRefreshWorker.class.getName())) {
            return new HouseRefreshWorker(appContext, workerParameters, realmProvider, schedulerProvider, localModelSource, remoteModelSource);
        } else if (workerClassName.equals(PhotoSyncWorker.class.getName())) {
            // Photo sync is the only worker here that also takes the preferences store.
            return new PhotoSyncWorker(appContext, workerParameters, realmProvider, schedulerProvider, preferencesStore, localModelSource, remoteModelSource);
        } else if (workerClassName.equals(PhotoHDRWorker.class.getName())) {
            // The HDR worker gets only the context and parameters, none of the shared
            // dependencies.
            return new PhotoHDRWorker(appContext, workerParameters);
        }
        return null;
    }
}
