/*
 * Stand-in for ReactiveNetwork of reactivenetwork-rx3, which is not served here. It hands on to the
 * served reactivenetwork-rx2, which watches Android's ConnectivityManager, and bridges its stream
 * to RxJava 3.
 */
package com.github.pwittchen.reactivenetwork.library.rx3;

import android.content.Context;

import hu.akarnokd.rxjava3.bridge.RxJavaBridge;
import io.reactivex.rxjava3.core.Observable;

public class ReactiveNetwork {

    /** Emits the current connectivity, then each change of it. */
    public static Observable<Connectivity> observeNetworkConnectivity(Context context) {
        return RxJavaBridge.toV3Observable(
                com.github.pwittchen.reactivenetwork.library.rx2.ReactiveNetwork.observeNetworkConnectivity(context))
                .map(Connectivity::new);
    }
}
