/*
 * Acts as a javax.inject Provider that builds a new LocalModelSource from the supplied
 * RealmProvider on every get(). The static create and newInstance let callers build it without an
 * instance.
 */
package co.galbelor.app.data.repository;

import co.galbelor.app.RealmProvider;

import javax.inject.Provider;

public final class RealmHouseRepositoryFactory implements Provider<LocalModelSource>
{
    private final Provider<RealmProvider> provider;

    public RealmHouseRepositoryFactory(Provider<RealmProvider> provider)
    {
        this.provider = provider;
    }

    public static RealmHouseRepositoryFactory create(Provider<RealmProvider> provider)
    {
        return new RealmHouseRepositoryFactory(provider);
    }

    public static LocalModelSource newInstance(RealmProvider provider) {
        return new LocalModelSource(provider);
    }

    /**
     * Each call builds a new LocalModelSource, so only the RealmProvider's own scoping shares
     * state.
     */
    @Override
    public LocalModelSource get() {
        return newInstance(provider.get());
    }
}
