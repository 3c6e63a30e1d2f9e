package com.meltedor.android.models;

import d.c.b.v.a;
import d.c.b.v.c_2;

/**
 * Response fields shared by the beans that extend it. None of the Parcelable subclasses write
 * these three fields to a parcel.
 */
public class BaseBean {

    @a
    @c_2("user_message")
    private String respMsg;

    @a
    @c_2("success_code")
    private String successCode;

    @a
    @c_2("api_name")
    private String apiName;

    public String getApiName() {
        return apiName;
    }

    public void setApiName(String apiName) {
        this.apiName = apiName;
    }

    public String getRespMsg() {
        return respMsg;
    }

    public void setRespMsg(String respMsg) {
        this.respMsg = respMsg;
    }

    public String getSuccessCode() {
        return successCode;
    }

    public void setSuccessCode(String successCode) {
        this.successCode = successCode;
    }
}
