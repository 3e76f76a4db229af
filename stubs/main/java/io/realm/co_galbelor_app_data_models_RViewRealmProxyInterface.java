// Stand-in for the proxy interface that Realm's annotation processor generates for RView: the
// field getters a managed proxy overrides. The in-memory Realm replacement makes no proxies.
package io.realm;

import java.util.Date;

public interface co_galbelor_app_data_models_RViewRealmProxyInterface {
    String realmGet$privateImageFileName();
    boolean realmGet$isStartView();
    double realmGet$pitch();
    String realmGet$localStatusRaw();
    long realmGet$remoteID();
    Date realmGet$created();
    Date realmGet$modified();
    String realmGet$localID();
    String realmGet$name();
    String realmGet$image();
    String realmGet$imageThumb();
    String realmGet$categorySlug();
    String realmGet$imageFileName();
    int realmGet$targetsCount();
    double realmGet$roll();
}
