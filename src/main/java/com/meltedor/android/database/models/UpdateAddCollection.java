/*
 * UpdateAddCollection holds the items to add in six categories, each as a list of full data beans.
 * Audio and video share ContentBean, while albums and c_playlists share AlbumDataBean.
 */
package com.meltedor.android.database.models;

import com.meltedor.android.models.AlbumDataBean;
import com.meltedor.android.models.ArtistDetailBean;
import com.meltedor.android.models.ContentBean;
import com.meltedor.android.models.RadioDataBean;

import java.util.ArrayList;

public class UpdateAddCollection {
    /**
     * No list is created here, so a category that was never set reads as null rather than empty,
     * and callers need a null check before looping.
     */
    private ArrayList<ContentBean> audio;
    private ArrayList<AlbumDataBean> albums;
    private ArrayList<ArtistDetailBean> artists;
    private ArrayList<RadioDataBean> radio;
    /**
     * c_playlists uses AlbumDataBean, the same type as albums, so the two can only be told apart
     * by which list holds them.
     */
    private ArrayList<AlbumDataBean> c_playlists;
    private ArrayList<ContentBean> video;

    public ArrayList<AlbumDataBean> getAlbums() {
        return albums;
    }

    public ArrayList<ArtistDetailBean> getArtists() {
        return artists;
    }

    public ArrayList<ContentBean> getAudio() {
        return audio;
    }

    public ArrayList<AlbumDataBean> getC_playlists() {
        return c_playlists;
    }

    public ArrayList<RadioDataBean> getRadio() {
        return radio;
    }

    public ArrayList<ContentBean> getVideo() {
        return video;
    }

    public void setAlbums(ArrayList<AlbumDataBean> albums) {
        this.albums = albums;
    }

    public void setArtists(ArrayList<ArtistDetailBean> artists) {
        this.artists = artists;
    }

    public void setAudio(ArrayList<ContentBean> audio) {
        this.audio = audio;
    }

    public void setC_playlists(ArrayList<AlbumDataBean> c_playlists) {
        this.c_playlists = c_playlists;
    }

    public void setRadio(ArrayList<RadioDataBean> radio) {
        this.radio = radio;
    }

    public void setVideo(ArrayList<ContentBean> video) {
        this.video = video;
    }
}
