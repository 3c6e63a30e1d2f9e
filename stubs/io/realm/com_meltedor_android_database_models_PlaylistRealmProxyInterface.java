package io.realm;

/**
 * Stand-in for the accessor interface that Realm Java's annotation processor generates for
 * Playlist (Realm itself can't run on a desktop JVM); the model implements these accessors.
 */
public interface com_meltedor_android_database_models_PlaylistRealmProxyInterface {
    String realmGet$playlistId();
    void realmSet$playlistId(String playlistId);
    String realmGet$playlistTitle();
    void realmSet$playlistTitle(String playlistTitle);
    String realmGet$playlistDescription();
    void realmSet$playlistDescription(String playlistDescription);
    String realmGet$createdDate();
    void realmSet$createdDate(String createdDate);
    String realmGet$modifiedDate();
    void realmSet$modifiedDate(String modifiedDate);
    String realmGet$songCount();
    void realmSet$songCount(String songCount);
    String realmGet$smallImageUrl();
    void realmSet$smallImageUrl(String smallImageUrl);
    String realmGet$artistName();
    void realmSet$artistName(String artistName);
    boolean realmGet$isDownloaded();
    void realmSet$isDownloaded(boolean isDownloaded);
    String realmGet$playlistDuration();
    void realmSet$playlistDuration(String playlistDuration);
    boolean realmGet$isUserPlaylist();
    void realmSet$isUserPlaylist(boolean isUserPlaylist);
    String realmGet$imageUrlThumbnail();
    void realmSet$imageUrlThumbnail(String imageUrlThumbnail);
    String realmGet$localId();
    void realmSet$localId(String localId);
    boolean realmGet$markAsFav();
    void realmSet$markAsFav(boolean markAsFav);
    boolean realmGet$isDeleted();
    void realmSet$isDeleted(boolean isDeleted);
    boolean realmGet$isSynced();
    void realmSet$isSynced(boolean isSynced);
    boolean realmGet$isAdded();
    void realmSet$isAdded(boolean isAdded);
}
