/*
 * Carries an album or playlist reply from the server: header fields, two lists of ContentBean, and
 * paging counts, on top of BaseBean. Only the eight annotated fields carry @Expose. The rest rely
 * on their Java names matching JSON keys such as category_name or song_count, and are skipped if
 * Gson is set to require @Expose. Counts are kept as strings, so callers parse them.
 */
package com.meltedor.android.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class AlbumDataBean extends BaseBean {

    @Expose
    @SerializedName("image_url")
    private String imageUrl;
    @Expose
    @SerializedName("image_url_thumbnail")
    private String imageUrlThumbnail;
    @Expose
    @SerializedName("small_image_url")
    private String smallImageUrl;
    @Expose
    @SerializedName("artist_name")
    private String artistName;
    @Expose
    @SerializedName("album_id")
    private String albumId;
    /**
     * The JSON key album_description maps to albumDesc, so the getter and setter use the shorter
     * name.
     */
    @Expose
    @SerializedName("album_description")
    private String albumDesc;
    @Expose
    @SerializedName("album_name")
    private String albumName;
    @Expose
    @SerializedName("year_of_release")
    private String yearOfRelease;

    /**
     * Unannotated, so the snake_case field name itself is the JSON key; renaming the field would
     * stop it being filled.
     */
    private String category_name;
    /**
     * Paging counters are kept as the strings read from JSON; nothing here compares or parses
     * them.
     */
    private String current_count;
    private String total_count;
    private String playlist_description;
    private String playlist_duration;
    private String playlist_id;
    private String playlist_title;
    /**
     * Unlike its neighbours this name is camel case, so by field name it matches a contentType
     * key, not content_type.
     */
    private String contentType;
    private String song_count;

    /**
     * Either list is null when its key is absent. The getters return the stored list itself, so a
     * caller's changes alter this bean.
     */
    private ArrayList<ContentBean> albums;
    private ArrayList<ContentBean> contents;


    public String getAlbumDesc() {
        return albumDesc;
    }

    public String getAlbumId() {
        return albumId;
    }

    public String getAlbumName() {
        return albumName;
    }

    public ArrayList<ContentBean> getAlbums() {
        return albums;
    }

    public String getArtistName() {
        return artistName;
    }

    public String getCategory_name() {
        return category_name;
    }

    public String getContentType() {
        return contentType;
    }

    public ArrayList<ContentBean> getContents() {
        return contents;
    }

    public String getCurrent_count() {
        return current_count;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getImageUrlThumbnail() {
        return imageUrlThumbnail;
    }

    public String getPlaylist_description() {
        return playlist_description;
    }

    public String getPlaylist_duration() {
        return playlist_duration;
    }

    public String getPlaylist_id() {
        return playlist_id;
    }

    public String getPlaylist_title() {
        return playlist_title;
    }

    /**
     * Uses the same fallback as AlbumBean: a null, empty or blank small URL yields the thumbnail
     * URL.
     */
    public String getSmallImageUrl() {
        return (smallImageUrl!=null && !smallImageUrl.trim().isEmpty())?smallImageUrl:imageUrlThumbnail;
    }

    public String getSong_count() {
        return song_count;
    }

    public String getTotal_count() {
        return total_count;
    }

    public String getYearOfRelease() {
        return yearOfRelease;
    }

    public void setAlbumDesc(String albumDesc) {
        this.albumDesc = albumDesc;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public void setAlbums(ArrayList<ContentBean> albums) {
        this.albums = albums;
    }

    public void setArtistName(String artistName) {
        this.artistName = artistName;
    }

    public void setCategory_name(String category_name) {
        this.category_name = category_name;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setContents(ArrayList<ContentBean> contents) {
        this.contents = contents;
    }

    public void setCurrent_count(String current_count) {
        this.current_count = current_count;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setImageUrlThumbnail(String imageUrlThumbnail) {
        this.imageUrlThumbnail = imageUrlThumbnail;
    }

    public void setPlaylist_description(String playlist_description) {
        this.playlist_description = playlist_description;
    }

    public void setPlaylist_duration(String playlist_duration) {
        this.playlist_duration = playlist_duration;
    }

    public void setPlaylist_id(String playlist_id) {
        this.playlist_id = playlist_id;
    }

    public void setPlaylist_title(String playlist_title) {
        this.playlist_title = playlist_title;
    }

    public void setSmallImageUrl(String smallImageUrl) {
        this.smallImageUrl = smallImageUrl;
    }

    public void setSong_count(String song_count) {
        this.song_count = song_count;
    }

    public void setTotal_count(String total_count) {
        this.total_count = total_count;
    }

    public void setYearOfRelease(String yearOfRelease) {
        this.yearOfRelease = yearOfRelease;
    }
}
