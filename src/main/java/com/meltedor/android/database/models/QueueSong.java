/*
 * Defines a Realm-stored record for one queued track: identifiers, title, artist and album names,
 * several media URLs and image paths, and descriptive text, all held as strings. Each public
 * accessor calls a realmGet$/realmSet$ pair, so a managed proxy can read and write columns instead
 * of fields. contentId is the primary key, which limits the stored queue to one row per content
 * id: queueing the same track twice leaves one row, not two. No field is validated or defaulted,
 * so any of them may be null.
 */
package com.meltedor.android.database.models;

import io.realm.internal.RealmObjectProxy;
import io.realm.com_meltedor_android_database_models_QueueSongRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * The proxy interface's realmGet$/realmSet$ names must match the field names one for one. Adding a
 * column means adding the field, its realm pair and any public accessors together.
 */
public class QueueSong extends RealmObject implements com_meltedor_android_database_models_QueueSongRealmProxyInterface {

    /**
     * Plain stored string, not a link, so no relation to a Playlist row is enforced. Deleting that
     * playlist leaves this value in place.
     */
    private String playlistId;
    private String songChargingPackName;
    /**
     * A second QueueSong with an equal contentId replaces or clashes with the first instead of
     * adding a row. The class has no position field of its own, so queue order is not held in
     * these rows.
     */
    @PrimaryKey
    private String contentId;
    /**
     * Separate from the primary key and not constrained, so several rows may share one
     * associatedId.
     */
    private String associatedId;
    private String songTitle;
    private String artistName;
    private String albumName;
    private String artistId;
    private String albumId;
    /**
     * songUrl, previewUrl, ringtoneUrlAac and lyricsUrl are independent strings. Nothing here
     * checks that they are well-formed URLs or that one is present when another is.
     */
    private String songUrl;
    /**
     * Three separate image strings with no fallback between them. A caller wanting any image must
     * check each one for null itself.
     */
    private String imagePath;
    private String smallImageUrl;
    /**
     * Held as text, so durations compare lexically: "95" sorts after "120".
     */
    private String songDuration;
    private String musicLabel;
    private String songWriter;
    private String ringtoneUrlAac;
    private String previewUrl;
    private String description;
    private String lyricsUrl;
    private String rbtCode;
    private String rbtCodeStatus;
    /**
     * Free text, with no set of allowed values enforced in this class.
     */
    private String contentType;
    /**
     * Held as text, so summing or comparing sizes needs parsing first. As strings, "900" orders
     * after "1200".
     */
    private String fileSize;
    /**
     * These flags are strings rather than booleans, so tests must compare text. An unset value is
     * null rather than false, and calling equals on it throws.
     */
    private String hasAudioContent;
    private String hasVideoContent;
    private String thumbnailPath;

