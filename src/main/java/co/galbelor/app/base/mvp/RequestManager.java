/*
 * Runs keyed requests and lets them outlive pause, resume and view recreation. execute stores the
 * latest Request2 per key and subscribes it through buildPipeline into a shared
 * CompositeDisposable. disposeSubscriptions kills that composite, and resumeSubscriptions makes a
 * new one and subscribes again every request not yet terminated. Values reach each consumer on the
 * main thread, and onRecreated replays the stored results of finished requests.
 */
package co.galbelor.app.base.mvp;

import android.util.Log;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.observers.DisposableObserver;

import co.galbelor.app.AppUtils;
import co.galbelor.app.util.scheduler.SchedulerProvider;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class RequestManager {

	private static final String TAG = "s";

	private final SchedulerProvider repository;
	/**
	 * Null until the first resumeSubscriptions and disposed after disposeSubscriptions;
	 * subscriptions are made only while it is live.
	 */
	private CompositeDisposable compositeDisposable;
	private String screenName = "UNDEFINED";
	private Map<String, Request2<?>> requests = new HashMap<>();

	public RequestManager(SchedulerProvider repository) {
		this.repository = repository;
	}

	/**
	 * When the composite is missing or disposed the request is only logged here. execute has
	 * already stored it, so the next resumeSubscriptions subscribes it because it is not
	 * terminated.
	 */
	private <O> void addSubscription(Request2<O> request) {
		if (hasActiveDisposable()) {
			Log.d(getLogTag(), request + ": addSubscription");

			Observable<O> inner = request.observable
					.compose(createTransform(request));

			ResultSubscriber<O> subscriber = new ResultSubscriber<>(request);
			inner.subscribeWith(subscriber);

			request.disposable = (Disposable) subscriber;
			requests.put(request.key, request);

			compositeDisposable.add(request.disposable);

		} else Log.e(getLogTag(), request + ": You cannot add subscription on null or unsubscribed CompositeSubscription");
	}

	/**
	 * Consumer exceptions are logged and swallowed, so onNext never throws and the stream keeps
	 * running.
	 */
	private <O> void updateView(Request2<O> request) {
		if (request.result != null) {
			try {
				Log.v(getLogTag(), request + " -> View update called");
				request.consumer.accept(request.result);
			} catch (Throwable error) {
				Log.e(getLogTag(), "View update error: " + error.getMessage());
			}
		} else Log.w(getLogTag(), request + " -> View update called, but request have invalid result");
	}

	private String getLogTag() {
		return RequestManager.class.getSimpleName() + " - " + screenName;
	}

	private <O> io.reactivex.rxjava3.core.ObservableTransformer<O, O> createTransform(Request2<O> request) {
		return observable -> buildPipeline(request, observable);
	}

	private boolean hasActiveDisposable() {
		return compositeDisposable != null && !compositeDisposable.isDisposed();
	}

	private ResultWrapper wrapResult(Object result) {
		return new ResultWrapper<>(result);
	}

	private void showLoaderIfNeeded(Request2 request, ResultWrapper result) throws Exception {
		if (result.loading) {
			Log.v(getLogTag(), "Showing loader -> " + request.loader.name);
			request.loader.showAction.run();
		}
	}

	private void onSubscribe(Request2 request, Disposable disposable) {
		request.markPending();
		request.startTime = System.currentTimeMillis();
		Log.v(getLogTag(), request + " -> Pending...");
	}

	/**
	 * Called from doOnTerminate, so it runs on completion or error but not on dispose. A request
	 * disposed by a pause stays pending, which keeps execute from starting a duplicate and lets
	 * resume pick it up.
	 */
	private void onTerminate(Request2 request) throws Exception {
		Log.v(getLogTag(), "Hiding loader -> " + request.loader.name);
		request.loader.hideAction.run();
		request.markTerminated();
		long duration = System.currentTimeMillis() - request.startTime;
		Log.v(getLogTag(), request + " -> Terminated after " + duration + "ms");
	}

	/**
	 * Trace for a source that emits X and completes. A loading placeholder comes first, shows the
	 * loader on the main thread, and is dropped by the filter. X is then wrapped, unwrapped and
	 * delivered, and completion hides the loader and marks the request terminated. The pipeline is
	 * built anew for each subscription, so cache() keeps nothing across a resume and the source
	 * runs again.
	 */
	private <O> io.reactivex.rxjava3.core.ObservableSource buildPipeline(Request2<O> request, Observable<O> observable) {
		return observable
				.map(innerResult -> wrapResult(innerResult))
				.cache()
				.startWith(Observable.just(new ResultWrapper<>()))
				.flatMap(resultWrapper -> request.delayed
						? Observable.just(resultWrapper).debounce(150L, TimeUnit.MILLISECONDS)
						: Observable.just(resultWrapper))
				.observeOn(repository.mainThread())
				.doOnNext(resultWrapper -> showLoaderIfNeeded(request, resultWrapper))
				.filter(resultWrapper -> resultWrapper.value != null)
				.map(resultWrapper -> resultWrapper.value)
				.doOnSubscribe(disposable -> onSubscribe(request, disposable))
				.doOnTerminate(() -> onTerminate(request));
	}

	<O> void execute(Request2<O> request, boolean enableNative) {
		// Duplicate keys: a pending request wins and the new one is dropped. A terminated one also
		// wins unless enableNative is true; then the new request starts with the previous result
		// and replaces the old one in the map.
		if (requests.containsKey(request.key)) {
			Log.v(getLogTag(), request.key + " is already executed.");
			Request2 previous = requests.get(request.key);

			if (previous.isPending()) {
				Log.d(getLogTag(), previous + " is pending.");
				return;
			}
			if (previous.isTerminated() && !enableNative) {
				Log.d(getLogTag(), previous + " is terminated.");
				return;
			}

			//noinspection unchecked
			request.result = (O) previous.result;
		}
		Log.d(getLogTag(), request + " -> Started");
		requests.put(request.key, request);
		addSubscription(request);
	}

	void setScreenName(String name) {
		screenName = name;
	}

	/**
	 * Removing from the composite also disposes the subscription. A request that was never
	 * subscribed has no disposable and only produces a Crashlytics message. The key is dropped
	 * either way.
	 */
	protected void removeSubscription(String springId) {
		for (Map.Entry<String, Request2<?>> entry : requests.entrySet()) {
			if (entry.getKey().equals(springId)) {
				Request2<?> request = entry.getValue();
				Log.d(getLogTag(), request + ": removeSubscription");
				Disposable disposable = request.disposable;

				if (disposable != null) compositeDisposable.remove(disposable);
				else AppUtils.logCrashlyticsMessage(TAG, "Try to stop request but no disposable found!");
			}
		}
		requests.remove(springId);
	}

	void resumeSubscriptions() {
		// A disposed composite cannot take new subscriptions, so each resume after a pause needs a
		// fresh one.
		if (compositeDisposable == null || compositeDisposable.isDisposed()) {
			Log.v(getLogTag(), "Disposables init");
			compositeDisposable = new CompositeDisposable();
		}

		for (Map.Entry<String, Request2<?>> entry : requests.entrySet()) {
			Request2<?> request = entry.getValue();
			if (!request.isTerminated()) {
				Log.d(getLogTag(), request + ": resuming...");
				addSubscription(request);
			}
		}
	}

	void onRecreated(boolean init) {
		// update the view with the last result of each terminated request
		if (!init) {
			Log.d(getLogTag(), "Recreation after a configuration change");
			for (Map.Entry<String, Request2<?>> entry : requests.entrySet()) {
				Request2<?> request = entry.getValue();
				// Pending requests are left out; their values arrive through the subscription made
				// again on resume.
				if (request.isTerminated()) {
					Log.d(getLogTag(), request + " -> update view with last result.");
					updateView(request);
				}
			}
		}
	}

	void disposeSubscriptions() {
		if (compositeDisposable != null) {
			Log.v(getLogTag(), "Subscriptions disposed");
			// Uses dispose rather than clear, so the composite stays unusable until
			// resumeSubscriptions replaces it. The requests map is kept.
			compositeDisposable.dispose();
		}
	}

	private class ResultSubscriber<F> extends DisposableObserver<F> {

		private final Request2<F> request;

		private ResultSubscriber(Request2<F> request) {
			this.request = request;
		}

		@Override
		public void onNext(F t) {
			Log.i(getLogTag(), request + " -> Next");
			request.result = t;
			updateView(request);
		}

		@Override
		public void onError(Throwable e) {
			Log.e(getLogTag(), request + " -> Error");
			e.printStackTrace();
		}

		@Override
		public void onComplete() {
			Log.i(getLogTag(), request + " -> Completed");
		}
	}

	private class ResultWrapper<M> {
		boolean loading;
		M value;

		ResultWrapper() {
			this.loading = true;
		}

		ResultWrapper(M value) {
			this.value = value;
			this.loading = false;
		}
	}
}
