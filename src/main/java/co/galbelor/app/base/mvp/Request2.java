/*
 * State of one keyed request run by RequestManager. It holds the source observable, the consumer
 * fed with each value, the loader, the debounce flag and the last result. The manager marks it
 * pending on subscribe and terminated on completion or error.
 */
package co.galbelor.app.base.mvp;

import androidx.annotation.NonNull;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;

class Request2<E> {

	long startTime;
	String key;
	io.reactivex.rxjava3.functions.Consumer<E> consumer;
	Disposable disposable;
	Loader loader;
	boolean delayed;
	/**
	 * Kept after termination so onRecreated can replay it and a rerun of the same key can start
	 * from it.
	 */
	E result;
	Observable<E> observable;

	// internal
	private Request2.RequestState state = Request2.RequestState.CREATED;

	private Request2(String key, @NonNull Observable<E> observable, @NonNull io.reactivex.rxjava3.functions.Consumer<E> consumer, Loader loader, boolean delayed) {
		this.key = key;
		this.observable = observable;
		this.consumer = consumer;
		this.loader = loader;
		this.delayed = delayed;
	}

	/**
	 * Always sets delayed, so requests built here pass each item through the manager's 150 ms
	 * debounce.
	 */
	public static <E> Request2<E> create(String key, @NonNull Observable<E> observable, @NonNull io.reactivex.rxjava3.functions.Consumer<E> consumer, Loader loader) {
		return createWithOption(key, observable, consumer, loader, true);
	}

	public static <E> Request2<E> createWithOption(String key, @NonNull Observable<E> observable, @NonNull io.reactivex.rxjava3.functions.Consumer<E> consumer, Loader loader, boolean delayed) {
		return new Request2<>(key, observable, consumer, loader, delayed);
	}

	boolean isPending() {
		return state == Request2.RequestState.PENDING;
	}

	boolean isTerminated() {
		return state == Request2.RequestState.TERMINATED;
	}

	void markPending() {
		state = Request2.RequestState.PENDING;
	}

	void markTerminated() {
		if (state == Request2.RequestState.TERMINATED) return;
		state = Request2.RequestState.TERMINATED;
	}

	private enum RequestState {CREATED, PENDING, TERMINATED}

	/**
	 * Log lines print the request through this, so they show its key.
	 */
	@Override
	public String toString() {
		return key;
	}
}
