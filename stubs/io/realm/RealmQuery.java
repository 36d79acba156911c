// Stand-in for Realm (io.realm). Realm 10.x is served, but its native library cannot load on a
// desktop JVM; this keeps the objects in memory for the life of the process.
package io.realm;

import java.util.ArrayList;
import java.util.List;

/** A filter over the stored objects of one class. */
public class RealmQuery<E extends RealmModel> {
    private final Realm realm;
    private final Class<E> clazz;
    private final List<String[]> equalTo = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    /** Keeps the objects whose String field equals the value. */
    public RealmQuery<E> equalTo(String fieldName, String value) {
        equalTo.add(new String[]{fieldName, value});
        return this;
    }

    public E findFirst() {
        List<E> found = find();
        return found.isEmpty() ? null : found.get(0);
    }

    /** A live result: it follows later commits. */
    public RealmResults<E> findAll() {
        return new RealmResults<>(realm, this, null, Sort.ASCENDING);
    }

    @SuppressWarnings("unchecked")
    List<E> find() {
        List<E> found = new ArrayList<>();
        for (RealmModel object : new ArrayList<>(realm.stored(clazz))) {
            boolean match = true;
            for (String[] condition : equalTo) {
                Object value = Realm.value(object, condition[0]);
                match &= condition[1].equals(value);
            }
            if (match) found.add((E) object);
        }
        return found;
    }
}
