// Stand-in for Realm Java's io.realm.RealmSchema: the classes a migration sees, by name.
package io.realm;

import java.util.HashMap;
import java.util.Map;

public class RealmSchema {

    /**
     * Empty in this stub, so get gives null for classes not created here, unlike Realm Java.
     */
    private final Map<String, RealmObjectSchema> classes = new HashMap<>();

    public RealmObjectSchema get(String className) {
        return classes.get(className);
    }

    public RealmObjectSchema create(String className) {
        if (classes.containsKey(className)) {
            throw new IllegalArgumentException("Class already exists: " + className);
        }
        RealmObjectSchema schema = new RealmObjectSchema();
        classes.put(className, schema);
        return schema;
    }

    public RealmObjectSchema rename(String oldClassName, String newClassName) {
        RealmObjectSchema schema = classes.remove(oldClassName);
        if (schema == null) {
            throw new IllegalArgumentException("Cannot rename class because it does not exist: " + oldClassName);
        }
        classes.put(newClassName, schema);
        return schema;
    }
}
