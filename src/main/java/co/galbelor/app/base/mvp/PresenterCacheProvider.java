/*
 * Injection provider whose get builds a new PresenterCache on every call. Only the provider is a
 * lazily created singleton, not the caches it returns.
 */
package co.galbelor.app.base.mvp;

public final class PresenterCacheProvider implements javax.inject.Provider {
	private static final class SingletonHolder {
		private static final PresenterCacheProvider INSTANCE = new PresenterCacheProvider();
	}

	public static PresenterCacheProvider getInstance() {
		return PresenterCacheProvider.SingletonHolder.INSTANCE;
	}

	public static PresenterCache createCache() {
		return new PresenterCache();
	}

	@Override public PresenterCache get() {
		return createCache();
	}
}
