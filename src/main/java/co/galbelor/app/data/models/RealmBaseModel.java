/*
 * Operations a Realm model provides for copying from a peer, saving into a Realm and deleting
 * itself.
 */
package co.galbelor.app.data.models;

import io.realm.Realm;
import io.realm.RealmModel;

public interface RealmBaseModel<T extends RealmModel> {

    boolean deleteSafely(Realm realm);
    void delete();
    void copyFrom(T t);
    void insertOrUpdate(Realm realm);
}
