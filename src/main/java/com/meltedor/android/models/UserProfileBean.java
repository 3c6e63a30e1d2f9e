/*
 * Holds a user's profile in sixteen string fields: identity values (user id, name, email, msisdn,
 * profile image, language id), verification and push-notification flags, a free-subscription flag,
 * and the current pack with its subscription status and expiry date. It does not extend BaseBean
 * and has no constructor or logic, so each getter returns exactly what its setter stored, or null
 * by default.
 */
package com.meltedor.android.models;

public class UserProfileBean {
    private String email;

    public String getEmail() {
        return email;
    }

    public String getExpiry_date() {
        return expiry_date;
    }

    /**
     * Flag-like values such as this one, the two verification fields and push_notify_enabled are
     * Strings, not booleans, so callers must compare text and decide for themselves how to treat
     * null.
     */
    public String getHas_free_subs() {
        return has_free_subs;
    }

    public String getIs_email_verified() {
        return is_email_verified;
    }

    public String getIs_msisdn_verified() {
        return is_msisdn_verified;
    }

    public String getMsisdn() {
        return msisdn;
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

    public String getProfile_image() {
        return profile_image;
    }

    public String getPush_notify_enabled() {
        return push_notify_enabled;
    }

    public String getSubscription_status() {
        return subscription_status;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getUser_lang_id() {
        return user_lang_id;
    }

    public String getUser_name() {
        return user_name;
    }

    /**
     * These pack and subscription fields match names in SubscribedPackBean but are held
     * independently, so setting one object never changes the other.
     */
    private String expiry_date;
    private String has_free_subs;
    private String is_email_verified;
    private String is_msisdn_verified;
    private String msisdn;
    private String pack_id;
    private String pack_name;
    private String pack_purchase_type;
    private String pack_type;
    private String profile_image;
    private String push_notify_enabled;
    private String subscription_status;
    private String user_id;
    private String user_lang_id;
    private String user_name;


    public void setEmail(String email) {
        this.email = email;
    }

    public void setExpiry_date(String expiry_date) {
        this.expiry_date = expiry_date;
    }

    public void setHas_free_subs(String has_free_subs) {
        this.has_free_subs = has_free_subs;
    }

    public void setIs_email_verified(String is_email_verified) {
        this.is_email_verified = is_email_verified;
    }

    public void setIs_msisdn_verified(String is_msisdn_verified) {
        this.is_msisdn_verified = is_msisdn_verified;
    }

    public void setMsisdn(String msisdn) {
        this.msisdn = msisdn;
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

    public void setProfile_image(String profile_image) {
        this.profile_image = profile_image;
    }

    public void setPush_notify_enabled(String push_notify_enabled) {
        this.push_notify_enabled = push_notify_enabled;
    }

    public void setSubscription_status(String subscription_status) {
        this.subscription_status = subscription_status;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public void setUser_lang_id(String user_lang_id) {
        this.user_lang_id = user_lang_id;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

}
