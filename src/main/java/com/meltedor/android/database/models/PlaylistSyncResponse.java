/*
 * Response bean that adds one list of NewPlaylist entries to what BaseBean holds. The list stays
 * null until it is set.
 */
package com.meltedor.android.database.models;

import com.meltedor.android.models.BaseBean;

import java.util.ArrayList;

public class PlaylistSyncResponse extends BaseBean {
    private ArrayList<NewPlaylist> new_playlists;

    public ArrayList<NewPlaylist> getNew_playlists() {
        return new_playlists;
    }

    public void setNew_playlists(ArrayList<NewPlaylist> new_playlists) {
        this.new_playlists = new_playlists;
    }
}
