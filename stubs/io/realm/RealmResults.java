// Stand-in for Realm (io.realm). Realm 10.x is served, but its native library cannot load on a
// desktop JVM; this keeps the objects in memory for the life of the process.
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The objects a query found, kept up to date: each commit re-runs the query and calls the listeners. */
public class RealmResults<E extends RealmModel> extends AbstractList<E> {
    private final Realm realm;
    private final RealmQuery<E> query;
    private final String sortField;
    private final Sort sortOrder;
    private final List<RealmChangeListener<RealmResults<E>>> listeners = new ArrayList<>();
    private List<E> items;

    RealmResults(Realm realm, RealmQuery<E> query, String sortField, Sort sortOrder) {
        this.realm = realm;
        this.query = query;
        this.sortField = sortField;
        this.sortOrder = sortOrder;
        items = run();
        realm.register(this);
    }

    public RealmResults<E> sort(String fieldName, Sort sortOrder) {
        return new RealmResults<>(realm, query, fieldName, sortOrder);
    }

    public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        listeners.add(listener);
    }

    public void removeAllChangeListeners() {
        listeners.clear();
    }

    @Override
    public E get(int index) {
        return items.get(index);
    }

    @Override
    public int size() {
        return items.size();
    }

    void refresh() {
        items = run();
        for (RealmChangeListener<RealmResults<E>> listener : new ArrayList<>(listeners)) {
            listener.onChange(this);
        }
    }

    @SuppressWarnings("unchecked")
    private List<E> run() {
        List<E> found = query.find();
        if (sortField != null) {
            Collections.sort(found, (a, b) -> {
                int order = ((Comparable<Object>) Realm.value(a, sortField)).compareTo(Realm.value(b, sortField));
                return sortOrder == Sort.DESCENDING ? -order : order;
            });
        }
        return found;
    }
}
