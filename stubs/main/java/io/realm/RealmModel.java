// Stand-in for Realm Java's io.realm.RealmModel (the native library cannot run here): the marker
// interface of the classes the in-memory Realm replacement stores.
package io.realm;

public interface RealmModel {
}
