/*
 * Holds one String of playlist ids; nothing here splits or checks it.
 */
package com.meltedor.android.database.models;

public class DeletePlaylist {
    private String playlist_ids;

    public String getPlaylist_ids() {
        return playlist_ids;
    }

    public void setPlaylist_ids(String playlist_ids) {
        this.playlist_ids = playlist_ids;
    }
}
