package com.meltedor.android.widgets.HorizontalTabWidget;

/**
 * This interface provides necessary listener event to know about change in the current
 * tab.
 */
public interface TabPageChangeListener extends c.s.a.b_2.j {
}
