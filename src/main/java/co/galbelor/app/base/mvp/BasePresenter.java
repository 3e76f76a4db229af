/*
 * Base presenter that holds the current view and runs observables through an injected
 * RequestManager. The constructor fills dependencies from the application component. resume, pause
 * and createView forward to the request manager, so requests outlive view recreation. The execute
 * helpers wrap an observable with the view's error display and a loader into a keyed request. It
 * also filters permissions, choosing between a rationale dialog on the view and the system
 * request.
 */
package co.galbelor.app.base.mvp;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import co.galbelor.app.RealisticoApplication;
import co.galbelor.app.di.component.FeatureComponentImpl;

import com.google.common.base.Preconditions;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class that implements the Presenter interface and provides a base implementation for
 * attachView(). It also handles keeping a reference to the mvpView that
 * can be accessed from the children classes by calling getView().
 */
public abstract class BasePresenter<V extends MvpView> implements MvpPresenter<V> {
	protected final String tag = getClass().getSimpleName();
	// ! ! !  R E M E M B E R - call 'getComponent().inject(this);' inside subclass presenters
	public PresenterDependencies dependencies = new PresenterDependencies();

	protected boolean autoRetry = true;
	protected String[] pendingPermissions;
	protected boolean permissionsEnabled = true;
	/**
	 * Bound at construction to showLoader and hideLoader, which call the current view, so a view
	 * must be attached when the request manager runs it.
	 */
	protected Loader standardLoader = Loader.create("STANDARD", this::showLoader, this::hideLoader);
	protected Loader emptyLoader = Loader.empty();
	private V view;
	private CompositeDisposable subscriptions = new CompositeDisposable();

	public BasePresenter() {
		RealisticoApplication application = RealisticoApplication.getInstance();
		FeatureComponentImpl.builder()
				.setAppComponent(application.getAppComponent())
				.build()
				.inject(dependencies);
	}

	/**
	 * Throws a NullPointerException with this message when the request manager was not injected.
	 * Every request-manager call here goes through it except unsubscribe.
	 */
	private void checkInjected() {
		Preconditions.checkNotNull(dependencies.requestManager, "You must call 'getComponent().inject(this);' inside presenter constructor.");
	}

	/**
	 * Attached with doOnError upstream of the request manager's observeOn, so it runs on the
	 * thread that emitted the error.
	 */
	private void handleError(Throwable throwable) {
		view.showError(throwable);
	}

	private void handleLoadError(Throwable throwable) {
		view.showError(throwable);
	}

	private void showLoader() {
		getView().showLoader();
	}

	private void hideLoader() {
		getView().hideLoader();
	}

	/**
	 * Disposing drops every live subscription. The requests stay in the manager, and resume
	 * subscribes again those not yet terminated.
	 */
	@Override
	public void pause() {
		checkInjected();
		Log.v(tag, "viewDetached: Subscriptions paused");
		dependencies.requestManager.disposeSubscriptions();
	}

	@Override
	public void attachView(boolean init, V view) {
		// Keeps the latest view given, so a new fragment's view replaces the old one.
		this.view = view;
	}

	@Override
	public void onActivityResult(Activity context, int requestCode, int resultCode) {
		// Only request code 2002 is handled. If permissions are left pending from
		// requestPermissionsWithOptions, an OK result asks for them again with code 92 and any
		// other result finishes the activity. With none pending, nothing happens.
		switch (requestCode) {
			case 2002:
				if (pendingPermissions != null && pendingPermissions.length > 0) {
					if (Activity.RESULT_OK == resultCode) {
						ActivityCompat.requestPermissions(context, pendingPermissions, 92);
					} else {
						context.finish();
					}
				}
				break;
		}
	}

	@Override
	public void destroy() {
		subscriptions.clear();
	}

	@Override
	public void resume() {
		checkInjected();
		dependencies.requestManager.setScreenName(tag);
		dependencies.requestManager.resumeSubscriptions();
	}

