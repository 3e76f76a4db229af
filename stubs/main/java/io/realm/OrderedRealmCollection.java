// Stand-in for Realm Java's io.realm.OrderedRealmCollection: the list view shared by RealmResults
// and RealmList in the in-memory Realm replacement.
package io.realm;

import java.util.List;

public interface OrderedRealmCollection<E> extends List<E> {
    boolean isValid();
}
