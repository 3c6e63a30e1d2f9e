/*
 * Describes one explore section: its id and name, the contents, categories and playlists it holds,
 * and paging and rendering counts. The unannotated fields take their JSON keys from the field
 * names, and only categoryBean has a setter, so the rest can only come from deserialization.
 */
package com.meltedor.android.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ExploreCatBean {

    private String cat_id;
    private String cat_name;
    private ArrayList<ContentBean> contents;
    private ArrayList<CategoryBean> categories;
    private ArrayList<AlbumBean> playlists;

    /**
     * Set only through setCategoryBean. Without an annotation it is not expected in the JSON.
     */
    private CategoryBean categoryBean;

    @Expose
    @SerializedName("current_count")
    private String currentCount;

    /**
     * currentCount and totalCount are returned as strings; no comparison between them happens
     * here.
     */
    @Expose
    @SerializedName("total_count")
    private String totalCount;

    @Expose
    @SerializedName("playlist_rendering_count")
    private String renderingCount;

    @Expose
    @SerializedName("rendering_count")
    private String exploreRenderingCount;

    public String getCat_id() {
        return cat_id;
    }

    public String getCat_name() {
        return cat_name;
    }

    public ArrayList<CategoryBean> getCategories() {
        return categories;
    }

    public CategoryBean getCategoryBean() {
        return categoryBean;
    }

    public void setCategoryBean(CategoryBean categoryBean) {
        this.categoryBean = categoryBean;
    }

    public ArrayList<ContentBean> getContents() {
        return contents;
    }

    public String getCurrentCount() {
        return currentCount;
    }

    public String getRenderingCount() {
        // Falls back to rendering_count when playlist_rendering_count was absent, and stores the
        // copy in renderingCount. For example, with only "rendering_count":"6" in the JSON, the
        // first call sets and returns "6" and later calls return the cached "6". If both are null,
        // the result is null.
        if (renderingCount == null) {
            renderingCount = exploreRenderingCount;
        }
        return renderingCount;
    }

    public String getTotalCount() {
        return totalCount;
    }

    public ArrayList<AlbumBean> getPlaylists() {
        return playlists;
    }
}
