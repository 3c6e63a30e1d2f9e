/*
 * Shows a single push-notification switch, set from the is_notification_enable preference. The
 * choice goes to the server only when the view is destroyed and differs from the stored value. The
 * preference changes only after the server replies with success.
 */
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

import retrofit2.Response;

public class SettingNotificationFragment extends BaseFragment {

    private Switch notificationSwitch;

    private void setupSwitch(View view) {
        notificationSwitch = (Switch) view.findViewById(R.id.push_noification_switch);
        notificationSwitch.setChecked(Preferences.getInstance(requireActivity()).getBoolean("is_notification_enable"));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Comparing with the stored value avoids a request when the user toggled back to the
        // original state.
        if (notificationSwitch.isChecked() != Preferences.getInstance(requireActivity()).getBoolean("is_notification_enable")) {
            ApiClient.createService(requireActivity(), false, false, false).notificationSetting(40, "update_notification_status",
                    Preferences.getInstance(requireActivity()).getString("appKey"),
                    Preferences.getInstance(requireActivity()).getString("userId"),
                    "1",
                    Preferences.getInstance(requireActivity()).getString("sessionId"),
                    Preferences.getInstance(requireActivity()).getString("langId"),
                    notificationSwitch.isChecked() ? "1" : "0").enqueue(new ApiResponseCallback<BaseBean>() {
                @Override
                public void onSuccess(Response<BaseBean> response) {
                    super.onSuccess(response);
                    // Uses the switch's context, since the fragment may be detached by the time
                    // the reply arrives and requireActivity would then throw.
                    Preferences.getInstance(notificationSwitch.getContext()).putBoolean("is_notification_enable", notificationSwitch.isChecked());
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        isCreated = true;
        View view = LayoutInflater.from(requireActivity()).inflate(R.layout.fragment_setting_notification, viewGroup, false);
        setupSwitch(view);
        return view;
    }
}
