/*
 * Shows a video album as a collapsing header (artwork, name, artist line, description) above a
 * paged list of videos. On view creation the album id is read from the arguments, views are bound,
 * the subscription state is applied and the album is fetched with request tag 12 unless it is
 * already held; the result is drawn after a 200 ms delay. Scrolling the app bar drives the header
 * animation through the shared `percentage` field, and a debounced runnable then snaps the bar
 * fully open or shut. Load-more appends a null row and fetches the next page with tag 24; one
 * callback routes both responses by the `header_tag` request header.
 */
package com.meltedor.android.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.appbar.AppBarLayout;
import com.meltedor.android.R;
import com.meltedor.android.activities.ChangeSubscriptionActivity;
import com.meltedor.android.activities.HomeActivity;
import com.meltedor.android.activities.SubscriptionActivity;
import com.meltedor.android.activities.FooterPlayerActivity;
import com.meltedor.android.models.AlbumDataBean;
import com.meltedor.android.models.ContentBean;
import com.meltedor.android.widgets.ItemSpacingDecoration;
import com.meltedor.android.widgets.TextView.IntroBoldRegularTextView;
import com.meltedor.android.widgets.TextView.IntroBookRegularTextView;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.Glide;
import app.adapters.VideoListAdapter;
import app.event.ActionCallback;
import app.event.ClickTracker;
import app.network.ApiClient;
import app.network.ApiResponseCallback;
import app.prefs.Preferences;
import app.dialogs.AppUtils;

import retrofit2.Response;
import retrofit2.Call;

import java.util.ArrayList;

/**
 * `isRendered`, `isCreated`, `utils` and `SUBSCRIPTION_REQUEST` are not declared here, so they
 * come from `BaseFragment`; `isRendered` turns true only once `renderAlbum` has drawn the album.
 */
public class VideoAlbumFragment extends BaseFragment {

    private String albumId;
    private String contentType;
    private Handler handler;
    private ImageView avatar;
    private RecyclerView contentRecycler;
    private VideoListAdapter mAdapter;
    private View albumImageView;
    private View orangeBgView;
    private ArrayList<ContentBean> contentList;
    private IntroBoldRegularTextView noDataTv;
    private ProgressBar progressBar;
    private AppBarLayout appbar;
    private ImageButton playAllBtn;
    private ImageButton albumMoreBtn;
    private IntroBoldRegularTextView albumNameView;
    private IntroBookRegularTextView artistNameView;
    private IntroBookRegularTextView albumDesc;
    private LinearLayout unSubscribedActions;
    private AlbumDataBean albumDataBean;

    private Bundle argBundle;
    private boolean isFav = false;

    /**
     * Distance from the artwork to the play button, measured on first use and kept; a value of 0
     * or less means not yet measured.
     */
    private float albumImageViewMargin;
    private float playBtnMargin;

    /**
     * Last offset seen, so a repeated callback with the same offset does no work.
     */
    private int prevOffset = 0;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * 1.0 when the app bar is fully expanded, 0.0 when fully collapsed; written by the offset
     * listener and read later by `changeScrollState`.
     */
    private double percentage;

    /** Scroll position stabilizer */
    private Runnable changeScrollState = new Runnable() {
        @Override
        public void run() {
            appbar.removeOnOffsetChangedListener(null);
            // Snaps to whichever end is nearer: 0.6 expands the bar, 0.5 or less collapses it.
            if (percentage > 0.5) {
                appbar.setExpanded(true, true);
            } else {
                appbar.setExpanded(false, true);
            }
            appbar.addOnOffsetChangedListener(offsetChangedListener);

        }
    };

