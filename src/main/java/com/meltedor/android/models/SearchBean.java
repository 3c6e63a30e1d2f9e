/*
 * Holds a search text and its list of suggestion strings, read by Gson from the keys "search_text"
 * and "suggestions". The suggestion list has no initial value, so it is null until it is parsed or
 * set.
 */
package com.meltedor.android.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SearchBean extends BaseBean {

    @SerializedName("search_text")
    @Expose
    private String searchText;

    @SerializedName("suggestions")
    @Expose
    private ArrayList<String> suggestionList;

    public String getSearchText() {
        return searchText;
    }

    public void setSearchText(String searchText) {
        this.searchText = searchText;
    }

    public ArrayList<String> getSuggestionList() {
        return suggestionList;
    }

    public void setSuggestionList(ArrayList<String> suggestionList) {
        this.suggestionList = suggestionList;
    }
}
