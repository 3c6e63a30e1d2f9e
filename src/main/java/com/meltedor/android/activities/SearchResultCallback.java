/*
 * Handles the search API response by offering a playlist chooser for the single searched
 * ContentBean, using the returned content list; errors go to the base callback unchanged.
 */
package com.meltedor.android.activities;

import com.meltedor.android.models.CollectionDataBean;
import com.meltedor.android.models.ContentBean;

import app.network.ApiResponseCallback;

import retrofit2.Response;

import java.util.ArrayList;

class SearchResultCallback extends ApiResponseCallback<CollectionDataBean> {
    final SearchActivity activity;
    final ContentBean content;

    SearchResultCallback(SearchActivity searchActivity, ContentBean searchContent) {
        activity = searchActivity;
        content = searchContent;
    }

    @Override
    public void onErrorResponse(Response<CollectionDataBean> apiResponse) {
        super.onErrorResponse(apiResponse);
    }

    @Override
    public void onSuccess(Response<CollectionDataBean> apiResponse) {
        // The chooser takes a list, so the one item is wrapped in a list of capacity 1.
        ArrayList<ContentBean> contentBeans = new ArrayList<>(1);
        contentBeans.add(content);
        activity.helper.showPlaylistChooser(contentBeans, apiResponse.body().getContentList(), activity.context);
        super.onSuccess(apiResponse);
    }
}
