/*
 * Shows the settings menu as a vertical list of options taken from the fragment arguments. Item
 * clicks are forwarded to a listener that the host supplies. The soft keyboard is hidden each time
 * the list becomes visible to the user.
 */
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

public class SettingListFragment extends BaseFragment {
    private ArrayList<SettingOptionBean> settingOptions;
    /**
     * Passed to the adapter when the view is built, so setClickListener must be called before
     * onCreateView for clicks to reach the host.
     */
    private ClickTracker clickListener;

    private void setupMenu(View view) {
        RecyclerView rvSettingOpt = (RecyclerView) view.findViewById(R.id.settings_menu);
        // The adapter gets both the options read in onCreate and the click listener, so each must
        // be set before this point.
        SettingOptionAdapter settingOptionAdapter = new SettingOptionAdapter(settingOptions, clickListener);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(requireActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvSettingOpt.setLayoutManager(linearLayoutManager);
        rvSettingOpt.setAdapter(settingOptionAdapter);
        rvSettingOpt.addItemDecoration(new ItemSpacingDecoration(requireActivity()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        isCreated = true;
        View view = LayoutInflater.from(requireActivity()).inflate(R.layout.fragment_setting_list, viewGroup, false);

        setupMenu(view);
        return view;
    }

    public void setClickListener(ClickTracker clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments holding a settingOptions list. Without any arguments this call
        // throws.
        settingOptions = getArguments().getParcelableArrayList("settingOptions");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // When the list is shown again, e.g. back from the report form, the soft keyboard is
        // dismissed. Each link in the chain is null-checked, because the focus or its window token
        // may be absent.
        if (isVisibleToUser) {
            if (getActivity() != null && requireActivity().getCurrentFocus() != null && requireActivity().getCurrentFocus().getWindowToken() != null) {
                InputMethodManager inputManager = (InputMethodManager)
                        requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(requireActivity().getCurrentFocus().getWindowToken(), 0);
            }
        }
    }
}
