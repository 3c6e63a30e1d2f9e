/*
 * Holds an artist reply on top of BaseBean's fields: the artist's details, the categories shown on
 * the artist's page, and two rendering limits, one for albums and one for songs.
 */
package com.meltedor.android.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ArtistBean extends BaseBean {

    @Expose
    @SerializedName("artist_details")
    private ArtistDetailBean artistDetail;
    @Expose
    @SerializedName("artist_categories")
    private ArrayList<ArtistSubBean> artistCategory;
    private String album_rendering_limit;
    private String song_rendering_limit;

    public String getAlbum_rendering_limit() {
        return album_rendering_limit;
    }

    public ArrayList<ArtistSubBean> getArtistCategory() {
        return artistCategory;
    }

    public ArtistDetailBean getArtistDetail() {
        return artistDetail;
    }

    public String getSong_rendering_limit() {
        return song_rendering_limit;
    }

    public void setAlbum_rendering_limit(String album_rendering_limit) {
        this.album_rendering_limit = album_rendering_limit;
    }

    public void setArtistCategory(ArrayList<ArtistSubBean> artistCategory) {
        this.artistCategory = artistCategory;
    }

    public void setArtistDetail(ArtistDetailBean artistDetail) {
        this.artistDetail = artistDetail;
    }

    public void setSong_rendering_limit(String song_rendering_limit) {
        this.song_rendering_limit = song_rendering_limit;
    }
}
