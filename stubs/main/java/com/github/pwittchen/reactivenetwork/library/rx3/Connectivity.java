/*
 * Stand-in for Connectivity of reactivenetwork-rx3, which is not served here: one state of the
 * network, as the served reactivenetwork-rx2 reports it.
 */
package com.github.pwittchen.reactivenetwork.library.rx3;

import android.net.NetworkInfo;

public final class Connectivity {

    private final com.github.pwittchen.reactivenetwork.library.rx2.Connectivity connectivity;

    Connectivity(com.github.pwittchen.reactivenetwork.library.rx2.Connectivity connectivity) {
        this.connectivity = connectivity;
    }

    public NetworkInfo.State state() {
        return connectivity.state();
    }
}
