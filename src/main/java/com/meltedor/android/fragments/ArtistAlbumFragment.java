/*
 * Shows an artist's album list from an ArtistSubBean passed in the arguments, with no network
 * request of its own. bindViews picks the list or the empty text from getArtistDataList. The
 * adapter is built on the first visible hint after the view exists, either in bindViews or in
 * setUserVisibleHint. setupAdapter then sets isRendered, so both paths build it only once.
 */
package com.meltedor.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.meltedor.android.R;
import com.meltedor.android.models.ArtistSubBean;
import com.meltedor.android.widgets.TextView.IntroBoldRegularTextView;

import app.adapters.ArtistAlbumAdapter;
import app.event.ClickTracker;

import java.util.HashMap;

public class ArtistAlbumFragment extends BaseFragment {
    private ClickTracker mListener;
    private RecyclerView rvCategories;
    private IntroBoldRegularTextView tvNoResult;
    private ArtistSubBean artistSubBean;
    private String artistId;
    private int renderingCount;

    public static ArtistAlbumFragment newInstance(HashMap<String, BaseFragment> fragmentMap, ArtistSubBean channelBean, ClickTracker listener, String artistId, int renderingCount) {
        ArtistAlbumFragment fragment = new ArtistAlbumFragment();
        Bundle args = new Bundle();
        args.putParcelable("category", channelBean);
        args.putString("artistId", artistId);
        // The count travels in the arguments under "count", while the listener is set on the
        // instance itself.
        args.putInt("count", renderingCount);
        fragment.mListener = listener;
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey("category"))
                artistSubBean = (ArtistSubBean) args.getParcelable("category");
            if (args.containsKey("artistId")) artistId = args.getString("artistId");
            if (args.containsKey("count")) renderingCount = args.getInt("count");
        }
        isCreated = true;
        View view = LayoutInflater.from(getBaseActivity()).inflate(R.layout.fragment_artist_album, null);
        bindViews(view);
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisible) {
        super.setUserVisibleHint(isVisible);
        if (isVisible && isCreated && !isRendered) {
            setupAdapter();
        }
    }

    private void bindViews(View v) {
        rvCategories = v.findViewById(R.id.category_list);
        tvNoResult = v.findViewById(R.id.tv_no_result);
        // When the album list is missing or empty, the adapter is not built here. A later visible
        // hint still builds one through setUserVisibleHint while the list stays hidden.
        if (artistSubBean.getArtistDataList() != null && !artistSubBean.getArtistDataList().isEmpty()) {
            rvCategories.setVisibility(View.VISIBLE);
            tvNoResult.setVisibility(View.GONE);
            if (getUserVisibleHint() && isCreated && !isRendered) {
                setupAdapter();
            }
        } else {
            rvCategories.setVisibility(View.GONE);
            tvNoResult.setVisibility(View.VISIBLE);
        }
    }

    private void setupAdapter() {
        // artistId and renderingCount from the arguments are passed on to the adapter unchanged.
        ArtistAlbumAdapter mAdapter = new ArtistAlbumAdapter(getBaseActivity(), mListener,
                artistSubBean.getArtistDataList(), artistId, renderingCount);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getBaseActivity());
        layoutManager.setOrientation(OrientationHelper.VERTICAL);
        rvCategories.setLayoutManager(layoutManager);
        rvCategories.setAdapter(mAdapter);
        isRendered = true;
    }
}
