// Part of the in-memory stand-in for Realm Java (its native library cannot run here): the data of
// one Realm file, kept in memory. It holds the managed objects of each model class, copies
// unmanaged objects in by primary key (@PrimaryKey), deletes them and their links, fills the
// backlink fields (RealmResults fields, @LinkingObjects or inferred), evaluates field paths for
// queries, runs one write transaction at a time (with rollback on cancel) and tells the change
// listeners after each commit, on the thread that registered them when it has a Looper.
package io.realm;

import android.os.Handler;
import android.os.Looper;

import io.realm.annotations.Ignore;
import io.realm.annotations.LinkingObjects;
import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;

final class RealmStore {

    /**
     * Stores are kept for the whole process, keyed by path, and nothing is written to disk; two
     * configurations with the same path share one store.
     */
    private static final Map<String, RealmStore> STORES = new HashMap<>();
    private static final Map<Class<?>, List<Field>> FIELDS = new HashMap<>();

    private final ReentrantLock writeLock = new ReentrantLock();
    private Map<Class<?>, List<RealmObject>> tables = new LinkedHashMap<>();
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private Map<Class<?>, List<RealmObject>> savedTables;
    private IdentityHashMap<RealmObject, Object[]> savedValues;
    private boolean notifying;
    private boolean notifyAgain;
    int version;

    static synchronized RealmStore of(RealmConfiguration configuration) {
        return STORES.computeIfAbsent(configuration.getPath(), path -> new RealmStore());
    }

    // --- transactions ---

    void begin() {
        // Nothing here refuses a second begin on the same thread, because the lock is reentrant;
        // Realm Java throws IllegalStateException for a nested transaction.
        writeLock.lock();
        synchronized (this) {
            savedTables = new LinkedHashMap<>();
            savedValues = new IdentityHashMap<>();
            for (Map.Entry<Class<?>, List<RealmObject>> table : tables.entrySet()) {
                savedTables.put(table.getKey(), new ArrayList<>(table.getValue()));
                for (RealmObject row : table.getValue()) {
                    List<Field> fields = fields(row.getClass());
                    Object[] values = new Object[fields.size() * 2];
                    for (int i = 0; i < fields.size(); i++) {
                        values[2 * i] = get(fields.get(i), row);
                        if (values[2 * i] instanceof RealmList) {
                            values[2 * i + 1] = new ArrayList<>(((RealmList<?>) values[2 * i]).items);
                        }
                    }
                    savedValues.put(row, values);
                }
            }
            version++;
        }
    }

    boolean inTransaction() {
        return writeLock.isHeldByCurrentThread();
    }

    void checkInTransaction() {
        if (!inTransaction()) {
            throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
        }
    }

    /**
     * In Realm Java a managed setter copies an unmanaged object in at once; this stub does it only
     * at commit, so until then the field holds the unmanaged instance.
     */
    void commit() {
        synchronized (this) {
            // objects or lists set on managed objects by plain setters become managed now
            for (List<RealmObject> table : new ArrayList<>(tables.values())) {
                for (RealmObject row : new ArrayList<>(table)) {
                    adoptLinks(row, row, new IdentityHashMap<>());
                }
            }
            savedTables = null;
            savedValues = null;
            version++;
        }
        writeLock.unlock();
        notifyListeners();
    }

    @SuppressWarnings("unchecked")
    void cancel() {
        synchronized (this) {
            for (List<RealmObject> table : tables.values()) {
                for (RealmObject row : table) {
                    if (!savedValues.containsKey(row)) {
                        row.realm$deleted = true;
                    }
                }
            }
            tables = savedTables;
            for (Map.Entry<RealmObject, Object[]> saved : savedValues.entrySet()) {
                RealmObject row = saved.getKey();
                Object[] values = saved.getValue();
                List<Field> fields = fields(row.getClass());
                for (int i = 0; i < fields.size(); i++) {
                    set(fields.get(i), row, values[2 * i]);
                    if (values[2 * i + 1] != null) {
                        RealmList<Object> list = (RealmList<Object>) values[2 * i];
                        list.items.clear();
                        list.items.addAll((List<Object>) values[2 * i + 1]);
                    }
                }
                row.realm$deleted = false;
            }
            savedTables = null;
            savedValues = null;
            version++;
        }
        writeLock.unlock();
    }

    // --- rows ---

