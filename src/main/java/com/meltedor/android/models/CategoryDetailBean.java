/*
 * Wraps a list of CategoryBean so CategoryBean can parcel a nested level; it writes and reads only
 * that list, so the inherited BaseBean fields do not cross the parcel. Its constructor is
 * protected and takes a Parcel, and cat_data has no setter, so the list is set only from a parcel
 * or by reflection.
 */
package com.meltedor.android.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class CategoryDetailBean extends BaseBean implements Parcelable {

    public static final Creator<CategoryDetailBean> CREATOR = new Creator<CategoryDetailBean>() {
        @Override
        public CategoryDetailBean createFromParcel(Parcel source) {
            return new CategoryDetailBean(source);
        }

        @Override
        public CategoryDetailBean[] newArray(int size) {
            return new CategoryDetailBean[size];
        }
    };
    private ArrayList<CategoryBean> cat_data;

    protected CategoryDetailBean(Parcel in) {
        cat_data = in.createTypedArrayList(CategoryBean.CREATOR);
    }

    public ArrayList<CategoryBean> getCat_data() {
        return cat_data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(cat_data);
    }
}
