/*
 * Adds three strings to BaseBean: subscription status, profile image and user name. The accessors
 * only store and return them, so the status is free text that callers must compare themselves.
 */
package com.meltedor.android.models;

public class ProfileBean extends BaseBean {

    private String subscription_status;
    private String profile_image;
    private String user_name;

    public String getProfile_image() {
        return profile_image;
    }

    public void setProfile_image(String profile_image) {
        this.profile_image = profile_image;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getSubscription_status() {
        return subscription_status;
    }

    public void setSubscription_status(String subscription_status) {
        this.subscription_status = subscription_status;
    }
}
