/*
 * Adds a single playlist_title string to BaseBean, with a plain getter and setter.
 */
package com.meltedor.android.models;

public class PlaylistRenameBean extends BaseBean {
    private  String playlist_title;

    public String getPlaylist_title() {
        return playlist_title;
    }

    public void setPlaylist_title(String playlist_title) {
        this.playlist_title = playlist_title;
    }
}
