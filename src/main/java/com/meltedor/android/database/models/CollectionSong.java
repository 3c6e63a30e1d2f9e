/*
 * Plain holder, not a RealmObject, for one song entry: a category type, a content id and a parent
 * album id, all Strings stored and returned unchanged with no checks.
 */
package com.meltedor.android.database.models;

public class CollectionSong {
    private String favourite_category_type;

    private String content_id;

    private String parent_album_id;

    public String getFavourite_category_type() {
        return favourite_category_type;
    }

    public void setFavourite_category_type(String favourite_category_type) {
        this.favourite_category_type = favourite_category_type;
    }

    public String getContent_id() {
        return content_id;
    }

    public void setContent_id(String content_id) {
        this.content_id = content_id;
    }

    public String getParent_album_id() {
        return parent_album_id;
    }

    public void setParent_album_id(String parent_album_id) {
        this.parent_album_id = parent_album_id;
    }
}
