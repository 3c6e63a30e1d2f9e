/*
 * Lists one category of an artist's content as a page of the artist pager, using the catId,
 * artistId and count arguments set by newInstance. Loading waits until the page is created and
 * visible: initViews or setUserVisibleHint calls loadData, which requests the category (request
 * tag 17) unless the data is already held. The response callback stores the resulting
 * ArtistSubBean. showResult then either fills a vertical list through SearchCategoryAdapter or
 * shows the no-result text.
 */
package com.meltedor.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.meltedor.android.R;
import com.meltedor.android.models.ArtistSubBean;
import com.meltedor.android.widgets.TextView.IntroBoldRegularTextView;

import app.adapters.SearchCategoryAdapter;
import app.event.ClickTracker;
import app.network.ApiClient;
import app.network.ApiResponseCallback;
import app.prefs.Preferences;

import retrofit2.Response;

public class ArtistMusicFragment extends BaseFragment {

    private RecyclerView rvContent;
    private IntroBoldRegularTextView tvNoResult;
    private String artistId, categoryId;
    private ArtistSubBean artistBean;
    /**
     * Taken from the "count" argument and handed to SearchCategoryAdapter; it stays 0 when the
     * argument is absent.
     */
    private int renderingCount;
    /**
     * Click tracker passed to newInstance for this page only.
     */
    private ClickTracker mListener;

    public static ArtistMusicFragment newInstance(String catId, String artistId,
                                                  ClickTracker clickTracker, int count) {
        ArtistMusicFragment fragment = new ArtistMusicFragment();
        Bundle bundle = new Bundle();
        bundle.putString("catId", catId);
        bundle.putString("artistId", artistId);
        bundle.putInt("count", count);
        // The listener is stored in the field directly, not in the arguments bundle.
        fragment.mListener = clickTracker;
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("artistId")) {
                artistId = bundle.getString("artistId");
            }
            if (bundle.containsKey("catId")) {
                categoryId = bundle.getString("catId");
            }
            if (bundle.containsKey("count")) {
                renderingCount = bundle.getInt("count");
            }
        }
        isCreated = true;
        View view = LayoutInflater.from(getBaseActivity()).inflate(R.layout.fragment_artist_music,
                null);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        rvContent = (RecyclerView) view.findViewById(R.id.category_list);
        tvNoResult = (IntroBoldRegularTextView) view.findViewById(R.id.tv_no_result);
        // Loads now only under these conditions. Otherwise setUserVisibleHint() loads on first
        // visibility.
        if (getUserVisibleHint() && isCreated && !isRendered) {
            loadData();
        }
    }

    /**
     * When data is already held it is shown directly, and the network is not used.
     */
    private void loadData() {
        if (artistBean == null) {
            ApiClient.createService(getBaseActivity(), false,
                    false, false).getArtistsCategory(17, "get_artists_category",
                    Preferences.getInstance(getBaseActivity()).getString("appKey"),
                    Preferences.getInstance(getBaseActivity()).getString("userId"),
                    "1",
                    Preferences.getInstance(getBaseActivity()).getString("sessionId"),
                    Preferences.getInstance(getBaseActivity()).getString("langId"),
                    artistId, categoryId).enqueue(responseCallBack);
        } else showResult();
        // Set right after the request is queued, before any reply arrives, so a later visibility
        // change never sends a second request, even if this one fails.
        isRendered = true;
    }

    private void showResult() {
        // A null list and an empty list both lead to the no-result text.
        if (artistBean.getArtistDataList() != null && !artistBean.getArtistDataList().isEmpty()) {
            rvContent.setVisibility(View.VISIBLE);
            tvNoResult.setVisibility(View.GONE);
            setupRecyclerView();
        } else {
            rvContent.setVisibility(View.GONE);
            tvNoResult.setVisibility(View.VISIBLE);
        }
    }

    private void setupRecyclerView() {
        LinearLayoutManager manager = new LinearLayoutManager(getBaseActivity());
        manager.setOrientation(RecyclerView.VERTICAL);
        rvContent.setLayoutManager(manager);
        SearchCategoryAdapter adapter = new SearchCategoryAdapter(getBaseActivity(), mListener,
                artistBean.getArtistDataList(), true, artistId, renderingCount);
        rvContent.setAdapter(adapter);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isCreated && !isRendered) {
            loadData();
        }
    }

    private ApiResponseCallback responseCallBack = new ApiResponseCallback() {
        @Override
        public void onErrorResponse(Response apiResponse) {
            super.onErrorResponse(apiResponse);
            // Only replies to requests tagged 17 are handled; for those, an error switches to the
            // no-result text.
            if (Integer.parseInt(apiResponse.raw().request().header("header_tag")) == 17) {
                rvContent.setVisibility(View.GONE);
                tvNoResult.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onSuccess(Response apiResponse) {
            super.onSuccess(apiResponse);
            if (Integer.parseInt(apiResponse.raw().request().header("header_tag")) == 17) {
                // The body is cast to ArtistSubBean and kept, so later calls to loadData render it
                // without another request.
                artistBean = (ArtistSubBean) apiResponse.body();
                showResult();
            }
        }
    };
}
