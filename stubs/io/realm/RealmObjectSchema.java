package io.realm;

/**
 * Stand-in for Realm Java's io.realm.RealmObjectSchema (Realm Java can't run on a desktop JVM
 * because its native library doesn't load). The stand-in is schemaless: a new field is read from
 * the stored objects as soon as the model class declares it.
 */
public class RealmObjectSchema {
    RealmObjectSchema() {
    }

    public RealmObjectSchema addField(String fieldName, Class<?> fieldType, FieldAttribute... attributes) {
        return this;
    }
}
