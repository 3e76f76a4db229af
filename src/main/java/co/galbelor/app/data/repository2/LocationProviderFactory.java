/*
 * Supplies a new LocationProvider on each get call by reading a Context and a SchedulerProvider
 * from its providers and passing them to the LocationProvider constructor, which provide also does
 * with already resolved values.
 */
package co.galbelor.app.data.repository2;

import android.content.Context;

import co.galbelor.app.util.scheduler.SchedulerProvider;

import javax.inject.Provider;

public final class LocationProviderFactory implements Provider<LocationProvider> {
    private final Provider<Context> context;
    private final Provider<SchedulerProvider> settings;

    public LocationProviderFactory(Provider<Context> context, Provider<SchedulerProvider> settings) {
        this.context = context;
        this.settings = settings;
    }

    public static LocationProviderFactory create(Provider<Context> context, Provider<SchedulerProvider> settings) {
        return new LocationProviderFactory(context, settings);
    }

    public static LocationProvider provide(Context context, SchedulerProvider settings) {
        return new LocationProvider(context, settings);
    }

    @Override
    public LocationProvider get() {
        // Every call builds a new LocationProvider with its own location client and request.
        return provide(context.get(), settings.get());
    }
}
