/*
 * Shows one album or playlist as a collapsing header above a paged song list. bindViews wires the
 * header and buttons, then calls loadAlbumData, which either enqueues a first-page request tagged
 * 12 or builds the data from PlaylistRepository. Both routes end in renderContent, which creates
 * the list adapter 200 ms later. Later pages are requested with tag 24 by mLoadListener, and
 * responseCallBack dispatches every reply on its "header_tag" header, so contentList,
 * albumDataBean and mAdapter are shared by the click handler, edit mode and the subscription
 * refresh. onCreate must run before onResume because onResume registers the receiver through
 * localBroadcastManager.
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
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.appbar.AppBarLayout;
import com.meltedor.android.R;
import com.meltedor.android.activities.ChangeSubscriptionActivity;
import com.meltedor.android.activities.FooterPlayerActivity;
import com.meltedor.android.activities.HomeActivity;
import com.meltedor.android.activities.SubscriptionActivity;
import com.meltedor.android.database.models.Playlist;
import com.meltedor.android.models.AlbumDataBean;
import com.meltedor.android.models.CollectionDataBean;
import com.meltedor.android.models.ContentBean;
import com.meltedor.android.player.music.ContentDownloadTask;
import com.meltedor.android.player.music.MusicPlaybackManager;
import com.meltedor.android.widgets.ItemSpacingDecoration;
import com.meltedor.android.widgets.TextView.IntroBoldRegularTextView;
import com.meltedor.android.widgets.TextView.IntroBookRegularTextView;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.Glide;
import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetSequence;
import app.adapters.MusicContentAdapter;
import app.adapters.SwipeDragCallback;
import app.content.store.AlbumRepository;
import app.content.store.PlaylistRepository;
import app.content.store.SongStore;
import app.event.ActionCallback;
import app.event.ClickTracker;
import app.event.ViewHolderListener;
import app.network.ApiClient;
import app.network.ApiResponseCallback;
import app.prefs.Preferences;
import app.dialogs.AppUtils;

import retrofit2.Response;
import retrofit2.Call;

import java.io.File;
import java.util.ArrayList;

/**
 * isRendered, isCreated, utils and SUBSCRIPTION_REQUEST are used here without being declared in
 * this class and come from BaseFragment. Screen state is spread over the fields below and mutated
 * from network callbacks, click handlers and lifecycle methods, all on the main thread.
 */
public class MusicAlbumFragment extends BaseFragment {
    private ImageView avatar;
    private IntroBoldRegularTextView albumNameView;
    private AppBarLayout appbar;
    private RecyclerView contentRecycler;
    private IntroBoldRegularTextView noDataTv;
    private ProgressBar progressBar;
    /**
     * Read from the arguments, with "3" as the default, and compared as a string. "3" selects
     * AlbumRepository favorites and the album-style subtitle. "6" and "8" fetch and page through
     * the playlist endpoint instead of the album endpoint.
     */
    private String categoryType;
    private String albumId;
    private String contentType;
    /**
     * "1" marks a playlist that is built locally by PlaylistRepository and can be edited. With "1"
     * the favorite and subscription controls are hidden and no preview filtering is applied in
     * renderContent.
     */
    private String isUserPlaylist = "0";
    /**
     * The same list object is handed to the adapter, so adding the loading placeholder or a
     * fetched page here changes what the adapter shows. renderContent and updateSubscriptionState
     * replace it with the bean's list.
     */
    private ArrayList<ContentBean> contentList;
    private String albumName;
    /**
     * The adapter calls this when it wants more rows. It shows a null placeholder row, then after
     * one second removes it and requests the next page with tag 24. The request offset is the
     * bean's current_count.
     */
    private ActionCallback mLoadListener = new ActionCallback() {
        @Override
        public void onAction() {
            // placeholder row shown while the next page loads
            contentList.add(null);
            // After the add, the placeholder is the last element, so its index is size minus one.
            // For example, 24 songs become 25 entries and the insert is reported at index 24.
            mAdapter.notifyItemInserted(contentList.size() - 1);
            new Handler().postDelayed(() -> {
                contentList.remove(contentList.size() - 1);
                // The size after removal equals the index the placeholder had. In the example, 25
                // entries drop to 24 and index 24 is reported as removed, so the fetched page is
                // appended directly after the real songs.
                mAdapter.notifyItemRemoved(contentList.size());
                Call<AlbumDataBean> getAlbumDetailsCall;

                // Categories "6" and "8" page through the playlist endpoint, as their first load
                // does. Every other category pages through the album endpoint.
                if (categoryType.equals("6") || categoryType.equals("8")) {
                    // Tag 24 sends the reply to the paging branch of responseCallBack rather than
                    // the first-load branch, which uses tag 12.
                    getAlbumDetailsCall = ApiClient.createService(getBaseActivity(), false, false, false).retrieveSongPlaylist(24, "retrieve_song_playlist", Preferences.getInstance(getBaseActivity()).getString("appKey"),
                            Preferences.getInstance(getBaseActivity()).getString("userId"), "1", Preferences.getInstance(getBaseActivity()).getString("sessionId"),
                            Preferences.getInstance(getBaseActivity()).getString("langId", "1"), albumDataBean.getCurrent_count(),
                            contentType, isUserPlaylist, albumId);
                } else {
                    getAlbumDetailsCall = ApiClient.createService(getBaseActivity(), false, false, false).getAlbumContent(24, "get_album_content", Preferences.getInstance(getBaseActivity()).getString("appKey"),
                            Preferences.getInstance(getBaseActivity()).getString("userId"), "1", Preferences.getInstance(getBaseActivity()).getString("sessionId"),
                            Preferences.getInstance(getBaseActivity()).getString("langId", "1"), contentType, albumDataBean.getCurrent_count(), albumId);
                }
                getAlbumDetailsCall.enqueue(responseCallBack);
            }, 1000L);
        }
    };
    private MusicContentAdapter mAdapter;
    /**
     * Row position of the last MORE_CLICK. The tag 27 reply and onExtra code 38 both act on this
     * position.
     */
    private int songPos;
    private ImageButton playAllBtn;
    private IntroBookRegularTextView artistNameView;
    private RelativeLayout subscribedActions;
    private LinearLayout unSubscribedActions;
    private View categoryView;
    private Bundle argBundle;
    /**
     * Filled by the tag 12 reply or by PlaylistRepository.buildAlbumBean. Its current_count is
     * advanced after each page, and loadAlbumData skips the network while it is set, unless
     * isReRender is true.
     */
    private AlbumDataBean albumDataBean;
    private boolean isAlbumFav = false;
    private ImageButton favBtn;
    private IntroBookRegularTextView albumDesc;
    private LinearLayout deleteActions;
    private IntroBookRegularTextView deleteBtn;
    private ImageButton editBtn;
    private ItemTouchHelper mItemTouchHelper;
    /**
     * When true, loadAlbumData fetches again even with data present, and the next visible hint
     * rebinds the views before clearing the flag.
     */
    private boolean isReRender;
    /**
     * The song whose options were last opened. The tag 27 reply stamps the playlist id on it
     * before showing the options.
     */
    private ContentBean contentBean;

