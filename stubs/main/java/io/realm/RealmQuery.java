// Stand-in for Realm Java's io.realm.RealmQuery in the in-memory Realm replacement. Conditions are
// joined with AND unless or() stands between them (AND binds first), beginGroup()/endGroup()
// nest them, and a field path through links, lists or backlinks ("floors.localID") matches when any
// object on the way matches. findAll gives live results; the async variants are loaded at once.
package io.realm;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.function.Supplier;

public class RealmQuery<E> {

    private final Realm realm;
    private final RealmStore store;
    private final Supplier<List<E>> table;
    private final List<List<Object>> groups = new ArrayList<>();
    private String[] sortFields;
    private Sort[] sortOrders;

    RealmQuery(Realm realm, RealmStore store, Supplier<List<E>> table) {
        this.realm = realm;
        this.store = store;
        this.table = table;
        groups.add(new ArrayList<>());
    }

    // --- conditions ---

    private RealmQuery<E> add(String fieldName, Predicate<Object> test) {
        // Field names are looked up only when a row is tested, so an unknown name throws at
        // evaluation here; Realm Java throws as soon as the condition is added.
        groups.get(groups.size() - 1).add((Predicate<Object>) row -> {
            for (Object value : RealmStore.values(row, fieldName)) {
                if (test.test(value)) {
                    return true;
                }
            }
            return false;
        });
        return this;
    }

    private static boolean same(Object value, Object wanted) {
        if (value instanceof Number && wanted instanceof Number) {
            return ((Number) value).doubleValue() == ((Number) wanted).doubleValue();
        }
        return Objects.equals(value, wanted);
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return add(fieldName, v -> Objects.equals(v, value));
    }

    public RealmQuery<E> equalTo(String fieldName, Long value) {
        return add(fieldName, v -> same(v, value));
    }

    public RealmQuery<E> notEqualTo(String fieldName, String value) {
        return add(fieldName, v -> !Objects.equals(v, value));
    }

    public RealmQuery<E> notEqualTo(String fieldName, Long value) {
        return add(fieldName, v -> !same(v, value));
    }

    public RealmQuery<E> greaterThan(String fieldName, int value) {
        return add(fieldName, v -> v instanceof Number && ((Number) v).doubleValue() > value);
    }

    public RealmQuery<E> contains(String fieldName, String value, Case casing) {
        return add(fieldName, v -> v instanceof String && (casing == Case.INSENSITIVE
                ? ((String) v).toLowerCase(Locale.ROOT).contains(value.toLowerCase(Locale.ROOT))
                : ((String) v).contains(value)));
    }

    public RealmQuery<E> isNull(String fieldName) {
        return add(fieldName, Objects::isNull);
    }

    public RealmQuery<E> isEmpty(String fieldName) {
        return add(fieldName, RealmQuery::empty);
    }

    public RealmQuery<E> isNotEmpty(String fieldName) {
        return add(fieldName, v -> v != null && !empty(v));
    }

    private static boolean empty(Object value) {
        return (value instanceof String && ((String) value).isEmpty())
                || (value instanceof Collection && ((Collection<?>) value).isEmpty());
    }

    public RealmQuery<E> or() {
        groups.get(groups.size() - 1).add(OR);
        return this;
    }

    public RealmQuery<E> beginGroup() {
        groups.add(new ArrayList<>());
        return this;
    }

    public RealmQuery<E> endGroup() {
        if (groups.size() < 1 + 1) {
            throw new IllegalStateException("endGroup() without beginGroup()");
        }
        List<Object> group = groups.remove(groups.size() - 1);
        groups.get(groups.size() - 1).add((Predicate<Object>) row -> matches(group, row));
        return this;
    }

    private static final Object OR = new Object();

    /**
     * True when one of the AND-joined runs between the or() marks holds for the row.
     */
    @SuppressWarnings("unchecked")
    private static boolean matches(List<Object> conditions, Object row) {
        boolean run = true;
        for (Object condition : conditions) {
            if (condition == OR) {
                if (run) {
                    return true;
                }
                run = true;
            } else if (run && !((Predicate<Object>) condition).test(row)) {
                run = false;
            }
        }
        return run;
    }

    public RealmQuery<E> sort(String[] fieldNames, Sort[] sortOrders) {
        this.sortFields = fieldNames;
        this.sortOrders = sortOrders;
        return this;
    }

    // --- results ---

    private List<E> evaluate() {
        List<Object> conditions = new ArrayList<>(groups.get(0));
        List<E> out = new ArrayList<>();
        for (E row : table.get()) {
            if (matches(conditions, row)) {
                out.add(row);
            }
        }
        return sortFields == null ? out : sorted(out, sortFields, sortOrders);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static <E> List<E> sorted(List<E> rows, String[] fieldNames, Sort[] sortOrders) {
        Comparator<E> order = (a, b) -> 0;
        for (int i = 0; i < fieldNames.length; i++) {
            String name = fieldNames[i];
            Comparator<Object> values = Comparator.nullsFirst((x, y) -> ((Comparable) x).compareTo(y));
            Comparator<E> field = Comparator.comparing(row -> RealmStore.values(row, name).get(0), values);
            order = order.thenComparing(sortOrders[i] == Sort.DESCENDING ? field.reversed() : field);
        }
        List<E> out = new ArrayList<>(rows);
        out.sort(order);
        return out;
    }

    public RealmResults<E> findAll() {
        if (realm != null) {
            realm.checkOpen();
        }
        if (groups.size() != 1) {
            throw new IllegalStateException("Missing endGroup()");
        }
        return new RealmResults<>(store, this::evaluate);
    }

    /**
     * Results are loaded at once in this stub; Realm Java runs the query in the background and
     * isLoaded stays false until it is done.
     */
    public RealmResults<E> findAllAsync() {
        return findAll();
    }

    public E findFirst() {
        if (realm != null) {
            realm.checkOpen();
        }
        List<E> rows = evaluate();
        return rows.isEmpty() ? null : rows.get(0);
    }

    /**
     * This stub gives the row or null at once, while Realm Java returns an object that is not
     * loaded yet and is never null.
     */
    public E findFirstAsync() {
        return findFirst();
    }

    static <E> Supplier<List<E>> none() {
        return Collections::emptyList;
    }
}
