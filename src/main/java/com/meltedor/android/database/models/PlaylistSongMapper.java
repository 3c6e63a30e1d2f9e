/*
 * Defines a Realm-stored row linking a playlist to one content item. It carries the playlist id
 * and local id, the content id, an int position and three boolean flags. Public accessors route
 * through realmGet$/realmSet$ so a managed proxy can serve database values instead of fields. The
 * key is primaryId, not localId, so any number of rows may share a localId or playlistId.
 */
package com.meltedor.android.database.models;

import io.realm.internal.RealmObjectProxy;
import io.realm.com_meltedor_android_database_models_PlaylistSongMapperRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class PlaylistSongMapper extends RealmObject implements com_meltedor_android_database_models_PlaylistSongMapperRealmProxyInterface {
    private String localId;
    private String playlistId;
    /**
     * Must be set before storing. Realm keeps one row per value, so two mappings with the same
     * primaryId cannot both exist.
     */
    @PrimaryKey
    private String primaryId;
    private String contentId;
    /**
     * Defaults to 0, so a row saved without setSequence ties with position 0. Nothing here keeps
     * positions unique or contiguous: rows stored with 0, 0 and 1 leave the first two tied.
     */
    private int sequence;
    private boolean isDeleted;
    private boolean isSynced;
    private boolean isAdded;

    /**
     * Only instances that are Realm proxies pick up an object context here. A new
     * PlaylistSongMapper() stays unmanaged until it is copied into a realm.
     */
    public PlaylistSongMapper(){
        // Realm proxy instances initialise their own state
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public String getPlaylistId() {
        return realmGet$playlistId();
    }

    public void setPlaylistId(String playlistId) {
        realmSet$playlistId(playlistId);
    }

    public String getContentId() {
        return realmGet$contentId();
    }

    public void setContentId(String contentId) {
        realmSet$contentId(contentId);
    }

    public String getPrimaryId() {
        return realmGet$primaryId();
    }

    /**
     * Realm rejects a change to this value on a managed row.
     */
    public void setPrimaryId(String primaryId) {
        realmSet$primaryId(primaryId);
    }

    public int getSequence() {
        return realmGet$sequence();
    }

    public void setSequence(int sequence) {
        realmSet$sequence(sequence);
    }

    public String getLocalId() {
        return realmGet$localId();
    }

    public void setLocalId(String localId) {
        realmSet$localId(localId);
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

    @Override
    public String realmGet$localId() {
        return localId;
    }

    @Override
    public void realmSet$localId(String localId) {
        this.localId = localId;
    }

    @Override
    public String realmGet$playlistId() {
        return playlistId;
    }

    @Override
    public void realmSet$playlistId(String playlistId) {
        this.playlistId = playlistId;

    }

    @Override
    public String realmGet$primaryId() {
        return primaryId;
    }

    @Override
    public void realmSet$primaryId(String primaryId) {
        this.primaryId = primaryId;
    }

    @Override
    public String realmGet$contentId() {
        return this.contentId;
    }

    @Override
    public void realmSet$contentId(String contentId) {
        this.contentId = contentId;
    }

    @Override
    public int realmGet$sequence() {
        return this.sequence;
    }

    @Override
    public void realmSet$sequence(int sequence) {
        this.sequence = sequence;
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
        return this.isSynced;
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
