/*
 * Holds one content item from the server's JSON, such as a song, album, playlist, radio station,
 * event or agenda entry, with every field kept as a raw string. Gson fills the fields by
 * reflection using the @SerializedName keys. The @Expose marks take effect only when the Gson
 * instance is built to exclude unmarked fields. The Parcelable half lets an instance be passed
 * through a Parcel: writeToParcel and the private Parcel constructor must handle the same fields
 * in the same order, and CREATOR calls that constructor. isFav is the one field set only in the
 * app, never from a JSON key.
 */
package com.meltedor.android.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Extends BaseBean and adds Parcelable support, so the write order in writeToParcel and the read
 * order in the Parcel constructor are a contract that both sides must keep.
 */
public class ContentBean extends BaseBean implements Parcelable {

    /**
     * Read and written through getPrimaryId/setPrimaryId rather than accessors named after the
     * field.
     */
    @SerializedName("content_id")
    @Expose
    private String content_id;

    @SerializedName("content_type")
    @Expose
    private String contentType;

    @SerializedName("band_id")
    @Expose
    private String bandId;

    @SerializedName("artist_id")
    @Expose
    private String artistId;

    @SerializedName("album_id")
    @Expose
    private String albumId;

    @SerializedName("image_url")
    @Expose
    private String imageUrl;

    @SerializedName("image_url_thumbnail")
    @Expose
    private String imageUrlThumbnail;

    @SerializedName("small_image_url")
    @Expose
    private String smallImageUrl;

    @SerializedName("song_url")
    @Expose
    private String songUrl;

    /**
     * Kept exactly as the server sends it; nothing here parses it into a number or time unit.
     */
    @SerializedName("song_duration")
    @Expose
    private String duration;

    @SerializedName("content_title")
    @Expose
    private String title;

    @SerializedName("desc")
    @Expose
    private String desc;

    @SerializedName("artist_name")
    @Expose
    private String artistName;

    @SerializedName("rbt_code")
    @Expose
    private String rbtCode;

    @SerializedName("rbt_code_status")
    @Expose
    private String rbtCodeStatus;

    @SerializedName("song_writer")
    @Expose
    private String songWriter;

    @SerializedName("music_label")
    @Expose
    private String musicLabel;

    @SerializedName("song_charging_pack_name")
    @Expose
    private String songChargingPackName;

    @SerializedName("ringtone_url_aac")
    @Expose
    private String ringtoneURL;

    @SerializedName("preview_url")
    @Expose
    private String previewURL;

    @SerializedName("lyrics_url")
    @Expose
    private String lyricsURL;

    @SerializedName("file_size")
    @Expose
    private String fileSize;

    @SerializedName("album_name")
    @Expose
    private String albumName;


    @SerializedName("album_description")
    @Expose
    private String albumDesc;

    @SerializedName("album_count")
    @Expose
    private String albumCount;

    @SerializedName("description")
    @Expose
    private String description;

    @SerializedName("event_time")
    @Expose
    private String eventTime;

    @SerializedName("venue_details")
    @Expose
    private String venueDetail;

    @SerializedName("song_count")
    @Expose
    private String songCount;

    @SerializedName("is_ad_content")
    @Expose
    private String isAdContent;

    @SerializedName("playlist_id")
    @Expose
    private String playlistId;

    @SerializedName("playlist_title")
    @Expose
    private String playlistTitle;

    @SerializedName("is_user_playlist")
    @Expose
    private String isUserPlaylist;

    @SerializedName("playlist_duration")
    @Expose
    private String playlistDuration;

    @SerializedName("playlist_description")
    @Expose
    private String playlistDesc;

    @SerializedName("radio_id")
    @Expose
    private String radioId;

    /**
     * The getRadioName and getRadioDesc pairs both read and write this one field, so setting a
     * description replaces the name, and the reverse.
     */
    @SerializedName("radio_title")
    @Expose
    private String radioName;

    @SerializedName("favourite_count")
    @Expose
    private String favCount;

    @SerializedName("agenda_type")
    @Expose
    private String agendaType;

    @SerializedName("associated_id")
    @Expose
    private String associatedId;

    @SerializedName("year_of_release")
    @Expose
    private String yearOfRelease;

    @SerializedName("agenda_id")
    @Expose
    private String agendaId;

    @SerializedName("next_level_type")
    @Expose
    private String nextLevelType;

    /**
     * Has no JSON annotation, so it defaults to false after deserialization unless a caller sets
     * it; it still crosses a Parcel as the last entry.
     */
    private boolean isFav;

    /**
     * Leaves every string null and isFav false until Gson or the setters fill them.
     */
    public ContentBean() {
    }

