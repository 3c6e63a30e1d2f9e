/*
 * Holds a collection response: the BaseBean fields plus a list of ContentBean items, a list of
 * CollectionBean categories, two counts and a favourite flag, all filled by Gson from the JSON
 * keys. It is not Parcelable and has no logic beyond getters and setters.
 */
package com.meltedor.android.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CollectionDataBean extends BaseBean {

    @Expose
    @SerializedName("contents")
    private ArrayList<ContentBean> contentList;

    @Expose
    @SerializedName("collection_categories")
    private ArrayList<CollectionBean> collectionCategories;


    /**
     * current_count and total_count arrive as strings, so comparing them, such as "20" against
     * "45", needs parsing, and either may be null when its key is absent.
     */
    @Expose
    @SerializedName("current_count")
    private String currentCount;


    @Expose
    @SerializedName("total_count")
    private String totalCount;


    /**
     * is_favorite is kept as raw text with no boolean conversion.
     */
    @Expose
    @SerializedName("is_favorite")
    private String isFav;


    public ArrayList<CollectionBean> getCollectionCategories() {
        return collectionCategories;
    }

    public void setCollectionCategories(ArrayList<CollectionBean> collectionCategories) {
        this.collectionCategories = collectionCategories;
    }

    public ArrayList<ContentBean> getContentList() {
        return contentList;
    }

    public void setContentList(ArrayList<ContentBean> contentList) {
        this.contentList = contentList;
    }

    public String getCurrentCount() {
        return currentCount;
    }

    public void setCurrentCount(String currentCount) {
        this.currentCount = currentCount;
    }

    public String getIsFav() {
        return isFav;
    }

    public void setIsFav(String isFav) {
        this.isFav = isFav;
    }

    public String getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(String totalCount) {
        this.totalCount = totalCount;
    }
}
