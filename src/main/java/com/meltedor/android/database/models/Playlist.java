/*
 * Defines a Realm-stored playlist record. Every public accessor calls a realmGet$/realmSet$ pair
 * that reads or writes the plain Java field. On an unmanaged instance those pairs touch the fields
 * directly. On a managed instance Realm supplies a proxy subclass that overrides them, so callers
 * see stored values only because the public methods never read the fields themselves. localId is
 * the primary key, and counts, durations and dates are held as text rather than numbers.
 */
package com.meltedor.android.database.models;

import io.realm.internal.RealmObjectProxy;
import io.realm.com_meltedor_android_database_models_PlaylistRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * The proxy interface fixes the realmGet$/realmSet$ method names, which follow the field names one
 * for one. Renaming a field therefore means renaming its pair and the public accessors that call
 * it together.
 */
public class Playlist extends RealmObject implements com_meltedor_android_database_models_PlaylistRealmProxyInterface {

    private String playlistId;
    private String playlistTitle;
    private String playlistDescription;
    /**
     * Dates are plain strings with no format enforced here. Sorting by them matches time order
     * only if every writer uses one fixed-width format.
     */
    private String createdDate;
    private String modifiedDate;
    /**
     * Held as text, so comparisons and sorts are lexical: "10" orders before "9". Any arithmetic
     * needs parsing first, which fails on a null or non-numeric value.
     */
    private String songCount;
    private String smallImageUrl;
    private String artistName;
    private boolean isDownloaded;
    private String playlistDuration;
    private boolean isUserPlaylist;
    private String imageUrlThumbnail;
    /**
     * Realm keeps one row per localId value. Storing a second Playlist with the same localId
     * either replaces the first or is rejected, depending on the insert call. playlistId has no
     * such constraint.
     */
    @PrimaryKey
    private String localId;
    private boolean markAsFav;

    /**
     * These three flags are plain stored booleans that default to false on a new unmanaged
     * instance. Nothing in this class ties their values together.
     */
    private boolean isDeleted;
    private boolean isSynced;
    private boolean isAdded;


