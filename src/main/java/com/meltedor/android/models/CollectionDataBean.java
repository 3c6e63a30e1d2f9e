package com.meltedor.android.models;

import d.c.b.v.a;
import d.c.b.v.c_2;

import java.util.ArrayList;

/**
 * Collection response holding content items and category summaries. It implements neither
 * Parcelable nor Serializable, so it cannot be put in a Bundle as is.
 */
public class CollectionDataBean extends BaseBean {

    @a
    @c_2("contents")
    private ArrayList<ContentBean> contentList;

    @a
    @c_2("collection_categories")
    private ArrayList<CollectionBean> collectionCategories;


    /**
     * Both counts are strings and may be null. Parse them before comparing: as text, "20" sorts
     * after "100".
     */
    @a
    @c_2("current_count")
    private String currentCount;


    @a
    @c_2("total_count")
    private String totalCount;


    /**
     * A string flag, not a boolean. Callers compare its text and must allow for null.
     */
    @a
    @c_2("is_favorite")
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
