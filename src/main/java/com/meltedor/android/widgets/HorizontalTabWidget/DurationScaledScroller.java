package com.meltedor.android.widgets.HorizontalTabWidget;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * Scroller that stretches or shrinks every scroll's duration by one factor, so animated scrolls
 * run slower or faster without changing their distance.
 */
public class DurationScaledScroller extends Scroller {

    private double durationScale = 1.0;

    public DurationScaledScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    public void setDurationScale(double scale) {
        durationScale = scale;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // With a 250 ms request and scale 2.0 the scroll lasts 500 ms; the cast drops any
        // fraction.
        double scaledDuration = duration * durationScale;
        super.startScroll(startX, startY, dx, dy, (int) scaledDuration);
    }
}
