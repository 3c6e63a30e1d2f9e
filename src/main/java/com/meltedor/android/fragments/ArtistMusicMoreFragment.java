/*
 * Shows a category's items in a vertical list with paging: the category and artist id come from
 * the fragment arguments, the first page is drawn from the items already in the category, and each
 * load-more event from the adapter fetches the next page from the server. The category bean holds
 * the item list and the running count, and both the load-more callback and the response handler
 * append to and read from it. setClickListener has to run before the view is created, because the
 * listener is handed to the adapter only when the adapter is built.
 */
package com.meltedor.android.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.meltedor.android.R;
import com.meltedor.android.models.CategoryBean;
import com.meltedor.android.widgets.TextView.IntroBoldRegularTextView;

import app.adapters.ContentAdapter;
import app.event.ActionCallback;
import app.event.ClickTracker;
import app.network.ApiClient;
import app.network.ApiResponseCallback;
import app.prefs.Preferences;

import retrofit2.Response;

public class ArtistMusicMoreFragment extends BaseFragment {

    private IntroBoldRegularTextView categoryHeading, tvNoData;
    private ContentAdapter mAdapter;
    private RecyclerView rvContent;
    private CategoryBean categoryBean;
    private String artistId;
    private ClickTracker mClickListener;
    // Consumes all touches so they do not reach the views underneath
    private View.OnTouchListener viewTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return true;
        }
    };

    /**
     * Appends a null entry and announces it, then after one second removes it again and starts the
     * next fetch; with 20 items the null goes to index 20, lastIndex is 20 when it is removed, and
     * the list is back to 20 before new items arrive.
     */
    private ActionCallback mLoadListener = new ActionCallback() {
        @Override
        public void onAction() {
            categoryBean.getSearchDataList().add(null);
            mAdapter.notifyItemInserted(categoryBean.getSearchDataList().size() - 1);
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    int lastIndex = categoryBean.getSearchDataList().size() - 1;
                    categoryBean.getSearchDataList().remove(lastIndex);
                    mAdapter.notifyItemRemoved(lastIndex);
                    fetchMoreArtists();
                }
            }, 1000);
        }
    };

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = LayoutInflater.from(getBaseActivity()).inflate(R.layout.fragment_category, null);
        Bundle args = getArguments();
        if (args != null) {
            // The categoryBean argument is required, because initViews and setupAdapter read it
            // without a null check.
            if (args.containsKey("categoryBean")) {
                categoryBean = (CategoryBean) args.getParcelable("categoryBean");
            }
            if (args.containsKey("artistId")) {
                artistId = args.getString("artistId");
            }
        }
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        view.setOnTouchListener(viewTouchListener);
        categoryHeading = (IntroBoldRegularTextView) view.findViewById(R.id.category_heading);
        rvContent = (RecyclerView) view.findViewById(R.id.category_list);
        tvNoData = (IntroBoldRegularTextView) view.findViewById(R.id.tv_no_data);
        categoryHeading.setText(categoryBean.getCategoryName());
        setupAdapter();
    }

    private void fetchMoreArtists() {
        // Requests the next page for this artist, passing the stored app key, user and session,
        // the language id (default "1") and the category's current count.
        ApiClient.createService(getBaseActivity(), false, false, false)
                .getArtistsCategoryMore(11,
                        "get_artists_category_more",
                        Preferences.getInstance(getBaseActivity()).getString("appKey"),
                        Preferences.getInstance(getBaseActivity()).getString("userId"),
                        "1",
                        Preferences.getInstance(getBaseActivity()).getString("sessionId"),
                        Preferences.getInstance(getBaseActivity()).getString("langId", "1"),
                        artistId, "2", categoryBean.getCurrentCount())
                .enqueue(new ApiResponseCallback<CategoryBean>() {
                    @Override
                    public void onErrorResponse(Response<CategoryBean> response) {
                        super.onErrorResponse(response);
                        // On failure the list and count stay as they were, and only the adapter's
                        // load-more state is reset.
                        mAdapter.resetLoadMore();
                    }

                    @Override
                    public void onSuccess(Response<CategoryBean> response) {
                        super.onSuccess(response);
                        // The count from the response replaces the stored one and is then parsed,
                        // so it must be numeric after trimming; for example " 40" gives a loaded
                        // count of 40.
                        categoryBean.setCurrentCount(response.body().getCurrentCount());
                        mAdapter.setLoadedCount(Integer.parseInt(categoryBean.getCurrentCount().trim()));
                        categoryBean.getSearchDataList().addAll(response.body().getSearchDataList());
                        mAdapter.resetLoadMore();
                        mAdapter.notifyDataSetChanged();
                        rvContent.smoothScrollBy(0, 1);
                    }
                });
    }

    private void setupAdapter() {
        // A null or empty list shows the no-data text and creates no adapter, so no load-more
        // listener is ever attached in that case.
        if (categoryBean.getSearchDataList() != null && !categoryBean.getSearchDataList().isEmpty()) {
            rvContent.setVisibility(View.VISIBLE);
            tvNoData.setVisibility(View.GONE);
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getBaseActivity());
            mLayoutManager.setOrientation(RecyclerView.VERTICAL);
            rvContent.setLayoutManager(mLayoutManager);
            // The total and current counts are strings parsed after trimming, so a non-numeric
            // value throws NumberFormatException here.
            mAdapter = new ContentAdapter(getBaseActivity(), rvContent, mClickListener, categoryBean.getSearchDataList(), categoryBean.getCategoryType(), Integer.parseInt(categoryBean.getTotalCount().trim()));
            mAdapter.setLoadedCount(Integer.parseInt(categoryBean.getCurrentCount().trim()));
            mAdapter.setLoadMoreListener(mLoadListener);
            rvContent.setAdapter(mAdapter);
        } else {
            rvContent.setVisibility(View.GONE);
            tvNoData.setVisibility(View.VISIBLE);
        }
    }

    public void setClickListener(ClickTracker mClickListener) {
        this.mClickListener = mClickListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The superclass applies the saved locale and creates the options helper.
        super.onCreate(savedInstanceState);
    }
}
