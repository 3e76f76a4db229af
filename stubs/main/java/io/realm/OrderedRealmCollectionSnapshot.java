// Stand-in for Realm Java's io.realm.OrderedRealmCollectionSnapshot: a fixed copy of a collection
// taken at one moment, safe to walk while its source changes.
package io.realm;

import java.util.ArrayList;
import java.util.Collection;

public class OrderedRealmCollectionSnapshot<E> extends ArrayList<E> implements OrderedRealmCollection<E> {

    OrderedRealmCollectionSnapshot(Collection<E> items) {
        super(items);
    }

    @Override
    public boolean isValid() {
        return true;
    }
}
