/*
 * Fetches the explore category list over the network, keeps the result, and shows it in a vertical
 * RecyclerView, switching between the list, a no-network panel with a retry button, and a no-data
 * text. onCreate gets the LocalBroadcastManager. onCreateView inflates the layout and starts the
 * first load through initViews. After that, setUserVisibleHint, onFragmentShown and the retry
 * button call loadExploreData again. The inherited flags isCreated and isRendered, together with
 * the cached exploreBean, decide whether a reload happens. While the fragment is resumed, a
 * receiver on the player broadcast action refreshes the nested content adapter when a song changes
 * or completes.
 */
package com.meltedor.android.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.meltedor.android.R;
import com.meltedor.android.application.AppController;
import com.meltedor.android.models.ExploreBean;
import com.meltedor.android.widgets.TextView.IntroBoldRegularTextView;

import app.adapters.ExploreCategoryAdapter;
import app.dialogs.AppUtils;
import app.event.ClickTracker;
import app.network.ApiClient;
import app.network.ApiResponseCallback;
import app.prefs.Preferences;

import retrofit2.Response;
import retrofit2.Call;

/**
 * Explore tab showing a list of categories. A successful response is kept in exploreBean, so later
 * shows rebind it without a new request. isRendered stops failure callbacks and
 * setUserVisibleHint() from replacing a list that is already on screen.
 */
public class ExploreDashboardFragment extends BaseFragment {

    /**
     * Root of the inflated layout; the no-network panel, retry button and list are looked up on it
     * each time. It is null until onCreateView runs.
     */
    private View categoryView;
    private RecyclerView parentRecycler;
    /**
     * Handed to the adapter only when setupCategoryList builds it, so a listener set later reaches
     * only adapters built after that.
     */
    private ClickTracker mClickListener;
    /**
     * Last successful response. Null means no response has succeeded yet, and that is the only
     * case in which loadExploreData sends a request.
     */
    private ExploreBean exploreBean;

    private LocalBroadcastManager localBroadcastManager;
    /**
     * Null until setupCategoryList first runs; the broadcast receiver checks this before
     * refreshing.
     */
    private ExploreCategoryAdapter mCategoryAdapter;

    private IntroBoldRegularTextView tvNoData;

    private void initViews(View view) {
        parentRecycler = (RecyclerView) view.findViewById(R.id.parent_recycler);
        tvNoData = (IntroBoldRegularTextView) view.findViewById(R.id.tv_no_result);
        // Retry goes through setUserVisibleHint(true), which reloads only while nothing is
        // cached and nothing has been rendered.
        categoryView.findViewById(R.id.try_again_btn).setOnClickListener(v -> setUserVisibleHint(true));
        // The first load happens during onCreateView, before isCreated is set.
        loadExploreData();
    }

    private void loadExploreData() {
        if (exploreBean == null) {
            // When offline, the request is skipped and the retry button stays hidden. exploreBean
            // stays null, so a later show or visibility hint tries again.
            if (!AppUtils.isNetworkAvailable(getBaseActivity())) {
                categoryView.findViewById(R.id.no_network_view).setVisibility(View.VISIBLE);
                categoryView.findViewById(R.id.try_again_btn).setVisibility(View.GONE);
                categoryView.findViewById(R.id.parent_recycler).setVisibility(View.GONE);
                Toast.makeText(AppController.getInstance(),
                        AppController.getInstance().getString(R.string.error_no_internet), Toast.LENGTH_SHORT).show();
                return;
            }
            // The request combines a fixed numeric id and tag with the appKey, userId, sessionId
            // and langId values read from Preferences.
            ApiClient.createService(getBaseActivity(), false, false, true)
                    .getContentData(53,
                    "explore_kisom",
                    Preferences.getInstance(getBaseActivity()).getString("appKey"),
                    Preferences.getInstance(getBaseActivity()).getString("userId"),
                    "1",
                    Preferences.getInstance(getBaseActivity()).getString("sessionId"),
                    Preferences.getInstance(getBaseActivity()).getString("langId", "1")).enqueue(new ApiResponseCallback<ExploreBean>() {
                // Request failed before any response arrived.
                @Override
                public void onFailure(Call call, Throwable e) {
                    super.onFailure(call, e);
                    // Both error paths show the retry button, unlike the offline path above. Once
                    // a list is rendered, the errors leave the screen unchanged.
                    if (!isRendered) {
                        categoryView.findViewById(R.id.no_network_view).setVisibility(View.VISIBLE);
                        categoryView.findViewById(R.id.try_again_btn).setVisibility(View.VISIBLE);
                        categoryView.findViewById(R.id.parent_recycler).setVisibility(View.GONE);
                    }
                }

                // Handled exactly like onFailure.
                @Override
                public void onErrorResponse(Response<ExploreBean> response) {
                    super.onErrorResponse(response);
                    if (!isRendered) {
                        categoryView.findViewById(R.id.no_network_view).setVisibility(View.VISIBLE);
                        categoryView.findViewById(R.id.try_again_btn).setVisibility(View.VISIBLE);
                        categoryView.findViewById(R.id.parent_recycler).setVisibility(View.GONE);
                    }
                }

                @Override
                public void onSuccess(Response<ExploreBean> response) {
                    super.onSuccess(response);
                    // The bean is stored even when cat_data is empty. setUserVisibleHint() then
                    // stops reloading, and later loads take the cached branch.
                    exploreBean = response.body();
                    // A null or empty cat_data shows the no-data text instead of the list.
                    if (exploreBean.getCat_data() == null || exploreBean.getCat_data().isEmpty()) {
                        parentRecycler.setVisibility(View.GONE);
                        tvNoData.setVisibility(View.VISIBLE);
                    } else {
                        parentRecycler.setVisibility(View.VISIBLE);
                        tvNoData.setVisibility(View.GONE);
                        setupCategoryList();
                    }
                }
            });
        } else if (exploreBean.getCat_data() == null || exploreBean.getCat_data().isEmpty()) {
            parentRecycler.setVisibility(View.GONE);
            tvNoData.setVisibility(View.VISIBLE);
        } else {
            parentRecycler.setVisibility(View.VISIBLE);
            tvNoData.setVisibility(View.GONE);
            setupCategoryList();
        }
    }

