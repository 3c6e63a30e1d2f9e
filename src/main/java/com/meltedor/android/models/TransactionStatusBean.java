/*
 * Extends BaseBean with the outcome of a transaction: transaction and subscription status,
 * operation type, pack id, price, validity, expiry date and a free-pack message. Every value is a
 * String passed through unchanged, so status comparison and date or price parsing happen in the
 * code that reads it.
 */
package com.meltedor.android.models;

public class TransactionStatusBean extends BaseBean {

    private String expiry_date;

    public String getExpiry_date() {
        return expiry_date;
    }

    public String getFree_pack_msg() {
        return free_pack_msg;
    }

    public String getOperation_type() {
        return operation_type;
    }

    public String getPack_id() {
        return pack_id;
    }

    public String getPrice() {
        return price;
    }

    public String getSubscription_status() {
        return subscription_status;
    }

    /**
     * Transaction status and subscription status are separate fields, and neither is derived from
     * the other here.
     */
    public String getTransaction_status() {
        return transaction_status;
    }

    public String getValidity() {
        return validity;
    }

    private String free_pack_msg;
    private String operation_type;
    private String pack_id;
    private String price;
    private String subscription_status;
    private String transaction_status;
    private String validity;



    public void setExpiry_date(String expiry_date) {
        this.expiry_date = expiry_date;
    }

    public void setFree_pack_msg(String free_pack_msg) {
        this.free_pack_msg = free_pack_msg;
    }

    public void setOperation_type(String operation_type) {
        this.operation_type = operation_type;
    }

    public void setPack_id(String pack_id) {
        this.pack_id = pack_id;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setSubscription_status(String subscription_status) {
        this.subscription_status = subscription_status;
    }

    public void setTransaction_status(String transaction_status) {
        this.transaction_status = transaction_status;
    }

    public void setValidity(String validity) {
        this.validity = validity;
    }

}
