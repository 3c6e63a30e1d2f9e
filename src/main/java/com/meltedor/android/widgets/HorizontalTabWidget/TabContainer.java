package com.meltedor.android.widgets.HorizontalTabWidget;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * Row holding the tab views of TabPageIndicator, styled by the given theme attribute.
 */
public class TabContainer extends LinearLayout {

    public TabContainer(Context context, int defStyleAttr) {
        super(context, null, defStyleAttr);
    }
}
