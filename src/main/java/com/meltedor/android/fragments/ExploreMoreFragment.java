/*
 * Shows the content list of one category passed in under the "categoryBean" argument, with the
 * category name as heading, or a no-data text when the list is null or empty. onCreateView reads
 * the argument, then initViews and setupSearchResults build an ExploreContentAdapter whose click
 * lambda routes events. MORE_CONTENT_CLICK opens the song options sheet through playContent; every
 * other action goes to the listener set by setListener. The arguments must contain the category,
 * because initViews reads it unconditionally.
 */
package com.meltedor.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.meltedor.android.R;
import com.meltedor.android.models.CategoryBean;
import com.meltedor.android.models.ContentBean;
import com.meltedor.android.widgets.TextView.IntroBoldRegularTextView;

import app.adapters.ExploreContentAdapter;
import app.content.store.SongStore;
import app.event.ClickEvent;
import app.event.ClickTracker;
import app.network.ApiResponseCallback;

import retrofit2.Response;

public class ExploreMoreFragment extends BaseFragment {

    private IntroBoldRegularTextView categoryHeading;
    private IntroBoldRegularTextView tvNoData;
    private RecyclerView rvSearchResults;
    /**
     * Read from the fragment arguments; it supplies the heading, the list, the content type and
     * both count strings.
     */
    private CategoryBean categoryBean;
    private ExploreContentAdapter mAdapter;
    /**
     * Receives every adapter click except MORE_CONTENT_CLICK, so it must be set before such a
     * click arrives.
     */
    private ClickTracker mListener;
    private static final String ACTION_INTENT = "player.action.intent";


    /**
     * Action ids "6" and "8" are passed on as the song level; any other id is replaced by the
     * item's content type. For example, actionId "3" on an item of content type "2" gives
     * songLevel "2".
     */
    private void playContent(ContentBean contentBean, String actionId, int itemPos, boolean isAutoPlay) {
        boolean isAddedInMyPlayList = SongStore.isSongFav(contentBean.getPrimaryId(), contentBean.getContentType());
        String songLevel = actionId;
        if (!actionId.equals("6") && !actionId.equals("8")) {
            songLevel = contentBean.getContentType();
        }
        // The options receive the whole category list and the tapped position, together with the
        // adapter and responseCallBack.
        utils.showSongOptions(getBaseActivity(), categoryBean.getSearchDataList(), itemPos, true, mAdapter, isAddedInMyPlayList, songLevel, responseCallBack, "0");
    }

    /**
     * Passed to showSongOptions as the callback for the requests it makes.
     */
    private ApiResponseCallback responseCallBack = new ApiResponseCallback() {
        @Override
        public void onSuccess(Response response) {
            super.onSuccess(response);
            Integer.parseInt(response.raw().request().header("header_tag"));
        }

        @Override
        public void onErrorResponse(Response response) {
            super.onErrorResponse(response);
            Integer.parseInt(response.raw().request().header("header_tag"));
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(getBaseActivity()).inflate(R.layout.fragment_category, null);
        Bundle args = getArguments();
        // Without this key categoryBean stays null.
        if (args != null && args.containsKey("categoryBean")) {
            categoryBean = args.getParcelable("categoryBean");
        }
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        // Returning true consumes every touch on the root, so touches do not reach views behind
        // this layout.
        view.setOnTouchListener((view1, event) -> true);
        categoryHeading = (IntroBoldRegularTextView) view.findViewById(R.id.category_heading);
        tvNoData = (IntroBoldRegularTextView) view.findViewById(R.id.tv_no_data);
        rvSearchResults = (RecyclerView) view.findViewById(R.id.category_list);
        categoryHeading.setText(categoryBean.getCategoryName());
        setupSearchResults();
    }

    private void setupSearchResults() {
        if (categoryBean.getSearchDataList() == null || categoryBean.getSearchDataList().isEmpty()) {
            rvSearchResults.setVisibility(View.GONE);
            tvNoData.setVisibility(View.VISIBLE);
        } else {
            rvSearchResults.setVisibility(View.VISIBLE);
            tvNoData.setVisibility(View.GONE);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getBaseActivity());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            rvSearchResults.setLayoutManager(layoutManager);
            // data[0] and data[1] are cast to ContentBean and String for MORE_CONTENT_CLICK.
            mAdapter = new ExploreContentAdapter(getBaseActivity(), (itemPosition, action, data) -> {
                if (action == ClickEvent.MORE_CONTENT_CLICK) {
                    playContent((ContentBean) data[0], (String) data[1], itemPosition, false);
                } else {
                    mListener.logClickEvent(itemPosition, action, data);
                }
            }, categoryBean.getSearchDataList(), rvSearchResults, categoryBean.getContentType(), Integer.parseInt(categoryBean.getTotalCount()));
            rvSearchResults.setAdapter(mAdapter);
            // The current count is trimmed before parsing, so " 20 " gives 20.
            mAdapter.setTotalCount(Integer.parseInt(categoryBean.getCurrentCount().trim()));
            rvSearchResults.setAdapter(mAdapter);
        }
    }

    public void setListener(ClickTracker mListener) {
        this.mListener = mListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