    /**
     * Reads one string per field in the order writeToParcel wrote them, not in declaration order:
     * agendaId is declared before nextLevelType but comes after it here. Swapping any two reads
     * would silently put values into the wrong fields, and adding a field means inserting a read
     * at the same position as its write.
     */
    private ContentBean(Parcel in) {
        content_id = in.readString();
        contentType = in.readString();
        bandId = in.readString();
        artistId = in.readString();
        albumId = in.readString();
        imageUrl = in.readString();
        imageUrlThumbnail = in.readString();
        smallImageUrl = in.readString();
        songUrl = in.readString();
        duration = in.readString();
        title = in.readString();
        desc = in.readString();
        artistName = in.readString();
        rbtCode = in.readString();
        rbtCodeStatus = in.readString();
        songWriter = in.readString();
        musicLabel = in.readString();
        songChargingPackName = in.readString();
        ringtoneURL = in.readString();
        previewURL = in.readString();
        lyricsURL = in.readString();
        fileSize = in.readString();
        albumName = in.readString();
        albumDesc = in.readString();
        albumCount = in.readString();
        description = in.readString();
        eventTime = in.readString();
        venueDetail = in.readString();
        songCount = in.readString();
        isAdContent = in.readString();
        playlistId = in.readString();
        playlistTitle = in.readString();
        isUserPlaylist = in.readString();
        playlistDuration = in.readString();
        playlistDesc = in.readString();
        radioId = in.readString();
        radioName = in.readString();
        favCount = in.readString();
        agendaType = in.readString();
        associatedId = in.readString();
        yearOfRelease = in.readString();
        nextLevelType = in.readString();
        agendaId = in.readString();
        // isFav arrives as the text written by String.valueOf; parseBoolean yields true only for
        // "true" (ignoring case), so null or any other text gives false.
        isFav = Boolean.parseBoolean(in.readString());
    }


    /** Getter and Setters **/

    public String getAgendaId() {
        return agendaId;
    }

    public void setAgendaId(String agendaId) {
        this.agendaId = agendaId;
    }

    public String getAgendaType() {
        return agendaType;
    }

    public void setAgendaType(String agendaType) {
        this.agendaType = agendaType;
    }

    public String getAlbumCount() {
        return albumCount;
    }

    public void setAlbumCount(String albumCount) {
        this.albumCount = albumCount;
    }

    public String getAlbumDesc() {
        return albumDesc;
    }

    public void setAlbumDesc(String albumDesc) {
        this.albumDesc = albumDesc;
    }

