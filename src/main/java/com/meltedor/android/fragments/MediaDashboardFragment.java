/*
 * Shows a dashboard made of an auto-scrolling promotional banner and a vertical category list,
 * fetched from the server for the content type passed in the "content" argument. The first
 * successful response is kept in dashboardData, and every later load redraws from it without
 * another request. The inherited isCreated and isRendered flags control reloading: isRendered
 * turns true once the category list is built, which stops both the error view and the retry path
 * from replacing shown content. Three views are switched between the loaded content, an offline
 * view with a retry button, and a "no result" text.
 */
package com.meltedor.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.meltedor.android.R;
import com.meltedor.android.application.AppController;
import com.meltedor.android.models.DashboardBean;
import com.meltedor.android.widgets.HorizontalTabWidget.AutoScrollViewPager;
import com.meltedor.android.widgets.PageIndicators.CirclePageIndicator;
import com.meltedor.android.widgets.TextView.IntroBoldRegularTextView;

import app.adapters.BannerPagerAdapter;
import app.adapters.CategoryAdapter;
import app.event.ClickTracker;
import app.network.ApiClient;
import app.network.ApiResponseCallback;
import app.prefs.Preferences;
import app.dialogs.AppUtils;

import retrofit2.Call;
import retrofit2.Response;

public class MediaDashboardFragment extends BaseFragment {

    /**
     * Root view inflated in onCreateView; the offline view, the retry button and the coordinator
     * layout are all looked up through it later.
     */
    private View categoryView;

    private String contentType;

    private RecyclerView CategoryList;
    /**
     * Kept as the server's text and only turned into a number when the category adapter is built.
     */
    private String renderingCount;

    private ClickTracker mClickListener;

    private AutoScrollViewPager mPager;

    private AppBarLayout bannerLayout;

    private DashboardBean dashboardData;

    private CirclePageIndicator pageIndicator;

    private IntroBoldRegularTextView tvNoData;

