/*
 * Base fragment that ties a presenter and a RealmProvider loader to the view lifecycle. The
 * presenter, cache and loader fields are filled from outside through MvpFragmentInjector. The
 * presenter and loader must be set before the view is created, because the callbacks use them
 * without null checks. On view creation the loader opens and the presenter gets the view. Once the
 * activity is created, a cached presenter may replace the field before createView; saving state
 * parks the presenter in the cache, and destroying the view closes the loader and destroys the
 * presenter.
 */
package co.galbelor.app.base.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import co.galbelor.app.RealisticoApplication;
import co.galbelor.app.RealmProvider;
import co.galbelor.app.di.component.AppComponent2;
import co.galbelor.app.di.component.UiInjector;
import co.galbelor.app.navigation.Navigator;
import co.galbelor.app.base.BaseActivity;
import co.galbelor.app.base.mvp.MvpPresenter;
import co.galbelor.app.base.mvp.MvpView;
import co.galbelor.app.base.mvp.PresenterCache;
import co.galbelor.app.util.ErrorUiHelper;

public abstract class MvpFragment<V extends MvpView, P extends MvpPresenter<V>> extends ButterKnifeFragment implements MvpView {

	protected RealmProvider loader;
	protected P presenter;
	protected PresenterCache presenterManager;
	/**
	 * Simple name of the concrete subclass, so log lines name the actual screen.
	 */
	public final String logTag = getClass().getSimpleName();

	protected abstract V getPresenterView();

	protected RealisticoApplication getRealisticoApplication() {
		return (RealisticoApplication) activity.getApplication();
	}

	protected UiInjector createComponent() {
		return AppComponent2.builder()
				.setDependencies(getRealisticoApplication().getAppComponent())
				.build();
	}

	/**
	 * Runs on every activity creation. A missing cache only logs, and a null bundle means a fresh
	 * start that keeps the injected presenter. A cache miss, such as an entry older than the
	 * cache's 30 second expiry, also keeps it.
	 */
	protected void restorePresenter(Bundle restoredState) {
		if (presenterManager == null) {
			Log.e(logTag, "PresenterManager is NULL!");
			return;
		}
		if (restoredState == null) return;

		MvpPresenter<?> cachedPresenter = presenterManager.restore(restoredState);
		if (cachedPresenter != null) {
			//noinspection unchecked
			presenter = (P) cachedPresenter;
			Log.v(logTag, "Presenter -> restored from cache");
		}
	}

	@Override
	public void showMessageRes(@StringRes int resId) {
		if (isViewAttached()) ErrorUiHelper.showSnackbar(activity, getString(resId));
	}

	@Override
	public void showDialogRes(@DrawableRes int icon, String title, String text, String button) {
		Navigator.showIconDialog(this, icon, title, text, button);
	}

	@Override
	public void showDialog(String title, String text, String button) {
		Navigator.showTextDialog(this, title, text, button);
	}

	/**
	 * The host activity must be a BaseActivity; any other host fails on this cast.
	 */
	@Override
	public void hideLoader() {
		((BaseActivity) activity).hideLoader();
	}

	@Override
	public void showLoader() {
		((BaseActivity) activity).showLoader();
	}

	@Override
	public boolean isViewAttached() {
		return isAdded();
	}

	@Override
	public void showMessage(String message) {
		if (isViewAttached()) ErrorUiHelper.showSnackbar(activity, message);
	}

	@Override
	public void showError(Throwable throwable) {
		if (isViewAttached()) ErrorUiHelper.showError(activity, throwable);
	}

	/**
	 * onViewCreated runs before this in the fragment lifecycle, so attachView reached the
	 * presenter held then. The restore here may swap in the cached presenter, which then receives
	 * createView.
	 */
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		restorePresenter(savedInstanceState);
		presenter.createView(savedInstanceState == null, getPresenterView());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		presenter.onActivityResult(activity, requestCode, resultCode);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		loader.close();
		presenter.destroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		presenter.pause();
	}

	@Override
	public void onResume() {
		super.onResume();
		presenter.resume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The cache keeps the presenter only in memory; the bundle gets just its numeric id, which
		// restorePresenter reads back.
		super.onSaveInstanceState(outState);
		if (presenterManager == null) Log.e(logTag, "Saving presenter failed. PresenterManager is null.");
		else presenterManager.save(presenter, outState);
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		loader.openLocalInstance();
		presenter.attachView(savedInstanceState == null, getPresenterView());
	}

}
