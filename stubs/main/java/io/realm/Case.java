// Stand-in for Realm Java's io.realm.Case: string matching with or without case.
package io.realm;

public enum Case {
    SENSITIVE,
    INSENSITIVE
}
