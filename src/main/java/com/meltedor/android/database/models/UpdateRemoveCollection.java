/*
 * UpdateRemoveCollection lists what to remove in the same six categories as UpdateAddCollection,
 * but each entry is a plain string instead of a data bean.
 */
package com.meltedor.android.database.models;

import java.util.ArrayList;

public class UpdateRemoveCollection {

    /**
     * Lists start as null, not empty, until their setter runs, so an absent category must be
     * checked before iteration.
     */
    private ArrayList<String> audio;
    private ArrayList<String> albums;
    private ArrayList<String> artists;
    private ArrayList<String> radio;
    private ArrayList<String> c_playlists;
    private ArrayList<String> video;

    /**
     * Getters hand back the stored list itself, so any change a caller makes to it is also seen
     * through this object.
     */
    public ArrayList<String> getAlbums() {
        return albums;
    }

    public ArrayList<String> getArtists() {
        return artists;
    }

    public ArrayList<String> getAudio() {
        return audio;
    }

    public ArrayList<String> getC_playlists() {
        return c_playlists;
    }

    public ArrayList<String> getRadio() {
        return radio;
    }

    public ArrayList<String> getVideo() {
        return video;
    }

    public void setAlbums(ArrayList<String> albums) {
        this.albums = albums;
    }

    public void setArtists(ArrayList<String> artists) {
        this.artists = artists;
    }

    public void setAudio(ArrayList<String> audio) {
        this.audio = audio;
    }

    public void setC_playlists(ArrayList<String> c_playlists) {
        this.c_playlists = c_playlists;
    }

    public void setRadio(ArrayList<String> radio) {
        this.radio = radio;
    }

    public void setVideo(ArrayList<String> video) {
        this.video = video;
    }
}
