/*
 * Describes one titled group of packs with a type string and a list of PackBean. The packs list
 * has no initial value, so it stays null until it is set.
 */
package com.meltedor.android.models;

import java.util.ArrayList;

public class PackListBean extends BaseBean {
    private String type;
    private String title;
    private ArrayList<PackBean> packs;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public ArrayList<PackBean> getPacks() {
        return packs;
    }

    public void setPacks(ArrayList<PackBean> packs) {
        this.packs = packs;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
