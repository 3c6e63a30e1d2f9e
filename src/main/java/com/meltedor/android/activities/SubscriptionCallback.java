package com.meltedor.android.activities;

import android.widget.Toast;

import com.meltedor.android.models.SubscriptionBean;

import app.network.ApiResponseCallback;

import h.t;

/**
 * Handles the subscription reply for the profile screen. The profile is refreshed only when the
 * returned status is "4".
 */
class SubscriptionCallback extends ApiResponseCallback<SubscriptionBean> {
    final ProfileActivity.ProfileActivityWrapper owner;

    SubscriptionCallback(ProfileActivity.ProfileActivityWrapper wrapper) {
        owner = wrapper;
    }

    @Override
    public void onSuccess(t<SubscriptionBean> apiResponse) {
        Toast.makeText(owner.activity.context, apiResponse.a().getRespMsg(), Toast.LENGTH_SHORT).show();
        super.onSuccess(apiResponse);
        // The status is trimmed before it is compared, so " 4 " also matches. Any other status
        // leaves subscriptionUpdated unchanged.
        if (apiResponse.a() != null
                && apiResponse.a().getSubscription_status() != null
                && !apiResponse.a().getSubscription_status().trim().isEmpty()
                && apiResponse.a().getSubscription_status().trim().equals("4")) {
            owner.activity.subscriptionUpdated = true;
            owner.activity.refreshSubscription();
        }

    }


}
