/*
 * Plain holder, not a Realm object, pairing a playlist name and local id with a list of strings.
 * With no constructor logic, every field stays null until its setter runs. setContent keeps the
 * caller's list reference itself.
 */
package com.meltedor.android.database.models;

import java.util.ArrayList;

public class PlaylistAdd {

    private String playlist_name;
    private String playlist_local_id;
    private ArrayList<String> content;


    public void setPlaylist_name(String playlist_name) {
        this.playlist_name = playlist_name;
    }

    public void setPlaylist_local_id(String playlist_local_id) {
        this.playlist_local_id = playlist_local_id;
    }

    public void setContent(ArrayList<String> content) {
        this.content = content;
    }

    public String getPlaylist_name() {
        return playlist_name;
    }

    public String getPlaylist_local_id() {
        return playlist_local_id;
    }

    public ArrayList<String> getContent() {
        return content;
    }


}
