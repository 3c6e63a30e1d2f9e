/*
 * Models one category node read by Gson: identity, images, counts, content flags, per-type
 * rendering limits, nested lists of records, playlists, artists and albums, and an optional
 * CategoryDetailBean. That detail holds more CategoryBean objects in cat_data, so the structure
 * can nest to any depth. As a Parcelable it writes eighteen strings, four typed lists and the
 * nested detail in one fixed order, and the Parcel constructor reads them back in that order. The
 * inherited BaseBean fields are not part of the parcel.
 */
package com.meltedor.android.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CategoryBean extends BaseBean implements Parcelable {

    /**
     * Android finds this by the exact name CREATOR; it is also what ArtistSubBean and
     * CategoryDetailBean pass to createTypedArrayList to rebuild their lists of CategoryBean.
     */
    public static final Creator<CategoryBean> CREATOR = new Creator<CategoryBean>() {
        @Override
        public CategoryBean createFromParcel(Parcel source) {
            return new CategoryBean(source);
        }

        @Override
        public CategoryBean[] newArray(int size) {
            return new CategoryBean[size];
        }
    };
    @Expose
    @SerializedName("category_id")
    private String categoryId;

    @Expose
    @SerializedName("category_name")
    private String categoryName;

    @Expose
    @SerializedName("content_type")
    private String contentType;

    @Expose
    @SerializedName("image_url")
    private String imageUrl;

    /**
     * The thumbnail key here is image_thumbnail_url, not ArtistDetailBean's image_url_thumbnail,
     * so a key copied between the two classes would not match.
     */
    @Expose
    @SerializedName("image_thumbnail_url")
    private String imageThumbnailUrl;

    @Expose
    @SerializedName("small_image_url")
    private String smallImageUrl;

    @Expose
    @SerializedName("category_description")
    private String categoryDescription;

    @Expose
    @SerializedName("total_count")
    private String totalCount;

    @Expose
    @SerializedName("current_count")
    private String currentCount;

    @Expose
    @SerializedName("category_type")
    private String categoryType;


    /**
     * The has_* and is_playlist_cat values are kept as strings with no conversion to boolean; null
     * means the JSON key was absent or null.
     */
    @Expose
    @SerializedName("has_audio_content")
    private String hasAudioContent;


    @Expose
    @SerializedName("has_video_content")
    private String hasVideoContent;

    @Expose
    @SerializedName("next_level_type")
    private String nextLevelType;

    @Expose
    @SerializedName("is_playlist_cat")
    private String isPlaylistCat;

    /**
     * One rendering limit per content type, kept as a string; the field names match the JSON keys,
     * and the getters and setters follow them.
     */
    @Expose
    @SerializedName("song_rendering_limit")
    private String song_rendering_limit;

    @Expose
    @SerializedName("album_rendering_limit")
    private String album_rendering_limit;

    @Expose
    @SerializedName("playlist_rendering_limit")
    private String playlist_rendering_limit;

    @Expose
    @SerializedName("artist_rendering_limit")
    private String artist_rendering_limit;

    /**
     * JSON "records" fills searchDataList; playlists and albums both hold AlbumBean, so they share
     * one element type and one CREATOR.
     */
    @Expose
    @SerializedName("records")
    private ArrayList<ContentBean> searchDataList;


    @Expose
    @SerializedName("playlists")
    private ArrayList<AlbumBean> playlists;


    @Expose
    @SerializedName("artists")
    private ArrayList<ArtistDetailBean> artists;


    @Expose
    @SerializedName("albums")
    private ArrayList<AlbumBean> albums;


    /**
     * Unlike the other snake_case keys, this key is camel case, so Gson fills it only when the
     * JSON uses that exact spelling.
     */
    @Expose
    @SerializedName("categoryDetailBean")
    private CategoryDetailBean categoryDetailBean;


    /**
     * Gson uses this no-argument constructor when present; every field starts null.
     */
    public CategoryBean() {
    }

    /**
     * Mirrors writeToParcel item for item, and each list read must use the CREATOR of the type
     * written there, e.g. the second and fourth lists both use AlbumBean.CREATOR; any shift
     * corrupts every later field.
     */
    private CategoryBean(Parcel in) {
        categoryId = in.readString();
        categoryName = in.readString();
        contentType = in.readString();
        imageUrl = in.readString();
        imageThumbnailUrl = in.readString();
        smallImageUrl = in.readString();
        categoryDescription = in.readString();
        totalCount = in.readString();
        currentCount = in.readString();
        categoryType = in.readString();
        hasAudioContent = in.readString();
        hasVideoContent = in.readString();
        nextLevelType = in.readString();
        isPlaylistCat = in.readString();
        song_rendering_limit = in.readString();
        album_rendering_limit = in.readString();
        playlist_rendering_limit = in.readString();
        artist_rendering_limit = in.readString();
        searchDataList = in.createTypedArrayList(ContentBean.CREATOR);
        playlists = in.createTypedArrayList(AlbumBean.CREATOR);
        artists = in.createTypedArrayList(ArtistDetailBean.CREATOR);
        albums = in.createTypedArrayList(AlbumBean.CREATOR);
        // readParcelable reads the class name written by writeParcelable and finds that class's
        // CREATOR through the given class loader; a null written on the other side reads back as
        // null.
        categoryDetailBean = in.readParcelable(CategoryDetailBean.class.getClassLoader());
    }

    public String getAlbum_rendering_limit() {
        return album_rendering_limit;
    }

    public void setAlbum_rendering_limit(String album_rendering_limit) {
        this.album_rendering_limit = album_rendering_limit;
    }

    public ArrayList<AlbumBean> getAlbums() {
        return albums;
    }

    public void setAlbums(ArrayList<AlbumBean> albums) {
        this.albums = albums;
    }

    public String getArtist_rendering_limit() {
        return artist_rendering_limit;
    }

    public void setArtist_rendering_limit(String artist_rendering_limit) {
        this.artist_rendering_limit = artist_rendering_limit;
    }

    public ArrayList<ArtistDetailBean> getArtists() {
        return artists;
    }

    public void setArtists(ArrayList<ArtistDetailBean> artists) {
        this.artists = artists;
    }

    public String getCategoryDescription() {
        return categoryDescription;
    }

    public void setCategoryDescription(String categoryDescription) {
        this.categoryDescription = categoryDescription;
    }

    public CategoryDetailBean getCategoryDetailBean() {
        return categoryDetailBean;
    }

    public void setCategoryDetailBean(CategoryDetailBean categoryDetailBean) {
        this.categoryDetailBean = categoryDetailBean;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getCategoryType() {
        return categoryType;
    }

    public void setCategoryType(String categoryType) {
        this.categoryType = categoryType;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getCurrentCount() {
        return currentCount;
    }

    public void setCurrentCount(String currentCount) {
        this.currentCount = currentCount;
    }

    public String getHasAudioContent() {
        return hasAudioContent;
    }

    public void setHasAudioContent(String hasAudioContent) {
        this.hasAudioContent = hasAudioContent;
    }

    public String getHasVideoContent() {
        return hasVideoContent;
    }

    public void setHasVideoContent(String hasVideoContent) {
        this.hasVideoContent = hasVideoContent;
    }

    public String getImageThumbnailUrl() {
        return imageThumbnailUrl;
    }

    public void setImageThumbnailUrl(String imageThumbnailUrl) {
        this.imageThumbnailUrl = imageThumbnailUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getIsPlaylistCat() {
        return isPlaylistCat;
    }

    public void setIsPlaylistCat(String isPlaylistCat) {
        this.isPlaylistCat = isPlaylistCat;
    }

    public String getNextLevelType() {
        return nextLevelType;
    }

    public void setNextLevelType(String nextLevelType) {
        this.nextLevelType = nextLevelType;
    }

    public String getPlaylist_rendering_limit() {
        return playlist_rendering_limit;
    }

    public void setPlaylist_rendering_limit(String playlist_rendering_limit) {
        this.playlist_rendering_limit = playlist_rendering_limit;
    }

    public ArrayList<AlbumBean> getPlaylists() {
        return playlists;
    }

    public void setPlaylists(ArrayList<AlbumBean> playlists) {
        this.playlists = playlists;
    }

    public ArrayList<ContentBean> getSearchDataList() {
        return searchDataList;
    }

    public void setSearchDataList(ArrayList<ContentBean> searchDataList) {
        this.searchDataList = searchDataList;
    }

    /**
     * Same fallback as in ArtistDetailBean: a null or blank small URL, say "", yields
     * imageThumbnailUrl; otherwise the small URL is returned as stored, untrimmed.
     */
    public String getSmallImageUrl() {
        return smallImageUrl == null || smallImageUrl.trim().isEmpty() ? imageThumbnailUrl : smallImageUrl;
    }

    public void setSmallImageUrl(String smallImageUrl) {
        this.smallImageUrl = smallImageUrl;
    }

    public String getSong_rendering_limit() {
        return song_rendering_limit;
    }

    public void setSong_rendering_limit(String song_rendering_limit) {
        this.song_rendering_limit = song_rendering_limit;
    }

    public String getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(String totalCount) {
        this.totalCount = totalCount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(categoryId);
        dest.writeString(categoryName);
        dest.writeString(contentType);
        dest.writeString(imageUrl);
        dest.writeString(imageThumbnailUrl);
        dest.writeString(smallImageUrl);
        dest.writeString(categoryDescription);
        dest.writeString(totalCount);
        dest.writeString(currentCount);
        dest.writeString(categoryType);
        dest.writeString(hasAudioContent);
        dest.writeString(hasVideoContent);
        dest.writeString(nextLevelType);
        dest.writeString(isPlaylistCat);
        dest.writeString(song_rendering_limit);
        dest.writeString(album_rendering_limit);
        dest.writeString(playlist_rendering_limit);
        dest.writeString(artist_rendering_limit);
        // Lists go after all strings, in the order records, playlists, artists, albums, each
        // through its element type's writeToParcel; a null list is written as a marker that reads
        // back as null, not as an empty list.
        dest.writeTypedList(searchDataList);
        dest.writeTypedList(playlists);
        dest.writeTypedList(artists);
        dest.writeTypedList(albums);
        // Passes flags through so the nested detail is written under the same parcel flags as this
        // bean.
        dest.writeParcelable(categoryDetailBean, flags);
    }
}
