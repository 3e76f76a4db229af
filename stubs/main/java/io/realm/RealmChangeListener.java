// Stand-in for Realm Java's io.realm.RealmChangeListener: told after each commit of the Realm.
package io.realm;

public interface RealmChangeListener<T> {
    void onChange(T t);
}
