/*
 * Holds the result of a download check as plain strings: subscription and pay-per-content flags,
 * price, file size, content URL and whether the download is allowed. Its fields carry no
 * @SerializedName, so under Gson's default naming each JSON key must match a field name exactly,
 * underscores included.
 */
package com.meltedor.android.models;

public class DownloadValidityBean extends BaseBean {

    /**
     * Each flag is stored as received and not interpreted, so comparing it with a value such as
     * "1" or "true" is left to the caller.
     */
    private String is_subscribed;
    private String is_send_file;
    private String price;
    private String content_url;
    private String file_size;
    private String is_pay_per_content;
    private String is_valid_download;

    /**
     * The accessor names keep the underscored field names instead of camel case.
     */
    public String getContent_url() {
        return content_url;
    }

    public void setContent_url(String content_url) {
        this.content_url = content_url;
    }

    public String getFile_size() {
        return file_size;
    }

    public void setFile_size(String file_size) {
        this.file_size = file_size;
    }

    public String getIs_pay_per_content() {
        return is_pay_per_content;
    }

    public void setIs_pay_per_content(String is_pay_per_content) {
        this.is_pay_per_content = is_pay_per_content;
    }

    public String getIs_send_file() {
        return is_send_file;
    }

    public void setIs_send_file(String is_send_file) {
        this.is_send_file = is_send_file;
    }

    public String getIs_subscribed() {
        return is_subscribed;
    }

    public void setIs_subscribed(String is_subscribed) {
        this.is_subscribed = is_subscribed;
    }

    public String getIs_valid_download() {
        return is_valid_download;
    }
    public void setIs_valid_download(String is_valid_download) {
        this.is_valid_download = is_valid_download;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }


}
