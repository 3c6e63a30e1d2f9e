package io.realm;

/**
 * Stand-in for Realm Java's io.realm.RealmMigration (Realm Java can't run on a desktop JVM because
 * its native library doesn't load). Realm calls it when the stored schema version is lower than the
 * configured one.
 */
public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
