package io.realm;

/**
 * Stand-in for Realm Java's io.realm.FieldAttribute (Realm Java can't run on a desktop JVM because
 * its native library doesn't load). The stand-in is schemaless, so the attributes are only accepted.
 */
public enum FieldAttribute {
    INDEXED,
    PRIMARY_KEY,
    REQUIRED
}
