/*
 * Plain holder, not a RealmObject, grouping album, radio, artist and playlist values as Strings
 * with a list of CollectionSong entries; Realm does not store it.
 */
package com.meltedor.android.database.models;

import java.util.ArrayList;

public class Collection {
    private String albums;

    private String radio;

    private String artists;

    private String c_playlists;

    private ArrayList<CollectionSong> songs;

    public String getAlbums() {
        return albums;
    }

    public void setAlbums(String albums) {
        this.albums = albums;
    }

    public String getRadio() {
        return radio;
    }

    public void setRadio(String radio) {
        this.radio = radio;
    }

    public String getArtists() {
        return artists;
    }

    public void setArtists(String artists) {
        this.artists = artists;
    }

    public String getC_playlists() {
        return c_playlists;
    }

    public void setC_playlists(String c_playlists) {
        this.c_playlists = c_playlists;
    }

    /**
     * Returns the stored list reference itself, so changes made by the caller show up here; null
     * until setSongs is called.
     */
    public ArrayList<CollectionSong> getSongs() {
        return songs;
    }

    public void setSongs(ArrayList<CollectionSong> songs) {
        this.songs = songs;
    }
}
