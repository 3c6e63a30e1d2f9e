/*
 * Holds an agenda's name and id as Gson reads them from the agenda_name and agenda_id keys. Both
 * stay strings and are null when the key is absent.
 */
package com.meltedor.android.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AgendaBean {

    @Expose
    @SerializedName("agenda_name")
    private String agendaName;
    @Expose
    @SerializedName("agenda_id")
    private String id;

    public String getAgendaName()
    {
        return agendaName;
    }
    public String getId()
    {
        return id;
    }

    public void setAgendaName(String agendaName)
    {
        this.agendaName=agendaName;
    }

    public void setId(String id) {
        this.id = id;
    }
}
