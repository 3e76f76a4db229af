// Stand-in for Realm Java's io.realm.RealmMigration. The in-memory Realm replacement starts empty
// at the configured schema version, so it never has older data to migrate.
package io.realm;

public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