    /**
     * Always receives a value from 0.5 to 1.0, because the offset listener clamps it. At 1.0 every
     * scale is 1 and every translation is 0, leaving the layout as inflated.
     */
    private void applyHeaderTransform(double percentage) {
        // The margins are read from laid-out positions, so if the views are not laid out yet this
        // gives 0 and the measurement is repeated on the next call.
        if (albumImageViewMargin <= 0) {
            albumImageViewMargin = playAllBtn.getBottom() - albumImageView.getBottom();
        }
        if (playBtnMargin <= 0) {
            playBtnMargin = playAllBtn.getTop() - albumImageView.getTop();
        }
        albumImageView.setScaleX((float) percentage);
        albumImageView.setScaleY((float) percentage);

        // Moves the artwork down by margin × (1 − p); with a 200 px margin and p = 0.5 it moves
        // down 100 px.
        albumImageView.setTranslationY((float) (albumImageViewMargin - (albumImageViewMargin * percentage)));
        // Shifts the artwork left by width × (1 − p), so at p = 0.5 it moves half the button's
        // width to the left.
        albumImageView.setTranslationX((float) (((playAllBtn.getWidth() * percentage) - playAllBtn.getWidth())));

        // Lifts the play button by margin × (1 − p), the opposite direction to the artwork.
        playAllBtn.setTranslationY((float) (playBtnMargin * percentage - playBtnMargin));
        // Moves the play button right by dimen_65 × (1 − p); this is zero when fully expanded.
        playAllBtn.setTranslationX((float) (getResources().getDimension(R.dimen.dimen_65) - (getResources().getDimension(R.dimen.dimen_65) * percentage)));
    }

    private void applyOrangeBgScale(double percentage) {
        // Scale works out to (1 + p) / 2, so it falls from 1.0 when expanded to 0.5 when fully
        // collapsed.
        orangeBgView.setScaleY((float) (1 - ((1 - percentage) / 2)));
        // A pivot at the top makes the background shrink toward its top edge rather than its
        // centre.
        orangeBgView.setPivotY(0);
    }

    private void updateTitleVisibility(double percentage) {
        // Title, artist and menu button fade in step with p, and are removed from layout only when
        // the bar is fully collapsed (p = 0).
        if (percentage > 0) {
            albumMoreBtn.setVisibility(View.VISIBLE);
            albumMoreBtn.setAlpha((float) percentage);
            albumNameView.setVisibility(View.VISIBLE);
            albumNameView.setAlpha((float) percentage);
            artistNameView.setVisibility(View.VISIBLE);
            artistNameView.setAlpha((float) percentage);
        } else {
            albumMoreBtn.setVisibility(View.GONE);
            albumNameView.setVisibility(View.GONE);
            artistNameView.setVisibility(View.GONE);
        }
    }

    private AppBarLayout.OnOffsetChangedListener offsetChangedListener = new AppBarLayout.OnOffsetChangedListener() {

        @Override
        public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {

            // let's update scroll state
            if (prevOffset != verticalOffset) {
                // verticalOffset runs from 0 (expanded) to −totalScrollRange (collapsed); for
                // example an offset of −150 with a range of 300 gives 0.5.
                percentage = 1 - (Math.abs(verticalOffset) / (double) (appBarLayout.getTotalScrollRange()));

                // Below 0.5 the header transform is held at 0.5, so the artwork never shrinks
                // below half size. Fading and background scaling still use the raw value.
                if (percentage >= 0.5) {
                    applyHeaderTransform(percentage);
                } else {
                    applyHeaderTransform(0.5);
                }

                updateTitleVisibility(percentage);

                applyOrangeBgScale(percentage);

                // Re-armed on every offset change, so the snap runs only after 200 ms with no
                // further scrolling.
                scheduleScrollCheck();

                prevOffset = verticalOffset;
            }

        }
    };
    /**
     * −1 until `updateSubscriptionState` first runs; after that it is 0, 1 or 2. Any later change
     * to the value rebuilds the list.
     */
    private int subsState = -1;

    /**
     * Row click plays the whole list starting at the clicked row. The more-options event carries
     * the row's `ContentBean` in args[0] and passes this fragment's response callback along.
     */
    private ClickTracker mListener = (position, event, args) -> {
        switch (event) {
            case VIDEO_CONTENT_CLICK:
                ((FooterPlayerActivity) getBaseActivity()).playVideoListSafely(contentList, position);
                break;

            case MORE_CLICK:
                ContentBean contentBean = (ContentBean) args[0];
                utils.showSongOptionsAt(getBaseActivity(),
                        contentBean,
                        position,
                        true,
                        mAdapter,
                        isFav,
                        "2",
                        this.responseCallBack,
                        null);
                break;
        }
    };

