package co.galbelor.app.base.mvp;

import android.app.Activity;

/**
 * Base interface that any class that wants to act as a presenter in the MVP (Model View Presenter)
 * pattern must implement.
 */
public interface MvpPresenter<V extends MvpView> {

	/**
	 * MvpFragment calls attachView from onViewCreated, createView from onActivityCreated, and
	 * destroy from onDestroyView.
	 */
	void pause();

	// NOTE: called from fragment.onViewCreated()
	void attachView(boolean init, V mvpView);

	void onActivityResult(Activity activity, int requestCode, int resultCode);

	void destroy();

	void resume();

	// NOTE: called from fragment.onActivityCreated()
	void createView(boolean init, V mvpView);

}
