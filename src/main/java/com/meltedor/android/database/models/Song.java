/*
 * Song is a Realm-persisted record of one playable item. It combines catalogue data (title,
 * artist, album, URLs), download state (path, key, size, time stamps) and local usage (play count,
 * last played, favourite and sync flags). Every field is reached only through plain getters and
 * setters, and the constructor sets the one default value, a play count of 0.
 */
package com.meltedor.android.database.models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class Song extends RealmObject {
    /**
     * The primary key is primaryId, not contentId, so Realm identity and upserts go by primaryId,
     * while contentId is an ordinary field with no uniqueness rule here.
     */
    @PrimaryKey
    private String primaryId;
    private String contentId;
    private String songTitle;
    private String artistName;
    private String artistId;
    private String albumId;
    private String albumName;
    /**
     * Duration and file size are kept as strings, so sorting or summing them needs parsing first.
     */
    private String songDuration;
    private String songUrl;
    private String previewUrl;
    private String albumCoverPath;
    private String thumbnailPath;
    private String smallImageUrl;
    private String lyricsUrl;
    private String fileSize;
    /**
     * isDownloaded, downloadPath, encryptionKey and downloadedOn are separate fields that nothing
     * here keeps in step, so setting one leaves the others as they were.
     */
    private boolean isDownloaded;
    private String downloadPath;
    private String encryptionKey;
    private String associatedId;
    private String contentType;
    /**
     * The three time values are plain longs whose unit and epoch are chosen by the callers; a
     * field that was never set reads as 0.
     */
    private long lastPlayedOn;
    private long downloadedOn;
    private long expiryDate;
    /**
     * playCount has no increment method, so callers read it, add one and write it back.
     */
    private int playCount;
    /**
     * isForceDownload, markAsFav and isSynced all start as false in a new instance.
     */
    private boolean isForceDownload;
    private boolean markAsFav;
    private boolean isSynced;


    public String getAlbumCoverPath() {
        return albumCoverPath;
    }

    public String getAlbumId() {
        return albumId;
    }

    public String getAlbumName() {
        return albumName;
    }

    public String getArtistId() {
        return artistId;
    }

    public String getArtistName() {
        return artistName;
    }

    public String getAssociatedId() {
        return associatedId;
    }

    public String getContentId() {
        return contentId;
    }

    public String getContentType() {
        return contentType;
    }

    public String getDownloadPath() {
        return downloadPath;
    }

    public long getDownloadedOn() {
        return downloadedOn;
    }

    public String getEncryptionKey() {
        return encryptionKey;
    }

    public long getExpiryDate() {
        return expiryDate;
    }

    public String getFileSize() {
        return fileSize;
    }

    public long getLastPlayedOn() {
        return lastPlayedOn;
    }

    public String getLyricsUrl() {
        return lyricsUrl;
    }

    public int getPlayCount() {
        return playCount;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    public String getPrimaryId() {
        return primaryId;
    }

    public String getSmallImageUrl() {
        return smallImageUrl;
    }

    public String getSongDuration() {
        return songDuration;
    }

    public String getSongTitle() {
        return songTitle;
    }

    public String getSongUrl() {
        return songUrl;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    /**
     * Boolean accessors drop the field's is prefix on the setter side, so isDownloaded pairs with
     * setDownloaded and isForceDownload with setForceDownload.
     */
    public boolean isDownloaded() {
        return isDownloaded;
    }

    public boolean isForceDownload() {
        return isForceDownload;
    }

    public boolean isMarkAsFav() {
        return markAsFav;
    }

    public boolean isSynced() {
        return isSynced;
    }

    public void setAlbumCoverPath(String albumCoverPath) {
        this.albumCoverPath = albumCoverPath;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public void setArtistId(String artistId) {
        this.artistId = artistId;
    }

    public void setArtistName(String artistName) {
        this.artistName = artistName;
    }

    public void setAssociatedId(String associatedId) {
        this.associatedId = associatedId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setDownloadPath(String downloadPath) {
        this.downloadPath = downloadPath;
    }

    public void setDownloaded(boolean isDownloaded) {
        this.isDownloaded = isDownloaded;
    }

    public void setDownloadedOn(long downloadedOn) {
        this.downloadedOn = downloadedOn;
    }

    public void setEncryptionKey(String encryptionKey) {
        this.encryptionKey = encryptionKey;
    }

    public void setExpiryDate(long expiryDate) {
        this.expiryDate = expiryDate;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }


    public void setForceDownload(boolean forceDownload) {
        isForceDownload = forceDownload;
    }

    public void setLastPlayedOn(long lastPlayedOn) {
        this.lastPlayedOn = lastPlayedOn;
    }

    public void setLyricsUrl(String lyricsUrl) {
        this.lyricsUrl = lyricsUrl;
    }

    public void setMarkAsFav(boolean markAsFav) {
        this.markAsFav = markAsFav;
    }

    public void setPlayCount(int playCount) {
        this.playCount = playCount;
    }

    public void setPreviewUrl(String previewUrl) {
        this.previewUrl = previewUrl;
    }

    public void setPrimaryId(String primaryId) {
        this.primaryId = primaryId;
    }

    public void setSmallImageUrl(String smallImageUrl) {
        this.smallImageUrl = smallImageUrl;
    }

    public void setSongDuration(String songDuration) {
        this.songDuration = songDuration;
    }

    public void setSongTitle(String songTitle) {
        this.songTitle = songTitle;
    }

    public void setSongUrl(String songUrl) {
        this.songUrl = songUrl;
    }

    public void setSynced(boolean isSynced) {
        this.isSynced = isSynced;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    /**
     * Realm needs this public no-argument constructor to create instances; it sets playCount to 0
     * explicitly, which is the same value an int field starts with.
     */
    public Song() {

        //set default value
        this.setPlayCount(0);
    }
}