    /**
     * Realm builds instances through this public no-argument constructor. For one of Realm's
     * proxies, injecting the object context lets it pick up the context Realm prepared before any
     * accessor runs. A plain new Playlist() fails the check and stays unmanaged.
     */
    public Playlist() {
        // Realm proxy instances initialise their own state
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Reads through realmGet$ so a managed proxy's override answers. Reading the field directly on
     * a managed object would see the unset Java field, not the stored value.
     */
    public String getPlaylistId() {
        return realmGet$playlistId();
    }

    /**
     * On a managed object the proxy's realmSet$ writes to the database, so this call must run
     * inside a write transaction. On an unmanaged object it only sets the field.
     */
    public void setPlaylistId(String playlistId) {
        realmSet$playlistId(playlistId);
    }

    public String getPlaylistTitle() {
        return realmGet$playlistTitle();
    }

    public void setPlaylistTitle(String playlistTitle) {
        realmSet$playlistTitle(playlistTitle);
    }

    public String getPlaylistDescription() {
        return realmGet$playlistDescription();
    }

    public void setPlaylistDescription(String playlistDescription) {
        realmSet$playlistDescription(playlistDescription);
    }

    public String getCreatedDate() {
        return realmGet$createdDate();
    }

    public void setCreatedDate(String createdDate) {
        realmSet$createdDate(createdDate);
    }

    public String getModifiedDate() {
        return realmGet$modifiedDate();
    }

    public void setModifiedDate(String modifiedDate) {
        realmSet$modifiedDate(modifiedDate);
    }

    public String getSongCount() {
        return realmGet$songCount();
    }

    public void setSongCount(String songCount) {
        realmSet$songCount(songCount);
    }

    public String getSmallImageUrl() {
        return realmGet$smallImageUrl();
    }

    public void setSmallImageUrl(String smallImageUrl) {
        realmSet$smallImageUrl(smallImageUrl);
    }

    public String getArtistName() {
        return realmGet$artistName();
    }

    public void setArtistName(String artistName) {
        realmSet$artistName(artistName);
    }

    public boolean isDownloaded() {
        return realmGet$isDownloaded();
    }

    public void setDownloaded(boolean downloaded) {
        realmSet$isDownloaded(downloaded);
    }

    public String getPlaylistDuration() {
        return realmGet$playlistDuration();
    }

    public void setPlaylistDuration(String playlistDuration) {
        realmSet$playlistDuration(playlistDuration);
    }

    public boolean isUserPlaylist() {
        return realmGet$isUserPlaylist();
    }

    public void setUserPlaylist(boolean userPlaylist) {
        realmSet$isUserPlaylist(userPlaylist);
    }

    public String getImageUrlThumbnail() {
        return realmGet$imageUrlThumbnail();
    }

    public void setImageUrlThumbnail(String imageUrlThumbnail) {
        realmSet$imageUrlThumbnail(imageUrlThumbnail);
    }

    public String getLocalId() {
        return realmGet$localId();
    }

    /**
     * Realm refuses changes to the primary key of a managed row, so localId has to be set before
     * the object is stored.
     */
    public void setLocalId(String localId) {
        realmSet$localId(localId);
    }

    public boolean isMarkAsFav() {
        return realmGet$markAsFav();
    }

    public void setMarkAsFav(boolean markAsFav) {
        realmSet$markAsFav(markAsFav);
    }

    public boolean isDeleted() {
        return realmGet$isDeleted();
    }

    public void setDeleted(boolean deleted) {
        realmSet$isDeleted(deleted);
    }

    public boolean isSynced() {
        return realmGet$isSynced();
    }

    public void setSynced(boolean synced) {
        realmSet$isSynced(synced);
    }

    public boolean isAdded() {
        return realmGet$isAdded();
    }

    public void setAdded(boolean added) {
        realmSet$isAdded(added);
    }

    /**
     * This is the unmanaged form of the accessor and returns the field as is, possibly null. The
     * proxy replaces this method and each realmGet$/realmSet$ below with column reads and writes.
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
    public String realmGet$playlistTitle() {
        return playlistTitle;
    }

    @Override
    public void realmSet$playlistTitle(String playlistTitle) {
        this.playlistTitle = playlistTitle;
    }

    @Override
    public String realmGet$playlistDescription() {
        return playlistDescription;
    }

    @Override
    public void realmSet$playlistDescription(String playlistDescription) {
        this.playlistDescription = playlistDescription;
    }

    @Override
    public String realmGet$createdDate() {
        return createdDate;
    }

    @Override
    public void realmSet$createdDate(String createdDate) {
        this.createdDate = createdDate;
    }

    @Override
    public String realmGet$modifiedDate() {
        return modifiedDate;
    }

    @Override
    public void realmSet$modifiedDate(String modifiedDate) {
        this.modifiedDate = modifiedDate;
    }

    @Override
    public String realmGet$songCount() {
        return songCount;
    }

    @Override
    public void realmSet$songCount(String songCount) {
        this.songCount = songCount;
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
    public String realmGet$artistName() {
        return artistName;
    }

    @Override
    public void realmSet$artistName(String artistName) {
        this.artistName = artistName;
    }

    @Override
    public boolean realmGet$isDownloaded() {
        return isDownloaded;
    }

    @Override
    public void realmSet$isDownloaded(boolean isDownloaded) {
        this.isDownloaded = isDownloaded;
    }

    @Override
    public String realmGet$playlistDuration() {
        return playlistDuration;
    }

    @Override
    public void realmSet$playlistDuration(String playlistDuration) {
        this.playlistDuration = playlistDuration;
    }

    @Override
    public boolean realmGet$isUserPlaylist() {
        return isUserPlaylist;
    }

    @Override
    public void realmSet$isUserPlaylist(boolean isUserPlaylist) {
        this.isUserPlaylist = isUserPlaylist;
    }

    @Override
    public String realmGet$imageUrlThumbnail() {
        return imageUrlThumbnail;
    }

    @Override
    public void realmSet$imageUrlThumbnail(String imageUrlThumbnail) {
        this.imageUrlThumbnail = imageUrlThumbnail;
    }

    @Override
    public String realmGet$localId() {
        return localId;
    }

    @Override
    public void realmSet$localId(String localId) {
        this.localId = localId;
    }

    @Override
    public boolean realmGet$markAsFav() {
        return markAsFav;
    }

    @Override
    public void realmSet$markAsFav(boolean markAsFav) {
        this.markAsFav = markAsFav;
    }

    @Override
    public boolean realmGet$isDeleted() {
        return isDeleted;
    }

    @Override
    public void realmSet$isDeleted(boolean isDeleted) {
        this.isDeleted = isDeleted;
    }

    @Override
    public boolean realmGet$isSynced() {
        return isSynced;
    }

    @Override
    public void realmSet$isSynced(boolean isSynced) {
        this.isSynced = isSynced;
    }

    @Override
    public boolean realmGet$isAdded() {
        return isAdded;
    }

    @Override
    public void realmSet$isAdded(boolean isAdded) {
        this.isAdded = isAdded;
    }
}
