/*
 * Shows the server's response message after a subscription request and, when the returned
 * subscription status trims to "4", sets the owning ProfileActivity's polling flag and starts its
 * polling.
 */
package com.meltedor.android.activities;

import android.widget.Toast;

import com.meltedor.android.models.SubscriptionBean;

import app.network.ApiResponseCallback;

import retrofit2.Response;

class SubscriptionCallback extends ApiResponseCallback<SubscriptionBean> {
    final ProfileActivity owner;

    SubscriptionCallback(ProfileActivity wrapper) {
        owner = wrapper;
    }

    @Override
    public void onSuccess(Response<SubscriptionBean> apiResponse) {
        Toast.makeText(owner.context, apiResponse.body().getRespMsg(), Toast.LENGTH_SHORT).show();
        super.onSuccess(apiResponse);
        // A null body, a null status or a blank status all skip polling.
        if (apiResponse.body() != null
                && apiResponse.body().getSubscription_status() != null
                && !apiResponse.body().getSubscription_status().trim().isEmpty()
                && apiResponse.body().getSubscription_status().trim().equals("4")) {
            owner.isPolling = true;
            owner.startPolling();
        }

    }


}
