package io.realm;

/**
 * Stand-in for Realm Java's io.realm.DynamicRealm (Realm Java can't run on a desktop JVM because its
 * native library doesn't load). Only the schema is reached through it, during a migration.
 */
public final class DynamicRealm {
    private final RealmSchema schema = new RealmSchema();

    DynamicRealm() {
    }

    public RealmSchema getSchema() {
        return schema;
    }
}
