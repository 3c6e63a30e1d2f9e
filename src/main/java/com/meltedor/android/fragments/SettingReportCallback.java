package com.meltedor.android.fragments;

import android.widget.Toast;

import com.meltedor.android.models.BaseBean;

import app.network.ApiResponseCallback;

import h.t;

/**
 * On success, shows the response message as a short toast, then calls onBackPressed on the
 * fragment's activity.
 */
class SettingReportCallback extends  ApiResponseCallback<BaseBean> {
    final SettingReportFragment fragment;

    SettingReportCallback(SettingReportFragment fragment)
    {
        super();
        this.fragment = fragment;

    }

    @Override
    public void onSuccess(t<BaseBean> response)
    {
        super.onSuccess(response);
        Toast.makeText(fragment.getBaseActivity(), response.a().getRespMsg(), Toast.LENGTH_SHORT).show();
        fragment.getBaseActivity().onBackPressed();
    }
}
