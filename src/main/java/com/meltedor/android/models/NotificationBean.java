/*
 * Carries a notification's msg text and six more string fields under short names, each with a
 * plain getter and setter and no checks, so any of them may be null. The fields have no
 * annotations, so a mapper that matches by field name must see these exact keys. Renaming a field
 * changes which key fills it.
 */
package com.meltedor.android.models;

public class NotificationBean {
    private String msg;
    private String i_thb;
    private String hd;
    private String c_tp;
    private String c_id;
    private String a_id;
    private String ar_id;

    public String getA_id() {
        return a_id;
    }

    public void setA_id(String a_id) {
        this.a_id = a_id;
    }

    public String getAr_id() {
        return ar_id;
    }

    public void setAr_id(String ar_id) {
        this.ar_id = ar_id;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getI_thb() {
        return i_thb;
    }

    public void setI_thb(String i_thb) {
        this.i_thb = i_thb;
    }

    public String getHd() {
        return hd;
    }

    public void setHd(String hd) {
        this.hd = hd;
    }

    public String getC_tp() {
        return c_tp;
    }

    public void setC_tp(String c_tp) {
        this.c_tp = c_tp;
    }

    public String getC_id() {
        return c_id;
    }

    public void setC_id(String c_id) {
        this.c_id = c_id;
    }
}
