/*
 * Acts as a javax.inject Provider that builds a new RemoteModelSource on every get(). It takes one
 * ConfigService and one DraftService from its two providers each time. The static create and
 * newInstance let callers build the factory or the source without holding an instance.
 */
package co.galbelor.app.data.repository;

import co.galbelor.app.data.api.ConfigService;
import co.galbelor.app.data.api.DraftService;

import javax.inject.Provider;

public final class OscCommandDataSourceFactory implements Provider<RemoteModelSource>
{
    private final Provider<ConfigService> apiProvider;
    private final Provider<DraftService> commandProvider;

    public OscCommandDataSourceFactory(Provider<ConfigService> apiProvider, Provider<DraftService> commandProvider)
    {
        this.apiProvider = apiProvider;

        this.commandProvider = commandProvider;
    }

    public static OscCommandDataSourceFactory create(Provider<ConfigService> apiProvider, Provider<DraftService> commandProvider)
    {
        return new OscCommandDataSourceFactory(apiProvider, commandProvider);
    }

    public static RemoteModelSource newInstance(ConfigService apiService, DraftService commandService) {
        return new RemoteModelSource(apiService, commandService);
    }

    /**
     * Both providers are queried on each call, so whether services are shared depends only on how
     * those providers scope them.
     */
    @Override
    public RemoteModelSource get() {
        return newInstance(apiProvider.get(), commandProvider.get());
    }
}
