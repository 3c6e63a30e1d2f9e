/*
 * Describes one subscribed pack: its id, name, type, purchase type, status, activation and expiry
 * dates, and validity length. Every value is stored as a raw String and returned unchanged,
 * including the dates and the day count, so any parsing or comparison is left to the caller.
 */
package com.meltedor.android.models;

public class SubscribedPackBean {
    private String activation_date;

    public String getActivation_date() {
        return activation_date;
    }

    public String getExpiry_date() {
        return expiry_date;
    }

    public String getPack_id() {
        return pack_id;
    }

    public String getPack_name() {
        return pack_name;
    }

    public String getPack_purchase_type() {
        return pack_purchase_type;
    }

    public String getPack_type() {
        return pack_type;
    }

    public String getStatus() {
        return status;
    }

    /**
     * The value comes back as text, not a number, so a caller that needs arithmetic must parse it
     * and handle null or non-numeric input itself.
     */
    public String getValidity_days() {
        return validity_days;
    }

    private String expiry_date;
    private String pack_id;
    private String pack_name;
    private String pack_purchase_type;
    private String pack_type;
    private String status;
    private String validity_days;

    public void setActivation_date(String activation_date) {
        this.activation_date = activation_date;
    }

    public void setExpiry_date(String expiry_date) {
        this.expiry_date = expiry_date;
    }

    public void setPack_id(String pack_id) {
        this.pack_id = pack_id;
    }

    public void setPack_name(String pack_name) {
        this.pack_name = pack_name;
    }

    public void setPack_purchase_type(String pack_purchase_type) {
        this.pack_purchase_type = pack_purchase_type;
    }

    public void setPack_type(String pack_type) {
        this.pack_type = pack_type;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setValidity_days(String validity_days) {
        this.validity_days = validity_days;
    }

}
