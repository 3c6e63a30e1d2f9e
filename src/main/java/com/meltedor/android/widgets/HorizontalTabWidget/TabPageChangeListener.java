package com.meltedor.android.widgets.HorizontalTabWidget;

import androidx.viewpager.widget.ViewPager;

/**
 * This interface provides necessary listener event to know about change in the current
 * tab.
 */
public interface TabPageChangeListener extends ViewPager.OnPageChangeListener {
}
