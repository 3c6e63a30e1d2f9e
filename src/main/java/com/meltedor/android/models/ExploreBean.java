/*
 * Wraps a list of explore sections, read by Gson from the "cat_data" key, which matches the field
 * name.
 */
package com.meltedor.android.models;

import java.util.ArrayList;

public class ExploreBean extends BaseBean {
    private ArrayList<ExploreCatBean> cat_data;

    public ArrayList<ExploreCatBean> getCat_data() {
        return cat_data;
    }

    public void setCat_data(ArrayList<ExploreCatBean> cat_data) {
        this.cat_data = cat_data;
    }
}
