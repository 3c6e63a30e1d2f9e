/*
 * Extends BaseBean with two string URLs, one for the full content and one for a preview. Both pass
 * through unchecked and are null until set.
 */
package com.meltedor.android.models;

public class VideoStreamBean extends BaseBean {

    private String content_url;

    public String getContent_url() {
        return content_url;
    }

    public String getPreview_url() {
        return preview_url;
    }

    private String preview_url;


    public void setContent_url(String content_url) {
        this.content_url = content_url;
    }

    public void setPreview_url(String preview_url) {
        this.preview_url = preview_url;
    }

}
