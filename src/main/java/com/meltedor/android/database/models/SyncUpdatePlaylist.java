/*
 * SyncUpdatePlaylist carries a playlist change set on top of BaseBean: the playlists as
 * PlaylistUpdate items, plus a total count and the sync time, both held as text.
 */
package com.meltedor.android.database.models;

import com.meltedor.android.models.BaseBean;

import java.util.ArrayList;

public class SyncUpdatePlaylist extends BaseBean {

    private String last_sync_time;
    /**
     * Nothing here ties total_count to playlists.size(), since each is set on its own.
     */
    private String total_count;
    private ArrayList<PlaylistUpdate> playlists;

    public String getLast_sync_time() {
        return last_sync_time;
    }

    public ArrayList<PlaylistUpdate> getPlaylists() {
        return playlists;
    }

    public String getTotal_count() {
        return total_count;
    }

    public void setLast_sync_time(String last_sync_time) {
        this.last_sync_time = last_sync_time;
    }

    public void setPlaylists(ArrayList<PlaylistUpdate> playlists) {
        this.playlists = playlists;
    }

    public void setTotal_count(String total_count) {
        this.total_count = total_count;
    }
}
