/*
 * Keeps one artist as a Realm object: name, description, image and synopsis links, counts and
 * other details held as text, and two boolean flags, keyed by artistId. Public getters and setters
 * forward to realmGet$/realmSet$ methods that on a plain object read or write the private field. A
 * managed proxy subclass from Realm overrides that pair, so the same public calls then read and
 * write the stored row.
 */
package com.meltedor.android.database.models;

import io.realm.com_meltedor_android_database_models_ArtistRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class Artist extends RealmObject implements com_meltedor_android_database_models_ArtistRealmProxyInterface{
    /**
     * artistId is the Realm primary key: each stored Artist has a distinct value, and copying in
     * with update an Artist whose artistId already exists writes over that row.
     */
    @PrimaryKey
    private String artistId;

    private String artistName;

    private String imageUrl;

    private String imageUrlThumbnail;

    private String smallImageUrl;

    /**
     * songCount and albumCount are Strings, so "5" plus "3" joined as text gives "53"; callers
     * must parse before adding or comparing.
     */
    private String songCount;

    private String albumCount;

    /**
     * gender, award and status are free text; no set of allowed values is checked here.
     */
    private String gender;

    private String artistDescription;

    /**
     * The year is text, with no check that it holds a number.
     */
    private String yearOfEstablishment;

    private String award;

    private String status;

    private String synopsisUrl;

    /**
     * isSynced and markAsFav start false on a new Artist, since Java zero-initialises fields and
     * the constructor sets neither.
     */
    private boolean isSynced;

    private boolean markAsFav;

    public Artist() {
        // Lets a Realm proxy subclass bind its object context.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * The accessors drop the is prefix (isSynced, setSynced) while the realm pair keeps the field
     * name, realmGet$isSynced; a renamed field needs its realm pair renamed to match the proxy
     * interface.
     */
    public boolean isSynced() {
        return realmGet$isSynced();
    }

    public void setSynced(boolean synced) {
        realmSet$isSynced(synced) ;
    }

    public boolean isMarkAsFav() {
        return realmGet$markAsFav();
    }

    public void setMarkAsFav(boolean markAsFav) {
        realmSet$markAsFav(markAsFav);
    }

    /**
     * Reading through realmGet$ rather than the synopsisUrl field lets a managed proxy answer from
     * the database; direct field access would bypass the proxy.
     */
    public String getSynopsisUrl() {
        return realmGet$synopsisUrl();
    }

    public void setSynopsisUrl(String synopsisUrl) {
        realmSet$synopsisUrl(synopsisUrl);
    }

    /**
     * artistId can be set through this like any other field; the value given becomes the primary
     * key Realm identifies the row by.
     */
    public String getArtistId() {
        return realmGet$artistId();
    }

    public void setArtistId(String artistId) {
        realmSet$artistId(artistId);
    }

    public String getArtistName() {
        return realmGet$artistName();
    }

    public void setArtistName(String artistName) {
        realmSet$artistName(artistName);
    }

    public String getImageUrl() {
        return realmGet$imageUrl();
    }

    public void setImageUrl(String imageUrl) {
        realmSet$imageUrl(imageUrl);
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

    public String getAlbumCount() {
        return realmGet$albumCount();
    }

    public void setAlbumCount(String albumCount) {
        realmSet$albumCount(albumCount);
    }

    public String getGender() {
        return realmGet$gender();
    }

    public void setGender(String gender) {
        realmSet$gender(gender);
    }

    public String getArtistDescription() {
        return realmGet$artistDescription();
    }

    public void setArtistDescription(String artistDescription) {
        realmSet$artistDescription(artistDescription);
    }

    public String getYearOfEstablishment() {
        return realmGet$yearOfEstablishment();
    }

    public void setYearOfEstablishment(String yearOfEstablishment) {
        realmSet$yearOfEstablishment(yearOfEstablishment);
    }

    public String getAward() {
        return realmGet$award();
    }

    public void setAward(String award) {
        realmSet$award(award);
    }

    public String getStatus() {
        return realmGet$status();
    }

    public void setStatus(String status) {
        realmSet$status(status);
    }

    /**
     * Each realmGet$/realmSet$ method below implements the proxy interface: plain field access on
     * an unmanaged Artist, overridden by a proxy subclass once managed. Names must match the
     * fields exactly, e.g. field artistDescription pairs with realmGet$artistDescription.
     */
    @Override
    public String realmGet$artistId() {
        return artistId;
    }

    @Override
    public void realmSet$artistId(String s) {
        this.artistId = s;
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
    public String realmGet$imageUrl() {
        return imageUrl;
    }

    @Override
    public void realmSet$imageUrl(String s) {
        this.imageUrl = s;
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
    public String realmGet$albumCount() {
        return albumCount;
    }

    @Override
    public void realmSet$albumCount(String s) {
        this.albumCount = s;
    }

    @Override
    public String realmGet$gender() {
        return gender;
    }

    @Override
    public void realmSet$gender(String s) {
        this.gender = s;
    }

    @Override
    public String realmGet$artistDescription() {
        return artistDescription;
    }

    @Override
    public void realmSet$artistDescription(String s) {
        this.artistDescription = s;
    }

    @Override
    public String realmGet$yearOfEstablishment() {
        return yearOfEstablishment;
    }

    @Override
    public void realmSet$yearOfEstablishment(String s) {
        this.yearOfEstablishment = s;
    }

    @Override
    public String realmGet$award() {
        return award;
    }

    @Override
    public void realmSet$award(String s) {
        this.award = s;
    }

    @Override
    public String realmGet$status() {
        return status;
    }

    @Override
    public void realmSet$status(String s) {
        this.status = s;
    }

    @Override
    public boolean realmGet$isSynced() {
        return isSynced;
    }

    @Override
    public void realmSet$isSynced(boolean b) {
        this.isSynced = b;
    }

    /**
     * These methods follow a different order from the fields; only the names matter, not their
     * position.
     */
    @Override
    public String realmGet$synopsisUrl() {
        return synopsisUrl;
    }

    @Override
    public void realmSet$synopsisUrl(String s) {
        this.synopsisUrl = s;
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
