package io.realm;

/**
 * Stand-in for the accessor interface that Realm Java's annotation processor generates for
 * Artist (Realm itself can't run on a desktop JVM); the model implements these accessors.
 */
public interface com_meltedor_android_database_models_ArtistRealmProxyInterface {
    String realmGet$artistId();
    void realmSet$artistId(String s);
    String realmGet$artistName();
    void realmSet$artistName(String s);
    String realmGet$imageUrl();
    void realmSet$imageUrl(String s);
    String realmGet$imageUrlThumbnail();
    void realmSet$imageUrlThumbnail(String s);
    String realmGet$smallImageUrl();
    void realmSet$smallImageUrl(String s);
    String realmGet$songCount();
    void realmSet$songCount(String s);
    String realmGet$albumCount();
    void realmSet$albumCount(String s);
    String realmGet$gender();
    void realmSet$gender(String s);
    String realmGet$artistDescription();
    void realmSet$artistDescription(String s);
    String realmGet$yearOfEstablishment();
    void realmSet$yearOfEstablishment(String s);
    String realmGet$award();
    void realmSet$award(String s);
    String realmGet$status();
    void realmSet$status(String s);
    boolean realmGet$isSynced();
    void realmSet$isSynced(boolean b);
    String realmGet$synopsisUrl();
    void realmSet$synopsisUrl(String s);
    boolean realmGet$markAsFav();
    void realmSet$markAsFav(boolean b);
}
