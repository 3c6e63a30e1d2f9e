/*
 * Holds a language's id, display name and code as strings, with plain accessors. The field names
 * are written in snake_case, so a mapper that matches keys by field name fills them without
 * annotations.
 */
package com.meltedor.android.models;

public class LanguageBean {
    private String lang_id;
    private String lang_name;
    private String lang_code;

    public String getLang_id() {
        return lang_id;
    }

    public void setLang_id(String lang_id) {
        this.lang_id = lang_id;
    }

    public String getLang_name() {
        return lang_name;
    }

    public void setLang_name(String lang_name) {
        this.lang_name = lang_name;
    }

    public String getLang_code() {
        return lang_code;
    }

    public void setLang_code(String lang_code) {
        this.lang_code = lang_code;
    }
}
