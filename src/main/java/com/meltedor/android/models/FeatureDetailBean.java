/*
 * Holds app-wide settings and message texts read from JSON by Gson. Each field pairs
 * @SerializedName, which maps a snake_case key to a Java field, with @Expose, which keeps the
 * field when Gson is built to skip unannotated fields. The class has no logic: every getter
 * returns its field unchanged and every setter overwrites it. Every value is a String except
 * searchKeyLimit, so a key missing from the JSON leaves its field null, or 0 for that int.
 */
package com.meltedor.android.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FeatureDetailBean {
    /**
     * The two in-process times and the sync time are kept as text, so a caller that needs a number
     * must parse it and handle null or non-numeric values itself.
     */
    @SerializedName("in_process_check_time")
    @Expose
    private String checkTime;

    @SerializedName("in_process_wait_time")
    @Expose
    private String waitTime;

    @SerializedName("sync_time")
    @Expose
    private String syncTime;

    /**
     * Accessors sit before the field they read; Java allows members in any order, and Gson maps by
     * the annotation key, not by where the field is declared.
     */
    public String getRbtText() {
        return rbtText;
    }

    public void setRbtText(String rbtText) {
        this.rbtText = rbtText;
    }

    @SerializedName("rbt_text")
    @Expose
    private String rbtText;

    /**
     * The Java name differs from the JSON key "rbt_recipient", so the field can be renamed freely,
     * but editing the annotation changes which key fills it.
     */
    @SerializedName("rbt_recipient")
    @Expose
    private String rbtNumber;

    @SerializedName("default_language")
    @Expose
    private String defaultLang;
    @SerializedName("help_center")
    @Expose
    private String helpUrl;

    /**
     * Each content type (song, playlist, album, radio, video song, artist, agenda, category) gets
     * its own share text from its own key, and each stays null when its key is absent.
     */
    @SerializedName("share_song_message_text")
    @Expose
    private String shareSongMsg;

    @SerializedName("share_playlist_message_text")
    @Expose
    private String sharePlaylistMsg;

    @SerializedName("share_album_message_text")
    @Expose
    private String shareAlbumMsg;

    @SerializedName("share_radio_message_text")
    @Expose
    private String shareRadioMsg;

    @SerializedName("share_video_song_message_text")
    @Expose
    private String shareVideoMsg;

    @SerializedName("share_artist_message_text")
    @Expose
    private String shareArtistMsg;

    @SerializedName("share_agenda_message_text")
    @Expose
    private String shareAgendaMsg;

    @SerializedName("share_category_message_text")
    @Expose
    private String shareCategoryMsg;

    /**
     * Filled from "share_message_text". This class never falls back from a per-type share text to
     * this one; any such choice has to be made by the caller.
     */
    @SerializedName("share_message_text")
    @Expose
    private String shareGenericMsg;

    public String getShareGenericMsg() {
        return shareGenericMsg;
    }

    public void setShareGenericMsg(String shareGenericMsg) {
        this.shareGenericMsg = shareGenericMsg;
    }

    public int getSearchKeyLimit() {
        return searchKeyLimit;
    }

    public void setSearchKeyLimit(int searchKeyLimit) {
        this.searchKeyLimit = searchKeyLimit;
    }

    /**
     * A primitive int, so an absent key yields 0 rather than null; a caller cannot tell a missing
     * limit from an explicit zero.
     */
    @SerializedName("search_key_limit")
    @Expose
    private int searchKeyLimit;

    public String getStreamDurationFactor() {
        return streamDurationFactor;
    }
    public void setStreamDurationFactor(String streamDurationFactor) {
        this.streamDurationFactor = streamDurationFactor;
    }

    /**
     * Read from "st_dur_multiplier" but stored as a String, so any arithmetic needs a parse that
     * copes with null or malformed text.
     */
    @SerializedName("st_dur_multiplier")
    @Expose
    private String streamDurationFactor;

    /**
     * The "about" and "tnc" keys fill aboutUrl and tncUrl, which are returned as given without any
     * URL check.
     */
    @SerializedName("about")
    @Expose
    private String aboutUrl;

    @SerializedName("tnc")
    @Expose
    private String tncUrl;

    public String getCheckTime() {
        return checkTime;
    }

    public void setCheckTime(String checkTime) {
        this.checkTime = checkTime;
    }

    public String getWaitTime() {
        return waitTime;
    }

    public void setWaitTime(String waitTime) {
        this.waitTime = waitTime;
    }

    public String getSyncTime() {
        return syncTime;
    }

    public void setSyncTime(String syncTime) {
        this.syncTime = syncTime;
    }

    public String getRbtNumber() {
        return rbtNumber;
    }

    public void setRbtNumber(String rbtNumber) {
        this.rbtNumber = rbtNumber;
    }

    public String getDefaultLang() {
        return defaultLang;
    }

    public void setDefaultLang(String defaultLang) {
        this.defaultLang = defaultLang;
    }

    public String getHelpUrl() {
        return helpUrl;
    }

    public void setHelpUrl(String helpUrl) {
        this.helpUrl = helpUrl;
    }

    public String getShareSongMsg() {
        return shareSongMsg;
    }

    public void setShareSongMsg(String shareSongMsg) {
        this.shareSongMsg = shareSongMsg;
    }

    public String getSharePlaylistMsg() {
        return sharePlaylistMsg;
    }

    public void setSharePlaylistMsg(String sharePlaylistMsg) {
        this.sharePlaylistMsg = sharePlaylistMsg;
    }

    public String getShareAlbumMsg() {
        return shareAlbumMsg;
    }

    public void setShareAlbumMsg(String shareAlbumMsg) {
        this.shareAlbumMsg = shareAlbumMsg;
    }

    public String getShareRadioMsg() {
        return shareRadioMsg;
    }

    public void setShareRadioMsg(String shareRadioMsg) {
        this.shareRadioMsg = shareRadioMsg;
    }

    public String getShareVideoMsg() {
        return shareVideoMsg;
    }

    public void setShareVideoMsg(String shareVideoMsg) {
        this.shareVideoMsg = shareVideoMsg;
    }

    public String getShareArtistMsg() {
        return shareArtistMsg;
    }

    public void setShareArtistMsg(String shareArtistMsg) {
        this.shareArtistMsg = shareArtistMsg;
    }

    public String getShareAgendaMsg() {
        return shareAgendaMsg;
    }

    public void setShareAgendaMsg(String shareAgendaMsg) {
        this.shareAgendaMsg = shareAgendaMsg;
    }

    public String getShareCategoryMsg() {
        return shareCategoryMsg;
    }

    public void setShareCategoryMsg(String shareCategoryMsg) {
        this.shareCategoryMsg = shareCategoryMsg;
    }

    public String getAboutUrl() {
        return aboutUrl;
    }

    public void setAboutUrl(String aboutUrl) {
        this.aboutUrl = aboutUrl;
    }

    public String getTncUrl() {
        return tncUrl;
    }

    public void setTncUrl(String tncUrl) {
        this.tncUrl = tncUrl;
    }
}
