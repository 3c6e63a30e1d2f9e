/*
 * Holds one radio page read from JSON by Gson: title, description, count strings, image URLs, a
 * list of ContentBean contents, an ad object, and three lists of RadioDataBean for all, also-like
 * and popular radios. Each field pairs @SerializedName with @Expose, and list fields stay null
 * when their key is absent. The only logic is in getSmallImageUrl, which falls back to the
 * thumbnail URL when the small image URL is missing or blank.
 */
package com.meltedor.android.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class RadioBean extends BaseBean {

    /**
     * The counts are kept as strings, so comparing or adding them needs parsing first.
     */
    @SerializedName("total_count")
    @Expose
    private String totalCount;

    @SerializedName("radio_title")
    @Expose
    private String radioName;

    /**
     * Returns smallImageUrl unchanged when it has any non-space character. Otherwise it returns
     * imageUrlThumbnail. For example, "  " trims to empty, so the thumbnail is returned; if both
     * are null, the result is null.
     */
    public String getSmallImageUrl() {
        if (smallImageUrl != null && !smallImageUrl.trim().isEmpty()) {
            return smallImageUrl;
        } else {
            return imageUrlThumbnail;
        }
    }

    /**
     * Stores the value raw. After setSmallImageUrl(""), the getter returns the thumbnail URL
     * rather than "".
     */
    public void setSmallImageUrl(String smallImageUrl) {
        this.smallImageUrl = smallImageUrl;
    }

    @SerializedName("small_image_url")
    @Expose
    private String smallImageUrl;

    public String getCurrentCount() {
        return currentCount;
    }

    public void setCurrentCount(String currentCount) {
        this.currentCount = currentCount;
    }

    public String getFavouriteCount() {
        return favouriteCount;
    }

    public void setFavouriteCount(String favouriteCount) {
        this.favouriteCount = favouriteCount;
    }

    @SerializedName("favourite_count")
    @Expose
    private String favouriteCount;

    @SerializedName("current_count")
    @Expose
    private String currentCount;

    @SerializedName("radio_description")
    @Expose
    private String radioDesc;

    /**
     * A list of strings from "ad_after_song"; it is null, not empty, when the key is missing.
     */
    @SerializedName("ad_after_song")
    @Expose
    private ArrayList<String> adAfterSong;
    @SerializedName("image_url_thumbnail")
    @Expose
    private String imageUrlThumbnail;

    /**
     * The JSON key "contents" fills radioContent, so renaming the field is harmless but changing
     * the annotation changes the source key.
     */
    @SerializedName("contents")
    @Expose
    private ArrayList<ContentBean> radioContent;

    @SerializedName("all_radio")
    @Expose
    private ArrayList<RadioDataBean> allRadio;

    @SerializedName("ad")
    @Expose
    private AdContentBean adContent;

    /**
     * Read from "also_like", not from a key matching the field name.
     */
    @SerializedName("also_like")
    @Expose
    private ArrayList<RadioDataBean> likeRadioList;

    @SerializedName("popular_radio")
    @Expose
    private ArrayList<RadioDataBean> popularRadio;

    public String getRadioDesc() {
        return radioDesc;
    }

    public void setRadioDesc(String radioDesc) {
        this.radioDesc = radioDesc;
    }

    public String getRadioName() {
        return radioName;
    }

    public void setRadioName(String radioName) {
        this.radioName = radioName;
    }

    /**
     * Returns the thumbnail as stored, with no fallback; only getSmallImageUrl falls back.
     */
    public String getImageUrlThumbnail() {
        return imageUrlThumbnail;
    }

    public void setImageUrlThumbnail(String imageUrlThumbnail) {
        this.imageUrlThumbnail = imageUrlThumbnail;
    }

    public ArrayList<ContentBean> getRadioContent() {
        return radioContent;
    }

    public void setRadioContent(ArrayList<ContentBean> radioContent) {
        this.radioContent = radioContent;
    }

    public String getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(String totalCount) {
        this.totalCount = totalCount;
    }


    public ArrayList<String> getAdAfterSong() {
        return adAfterSong;
    }

    public void setAdAfterSong(ArrayList<String> adAfterSong) {
        this.adAfterSong = adAfterSong;
    }


    public ArrayList<RadioDataBean> getAllRadio() {
        return allRadio;
    }

    public void setAllRadio(ArrayList<RadioDataBean> allRadio) {
        this.allRadio = allRadio;
    }

    public AdContentBean getAdContent() {
        return adContent;
    }

    public void setAdContent(AdContentBean adContent) {
        this.adContent = adContent;
    }

    public ArrayList<RadioDataBean> getLikeRadioList() {
        return likeRadioList;
    }

    public void setLikeRadioList(ArrayList<RadioDataBean> likeRadioList) {
        this.likeRadioList = likeRadioList;
    }

    public ArrayList<RadioDataBean> getPopularRadio() {
        return popularRadio;
    }

    public void setPopularRadio(ArrayList<RadioDataBean> popularRadio) {
        this.popularRadio = popularRadio;
    }
}