    /**
     * The adapter calls this to start a drag. mItemTouchHelper is attached to the recycler only in
     * enterEditMode, so drags take effect only in edit mode.
     */
    private ViewHolderListener dragListener = viewHolder ->
            mItemTouchHelper.startDrag(viewHolder);

    private View orangeBgView;
    private ImageButton albumMoreBtn;
    private View albumImageView;
    private Handler handler;
    /**
     * 1.0 when the app bar is fully expanded and 0.0 when it is collapsed. The offset listener
     * writes it and changeScrollState reads it to pick the snap direction.
     */
    private double percentage;
    /**
     * Vertical gaps measured lazily from the laid-out views. They are re-measured while they are
     * zero or negative, that is, until layout gives them a size.
     */
    private float albumImageViewMargin;
    private float playBtnMargin;
    /**
     * Pixel size of dimen_134. The play button is shifted right by this amount times (1 -
     * percentage).
     */
    private int playBtnXScale;

    private TapTargetSequence tapTargetSequence;
    /**
     * The adapter reports row events here. The first argument is the row position, which is why it
     * is used as an index and stored in songPos.
     */
    private ClickTracker mListener = (view, event, extras) -> {

        switch (event) {
            case CANCEL_DOWNLOAD: {
                ContentBean contentBean = (ContentBean) extras[0];
                String id = contentBean.getPrimaryId();
                // The download is looked up by the song's primary id. All of the cleanup below
                // runs only when a task is registered for that id.
                ContentDownloadTask downloadTask = MusicPlaybackManager.getInstance().getDownloadTask(id);

                if (downloadTask != null) {
                    // The output file is read before the task is cancelled so that the partly
                    // written file can still be deleted afterwards.
                    File file = downloadTask.getOutputFile();
                    downloadTask.cancel(true);
                    MusicPlaybackManager.getInstance().removeDownloadTask(id);
                    MusicPlaybackManager.getInstance().removeProgressView(id);

                    if (file != null && file.exists()) {
                        file.delete();
                    }

                    mAdapter.notifyItemChanged(view);
                    AppUtils.confirmDownload(contentBean, "0");
                }
                break;
            }

            case MUSIC_CONTENT_CLICK:

                ContentBean contentBean1 = (ContentBean) extras[0];
                // A playlist id is attached only for category "6" when the list is not a user
                // playlist. Every other case passes an empty string, both here and to playback.
                contentBean1.setPlaylistId(categoryType.trim().equals("6") && !isUserPlaylist.equals("1") ? albumDataBean.getPlaylist_id() : "");

                MusicPlaybackManager.getInstance().onAdComplete();
                ((FooterPlayerActivity) getBaseActivity()).playContentsWithPlaylist(contentList, false, view, categoryType.trim().equals("6") && !isUserPlaylist.equals("1") ? albumDataBean.getPlaylist_id() : "");
                break;

            case MORE_CLICK:
                songPos = view;
                contentBean = (ContentBean) extras[0];
                // The favorite flag comes from the local SongStore, so the options open at once.
                // The tag 27 reply opens the same options using the server's flag.
                boolean isAdded = SongStore.isSongFav(contentBean.getPrimaryId(),
                        "1");

                if (categoryType.equals("6") || categoryType.equals("8")) {
                    contentBean.setPlaylistId(albumId);
                }

                // Categories "6" and "8" are passed through as the options type and all others
                // become "1". responseCallBack is passed so that option results come back through
                // onSuccess and onExtra.
                utils.showSongOptions(getBaseActivity(), contentList, songPos, true, mAdapter, isAdded, categoryType.equals("6") || categoryType.equals("8") ? categoryType : "1", this.responseCallBack, isUserPlaylist);
                break;
        }
    };

