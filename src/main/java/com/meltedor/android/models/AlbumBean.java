/*
 * Describes an album or playlist as Gson reads it from JSON, and lets it travel between Android
 * components as a Parcelable. Every field is a string. writeToParcel and the private Parcel
 * constructor move them in one fixed order, so both must be changed together when a field is added
 * or moved. Getters return the stored values, except the small image, which falls back to the
 * thumbnail.
 */
package com.meltedor.android.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AlbumBean implements Parcelable {

    /**
     * Rebuilds beans when a Parcel is read back, for example from a Bundle or Intent extra;
     * newArray only sizes an array of nulls.
     */
    public static final Creator<AlbumBean> CREATOR = new Creator<AlbumBean>() {
        public AlbumBean createFromParcel(Parcel in) {
            return new AlbumBean(in);
        }

        public AlbumBean[] newArray(int size) {
            return new AlbumBean[size];
        }


    };

    /**
     * Several JSON keys differ from the Java names, for example year_of_release maps to
     * releaseYear and playlist_title to playlistName.
     */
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
    @SerializedName("song_writer")
    private String songWriter;
    @Expose
    @SerializedName("artist_name")
    private String artistName;
    @Expose
    @SerializedName("album_name")
    private String albumName;
    @Expose
    @SerializedName("album_description")
    private String albumDescription;
    @Expose
    @SerializedName("music_director")
    private String musicDirector;
    @Expose
    @SerializedName("status")
    private String status;
    @Expose
    @SerializedName("song_count")
    private String songCount;
    @Expose
    @SerializedName("album_id")
    private String albumId;
    @Expose
    @SerializedName("synopsis_url")
    private String synopsisUrl;
    @Expose
    @SerializedName("year_of_release")
    private String releaseYear;
    @Expose
    @SerializedName("content_type")
    private String contentType;

    /**
     * Playlist fields share this bean with the album fields, so one object can describe either
     * kind; the flag is kept as the raw string.
     */
    @Expose
    @SerializedName("is_playlist")
    private String isPlaylist;

    @Expose
    @SerializedName("playlist_id")
    private String playlistId;

    @Expose
    @SerializedName("playlist_title")
    private String playlistName;

    @Expose
    @SerializedName("playlist_description")
    private String playlistDescription;

    @Expose
    @SerializedName("playlist_duration")
    private String playlistDuration;


    /**
     * Reads strings in exactly the order writeToParcel writes them. Swapping two lines would
     * silently put, say, the album name into artistName.
     */
    private AlbumBean(Parcel in) {
        imageUrl = in.readString();
        imageUrlThumbnail = in.readString();
        smallImageUrl = in.readString();
        songWriter = in.readString();
        artistName = in.readString();
        albumName = in.readString();
        albumDescription = in.readString();
        musicDirector = in.readString();
        status = in.readString();
        songCount = in.readString();
        albumId = in.readString();
        synopsisUrl = in.readString();
        releaseYear = in.readString();
        contentType = in.readString();

        isPlaylist = in.readString();
        playlistId = in.readString();
        playlistName = in.readString();
        playlistDescription = in.readString();
        playlistDuration = in.readString();
    }

    public String getAlbumDescription() {
        return albumDescription;
    }

    public String getAlbumId() {
        return albumId;
    }

    public String getAlbumName() {
        return albumName;
    }

    public String getArtistName() {
        return artistName;
    }

    public String getContentType() {
        return contentType;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getImageUrlThumbnail() {
        return imageUrlThumbnail;
    }

    public String getIsPlaylist()
    {
        return isPlaylist;
    }

    public String getMusicDirector() {
        return musicDirector;
    }

    public String getPlaylistDescription()
    {
        return playlistDescription;
    }

    public String getPlaylistDuration()
    {
        return playlistDuration;
    }

    public String getPlaylistId()
    {
        return playlistId;
    }

    public String getPlaylistName()
    {
        return playlistName;
    }

    public String getReleaseYear() {
        return releaseYear;
    }

    public String getSmallImageUrl() {
        // Falls back when the small URL is null, empty or only whitespace. For example, "  " with
        // a thumbnail of "t.jpg" returns "t.jpg", and if both are null the result is null.
        return (smallImageUrl!=null && !smallImageUrl.trim().isEmpty())?smallImageUrl:imageUrlThumbnail;
    }

    public String getSongCount() {
        return songCount;
    }

    public String getSongWriter() {
        return songWriter;
    }

    public String getStatus() {
        return status;
    }

    public String getSynopsisUrl() {
        return synopsisUrl;
    }

    /**
     * Returns 0 because the bean holds only strings and no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public void setAlbumDescription(String albumDescription) {
        this.albumDescription = albumDescription;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public void setArtistName(String artistName) {
        this.artistName = artistName;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setImageUrlThumbnail(String imageUrlThumbnail) {
        this.imageUrlThumbnail = imageUrlThumbnail;
    }
    public void setIsPlaylist(String isPlaylist)
    {
        this.isPlaylist=isPlaylist;
    }

    public void setMusicDirector(String musicDirector) {
        this.musicDirector = musicDirector;
    }

    public void setPlaylistDescription(String playlistDescription)
    {
        this.playlistDescription=playlistDescription;
    }

    public void setPlaylistDuration(String playlistDuration)
    {
        this.playlistDuration=playlistDuration;
    }

    public void setPlaylistId(String playlistId)
    {
        this.playlistId=playlistId;
    }

    public void setPlaylistName(String playlistName)
    {
        this.playlistName=playlistName;
    }

    public void setReleaseYear(String releaseYear) {
        this.releaseYear = releaseYear;
    }

    /**
     * Stores the raw value; the fallback applies only on read, so getSmallImageUrl may return
     * something other than what was set.
     */
    public void setSmallImageUrl(String smallImageUrl) {
        this.smallImageUrl = smallImageUrl;
    }

    public void setSongCount(String songCount) {
        this.songCount = songCount;
    }

    public void setSongWriter(String songWriter) {
        this.songWriter = songWriter;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setSynopsisUrl(String synopsisUrl) {
        this.synopsisUrl = synopsisUrl;
    }

    /**
     * Writes the raw smallImageUrl rather than the fallback, so a round trip keeps an empty small
     * URL empty. The order must match the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(imageUrl);
        parcel.writeString(imageUrlThumbnail);
        parcel.writeString(smallImageUrl);
        parcel.writeString(songWriter);
        parcel.writeString(artistName);
        parcel.writeString(albumName);
        parcel.writeString(albumDescription);
        parcel.writeString(musicDirector);
        parcel.writeString(status);
        parcel.writeString(songCount);
        parcel.writeString(albumId);
        parcel.writeString(synopsisUrl);
        parcel.writeString(releaseYear);
        parcel.writeString(contentType);
        parcel.writeString(isPlaylist);
        parcel.writeString(playlistId);
        parcel.writeString(playlistName);
        parcel.writeString(playlistDescription);
        parcel.writeString(playlistDuration);
    }

}
