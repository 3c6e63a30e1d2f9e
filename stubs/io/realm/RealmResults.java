package io.realm;

import java.util.AbstractList;
import java.util.List;

/**
 * Stand-in for Realm Java's io.realm.RealmResults (Realm Java can't run on a desktop JVM because its
 * native library doesn't load): the managed objects a RealmQuery found, in the order it found them.
 * The list is taken when the query runs and does not follow later writes.
 */
public class RealmResults<E> extends AbstractList<E> {
    private final List<E> objects;

    RealmResults(List<E> objects) {
        this.objects = objects;
    }

    @Override
    public E get(int location) {
        return objects.get(location);
    }

    @Override
    public int size() {
        return objects.size();
    }

    /**
     * Deletes every object of the results from its Realm, inside a transaction, and empties the
     * results. Returns false if there was nothing to delete.
     */
    public boolean deleteAllFromRealm() {
        if (objects.isEmpty()) {
            return false;
        }
        for (E object : objects) {
            if (((RealmObject) object).realm != null) {
                ((RealmObject) object).deleteFromRealm();
            }
        }
        objects.clear();
        return true;
    }
}
