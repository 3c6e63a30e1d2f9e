package io.realm;

/**
 * Stand-in for Realm Java's io.realm.Sort (Realm Java can't run on a desktop JVM because its native
 * library doesn't load): the order of RealmQuery.sort.
 */
public enum Sort {
    ASCENDING,
    DESCENDING
}
