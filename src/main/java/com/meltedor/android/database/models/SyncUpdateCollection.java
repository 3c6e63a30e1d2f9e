/*
 * SyncUpdateCollection carries a collection change set built on BaseBean. It holds an
 * UpdateAddCollection of full items to add, an UpdateRemoveCollection of string lists to remove,
 * and the sync time as text.
 */
package com.meltedor.android.database.models;

import com.meltedor.android.models.BaseBean;

public class SyncUpdateCollection extends BaseBean {

private UpdateAddCollection add;
    /**
     * The sync time is kept as a string, with no parsing here.
     */
    private String last_sync_time;
    private UpdateRemoveCollection remove;

    public UpdateAddCollection getAdd() {
        return add;
    }

    public String getLast_sync_time() {
        return last_sync_time;
    }

    public UpdateRemoveCollection getRemove() {
        return remove;
    }

    public void setAdd(UpdateAddCollection add) {
        this.add = add;
    }

    public void setLast_sync_time(String last_sync_time) {
        this.last_sync_time = last_sync_time;
    }

    public void setRemove(UpdateRemoveCollection remove) {
        this.remove = remove;
    }

}
