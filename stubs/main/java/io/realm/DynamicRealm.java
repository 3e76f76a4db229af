// Stand-in for Realm Java's io.realm.DynamicRealm, the schema-level view that a migration gets.
// The in-memory Realm replacement has no stored data from older schema versions, so its classes
// hold no objects.
package io.realm;

public class DynamicRealm {

    private final RealmSchema schema = new RealmSchema();
    private final RealmStore store = new RealmStore();

    public RealmSchema getSchema() {
        return schema;
    }

    public RealmQuery<DynamicRealmObject> where(String className) {
        if (schema.get(className) == null) {
            throw new IllegalArgumentException("Class does not exist in the Realm: " + className);
        }
        return new RealmQuery<>(null, store, RealmQuery.none());
    }
}