    public String getAlbumId() {
        return albumId;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    public String getAlbumName() {
        return albumName;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public String getArtistId() {
        return artistId;
    }

    public void setArtistId(String artistId) {
        this.artistId = artistId;
    }

    public String getArtistName() {
        return artistName;
    }

    public void setArtistName(String artistName) {
        this.artistName = artistName;
    }

    public String getAssociatedId() {
        return associatedId;
    }

    public void setAssociatedId(String associatedId) {
        this.associatedId = associatedId;
    }

    public String getBandId() {
        return bandId;
    }

    public void setBandId(String bandId) {
        this.bandId = bandId;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getEventTime() {
        return eventTime;
    }

    public void setEventTime(String eventTime) {
        this.eventTime = eventTime;
    }

    public String getFavCount() {
        return favCount;
    }

    public void setFavCount(String favCount) {
        this.favCount = favCount;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageUrlThumbnail() {
        return imageUrlThumbnail;
    }

    public void setImageUrlThumbnail(String imageUrlThumbnail) {
        this.imageUrlThumbnail = imageUrlThumbnail;
    }

    public String getIsAdContent() {
        return isAdContent;
    }

    public void setIsAdContent(String isAdContent) {
        this.isAdContent = isAdContent;
    }

    public String getIsUserPlaylist() {
        return isUserPlaylist;
    }

    public void setIsUserPlaylist(String isUserPlaylist) {
        this.isUserPlaylist = isUserPlaylist;
    }

    public String getLyricsURL() {
        return lyricsURL;
    }

    public void setLyricsURL(String lyricsURL) {
        this.lyricsURL = lyricsURL;
    }

    public String getMusicLabel() {
        return musicLabel;
    }

    public void setMusicLabel(String musicLabel) {
        this.musicLabel = musicLabel;
    }

    public String getNextLevelType() {
        return nextLevelType;
    }

    public void setNextLevelType(String nextLevelType) {
        this.nextLevelType = nextLevelType;
    }

    public String getPlaylistDesc() {
        return playlistDesc;
    }

    public void setPlaylistDesc(String playlistDesc) {
        this.playlistDesc = playlistDesc;
    }

    public String getPlaylistDuration() {
        return playlistDuration;
    }

    public void setPlaylistDuration(String playlistDuration) {
        this.playlistDuration = playlistDuration;
    }

    public String getPlaylistId() {
        return playlistId;
    }

    public void setPlaylistId(String playlistId) {
        this.playlistId = playlistId;
    }

    public String getPlaylistTitle() {
        return playlistTitle;
    }

    public void setPlaylistTitle(String playlistTitle) {
        this.playlistTitle = playlistTitle;
    }

    public String getPreviewURL() {
        return previewURL;
    }

    public void setPreviewURL(String previewURL) {
        this.previewURL = previewURL;
    }

    /**
     * The primary id is the content_id value, whatever the content type is.
     */
    public String getPrimaryId() {
        return content_id;
    }

    public void setPrimaryId(String content_id) {
        this.content_id = content_id;
    }

    /**
     * Returns radioName, the same value as getRadioName; no separate description field exists.
     */
    public String getRadioDesc() {
        return radioName;
    }

    /**
     * Writes radioName, so this also changes what getRadioName returns.
     */
    public void setRadioDesc(String radioName) {
        this.radioName = radioName;
    }

    public String getRadioId() {
        return radioId;
    }

    public void setRadioId(String radioId) {
        this.radioId = radioId;
    }

    public String getRadioName() {
        return radioName;
    }

    public void setRadioName(String radioName) {
        this.radioName = radioName;
    }

    public String getRbtCode() {
        return rbtCode;
    }

    public void setRbtCode(String rbtCode) {
        this.rbtCode = rbtCode;
    }

    public String getRbtCodeStatus() {
        return rbtCodeStatus;
    }

    public void setRbtCodeStatus(String rbtCodeStatus) {
        this.rbtCodeStatus = rbtCodeStatus;
    }

    public String getRingtoneURL() {
        return ringtoneURL;
    }

    public void setRingtoneURL(String ringtoneURL) {
        this.ringtoneURL = ringtoneURL;
    }

    // Falls back to the thumbnail image url when no small image url is set
    public String getSmallImageUrl() {
        // Whitespace-only values count as missing: "  " trims to "" and the thumbnail URL is
        // returned instead, and that may itself be null. writeToParcel stores the raw field rather
        // than this result, so the fallback is applied again after unparcelling.
        if (smallImageUrl == null || smallImageUrl.trim().isEmpty()) {
            return imageUrlThumbnail;
        }
        return smallImageUrl;
    }

    public void setSmallImageUrl(String smallImageUrl) {
        this.smallImageUrl = smallImageUrl;
    }

    public String getSongChargingPackName() {
        return songChargingPackName;
    }

    public void setSongChargingPackName(String songChargingPackName) {
        this.songChargingPackName = songChargingPackName;
    }

    public String getSongCount() {
        return songCount;
    }

    public void setSongCount(String songCount) {
        this.songCount = songCount;
    }

    public String getSongUrl() {
        return songUrl;
    }

    public void setSongUrl(String songUrl) {
        this.songUrl = songUrl;
    }

    public String getSongWriter() {
        return songWriter;
    }

    public void setSongWriter(String songWriter) {
        this.songWriter = songWriter;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getVenueDetail() {
        return venueDetail;
    }

    public void setVenueDetail(String venueDetail) {
        this.venueDetail = venueDetail;
    }

    public String getYearOfRelease() {
        return yearOfRelease;
    }

    public void setYearOfRelease(String yearOfRelease) {
        this.yearOfRelease = yearOfRelease;
    }


    public boolean isFav() {
        return isFav;
    }

    public void setFav(boolean fav) {
        isFav = fav;
    }

    /**
     * Returning 0 declares that the parcelled data holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes 44 strings: 43 fields and then isFav as text. flags is ignored. The order here must
     * match the Parcel constructor exactly.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(content_id);
        dest.writeString(contentType);
        dest.writeString(bandId);
        dest.writeString(artistId);
        dest.writeString(albumId);
        dest.writeString(imageUrl);
        dest.writeString(imageUrlThumbnail);
        dest.writeString(smallImageUrl);
        dest.writeString(songUrl);
        dest.writeString(duration);
        dest.writeString(title);
        dest.writeString(desc);
        dest.writeString(artistName);
        dest.writeString(rbtCode);
        dest.writeString(rbtCodeStatus);
        dest.writeString(songWriter);
        dest.writeString(musicLabel);
        dest.writeString(songChargingPackName);
        dest.writeString(ringtoneURL);
        dest.writeString(previewURL);
        dest.writeString(lyricsURL);
        dest.writeString(fileSize);
        dest.writeString(albumName);
        dest.writeString(albumDesc);
        dest.writeString(albumCount);
        dest.writeString(description);
        dest.writeString(eventTime);
        dest.writeString(venueDetail);
        dest.writeString(songCount);
        dest.writeString(isAdContent);
        dest.writeString(playlistId);
        dest.writeString(playlistTitle);
        dest.writeString(isUserPlaylist);
        dest.writeString(playlistDuration);
        dest.writeString(playlistDesc);
        dest.writeString(radioId);
        dest.writeString(radioName);
        dest.writeString(favCount);
        dest.writeString(agendaType);
        dest.writeString(associatedId);
        dest.writeString(yearOfRelease);
        dest.writeString(nextLevelType);
        dest.writeString(agendaId);
        // A boolean becomes "true" or "false", so that the constructor can read every entry with
        // readString.
        dest.writeString(String.valueOf(isFav));
    }

    /**
     * Android locates this public static field by name to rebuild instances. createFromParcel
     * delegates to the private constructor, and newArray only allocates an array of nulls.
     */
    public static final Creator<ContentBean> CREATOR = new Creator<ContentBean>() {
        @Override
        public ContentBean createFromParcel(Parcel in) {
            return new ContentBean(in);
        }

        @Override
        public ContentBean[] newArray(int size) {
            return new ContentBean[size];
        }
    };
}
