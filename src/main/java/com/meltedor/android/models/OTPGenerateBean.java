/*
 * Adds four string fields named cli, msisdn, otp_length and otp_text to BaseBean, each with a
 * plain accessor. Because otp_length is text, a caller that needs it as a number has to parse it
 * and handle a null value.
 */
package com.meltedor.android.models;

public class OTPGenerateBean extends BaseBean {
    private String cli;
    private String msisdn;
    private String otp_length;
    private String otp_text;

    public String getCli() {
        return cli;
    }

    public void setCli(String cli) {
        this.cli = cli;
    }

    public String getMsisdn() {
        return msisdn;
    }

    public void setMsisdn(String msisdn) {
        this.msisdn = msisdn;
    }

    public String getOtp_length() {
        return otp_length;
    }

    public void setOtp_length(String otp_length) {
        this.otp_length = otp_length;
    }

    public String getOtp_text() {
        return otp_text;
    }

    public void setOtp_text(String otp_text) {
        this.otp_text = otp_text;
    }
}
