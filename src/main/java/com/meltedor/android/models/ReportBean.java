/*
 * Pairs a report's id with its identifier text, both plain strings with accessors. Its toString
 * returns the identifier, so concatenation or any display that calls toString shows that text
 * instead of the default object name.
 */
package com.meltedor.android.models;

public class ReportBean {

    private String report_id;
    private String report_identifier;

    public String getReport_id() {
        return report_id;
    }

    public void setReport_id(String report_id) {
        this.report_id = report_id;
    }

    public String getReport_identifier() {
        return report_identifier;
    }

    public void setReport_identifier(String report_identifier) {
        this.report_identifier = report_identifier;
    }

    /**
     * Returns the identifier as stored, which is null if it was never set.
     */
    @Override
    public String toString() {
        return report_identifier;
    }
}
