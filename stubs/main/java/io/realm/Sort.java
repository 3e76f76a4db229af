// Stand-in for Realm Java's io.realm.Sort: the sort orders of the in-memory Realm replacement.
package io.realm;

public enum Sort {
    ASCENDING,
    DESCENDING
}
