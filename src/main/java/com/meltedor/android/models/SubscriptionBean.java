/*
 * Extends BaseBean with four strings about a subscription: its status, a free-pack message, a
 * price and a validity. Price and validity stay as text, so no currency or unit handling happens
 * here, and each getter returns null until its setter runs.
 */
package com.meltedor.android.models;

public class SubscriptionBean extends BaseBean {
    private String subscription_status;

    public String getFree_pack_msg() {
        return free_pack_msg;
    }

    public String getPrice() {
        return price;
    }

    public String getSubscription_status() {
        return subscription_status;
    }

    public String getValidity() {
        return validity;
    }

    private String free_pack_msg;
    private String price;
    private String validity;

    public void setFree_pack_msg(String free_pack_msg) {
        this.free_pack_msg = free_pack_msg;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setSubscription_status(String subscription_status) {
        this.subscription_status = subscription_status;
    }

    public void setValidity(String validity) {
        this.validity = validity;
    }

}
