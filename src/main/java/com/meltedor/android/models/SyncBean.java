/*
 * Adds one long value, last_sync_time, to BaseBean; it reads 0 until set.
 */
package com.meltedor.android.models;

public class SyncBean extends BaseBean {
    public long getLast_sync_time() {
        return last_sync_time;
    }

    public void setLast_sync_time(long last_sync_time) {
        this.last_sync_time = last_sync_time;
    }

    private long last_sync_time;
}