    synchronized <E> List<E> rows(Class<E> type) {
        List<E> out = new ArrayList<>();
        for (Map.Entry<Class<?>, List<RealmObject>> table : tables.entrySet()) {
            // Tables of subclasses are included here, though Realm Java has no inheritance between
            // model classes.
            if (type.isAssignableFrom(table.getKey())) {
                for (RealmObject row : table.getValue()) {
                    out.add(type.cast(row));
                }
            }
        }
        return out;
    }

    boolean owns(Object object) {
        return object instanceof RealmObject && ((RealmObject) object).realm$store == this
                && !((RealmObject) object).realm$deleted;
    }

    /**
     * Copies an unmanaged object (and the objects it links to) in. With a primary key, an existing
     * row with the same key is updated when update is true and refused otherwise.
     */
    synchronized <E> E copy(E object, boolean update) {
        checkInTransaction();
        return copy(object, update, new IdentityHashMap<>());
    }

    @SuppressWarnings("unchecked")
    private <E> E copy(E object, boolean update, IdentityHashMap<Object, Object> done) {
        if (object == null || (object instanceof RealmObject && ((RealmObject) object).realm$store == this)) {
            return object;
        }
        if (!(object instanceof RealmObject)) {
            throw new IllegalArgumentException("Not a RealmObject: " + object.getClass().getName());
        }
        if (done.containsKey(object)) {
            return (E) done.get(object);
        }
        Class<?> type = object.getClass();
        Field key = primaryKey(type);
        RealmObject target = null;
        if (key != null) {
            Object value = get(key, object);
            for (RealmObject row : table(type)) {
                if (Objects.equals(get(key, row), value)) {
                    target = row;
                }
            }
            if (target != null && !update) {
                // Realm Java reports a duplicate primary key with
                // RealmPrimaryKeyConstraintException rather than IllegalArgumentException.
                throw new IllegalArgumentException("Primary key value already exists: " + value);
            }
        }
        boolean added = target == null;
        if (added) {
            target = newInstance(type);
        }
        done.put(object, target);
        for (Field field : fields(type)) {
            if (!RealmResults.class.isAssignableFrom(field.getType()) && !RealmList.class.isAssignableFrom(field.getType())) {
                set(field, target, get(field, object));
            }
        }
        if (added) {
            target.realm$store = this;
            table(type).add(target);
            for (Field field : fields(type)) {
                if (RealmResults.class.isAssignableFrom(field.getType())) {
                    set(field, target, backlinks(target, field));
                }
            }
        }
        adoptLinks(target, object, done);
        version++;
        return (E) target;
    }

    /**
     * Makes the links of a managed row managed: linked objects are copied in and each list field
     * holds a managed RealmList (never null) with the elements of the source's list.
     */
    @SuppressWarnings("unchecked")
    private void adoptLinks(RealmObject target, Object source, IdentityHashMap<Object, Object> done) {
        for (Field field : fields(target.getClass())) {
            Object value = get(field, source);
            if (value instanceof RealmObject) {
                set(field, target, copy(value, true, done));
            } else if (RealmList.class.isAssignableFrom(field.getType())) {
                RealmList<Object> list = (RealmList<Object>) get(field, target);
                if (list == null || list.store != this) {
                    list = new RealmList<>();
                    list.store = this;
                    set(field, target, list);
                }
                if (value != list) {
                    List<Object> items = value == null ? Collections.emptyList() : new ArrayList<>(((RealmList<Object>) value).items);
                    list.items.clear();
                    for (Object item : items) {
                        list.items.add(item instanceof RealmObject ? copy(item, true, done) : item);
                    }
                } else {
                    for (int i = 0; i < list.items.size(); i++) {
                        Object item = list.items.get(i);
                        if (item instanceof RealmObject && ((RealmObject) item).realm$store != this) {
                            list.items.set(i, copy(item, true, done));
                        }
                    }
                }
            }
        }
    }

    synchronized void delete(RealmObject object) {
        checkInTransaction();
        if (!owns(object)) {
            return;
        }
        table(object.getClass()).remove(object);
        object.realm$deleted = true;
        // links to the deleted object go too
        for (List<RealmObject> table : tables.values()) {
            for (RealmObject row : table) {
                for (Field field : fields(row.getClass())) {
                    Object value = get(field, row);
                    if (value == object) {
                        set(field, row, null);
                    } else if (value instanceof RealmList) {
                        ((RealmList<?>) value).items.removeIf(item -> item == object);
                    }
                }
            }
        }
        version++;
    }

    private List<RealmObject> table(Class<?> type) {
        return tables.computeIfAbsent(type, t -> new ArrayList<>());
    }

