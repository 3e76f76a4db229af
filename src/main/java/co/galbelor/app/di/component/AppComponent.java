/*
 * Declares the application-wide object graph: one method injects the application object, and nine
 * accessors hand out shared services such as the scheduler, repositories, camera client,
 * connectivity and location helpers. A graph is built only through the nested Factory, from the
 * three modules.
 */
package co.galbelor.app.di.component;

import co.galbelor.app.RealisticoApplication;
import co.galbelor.app.RealmProvider;
import co.galbelor.app.base.mvp.PresenterCache;
import co.galbelor.app.data.repository2.CameraClient;
import co.galbelor.app.data.repository2.HouseRepository;
import co.galbelor.app.data.repository2.LocationProvider;
import co.galbelor.app.data.repository2.MenuManager2;
import co.galbelor.app.data.repository2.NetworkConnectivity;
import co.galbelor.app.data.repository2.RealisticoRepository;
import co.galbelor.app.injection.modules.ApiModule;
import co.galbelor.app.injection.modules.AppModule;
import co.galbelor.app.injection.modules.DataModule;
import co.galbelor.app.util.scheduler.SchedulerProvider;

/**
 * the app component
 */
public interface AppComponent {

    void inject(RealisticoApplication application);

    SchedulerProvider getConfig();

    RealisticoRepository getUserData();

    MenuManager2 getDataHelper();

    RealmProvider getAppData();

    PresenterCache getViewModelFactory();

    CameraClient getRepository();

    NetworkConnectivity getSettingsStore();

    LocationProvider getCache();

    HouseRepository getStorage();

    /**
     * Single entry point for building the graph; all three modules are required, and
     * AppComponentImpl's factory rejects a null for each one.
     */
    interface Factory {

        AppComponent create(final AppModule appModule,
                            final DataModule dataModule,
                            final ApiModule apiModule);
    }

}
