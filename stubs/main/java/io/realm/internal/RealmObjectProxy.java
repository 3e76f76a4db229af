// Stand-in for Realm Java's io.realm.internal.RealmObjectProxy, the interface of the generated
// managed proxies. The in-memory Realm replacement stores the model objects themselves and makes no
// proxies, so nothing implements it; the models' constructors test for it.
package io.realm.internal;

public interface RealmObjectProxy {
    void realm$injectObjectContext();
}
