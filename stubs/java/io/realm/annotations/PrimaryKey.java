// Stand-in for Realm's io.realm.annotations.PrimaryKey (the real Realm cannot load its native
// library here). Marks the field that insertOrUpdate/copyToRealmOrUpdate match stored rows by.
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PrimaryKey {
}