	/**
	 * init is true on a fresh start. On recreation the manager replays the last result of each
	 * finished request to its consumer.
	 */
	@Override
	public void createView(boolean init, V view) {
		checkInjected();
		this.view = view;
		if (!init) {
			Log.v(tag, "activityCreated: restoreDataOnConfigurationChange");
			dependencies.requestManager.onRecreated(init);
		}
	}

	public void addSubscription(io.reactivex.rxjava3.disposables.Disposable subscription) {
		subscriptions.add(subscription);
	}

	/**
	 * Disposes and forgets the request under this key, so a later execute with the same key runs
	 * again instead of being skipped.
	 */
	protected void unsubscribe(String springId) {
		dependencies.requestManager.removeSubscription(springId);
	}

	public boolean hasPermission(@NonNull Context context, @NonNull String permission) {
		return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Runs without a loader and without the debounce. Like the other helpers it passes
	 * enableNative false, so a key whose request already finished is not run again while the
	 * manager keeps it.
	 */
	protected <O> void executeRequest(String key, @NonNull Observable<O> observable, @NonNull io.reactivex.rxjava3.functions.Consumer<O> consumer) {
		checkInjected();
		dependencies.requestManager.execute(Request2.createWithOption(key, observable.doOnError(this::handleError), consumer, Loader.empty(), false), false);
	}

	protected <O> void executeWithDefaultLoader(String key, @NonNull Observable<O> observable, @NonNull io.reactivex.rxjava3.functions.Consumer<O> consumer) {
		executeInternal(key, observable, consumer, standardLoader, false);
	}

	protected <O> void executeWithLoader(String key, @NonNull Observable<O> observable, @NonNull io.reactivex.rxjava3.functions.Consumer<O> consumer, Loader loader) {
		executeInternal(key, observable, consumer, loader, false);
	}

	/**
	 * Request2.create marks the request delayed, so each wrapped item passes through a 150 ms
	 * debounce inside the manager's pipeline.
	 */
	protected <O> void executeInternal(String key, @NonNull Observable<O> observable, @NonNull io.reactivex.rxjava3.functions.Consumer<O> consumer, Loader loader, boolean enableNative) {
		checkInjected();
		dependencies.requestManager.execute(Request2.create(key, observable.doOnError(this::handleLoadError), consumer, loader), enableNative);
	}

	protected V getView() {
		return view;
	}

	public boolean requestPermissions(@NonNull Activity context, @DrawableRes int icon, @NonNull List<String> permissions, String header, String text, String button) {
		return requestPermissionsWithOptions(context, icon, permissions, header, text, button, false);
	}

	/**
	 * pendingPermissions is rebuilt on every call and ends empty when all are granted; the method
	 * returns true only then. Example: with [A, B], where A is granted and B needs a rationale,
	 * pendingPermissions becomes [B], the dialog is shown and the method returns false. With
	 * onlyRequest the rationale check is skipped and the system request is made at once. With
	 * permissionsEnabled false nothing is shown.
	 */
	public boolean requestPermissionsWithOptions(@NonNull Activity context, @DrawableRes int icon, @NonNull List<String> permissions, String header, String text, String button, boolean onlyRequest) {
		ArrayList<String> filtered = new ArrayList<>();
		boolean missing = false;
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
				filtered.add(permission);
				missing = true;
			}
		}

		pendingPermissions = filtered.toArray(new String[filtered.size()]);

		if (missing && permissionsEnabled) {
			// a rationale is shown when any missing permission asks for one
			boolean rationale = false;
			if (!onlyRequest)
				for (String permission : pendingPermissions)
					if (rationale || ActivityCompat.shouldShowRequestPermissionRationale(context, permission)) rationale = true;

			if (rationale) {
				if (icon != -1) view.showDialogRes(icon, header, text, button);
				else view.showDialog(header, text, button);
			} else ActivityCompat.requestPermissions(context, pendingPermissions, 92);
		}
		return !missing;
	}

}
