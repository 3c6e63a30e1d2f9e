/*
 * Wraps a reply whose agendas key holds a single ContentBean, on top of the fields BaseBean
 * already carries.
 */
package com.meltedor.android.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AgendaDetailBean extends BaseBean {

    @Expose
    @SerializedName("agendas")
    private ContentBean agendas;

    public ContentBean getAgendas() {
        return agendas;
    }

    public void setAgendas(ContentBean agendas) {
        this.agendas = agendas;
    }
}
