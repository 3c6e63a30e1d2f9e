/*
 * Fetches the fixed category list from the server and shows it in a vertical list, or shows a
 * no-data text when the list is null or empty. The fetch runs when the view is created and again
 * each time the fragment becomes visible. The host supplies the tap listener through setListener;
 * it is read only when the adapter is built after a successful response. A network failure before
 * any list has been shown backs out of the screen.
 */
package com.meltedor.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.meltedor.android.R;
import com.meltedor.android.models.FixedCategoryBean;
import com.meltedor.android.widgets.TextView.IntroBoldRegularTextView;

import app.adapters.CategoryTileAdapter;
import app.event.ClickTracker;
import app.network.ApiClient;
import app.network.ApiResponseCallback;
import app.prefs.Preferences;

import retrofit2.Call;
import retrofit2.Response;

public class CollectionCategoryFragment extends BaseFragment {

    private RecyclerView recyclerView;

    /**
     * Shown in place of the list when the server returns no categories.
     */
    private IntroBoldRegularTextView tvNoData;

    private CategoryTileAdapter fixedCategoryAdapter;

    /**
     * Body of the latest successful response; it is replaced on each reload.
     */
    private FixedCategoryBean categoryData;

    /**
     * Passed to the adapter, so it must be set before a response arrives for taps to reach the
     * host.
     */
    private ClickTracker mListener;

    private void initViews(View view) {
        recyclerView = view.findViewById(R.id.rv_categories);
        tvNoData = view.findViewById(R.id.tv_no_data);
        loadCategories();
    }

    private void loadCategories() {
        // Unlike some other requests here, the language id has no default, so an unset preference
        // is sent as stored.
        ApiClient.createService(getBaseActivity(), false,false,true)
                .getFixedCategory(13, "get_fixed_category", Preferences.getInstance(getBaseActivity()).getString("appKey"),
                        Preferences.getInstance(getBaseActivity()).getString("userId"), "1",
                        Preferences.getInstance(getBaseActivity()).getString("sessionId"),
                        Preferences.getInstance(getBaseActivity()).getString("langId"))
                .enqueue(new ApiResponseCallback<FixedCategoryBean>() {
                    @Override
                    public void onFailure(Call<FixedCategoryBean> apiCall, Throwable t) {
                        super.onFailure(apiCall, t);
                        // Leaves the screen only if no list has been shown yet, so a failed reload
                        // keeps the list that is already displayed.
                        if(!isRendered && getBaseActivity() != null){getBaseActivity().onBackPressed();}

                    }

                    @Override
                    public void onErrorResponse(Response<FixedCategoryBean> data) {
                        // Error responses get only the base callback's handling; the views stay as
                        // they are.
                        super.onErrorResponse(data);
                    }

                    @Override
                    public void onSuccess(Response<FixedCategoryBean> response) {
                        super.onSuccess(response);
                        categoryData = response.body();
                        // Null and empty are treated alike and show the no-data text.
                        if (categoryData.getCategories() == null || categoryData.getCategories().isEmpty()) {
                            recyclerView.setVisibility(View.GONE);
                            tvNoData.setVisibility(View.VISIBLE);
                        } else {
                            recyclerView.setVisibility(View.VISIBLE);
                            tvNoData.setVisibility(View.GONE);
                            setupCategoryList();
                        }
                    }
                });
    }

    private void setupCategoryList() {
        // Marks the list as shown, which stops later fetch failures from leaving the screen.
        isRendered = true;
        LinearLayoutManager categoryListLayoutManager = new LinearLayoutManager(getBaseActivity());
        categoryListLayoutManager.setOrientation(RecyclerView.VERTICAL);
        // A new adapter is built on every successful load and replaces the previous one.
        fixedCategoryAdapter = new CategoryTileAdapter(getBaseActivity(), categoryData.getCategories(), mListener);
        recyclerView.setLayoutManager(categoryListLayoutManager);
        recyclerView.setAdapter(fixedCategoryAdapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(getBaseActivity()).inflate(R.layout.activity_category, null);
        initViews(view);
        return view;
    }

    public void setListener(ClickTracker listener) {
        this.mListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Reloads every time the fragment becomes visible.
        if (isVisibleToUser) {
            loadCategories();
        }
    }
}
