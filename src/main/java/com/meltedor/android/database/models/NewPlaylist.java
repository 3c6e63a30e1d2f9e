/*
 * Plain holder pairing two playlist ids, new_playlist_id and playlist_local_id, both Strings kept
 * as given; nothing here checks that either is set.
 */
package com.meltedor.android.database.models;

public class NewPlaylist {
    private String new_playlist_id;

    private String playlist_local_id;

    public String getNew_playlist_id() {
        return new_playlist_id;
    }

    public void setNew_playlist_id(String new_playlist_id) {
        this.new_playlist_id = new_playlist_id;
    }

    public String getPlaylist_local_id() {
        return playlist_local_id;
    }

    public void setPlaylist_local_id(String playlist_local_id) {
        this.playlist_local_id = playlist_local_id;
    }
}
