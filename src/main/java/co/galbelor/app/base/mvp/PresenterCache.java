package co.galbelor.app.base.mvp;

import android.os.Bundle;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Allows to restore presenter instances from the cache
 * using ids provided by the {@link #save(MvpPresenter, Bundle)} method.
 */
public class PresenterCache {

	private final AtomicLong nextId = new AtomicLong();
	/**
	 * A presenter not restored within 30 seconds, or evicted by newer entries past ten, is lost;
	 * restore then returns null.
	 */
	private final Cache<Long, MvpPresenter<?>> presenters;

	public PresenterCache() {
		// Allow to hold 10 presenters in the memory at the same time
		// Each entry expires 30 seconds after it was written
		presenters = CacheBuilder.newBuilder().maximumSize(10).expireAfterWrite(30, TimeUnit.SECONDS).build();
	}

	/**
	 * Try to restore a presenter from the cache by its id defined in the given bundle
	 *
	 * @param bundle The bundle that contains the id
	 * @param <P>    The type of the presenter
	 * @return The cached presenter, or null if not found
	 */
	public <P extends MvpPresenter<?>> P restore(Bundle bundle) {
		// getLong gives 0 when the key is absent. Ids start at 1, so 0 finds nothing.
		Long presenterId = bundle.getLong("presenter_id");

		MvpPresenter<?> cachedPresenter;
		try {
			cachedPresenter = presenters.getIfPresent(presenterId);
		} catch (ClassCastException error) {
			return null;
		}

		// Clean up immediately
		presenters.invalidate(presenterId);

		//noinspection unchecked
		return (P) cachedPresenter;
	}

	/**
	 * Save the given presenter to the cache. Return a generated id that can be stored to a bundle
	 * and passed to the {@link #restore(Bundle)} method.
	 */
	public long save(MvpPresenter<?> presenter, Bundle outState) {
		// The first id is 1. Ids are unique only within this cache instance.
		long presenterId = nextId.incrementAndGet();
		presenters.put(presenterId, presenter);

		outState.putLong("presenter_id", presenterId);
		return presenterId;
	}

}
