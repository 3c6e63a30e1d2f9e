/*
 * Groups the feature list, report entries and available languages from one response, each under
 * its own JSON key. The getters return the stored ArrayList references directly, and a key missing
 * from the JSON leaves its list null rather than empty.
 */
package com.meltedor.android.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class FeatureBean extends BaseBean {
    @Expose
    @SerializedName("features")
    private ArrayList<FeatureDetailBean> features;

    @Expose
    @SerializedName("reports")
    private ArrayList<ReportBean> reports;

    @Expose
    @SerializedName("languages")
    private ArrayList<LanguageBean> languages;

    public ArrayList<FeatureDetailBean> getFeatures() {
        return features;
    }

    public void setFeatures(ArrayList<FeatureDetailBean> features) {
        this.features = features;
    }

    public ArrayList<LanguageBean> getLanguages() {
        return languages;
    }

    public void setLanguages(ArrayList<LanguageBean> languages) {
        this.languages = languages;
    }

    public ArrayList<ReportBean> getReports() {
        return reports;
    }

    public void setReports(ArrayList<ReportBean> reports) {
        this.reports = reports;
    }
}
