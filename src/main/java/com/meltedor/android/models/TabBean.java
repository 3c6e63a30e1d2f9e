/*
 * Describes one tab with a string id, name and tutorial text, plus two int icon values, one for
 * the active state and one for the inactive state. There are no constructor arguments and no
 * checks, so the strings start null and the icons start at 0.
 */
package com.meltedor.android.models;

public class TabBean {

    private String tabId;
    private String tabName;
    private String tabTutorial;
    private int activeTabIcon;
    private int inactiveTabIcon;

    public int getActiveTabIcon() {
        return activeTabIcon;
    }

    public int getInactiveTabIcon() {
        return inactiveTabIcon;
    }

    public String getTabId() {
        return tabId;
    }

    public String getTabName() {
        return tabName;
    }

    public String getTabTutorial() {
        return tabTutorial;
    }

    public void setActiveTabIcon(int activeTabIcon) {
        this.activeTabIcon = activeTabIcon;
    }

    public void setInactiveTabIcon(int inactiveTabIcon) {
        this.inactiveTabIcon = inactiveTabIcon;
    }

    public void setTabId(String tabId) {
        this.tabId = tabId;
    }

    public void setTabName(String tabName) {
        this.tabName = tabName;
    }

    public void setTabTutorial(String tabTutorial) {
        this.tabTutorial = tabTutorial;
    }

}
