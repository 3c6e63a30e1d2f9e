/*
 * SyncCollection is a plain, non-persisted pair of Collection values: one for items to add and one
 * for items to remove.
 */
package com.meltedor.android.database.models;

public class SyncCollection {
    private Collection add;
    private Collection remove;

    public Collection getAdd() {
        return add;
    }


    public Collection getRemove() {
        return remove;
    }

    public void setAdd(Collection add) {
        this.add = add;
    }

    public void setRemove(Collection remove) {
        this.remove = remove;
    }
}
