/*
 * Holds the response fields shared by the subclasses, the user message, success code and API name,
 * which Gson fills from their JSON keys as plain strings with no parsing or checks. It is not
 * Parcelable, and none of the shown Parcelable subclasses write these fields.
 */
package com.meltedor.android.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BaseBean {

    @Expose
    @SerializedName("user_message")
    private String respMsg;

    @Expose
    @SerializedName("success_code")
    private String successCode;

    @Expose
    @SerializedName("api_name")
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
