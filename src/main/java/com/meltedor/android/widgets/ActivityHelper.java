package com.meltedor.android.widgets;

import android.app.Activity;

/**
 * Holds the activity it is created for.
 */
public class ActivityHelper {
    private final Activity activity;

    public ActivityHelper(Activity activity) {
        this.activity = activity;
    }
}
