// Stand-in for Realm (io.realm). Realm 10.x is served, but its native library cannot load on a
// desktop JVM; this keeps the objects in memory for the life of the process.
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface RealmClass {
}
