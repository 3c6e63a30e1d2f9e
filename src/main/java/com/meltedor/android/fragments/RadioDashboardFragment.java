/*
 * Fills two radio lists from the "get_radio_list" API: a curated grid of popular radio and a paged
 * vertical list of all radio. The first load sends request id 30 with offset "0". The shared
 * responseCallBack reads that id back from the header_tag header, then either builds both lists
 * or, for id 31, appends another page. When the adapter calls onLoadMoreListener, a loading row is
 * shown and, after one second, the next page is requested from the stored current count. radioBean
 * keeps fetched data, so later shows rebuild lists without the network; failed first loads show a
 * no-network panel whose retry button reruns the load.
 */
package com.meltedor.android.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.meltedor.android.R;
import com.meltedor.android.application.AppController;
import com.meltedor.android.models.RadioBean;
import com.meltedor.android.widgets.TextView.IntroBoldRegularTextView;

import app.adapters.RadioAdapter;
import app.adapters.VideoAdapter;
import app.event.ActionCallback;
import app.event.ClickTracker;
import app.network.ApiClient;
import app.network.ApiResponseCallback;
import app.dialogs.AppUtils;
import app.prefs.Preferences;

import retrofit2.Call;
import retrofit2.Response;

public class RadioDashboardFragment extends BaseFragment{

    /**
     * Root view from onCreateView; the callback and visibility methods look up panels through it,
     * so they need onCreateView to have run first.
     */
    private View view;
    private RecyclerView rvCuratedList, rvRadioList;
    private RadioAdapter mAdapter;
    private VideoAdapter mRadioAdapter;
    /**
     * Holds the first response; each later page's items are appended to its all-radio list and its
     * current count is replaced.
     */
    private RadioBean radioBean;
    private ClickTracker mClickListener;
    private IntroBoldRegularTextView tvNoCuratedData, tvNoAllRadio;


