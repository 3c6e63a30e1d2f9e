/*
 * Holds one settings-menu entry (title, icon, action type, url and action id) that can be passed
 * between Android components as a Parcelable. writeToParcel and the private Parcel constructor
 * work as a pair: the constructor is reached only through CREATOR and reads the five fields back
 * in the same order they were written.
 */
package com.meltedor.android.models;

import android.os.Parcel;
import android.os.Parcelable;

public class SettingOptionBean implements Parcelable {


    private String menuTitle;
    private int menuIcon;
    private int actionType;
    private String url;
    private int actionId;


    public SettingOptionBean(String menuTitle, int menuIcon, int actionType, String url, int actionId) {
        this.menuTitle = menuTitle;
        this.menuIcon = menuIcon;
        this.actionType = actionType;
        this.url = url;
        this.actionId = actionId;
    }

    /**
     * Reads must keep the order and types used by writeToParcel (string, int, int, string, int);
     * reading url before actionType, for example, would shift every later value onto the wrong
     * field.
     */
    private SettingOptionBean(Parcel in) {
        menuTitle = in.readString();
        menuIcon = in.readInt();
        actionType = in.readInt();
        url = in.readString();
        actionId = in.readInt();
    }

    public int getActionId() {
        return actionId;
    }

    public int getActionType() {
        return actionType;
    }

    public int getMenuIcon() {
        return menuIcon;
    }

    public String getMenuTitle() {
        return menuTitle;
    }

    public String getUrl() {
        return url;
    }

    public void setActionId(int actionId) {
        this.actionId = actionId;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    public void setMenuIcon(int menuIcon) {
        this.menuIcon = menuIcon;
    }

    public void setMenuTitle(String menuTitle) {
        this.menuTitle = menuTitle;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(menuTitle);
        dest.writeInt(menuIcon);
        dest.writeInt(actionType);
        dest.writeString(url);
        dest.writeInt(actionId);
    }

    /**
     * The framework calls this to rebuild single instances and arrays; newArray only allocates, so
     * every slot starts null.
     */
    public static final Creator<SettingOptionBean> CREATOR = new Creator<SettingOptionBean>() {
        @Override
        public SettingOptionBean createFromParcel(Parcel in) {
            return new SettingOptionBean(in);
        }

        @Override
        public SettingOptionBean[] newArray(int size) {
            return new SettingOptionBean[size];
        }
    };

}
