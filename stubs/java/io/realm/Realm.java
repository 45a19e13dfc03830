// Stand-in for Realm's io.realm.Realm (the real Realm cannot load its native library here): one
// in-memory store shared by the whole process, with the members the app calls. Rows are matched
// by the model's field names through reflection; a field marked @PrimaryKey identifies a row for
// insertOrUpdate/copyToRealmOrUpdate. Data lasts as long as the process.
package io.realm;

import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class Realm {

    /**
     * One instance serves every thread and caller and has no close(), whereas Realm hands out
     * per-thread instances that must be closed and may not cross threads.
     */
    private static final Realm defaultInstance = new Realm();

    private final Map<Class<?>, List<RealmObject>> tables = new HashMap<>();
    /** Counts every change to the stored rows and every commit; results refresh when it moves. */
    private long changes;
    private long commits;

    private Realm() {
    }

    public static Realm getDefaultInstance() {
        return defaultInstance;
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }

    /** Changes are applied at once, so a transaction only marks where a commit is announced. */
    public void beginTransaction() {
    }

    public synchronized void commitTransaction() {
        changes++;
        commits++;
        notifyAll();
    }

    /** Blocks until another thread commits; false if the waiting thread is interrupted. */
    public synchronized boolean waitForChange() {
        long seen = commits;
        while (commits == seen) {
            try {
                wait();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return true;
    }

    /**
     * Writes are applied whether or not a transaction is open; Realm throws IllegalStateException
     * for a write outside beginTransaction/commitTransaction.
     */
    public synchronized void delete(Class<? extends RealmObject> clazz) {
        table(clazz).clear();
        changes++;
    }

    public synchronized void deleteAll() {
        tables.clear();
        changes++;
    }

    /** Stores a copy of the object, or copies its fields onto the stored row with the same key. */
    public synchronized void insertOrUpdate(RealmObject object) {
        store(object);
    }

    public synchronized <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        if (primaryKey(object.getClass()) == null) {
            throw new IllegalArgumentException(object.getClass().getSimpleName() + " has no primary key");
        }
        return store(object);
    }

    synchronized void remove(RealmObject object) {
        List<RealmObject> table = table(object.getClass());
        for (int i = 0; i < table.size(); i++) {
            if (table.get(i) == object) {
                table.remove(i);
                changes++;
                return;
            }
        }
    }

    synchronized long changes() {
        return changes;
    }

    @SuppressWarnings("unchecked")
    synchronized <E extends RealmObject> List<E> rows(Class<E> clazz) {
        return new ArrayList<>((List<E>) (List<?>) table(clazz));
    }

    @SuppressWarnings("unchecked")
    private <E extends RealmObject> E store(E object) {
        List<RealmObject> table = table(object.getClass());
        Field key = primaryKey(object.getClass());
        if (key != null) {
            Object keyValue = read(key, object);
            for (RealmObject stored : table) {
                if (Objects.equals(read(key, stored), keyValue)) {
                    copyFields(object, stored);
                    changes++;
                    return (E) stored;
                }
            }
        }
        E copy;
        try {
            java.lang.reflect.Constructor<? extends RealmObject> constructor = object.getClass().getDeclaredConstructor();
            constructor.setAccessible(true);
            copy = (E) constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(object.getClass().getSimpleName() + " needs a no-argument constructor", e);
        }
        copyFields(object, copy);
        table.add(copy);
        changes++;
        return copy;
    }

    private List<RealmObject> table(Class<?> clazz) {
        List<RealmObject> table = tables.get(clazz);
        if (table == null) {
            table = new ArrayList<>();
            tables.put(clazz, table);
        }
        return table;
    }

    static List<Field> fields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Field field : clazz.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()) {
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    static Field field(Class<?> clazz, String name) {
        for (Field field : fields(clazz)) {
            if (field.getName().equals(name)) {
                return field;
            }
        }
        throw new IllegalArgumentException("Invalid field name: '" + name + "' in " + clazz.getSimpleName());
    }

    static Object read(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Field primaryKey(Class<?> clazz) {
        for (Field field : fields(clazz)) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                return field;
            }
        }
        return null;
    }

    /**
     * Field values are copied by reference, so a list or object field stays shared with the
     * caller's object; Realm copies linked objects into the store as well.
     */
    private static void copyFields(Object from, Object to) {
        try {
            for (Field field : fields(from.getClass())) {
                field.set(to, field.get(from));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