    /**
     * Both album requests share this callback and are told apart by the `header_tag` request
     * header: 12 is the first load and 24 is a next page. `Integer.parseInt` throws if that header
     * is absent.
     */
    private ApiResponseCallback responseCallBack = new ApiResponseCallback<AlbumDataBean>() {
        @Override
        public void onFailure(Call<AlbumDataBean> call, Throwable error) {
            super.onFailure(call, error);
            int tag = Integer.parseInt(call.request().header("header_tag"));
            if (tag == 12) {
                // A failed first load leaves the screen only while nothing has been drawn yet, so
                // a screen that already shows content stays open.
                if (!isRendered && getBaseActivity() != null) {
                    getBaseActivity().onBackPressed();
                }
            } else if (tag == 24) {
                progressBar.setVisibility(View.GONE);
                // Removes the trailing null row added by `mLoadListener`. After removal the size
                // equals that row's old index, which is why that index is the one reported as
                // removed.
                contentList.remove(contentList.size() - 1);
                mAdapter.notifyItemRemoved(contentList.size());
                // Lets the adapter trigger load-more again after a failed page.
                mAdapter.resetLoading();
            }
        }

        @Override
        public void onErrorResponse(final Response response) {
            int tag = Integer.parseInt(response.raw().request().header("header_tag"));
            // A server error on a page request undoes the null row in the same way as a network
            // failure.
            if (tag == 24) {
                progressBar.setVisibility(View.GONE);
                contentList.remove(contentList.size() - 1);
                mAdapter.notifyItemRemoved(contentList.size());
                mAdapter.resetLoading();
            }
            super.onErrorResponse(response);
        }

        @Override
        public void onSuccess(final Response response) {
            super.onSuccess(response);
            int tag = Integer.parseInt(response.raw().request().header("header_tag"));
            switch (tag) {
                case 12: {
                    albumDataBean = (AlbumDataBean) response.body();
                    // The content type is forced to "2" on every loaded album, matching the value
                    // `onCreateView` forces for requests.
                    albumDataBean.setContentType("2");
                    renderAlbum();
                    break;
                }

                case 24: {
                    // The null row is removed before the new page is appended, so it never stays
                    // inside the list.
                    contentList.remove(contentList.size() - 1);
                    mAdapter.resetLoading();
                    // Storing the new `current_count` on the held album makes the next load-more
                    // request use it as its offset.
                    albumDataBean.setCurrent_count(((AlbumDataBean) response.body()).getCurrent_count());
                    mAdapter.setLoadedCount(Integer.parseInt(((AlbumDataBean) response.body()).getCurrent_count()));
                    contentList.addAll(((AlbumDataBean) response.body()).getContents());
                    mAdapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    };

    private ActionCallback mLoadListener = new ActionCallback() {

        @Override
        public void onAction() {
            // The null entry marks a pending page at the end of the list; every response path for
            // tag 24 removes it.
            contentList.add(null);
            mAdapter.notifyItemInserted(contentList.size() - 1);
            Handler handler = new Handler();
            // After 500 ms the next page is requested with tag 24, using the album's
            // `current_count` as read when the delayed task runs.
            handler.postDelayed(() -> ApiClient.createService(
                    getBaseActivity(), false, false, false)
                    .getAlbumContent(24, "get_album_content",
                            Preferences.getInstance(getBaseActivity()).getString("appKey"),
                            Preferences.getInstance(getBaseActivity()).getString("userId"), "1",
                            Preferences.getInstance(getBaseActivity()).getString("sessionId"),
                            Preferences.getInstance(getBaseActivity()).getString("langId", "1"),
                            contentType, albumDataBean.getCurrent_count(), albumId).enqueue(responseCallBack), 500);
        }
    };

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both actions only refresh every row; the receiver is registered only between
            // `onResume` and `onPause`.
            switch (intent.getStringExtra("com.meltedor.android.video.actions")) {
                case "action.videoChanged":
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                    break;
                case "action.videoCompleted":
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    };

    private void initViews(View v) {
        // Returning true claims every touch that reaches the root view, so none are delivered to
        // views behind this fragment.
        v.setOnTouchListener((view, motionEvent) -> true);
        appbar = v.findViewById(R.id.appbar);
        avatar = v.findViewById(R.id.avatar);

        contentRecycler = v.findViewById(R.id.content_list);
        noDataTv = v.findViewById(R.id.tv_no_result);
        playAllBtn = v.findViewById(R.id.play_all_btn);
        albumNameView = v.findViewById(R.id.album_name);
        artistNameView = v.findViewById(R.id.artist_name);
        albumDesc = v.findViewById(R.id.album_desc);
        albumMoreBtn = v.findViewById(R.id.album_more_btn);
        albumImageView = v.findViewById(R.id.album_image_view);
        orangeBgView = v.findViewById(R.id.orange_bg_view);
        unSubscribedActions = v.findViewById(R.id.un_subscribed_actions);
        IntroBoldRegularTextView subscribeBtn = v.findViewById(R.id.subscribe_btn);
        progressBar = v.findViewById(R.id.progress);
        // On this first call no list or adapter exists yet, so it only sets the subscribe panel's
        // visibility and records `subsState`.
        updateSubscriptionState();
        // Argument values fill the header at once and are overwritten by `renderAlbum` once the
        // album arrives.
        if (argBundle != null) {
            if (argBundle.containsKey("albumName")) {
                albumNameView.setText(argBundle.getString("albumName"));
            }

            if (argBundle.containsKey("artistName")) {
                artistNameView.setText(argBundle.getString("artistName"));
            }

            if (argBundle.containsKey("albumIcon")) {
                // Artwork is loaded at a 125 dp square with a default placeholder and a 200 ms
                // cross-fade, the same settings `renderAlbum` uses.
                RequestBuilder<Drawable> imageRequest = Glide.with(getBaseActivity()).load((argBundle.getString("albumIcon")));
                imageRequest.apply(RequestOptions.overrideOf(getBaseActivity().getResources().getDimensionPixelSize(R.dimen.dimen_125),
                        getBaseActivity().getResources().getDimensionPixelSize(R.dimen.dimen_125)));
                imageRequest.apply(RequestOptions.placeholderOf(R.drawable.default_album));
                imageRequest.transition(DrawableTransitionOptions.withCrossFade(200));
                imageRequest.into(avatar);
            }

            if (argBundle.containsKey("albumDesc")) {
                albumDesc.setText(argBundle.getString("albumDesc"));
            }
        }
        // Plays the list from its first entry.
        playAllBtn.setOnClickListener(v1 -> ((FooterPlayerActivity) getBaseActivity()).playVideoListSafely(contentList, 0));

        albumMoreBtn.setOnClickListener(v1 -> utils.showAlbumOptions(albumDataBean, "0", albumId, null, argBundle.getString("albumName"), argBundle.getString("artistName"), isFav, responseCallBack, getBaseActivity(), "3"));

        subscribeBtn.setOnClickListener(view -> {
            Intent i;
            // A subscription status of "5" opens the subscription screen and any other status
            // opens the change screen; a result of RESULT_OK is handled in `onActivityResult`.
            if (Preferences.getInstance(getBaseActivity()).getString("subscriptionStatus").equals("5")) {
                i = new Intent(getBaseActivity(), SubscriptionActivity.class);
            } else {
                i = new Intent(getBaseActivity(), ChangeSubscriptionActivity.class);
            }
            i.putExtra("isFromApp", true);
            startActivityForResult(i, SUBSCRIPTION_REQUEST);
        });

        // The offset listener is attached before loading starts.
        appbar.addOnOffsetChangedListener(offsetChangedListener);

        loadAlbumData();

    }

    private void scheduleScrollCheck() {
        // Creates the shared handler on first use and otherwise cancels any pending snap before
        // posting a new one.
        if (handler == null) {
            handler = new Handler();
        } else {
            handler.removeCallbacks(changeScrollState);
        }
        handler.postDelayed(changeScrollState, 200);
    }

    private void loadAlbumData() {
        // A held album is redrawn without a network request when the view is rebuilt. Otherwise
        // the first page is requested with tag 12 and offset "0".
        if (albumDataBean == null) {
            ApiClient.createService(getBaseActivity(), false, false, false)
                    .getAlbumContent(12, "get_album_content", Preferences.getInstance(getBaseActivity()).getString("appKey"),
                            Preferences.getInstance(getBaseActivity()).getString("userId"),
                            "1",
                            Preferences.getInstance(getBaseActivity()).getString("sessionId"),
                            Preferences.getInstance(getBaseActivity()).getString("langId", "1"),
                            contentType,
                            "0",
                            albumId).enqueue(responseCallBack);
        } else {
            renderAlbum();
        }
    }

    private void renderAlbum() {
        if (handler == null) {
            handler = new Handler();
        }
        // Drawing waits 200 ms and then gives up if the fragment is no longer attached to an
        // activity.
        handler.postDelayed(() -> {
            if (getBaseActivity() == null) {
                return;
            }
            // Marks the screen as drawn, so a later tag-12 failure no longer leaves the screen and
            // `setUserVisibleHint` may re-check the subscription.
            isRendered = true;
            albumNameView.setText(albumDataBean.getAlbumName());
            artistNameView.setText(AppUtils.joinNonEmpty(new String[]{AppUtils.truncateName(albumDataBean.getArtistName()), getString(R.string.songs_count, albumDataBean.getTotal_count()),
                    albumDataBean.getYearOfRelease()}));
            RequestBuilder<Drawable> imageRequest = Glide.with(getBaseActivity()).load(albumDataBean.getImageUrlThumbnail());
            imageRequest.apply(RequestOptions.overrideOf(getBaseActivity().getResources().getDimensionPixelSize(R.dimen.dimen_125), getBaseActivity().getResources().getDimensionPixelSize(R.dimen.dimen_125)));
            imageRequest.apply(RequestOptions.placeholderOf(R.drawable.default_album));
            imageRequest.transition(DrawableTransitionOptions.withCrossFade(200));
            imageRequest.into(avatar);

            albumDesc.setText(albumDataBean.getAlbumDesc());
            // The share template's `<artist_name>` and `<album_name>` placeholders are filled from
            // the album. The cast means the host activity must be a `HomeActivity`.
            String share_text = Preferences.getInstance(getBaseActivity()).getString("share_album_message_text");
            share_text = share_text.replace("<artist_name>", albumDataBean.getArtistName()).replace("<album_name>", albumDataBean.getAlbumName());
            ((HomeActivity) getBaseActivity()).setShareText(share_text);

            final LinearLayoutManager mLayoutManager = new LinearLayoutManager(getBaseActivity());
            mLayoutManager.setOrientation(RecyclerView.VERTICAL);
            contentRecycler.setLayoutManager(mLayoutManager);
            contentList = albumDataBean.getContents();
            contentList = AppUtils.filterPreviewable(contentList);
            // With no entries left after filtering, the list is hidden and the no-result text is
            // shown instead.
            if (contentList == null || contentList.isEmpty()) {
                contentRecycler.setVisibility(View.GONE);
                noDataTv.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            } else {
                contentRecycler.setVisibility(View.VISIBLE);
                noDataTv.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                // The adapter receives total_count, while setLoadedCount receives current_count.
                mAdapter = new VideoListAdapter(getBaseActivity(), mListener, contentList, contentRecycler, Integer.parseInt(albumDataBean.getTotal_count()));
                mAdapter.setLoadedCount(Integer.parseInt(albumDataBean.getCurrent_count()));
                contentRecycler.setAdapter(mAdapter);
                contentRecycler.addItemDecoration(new ItemSpacingDecoration(getBaseActivity()));
            }

            // Load-more is wired to whatever adapter exists at this point; when the list is empty,
            // that may be one created earlier.
            if (mAdapter != null && mLoadListener != null) {
                mAdapter.setLoadMoreListener(mLoadListener);
            }
        }, 200);
    }

    /**
     * Maps preferences to one of three states. 0 is status "1" or "6" with pack type "1". 1 is
     * status "3", or "6" with any other pack type. 2 is everything else, and only state 2 shows
     * the subscribe actions.
     */
    private void updateSubscriptionState() {
        int state;
        if ((Preferences.getInstance(getBaseActivity()).getString("subscriptionStatus").equals("1")
                || Preferences.getInstance(getBaseActivity()).getString("subscriptionStatus").equals("6"))
                && Preferences.getInstance(getBaseActivity()).getString("packType").equals("1")) {
            state = 0;
            unSubscribedActions.setVisibility(View.GONE);
        } else if (Preferences.getInstance(getBaseActivity()).getString("subscriptionStatus").equals("3")
                || (Preferences.getInstance(getBaseActivity()).getString("subscriptionStatus").equals("6")
                && !Preferences.getInstance(getBaseActivity()).getString("packType").equals("1"))) {
            state = 1;
            unSubscribedActions.setVisibility(View.GONE);
        } else {
            state = 2;
            unSubscribedActions.setVisibility(View.VISIBLE);
        }

        // Only a real change after the first evaluation rebuilds the list. Rebuilding takes a new
        // filtered copy of the album's contents and drops the adapter so it is recreated below.
        if (subsState != -1 && subsState != state) {
            // means the subscription is changed.
            // trigger adapter refresh
            if (albumDataBean != null) {
                contentList = albumDataBean.getContents();
                contentList = AppUtils.filterPreviewable(contentList);
                mAdapter = null;
            }
        }

        subsState = state;
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        } else if (contentList != null && !contentList.isEmpty()) {
            contentRecycler.setVisibility(View.VISIBLE);
            noDataTv.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            mAdapter = new VideoListAdapter(getBaseActivity(), mListener, contentList, contentRecycler, Integer.parseInt(albumDataBean.getTotal_count()));
            mAdapter.setLoadedCount(Integer.parseInt(albumDataBean.getCurrent_count()));
            contentRecycler.setAdapter(mAdapter);
            if (contentRecycler.getItemDecorationCount() == 0) {
                contentRecycler.addItemDecoration(new ItemSpacingDecoration(getBaseActivity()));
            }
        }

    }

    @Override
    public void onPause() {
        // Pairs with the registration in `onResume`, so broadcasts are received only while the
        // fragment is resumed.
        localBroadcastManager.unregisterReceiver(broadcastReceiver);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        IntentFilter mIntentFilter = new IntentFilter("com.meltedor.android.video");
        localBroadcastManager.registerReceiver(broadcastReceiver, mIntentFilter);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with no parent, so the container's layout parameters are not applied.
        View baseLayout = LayoutInflater.from(getBaseActivity()).inflate(R.layout.fragment_album_video, null);
        // `isCreated` lets `setUserVisibleHint` touch views only after they exist.
        isCreated = true;
        argBundle = getArguments();
        if (argBundle != null) {
            if (argBundle.containsKey("albumId")) {
                albumId = argBundle.getString("albumId");
            }

            if (argBundle.containsKey("contentType")) {
                contentType = argBundle.getString("contentType");
            }
            // Whenever arguments are present, the content type ends up "2" regardless of the
            // "contentType" argument.
            contentType = "2";
        }
        initViews(baseLayout);
        return baseLayout;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Re-evaluates access only when the subscription screen returns RESULT_OK.
        if (requestCode == SUBSCRIPTION_REQUEST && resultCode == Activity.RESULT_OK) {
            updateSubscriptionState();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Obtained in `onCreate` so it is ready before `onResume` registers the receiver.
        localBroadcastManager = LocalBroadcastManager.getInstance(getBaseActivity());
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        // Checks the subscription state only after the view is built and the album drawn, because
        // it updates views and may rebuild the list.
        if (isCreated && isRendered) {
            updateSubscriptionState();
        }
    }

}
