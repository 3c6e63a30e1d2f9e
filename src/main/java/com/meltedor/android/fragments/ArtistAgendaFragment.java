/*
 * Lists one artist's agenda entries, fetched once from the get_agendas service using the artist id
 * from the arguments, in a RecyclerView. A load starts on the first visible hint after the view
 * exists, either in setUserVisibleHint or in bindViews when the fragment was already visible. The
 * shared responseCallBack checks request tag 16 before storing the body in eventData.
 * scheduleRender then shows the list or the empty text after 200 ms.
 */
package com.meltedor.android.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.meltedor.android.R;
import com.meltedor.android.models.ArtistSubBean;
import com.meltedor.android.widgets.TextView.IntroBoldRegularTextView;

import app.adapters.AgendaAdapter;
import app.event.ClickTracker;
import app.network.ApiClient;
import app.network.ApiResponseCallback;
import app.prefs.Preferences;

import retrofit2.Response;

public class ArtistAgendaFragment extends BaseFragment {
    private ClickTracker mListener;
    private String artistId;
    private RecyclerView rvEvents;
    private IntroBoldRegularTextView tvNoResult;
    private AgendaAdapter mAdapter;
    private ArtistSubBean eventData;
    private Handler handler;

    public static ArtistAgendaFragment newInstance(String artistId, ClickTracker listener) {
        ArtistAgendaFragment fragment = new ArtistAgendaFragment();
        Bundle args = new Bundle();
        args.putString("artistId", artistId);
        // Only artistId goes into the arguments; the click listener is stored directly on the new
        // instance and handed to the adapter later.
        fragment.mListener = listener;
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey("artistId")) {
                artistId = args.getString("artistId");
            }
        }
        isCreated = true;
        View view = LayoutInflater.from(getBaseActivity()).inflate(R.layout.fragment_artist_album, container, false);
        bindViews(view);
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisible) {
        super.setUserVisibleHint(isVisible);
        if (isVisible && isCreated && !isRendered) {
            fetchAgendas("0", 16, true);
        }
    }

    /**
     * isRendered is set as soon as the request is enqueued, so later visible hints never fetch
     * again, whatever the outcome.
     */
    private void fetchAgendas(String page, int webServiceTag, boolean isRealTime) {
        if (eventData == null) {
            ApiClient.createService(getBaseActivity(), false, false, isRealTime).getAgendas(webServiceTag, "get_agendas", Preferences.getInstance(getBaseActivity()).getString("appKey"), Preferences.getInstance(getBaseActivity()).getString("userId"), "1", Preferences.getInstance(getBaseActivity()).getString("sessionId"), Preferences.getInstance(getBaseActivity()).getString("langId"), artistId, page, "0").enqueue(responseCallBack);
        } else {
            // With data already cached, only the render is repeated.
            scheduleRender();
        }
        isRendered = true;
    }

    private void bindViews(View v) {
        rvEvents = v.findViewById(R.id.category_list);
        tvNoResult = v.findViewById(R.id.tv_no_result);
        if (getUserVisibleHint() && isCreated && !isRendered) {
            fetchAgendas("0", 16, true);
        }
    }

    /**
     * Waits 200 ms on the handler, then skips everything if the fragment has lost its activity.
     */
    private void scheduleRender() {
        if (handler == null) handler = new Handler();
        handler.postDelayed(() -> {
            if (getBaseActivity() == null) return;
            if (eventData.getAgendaList() != null && !eventData.getAgendaList().isEmpty()) {
                rvEvents.setVisibility(View.VISIBLE);
                tvNoResult.setVisibility(View.GONE);
                setupAdapter();
            } else {
                rvEvents.setVisibility(View.GONE);
                tvNoResult.setVisibility(View.VISIBLE);
            }
        }, 200);
    }

    private void setupAdapter() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getBaseActivity());
        layoutManager.setOrientation(OrientationHelper.VERTICAL);
        rvEvents.setLayoutManager(layoutManager);
        mAdapter = new AgendaAdapter(getBaseActivity(), mListener, eventData.getAgendaList(), rvEvents, 0);
        rvEvents.setAdapter(mAdapter);
    }

    private ApiResponseCallback responseCallBack = new ApiResponseCallback() {
        @Override
        public void onErrorResponse(Response response) {
            super.onErrorResponse(response);
            // The request tag travels in the "header_tag" request header
            if (Integer.parseInt(response.raw().request().header("header_tag")) == 16) {
                // Responses with another tag leave the views unchanged. For tag 16, the error
                // shows the empty text instead of the list.
                rvEvents.setVisibility(View.GONE);
                tvNoResult.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onSuccess(Response response) {
            super.onSuccess(response);
            // The callback is raw-typed, so the body is cast to ArtistSubBean, and only tag 16
            // responses are stored.
            if (Integer.parseInt(response.raw().request().header("header_tag")) == 16) {
                eventData = (ArtistSubBean) response.body();
                scheduleRender();
            }
        }
    };
}
