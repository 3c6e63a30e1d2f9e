/*
 * Holds the device-registration response, which says whether an app update is mandatory or
 * optional and gives the download address. The flags stay as raw strings, so callers decide which
 * values count as set.
 */
package com.meltedor.android.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DeviceRegistrationBean extends BaseBean {

    /**
     * A string, not a boolean; no conversion happens here.
     */
    @SerializedName("is_mandatory_update")
    @Expose
    private String isMandatoryUpdate;

    @SerializedName("is_discretionary_update")
    @Expose
    private String isDiscretionaryUpdate;

    @SerializedName("download_url")
    @Expose
    private String updateUrl;

    public String getIsMandatoryUpdate() {
        return isMandatoryUpdate;
    }

    public void setIsMandatoryUpdate(String isMandatoryUpdate) {
        this.isMandatoryUpdate = isMandatoryUpdate;
    }

    public String getIsDiscretionaryUpdate() {
        return isDiscretionaryUpdate;
    }

    public void setIsDiscretionaryUpdate(String isDiscretionaryUpdate) {
        this.isDiscretionaryUpdate = isDiscretionaryUpdate;
    }

    public String getUpdateUrl() {
        return updateUrl;
    }

    public void setUpdateUrl(String updateUrl) {
        this.updateUrl = updateUrl;
    }
}