    /**
     * On failure or error response it clears the adapter's loading state. The no-network panel
     * with its retry button replaces the lists only while nothing is rendered, so a failed next
     * page leaves the shown lists in place.
     */
    private ApiResponseCallback responseCallBack = new ApiResponseCallback() {
        @Override
        public void onFailure(Call call, Throwable t) {
            super.onFailure(call, t);
            if(mRadioAdapter != null) {
                mRadioAdapter.resetLoading();
            }
            if(!isRendered) {
                view.findViewById(R.id.no_network_view).setVisibility(View.VISIBLE);
                view.findViewById(R.id.try_again_btn).setVisibility(View.VISIBLE);
                view.findViewById(R.id.parent_linear).setVisibility(View.GONE);
            }
        }

        @Override
        public void onErrorResponse(Response response) {
            super.onErrorResponse(response);
            if(mRadioAdapter != null) {
                mRadioAdapter.resetLoading();
            }
            if(!isRendered) {
                view.findViewById(R.id.no_network_view).setVisibility(View.VISIBLE);
                view.findViewById(R.id.try_again_btn).setVisibility(View.VISIBLE);
                view.findViewById(R.id.parent_linear).setVisibility(View.GONE);
            }
        }

        @Override
        public void onSuccess(Response response) {
            super.onSuccess(response);
            // header_tag carries the request id passed to callApi: 30 first page, 31 next page
            int headerCode = Integer.parseInt(response.raw().request().header("header_tag"));

            // Any other request id is ignored.
            switch (headerCode) {
                case 30:
                    // Each list is shown or swapped for its own "no data" text independently, so
                    // an empty curated list still lets a non-empty all-radio list appear; with an
                    // empty curated list setupCuratedList does not run here and isRendered is not
                    // set by it.
                    radioBean = (RadioBean) response.body();
                    if(radioBean.getPopularRadio() != null && !radioBean.getPopularRadio().isEmpty()) {
                        rvCuratedList.setVisibility(View.VISIBLE);
                        tvNoCuratedData.setVisibility(View.GONE);
                        setupCuratedList();
                    }else{
                        rvCuratedList.setVisibility(View.GONE);
                        tvNoCuratedData.setVisibility(View.VISIBLE);
                    }

                    if(radioBean.getAllRadio() != null && !radioBean.getAllRadio().isEmpty()) {
                        rvRadioList.setVisibility(View.VISIBLE);
                        tvNoAllRadio.setVisibility(View.GONE);
                        setupAllRadioList();
                    }else{
                        rvRadioList.setVisibility(View.GONE);
                        tvNoAllRadio.setVisibility(View.VISIBLE);
                    }
                    break;

                // Only a non-empty page changes anything. For example, if the page reports count
                // "40", the stored count and the adapter's loaded count become 40, and the next
                // request sends "40" as its offset.
                case 31:
                    RadioBean moreRadioBean = (RadioBean) response.body();
                    if(moreRadioBean.getAllRadio() != null && !moreRadioBean.getAllRadio().isEmpty()) {
                        radioBean.setCurrentCount(moreRadioBean.getCurrentCount());
                        mRadioAdapter.setLoadedCount(Integer.parseInt(radioBean.getCurrentCount()));
                        radioBean.getAllRadio().addAll(moreRadioBean.getAllRadio());
                        mRadioAdapter.resetLoading();
                        mRadioAdapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    };

    /**
     * Needs the view field already assigned, since the retry button is found through it; ends by
     * starting the load.
     */
    private void initViews(View rootView) {
        rvCuratedList = (RecyclerView) rootView.findViewById(R.id.rv_radio_curated);
        rvRadioList = (RecyclerView) rootView.findViewById(R.id.rv_all_radio);
        tvNoCuratedData = (IntroBoldRegularTextView) rootView.findViewById(R.id.tv_no_data);
        tvNoAllRadio = (IntroBoldRegularTextView) rootView.findViewById(R.id.tv_no_radio);

        // setUserVisibleHint(true) resets the panels and reloads only while radioBean is null and
        // nothing is rendered.
        view.findViewById(R.id.try_again_btn).setOnClickListener(view -> setUserVisibleHint(true));
        loadRadioData();
    }


    private void loadRadioData(){
        // Only the first load goes to the network. Once radioBean is set, the curated grid is
        // rebuilt from the kept data, and the all-radio list too when its view has no adapter.
        if(radioBean == null) {
            // Offline: the no-network panel appears without the retry button, and a toast is
            // shown.
            if(!AppUtils.isNetworkAvailable(getBaseActivity())) {
                view.findViewById(R.id.no_network_view).setVisibility(View.VISIBLE);
                view.findViewById(R.id.try_again_btn).setVisibility(View.GONE);
                view.findViewById(R.id.parent_linear).setVisibility(View.GONE);
                Toast.makeText(AppController.getInstance(), AppController.getInstance().getString(R.string.error_no_internet), Toast.LENGTH_SHORT).show();
            }else {
                // The id 30 returns in header_tag; the last argument "0" takes the place where
                // next-page requests send the current count.
                ApiClient.createService(getBaseActivity(), false, false, false)
                        .callApi(30, "get_radio_list",
                                Preferences.getInstance(getBaseActivity()).getString("appKey"),
                                Preferences.getInstance(getBaseActivity()).getString("userId"),
                                "1",
                                Preferences.getInstance(getBaseActivity()).getString("sessionId"),
                                Preferences.getInstance(getBaseActivity()).getString("langId", "1"),
                                "0"
                        )
                        .enqueue(responseCallBack);
            }
        }else{
            setupCuratedList();
            if(rvRadioList.getAdapter() == null && radioBean.getAllRadio() != null && !radioBean.getAllRadio().isEmpty()) {
                setupAllRadioList();
            }
        }
    }

    /**
     * Vertical list of all radio. Total and current counts arrive as strings and are parsed with
     * Integer.parseInt, so a non-numeric count throws NumberFormatException here.
     */
    private void setupAllRadioList() {
        rvRadioList.setHasFixedSize(true);
        rvRadioList.setItemViewCacheSize(10);
        rvRadioList.setDrawingCacheEnabled(true);
        rvRadioList.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        LinearLayoutManager list = new LinearLayoutManager(getBaseActivity());
        list.setOrientation(LinearLayoutManager.VERTICAL);
        rvRadioList.setLayoutManager(list);

        mRadioAdapter = new VideoAdapter(getBaseActivity(), radioBean.getAllRadio(), rvRadioList, mClickListener, Integer.parseInt(radioBean.getTotalCount()));
        mRadioAdapter.setLoadedCount(Integer.parseInt(radioBean.getCurrentCount().trim()));
        mRadioAdapter.setLoadMoreListener(onLoadMoreListener);
        rvRadioList.setAdapter(mRadioAdapter);
        rvRadioList.setNestedScrollingEnabled(false);
    }

    /**
     * Appends a null placeholder and notifies the adapter so it can draw a loading row. After 1000
     * ms the last item is removed and the next page is requested with the current count as offset;
     * the reply is handled under id 31.
     */
    private ActionCallback onLoadMoreListener = () -> {
        radioBean.getAllRadio().add(null);
        mRadioAdapter.notifyItemInserted(radioBean.getAllRadio().size() - 1);

        new Handler().postDelayed(() -> {
            //Remove loading item
            int loadingIndex = radioBean.getAllRadio().size() - 1;
            radioBean.getAllRadio().remove(loadingIndex);

            mRadioAdapter.notifyItemRemoved(loadingIndex);
            ApiClient.createService(getBaseActivity(), false, false, false)
                    .callApi(31, "get_radio_list",
                            Preferences.getInstance(getBaseActivity()).getString("appKey"),
                            Preferences.getInstance(getBaseActivity()).getString("userId"),
                            "1",
                            Preferences.getInstance(getBaseActivity()).getString("sessionId"),
                            Preferences.getInstance(getBaseActivity()).getString("langId", "1"),
                            radioBean.getCurrentCount()
                    )
                    .enqueue(responseCallBack);
        }, 1000);
    };




    /**
     * Sets isRendered, which stops failure panels and the visibility reload from replacing the
     * lists. With span 2 and horizontal orientation the grid has two rows and scrolls sideways.
     */
    private void setupCuratedList() {
        isRendered = true;
        rvCuratedList.setHasFixedSize(true);
        rvCuratedList.setItemViewCacheSize(8);
        rvCuratedList.setDrawingCacheEnabled(true);
        rvCuratedList.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        GridLayoutManager grid = new GridLayoutManager(getBaseActivity(), 2, RecyclerView.HORIZONTAL, false);
        rvCuratedList.setLayoutManager(grid);
        mAdapter = new RadioAdapter(getBaseActivity(), radioBean.getPopularRadio(), mClickListener);
        rvCuratedList.setAdapter(mAdapter);
        rvCuratedList.setNestedScrollingEnabled(false);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        LayoutInflater factory = LayoutInflater.from(getBaseActivity());
        // Inflated with a null parent, so the root's XML layout params are not applied. Each new
        // view re-runs initViews, which rebuilds the lists from radioBean when it is already held.
        view = factory.inflate(R.layout.fragment_radio, null);
        initViews(view);
        isCreated = true;
        return view;
    }


    /**
     * Must be set before the lists are built, since each adapter is given mClickListener when it
     * is constructed.
     */
    public void setClickListener(ClickTracker clickTracker) {
        mClickListener = clickTracker;
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    /**
     * Reloads only when nothing has been fetched, the view exists and nothing is rendered, hiding
     * the no-network panel first; the retry button goes through here.
     */
    @Override
    public void setUserVisibleHint(boolean isVisible) {
        super.setUserVisibleHint(isVisible);
        if(radioBean == null && isCreated){
            if(!isRendered){
                view.findViewById(R.id.no_network_view).setVisibility(View.GONE);
                view.findViewById(R.id.try_again_btn).setVisibility(View.GONE);
                view.findViewById(R.id.parent_linear).setVisibility(View.VISIBLE);
                loadRadioData();
            }
        }
    }

    /**
     * Restores the list panel, then loadRadioData refetches if radioBean is null or otherwise
     * rebuilds the curated grid from the kept data.
     */
    @Override
    public void onFragmentShown() {
        super.onFragmentShown();
        view.findViewById(R.id.no_network_view).setVisibility(View.GONE);
        view.findViewById(R.id.try_again_btn).setVisibility(View.GONE);
        view.findViewById(R.id.parent_linear).setVisibility(View.VISIBLE);
        loadRadioData();
    }

    /**
     * When hidden, the lists are replaced by the no-network panel without its retry button.
     */
    @Override
    public void onFragmentHidden() {
        super.onFragmentHidden();
        view.findViewById(R.id.no_network_view).setVisibility(View.VISIBLE);
        view.findViewById(R.id.try_again_btn).setVisibility(View.GONE);
        view.findViewById(R.id.parent_linear).setVisibility(View.GONE);
    }
}
