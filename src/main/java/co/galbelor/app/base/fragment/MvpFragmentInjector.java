/*
 * Static setters that fill the protected presenter, cache and loader fields of an MvpFragment from
 * outside its class hierarchy. The presenter and loader must be set before the fragment's view is
 * created.
 */
package co.galbelor.app.base.fragment;

import co.galbelor.app.RealmProvider;
import co.galbelor.app.base.mvp.MvpPresenter;
import co.galbelor.app.base.mvp.MvpView;
import co.galbelor.app.base.mvp.PresenterCache;

public final class MvpFragmentInjector {
	public static <V extends MvpView, P extends MvpPresenter<V>> void setPresenter(MvpFragment<V, P> mvpFragment, P presenter) {
		mvpFragment.presenter = presenter;
	}

	public static <V extends MvpView, P extends MvpPresenter<V>> void setPresenterManager(MvpFragment<V, P> mvpFragment, PresenterCache presenterManager) {
		mvpFragment.presenterManager = presenterManager;
	}

	public static <V extends MvpView, P extends MvpPresenter<V>> void setLoader(MvpFragment<V, P> mvpFragment, RealmProvider loader) {
		mvpFragment.loader = loader;
	}
}
