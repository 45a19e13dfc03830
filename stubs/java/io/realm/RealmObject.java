// Stand-in for Realm's io.realm.RealmObject (the real Realm cannot load its native library here).
// A stored ("managed") object is the instance the in-memory store holds; setters on it change
// the stored row directly.
package io.realm;

public abstract class RealmObject {

    /**
     * Unmanaged objects: a no-op here, Realm throws.
     */
    public final void deleteFromRealm() {
        Realm.getDefaultInstance().remove(this);
    }
}
