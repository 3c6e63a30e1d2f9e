/*
 * Handles a successful reply for the setting-report screen. It shows the reply's message as a
 * short toast, then goes back through the fragment's activity, so the screen closes once the
 * report is accepted.
 */
package com.meltedor.android.fragments;

import android.widget.Toast;

import com.meltedor.android.models.BaseBean;

import app.network.ApiResponseCallback;

import retrofit2.Response;

class SettingReportCallback extends  ApiResponseCallback<BaseBean> {
    final SettingReportFragment fragment;

    SettingReportCallback(SettingReportFragment fragment)
    {
        super();
        this.fragment = fragment;

    }

    @Override
    public void onSuccess(Response<BaseBean> response)
    {
        super.onSuccess(response);
        Toast.makeText(fragment.getBaseActivity(), response.body().getRespMsg(), Toast.LENGTH_SHORT).show();
        fragment.getBaseActivity().onBackPressed();
    }
}
