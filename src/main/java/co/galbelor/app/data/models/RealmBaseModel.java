package co.galbelor.app.data.models;

import io.realm.b0;
import io.realm.i0;

/**
 * deleteSafely reports whether the row was actually deleted; delete removes it unconditionally.
 */
public interface RealmBaseModel<T extends i0> {

    boolean deleteSafely(b0 realm);
    void delete();
    void copyFrom(T t);
    void insertOrUpdate(b0 realm);
}
