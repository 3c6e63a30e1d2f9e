/*
 * Keeps one album as a Realm object: descriptive text, image links, counts held as text and four
 * boolean flags, keyed by primaryId. Each public getter and setter forwards to a matching
 * realmGet$ or realmSet$ method, which on a plain object just reads or writes the private field.
 * When Realm returns a managed proxy subclass, that subclass overrides the realmGet$/realmSet$
 * pair, so the same public calls then read and write the stored row instead.
 */
package com.meltedor.android.database.models;

import io.realm.com_meltedor_android_database_models_AlbumRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class Album extends RealmObject implements com_meltedor_android_database_models_AlbumRealmProxyInterface{
    /**
     * Realm keeps this value unique among stored Album objects; copying in with update an Album
     * whose primaryId already exists writes over that row instead of adding a second one.
     */
    @PrimaryKey
    private String primaryId;

    private String albumId;

    private String albumName;

    private String albumDescription;

    private String artistName;

    /**
     * The year is text, so nothing here checks that it is a number; callers that compare or sort
     * years must parse it first.
     */
    private String yearOfRelease;

    private String imageUrlThumbnail;

    private String smallImageUrl;

    /**
     * Held as a String, not a number, so any string is accepted; for example "12" plus "3" joined
     * as text gives "123", so arithmetic needs parsing by the caller.
     */
    private String songCount;

    private String musicDirector;

    private String contentType;

    /**
     * The four flags start false on a new Album, since Java zero-initialises fields and the
     * constructor sets none of them.
     */
    private boolean isSynced;

    /**
     * Only a stored flag: setDeleted changes this value, and nothing in this class removes the
     * Album from Realm.
     */
    private boolean isDeleted;

    private boolean markAsFav;

    private boolean isDownloaded;

    public Album() {
        // Lets a Realm proxy subclass bind its object context.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Getters and setters go through realmGet$/realmSet$ rather than the field so a managed proxy
     * can serve the call from the database; touching albumDescription directly would bypass the
     * proxy.
     */
    public String getAlbumDescription() {
        return realmGet$albumDescription();
    }

    public void setAlbumDescription(String albumDescription) {
        realmSet$albumDescription(albumDescription);
    }

    public String getAlbumId() {
        return realmGet$albumId();
    }

    public void setAlbumId(String albumId) {
        realmSet$albumId(albumId);
    }

    public String getAlbumName() {
        return realmGet$albumName();
    }

    public void setAlbumName(String albumName) {
        realmSet$albumName(albumName);
    }

    public String getArtistName() {
        return realmGet$artistName();
    }

    public void setArtistName(String artistName) {
        realmSet$artistName(artistName);
    }

    public String getYearOfRelease() {
        return realmGet$yearOfRelease();
    }

    public void setYearOfRelease(String yearOfRelease) {
        realmSet$yearOfRelease(yearOfRelease);
    }

    public String getImageUrlThumbnail() {
        return realmGet$imageUrlThumbnail();
    }

    public void setImageUrlThumbnail(String imageUrlThumbnail) {
        realmSet$imageUrlThumbnail(imageUrlThumbnail);
    }

    public String getSmallImageUrl() {
        return realmGet$smallImageUrl();
    }

    public void setSmallImageUrl(String smallImageUrl) {
        realmSet$smallImageUrl(smallImageUrl);
    }

    public String getSongCount() {
        return realmGet$songCount();
    }

    public void setSongCount(String songCount) {
        realmSet$songCount(songCount);
    }

    public String getMusicDirector() {
        return realmGet$musicDirector();
    }

    public void setMusicDirector(String musicDirector) {
        realmSet$musicDirector(musicDirector);
    }

    /**
     * The boolean accessors drop the is prefix (isSynced, setSynced) while the realm pair keeps
     * the field name, as in realmGet$isSynced; renaming a field means renaming its realm pair to
     * match the proxy interface.
     */
    public boolean isSynced() {
        return realmGet$isSynced();
    }

    public void setSynced(boolean synced) {
        realmSet$isSynced(synced);
    }

    public boolean isDeleted() {
        return realmGet$isDeleted();
    }

    public void setDeleted(boolean deleted) {
        realmSet$isDeleted(deleted);
    }

    public boolean isMarkAsFav() {
        return realmGet$markAsFav();
    }

    public void setMarkAsFav(boolean markAsFav) {
        realmSet$markAsFav(markAsFav);
    }

    public String getContentType() {
        return realmGet$contentType();
    }

    public void setContentType(String contentType) {
        realmSet$contentType(contentType);
    }

    public String getPrimaryId() {
        return realmGet$primaryId();
    }

    public void setPrimaryId(String primaryId) {
        realmSet$primaryId(primaryId);
    }

    public boolean isDownloaded() {
        return realmGet$isDownloaded();
    }

    public void setDownloaded(boolean downloaded) {
        realmSet$isDownloaded(downloaded);
    }

    /**
     * From here down, each realmGet$/realmSet$ method implements the proxy interface: on an
     * unmanaged Album it is plain field access, and a proxy subclass overrides it. Each name must
     * match its field exactly, e.g. field markAsFav pairs with realmGet$markAsFav.
     */
    @Override
    public String realmGet$primaryId() {
        return primaryId;
    }

    @Override
    public void realmSet$primaryId(String s) {
        this.primaryId = s;
    }

    @Override
    public String realmGet$albumId() {
        return albumId;
    }

    @Override
    public void realmSet$albumId(String s) {
        this.albumId = s;
    }

    @Override
    public String realmGet$albumName() {
        return albumName;
    }

    @Override
    public void realmSet$albumName(String s) {
        this.albumName = s;
    }

    @Override
    public String realmGet$artistName() {
        return artistName;
    }

    @Override
    public void realmSet$artistName(String s) {
        this.artistName = s;
    }


    @Override
    public String realmGet$albumDescription() {
        return albumDescription;
    }

    @Override
    public void realmSet$albumDescription(String s) {
        this.albumDescription = s;
    }

    @Override
    public String realmGet$yearOfRelease() {
        return yearOfRelease;
    }

    @Override
    public void realmSet$yearOfRelease(String s) {
        this.yearOfRelease = s;
    }

    @Override
    public String realmGet$imageUrlThumbnail() {
        return imageUrlThumbnail;
    }

    @Override
    public void realmSet$imageUrlThumbnail(String s) {
        this.imageUrlThumbnail = s;
    }

    @Override
    public String realmGet$smallImageUrl() {
        return smallImageUrl;
    }

    @Override
    public void realmSet$smallImageUrl(String s) {
        this.smallImageUrl = s;
    }

    @Override
    public String realmGet$songCount() {
        return songCount;
    }

    @Override
    public void realmSet$songCount(String s) {
        this.songCount = s;
    }

    @Override
    public String realmGet$musicDirector() {
        return musicDirector;
    }

    @Override
    public void realmSet$musicDirector(String s) {
        this.musicDirector = s;
    }

    @Override
    public String realmGet$contentType() {
        return contentType;
    }

    @Override
    public void realmSet$contentType(String s) {
        this.contentType = s;
    }

    @Override
    public boolean realmGet$isSynced() {
        return isSynced;
    }

    @Override
    public void realmSet$isSynced(boolean b) {
        this.isSynced = b;
    }

    @Override
    public boolean realmGet$isDeleted() {
        return isDeleted;
    }

    @Override
    public void realmSet$isDeleted(boolean b) {
        this.isDeleted = b;
    }

    /**
     * These methods follow a different order from the fields (isDownloaded before markAsFav);
     * position does not matter, only the names.
     */
    @Override
    public boolean realmGet$isDownloaded() {
        return isDownloaded;
    }

    @Override
    public void realmSet$isDownloaded(boolean b) {
        this.isDownloaded = b;
    }

    @Override
    public boolean realmGet$markAsFav() {
        return markAsFav;
    }

    @Override
    public void realmSet$markAsFav(boolean b) {
        this.markAsFav = b;
    }
}
