// Stand-in for Realm's io.realm.RealmResults (the real Realm cannot load its native library here):
// a read-only, live list of a query's rows. It re-runs its query whenever the store has changed
// since it was last read; an iterator walks the rows as they were when it was made.
package io.realm;

import java.util.AbstractList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class RealmResults<E extends RealmObject> extends AbstractList<E> {

    private final Realm realm;
    private final RealmQuery<E> query;
    private final Comparator<E> order;
    private List<E> rows;
    private long seenChanges = -1;

    RealmResults(Realm realm, RealmQuery<E> query, Comparator<E> order) {
        this.realm = realm;
        this.query = query;
        this.order = order;
    }

    private List<E> rows() {
        synchronized (realm) {
            if (seenChanges != realm.changes()) {
                rows = Collections.unmodifiableList(query.evaluate(order));
                seenChanges = realm.changes();
            }
            return rows;
        }
    }

    @Override
    public E get(int location) {
        return rows().get(location);
    }

    @Override
    public int size() {
        return rows().size();
    }

    @Override
    public Iterator<E> iterator() {
        return rows().iterator();
    }
}
