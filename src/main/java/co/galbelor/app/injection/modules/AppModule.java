/*
 * Provides application-wide objects: the application itself as the Context, a WorkManager
 * configuration built around the injected WorkerRequest factory, and a Realm configuration with
 * the RealmProvider that wraps it. The Realm chain runs from Context to RealmConfiguration to
 * RealmProvider, so each provider takes the output of the one before it.
 */
package co.galbelor.app.injection.modules;

import android.content.Context;
import android.util.Log;

import androidx.work.Configuration;

import co.galbelor.app.RealisticoApplication;
import co.galbelor.app.RealmProvider;
import co.galbelor.app.workers.factory.WorkerRequest;

/**
 * Dagger module for application
 */
public class AppModule {

    private final RealisticoApplication application;


    public AppModule(RealisticoApplication application) {
        this.application = application;
    }

    Context provideContext() {
        return application;
    }

    /**
     * DEBUG is the lowest level WorkManager will log at, and WorkManager asks workerFactory to
     * create each worker it runs.
     */
    public Configuration provideWorkManagerConfiguration(WorkerRequest workerFactory) {
        return new Configuration.Builder()
                              .setMinimumLoggingLevel(Log.DEBUG)
                              .setWorkerFactory(workerFactory)
                              .build();
    }

    /**
     * The configuration is derived from the Context passed in, which in this module is the
     * application.
     */
    public io.realm.RealmConfiguration provideRealm(Context context) {
        return RealmProvider.createConfiguration(context);
    }

    public RealmProvider provideAppRepository(io.realm.RealmConfiguration config) {
        return new RealmProvider(config);
    }
}
