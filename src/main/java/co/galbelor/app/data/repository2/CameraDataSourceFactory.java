/*
 * Supplies a new HouseRepository on each get call, built from the values of five providers: a
 * Context, a RemoteHouseDataSource, a RealmHouseRepository, a LocalModelSource and a
 * SchedulerProvider. create builds the factory from those providers, and the static provide method
 * passes already resolved values straight to the HouseRepository constructor, which get calls
 * after reading each provider once.
 */
package co.galbelor.app.data.repository2;

import android.content.Context;

import co.galbelor.app.data.repository.LocalModelSource;
import co.galbelor.app.data.repository.RealmHouseRepository;
import co.galbelor.app.data.repository.RemoteHouseDataSource;
import co.galbelor.app.util.scheduler.SchedulerProvider;

import javax.inject.Provider;

public final class CameraDataSourceFactory implements Provider<HouseRepository> {
    private final Provider<Context> context;
    private final Provider<RemoteHouseDataSource> configStore;
    private final Provider<RealmHouseRepository> sessionStore;
    private final Provider<LocalModelSource> commandStore;
    private final Provider<SchedulerProvider> settings;

    public CameraDataSourceFactory(Provider<Context> context, Provider<RemoteHouseDataSource> configStore, Provider<RealmHouseRepository> sessionStore, Provider<LocalModelSource> commandStore, Provider<SchedulerProvider> settings) {
        this.context = context;
        this.configStore = configStore;
        this.sessionStore = sessionStore;
        this.commandStore = commandStore;
        this.settings = settings;
    }

    public static CameraDataSourceFactory create(Provider<Context> context, Provider<RemoteHouseDataSource> configStore, Provider<RealmHouseRepository> sessionStore, Provider<LocalModelSource> commandStore, Provider<SchedulerProvider> settings) {
        return new CameraDataSourceFactory(context, configStore, sessionStore, commandStore, settings);
    }

    public static HouseRepository provide(Context context, RemoteHouseDataSource configStore, RealmHouseRepository sessionStore, LocalModelSource commandStore, SchedulerProvider settings) {
        // Arguments are passed in the constructor's order, so swapping two of them would hand the
        // repository the wrong collaborator.
        return new HouseRepository(context, configStore, sessionStore, commandStore, settings);
    }

    @Override
    public HouseRepository get() {
        // Every call reads all five providers again and returns a new HouseRepository rather than
        // reusing an earlier one.
        return provide(context.get(), configStore.get(), sessionStore.get(), commandStore.get(), settings.get());
    }
}
