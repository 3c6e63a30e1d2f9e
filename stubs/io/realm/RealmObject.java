package io.realm;

/**
 * Stand-in for Realm Java's io.realm.RealmObject (Realm Java can't run on a desktop JVM because its
 * native library doesn't load). An object is managed while its Realm stores it: queries return that
 * very object, so its setters change the stored data.
 */
public abstract class RealmObject implements RealmModel {
    /** The Realm that stores this object, or null while it is unmanaged or after it was deleted. */
    transient Realm realm;

    public final void deleteFromRealm() {
        if (realm == null) {
            throw new IllegalArgumentException("Object not managed by Realm, so it cannot be removed.");
        }
        realm.remove(this);
    }
}
