/*
 * Shows one artist's header (name, album count, image and a favorite toggle) above a tabbed pager
 * of the artist's categories. onCreateView reads artistId. initViews then wires the views, fetches
 * the artist details (request tag 18) unless they are already held, and sets the like icon from
 * ArtistRepository. Rendering runs 200 ms after the data is available and builds
 * ArtistPagerAdapter with the listener given through setClickListener, so that listener must be
 * set before then. isRendered, set during rendering, decides whether a failed fetch leaves the
 * screen and whether becoming visible refreshes the favorite icon.
 */
package com.meltedor.android.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.material.tabs.TabLayout;
import com.meltedor.android.R;
import com.meltedor.android.activities.HomeActivity;
import com.meltedor.android.models.ArtistBean;
import com.meltedor.android.widgets.HorizontalTabWidget.CustomViewPager;
import com.meltedor.android.widgets.TextView.IntroBoldRegularTextView;
import com.meltedor.android.widgets.TextView.IntroBookRegularTextView;

import app.adapters.ArtistPagerAdapter;
import app.content.store.ArtistRepository;
import app.dialogs.AppUtils;
import app.event.ClickTracker;
import app.network.ApiClient;
import app.network.ApiResponseCallback;
import app.prefs.Preferences;

import com.bumptech.glide.Glide;

import retrofit2.Response;

public class ArtistFragment extends BaseFragment {

    private CustomViewPager mViewPager;
    private ClickTracker mClickListener;
    private TabLayout tabLayout;
    private String artistId;
    private ArtistPagerAdapter mAdapter;
    private IntroBoldRegularTextView tvArtistName;
    private IntroBookRegularTextView tvAlbum;
    private ImageView ivArtist, ivLike;
    private ArtistBean artistBean;
    private Handler handler;
    /**
     * Mirrors the icon currently shown. It is reloaded from ArtistRepository and flipped locally
     * by the like button.
     */
    private boolean isFav = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        isCreated = true;
        View view = LayoutInflater.from(getBaseActivity()).inflate(R.layout.fragment_artist,
                container, false);
        Bundle bundle = getArguments();
        if (bundle != null && bundle.containsKey("artistId")) {
            artistId = bundle.getString("artistId");
        }
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        tabLayout = (TabLayout) view.findViewById(R.id.indicator);
        mViewPager = (CustomViewPager) view.findViewById(R.id.pager);
        tvArtistName = (IntroBoldRegularTextView) view.findViewById(R.id.tv_artist_name);
        tvAlbum = (IntroBookRegularTextView) view.findViewById(R.id.tv_album);
        ivArtist = (ImageView) view.findViewById(R.id.iv_artist);
        ivLike = (ImageView) view.findViewById(R.id.iv_like);
        ivLike.setOnClickListener((View v) -> {
            // Taps are ignored until the artist details have loaded.
            if (artistBean == null) return;
            if (isFav) {
                isFav = false;
                ivLike.setImageDrawable(AppUtils.getDrawableCompat(getBaseActivity(), R.drawable.ic_artist_unlike));
            } else {
                isFav = true;
                ivLike.setImageDrawable(AppUtils.getDrawableCompat(getBaseActivity(), R.drawable.ic_add_collection));
            }
            // The new favorite state is passed on after the icon swap, together with "4" and the
            // artist detail.
            AppUtils.openContentByType("4", artistBean.getArtistDetail(),
                    null, null, null, isFav);
        });
        loadArtist();
        updateFavoriteIcon();
    }

    private void updateFavoriteIcon() {
        isFav = ArtistRepository.isFavorite(artistId);
        if (isFav) {
            ivLike.setImageDrawable(AppUtils.getDrawableCompat(getBaseActivity(), R.drawable.ic_add_collection));
        } else ivLike.setImageDrawable(AppUtils.getDrawableCompat(getBaseActivity(),
                R.drawable.ic_artist_unlike));
    }

    private void loadArtist() {
        // The details are fetched only when none are held yet. Otherwise, for example when the
        // view is rebuilt while the fragment keeps its fields, the screen is rendered straight
        // from artistBean.
        if (artistBean == null) {
            ApiClient.createService(getBaseActivity(), false,
                    false, false)
                    .getArtistDetails(18, "get_artist_details",
                            Preferences.getInstance(getBaseActivity()).getString("appKey"),
                            Preferences.getInstance(getBaseActivity()).getString("userId"),
                            "1",
                            Preferences.getInstance(getBaseActivity()).getString("sessionId"),
                            Preferences.getInstance(getBaseActivity()).getString("langId"),
                            artistId)
                    .enqueue(new ApiResponseCallback<ArtistBean>() {
                @Override
                public void onErrorResponse(Response<ArtistBean> apiResponse) {
                    super.onErrorResponse(apiResponse);
                    // Leaves the screen only if nothing has been rendered yet, and only while an
                    // activity is still attached, since it may be gone by the time the reply
                    // arrives.
                    if (!isRendered && getBaseActivity() != null) {
                        getBaseActivity().onBackPressed();
                    }
                }

                @Override
                public void onSuccess(Response<ArtistBean> artistBeanApiResponse) {
                    super.onSuccess(artistBeanApiResponse);
                    artistBean = artistBeanApiResponse.body();
                    renderArtist();
                }
            });
        } else renderArtist();
    }

    private void renderArtist() {
        if (handler == null) {
            handler = new Handler();
        }
        // Runs 200 ms later. The null-activity check drops the work if the fragment was detached
        // in the meantime.
        handler.postDelayed(() -> {
            if (getBaseActivity() == null) {
                return;
            }
            isRendered = true;
            tvArtistName.setText(artistBean.getArtistDetail().getArtistName());
            String txt = Preferences.getInstance(getBaseActivity()).getString("share_artist_message_text");
            // The "<artist_name>" placeholder in the stored share message is replaced with the
            // artist's name, and the result is handed to HomeActivity.
            txt = txt.replace("<artist_name>", artistBean.getArtistDetail().getArtistName());
            ((HomeActivity) getBaseActivity()).setShareText(txt);
            // Exactly "1" selects the singular string; any other count, such as "3", uses
            // album_count_more.
            if (artistBean.getArtistDetail().getAlbumCount().equals("1")) {
                tvAlbum.setText(getResources().getString(R.string.album_count,
                        artistBean.getArtistDetail().getAlbumCount()));
            } else {
                tvAlbum.setText(getResources().getString(R.string.album_count_more,
                        artistBean.getArtistDetail().getAlbumCount()));
            }

            Glide.with(getBaseActivity()).load(artistBean.getArtistDetail().getImageUrl()).into((ivArtist));
            // The album and song rendering limits arrive as strings and are parsed to ints here.
            mAdapter = new ArtistPagerAdapter(getChildFragmentManager(), artistBean.getArtistCategory(),
                    artistId, mClickListener,
                    artistBean.getArtistDetail().getSynopsisUrl(),
                    Integer.parseInt(artistBean.getAlbum_rendering_limit()),
                    Integer.parseInt(artistBean.getSong_rendering_limit()));
            mViewPager.setAdapter(mAdapter);
            // Keeps every tab alive: with 3 categories the limit is 2, so no page is ever
            // destroyed while its neighbours are shown.
            mViewPager.setOffscreenPageLimit(artistBean.getArtistCategory().size() - 1);
            tabLayout.setupWithViewPager(mViewPager);
        }, 200);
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
        // Rereads the stored favorite state each time the rendered page becomes visible again, so
        // a change made on another screen shows up here.
        if (isVisibleToUser && isCreated && isRendered) {
            updateFavoriteIcon();
        }
    }
}
