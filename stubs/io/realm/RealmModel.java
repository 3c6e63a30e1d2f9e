package io.realm;

/**
 * Stand-in for Realm Java's io.realm.RealmModel (Realm Java can't run on a desktop JVM because its
 * native library doesn't load): the marker of the classes a Realm stores.
 */
public interface RealmModel {
}
