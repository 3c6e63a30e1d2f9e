package io.realm;

/**
 * Stand-in for the accessor interface that Realm Java's annotation processor generates for
 * ContentStream (Realm itself can't run on a desktop JVM); the model implements these accessors.
 */
public interface com_meltedor_android_database_models_ContentStreamRealmProxyInterface {
    String realmGet$primary_id();
    void realmSet$primary_id(String s);
    String realmGet$pack_id();
    void realmSet$pack_id(String s);
    String realmGet$lang_id();
    void realmSet$lang_id(String s);
    String realmGet$content_id();
    void realmSet$content_id(String s);
    String realmGet$is_preview_content();
    void realmSet$is_preview_content(String s);
    String realmGet$pack_type();
    void realmSet$pack_type(String s);
    String realmGet$content_type();
    void realmSet$content_type(String s);
    String realmGet$duration();
    void realmSet$duration(String s);
    long realmGet$epoch_time();
    void realmSet$epoch_time(long l);
    String realmGet$playlist_id();
    void realmSet$playlist_id(String s);
    String realmGet$radio_id();
    void realmSet$radio_id(String s);
    String realmGet$played_from();
    void realmSet$played_from(String s);
}
