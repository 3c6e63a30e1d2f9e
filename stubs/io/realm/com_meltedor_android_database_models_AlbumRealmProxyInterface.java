package io.realm;

/**
 * Stand-in for the accessor interface that Realm Java's annotation processor generates for
 * Album (Realm itself can't run on a desktop JVM); the model implements these accessors.
 */
public interface com_meltedor_android_database_models_AlbumRealmProxyInterface {
    String realmGet$primaryId();
    void realmSet$primaryId(String s);
    String realmGet$albumId();
    void realmSet$albumId(String s);
    String realmGet$albumName();
    void realmSet$albumName(String s);
    String realmGet$artistName();
    void realmSet$artistName(String s);
    String realmGet$albumDescription();
    void realmSet$albumDescription(String s);
    String realmGet$yearOfRelease();
    void realmSet$yearOfRelease(String s);
    String realmGet$imageUrlThumbnail();
    void realmSet$imageUrlThumbnail(String s);
    String realmGet$smallImageUrl();
    void realmSet$smallImageUrl(String s);
    String realmGet$songCount();
    void realmSet$songCount(String s);
    String realmGet$musicDirector();
    void realmSet$musicDirector(String s);
    String realmGet$contentType();
    void realmSet$contentType(String s);
    boolean realmGet$isSynced();
    void realmSet$isSynced(boolean b);
    boolean realmGet$isDeleted();
    void realmSet$isDeleted(boolean b);
    boolean realmGet$isDownloaded();
    void realmSet$isDownloaded(boolean b);
    boolean realmGet$markAsFav();
    void realmSet$markAsFav(boolean b);
}
