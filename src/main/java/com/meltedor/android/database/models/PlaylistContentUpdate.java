/*
 * Plain holder for a playlist name, an id and a list of ContentUpdate entries, with no checks on
 * any value.
 */
package com.meltedor.android.database.models;

import java.util.ArrayList;

public class PlaylistContentUpdate {
    private String playlist_name;
    private String playlist_id;
    private ArrayList<ContentUpdate> content;


    public void setPlaylist_name(String playlist_name) {
        this.playlist_name = playlist_name;
    }

    public void setPlaylist_id(String playlist_id) {
        this.playlist_id = playlist_id;
    }

    public void setContent(ArrayList<ContentUpdate> content) {
        this.content = content;
    }

    public String getPlaylist_name() {
        return playlist_name;
    }

    public String getPlaylist_id() {
        return playlist_id;
    }

    public ArrayList<ContentUpdate> getContent() {
        return content;
    }

    /**
     * getOperation and setOperation are aliases over the same content field. Calling setOperation
     * replaces what getContent returns, and setContent replaces what getOperation returns.
     */
    public ArrayList<ContentUpdate> getOperation() {
        return content;
    }

    public void setOperation(ArrayList<ContentUpdate> content) {
        this.content = content;
    }
}
