package io.realm;

/**
 * Stand-in for the accessor interface that Realm Java's annotation processor generates for
 * PlaylistSongMapper (Realm itself can't run on a desktop JVM); the model implements these accessors.
 */
public interface com_meltedor_android_database_models_PlaylistSongMapperRealmProxyInterface {
    String realmGet$localId();
    void realmSet$localId(String localId);
    String realmGet$playlistId();
    void realmSet$playlistId(String playlistId);
    String realmGet$primaryId();
    void realmSet$primaryId(String primaryId);
    String realmGet$contentId();
    void realmSet$contentId(String contentId);
    int realmGet$sequence();
    void realmSet$sequence(int sequence);
    boolean realmGet$isDeleted();
    void realmSet$isDeleted(boolean isDeleted);
    boolean realmGet$isSynced();
    void realmSet$isSynced(boolean isSynced);
    boolean realmGet$isAdded();
    void realmSet$isAdded(boolean isAdded);
}
