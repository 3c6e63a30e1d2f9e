package io.realm.internal;

/**
 * Stand-in for Realm Java's proxy marker (Realm itself can't run on a desktop JVM). Realm's
 * generated proxy subclasses implement it; this stand-in keeps the models themselves, so no model
 * object is ever one.
 */
public interface RealmObjectProxy {
    void realm$injectObjectContext();
}
