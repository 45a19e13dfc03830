// Stand-in for Realm's io.realm.Sort (the real Realm cannot load its native library here).
package io.realm;

public enum Sort {
    ASCENDING,
    DESCENDING
}
