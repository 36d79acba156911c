// Stand-in for Realm (io.realm). Realm 10.x is served, but its native library cannot load on a
// desktop JVM; this keeps the objects in memory for the life of the process.
package io.realm;

public abstract class RealmObject implements RealmModel {

    /** Removes a stored object and notifies the live results. */
    public static void deleteFromRealm(RealmModel object) {
        Realm.getDefaultInstance().delete(object);
    }
}
