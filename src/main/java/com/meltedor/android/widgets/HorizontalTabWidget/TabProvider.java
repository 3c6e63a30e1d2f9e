/*
 * Supplies icons, selected icons, tab ids and showcase text for each tab position.
 */
package com.meltedor.android.widgets.HorizontalTabWidget;

public interface TabProvider {
     public int getIconRes(int id);
     public int getSelectedIconRes(int id);
     public String getTabId(int id);
     public String getShowcaseTag(int id);
}
