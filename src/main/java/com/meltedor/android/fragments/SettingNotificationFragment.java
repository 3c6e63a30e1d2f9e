package com.meltedor.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;

import com.meltedor.android.R;
import com.meltedor.android.models.BaseBean;

import app.network.ApiClient;
import app.network.ApiResponseCallback;
import app.prefs.Preferences;

import h.t;

/**
 * The switch state is sent to the server only from R(), and only when it differs from the stored
 * value.
 */
public class SettingNotificationFragment extends BaseFragment {

    private Switch notificationSwitch;

    private void setupSwitch(View view) {
        notificationSwitch = (Switch) view.findViewById(R.id.push_noification_switch);
        notificationSwitch.setChecked(Preferences.getInstance(i0()).getBoolean("is_notification_enable"));
    }

    @Override
    public void R() {
        super.R();
        // The switch is sent as "1" or "0". The stored flag changes only on success, so after a
        // failure the next call retries the request.
        if (notificationSwitch.isChecked() != Preferences.getInstance(i0()).getBoolean("is_notification_enable")) {
            ApiClient.createService(i0(), false, false, false).notificationSetting(40, "update_notification_status",
                    Preferences.getInstance(i0()).getString("appKey"),
                    Preferences.getInstance(i0()).getString("userId"),
                    "1",
                    Preferences.getInstance(i0()).getString("sessionId"),
                    Preferences.getInstance(i0()).getString("langId"),
                    notificationSwitch.isChecked() ? "1" : "0").a(new ApiResponseCallback<BaseBean>() {
                @Override
                public void onSuccess(t<BaseBean> response) {
                    super.onSuccess(response);
                    // This reads the switch when the response arrives, not when the request was
                    // sent.
                    Preferences.getInstance(i0()).putBoolean("is_notification_enable", notificationSwitch.isChecked());
                }
            });
        }
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        isCreated = true;
        View view = LayoutInflater.from(i0()).inflate(R.layout.fragment_setting_notification, viewGroup, false);
        setupSwitch(view);
        return view;
    }
}
