package io.realm;

/**
 * Stand-in for the accessor interface that Realm Java's annotation processor generates for
 * QueueSong (Realm itself can't run on a desktop JVM); the model implements these accessors.
 */
public interface com_meltedor_android_database_models_QueueSongRealmProxyInterface {
    String realmGet$playlistId();
    void realmSet$playlistId(String playlistId);
    String realmGet$songChargingPackName();
    void realmSet$songChargingPackName(String songChargingPackName);
    String realmGet$contentId();
    void realmSet$contentId(String contentId);
    String realmGet$associatedId();
    void realmSet$associatedId(String associatedId);
    String realmGet$songTitle();
    void realmSet$songTitle(String songTitle);
    String realmGet$artistName();
    void realmSet$artistName(String artistName);
    String realmGet$albumName();
    void realmSet$albumName(String albumName);
    String realmGet$artistId();
    void realmSet$artistId(String artistId);
    String realmGet$albumId();
    void realmSet$albumId(String albumId);
    String realmGet$songUrl();
    void realmSet$songUrl(String songUrl);
    String realmGet$imagePath();
    void realmSet$imagePath(String imagePath);
    String realmGet$smallImageUrl();
    void realmSet$smallImageUrl(String smallImageUrl);
    String realmGet$songDuration();
    void realmSet$songDuration(String songDuration);
    String realmGet$musicLabel();
    void realmSet$musicLabel(String musicLabel);
    String realmGet$songWriter();
    void realmSet$songWriter(String songWriter);
    String realmGet$ringtoneUrlAac();
    void realmSet$ringtoneUrlAac(String ringtoneUrlAac);
    String realmGet$previewUrl();
    void realmSet$previewUrl(String previewUrl);
    String realmGet$description();
    void realmSet$description(String description);
    String realmGet$lyricsUrl();
    void realmSet$lyricsUrl(String lyricsUrl);
    String realmGet$rbtCode();
    void realmSet$rbtCode(String rbtCode);
    String realmGet$rbtCodeStatus();
    void realmSet$rbtCodeStatus(String rbtCodeStatus);
    String realmGet$contentType();
    void realmSet$contentType(String contentType);
    String realmGet$fileSize();
    void realmSet$fileSize(String fileSize);
    String realmGet$hasAudioContent();
    void realmSet$hasAudioContent(String hasAudioContent);
    String realmGet$hasVideoContent();
    void realmSet$hasVideoContent(String hasVideoContent);
    String realmGet$thumbnailPath();
    void realmSet$thumbnailPath(String thumbnailPath);
}
