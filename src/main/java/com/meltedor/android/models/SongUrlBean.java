/*
 * Adds three plain strings to whatever BaseBean supplies: a content SMIL file value, a preview
 * SMIL file value and a version. They are stored without checks and read null until set.
 */
package com.meltedor.android.models;

public class SongUrlBean extends BaseBean {
    private String content_smil_file;

    public String getContent_smil_file() {
        return content_smil_file;
    }

    private String version;

    public String getPreview_smil_file() {
        return preview_smil_file;
    }

    private String preview_smil_file;



    public String getVersion() {
        return version;
    }

    public void setContent_smil_file(String content_smil_file) {
        this.content_smil_file = content_smil_file;
    }

    public void setPreview_smil_file(String preview_smil_file) {
        this.preview_smil_file = preview_smil_file;
    }

    public void setVersion(String version) {
        this.version = version;
    }

}
