/*
 * Extends BaseBean with the data returned for an OTP check: a session id, the msisdn, a nested
 * UserProfileBean, a verification flag, user id, version, email and user name. All fields except
 * user_data are strings. Accessors store and return values as given, so any field absent from the
 * source stays null.
 */
package com.meltedor.android.models;

public class OTPValidateBean extends BaseBean {
    private String session_id;
    private String msisdn;
    /**
     * A nested object rather than a string; it is null unless the source supplies it or
     * setUser_data is called.
     */
    private UserProfileBean user_data;
    /**
     * The verified flag is a String, not a boolean, so callers must compare it against the
     * expected text and treat null as its own case.
     */
    private String is_msisdn_verified;
    private String user_id;
    private String version;
    private String email_id;
    private String user_name;

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getSession_id() {
        return session_id;
    }

    public void setSession_id(String session_id) {
        this.session_id = session_id;
    }

    public String getEmail_id() {
        return email_id;
    }

    public void setEmail_id(String email_id) {
        this.email_id = email_id;
    }

    public String getMsisdn() {
        return msisdn;
    }

    public void setMsisdn(String msisdn) {
        this.msisdn = msisdn;
    }

    public UserProfileBean getUser_data() {
        return user_data;
    }

    public void setUser_data(UserProfileBean user_data) {
        this.user_data = user_data;
    }

    public String getIs_msisdn_verified() {
        return is_msisdn_verified;
    }

    public void setIs_msisdn_verified(String is_msisdn_verified) {
        this.is_msisdn_verified = is_msisdn_verified;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
