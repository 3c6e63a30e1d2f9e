/*
 * Describes one collection category as Gson reads it: the favourite category type, title, count
 * and ordering, all kept as strings with plain getters and setters. It is not Parcelable and does
 * not extend BaseBean; CollectionDataBean holds a list of these.
 */
package com.meltedor.android.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CollectionBean {

    @Expose
    @SerializedName("favourite_category_type")
    private String catType;


    @Expose
    @SerializedName("category_title")
    private String title;


    @Expose
    @SerializedName("count")
    private String count;

    @Expose
    @SerializedName("ordering")
    private String ordering;


    public String getCatType() {
        return catType;
    }

    public void setCatType(String catType) {
        this.catType = catType;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getOrdering() {
        return ordering;
    }

    public void setOrdering(String ordering) {
        this.ordering = ordering;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
