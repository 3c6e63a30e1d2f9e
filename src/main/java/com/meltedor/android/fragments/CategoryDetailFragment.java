/*
 * Shows one category's sections in a vertical list and loads them lazily: the content is built
 * only once the view exists and the fragment is marked visible to the user, whichever happens
 * last. Section data comes from the category bean's cached detail when present, otherwise from a
 * network request whose result is stored back on the bean. isRendered is set only by a successful
 * render, so a failed or offline attempt leaves a no-network view and is retried when the fragment
 * is next made visible.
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
import com.meltedor.android.models.CategoryDetailBean;

import app.adapters.CategorySectionAdapter;
import app.dialogs.AppUtils;
import app.event.ClickTracker;
import app.network.ApiClient;
import app.network.ApiResponseCallback;
import app.prefs.Preferences;

import retrofit2.Call;
import retrofit2.Response;

public class CategoryDetailFragment extends BaseFragment {

    /**
     * Held per instance; each newInstance call sets the listener only for the fragment it creates.
     */
    private ClickTracker mClickListener;
    private RecyclerView categoryRecycler;
    private CategoryBean categoryBean;
    /**
     * Once loaded this stays set, so later initViews calls render from it without a request.
     */
    private CategoryDetailBean categoryDetailBean;
    private View view;

    /**
     * The category goes into the arguments bundle while the click listener is set directly on the
     * instance, so an instance rebuilt only from its arguments has no listener.
     */
    public static CategoryDetailFragment newInstance(CategoryBean categoryBean, ClickTracker clickListener) {
        CategoryDetailFragment categoryDetailFragment = new CategoryDetailFragment();
        Bundle args = new Bundle();
        args.putParcelable("categoryBean", categoryBean);
        categoryDetailFragment.setArguments(args);
        categoryDetailFragment.mClickListener = clickListener;
        return categoryDetailFragment;
    }

    /**
     * Marks the fragment rendered first, then attaches a vertical layout manager and an adapter
     * over the detail's section data, keyed by the category id.
     */
    private void renderCategory(CategoryDetailBean categoryDetailBean) {
        isRendered = true;
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getBaseActivity());
        mLayoutManager.setOrientation(RecyclerView.VERTICAL);
        categoryRecycler.setLayoutManager(mLayoutManager);
        CategorySectionAdapter adapter = new CategorySectionAdapter(getBaseActivity(), mClickListener, categoryDetailBean.getCat_data(), categoryBean.getCategoryId());
        categoryRecycler.setAdapter(adapter);
    }

    private void initViews(View view) {
        categoryRecycler = (RecyclerView) view.findViewById(R.id.category_recycler);
        loadCategoryDetail();
    }

    private void loadCategoryDetail() {
        // Reuse the details cached on the category bean when available
        if (categoryBean != null && (categoryBean.getCategoryDetailBean() != null)) {
            categoryDetailBean = categoryBean.getCategoryDetailBean();
        }
        // With no cached detail, fetch it if the device has a network, otherwise show the
        // no-network view straight away.
        if (categoryDetailBean == null) {
            if (AppUtils.isNetworkAvailable(getBaseActivity())) {
                ApiClient.createService(getBaseActivity(), false, false, true)
                        .getCategoryData(56,
                                "get_category_data",
                                Preferences.getInstance(getBaseActivity()).getString("appKey"),
                                Preferences.getInstance(getBaseActivity()).getString("userId"),
                                "1",
                                Preferences.getInstance(getBaseActivity()).getString("sessionId"),
                                Preferences.getInstance(getBaseActivity()).getString("langId", "1"),
                                categoryBean.getCategoryId())
                        .enqueue(new ApiResponseCallback<CategoryDetailBean>() {
                            @Override
                            public void onFailure(Call request, Throwable t) {
                                super.onFailure(request, t);
                                // Once content has been shown, a failed request leaves it in place
                                // instead of swapping in the no-network view.
                                if (!isRendered) {
                                    view.findViewById(R.id.no_network_view).setVisibility(View.VISIBLE);
                                    view.findViewById(R.id.category_recycler).setVisibility(View.GONE);
                                }
                            }

                            @Override
                            public void onErrorResponse(Response response) {
                                super.onErrorResponse(response);
                                // An error response is handled the same way as a transport
                                // failure.
                                if (!isRendered) {
                                    view.findViewById(R.id.no_network_view).setVisibility(View.VISIBLE);
                                    view.findViewById(R.id.category_recycler).setVisibility(View.GONE);
                                }
                            }

                            @Override
                            public void onSuccess(Response<CategoryDetailBean> response) {
                                super.onSuccess(response);
                                // The detail is saved both in the field and on the category bean,
                                // which loadCategoryDetail checks first.
                                categoryDetailBean = response.body();
                                categoryBean.setCategoryDetailBean(categoryDetailBean);
                                renderCategory(categoryDetailBean);
                            }
                        });
            } else {
                view.findViewById(R.id.no_network_view).setVisibility(View.VISIBLE);
                view.findViewById(R.id.category_recycler).setVisibility(View.GONE);
            }
        } else {
            renderCategory(categoryDetailBean);
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey("categoryBean")) {
                categoryBean = (CategoryBean) args.getParcelable("categoryBean");
            }
        }
        // isCreated records that view exists, which setUserVisibleHint relies on before touching
        // it.
        isCreated = true;
        view = LayoutInflater.from(getBaseActivity()).inflate(R.layout.fragment_category_detail, viewGroup, false);
        // When the fragment is already visible at creation, build now; otherwise
        // setUserVisibleHint does it later.
        if (getUserVisibleHint() && isCreated && !isRendered) {
            initViews(view);
        }
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Requiring isCreated keeps this from running before onCreateView has set view, and
        // requiring !isRendered keeps a later visibility change from reloading; the views are
        // reset first so that a retry after a failure hides the no-network view again.
        if (isVisibleToUser && isCreated && !isRendered) {
            view.findViewById(R.id.no_network_view).setVisibility(View.GONE);
            view.findViewById(R.id.category_recycler).setVisibility(View.VISIBLE);
            initViews(view);
        }
    }
}
