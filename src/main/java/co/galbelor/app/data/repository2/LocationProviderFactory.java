package co.galbelor.app.data.repository2;

import android.content.Context;

import co.galbelor.app.util.scheduler.SchedulerProvider;

import i.a.a;

/**
 * Each get() creates a new LocationProvider, so each one has its own location client and request
 * settings.
 */
public final class LocationProviderFactory implements a<LocationProvider> {
    private final a<Context> context;
    private final a<SchedulerProvider> settings;

    public LocationProviderFactory(a<Context> context, a<SchedulerProvider> settings) {
        this.context = context;
        this.settings = settings;
    }

    public static LocationProviderFactory create(a<Context> context, a<SchedulerProvider> settings) {
        return new LocationProviderFactory(context, settings);
    }

    public static LocationProvider provide(Context context, SchedulerProvider settings) {
        return new LocationProvider(context, settings);
    }

    @Override
    public LocationProvider get() {
        return provide(context.get(), settings.get());
    }
}
