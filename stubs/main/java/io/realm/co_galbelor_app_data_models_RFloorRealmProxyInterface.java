// Stand-in for the proxy interface that Realm's annotation processor generates for RFloor: the
// field getters a managed proxy overrides. The in-memory Realm replacement makes no proxies.
package io.realm;

import java.util.Date;

public interface co_galbelor_app_data_models_RFloorRealmProxyInterface {
    RealmList realmGet$views();
    String realmGet$localStatusRaw();
    long realmGet$remoteID();
    Date realmGet$created();
    Date realmGet$modified();
    String realmGet$localID();
    String realmGet$name();
}
