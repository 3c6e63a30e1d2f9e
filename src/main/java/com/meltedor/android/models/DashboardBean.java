/*
 * Carries a dashboard response from Gson: the category list, promotional ContentBean items and a
 * subcategory rendering count. The lists are stored and returned as the same references, with no
 * copying, and a missing key leaves its field null.
 */
package com.meltedor.android.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class DashboardBean extends BaseBean {

    @Expose
    @SerializedName("categories")
    private ArrayList<CategoryBean> category;

    @Expose
    @SerializedName("promotional_contents")
    private ArrayList<ContentBean> promotionalContent;

    /**
     * Kept as the server's string; callers must parse it if they need a number.
     */
    @Expose
    @SerializedName("subcategory_rendering_count")
    private String renderingCount;

    public ArrayList<CategoryBean> getCategory() {
        return category;
    }

    public void setCategory(ArrayList<CategoryBean> category) {
        this.category = category;
    }

    public ArrayList<ContentBean> getPromotionalContent() {
        return promotionalContent;
    }

    public void setPromotionalContent(ArrayList<ContentBean> promotionalContent) {
        this.promotionalContent = promotionalContent;
    }

    public String getRenderingCount() {
        return renderingCount;
    }

    public void setRenderingCount(String renderingCount) {
        this.renderingCount = renderingCount;
    }
}