    /**
     * Every request in this screen shares this callback. The integer "header_tag" header tells the
     * cases apart: 12 is the first load, 24 a further page, 25 the album favorite state and 27 a
     * song's favorite state for its options menu.
     */
    private ApiResponseCallback<AlbumDataBean> responseCallBack = new ApiResponseCallback<AlbumDataBean>() {
        @Override
        public void onFailure(Call<AlbumDataBean> call, Throwable exception) {
            super.onFailure(call, exception);
            // Integer.parseInt throws if the header is missing or not numeric, so every request
            // routed here must carry a numeric tag.
            int headerTag = Integer.parseInt(call.request().header("header_tag"));

            switch (headerTag) {
                case 12:
                    // A failed first load leaves nothing to show, so the screen is closed. This
                    // happens only if nothing was rendered yet and the activity still exists.
                    if (!isRendered && getBaseActivity() != null) {
                        getBaseActivity().onBackPressed();
                    }
                    break;

                case 24:
                    // Ends the adapter's loading state after a failed page, so a later scroll can
                    // ask again.
                    mAdapter.finishLoading();
                    break;
            }
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onSuccess(Response response) {
            super.onSuccess(response);
            int headerTag = Integer.parseInt(response.raw().request().header("header_tag"));

            switch (headerTag) {
                case 12:
                    albumDataBean = (AlbumDataBean) response.body();
                    // Content type "1" is set the same way as on the local playlist path, so
                    // downstream code sees a uniform bean.
                    albumDataBean.setContentType("1");
                    renderContent();
                    break;

                case 24:

                    mAdapter.finishLoading();
                    AlbumDataBean albumDataBeanPageable = (AlbumDataBean) response.body();
                    // The server's new count becomes the offset for the next page and the
                    // adapter's last position. For example, a page returning "48" after "24" makes
                    // the next request send "48".
                    albumDataBean.setCurrent_count(albumDataBeanPageable.getCurrent_count());
                    mAdapter.setLastPosition(Integer.parseInt(albumDataBeanPageable.getCurrent_count()));
                    // The rows are appended to the list the adapter already holds, so a full
                    // refresh is enough to show them.
                    contentList.addAll(albumDataBeanPageable.getContents());
                    mAdapter.notifyDataSetChanged();
                    break;

                case 25:
                    // Any value other than "0" counts as a favorite.
                    isAlbumFav = !((CollectionDataBean) response.body()).getIsFav().equals("0");
                    favBtn.setImageDrawable(isAlbumFav ? AppUtils.getDrawableCompat(getBaseActivity(), R.drawable.ic_fav_active) : AppUtils.getDrawableCompat(getBaseActivity(), R.drawable.ic_fav_inactive));
                    break;

                case 27:
                    boolean isFav = !((CollectionDataBean) response.body()).getIsFav().equals("0");

                    if (categoryType.equals("6") || categoryType.equals("8")) {
                        contentBean.setPlaylistId(albumId);
                    }

                    utils.showSongOptions(getBaseActivity(), contentList, songPos, true, mAdapter, isFav, categoryType.equals("6") || categoryType.equals("8") ? categoryType : "1", responseCallBack, isUserPlaylist);
                    break;
            }
        }

        @Override
        public void onErrorResponse(Response response) {
            super.onErrorResponse(response);

            // Only a paging error needs handling here, to clear the adapter's loading state. Other
            // tags fall through to super.
            int tag = Integer.parseInt(response.raw().request().header("header_tag"));

            switch (tag) {
                case 24:
                    mAdapter.finishLoading();
                    break;
            }
        }

        @Override
        public void onExtra(Object... objects) {
            // Only the first object is passed to super. It is the integer code the switch below
            // dispatches on, and some codes carry a payload in the next object.
            super.onExtra(objects[0]);

            switch ((int) objects[0]) {

                // Code 22 marks the album as a favorite and code 23 clears it. Each updates the
                // flag and the icon together.
                case 22:
                    favBtn.setImageDrawable(AppUtils.getDrawableCompat(getBaseActivity(), R.drawable.ic_fav_active));
                    isAlbumFav = true;
                    break;

                case 23:
                    isAlbumFav = false;
                    favBtn.setImageDrawable(AppUtils.getDrawableCompat(getBaseActivity(), R.drawable.ic_fav_inactive));

                    break;

                // Code 31 leaves the screen.
                case 31:
                    getBaseActivity().onBackPressed();
                    break;

                // Code 38 removes the song at songPos. The playlist artwork is then taken from the
                // last remaining song, or empty strings when none remain, and the header is
                // redrawn from the repository's playlist.
                case 38:
                    mAdapter.removeItem(songPos);
                    Playlist playlist = PlaylistRepository.findUserPlaylist(albumId);
                    String artworkUrl = contentList != null && !contentList.isEmpty() ? contentList.get(contentList.size() - 1).getImageUrl() : "";
                    String artworkUrlSmall = contentList != null && !contentList.isEmpty() ? contentList.get(contentList.size() - 1).getSmallImageUrl() : "";
                    PlaylistRepository.updatePlaylistImages(artworkUrl, artworkUrlSmall, albumId);
                    exitEditMode();
                    bindHeader(playlist, artworkUrl);
                    break;

                case 32:
                    // Code 32 carries the new name as the second object, and it is kept in
                    // albumName for the options menu.
                    albumName = (String) objects[1];
                    albumNameView.setText(albumName);
                    break;
            }
        }
    };
    /**
     * -1 means no state has been computed yet, so the first updateSubscriptionState call cannot
     * count as a change that rebuilds the list.
     */
    private int subsState = -1;

    /**
     * The flag and icon flip first. The new value is then handed to AppUtils.openContentByType
     * together with the bean, so the button responds before any server reply.
     */
    private void toggleFavorite() {
        isAlbumFav = !isAlbumFav;
        favBtn.setImageDrawable(isAlbumFav ? AppUtils.getDrawableCompat(getBaseActivity(), R.drawable.ic_fav_active) : AppUtils.getDrawableCompat(getBaseActivity(), R.drawable.ic_fav_inactive));
        AppUtils.openContentByType(categoryType, null, null, albumDataBean, null, isAlbumFav);
    }

    /**
     * Loads the data or reuses it. With a bean already present and no forced re-render, it renders
     * at once. Otherwise, category "6" or "8" with isUserPlaylist "0" fetches the playlist, any
     * other isUserPlaylist value builds the bean locally, and every remaining category fetches
     * album content. Both network requests use tag 12 and offset "0".
     */
    private void loadAlbumData() {
        Call<AlbumDataBean> getAlbumDetailsCall;


        if (albumDataBean == null || isReRender) {
            switch (categoryType) {
                case "6":
                case "8":

                    if (isUserPlaylist.equals("0")) {
                        getAlbumDetailsCall = ApiClient.createService(getBaseActivity(), false, false, false).retrieveSongPlaylist(12, "retrieve_song_playlist", Preferences.getInstance(getBaseActivity()).getString("appKey"),
                                Preferences.getInstance(getBaseActivity()).getString("userId"), "1", Preferences.getInstance(getBaseActivity()).getString("sessionId"),
                                Preferences.getInstance(getBaseActivity()).getString("langId", "1"), "0",
                                contentType, isUserPlaylist, albumId);
                        // This returns without rendering, because the tag 12 reply calls
                        // renderContent once the data arrives.
                        getAlbumDetailsCall.enqueue(responseCallBack);
                        return;

                    } else {
                        albumDataBean = PlaylistRepository.buildAlbumBean(albumId);
                        albumDataBean.setContentType("1");
                    }
                    break;

                default:

                    getAlbumDetailsCall = ApiClient.createService(getBaseActivity(), false, false, false).getAlbumContent(12, "get_album_content", Preferences.getInstance(getBaseActivity()).getString("appKey"),
                            Preferences.getInstance(getBaseActivity()).getString("userId"), "1", Preferences.getInstance(getBaseActivity()).getString("sessionId"),
                            Preferences.getInstance(getBaseActivity()).getString("langId", "1"), contentType, "0", albumId);
                    getAlbumDetailsCall.enqueue(responseCallBack);
                    return;
            }
        }

        // Reached for a cached bean or a locally built playlist, both of which already hold the
        // songs.
        renderContent();

    }

    /**
     * User playlists keep the current isAlbumFav, false by default, since their favorite button is
     * hidden. Category "3" asks AlbumRepository and every other category asks PlaylistRepository.
     */
    private void updateFavButton() {
        if (!isUserPlaylist.equals("1")) {
            isAlbumFav = categoryType.equals("3") ? AlbumRepository.isFavorite(albumId, "1") : PlaylistRepository.isFavorite(albumId);
        }
        favBtn.setImageDrawable(isAlbumFav ? AppUtils.getDrawableCompat(getBaseActivity(), R.drawable.ic_fav_active) : AppUtils.getDrawableCompat(getBaseActivity(), R.drawable.ic_fav_inactive));
    }

    /**
     * Rebuilds only a category "6" user playlist from PlaylistRepository, so changes stored
     * locally appear when the screen becomes visible again. Other lists are left as they are.
     */
    private void loadUserPlaylistData() {
        switch (categoryType) {

            case "6":
                if (isUserPlaylist.equals("1")) {
                    albumDataBean = PlaylistRepository.buildAlbumBean(albumId);
                    albumDataBean.setContentType("1");
                    renderContent();
                }
                break;
        }
    }

    /**
     * The work is posted 200 ms later on the shared handler and dropped if the fragment has no
     * activity by then. It fills the header from albumDataBean, then builds a new adapter over its
     * songs, or shows the no-data text when none remain.
     */
    private void renderContent() {
        if (handler == null) {
            handler = new Handler();
        }

        handler.postDelayed(() -> {
            if (getBaseActivity() == null) {
                return;
            }
            // Set before binding, so that the visibility refresh starts running and a later tag 12
            // failure no longer closes the screen.
            isRendered = true;
            bindTitleAndShare();
            bindArtistInfo();
            bindThumbnail();
            bindDescription();
            contentRecycler.setHasFixedSize(true);
            contentRecycler.setItemViewCacheSize(15);
            contentRecycler.setDrawingCacheEnabled(true);
            contentRecycler.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
            LinearLayoutManager ll = new LinearLayoutManager(getBaseActivity());
            ll.setOrientation(LinearLayoutManager.VERTICAL);
            contentRecycler.setLayoutManager(ll);

            contentList = albumDataBean.getContents();

            if (!isUserPlaylist.equals("1")) {
                // Only server lists are filtered through filterPreviewable. User playlists show
                // every stored song.
                contentList = AppUtils.filterPreviewable(contentList);
            }


            if (contentList != null && !contentList.isEmpty()) {

                contentRecycler.setVisibility(View.VISIBLE);

                noDataTv.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);

                // Integer.parseInt throws on a non-numeric total_count, so the bean must carry
                // numeric counts.
                mAdapter = new MusicContentAdapter(getBaseActivity(), dragListener, mListener, contentList, contentRecycler, Integer.parseInt(albumDataBean.getTotal_count()));

                SwipeDragCallback mCallback = new SwipeDragCallback(mAdapter);
                // The touch helper is created here but attached only by enterEditMode, so swipes
                // and drags do nothing outside edit mode.
                mItemTouchHelper = new ItemTouchHelper(mCallback);

                mAdapter.setLastPosition(Integer.parseInt(albumDataBean.getCurrent_count()));
                contentRecycler.setAdapter(mAdapter);
                // The load-more listener is attached after the adapter and its last position are
                // set, so paging starts from current_count.
                mAdapter.setLoadMoreListener(mLoadListener);

                // renderContent can run more than once. Adding the spacing only when no decoration
                // exists keeps the gaps from stacking.
                if (contentRecycler.getItemDecorationCount() == 0) {
                    contentRecycler.addItemDecoration(new ItemSpacingDecoration(getBaseActivity()));
                }

            } else {
                contentRecycler.setVisibility(View.GONE);
                noDataTv.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }
        }, 200);
    }

