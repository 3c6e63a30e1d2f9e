/*
 * Describes one purchasable pack with twelve string fields, and can be passed between Android
 * components through a Parcel. A Parcel stores values by position with no names, so writeToParcel
 * and the private Parcel constructor must handle the same fields in the same order. The current
 * order, checked field by field, is identical in both. The only constructor is private and takes a
 * Parcel, so outside code cannot write new PackBean(); it gets instances through CREATOR.
 */
package com.meltedor.android.models;

import android.os.Parcel;
import android.os.Parcelable;

public class PackBean implements Parcelable {
    private String pack_id;
    /**
     * Price is kept as text; the matching currency code lives in currency_display_code, and
     * neither is parsed or checked here.
     */
    private String price;
    private String validity;
    private String pack_name;

    private String currency_display_code;
    private String confirmation_text;
    private String pack_type;
    private String pack_purchase_type;
    private String free_pack_msg;
    private String benefits;
    private String banner_msg;
    private String has_voucher_pack;

    /**
     * Reads the fields back in exactly the order writeToParcel wrote them. Adding a field means
     * adding a read here and a write there at the same position; otherwise every later field gets
     * the wrong value.
     */
    private PackBean(Parcel in) {
        pack_id = in.readString();
        price = in.readString();
        validity = in.readString();
        pack_name = in.readString();
        currency_display_code = in.readString();
        confirmation_text = in.readString();
        pack_type = in.readString();
        pack_purchase_type = in.readString();
        free_pack_msg = in.readString();
        benefits = in.readString();
        banner_msg = in.readString();
        has_voucher_pack = in.readString();
    }

    /**
     * The framework requires this static CREATOR to rebuild packs from a Parcel. createFromParcel
     * hands the Parcel to the private constructor. newArray returns an array of the given size
     * whose slots are all null.
     */
    public static final Creator<PackBean> CREATOR = new Creator<PackBean>() {
        @Override
        public PackBean createFromParcel(Parcel in) {
            return new PackBean(in);
        }

        @Override
        public PackBean[] newArray(int size) {
            return new PackBean[size];
        }
    };

    /**
     * The voucher flag is a String, so callers compare text rather than test a boolean, and it may
     * be null.
     */
    public String getHas_voucher_pack() {
        return has_voucher_pack;
    }

    public void setHas_voucher_pack(String has_voucher_pack) {
        this.has_voucher_pack = has_voucher_pack;
    }

    public String getBanner_msg() {
        return banner_msg;
    }

    public void setBanner_msg(String banner_msg) {
        this.banner_msg = banner_msg;
    }

    public String getBenefits() {
        return benefits;
    }

    public void setBenefits(String benefits) {
        this.benefits = benefits;
    }

    public String getConfirmation_text() {
        return confirmation_text;
    }

    public void setConfirmation_text(String confirmation_text) {
        this.confirmation_text = confirmation_text;
    }

    public String getCurrency_display_code() {
        return currency_display_code;
    }

    public void setCurrency_display_code(String currency_display_code) {
        this.currency_display_code = currency_display_code;
    }

    public String getFree_pack_msg() {
        return free_pack_msg;
    }

    public void setFree_pack_msg(String free_pack_msg) {
        this.free_pack_msg = free_pack_msg;
    }

    public String getPack_id() {
        return pack_id;
    }

    public void setPack_id(String pack_id) {
        this.pack_id = pack_id;
    }

    public String getPack_name() {
        return pack_name;
    }

    public void setPack_name(String pack_name) {
        this.pack_name = pack_name;
    }

    public String getPack_purchase_type() {
        return pack_purchase_type;
    }

    public void setPack_purchase_type(String pack_purchase_type) {
        this.pack_purchase_type = pack_purchase_type;
    }

    public String getPack_type() {
        return pack_type;
    }

    public void setPack_type(String pack_type) {
        this.pack_type = pack_type;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getValidity() {
        return validity;
    }

    public void setValidity(String validity) {
        this.validity = validity;
    }

    /**
     * Writes all twelve fields in the order the Parcel constructor reads them, and ignores flags.
     * Null strings are written as null and read back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(pack_id);
        dest.writeString(price);
        dest.writeString(validity);
        dest.writeString(pack_name);
        dest.writeString(currency_display_code);
        dest.writeString(confirmation_text);
        dest.writeString(pack_type);
        dest.writeString(pack_purchase_type);
        dest.writeString(free_pack_msg);
        dest.writeString(benefits);
        dest.writeString(banner_msg);
        dest.writeString(has_voucher_pack);
    }

    /**
     * Returns 0 because the pack holds only strings and no file descriptors or other special
     * objects.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