    private void setupCategoryList() {
        // Set before the list is built, so later failure callbacks and setUserVisibleHint()
        // leave this list alone.
        isRendered = true;
        // Each call rebuilds the adapter and layout manager, replacing any previous ones. At most
        // three off-screen item views are kept for reuse.
        parentRecycler.setHasFixedSize(true);
        parentRecycler.setItemViewCacheSize(3);
        parentRecycler.setDrawingCacheEnabled(true);
        parentRecycler.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        // The adapter receives whatever listener and cat_data list are current at this moment.
        mCategoryAdapter = new ExploreCategoryAdapter(getBaseActivity(), mClickListener, exploreBean.getCat_data());
        LinearLayoutManager layoutManager = new LinearLayoutManager(getBaseActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        parentRecycler.setLayoutManager(layoutManager);
        parentRecycler.setAdapter(mCategoryAdapter);
    }

    // Stops listening for player broadcasts.
    @Override
    public void onPause() {
        super.onPause();
        // Must stay paired with the registration in onResume(). Both use
        // localBroadcastManager, which is assigned in onCreate().
        localBroadcastManager.unregisterReceiver(broadcastReceiver);
    }

    // Starts listening for player broadcasts.
    @Override
    public void onResume() {
        super.onResume();
        // Same action string the player broadcasts use; only intents with this action reach
        // broadcastReceiver.
        IntentFilter intentFilter = new IntentFilter(
                "com.meltedor.android.music");
        localBroadcastManager.registerReceiver(broadcastReceiver, intentFilter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout_* attributes on the layout's root view are
        // ignored.
        categoryView = LayoutInflater.from(getBaseActivity()).inflate(R.layout.fragment_explore, null);
        initViews(categoryView);
        // Set after initViews, so setUserVisibleHint() does nothing until categoryView exists.
        isCreated = true;
        return categoryView;
    }

    public void setClickListener(ClickTracker mClickListener) {
        this.mClickListener = mClickListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Obtained here so that it exists before onResume, which runs after onCreate in the
        // fragment lifecycle.
        localBroadcastManager = LocalBroadcastManager.getInstance(getBaseActivity());
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Reloads only once the view exists, nothing is cached and no list is showing. For
        // example, after a failed request (exploreBean null, isRendered false), a visible hint
        // resets the panels and requests again.
        if (exploreBean == null && isCreated && !isRendered) {
            // Puts the list back in view before loading; if the device is still offline,
            // loadExploreData hides it again.
            categoryView.findViewById(R.id.no_network_view).setVisibility(View.GONE);
            categoryView.findViewById(R.id.try_again_btn).setVisibility(View.GONE);
            categoryView.findViewById(R.id.parent_recycler).setVisibility(View.VISIBLE);
            loadExploreData();
        }
    }

    @Override
    public void onFragmentShown() {
        super.onFragmentShown();
        categoryView.findViewById(R.id.no_network_view).setVisibility(View.GONE);
        categoryView.findViewById(R.id.try_again_btn).setVisibility(View.GONE);
        categoryView.findViewById(R.id.parent_recycler).setVisibility(View.VISIBLE);
        loadExploreData();
    }

    @Override
    public void onFragmentHidden() {
        super.onFragmentHidden();
        categoryView.findViewById(R.id.no_network_view).setVisibility(View.VISIBLE);
        categoryView.findViewById(R.id.try_again_btn).setVisibility(View.GONE);
        categoryView.findViewById(R.id.parent_recycler).setVisibility(View.GONE);
    }

    /**
     * Both handled actions only ask the nested content adapter to redraw. Other action values fall
     * through the switch without effect.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getStringExtra("com.meltedor.android.music.actions")) {
                case "action.songChanged":
                    if (mCategoryAdapter != null && mCategoryAdapter.getContentAdapter() != null) {
                        mCategoryAdapter.getContentAdapter().notifyDataSetChanged();
                    }
                    break;
                case "action.songCompleted":
                    if (mCategoryAdapter != null && mCategoryAdapter.getContentAdapter() != null) {
                        mCategoryAdapter.getContentAdapter().notifyDataSetChanged();
                    }
            }
        }
    };
}