    /**
     * The rows of the linked class whose link field holds the target. The link field is the one
     * @LinkingObjects names, else the only field of that class that links to the target's class.
     */
    private RealmResults<Object> backlinks(RealmObject target, Field field) {
        Class<?> source = elementType(field);
        LinkingObjects linking = field.getAnnotation(LinkingObjects.class);
        Field link = null;
        for (Field candidate : fields(source)) {
            // Realm Java requires @LinkingObjects on backlink fields; without it this stub takes a
            // field of the source class typed as the target class or as a list of it, the last
            // such field if there are several.
            if (linking != null ? candidate.getName().equals(linking.value())
                    : candidate.getType() == target.getClass()
                    || (RealmList.class.isAssignableFrom(candidate.getType()) && elementType(candidate) == target.getClass())) {
                link = candidate;
            }
        }
        final Field linkField = link;
        return new RealmResults<>(this, () -> {
            List<Object> out = new ArrayList<>();
            if (linkField != null && owns(target)) {
                for (Object row : rows(source)) {
                    Object value = get(linkField, row);
                    if (value == target || (value instanceof RealmList && ((RealmList<?>) value).items.contains(target))) {
                        out.add(row);
                    }
                }
            }
            return out;
        });
    }

    // --- listeners ---

    void addListener(Object key, Runnable action) {
        // Realm Java refuses listeners on a thread without a Looper; here looper may be null, and
        // such listeners run on whichever thread commits.
        listeners.add(new Listener(key, Looper.myLooper(), action));
    }

    void removeListener(Object key) {
        listeners.removeIf(listener -> listener.key == key);
    }

    private void notifyListeners() {
        // a listener that commits again is told again after this round, not inside it
        synchronized (this) {
            if (notifying) {
                notifyAgain = true;
                return;
            }
            notifying = true;
        }
        try {
            do {
                synchronized (this) {
                    notifyAgain = false;
                }
                for (Listener listener : listeners) {
                    if (listener.looper != null && listener.looper != Looper.myLooper()) {
                        new Handler(listener.looper).post(() -> {
                            if (listeners.contains(listener)) {
                                listener.action.run();
                            }
                        });
                    } else if (listeners.contains(listener)) {
                        listener.action.run();
                    }
                }
            } while (notifyAgain);
        } finally {
            synchronized (this) {
                notifying = false;
            }
        }
    }

    private static final class Listener {
        final Object key;
        final Looper looper;
        final Runnable action;

        Listener(Object key, Looper looper, Runnable action) {
            this.key = key;
            this.looper = looper;
            this.action = action;
        }
    }

    // --- fields ---

    static synchronized List<Field> fields(Class<?> type) {
        List<Field> fields = FIELDS.get(type);
        if (fields == null) {
            fields = new ArrayList<>();
            for (Class<?> c = type; c != null && c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers)
                            && field.getAnnotation(Ignore.class) == null && !field.isSynthetic()) {
                        field.setAccessible(true);
                        fields.add(field);
                    }
                }
            }
            FIELDS.put(type, fields);
        }
        return fields;
    }

    static Field field(Class<?> type, String name) {
        for (Field field : fields(type)) {
            if (field.getName().equals(name)) {
                return field;
            }
        }
        throw new IllegalArgumentException("Invalid field name: '" + name + "' in " + type.getSimpleName());
    }

    static Field primaryKey(Class<?> type) {
        for (Field field : fields(type)) {
            if (field.getAnnotation(PrimaryKey.class) != null) {
                return field;
            }
        }
        return null;
    }

    static Class<?> elementType(Field field) {
        if (field.getGenericType() instanceof ParameterizedType) {
            Object argument = ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[0];
            if (argument instanceof Class) {
                return (Class<?>) argument;
            }
        }
        return Object.class;
    }

    /**
     * The values a field path reaches from an object; a path through a list or backlinks goes on
     * from each of their elements.
     */
    static List<Object> values(Object object, String path) {
        String[] names = path.split("\\.");
        List<Object> current = Collections.singletonList(object);
        for (int i = 0; i < names.length; i++) {
            List<Object> next = new ArrayList<>();
            for (Object item : current) {
                if (item != null) {
                    Object value = get(field(item.getClass(), names[i]), item);
                    if (i < names.length - 1 && value instanceof Collection) {
                        next.addAll((Collection<?>) value);
                    } else {
                        next.add(value);
                    }
                }
            }
            current = next;
        }
        return current;
    }

    static Object get(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static void set(Field field, Object object, Object value) {
        try {
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static RealmObject newInstance(Class<?> type) {
        try {
            java.lang.reflect.Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            return (RealmObject) constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + type.getName(), e);
        }
    }
}
