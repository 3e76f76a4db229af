// Stand-in for Realm Java's io.realm.RealmObject, base of the stored models in the in-memory Realm
// replacement. A managed object is the stored model instance itself; it stays valid until it is
// deleted (or its write is rolled back). Unmanaged objects are always valid.
package io.realm;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;

public abstract class RealmObject implements RealmModel {

    transient RealmStore realm$store;
    transient boolean realm$deleted;

    public final boolean isValid() {
        return !realm$deleted;
    }

    public final boolean isLoaded() {
        return true;
    }

    public final void deleteFromRealm() {
        if (realm$store == null) {
            throw new IllegalArgumentException("Object not managed by Realm, so it cannot be removed.");
        }
        if (realm$deleted) {
            throw new IllegalStateException("Object malformed: missing object in Realm. Make sure to instantiate RealmObjects with Realm.createObject()");
        }
        realm$store.delete(this);
    }

    public static <E extends RealmModel> boolean isValid(E object) {
        return !(object instanceof RealmObject) || ((RealmObject) object).isValid();
    }

    public static <E extends RealmModel> boolean isLoaded(E object) {
        return true;
    }

    public static <E extends RealmModel> void deleteFromRealm(E object) {
        ((RealmObject) object).deleteFromRealm();
    }

    /**
     * Emits the object now and again after each commit of its Realm, while subscribed.
     */
    public static <E extends RealmModel> Flowable<E> asFlowable(E object) {
        RealmStore store = ((RealmObject) object).realm$store;
        if (store == null) {
            throw new IllegalArgumentException("Cannot create Observables from unmanaged RealmObjects");
        }
        return Flowable.create(emitter -> {
            Object key = new Object();
            store.addListener(key, () -> emitter.onNext(object));
            emitter.setCancellable(() -> store.removeListener(key));
            emitter.onNext(object);
        }, BackpressureStrategy.LATEST);
    }
}
