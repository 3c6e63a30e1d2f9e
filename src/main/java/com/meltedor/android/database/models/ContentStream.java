/*
 * Keeps one content stream entry as a Realm object: which content, where it was played from, its
 * pack, language, playlist or radio ids, a duration and an epoch time, keyed by primary_id. Public
 * getters and setters forward to realmGet$/realmSet$ methods that read or write the private field
 * on a plain object, and a managed proxy subclass overrides that pair to use the stored row
 * instead.
 */
package com.meltedor.android.database.models;

import io.realm.internal.RealmObjectProxy;
import io.realm.com_meltedor_android_database_models_ContentStreamRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class ContentStream extends RealmObject implements com_meltedor_android_database_models_ContentStreamRealmProxyInterface{

    @PrimaryKey

    private String primary_id;

    private String played_from;

    private String pack_id;

    private String lang_id;

    private String content_id;

    /**
     * A String, not a boolean, so any flag test on it is a text comparison chosen by the caller.
     */
    private String is_preview_content;

    private String pack_type;

    private String content_type;

    /**
     * duration is text with no unit or format fixed here; callers must parse it to do arithmetic.
     */
    private String duration;

    /**
     * The only numeric field: as a primitive long it starts at 0 on a new object and cannot be
     * null, so unset and 0 look the same.
     */
    private long epoch_time;

    /**
     * playlist_id and radio_id are separate nullable Strings; nothing here requires that exactly
     * one of them be set.
     */
    private String playlist_id;

    private String radio_id;

    public ContentStream() {
        // Lets a Realm proxy subclass bind its object context.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public String getPrimary_id() {
        return realmGet$primary_id();
    }

    public void setPrimary_id(String primary_id) {
        realmSet$primary_id(primary_id);
    }

    public String getPlayed_from() {
        return realmGet$played_from();
    }

    public void setPlayed_from(String played_from) {
        realmSet$played_from(played_from);
    }

    public String getPack_id() {
        return realmGet$pack_id();
    }

    public void setPack_id(String pack_id) {
        realmSet$pack_id(pack_id);
    }

    public String getLang_id() {
        return realmGet$lang_id();
    }

    public void setLang_id(String lang_id) {
        realmSet$lang_id(lang_id);
    }

    public String getContent_id() {
        return realmGet$content_id();
    }

    public void setContent_id(String content_id) {
        realmSet$content_id(content_id);
    }

    public String getIs_preview_content() {
        return realmGet$is_preview_content();
    }

    public void setIs_preview_content(String is_preview_content) {
        realmSet$is_preview_content(is_preview_content);
    }

    public String getPack_type() {
        return realmGet$pack_type();
    }

    public void setPack_type(String pack_type) {
        realmSet$pack_type(pack_type);
    }

    public String getContent_type() {
        return realmGet$content_type();
    }

    public void setContent_type(String content_type) {
        realmSet$content_type(content_type);
    }

    public String getDuration() {
        return realmGet$duration();
    }

    public void setDuration(String duration) {
        realmSet$duration(duration);
    }

    /**
     * Returns the long through realmGet$epoch_time, so on a managed object the value comes from
     * the stored row, not the field.
     */
    public long getEpoch_time() {
        return realmGet$epoch_time();
    }

    public void setEpoch_time(long epoch_time) {
        realmSet$epoch_time(epoch_time);
    }

    public String getPlaylist_id() {
        return realmGet$playlist_id();
    }

    public void setPlaylist_id(String playlist_id) {
        realmSet$playlist_id(playlist_id);
    }

    public String getRadio_id() {
        return realmGet$radio_id();
    }

    public void setRadio_id(String radio_id) {
        realmSet$radio_id(radio_id);
    }


    /**
     * Each realmGet$/realmSet$ method below implements the proxy interface: plain field access on
     * an unmanaged object, overridden by a proxy subclass once managed. Names must match the
     * fields exactly, e.g. field lang_id pairs with realmGet$lang_id.
     */
    @Override
    public String realmGet$primary_id() {
        return primary_id;
    }

    @Override
    public void realmSet$primary_id(String s) {
        this.primary_id = s;
    }

    @Override
    public String realmGet$pack_id() {
        return pack_id;
    }

    @Override
    public void realmSet$pack_id(String s) {
        this.pack_id = s;
    }

    @Override
    public String realmGet$lang_id() {
        return lang_id;
    }

    @Override
    public void realmSet$lang_id(String s) {
        this.lang_id = s;
    }

    @Override
    public String realmGet$content_id() {
        return content_id;
    }

    @Override
    public void realmSet$content_id(String s) {
        this.content_id = s;
    }

    @Override
    public String realmGet$is_preview_content() {
        return is_preview_content;
    }

    @Override
    public void realmSet$is_preview_content(String s) {
        this.is_preview_content = s;
    }

    @Override
    public String realmGet$pack_type() {
        return pack_type;
    }

    @Override
    public void realmSet$pack_type(String s) {
        this.pack_type = s;
    }

    @Override
    public String realmGet$content_type() {
        return content_type;
    }

    @Override
    public void realmSet$content_type(String s) {
        this.content_type = s;
    }

    @Override
    public String realmGet$duration() {
        return duration;
    }

    @Override
    public void realmSet$duration(String s) {
        this.duration = s;
    }

    @Override
    public long realmGet$epoch_time() {
        return epoch_time;
    }

    @Override
    public void realmSet$epoch_time(long l) {
        this.epoch_time = l;
    }

    @Override
    public String realmGet$playlist_id() {
        return playlist_id;
    }

    @Override
    public void realmSet$playlist_id(String s) {
        this.playlist_id = s;
    }

    @Override
    public String realmGet$radio_id() {
        return radio_id;
    }

    @Override
    public void realmSet$radio_id(String s) {
        this.radio_id = s;
    }

    /**
     * The played_from pair comes last although its field is declared second; position does not
     * matter, only that the names match.
     */
    @Override
    public String realmGet$played_from() {
        return played_from;
    }

    @Override
    public void realmSet$played_from(String s) {
        this.played_from = s;
    }
}
