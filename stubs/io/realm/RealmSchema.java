package io.realm;

/**
 * Stand-in for Realm Java's io.realm.RealmSchema (Realm Java can't run on a desktop JVM because its
 * native library doesn't load). The stand-in stores whole objects, whatever their fields, so every
 * class is there and a schema change only has to succeed.
 */
public class RealmSchema {
    RealmSchema() {
    }

    public RealmObjectSchema get(String className) {
        return new RealmObjectSchema();
    }

    public RealmObjectSchema createWithPrimaryKeyField(String className, String primaryKeyFieldName,
            Class<?> fieldType, FieldAttribute... attributes) {
        return new RealmObjectSchema();
    }
}
