/*
 * Carries one advertisement as Gson reads it from JSON. Each field is bound to a snake_case key by
 * @SerializedName and marked @Expose, so it stays included when Gson is set to require that
 * annotation. Every value, duration included, is kept as a string, so callers must parse numbers
 * themselves and can get null for any key missing from the reply.
 */
package com.meltedor.android.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AdContentBean {

    /**
     * Read from the ad_type key even though the Java name differs, so the annotation must stay if
     * the field is renamed.
     */
    @Expose
    @SerializedName("ad_type")
    private String adContentType;
    @Expose
    @SerializedName("ad_content_url")
    private String adContentUrl;
    @Expose
    @SerializedName("ad_description")
    private String adDescription;
    /**
     * Kept as the raw string; no unit or format is checked here.
     */
    @Expose
    @SerializedName("ad_duration")
    private String adDuration;
    @Expose
    @SerializedName("ad_id")
    private String adId;
    @Expose
    @SerializedName("ad_softlink_url")
    private String adSoftlinkUrl;
    @Expose
    @SerializedName("ad_thumbnail_url")
    private String adThumbnailUrl;
    @Expose
    @SerializedName("ad_title")
    private String adTitle;


    public String getAdContentType()
    {
        return adContentType;
    }

    public String getAdContentUrl() {
        return adContentUrl;
    }

    public String getAdDescription() {
        return adDescription;
    }

    public String getAdDuration() {
        return adDuration;
    }

    public String getAdId() {
        return adId;
    }

    public String getAdSoftlinkUrl() {
        return adSoftlinkUrl;
    }

    public String getAdThumbnailUrl() {
        return adThumbnailUrl;
    }

    public String getAdTitle() {
        return adTitle;
    }

    public void setAdContentType(String adContentType) {
        this.adContentType = adContentType;
    }

    public void setAdContentUrl(String adContentUrl) {
        this.adContentUrl = adContentUrl;
    }

    public void setAdDescription(String adDescription) {
        this.adDescription = adDescription;
    }

    public void setAdDuration(String adDuration) {
        this.adDuration = adDuration;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public void setAdSoftlinkUrl(String adSoftlinkUrl) {
        this.adSoftlinkUrl = adSoftlinkUrl;
    }

    public void setAdThumbnailUrl(String adThumbnailUrl) {
        this.adThumbnailUrl = adThumbnailUrl;
    }

    public void setAdTitle(String adTitle) {
        this.adTitle = adTitle;
    }
}
