// Stand-in for the proxy interface that Realm's annotation processor generates for RCategory: the
// field getters a managed proxy overrides. The in-memory Realm replacement makes no proxies.
package io.realm;

public interface co_galbelor_app_data_models_RCategoryRealmProxyInterface {
    String realmGet$image();
    String realmGet$name();
    String realmGet$slug();
    int realmGet$order();
    int realmGet$suggestedMin();
}
