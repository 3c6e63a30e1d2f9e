/*
 * Builds the collection categories locally from two parallel string-array resources, titles and
 * type ids, with no network call. It shows them in a vertical list whose taps go to the listener
 * the host sets through setClickListener. The list is built when the view is created and rebuilt
 * each time the fragment becomes visible after creation.
 */
package com.meltedor.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.meltedor.android.R;
import com.meltedor.android.application.AppController;
import com.meltedor.android.models.CollectionBean;
import com.meltedor.android.models.CollectionDataBean;
import com.meltedor.android.widgets.TextView.IntroBoldRegularTextView;

import app.adapters.CollectionAdapter;
import app.event.ClickTracker;

import java.util.ArrayList;

public class CollectionDashboardFragment extends BaseFragment {

    private View categoryView;
    private RecyclerView rvCollections;
    private CollectionDataBean collectionDataBean;
    private CollectionAdapter mAdapter;
    private IntroBoldRegularTextView tvNoCollections;
    private ClickTracker mClickListener;

    private void initViews(final View view) {
        rvCollections = view.findViewById(R.id.rv_collection_cat);
        tvNoCollections = view.findViewById(R.id.tv_no_collections);
        loadCollections();
    }

    private void loadCollections() {
        // The two arrays are paired by index: the title at i gets the type id at i, so categoryIds
        // must be at least as long as categories or the loop throws
        // ArrayIndexOutOfBoundsException.
        String[] categoryArray = AppController.getInstance().getResources().getStringArray(R.array.categories);
        String[] categoryTypes = AppController.getInstance().getResources().getStringArray(R.array.categoryIds);
        ArrayList<CollectionBean> categories = new ArrayList<>(categoryArray.length);
        for (int i = 0; i < categoryArray.length; i++) {
            CollectionBean cat = new CollectionBean();
            cat.setTitle(categoryArray[i]);
            cat.setCatType(categoryTypes[i]);
            categories.add(cat);
        }
        collectionDataBean = new CollectionDataBean();
        collectionDataBean.setCollectionCategories(categories);
        // The list view is always made visible here, even when the title array is empty.
        rvCollections.setVisibility(View.VISIBLE);
        tvNoCollections.setVisibility(View.GONE);
        setupCollectionList();
    }

    private void setupCollectionList() {
        isRendered = true;
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getBaseActivity());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        rvCollections.setLayoutManager(linearLayoutManager);
        // The adapter reads mClickListener now, so the listener has to be set before the view is
        // created.
        mAdapter = new CollectionAdapter(getBaseActivity(), collectionDataBean.getCollectionCategories(), mClickListener);
        rvCollections.setAdapter(mAdapter);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        categoryView = LayoutInflater.from(getBaseActivity()).inflate(R.layout.fragment_collections, null);
        initViews(categoryView);
        // Set after initViews, so a visibility change before this point does not rebuild the list.
        isCreated = true;
        return categoryView;
    }

    public void setClickListener(ClickTracker listener) {
        this.mClickListener = listener;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Rebuilds the list with a fresh adapter each time the fragment becomes visible after
        // creation.
        if (isVisibleToUser && isCreated) {
            loadCollections();
        }
    }
}
