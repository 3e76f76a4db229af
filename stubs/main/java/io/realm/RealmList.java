// Stand-in for Realm Java's io.realm.RealmList in the in-memory Realm replacement. An unmanaged
// list is a plain list; a managed one (a list field of a stored object) copies the objects added to
// it into the Realm, by primary key, as Realm does.
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class RealmList<E> extends AbstractList<E> implements OrderedRealmCollection<E> {

    final List<E> items = new ArrayList<>();
    transient RealmStore store;

    public RealmList() {
    }

    @Override
    public E get(int index) {
        return items.get(index);
    }

    @Override
    public int size() {
        return items.size();
    }

    @Override
    public E set(int index, E element) {
        return items.set(index, manage(element));
    }

    @Override
    public void add(int index, E element) {
        items.add(index, manage(element));
        if (store != null) {
            store.version++;
        }
    }

    @Override
    public E remove(int index) {
        if (store != null) {
            store.checkInTransaction();
            store.version++;
        }
        return items.remove(index);
    }

    private E manage(E element) {
        if (store == null) {
            return element;
        }
        store.checkInTransaction();
        return element instanceof RealmObject ? store.copy(element, true) : element;
    }

    @Override
    public boolean isValid() {
        return true;
    }

    public OrderedRealmCollectionSnapshot<E> createSnapshot() {
        return new OrderedRealmCollectionSnapshot<>(items);
    }

    /**
     * Live results holding the list's objects in the order of the field, ascending.
     */
    public RealmResults<E> sort(String fieldName) {
        if (store == null) {
            throw new UnsupportedOperationException("This method is only available in managed mode.");
        }
        return new RealmResults<>(store, () -> RealmQuery.sorted(new ArrayList<>(items),
                new String[]{fieldName}, new Sort[]{Sort.ASCENDING}));
    }

    public void addChangeListener(RealmChangeListener<RealmList<E>> listener) {
        if (store != null) {
            store.addListener(listener, () -> listener.onChange(this));
        }
    }

    public void removeChangeListener(RealmChangeListener<RealmList<E>> listener) {
        if (store != null) {
            store.removeListener(listener);
        }
    }
}
