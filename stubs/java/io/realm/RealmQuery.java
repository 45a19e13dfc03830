// Stand-in for Realm's io.realm.RealmQuery (the real Realm cannot load its native library here):
// conditions on the model's fields, named as strings, evaluated against the in-memory store.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

public class RealmQuery<E extends RealmObject> {

    private final Realm realm;
    private final Class<E> clazz;
    private final List<Field> fields = new ArrayList<>();
    private final List<Object> values = new ArrayList<>();
    /** true where the condition is a substring match, false for equality. */
    private final List<Boolean> substring = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return add(fieldName, value, false);
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return add(fieldName, value, false);
    }

    public RealmQuery<E> contains(String fieldName, String value) {
        return add(fieldName, value, true);
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(realm, this, null);
    }

    public RealmResults<E> findAllSorted(String fieldName) {
        return new RealmResults<>(realm, this, order(fieldName, Sort.ASCENDING));
    }

    public RealmResults<E> findAllSorted(String fieldName1, Sort sortOrder1, String fieldName2, Sort sortOrder2) {
        return new RealmResults<>(realm, this, order(fieldName1, sortOrder1).thenComparing(order(fieldName2, sortOrder2)));
    }

    public E findFirst() {
        List<E> rows = evaluate(null);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** The matching stored rows in insertion order, or in the given order. */
    List<E> evaluate(Comparator<E> order) {
        List<E> result = new ArrayList<>();
        for (E row : realm.rows(clazz)) {
            if (matches(row)) {
                result.add(row);
            }
        }
        if (order != null) {
            Collections.sort(result, order);
        }
        return result;
    }

    private boolean matches(E row) {
        for (int i = 0; i < fields.size(); i++) {
            Object actual = Realm.read(fields.get(i), row);
            if (substring.get(i)) {
                // This matches any field type on its toString text, where Realm rejects contains
                // on a field that is not a String.
                if (actual == null || !actual.toString().contains((String) values.get(i))) {
                    return false;
                }
            } else if (!Objects.equals(actual, values.get(i))) {
                return false;
            }
        }
        return true;
    }

    private RealmQuery<E> add(String fieldName, Object value, boolean isSubstring) {
        fields.add(Realm.field(clazz, fieldName));
        values.add(value);
        substring.add(isSubstring);
        return this;
    }

    @SuppressWarnings("unchecked")
    private Comparator<E> order(String fieldName, Sort sortOrder) {
        final Field field = Realm.field(clazz, fieldName);
        Comparator<E> ascending = new Comparator<E>() {
            @Override
            public int compare(E a, E b) {
                Comparable<Object> x = (Comparable<Object>) Realm.read(field, a);
                Object y = Realm.read(field, b);
                if (x == null || y == null) {
                    return x == null ? (y == null ? 0 : -1) : 1;
                }
                return x.compareTo(y);
            }
        };
        return sortOrder == Sort.DESCENDING ? ascending.reversed() : ascending;
    }
}
