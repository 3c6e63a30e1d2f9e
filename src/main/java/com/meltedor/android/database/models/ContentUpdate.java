/*
 * Plain holder of one change: an operation, a content id and an ordering, all Strings. Since
 * ordering is text, sorting it as text puts "10" before "9".
 */
package com.meltedor.android.database.models;

public class ContentUpdate {
    private String operation;

    private String content_id;

    private String ordering;

    public String getOperation() {
        return operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public String getContent_id() {
        return content_id;
    }

    public void setContent_id(String content_id) {
        this.content_id = content_id;
    }

    public String getOrdering() {
        return ordering;
    }

    public void setOrdering(String ordering) {
        this.ordering = ordering;
    }
}