    /**
     * Realm builds managed instances through this no-argument constructor, and the proxy check
     * lets such an instance pick up its object context. A new QueueSong() stays unmanaged and only
     * fills its own fields.
     */
    public QueueSong(){
        // Realm proxy instances initialise their own state
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Reads through realmGet$ so a managed proxy answers from the database. The Java field itself
     * is not filled on a managed instance.
     */
    public String getPlaylistId() {
        return realmGet$playlistId();
    }

    /**
     * On a managed instance this write needs an open write transaction. Unmanaged instances accept
     * it anywhere.
     */
    public void setPlaylistId(String playlistId) {
        realmSet$playlistId(playlistId);
    }

    public String getSongChargingPackName() {
        return realmGet$songChargingPackName();
    }

    public void setSongChargingPackName(String songChargingPackName) {
        realmSet$songChargingPackName(songChargingPackName);
    }

    public String getContentId() {
        return realmGet$contentId();
    }

    /**
     * Realm refuses to change the primary key of a managed row, so contentId must be set before
     * the object is stored.
     */
    public void setContentId(String contentId) {
        realmSet$contentId(contentId);
    }

    public String getAssociatedId() {
        return realmGet$associatedId();
    }

    public void setAssociatedId(String associatedId) {
        realmSet$associatedId(associatedId);
    }

    public String getSongTitle() {
        return realmGet$songTitle();
    }

    public void setSongTitle(String songTitle) {
        realmSet$songTitle(songTitle);
    }

    public String getArtistName() {
        return realmGet$artistName();
    }

    public void setArtistName(String artistName) {
        realmSet$artistName(artistName);
    }

    public String getAlbumName() {
        return realmGet$albumName();
    }

    public void setAlbumName(String albumName) {
        realmSet$albumName(albumName);
    }

    public String getArtistId() {
        return realmGet$artistId();
    }

    public void setArtistId(String artistId) {
        realmSet$artistId(artistId);
    }

    public String getAlbumId() {
        return realmGet$albumId();
    }

    public void setAlbumId(String albumId) {
        realmSet$albumId(albumId);
    }

    public String getSongUrl() {
        return realmGet$songUrl();
    }

    public void setSongUrl(String songUrl) {
        realmSet$songUrl(songUrl);
    }

    public String getImagePath() {
        return realmGet$imagePath();
    }

    public void setImagePath(String imagePath) {
        realmSet$imagePath(imagePath);
    }

    public String getSmallImageUrl() {
        return realmGet$smallImageUrl();
    }

    public void setSmallImageUrl(String smallImageUrl) {
        realmSet$smallImageUrl(smallImageUrl);
    }

    public String getSongDuration() {
        return realmGet$songDuration();
    }

    public void setSongDuration(String songDuration) {
        realmSet$songDuration(songDuration);
    }

    public String getMusicLabel() {
        return realmGet$musicLabel();
    }

    public void setMusicLabel(String musicLabel) {
        realmSet$musicLabel(musicLabel);
    }

    public String getSongWriter() {
        return realmGet$songWriter();
    }

    public void setSongWriter(String songWriter) {
        realmSet$songWriter(songWriter);
    }

    public String getRingtoneUrlAac() {
        return realmGet$ringtoneUrlAac();
    }

    public void setRingtoneUrlAac(String ringtoneUrlAac) {
        realmSet$ringtoneUrlAac(ringtoneUrlAac);
    }

    public String getPreviewUrl() {
        return realmGet$previewUrl();
    }

    public void setPreviewUrl(String previewUrl) {
        realmSet$previewUrl(previewUrl);
    }

    public String getDescription() {
        return realmGet$description();
    }

    public void setDescription(String description) {
        realmSet$description(description);
    }

    public String getLyricsUrl() {
        return realmGet$lyricsUrl();
    }

    public void setLyricsUrl(String lyricsUrl) {
        realmSet$lyricsUrl(lyricsUrl);
    }

    public String getRbtCode() {
        return realmGet$rbtCode();
    }

    public void setRbtCode(String rbtCode) {
        realmSet$rbtCode(rbtCode);
    }

    public String getRbtCodeStatus() {
        return realmGet$rbtCodeStatus();
    }

    public void setRbtCodeStatus(String rbtCodeStatus) {
        realmSet$rbtCodeStatus(rbtCodeStatus);
    }

    public String getContentType() {
        return realmGet$contentType();
    }

    public void setContentType(String contentType) {
        realmSet$contentType(contentType);
    }

    public String getFileSize() {
        return realmGet$fileSize();
    }

    public void setFileSize(String fileSize) {
        realmSet$fileSize(fileSize);
    }

    public String getHasAudioContent() {
        return realmGet$hasAudioContent();
    }

    public void setHasAudioContent(String hasAudioContent) {
        realmSet$hasAudioContent(hasAudioContent);
    }

    public String getHasVideoContent() {
        return realmGet$hasVideoContent();
    }

    public void setHasVideoContent(String hasVideoContent) {
        realmSet$hasVideoContent(hasVideoContent);
    }

    public String getThumbnailPath() {
        return realmGet$thumbnailPath();
    }

    public void setThumbnailPath(String thumbnailPath) {
        realmSet$thumbnailPath(thumbnailPath);
    }

    /**
     * This body gives unmanaged behaviour only and returns the field. Realm's proxy overrides this
     * and every realmGet$/realmSet$ after it with column access, so logic added to these bodies
     * would run only on unmanaged objects.
     */
    @Override
    public String realmGet$playlistId() {
        return playlistId;
    }

    @Override
    public void realmSet$playlistId(String playlistId) {
        this.playlistId = playlistId;

    }

    @Override
    public String realmGet$songChargingPackName() {
        return songChargingPackName;
    }

    @Override
    public void realmSet$songChargingPackName(String songChargingPackName) {
        this.songChargingPackName = songChargingPackName;
    }

    @Override
    public String realmGet$contentId() {
        return contentId;
    }

    /**
     * Plain assignment for unmanaged objects. On a managed row, the proxy version is where a
     * primary-key change is refused.
     */
    @Override
    public void realmSet$contentId(String contentId) {
        this.contentId = contentId;
    }

    @Override
    public String realmGet$associatedId() {
        return associatedId;
    }

    @Override
    public void realmSet$associatedId(String associatedId) {
        this.associatedId = associatedId;
    }

    @Override
    public String realmGet$songTitle() {
        return songTitle;
    }

    @Override
    public void realmSet$songTitle(String songTitle) {
        this.songTitle = songTitle;
    }

    @Override
    public String realmGet$artistName() {
        return artistName;
    }

    @Override
    public void realmSet$artistName(String artistName) {
        this.artistName = artistName;
    }

    @Override
    public String realmGet$albumName() {
        return albumName;
    }

    @Override
    public void realmSet$albumName(String albumName) {
        this.albumName = albumName;
    }

    @Override
    public String realmGet$artistId() {
        return artistId;
    }

    @Override
    public void realmSet$artistId(String artistId) {
        this.artistId = artistId;
    }

    @Override
    public String realmGet$albumId() {
        return albumId;
    }

    @Override
    public void realmSet$albumId(String albumId) {
        this.albumId = albumId;
    }

    @Override
    public String realmGet$songUrl() {
        return songUrl;
    }

    @Override
    public void realmSet$songUrl(String songUrl) {
        this.songUrl = songUrl;
    }

    @Override
    public String realmGet$imagePath() {
        return imagePath;
    }

    @Override
    public void realmSet$imagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    @Override
    public String realmGet$smallImageUrl() {
        return smallImageUrl;
    }

    @Override
    public void realmSet$smallImageUrl(String smallImageUrl) {
        this.smallImageUrl = smallImageUrl;
    }

    @Override
    public String realmGet$songDuration() {
        return songDuration;
    }

    @Override
    public void realmSet$songDuration(String songDuration) {
        this.songDuration = songDuration;
    }

    @Override
    public String realmGet$musicLabel() {
        return musicLabel;
    }

    @Override
    public void realmSet$musicLabel(String musicLabel) {
        this.musicLabel = musicLabel;
    }

    @Override
    public String realmGet$songWriter() {
        return songWriter;
    }

    @Override
    public void realmSet$songWriter(String songWriter) {
        this.songWriter = songWriter;
    }

    @Override
    public String realmGet$ringtoneUrlAac() {
        return ringtoneUrlAac;
    }

    @Override
    public void realmSet$ringtoneUrlAac(String ringtoneUrlAac) {
        this.ringtoneUrlAac = ringtoneUrlAac;
    }

    @Override
    public String realmGet$previewUrl() {
        return previewUrl;
    }

    @Override
    public void realmSet$previewUrl(String previewUrl) {
        this.previewUrl = previewUrl;
    }

    @Override
    public String realmGet$description() {
        return description;
    }

    @Override
    public void realmSet$description(String description) {
        this.description = description;
    }

    @Override
    public String realmGet$lyricsUrl() {
        return lyricsUrl;
    }

    @Override
    public void realmSet$lyricsUrl(String lyricsUrl) {
        this.lyricsUrl = lyricsUrl;
    }

    @Override
    public String realmGet$rbtCode() {
        return rbtCode;
    }

    @Override
    public void realmSet$rbtCode(String rbtCode) {
        this.rbtCode = rbtCode;
    }

    @Override
    public String realmGet$rbtCodeStatus() {
        return rbtCodeStatus;
    }

    @Override
    public void realmSet$rbtCodeStatus(String rbtCodeStatus) {
        this.rbtCodeStatus = rbtCodeStatus;
    }

    @Override
    public String realmGet$contentType() {
        return contentType;
    }

    @Override
    public void realmSet$contentType(String contentType) {
        this.contentType = contentType;
    }

    @Override
    public String realmGet$fileSize() {
        return fileSize;
    }

    @Override
    public void realmSet$fileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    @Override
    public String realmGet$hasAudioContent() {
        return hasAudioContent;
    }

    @Override
    public void realmSet$hasAudioContent(String hasAudioContent) {
        this.hasAudioContent = hasAudioContent;
    }

    @Override
    public String realmGet$hasVideoContent() {
        return hasVideoContent;
    }

    @Override
    public void realmSet$hasVideoContent(String hasVideoContent) {
        this.hasVideoContent = hasVideoContent;
    }

    @Override
    public String realmGet$thumbnailPath() {
        return thumbnailPath;
    }

    /**
     * Like the other setters it assigns without checks, so a null or empty path is stored exactly
     * as given.
     */
    @Override
    public void realmSet$thumbnailPath(String thumbnailPath) {
       this.thumbnailPath = thumbnailPath;
    }
}
