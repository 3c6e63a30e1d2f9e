/*
 * Common base for the app's fragments: it applies the stored language on creation, gives typed
 * access to the host activity, and keeps flags and a tab tag that subclasses set and read.
 */
package com.meltedor.android.fragments;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.dialogs.AppUtils;
import app.dialogs.OptionsDialog;
import app.event.AnalyticsLogger;
import app.prefs.Preferences;

import com.meltedor.android.activities.BaseActivity;

public class BaseFragment extends Fragment {

    protected AnalyticsLogger mFragmentChangeListenerInterface;
    protected boolean isCreated = false;
    /**
     * Subclasses set this once their content has been drawn, and CategoryDetailFragment checks it
     * to avoid loading twice.
     */
    protected boolean isRendered = false;
    protected BaseFragment tabsFragment;
    protected int SUBSCRIPTION_REQUEST = 2000;
    protected String currentTabTag;
    protected OptionsDialog utils;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void setFragmentChangeListenerInterface(AnalyticsLogger mFragmentChangeListenerInterface) {
        this.mFragmentChangeListenerInterface = mFragmentChangeListenerInterface;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing or blank langCode preference leaves the locale unchanged.
        String lang = Preferences.getInstance(getBaseActivity()).getString("langCode", "");
        if (lang != null && !lang.trim().isEmpty()) {
            AppUtils.setLocale(getBaseActivity(), lang);
        }
        utils = new OptionsDialog();
    }

    /**
     * Casts the host to BaseActivity, so the fragment must be attached to one; before attachment
     * getActivity returns null.
     */
    protected BaseActivity getBaseActivity() {
        return ((BaseActivity) getActivity());
    }

    public void onFragmentShown() {

    }

    public void onFragmentHidden() {
    }


    public String getCurrentTabTag() {
        // A null tag and a blank tag both come back as an empty string, so callers never get null.
        if (currentTabTag == null || currentTabTag.trim().isEmpty()) {
            return "";
        }
        return currentTabTag;
    }

    public boolean isRendered() {
        return isRendered;
    }

    public AnalyticsLogger getFragmentChangeListenerInterface() {
        return mFragmentChangeListenerInterface;
    }
}
