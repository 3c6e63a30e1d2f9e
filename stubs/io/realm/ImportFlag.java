package io.realm;

/**
 * Stand-in for Realm Java's io.realm.ImportFlag (Realm Java can't run on a desktop JVM because its
 * native library doesn't load). The flags are accepted by copyToRealm and change nothing here.
 */
public enum ImportFlag {
    CHECK_SAME_VALUES_BEFORE_SET
}
