package com.meltedor.android.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;

import com.google.android.material.tabs.TabLayout;

/**
 * TabLayout whose tabs are at least screen width / factor wide, so about factor tabs fill the
 * screen.
 */
public class CustomTabLayout extends TabLayout {
    private float factor;

    public CustomTabLayout(Context context) {
        super(context);
    }

    public CustomTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Applies to tabs added afterwards; a factor of 0 or less leaves the default width.
     */
    public void setFactor(float factor) {
        this.factor = factor;
    }

    @Override
    public void addTab(@NonNull Tab tab, int position, boolean setSelected) {
        super.addTab(tab, position, setSelected);
        if (factor > 0)
            tab.view.setMinimumWidth((int) (getResources().getDisplayMetrics().widthPixels / factor));
    }
}
