// Stand-in for Realm (io.realm). Realm 10.x is served, but its native library cannot load on a
// desktop JVM; this keeps the objects in memory for the life of the process.
package io.realm;

import java.io.Closeable;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import io.realm.annotations.PrimaryKey;

/**
 * The one in-memory store. Objects are kept as given, per class, in insertion order. Live
 * RealmResults are refreshed, and their listeners called, when a transaction is committed.
 */
public final class Realm implements Closeable {
    private static final Realm INSTANCE = new Realm();

    private final Map<Class<?>, List<RealmModel>> objects = new HashMap<>();
    private final List<WeakReference<RealmResults<?>>> liveResults = new ArrayList<>();
    private Map<Class<?>, List<RealmModel>> beforeTransaction;

    private Realm() {
    }

    public static Realm getDefaultInstance() {
        return INSTANCE;
    }

    /** The store lives as long as the process: a closed reference holds nothing to release. */
    @Override
    public void close() {
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }

    public synchronized void beginTransaction() {
        beforeTransaction = new HashMap<>();
        for (Map.Entry<Class<?>, List<RealmModel>> entry : objects.entrySet()) {
            beforeTransaction.put(entry.getKey(), new ArrayList<>(entry.getValue()));
        }
    }

    public void commitTransaction() {
        synchronized (this) {
            beforeTransaction = null;
        }
        notifyResults();
    }

    public synchronized void cancelTransaction() {
        objects.clear();
        objects.putAll(beforeTransaction);
        beforeTransaction = null;
    }

    /** Runs the block in a transaction: committed when it returns, cancelled when it throws. */
    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        try {
            transaction.execute(this);
        } catch (RuntimeException e) {
            cancelTransaction();
            throw e;
        }
        commitTransaction();
    }

    /** Stores the object, replacing the stored one with the same primary key. */
    public synchronized void insertOrUpdate(RealmModel object) {
        List<RealmModel> stored = stored(object.getClass());
        Field key = primaryKey(object.getClass());
        if (key != null) {
            Object value = value(object, key.getName());
            for (int i = 0; i < stored.size(); i++) {
                if (value != null && value.equals(value(stored.get(i), key.getName()))) {
                    stored.set(i, object);
                    return;
                }
            }
        }
        stored.add(object);
    }

    synchronized void delete(RealmModel object) {
        stored(object.getClass()).remove(object);
    }

    synchronized List<RealmModel> stored(Class<?> clazz) {
        List<RealmModel> list = objects.get(clazz);
        if (list == null) {
            list = new ArrayList<>();
            objects.put(clazz, list);
        }
        return list;
    }

    synchronized void register(RealmResults<?> results) {
        liveResults.add(new WeakReference<RealmResults<?>>(results));
    }

    private void notifyResults() {
        List<RealmResults<?>> live = new ArrayList<>();
        synchronized (this) {
            for (Iterator<WeakReference<RealmResults<?>>> it = liveResults.iterator(); it.hasNext(); ) {
                RealmResults<?> results = it.next().get();
                if (results == null) it.remove();
                else live.add(results);
            }
        }
        for (RealmResults<?> results : live) {
            results.refresh();
        }
    }

    /** The value of a field of a stored object, read by name. */
    static Object value(Object object, String fieldName) {
        for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field.get(object);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException("No field " + fieldName + " in " + object.getClass());
    }

    private static Field primaryKey(Class<?> clazz) {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(PrimaryKey.class)) return field;
            }
        }
        return null;
    }

    public interface Transaction {
        void execute(Realm realm);
    }
}