    /**
     * A "subscriptionStatus" of "5" opens SubscriptionActivity and any other value opens
     * ChangeSubscriptionActivity. The result comes back through onActivityResult.
     */
    private void openSubscriptionScreen() {
        Intent intent;

        if (Preferences.getInstance(getBaseActivity()).getString("subscriptionStatus").equals("5")) {
            intent = new Intent(getBaseActivity(), SubscriptionActivity.class);
        } else {
            intent = new Intent(getBaseActivity(), ChangeSubscriptionActivity.class);
        }
        intent.putExtra("isFromApp", true);
        startActivityForResult(intent, SUBSCRIPTION_REQUEST);
    }

    @Override
    public void onActivityResult(int requestCode,
                  int resultCode,
                  Intent data) {
        // Only an OK result for the subscription request refreshes the action buttons and, if the
        // state changed, the list.
        if (requestCode == SUBSCRIPTION_REQUEST && resultCode == Activity.RESULT_OK) {
            updateSubscriptionState();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The caller never passes less than 0.5. The art is scaled by the percentage and shifted down
     * by margin × (1 - p). The play button moves up by margin × (1 - p) and right by playBtnXScale
     * × (1 - p). For example, with margin 100 and p 0.5, the art is half size and 50 px lower, and
     * the button is 50 px higher. At p 1 every translation is 0.
     */
    private void updateHeaderTransforms(double percentage) {

        if (this.albumImageViewMargin <= 0) {
            this.albumImageViewMargin = playAllBtn.getBottom() - albumImageView.getBottom();
        }

        if (this.playBtnMargin <= 0) {
            this.playBtnMargin = playAllBtn.getTop() - albumImageView.getTop();
        }
        albumImageView.setScaleX((float) percentage);
        albumImageView.setScaleY((float) percentage);
        albumImageView.setTranslationY((float) (albumImageViewMargin - albumImageViewMargin * percentage));


        if (mAdapter == null || !mAdapter.isSelectionMode()) {
            // The shift is width × p - width, so it is 0 when expanded and minus half the button
            // width at p 0.5. It is skipped in selection mode, leaving the art where it was.
            albumImageView.setTranslationX((float) (playAllBtn.getWidth() * percentage) - playAllBtn.getWidth());
        }

        playAllBtn.setTranslationY((float) (playBtnMargin * percentage - playBtnMargin));
        playAllBtn.setTranslationX((float) (playBtnXScale - playBtnXScale * percentage));

    }

    /**
     * Redraws the avatar and subtitle after a playlist edit and does nothing when the repository
     * returned no playlist. Category "3" builds the subtitle from the bean's album fields. Others
     * use the playlist's song count and duration formatted by formatMinutesSeconds.
     */
    private void bindHeader(Playlist playlist, String artworkUrl) {
        if (playlist == null) {
            return;
        }

        RequestBuilder<Drawable> imageRequest = Glide.with(getBaseActivity())
                .load(artworkUrl);
        imageRequest.apply(RequestOptions.circleCropTransform());
        imageRequest.apply(RequestOptions.overrideOf(getBaseActivity().getResources().getDimensionPixelSize(R.dimen.dimen_125), getBaseActivity().getResources().getDimensionPixelSize(R.dimen.dimen_125)));
        imageRequest.apply(RequestOptions.placeholderOf(categoryType.equals("3") ? R.drawable.default_album : R.drawable.default_playlist));
        imageRequest.transition(DrawableTransitionOptions.withCrossFade(200));
        imageRequest.into(avatar);
        artistNameView.setText(categoryType.equals("3") ? AppUtils.joinNonEmpty(new String[]{
                AppUtils.truncateName(albumDataBean.getArtistName()),
                getString(R.string.songs_count, albumDataBean.getTotal_count()),
                albumDataBean.getYearOfRelease()}) : getBaseActivity().getResources().getString(R.string.playlist_songs_detail, playlist.getSongCount(), AppUtils.formatMinutesSeconds(playlist.getPlaylistDuration())));

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The sequence is created here so that bindViews can queue targets on it. With these two
        // options, tapping the outer circle cancels the current target and the sequence moves on
        // to the next one.
        tapTargetSequence = new TapTargetSequence(getBaseActivity());
        tapTargetSequence.considerOuterCircleCanceled(true);
        tapTargetSequence.continueOnCancel(true);
        // Must be set before onResume, which registers the receiver through it.
        localBroadcastManager = LocalBroadcastManager.getInstance(getBaseActivity());
    }

    private void updateOrangeBackground(double percentage) {
        // Scale runs from 1.0 when expanded to 0.5 when collapsed. For example, p 0.4 gives 1 -
        // 0.6/2 = 0.7. A pivot of 0 keeps the top edge fixed, so the view shrinks upward.
        orangeBgView.setScaleY((float) (1 - (1 - percentage) / 2));
        orangeBgView.setPivotY(0);
    }

    private void updateTitleVisibility(double percentage) {
        // Any value above zero shows the title row faded by the percentage. Exactly zero, fully
        // collapsed, removes it from layout.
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

    private void bindViews(View v) {
        // Returning true consumes every touch on the root view, so touches do not pass through to
        // views beneath this screen.
        v.setOnTouchListener((view, motionEvent) -> true);
        appbar = v.findViewById(R.id.appbar);
        avatar = v.findViewById(R.id.avatar);
        contentRecycler = v.findViewById(R.id.content_list);
        noDataTv = v.findViewById(R.id.tv_no_result);
        progressBar = v.findViewById(R.id.progress);
        playAllBtn = v.findViewById(R.id.play_all_btn);
        LinearLayout shuffleAllBtn = v.findViewById(R.id.shuffle_all_btn);
        albumNameView = v.findViewById(R.id.album_name);
        artistNameView = v.findViewById(R.id.artist_name);
        subscribedActions = v.findViewById(R.id.subscribed_actions);
        unSubscribedActions = v.findViewById(R.id.un_subscribed_actions);
        IntroBoldRegularTextView subscribeBtn = v.findViewById(R.id.subscribe_btn);
        albumDesc = v.findViewById(R.id.album_desc);
        deleteBtn = v.findViewById(R.id.delete_btn);
        albumMoreBtn = v.findViewById(R.id.album_more_btn);
        albumImageView = v.findViewById(R.id.album_image_view);
        orangeBgView = v.findViewById(R.id.orange_bg_view);
        favBtn = v.findViewById(R.id.fav_btn);
        editBtn = v.findViewById(R.id.edit_btn);
        deleteActions = v.findViewById(R.id.delete_actions);

        // Called before any data exists. contentList is still null, so only the action rows are
        // set and subsState gets its first value.
        updateSubscriptionState();

        // Argument values fill the header right away. bindTitleAndShare, bindThumbnail and
        // bindDescription overwrite them once the data arrives.
        if (argBundle != null) {
            if (argBundle.containsKey("albumName")) {
                albumName = argBundle.getString("albumName");
                albumNameView.setText(albumName);
            }

            if (argBundle.containsKey("albumIcon")) {
                RequestBuilder<Drawable> imageRequest = Glide.with(getBaseActivity())
                        .load(argBundle.getString("albumIcon"));
                imageRequest.apply(RequestOptions.circleCropTransform());
                imageRequest.apply(RequestOptions.overrideOf(getBaseActivity().getResources().getDimensionPixelSize(R.dimen.dimen_125), getBaseActivity().getResources().getDimensionPixelSize(R.dimen.dimen_125)));
                imageRequest.apply(RequestOptions.placeholderOf(categoryType.equals("3") ? R.drawable.default_album : R.drawable.default_playlist));
                imageRequest.transition(DrawableTransitionOptions.withCrossFade(200));
                imageRequest.into(avatar);
            }

            if (argBundle.containsKey("albumDesc")) {
                albumDesc.setText(argBundle.getString("albumDesc"));
            }
        }

        subscribeBtn.setOnClickListener(view -> openSubscriptionScreen());

        v.findViewById(R.id.download_all_btn).setOnClickListener(view -> {
            downloadAll();
        });

        // Editable user playlists show the edit button instead of the favorite, subscription
        // actions and divider.
        if (isUserPlaylist.equals("1")) {
            editBtn.setVisibility(View.VISIBLE);
            favBtn.setVisibility(View.GONE);
            subscribedActions.setVisibility(View.GONE);
            unSubscribedActions.setVisibility(View.GONE);
            v.findViewById(R.id.divider).setVisibility(View.GONE);
        }


        v.findViewById(R.id.done_btn).setOnClickListener(view -> {
            // The repository stores the adapter's current order. The header then uses the last
            // song's thumbnail as artwork before edit mode ends.
            Playlist playlist = PlaylistRepository.reorderPlaylistSongs(contentList, albumId);
            bindHeader(playlist, contentList.get(contentList.size() - 1).getImageUrlThumbnail());
            exitEditMode();
        });


        deleteBtn.setOnClickListener(view -> {
            confirmDeleteSelected();
        });

        editBtn.setOnClickListener(view -> {
            enterEditMode();
        });

        // Play all always starts at position 0 with repeat mode reset to 0, using the same
        // playlist-id rule as a row click.
        playAllBtn.setOnClickListener(view -> {
            MusicPlaybackManager.getInstance().onAdComplete();
            MusicPlaybackManager.getInstance().setRepeatMode(0);
            ((FooterPlayerActivity) getBaseActivity()).playContentsWithPlaylist(contentList, false, 0, albumDataBean != null && categoryType.trim().equals("6") && !isUserPlaylist.equals("1") ? albumDataBean.getPlaylist_id() : "");
        });

        albumMoreBtn.setOnClickListener(view -> utils.showAlbumOptions(albumDataBean, isUserPlaylist, albumId,
                v.findViewById(R.id.download_all_btn), albumName, argBundle.getString("artistName"), isAlbumFav, responseCallBack, getBaseActivity(), categoryType));

        // Shuffle uses playContentsOnline with true as the second argument rather than the
        // playlist-aware method used by play all.
        shuffleAllBtn.setOnClickListener(view -> {
            MusicPlaybackManager.getInstance().onAdComplete();
            MusicPlaybackManager.getInstance().setRepeatMode(0);
            ((FooterPlayerActivity) getBaseActivity()).playContentsOnline(contentList, true, 0);
        });

        v.findViewById(R.id.add_album_playlist).setOnClickListener(view ->
                utils.addBeanToQueue(albumDataBean, true, getBaseActivity()));

        favBtn.setOnClickListener(view -> {
            toggleFavorite();
        });

        playBtnXScale = getResources().getDimensionPixelSize(R.dimen.dimen_134);

        // From here on, header transforms follow the app bar offset.
        appbar.addOnOffsetChangedListener(offsetChangedListener);
        updateFavButton();


        // The tutorial is queued only until the flag is stored. The flag is written only in
        // onSequenceFinish, so a cancelled sequence does not store it.
        boolean albumTutorialCompleted = Preferences.getInstance(getBaseActivity()).getBoolean("album_tutorial_completed", false);

        if (!albumTutorialCompleted) {
            TapTarget playAllTarget = TapTarget.forView(playAllBtn, getString(R.string.play_all_tutorial_text));
            playAllTarget.outerCircleColor(R.color.colorGradientStart);
            playAllTarget.outerCircleAlpha(0.9f);
            playAllTarget.transparentTarget(true);
            tapTargetSequence.target(playAllTarget);

            TapTarget favTarget = TapTarget.forView(favBtn, getString(R.string.fav_tutorial_text));
            favTarget.outerCircleColor(R.color.colorGradientStart);
            favTarget.outerCircleAlpha(0.9f);
            favTarget.transparentTarget(true);
            tapTargetSequence.target(favTarget);

            tapTargetSequence.listener(new TapTargetSequence.Listener() {
                @Override
                public void onSequenceStep(TapTarget lastTarget, boolean lastClicked) {

                }

                @Override
                public void onSequenceFinish() {
                    Preferences.getInstance(getBaseActivity()).putBoolean("album_tutorial_completed", true);
                }

                @Override
                public void onSequenceCanceled(TapTarget lastTarget) {

                }
            });
            tapTargetSequence.start();
        }

        // Runs last so that every view and listener the reply handlers touch is already bound.
        loadAlbumData();
    }

    private void bindDescription() {
        // The description is set when either description is non-blank. The album text is chosen
        // for category "3" and the playlist text for all others.
        if ((albumDataBean.getAlbumDesc() != null && !albumDataBean.getAlbumDesc().trim().isEmpty()) || (albumDataBean.getPlaylist_description() != null && !albumDataBean.getPlaylist_description().trim().isEmpty())) {
            albumDesc.setText(categoryType.equals("3") ? albumDataBean.getAlbumDesc() : albumDataBean.getPlaylist_description());
        }
    }

    private void bindTitleAndShare() {
        String shareMsg = "";
        // For category "3" with a non-blank album name, the shared preference template has its
        // <artist_name> and <album_name> placeholders replaced. Otherwise a non-blank playlist
        // title fills <playlist_name>. When neither applies, the share text is an empty string.
        if (albumDataBean.getAlbumName() != null && !albumDataBean.getAlbumName().trim().isEmpty() && categoryType.equals("3")) {
            albumNameView.setText(albumDataBean.getAlbumName());
            shareMsg = Preferences.getInstance(getBaseActivity()).getString("share_album_message_text").replace("<artist_name>", albumDataBean.getArtistName()).replace("<album_name>", albumDataBean.getAlbumName());
            ((HomeActivity) getBaseActivity()).setShareText(shareMsg);

        } else if (albumDataBean.getPlaylist_title() != null && !albumDataBean.getPlaylist_title().trim().isEmpty()) {
            albumNameView.setText(albumDataBean.getPlaylist_title());
            shareMsg = Preferences.getInstance(getBaseActivity()).getString("share_playlist_message_text").replace("<playlist_name>", albumDataBean.getPlaylist_title());
        }
        ((HomeActivity) getBaseActivity()).setShareText(shareMsg);
    }

    private void bindThumbnail() {
        // A blank thumbnail URL leaves whatever the avatar already shows, either the argument icon
        // or the placeholder.
        if (albumDataBean.getImageUrlThumbnail() != null && !albumDataBean.getImageUrlThumbnail().trim().isEmpty()) {
            RequestBuilder<Drawable> imageRequest = Glide.with(getBaseActivity())
                    .load(albumDataBean.getImageUrlThumbnail());

            imageRequest.apply(RequestOptions.circleCropTransform());
            imageRequest.apply(RequestOptions.overrideOf(getBaseActivity().getResources().getDimensionPixelSize(R.dimen.dimen_125), getBaseActivity().getResources().getDimensionPixelSize(R.dimen.dimen_125)));
            imageRequest.apply(RequestOptions.placeholderOf(categoryType.equals("3") ? R.drawable.default_album : R.drawable.default_playlist));
            imageRequest.transition(DrawableTransitionOptions.withCrossFade(200));
            imageRequest.into(avatar);
        }
    }

    private void bindArtistInfo() {
        // Category "3" joins the truncated artist, the song count and the release year through
        // joinNonEmpty. Other categories show the playlist song count and its duration as minutes
        // and seconds.
        if ((albumDataBean.getArtistName() != null && !albumDataBean.getArtistName().trim().isEmpty()) || (albumDataBean.getSong_count() != null && !albumDataBean.getSong_count().trim().isEmpty())) {
            artistNameView.setText(categoryType.equals("3") ? AppUtils.joinNonEmpty(new String[]{
                    AppUtils.truncateName(albumDataBean.getArtistName()),
                    getString(R.string.songs_count, albumDataBean.getTotal_count()),
                    albumDataBean.getYearOfRelease()})
                    : getBaseActivity().getResources().getString(R.string.playlist_songs_detail, albumDataBean.getSong_count(), AppUtils.formatMinutesSeconds(albumDataBean.getPlaylist_duration())));
        }
    }

    /**
     * The last offset seen, so repeated callbacks with the same offset do no work.
     */
    private int prevOffset = 0;

    private AppBarLayout.OnOffsetChangedListener offsetChangedListener = new AppBarLayout.OnOffsetChangedListener() {
        @Override
        public void onOffsetChanged(AppBarLayout appBarLayout, int rawOffset) {
            if (prevOffset != rawOffset) {
                // The offset is 0 when expanded and minus the scroll range when collapsed. For
                // example, a range of 400 and an offset of -100 gives 1 - 100/400 = 0.75.
                MusicAlbumFragment.this.percentage = 1.0 - Math.abs((double) rawOffset) / (double) appBarLayout.getTotalScrollRange();
                String per = String.valueOf(percentage);
                // Header transforms are held at 0.5 or above, while the title fade and background
                // scale use the raw value down to 0.
                if (percentage >= 0.5) {
                    updateHeaderTransforms(percentage);
                } else {
                    updateHeaderTransforms(0.5);
                }

                updateTitleVisibility(percentage);
                updateOrangeBackground(percentage);
                // Each change restarts the 200 ms snap timer.
                scheduleScrollStateChange();
                prevOffset = rawOffset;
            }
        }
    };

    /**
     * Cancels any pending snap and posts a new one, so the snap runs 200 ms after the last offset
     * change.
     */
    private void scheduleScrollStateChange() {
        if (this.handler == null) {
            this.handler = new Handler();
        } else {
            handler.removeCallbacks(changeScrollState);
        }
        handler.postDelayed(changeScrollState, 200);
    }

    private Runnable changeScrollState = new Runnable() {
        @Override
        public void run() {
            MusicAlbumFragment.this.appbar.removeOnOffsetChangedListener(offsetChangedListener);
            double val = MusicAlbumFragment.this.percentage;
            AppBarLayout appBarLayout = MusicAlbumFragment.this.appbar;
            // snap to min/max
            if (val > 0.5) {
                appBarLayout.setExpanded(true, true);
            } else {
                appBarLayout.setExpanded(false, true);
            }
            appbar.addOnOffsetChangedListener(offsetChangedListener);
        }
    };

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast action is the shared music action, and the event kind travels in this
            // extra.
            String action = intent.getStringExtra("com.meltedor.android.music.actions");

            switch (action) {
                // A changed or completed song redraws every row, so the rows reflect the new
                // playback state.
                case "action.songChanged":
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                    break;

                case "action.songCompleted":
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    };
    private LocalBroadcastManager localBroadcastManager;

    /**
     * Leaves edit mode. It detaches the touch helper, clears the selection, brings back the edit
     * and play buttons, and resets the delete button to its gray, disabled text. Both delete paths
     * and the done button rely on it.
     */
    private void exitEditMode() {
        mAdapter.setSelectionMode(false);
        mItemTouchHelper.attachToRecyclerView(null);
        mAdapter.getSelectedItems().clear();
        editBtn.setVisibility(View.VISIBLE);
        deleteActions.setVisibility(View.GONE);
        playAllBtn.setVisibility(View.VISIBLE);
        deleteBtn.setBackground(AppUtils.getDrawableCompat(getBaseActivity(), R.drawable.rounded_corner_bg_button_gray));
        deleteBtn.setText(getString(R.string.delete_disabled_text));
        mAdapter.notifyDataSetChanged();
    }

    private void confirmDeleteSelected() {
        // Does nothing without a selection. After confirmation, the songs are removed from the
        // stored playlist and from the adapter, and the artwork is taken from the last remaining
        // song, or empty strings when the list is empty.
        if (mAdapter.getSelectedItems() != null && !mAdapter.getSelectedItems().isEmpty()) {
            AppUtils.showConfirmDialog(getBaseActivity(), getString(R.string.song_remove_msg), (which, event, extras) -> {
                switch (event) {
                    case ALERT_OK_CLICK:
                        Playlist playlist = PlaylistRepository.removeSongsFromPlaylist(mAdapter.getSelectedItems(), albumId);
                        mAdapter.removeSelectedItems();
                        String artworkUrl = contentList != null && !contentList.isEmpty() ? contentList.get(contentList.size() - 1).getImageUrlThumbnail() : "";
                        String artworkUrlSmall = contentList != null && !contentList.isEmpty() ? contentList.get(contentList.size() - 1).getSmallImageUrl() : "";
                        PlaylistRepository.updatePlaylistImages(artworkUrl, artworkUrlSmall, albumId);
                        exitEditMode();
                        bindHeader(playlist, artworkUrl);
                        break;
                }
            });
        }
    }

    private void downloadAll() {
        // After confirmation, each song is passed to checkDownloadValidity with its index and the
        // adapter, so the matching row can be updated.
        if (contentList != null && !contentList.isEmpty()) {
            AppUtils.showConfirmDialog(getBaseActivity(), getString(R.string.all_songs_download_msg), (which, event, extras) -> {
                switch (event) {
                    case ALERT_OK_CLICK:
                        for (int i = 0; i < contentList.size(); i++)
                            AppUtils.checkDownloadValidity(contentList.get(i), mAdapter, i);
                        break;
                }
            });
        }
    }

    private void enterEditMode() {
        // Only a non-empty list can be edited. The adapter gets the delete button so it can change
        // it as rows are selected, and attaching the touch helper enables drag reordering.
        if (contentList != null && !contentList.isEmpty()) {
            mAdapter.setDeleteButton(deleteBtn);
            mItemTouchHelper.attachToRecyclerView(contentRecycler);
            mAdapter.setSelectionMode(true);
            editBtn.setVisibility(View.GONE);
            playAllBtn.setVisibility(View.GONE);
            deleteActions.setVisibility(View.VISIBLE);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPause() {
        // Paired with the registration in onResume, so the receiver is active only while the
        // fragment is resumed.
        localBroadcastManager.unregisterReceiver(broadcastReceiver);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rows are refreshed before the receiver is registered again, since broadcasts sent while
        // paused were not received.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }

        IntentFilter intentFilter = new IntentFilter("com.meltedor.android.music");

        localBroadcastManager.registerReceiver(broadcastReceiver, intentFilter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                  ViewGroup container,
                  Bundle savedInstanceState) {
        isCreated = true;
        // The layout is inflated without a parent, and the same view is kept in categoryView so it
        // can be rebound later.
        categoryView = LayoutInflater.from(getBaseActivity()).inflate(R.layout.fragment_album_music, null);
        argBundle = getArguments();

        if (argBundle != null) {
            isReRender = argBundle.getBoolean("isReRender", false);
            // Arguments must be read before bindViews, which uses categoryType, isUserPlaylist and
            // albumId and starts the load.
            categoryType = argBundle.getString("categoryType", "3");

            if (argBundle.containsKey("albumId")) {
                albumId = argBundle.getString("albumId");
            }

            if (argBundle.containsKey("contentType")) {
                contentType = argBundle.getString("contentType");
            }

            if (argBundle.containsKey("isUserPlaylist")) {
                isUserPlaylist = argBundle.getString("isUserPlaylist");
            }
        }
        bindViews(categoryView);
        return categoryView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisible) {
        super.setUserVisibleHint(isVisible);

        if (isVisible) {
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }

            if (isCreated && isRendered) {
                loadUserPlaylistData();
                updateFavButton();
                updateSubscriptionState();
            }

            // bindViews runs while isReRender is still true, so its loadAlbumData fetches fresh
            // data. The flag is cleared only after that.
            if (isReRender) {
                bindViews(categoryView);
                isReRender = false;
            }
        }
    }

    /**
     * Returns null until a non-empty list has been rendered.
     */
    public RecyclerView.Adapter<?> getAdapter() {
        return mAdapter;
    }


    void updateSubscriptionState() {
        // 0: subscribed, 1: no actions shown, 2: not subscribed
        int newSubsState;

        // The state is decided from the stored "subscriptionStatus" and "packType" strings and
        // controls which action row is visible.
        if ((Preferences.getInstance(getBaseActivity()).getString("subscriptionStatus").equals("1") || Preferences.getInstance(getBaseActivity()).getString("subscriptionStatus").equals("6")) && Preferences.getInstance(getBaseActivity()).getString("packType").equals("1")) {
            subscribedActions.setVisibility(View.VISIBLE);
            unSubscribedActions.setVisibility(View.GONE);
            newSubsState = 0;

        } else if (Preferences.getInstance(getBaseActivity()).getString("subscriptionStatus").equals("3") || (Preferences.getInstance(getBaseActivity()).getString("subscriptionStatus").equals("6") && !Preferences.getInstance(getBaseActivity()).getString("packType").equals("1"))) {
            newSubsState = 1;
            subscribedActions.setVisibility(View.GONE);
            unSubscribedActions.setVisibility(View.GONE);

        } else {
            newSubsState = 2;
            unSubscribedActions.setVisibility(View.VISIBLE);
            subscribedActions.setVisibility(View.GONE);
        }

        // When a known state changes and data is loaded, the list is rebuilt from the bean through
        // filterPreviewable and the adapter is dropped, so the code below creates a fresh one. For
        // example, going from state 2 to 0 after the subscription screen rebuilds the list.
        if (subsState != -1 && subsState != newSubsState) {
            if (albumDataBean != null) {
                contentList = albumDataBean.getContents();
                contentList = AppUtils.filterPreviewable(contentList);
                mAdapter = null;
            }
        }

        subsState = newSubsState;

        // With an unchanged state, the existing adapter only redraws its rows.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
            return;
        }

        // Builds the adapter exactly as renderContent does, but only when a list exists. On the
        // first call, made from bindViews, contentList is still null, so nothing is built.
        if (contentList != null && !contentList.isEmpty()) {

            contentRecycler.setVisibility(View.VISIBLE);

            noDataTv.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);

            mAdapter = new MusicContentAdapter(getBaseActivity(), dragListener, mListener, contentList, contentRecycler, Integer.parseInt(albumDataBean.getTotal_count()));

            SwipeDragCallback mCallback = new SwipeDragCallback(mAdapter);
            mItemTouchHelper = new ItemTouchHelper(mCallback);

            mAdapter.setLastPosition(Integer.parseInt(albumDataBean.getCurrent_count()));
            contentRecycler.setAdapter(mAdapter);
            mAdapter.setLoadMoreListener(mLoadListener);

            if (contentRecycler.getItemDecorationCount() == 0) {
                contentRecycler.addItemDecoration(new ItemSpacingDecoration(getBaseActivity()));
            }

        }
    }

}