    /**
     * A null list and an empty list of promotional items both hide the banner. When the banner is
     * shown it also hides the no-data text, but the category step that runs next can show that
     * text again.
     */
    private void updateBannerVisibility(DashboardBean dashboardBean, AppBarLayout bannerLayout, IntroBoldRegularTextView tvErrorText) {
        if (dashboardBean.getPromotionalContent() != null
                && !dashboardBean.getPromotionalContent().isEmpty()) {
            bannerLayout.setVisibility(View.VISIBLE);
            tvErrorText.setVisibility(View.GONE);
            setupBannerPager();
        } else {
            bannerLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The no-data text ends up visible exactly when the category list is null or empty, whatever
     * the banner step decided.
     */
    private void updateCategoryVisibility(DashboardBean dashboardBean, IntroBoldRegularTextView tvErrorText) {
        if (dashboardBean.getCategory() != null
                && !dashboardBean.getCategory().isEmpty()) {
            CategoryList.setVisibility(View.VISIBLE);
            tvErrorText.setVisibility(View.GONE);
            setupCategoryList();
        } else {
            CategoryList.setVisibility(View.GONE);
            tvErrorText.setVisibility(View.VISIBLE);
        }
    }

    /* ===================== INIT ===================== */

    private void bindViews(View view) {
        // Returning true consumes every touch that reaches this root view, so touches are not
        // passed to views lying beneath it.
        view.setOnTouchListener((v, event) -> true);
        CategoryList = view.findViewById(R.id.category_list);
        mPager = view.findViewById(R.id.custom_pager);
        pageIndicator = view.findViewById(R.id.pager_indicator);

        bannerLayout = view.findViewById(R.id.appbar);
        tvNoData = view.findViewById(R.id.tv_no_result);

        // Retry goes through setUserVisibleHint, which reloads only while no data is cached and
        // nothing has been rendered.
        categoryView.findViewById(R.id.try_again_btn).setOnClickListener(tryAgainClickListener -> {
            this.setUserVisibleHint(true);
        });
        // Runs before onCreateView sets isCreated, so the first fetch starts as soon as the views
        // are bound.
        loadDashboard();
    }

    /**
     * Uses the same rules as updateBannerVisibility but reads the cached dashboardData; it is only
     * reached on the cached path of loadDashboard.
     */
    private void showBannerIfAvailable() {
        if (dashboardData.getPromotionalContent() != null
                && !dashboardData.getPromotionalContent().isEmpty()) {
            bannerLayout.setVisibility(View.VISIBLE);
            tvNoData.setVisibility(View.GONE);
            setupBannerPager();
        } else {
            bannerLayout.setVisibility(View.GONE);
        }
    }

    private void showCategoriesIfAvailable() {
        if (dashboardData.getCategory() != null
                && !dashboardData.getCategory().isEmpty()) {
            CategoryList.setVisibility(View.VISIBLE);
            tvNoData.setVisibility(View.GONE);
            setupCategoryList();
        } else {
            CategoryList.setVisibility(View.GONE);
            tvNoData.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Does nothing once the category list has been rendered, so a failed request never hides
     * content that is already on screen. Unlike the offline branch of loadDashboard, this path
     * shows the retry button.
     */
    private void showNoNetworkView() {
        if (!super.isRendered) {
            categoryView.findViewById(R.id.no_network_view).setVisibility(View.VISIBLE);
            categoryView.findViewById(R.id.try_again_btn).setVisibility(View.VISIBLE);
            categoryView.findViewById(R.id.coordinator_layout).setVisibility(View.GONE);
        }
    }

    /* ===================== DATA ===================== */

    private void loadDashboard() {

        // A non-null dashboardData means a response already arrived, so no request is sent and the
        // cached data is redrawn.
        if (dashboardData == null) {
            // When there is no connection, the retry button stays hidden and the user gets only
            // the offline view and a short toast.
            if (!AppUtils.isNetworkAvailable(getBaseActivity())) {
                categoryView.findViewById(R.id.no_network_view).setVisibility(View.VISIBLE);
                categoryView.findViewById(R.id.try_again_btn).setVisibility(View.GONE);
                categoryView.findViewById(R.id.coordinator_layout).setVisibility(View.GONE);
                Toast.makeText(AppController.getInstance(), AppController.getInstance().getString(R.string.error_no_internet), Toast.LENGTH_SHORT).show();
            } else {
                // Session values are read from Preferences at request time, and contentType is
                // sent as it is, including null when no "content" argument was given.
                ApiClient.createService(getBaseActivity(), false, false, true).getDashboardData(10,
                        "get_dashboard_data",
                        Preferences.getInstance(getBaseActivity()).getString("appKey"),
                        Preferences.getInstance(getBaseActivity()).getString("userId"),
                        "1",
                        Preferences.getInstance(getBaseActivity()).getString("sessionId"),
                        Preferences.getInstance(getBaseActivity()).getString("langId"),
                        contentType).enqueue(new ApiResponseCallback<DashboardBean>() {
                    @Override
                    public void onFailure(Call<DashboardBean> call, Throwable t) {
                        super.onFailure(call, t);
                        // A transport failure and an error response lead to the same offline view.
                        showNoNetworkView();
                    }

                    @Override
                    public void onErrorResponse(Response<DashboardBean> t) {
                        super.onErrorResponse(t);
                        showNoNetworkView();
                    }

                    @Override
                    public void onSuccess(Response<DashboardBean> t) {
                        super.onSuccess(t);
                        // renderingCount must be set before updateCategoryVisibility, because
                        // setupCategoryList parses it while building the adapter.
                        dashboardData = t.body();
                        renderingCount = dashboardData.getRenderingCount();
                        updateBannerVisibility(dashboardData, bannerLayout, tvNoData);
                        // Example: one banner item and no categories shows the banner, hides the
                        // no-data text, then shows it again in this call.
                        updateCategoryVisibility(dashboardData, tvNoData);
                    }
                });
            }
        } else {
            // The pager and the category adapter are rebuilt from the cached data each time this
            // path runs.
            showBannerIfAvailable();
            showCategoriesIfAvailable();
        }
    }


    /* ===================== UI SETUP ===================== */

    private void setupBannerPager() {

        // banner height follows a 750:350 ratio of the screen width
        int screenWidth = AppUtils.getScreenWidth();
        // Multiplying before dividing keeps the integer result accurate. A width of 1080 gives
        // 1080*350/750 = 504, while dividing first would give 1080/750*350 = 350.
        int finalHeight = (screenWidth * 350) / 750;

        // The cast requires the app bar's parent to be a CoordinatorLayout; any other parent
        // throws ClassCastException.
        CoordinatorLayout.LayoutParams layoutParams =
                (CoordinatorLayout.LayoutParams) bannerLayout.getLayoutParams();

        layoutParams.height = finalHeight;

        bannerLayout.setLayoutParams(layoutParams);

        BannerPagerAdapter mTestAdapter;

        mTestAdapter = new BannerPagerAdapter(getBaseActivity(), mClickListener, dashboardData.getPromotionalContent(), bannerLayout);
        mPager.setAdapter(mTestAdapter);

        // The indicator is optional in the layout. bringToFront keeps it drawn above the pager it
        // is attached to.
        if (pageIndicator != null) {
            pageIndicator.setViewPager(mPager);
            pageIndicator.bringToFront();
        }


        mPager.startAutoScroll();
    }

    private void setupCategoryList() {

        // Set before the adapter is built, so from this point showNoNetworkView and
        // setUserVisibleHint no longer replace or reload the screen.
        isRendered = true;

        CategoryList.setHasFixedSize(true);
        CategoryList.setItemViewCacheSize(3);
        CategoryList.setDrawingCacheEnabled(true);
        CategoryList.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        // renderingCount must be decimal integer text; null or non-numeric text makes
        // Integer.parseInt throw NumberFormatException.
        CategoryAdapter adapter = new CategoryAdapter(
                getBaseActivity(),
                mClickListener,
                dashboardData.getCategory(),
                Integer.parseInt(renderingCount)
        );

        LinearLayoutManager layoutManager =
                new LinearLayoutManager(getBaseActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        CategoryList.setLayoutManager(layoutManager);
        CategoryList.setAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the layout_ attributes of the XML root are not
        // applied.
        categoryView = LayoutInflater.from(getBaseActivity()).inflate(R.layout.fragment_music_dashboard, null);
        Bundle extras = getArguments();
        // Without a "content" argument, contentType stays null.
        if (extras != null && extras.containsKey("content")) {
            contentType = extras.getString("content");
        }
        bindViews(categoryView);/// load dashboard
        // Set only after bindViews, so a retry tap or a visibility change can reload only after
        // the view exists.
        isCreated = true;
        return categoryView;
    }

    public void setClickListener(ClickTracker mClickListener) {
        this.mClickListener = mClickListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isvisible) {
        super.setUserVisibleHint(isvisible);

        // Example: visible, no data and not rendered leads to a reload, while any cached response
        // skips this branch entirely.
        if (dashboardData == null && isCreated && !isRendered) {
            categoryView.findViewById(R.id.no_network_view).setVisibility(View.GONE);
            categoryView.findViewById(R.id.try_again_btn).setVisibility(View.GONE);
            categoryView.findViewById(R.id.coordinator_layout).setVisibility(View.VISIBLE);
            loadDashboard();
        }
    }

    @Override
    public void onFragmentShown() {
        super.onFragmentShown();
        categoryView.findViewById(R.id.no_network_view).setVisibility(View.GONE);
        categoryView.findViewById(R.id.try_again_btn).setVisibility(View.GONE);
        categoryView.findViewById(R.id.coordinator_layout).setVisibility(View.VISIBLE);
        loadDashboard();
    }

    @Override
    public void onFragmentHidden() {
        super.onFragmentHidden();
        // Hiding swaps the content for the offline view with no retry button; onFragmentShown
        // undoes this.
        categoryView.findViewById(R.id.no_network_view).setVisibility(View.VISIBLE);
        categoryView.findViewById(R.id.try_again_btn).setVisibility(View.GONE);
        categoryView.findViewById(R.id.coordinator_layout).setVisibility(View.GONE);
    }
}
