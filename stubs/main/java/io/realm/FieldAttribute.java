// Stand-in for Realm Java's io.realm.FieldAttribute, used by schema migrations.
package io.realm;

public enum FieldAttribute {
    INDEXED
}
