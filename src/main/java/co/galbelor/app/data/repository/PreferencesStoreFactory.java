/*
 * A Provider that builds a new PreferencesStore on every get(), from the SharedPreferences
 * supplied by the wrapped provider. create wraps a provider, and newInstance builds a store
 * directly from given preferences.
 */
package co.galbelor.app.data.repository;

import android.content.SharedPreferences;

import javax.inject.Provider;

public final class PreferencesStoreFactory implements Provider<PreferencesStore> {
    private final Provider<SharedPreferences> provider;

    public PreferencesStoreFactory(Provider<SharedPreferences> provider) {
        this.provider = provider;
    }

    public static PreferencesStoreFactory create(Provider<SharedPreferences> provider) {
        return new PreferencesStoreFactory(provider);
    }

    public static PreferencesStore newInstance(SharedPreferences prefs) {
        return new PreferencesStore(prefs);
    }

    @Override
    public PreferencesStore get() {
        return newInstance(provider.get());
    }
}
