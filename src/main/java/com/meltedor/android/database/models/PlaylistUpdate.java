/*
 * Plain holder for one playlist's state plus its ContentBean list. Every scalar value, including
 * count, duration and sync time, is a string, and no field is validated or defaulted.
 */
package com.meltedor.android.database.models;

import com.meltedor.android.models.ContentBean;

import java.util.ArrayList;

public class PlaylistUpdate {

    private String playlist_id;
    private String playlist_title;
    /**
     * Held as text, not a number, so callers must parse it before arithmetic. A null or
     * non-numeric value fails to parse.
     */
    private String song_count;
    private String song_duration;
    private String last_sync_time;
    private String status;
    private ArrayList<ContentBean> contents;

    public void setPlaylist_id(String playlist_id) {
        this.playlist_id = playlist_id;
    }

    public void setPlaylist_title(String playlist_title) {
        this.playlist_title = playlist_title;
    }

    public void setSong_count(String song_count) {
        this.song_count = song_count;
    }

    public void setSong_duration(String song_duration) {
        this.song_duration = song_duration;
    }

    public void setLast_sync_time(String last_sync_time) {
        this.last_sync_time = last_sync_time;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Stores the given list reference itself, so later changes the caller makes to that list show
     * through getContents.
     */
    public void setContents(ArrayList<ContentBean> contents) {
        this.contents = contents;
    }


    public String getPlaylist_id() {
        return playlist_id;
    }

    public String getPlaylist_title() {
        return playlist_title;
    }

    public String getSong_count() {
        return song_count;
    }

    public String getSong_duration() {
        return song_duration;
    }

    public String getLast_sync_time() {
        return last_sync_time;
    }

    public String getStatus() {
        return status;
    }

    public ArrayList<ContentBean> getContents() {
        return contents;
    }
}
