package com.meltedor.android.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.meltedor.android.R;
import com.meltedor.android.models.SettingOptionBean;

import app.adapters.SettingOptionAdapter;
import app.event.ClickTracker;
import com.meltedor.android.widgets.ItemSpacingDecoration;

import java.util.ArrayList;

/**
 * The option list comes from the arguments. Clicks go to whatever listener was set through
 * setClickListener.
 */
public class SettingListFragment extends BaseFragment {
    private ArrayList<SettingOptionBean> settingOptions;
    private ClickTracker clickListener;

    private void setupMenu(View view) {
        RecyclerView rvSettingOpt = (RecyclerView) view.findViewById(R.id.settings_menu);
        SettingOptionAdapter settingOptionAdapter = new SettingOptionAdapter(settingOptions, clickListener);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(i0());
        linearLayoutManager.j(LinearLayoutManager.VERTICAL);
        rvSettingOpt.setLayoutManager(linearLayoutManager);
        rvSettingOpt.setAdapter(settingOptionAdapter);
        rvSettingOpt.a(new ItemSpacingDecoration(i0()));
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        isCreated = true;
        View view = LayoutInflater.from(i0()).inflate(R.layout.fragment_setting_list, viewGroup, false);

        setupMenu(view);
        return view;
    }

    /**
     * The listener must be set before the view is built, because the adapter captures it once in
     * setupMenu.
     */
    public void setClickListener(ClickTracker clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void c(Bundle savedInstanceState) {
        super.c(savedInstanceState);
        // The arguments must contain "settingOptions", or the adapter receives null.
        settingOptions = j().getParcelableArrayList("settingOptions");
    }

    @Override
    public void h(boolean hidden) {
        super.h(hidden);
        // On hide, the soft keyboard is dismissed. Each link in the chain is null-checked, because
        // the focus or its window token may be absent.
        if (hidden) {
            if (i0() != null && i0().getCurrentFocus() != null && i0().getCurrentFocus().getWindowToken() != null) {
                InputMethodManager inputManager = (InputMethodManager)
                        i0().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(i0().getCurrentFocus().getWindowToken(), 0);
            }
        }
    }
}
