/*
 * Extends BaseBean with a list of pack groups, the id of the current pack, and a currency
 * placement string. Each getter returns its stored value, and each setter replaces it without
 * checks.
 */
package com.meltedor.android.models;

import java.util.ArrayList;

public class PackDataListBean extends BaseBean {
    private String currency_placement;
    private String current_pack_id;
    /**
     * Starts as an empty list with room for one element, so getPack_data returns a non-null list
     * until setPack_data replaces it, for example with null.
     */
    private ArrayList<PackListBean> pack_data = new ArrayList<>(1);

    public String getCurrent_pack_id() {
        return current_pack_id;
    }

    public void setCurrent_pack_id(String current_pack_id) {
        this.current_pack_id = current_pack_id;
    }

    public ArrayList<PackListBean> getPack_data() {
        return pack_data;
    }

    public void setPack_data(ArrayList<PackListBean> pack_data) {
        this.pack_data = pack_data;
    }

    public String getCurrency_placement() {
        return currency_placement;
    }

    public void setCurrency_placement(String currency_placement) {
        this.currency_placement = currency_placement;
    }
}
