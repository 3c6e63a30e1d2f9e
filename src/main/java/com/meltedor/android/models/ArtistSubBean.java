/*
 * Carries one artist category response: Gson fills the category name and id, two counts, nested
 * lists of CategoryBean, ContentBean and AgendaBean, a month count, and the fields inherited from
 * BaseBean. As a Parcelable it sends only part of that state: the four strings, then the
 * subcategory list and the agenda list, in the same order on both sides. agendaCategory,
 * monthCount and the inherited fields are therefore null on the receiving side.
 */
package com.meltedor.android.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ArtistSubBean extends BaseBean implements Parcelable {

    public static final Creator<ArtistSubBean> CREATOR = new Creator<ArtistSubBean>() {
        @Override
        public ArtistSubBean createFromParcel(Parcel source) {
            return new ArtistSubBean(source);
        }

        @Override
        public ArtistSubBean[] newArray(int size) {
            return new ArtistSubBean[size];
        }
    };
    @Expose
    @SerializedName("artist_category_name")
    private String categoryName;

    @Expose
    @SerializedName("artist_category_id")
    private String categoryId;

    @Expose
    @SerializedName("total_count")
    private String totalCount;

    @Expose
    @SerializedName("current_count")
    private String currentCount;

    /**
     * JSON "subcategories" lands here as CategoryBean items; each item is parcelled through
     * CategoryBean's own CREATOR and writeToParcel, nested lists included.
     */
    @Expose
    @SerializedName("subcategories")
    private ArrayList<CategoryBean> artistDataList;

    @Expose
    @SerializedName("agendas")
    private ArrayList<ContentBean> agendaList;

    @Expose
    @SerializedName("agenda_cat")
    private ArrayList<AgendaBean> agendaCategory;

    /**
     * Month count from the "months" key, kept as a string; it is not written to the parcel.
     */
    @Expose
    @SerializedName("months")
    private String monthCount;

    /**
     * The only constructor is private and reads a Parcel; it must mirror writeToParcel: four
     * strings, then the subcategory list, then the agenda list.
     */
    private ArtistSubBean(Parcel in) {
        categoryName = in.readString();
        categoryId = in.readString();
        totalCount = in.readString();
        currentCount = in.readString();
        artistDataList = in.createTypedArrayList(CategoryBean.CREATOR);
        agendaList = in.createTypedArrayList(ContentBean.CREATOR);
    }

    public ArrayList<AgendaBean> getAgendaCategory() {
        return agendaCategory;
    }

    public void setAgendaCategory(ArrayList<AgendaBean> agendaCategory) {
        this.agendaCategory = agendaCategory;
    }

    public ArrayList<ContentBean> getAgendaList() {
        return agendaList;
    }

    public void setAgendaList(ArrayList<ContentBean> agendaList) {
        this.agendaList = agendaList;
    }

    public ArrayList<CategoryBean> getArtistDataList() {
        return artistDataList;
    }

    public void setArtistDataList(ArrayList<CategoryBean> artistDataList) {
        this.artistDataList = artistDataList;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getCurrentCount() {
        return currentCount;
    }

    public void setCurrentCount(String currentCount) {
        this.currentCount = currentCount;
    }

    public String getMonthCount() {
        return monthCount;
    }

    public void setMonthCount(String monthCount) {
        this.monthCount = monthCount;
    }

    public String getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(String totalCount) {
        this.totalCount = totalCount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(categoryName);
        dest.writeString(categoryId);
        dest.writeString(totalCount);
        dest.writeString(currentCount);
        // writeTypedList of a null list writes a marker that createTypedArrayList reads back as
        // null, so a missing list stays null rather than becoming empty.
        dest.writeTypedList(artistDataList);
        dest.writeTypedList(agendaList);
    }
}
