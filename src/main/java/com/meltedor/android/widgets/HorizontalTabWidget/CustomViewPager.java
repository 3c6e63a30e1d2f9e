/*
 * ViewPager whose swiping can be turned off at runtime. When swiping is disabled, both touch hooks
 * return false without reaching the superclass, so drags neither start nor continue page scrolls.
 */
package com.meltedor.android.widgets.HorizontalTabWidget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class CustomViewPager extends ViewPager {
    /**
     * Starts true, so the pager behaves like a plain ViewPager until disabled.
     */
    private boolean swipeEnabled = true;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipeEnabled(boolean enabled) {
        this.swipeEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {

        // Any exception raised by the superclass while intercepting is caught and the event is
        // treated as not intercepted.
        try {
            return swipeEnabled ? super.onInterceptTouchEvent(event) : false;
        } catch (Exception e) {
            String TAG = "";
            TAG += e.toString();
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return swipeEnabled ? super.onTouchEvent(event) : false;
    }
}
