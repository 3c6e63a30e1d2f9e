/*
 * Shows the video held by the VideoPlaybackState singleton, with title, artist, favourite state, a
 * seek bar and the play queue, and offers share, lyrics, watch/listen and options actions.
 * Playback events arrive as local broadcasts and are turned into queue refreshes, progress-bar
 * changes and seek-bar updates. A device-orientation sensor listener requests portrait or
 * landscape, and the configuration change that follows switches the player into or out of full
 * screen. onCreate binds views and builds the queue adapter before registering the broadcast
 * receiver, and onResume and onPause attach and detach the player view and its state listener.
 */
package com.meltedor.android.activities;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.ui.PlayerView;
import com.meltedor.android.R;
import com.meltedor.android.models.AlbumDataBean;
import com.meltedor.android.models.CollectionDataBean;
import com.meltedor.android.models.ContentBean;
import com.meltedor.android.player.video.VideoPlaybackState;
import com.meltedor.android.widgets.ItemSpacingDecoration;
import com.meltedor.android.widgets.TextView.IntroBoldRegularTextView;
import com.meltedor.android.widgets.TextView.IntroBookRegularTextView;

import com.google.android.exoplayer2.Player;
import app.adapters.SongQueueAdapter;
import app.content.store.SongStore;
import app.dialogs.AppUtils;
import app.event.ClickTracker;
import app.event.IndexCallback;
import app.event.SwipeListener;
import app.network.ApiResponseCallback;
import app.prefs.Preferences;

import retrofit2.Response;

/**
 * Video player screen with the play queue, driven by the VideoPlaybackState singleton and by local
 * broadcasts on "com.meltedor.android.video". Landscape orientation switches the player to full
 * screen.
 */
public class VideoActivity extends BaseActivity {

    /**
     * When true, the next valid sensor reading is handled as portrait whatever its angle, and the
     * flag is cleared at once.
     */
    private boolean ignoreNextOrientation = false;

    /**
     * Set in onCreate, and in onPause when playback runs while not in portrait; onResume consumes
     * it, together with needToPlay, to start playback once.
     */
    private boolean resumeOnReturn = false;

    /**
     * Read from the launching intent's "needToPlay" extra, false if absent; without it onResume
     * never starts playback itself.
     */
    private boolean needToPlay = false;

    /**
     * Favourite state (content type "2") of the playing item; it picks the like-button icon and is
     * refreshed on like clicks, video changes and collection responses.
     */
    private boolean isFavorite = false;

    /**
     * Queue position of the item whose options or like action was last triggered; callbacks
     * compare it with the playing index to tell whether a result concerns the playing item.
     */
    private int currentItemId;

    private ProgressBar progressBar;
    private ImageButton fullScreenButton, minimizeButton, shareButton, likeButton, albumMoreButton;
    private RecyclerView queueRecycler;
    private SongQueueAdapter queueAdapter;

    private LocalBroadcastManager broadcastManager;

    private IntroBoldRegularTextView songNameView;
    private IntroBookRegularTextView lyricsButton, artistNameView, clearQueueView, remainingTimeView;
    private FrameLayout watchVideoFrame, lyricsFrame;
    private PlayerView playerView;
    private SeekBar seekBar;
    /**
     * Queue item whose "more" button was clicked last, reused when the collection response opens
     * its options sheet.
     */
    private ContentBean currentContent;

    private View songDetailView, backgroundView;

    private RelativeLayout videoParentLayout;

    /**
     * Recreated in every onResume and removed in onPause, so only one listener is registered on
     * the player at a time.
     */
    private Player.EventListener playerStateListener;

    /**
     * Passed to every options sheet opened here; it receives favourite add/remove results and
     * collection lookups.
     */
    private ApiResponseCallback collectionCallback = new ApiResponseCallback<AlbumDataBean>() {
        @Override
        public void onErrorResponse(Response response) {
            super.onErrorResponse(response);
        }

        @Override
        public void onExtra(Object... params) {
            // The first extra is an action code; the like button is changed only when the action
            // was for the item now playing, so actions on other queue items leave it alone.
            int actionCode = (int) params[0];
            super.onExtra(actionCode);
            // 28: added to favourites, 29: removed from favourites
            if (actionCode == 28){
                if (currentItemId == VideoPlaybackState.getInstance().getCurrentIndex()){
                    likeButton.setImageDrawable(AppUtils.getDrawableCompat(context,R.drawable.ic_add_collection));
                    isFavorite=true;
                }
            }else if (actionCode == 29){
                if (currentItemId == VideoPlaybackState.getInstance().getCurrentIndex()){
                    likeButton.setImageDrawable(AppUtils.getDrawableCompat(context,R.drawable.ic_player_like));
                    isFavorite=false;
                }
            }
        }

        @Override
        public void onSuccess(Response response) {
            super.onSuccess(response);

            // Only responses whose request carried header_tag 25 are handled here; all other
            // successful responses are passed to the base class only.
            if (Integer.parseInt(response.raw().request().header("header_tag")) == 25) {
                // For a non-playing queue item the fetched favourite flag is used to open that
                // item's options sheet; for the playing item it updates isFavorite and the icon
                // instead. An isFav of "0" means not favourite and any other value counts as
                // favourite.
                if (currentItemId != VideoPlaybackState.getInstance().getCurrentIndex()) {
                    CollectionDataBean bean = ((CollectionDataBean) response.body());
                    boolean isCollectionFav = !bean.getIsFav().equals("0");
                    helper.showSongOptionsAt(context, currentContent, currentItemId, false, queueAdapter, isCollectionFav, "2", collectionCallback, null);
                }else {
                    isFavorite = !((CollectionDataBean) response.body()).getIsFav().equals("0");
                    if (isFavorite){
                        likeButton.setImageDrawable(AppUtils.getDrawableCompat(context,R.drawable.ic_add_collection));
                    }else{
                        likeButton.setImageDrawable(AppUtils.getDrawableCompat(context,R.drawable.ic_player_like));
                    }
                }
            }
        }
    };

    /**
     * Queue row events: MORE_CLICK opens the options sheet for that row, and VIDEO_CONTENT_CLICK
     * asks the video service to play that queue position.
     */
    private ClickTracker queueItemListener = (position, type, object) -> {

        switch (type) {
            case MORE_CLICK:
                currentContent = (ContentBean) object[0];
                currentItemId = position;

                // The playing item reuses the cached isFavorite; any other row looks its state up
                // in SongStore, so both sides show the same value the like button would.
                if (position == VideoPlaybackState.getInstance().getCurrentIndex()){
                    helper.showSongOptionsAt(context, currentContent, currentItemId, false, queueAdapter, isFavorite, "2", collectionCallback, null);
                }else{
                    boolean tempFav = SongStore.isSongFav(currentContent.getPrimaryId(),"2");
                    helper.showSongOptionsAt(context, currentContent, currentItemId, false, queueAdapter, tempFav, "2", collectionCallback, null);
                }
                break;

            case VIDEO_CONTENT_CLICK:
                VideoPlaybackState.getInstance().getVideoService().playQueueItem(position);
                break;
        }
    };

    /**
     * Handles clicks for every button bound in bindViews.
     */
    private View.OnClickListener clickListener = v -> {

        switch (v.getId()) {

            case R.id.minimize_btn:
                onBackPressed();
                break;
            case R.id.share_btn:
                String shareText;
                // A trimmed content type of "1" selects the song share text; anything else selects
                // the video text. Each placeholder is then replaced, so "<track_name> by
                // <artist_name>" for title "Rain" and artist "Ana" becomes "Rain by Ana".
                if (VideoPlaybackState.getInstance().getCurrentContent().getContentType().trim().equals("1")){
                    shareText = Preferences.getInstance(context).getString("share_song_message_text");
                }else {
                    shareText = Preferences.getInstance(context).getString("share_video_message_text");
                }
                shareText = shareText.replace("<artist_name>", VideoPlaybackState.getInstance().getCurrentContent().getArtistName());
                shareText = shareText.replace("<track_name>", VideoPlaybackState.getInstance().getCurrentContent().getTitle());
                AppUtils.shareContent(context, VideoPlaybackState.getInstance().getCurrentContent().getPrimaryId(), VideoPlaybackState.getInstance().getCurrentContent().getContentType(), 2, "", shareText);
                break;
            case R.id.clear_queue:
                // The queue is redrawn only when resetContentList returns true.
                if (VideoPlaybackState.getInstance().resetContentList() && queueAdapter != null) {
                    queueAdapter.notifyDataSetChanged();
                }
                break;
            case R.id.tv_lyrics:
                Intent intent = new Intent(context, LyricsActivity.class);
                intent.putExtra("lyricsUrl", VideoPlaybackState.getInstance().getCurrentContent().getLyricsURL());
                intent.putExtra("songTitle", VideoPlaybackState.getInstance().getCurrentContent().getTitle());
                startActivity(intent);
                overridePendingTransition(R.anim.slide_up, R.anim.no_change);
                break;
            case R.id.full_screen:
                // Tag "1" is set by enterFullScreen, so the button asks for portrait to leave full
                // screen and landscape to enter it; the layout switch itself happens later in
                // onConfigurationChanged.
                if (fullScreenButton.getTag().equals("1")) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
                break;
            case R.id.album_more_btn:
                helper.showSongOptionsAt(context, VideoPlaybackState.getInstance().getCurrentContent(), VideoPlaybackState.getInstance().getCurrentIndex(), false, queueAdapter, isFavorite, "2", collectionCallback, null);
                break;

            case R.id.watch_video_frame:
                AppUtils.fetchContentDetails(VideoPlaybackState.getInstance().getCurrentContent(), "1" , 333 ,(VideoActivity) context);
                break;

            case R.id.like_btn:
                // The like state is flipped and the icon redrawn at once, then the new state is
                // sent with the current content; currentItemId is pinned to the playing index so
                // the add/remove callback updates this button.
                currentItemId = VideoPlaybackState.getInstance().getCurrentIndex();
                if (isFavorite){
                    isFavorite=false;
                    likeButton.setImageDrawable(AppUtils.getDrawableCompat(context, R.drawable.ic_player_like));
                }else{
                    isFavorite=true;
                    likeButton.setImageDrawable(AppUtils.getDrawableCompat(context, R.drawable.ic_add_collection));
                }

                AppUtils.openContentByType("2", null, null, null, VideoPlaybackState.getInstance().getCurrentContent(), isFavorite);

                break;

        }
    };

    /**
     * Receives actions on "com.meltedor.android.video", selected by the
     * "com.meltedor.android.video.actions" string extra; unknown actions do nothing.
     */
    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getStringExtra("com.meltedor.android.video.actions")) {

                case "action.videoChanged":
                    queueAdapter.notifyDataSetChanged();
                    // isFavorite is re-read before refreshPlayback because updateSongInfo picks
                    // the like icon from it; in the opposite order the previous video's state
                    // would be shown.
                    isFavorite = SongStore.isSongFav(VideoPlaybackState.getInstance().getCurrentId(),"2");
                    refreshPlayback();
                    break;
                case "action.videoCompleted":

                    progressBar.setVisibility(View.GONE);

                    break;

                case "action.videoDuration":
                    if (seekBar != null) {
                        // Durations arrive as longs and are cast to int; max is the total,
                        // secondary progress the buffered part, and the remaining time is shown as
                        // text already formatted by the sender.
                        seekBar.setMax((int) intent.getLongExtra("value.videoTotalDuration", 0));
                        seekBar.setSecondaryProgress((int) intent.getLongExtra("value.videoBufferDuration", 0));
                        remainingTimeView.setText(intent.getStringExtra("value.videoRemainingDuration"));
                        // isReady is true while the user drags the thumb, so service updates are
                        // skipped then and do not pull the thumb away from the finger.
                        if (!isReady) {
                            seekBar.setProgress((int) intent.getLongExtra("value.videoCurrentDuration", 0));
                        }
                    }
                    break;

            }
        }
    };

    /**
     * Enter or Exit maximized mode
     */

    private RelativeLayout.LayoutParams portraitPlayerParams = null;
    /**
     * Portrait layout params of the player and its parent, captured on the first entry into full
     * screen and restored on exit.
     */
    private LinearLayout.LayoutParams portraitParentParams = null;

    /**
     * Keeps the screen on, stretches the player and its parent to fill the window with no margins,
     * paints both black, hides the top buttons and song details, and marks the full-screen button
     * with tag "1".
     */
    private void enterFullScreen(PlayerView playerView) {

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Captured only once, so a second landscape change does not overwrite the saved portrait
        // params with full-screen ones.
        if (portraitPlayerParams == null) {
            portraitPlayerParams = (RelativeLayout.LayoutParams) playerView.getLayoutParams();
            portraitParentParams = (LinearLayout.LayoutParams) videoParentLayout.getLayoutParams();
        }

        RelativeLayout.LayoutParams layoutParams;
        LinearLayout.LayoutParams parentLayoutParams;

        // Copies are edited so the saved portrait objects stay unchanged. The same-type copy
        // constructors exist only from API 19 (KitKat); below that the MarginLayoutParams
        // constructor copies size and margins but not RelativeLayout rules or LinearLayout weight.
        if (AppUtils.isSdkAtLeast(Build.VERSION_CODES.KITKAT)) {
            layoutParams = new RelativeLayout.LayoutParams(portraitPlayerParams);
            parentLayoutParams = new LinearLayout.LayoutParams(portraitParentParams);
        } else {
            layoutParams = new RelativeLayout.LayoutParams((ViewGroup.MarginLayoutParams) portraitPlayerParams);
            parentLayoutParams = new LinearLayout.LayoutParams((ViewGroup.MarginLayoutParams) portraitParentParams);
        }

        layoutParams.setMargins(0, 0, 0, 0);
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;

        parentLayoutParams.setMargins(0, 0, 0, 0);
        parentLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        parentLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;

        videoParentLayout.setLayoutParams(parentLayoutParams);
        playerView.setLayoutParams(layoutParams);

        backgroundView.setBackgroundColor(AppUtils.getColorCompat(context,R.color.black));
        videoParentLayout.setBackgroundColor(AppUtils.getColorCompat(context,R.color.black));
        minimizeButton.setVisibility(View.GONE);
        shareButton.setVisibility(View.GONE);
        songDetailView.setVisibility(View.GONE);
        fullScreenButton.setImageDrawable(AppUtils.getDrawableCompat(context,R.drawable.ic_video_exit_full));
        fullScreenButton.setTag("1");

        enableFullScreen();
    }

    /**
     * Always clears keep-screen-on and calls disableFullScreen, but restores the layout,
     * background and buttons only if enterFullScreen ran earlier and saved the portrait params.
     */
    private void exitFullScreen(PlayerView playerView) {

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if (portraitPlayerParams != null && portraitParentParams != null) {

            playerView.setLayoutParams(portraitPlayerParams);
            videoParentLayout.setLayoutParams(portraitParentParams);

            // Falls back to the plain primary colour if the gradient drawable cannot be loaded.
            Drawable backDrawable = AppUtils.getDrawableCompat(context,R.drawable.gradient_background);
            if (backDrawable != null){
                backgroundView.setBackground(backDrawable);
            }else{
                backgroundView.setBackgroundColor(AppUtils.getColorCompat(context,R.color.colorPrimary));
            }

            videoParentLayout.setBackgroundColor(AppUtils.getColorCompat(context,android.R.color.transparent));
            songDetailView.setVisibility(View.VISIBLE);
            minimizeButton.setVisibility(View.VISIBLE);
            shareButton.setVisibility(View.VISIBLE);
            fullScreenButton.setImageDrawable(AppUtils.getDrawableCompat(context,R.drawable.ic_video_full));
            fullScreenButton.setTag("0");
        }

        disableFullScreen();
    }

    /**
     * Turns orientation indexes from the sensor listener into requested orientations; index 3 is
     * also mapped to portrait, and a sensor-landscape index becomes a fixed landscape request.
     */
    private IndexCallback orientationRequester = index -> {

        switch (index) {
            case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
            case 3:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                break;

        }

    };

    /**
     * Last index sent to orientationRequester; starting at -1 makes the first reading always send
     * a request, and afterwards a request is repeated only when the index changes.
     */
    private int lastOrientationRequest = -1;

    private OrientationEventListener orientationListener;

    private void createOrientationListener() {
        orientationListener = new OrientationEventListener(context, SensorManager.SENSOR_DELAY_UI) {
            @Override
            public void onOrientationChanged(int orientation) {
                // The listener reports ORIENTATION_UNKNOWN (-1) when the device lies flat, and
                // such readings are ignored.
                if (orientation < 0) {
                    return;
                }

                // Portrait angles request portrait; landscape angles request sensor landscape; any
                // other angle requests reverse landscape. Each branch fires only if its index
                // differs from lastOrientationRequest, so a steady device sends one request rather
                // than one per sensor event.
                if (ignoreNextOrientation || AppUtils.isPortraitAngle(orientation)) {
                    ignoreNextOrientation = false;
                    if (lastOrientationRequest != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                        lastOrientationRequest = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                        orientationRequester.onIndexSelected(lastOrientationRequest);
                    }

                } else if (AppUtils.isLandscapeAngle(orientation)
                        && lastOrientationRequest != ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {

                    lastOrientationRequest = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
                    orientationRequester.onIndexSelected(lastOrientationRequest);

                } else if (!AppUtils.isLandscapeAngle(orientation)
                        && lastOrientationRequest != ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {

                    lastOrientationRequest = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    orientationRequester.onIndexSelected(lastOrientationRequest);

                }
            }
        };

    }

    /**
     * Must run after setContentView; it creates the orientation listener that onResume enables and
     * wires every control to the shared listeners.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void bindViews() {

        createOrientationListener();
        queueRecycler = findViewById(R.id.queue_recycler);
        minimizeButton = findViewById(R.id.minimize_btn);
        shareButton = findViewById(R.id.share_btn);
        songNameView = findViewById(R.id.song_name);
        artistNameView = findViewById(R.id.artist_name);
        IntroBookRegularTextView playAudioTextView = findViewById(R.id.watch_video);
        watchVideoFrame = findViewById(R.id.watch_video_frame);
        lyricsFrame = findViewById(R.id.tv_lyrics_frame);
        LinearLayout parentLinearLayout = findViewById(R.id.parent_linear_layout);
        lyricsButton = findViewById(R.id.tv_lyrics);
        albumMoreButton = findViewById(R.id.album_more_btn);
        songDetailView = findViewById(R.id.song_detail_view);
        clearQueueView = findViewById(R.id.clear_queue);
        videoParentLayout = findViewById(R.id.video_parent_relative);
        backgroundView = findViewById(R.id.bg_view);
        seekBar = findViewById(R.id.video_seek);
        fullScreenButton = findViewById(R.id.full_screen);
        remainingTimeView = findViewById(R.id.remaining_time);
        playerView = findViewById(R.id.video_surface);
        likeButton = findViewById(R.id.like_btn);
        progressBar = findViewById(R.id.progress_bar);

        playAudioTextView.setText(getString(R.string.listen_audio_text));

        // Called before the queue adapter exists, which is fine because refreshPlayback only
        // touches the player, song details and seek bar.
        refreshPlayback();

        // Runs once, on the first pre-draw, when the player width is known: height becomes width /
        // 3 * 2 with integer division, so 1080 gives 720 and 1000 gives 666. Returning false
        // cancels that frame so the new height is used on the next pass.
        playerView.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) playerView.getLayoutParams();
                        layoutParams.height = (playerView.getWidth() / 3) * 2; // 3:2 aspect ratio for the player
                        playerView.getViewTreeObserver().removeOnPreDrawListener(this);
                        return false;
                    }
                }
        );

        minimizeButton.setOnClickListener(clickListener);
        lyricsButton.setOnClickListener(clickListener);
        albumMoreButton.setOnClickListener(clickListener);
        fullScreenButton.setOnClickListener(clickListener);
        clearQueueView.setOnClickListener(clickListener);
        watchVideoFrame.setOnClickListener(clickListener);
        likeButton.setOnClickListener(clickListener);
        shareButton.setOnClickListener(clickListener);


        // A downward swipe anywhere on the main layout behaves like the back button.
        parentLinearLayout.setOnTouchListener(new SwipeListener(context) {
            @Override
            public void onSwipeDown() {
                onBackPressed();
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Blocks broadcast updates of the thumb while dragging; on release the flag is
                // cleared and the service seeks to the thumb position, in the same units the
                // duration broadcast used for the max.
                isReady = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                isReady = false;
                VideoPlaybackState.getInstance().getVideoService().seekTo(seekBar.getProgress());
            }
        });
    }

    /**
     * Does nothing when there is no current content. An associated id or lyrics URL counts as
     * present when it is non-null, not blank and not "0".
     */
    private void updateSongInfo() {

        if (VideoPlaybackState.getInstance().getCurrentContent() != null) {
            songNameView.setText(VideoPlaybackState.getInstance().getCurrentContent().getTitle());

            artistNameView.setText(VideoPlaybackState.getInstance().getCurrentContent().getArtistName());
            findViewById(R.id.action_linear).setVisibility(View.VISIBLE);
            watchVideoFrame.setVisibility(View.VISIBLE);
            lyricsFrame.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams watchParams = (LinearLayout.LayoutParams) watchVideoFrame.getLayoutParams();
            // Both weights are reset to 1 first, so a weight of 2 left from the previous item does
            // not carry over when both actions are available.
            watchParams.weight = 1;
            watchVideoFrame.setLayoutParams(watchParams);
            LinearLayout.LayoutParams lyricsParams = (LinearLayout.LayoutParams) lyricsFrame.getLayoutParams();
            lyricsParams.weight = 1;
            lyricsFrame.setLayoutParams(lyricsParams);
            if((VideoPlaybackState.getInstance().getCurrentContent().getAssociatedId() != null && !VideoPlaybackState.getInstance().getCurrentContent().getAssociatedId().trim().isEmpty() && !VideoPlaybackState.getInstance().getCurrentContent().getAssociatedId().trim().equals("0")) || ( VideoPlaybackState.getInstance().getCurrentContent().getLyricsURL() != null && !VideoPlaybackState.getInstance().getCurrentContent().getLyricsURL().trim().isEmpty() && !VideoPlaybackState.getInstance().getCurrentContent().getLyricsURL().trim().equals("0"))){
                LinearLayout.LayoutParams layoutParams;
                // Only an associated id: lyrics is hidden and the watch action takes both weight
                // units. Only lyrics: the watch action is hidden and lyrics takes both. Neither:
                // the whole action row is hidden.
                if (VideoPlaybackState.getInstance().getCurrentContent().getAssociatedId() != null && !VideoPlaybackState.getInstance().getCurrentContent().getAssociatedId().trim().isEmpty() && !VideoPlaybackState.getInstance().getCurrentContent().getAssociatedId().trim().equals("0")){
                    if (VideoPlaybackState.getInstance().getCurrentContent().getLyricsURL() == null || VideoPlaybackState.getInstance().getCurrentContent().getLyricsURL().trim().isEmpty() || VideoPlaybackState.getInstance().getCurrentContent().getLyricsURL().trim().equals("0")){
                        lyricsFrame.setVisibility(View.GONE);
                        layoutParams = (LinearLayout.LayoutParams) watchVideoFrame.getLayoutParams();
                        layoutParams.weight = 2.0f;
                        watchVideoFrame.setLayoutParams(layoutParams);
                    }
                }else{
                    watchVideoFrame.setVisibility(View.GONE);
                    layoutParams = (LinearLayout.LayoutParams) lyricsFrame.getLayoutParams();
                    layoutParams.weight = 2.0f;
                    lyricsFrame.setLayoutParams(layoutParams);
                }
            }else{
                findViewById(R.id.action_linear).setVisibility(View.GONE);
            }

            if (isFavorite){
                likeButton.setImageDrawable(AppUtils.getDrawableCompat(context,R.drawable.ic_add_collection));
            }else{
                likeButton.setImageDrawable(AppUtils.getDrawableCompat(context,R.drawable.ic_player_like));
            }

        }

    }

    /**
     * Attaches the service's player only when the service and player exist, refreshes the song
     * details, then resets the seek bar to 0 of 100 and zero remaining time until the next
     * duration broadcast.
     */
    private void refreshPlayback() {

        if (playerView != null && VideoPlaybackState.getInstance() != null && VideoPlaybackState.getInstance().getVideoService() != null && VideoPlaybackState.getInstance().getVideoService().getPlayer() != null)
            playerView.setPlayer(VideoPlaybackState.getInstance().getVideoService().getPlayer());

        updateSongInfo();

        if (seekBar != null) {

            seekBar.setMax(100);
            seekBar.setSecondaryProgress(0);
            seekBar.setProgress(0);
            remainingTimeView.setText(getString(R.string.zero_duration));

        }

    }

    /**
     * While a landscape orientation is requested, back returns to portrait (leaving full screen)
     * instead of closing the screen.
     */
    @Override
    public void onBackPressed() {
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                || getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            super.onBackPressed();
            overridePendingTransition(R.anim.stay, R.anim.activity_slide_down);
        }
    }

    /**
     * Landscape enters full screen; every other orientation exits it. Nothing happens before the
     * views are bound.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (playerView != null) {
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                enterFullScreen(playerView);
            } else {
                exitFullScreen(playerView);
            }
        }
    }

    /**
     * Order matters: currentItemId and isFavorite are set before bindViews because refreshPlayback
     * draws the like icon from isFavorite. The receiver is registered last, once queueAdapter
     * exists, since its video-changed action calls the adapter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activty_video);
        // Arms the one-time playback start in the first onResume.
        resumeOnReturn = true;
        needToPlay = getIntent().getBooleanExtra("needToPlay", false);
        currentItemId = VideoPlaybackState.getInstance().getCurrentIndex();
        isFavorite = SongStore.isSongFav(VideoPlaybackState.getInstance().getCurrentId(),"2");
        bindViews();
        broadcastManager = LocalBroadcastManager.getInstance(this);
        queueRecycler.setHasFixedSize(true);
        // Keeps up to 15 off-screen queue rows built and cached.
        queueRecycler.setItemViewCacheSize(15);
        queueRecycler.setDrawingCacheEnabled(true);
        queueRecycler.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        queueRecycler.setLayoutManager(layoutManager);
        queueAdapter = new SongQueueAdapter(context, queueItemListener);
        queueRecycler.setAdapter(queueAdapter);
        queueRecycler.addItemDecoration(new ItemSpacingDecoration(context));
        IntentFilter intentFilter = new IntentFilter("com.meltedor.android.video");
        broadcastManager.registerReceiver(actionReceiver, intentFilter);
    }

    /**
     * Stops sensor callbacks, drops keep-screen-on and unregisters the receiver registered in
     * onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        orientationListener.disable();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        broadcastManager.unregisterReceiver(actionReceiver);
    }

    /**
     * Removes this screen's player listener. If video is playing, the player view is detached and,
     * when not in portrait, resumeOnReturn is armed so onResume can restart playback.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (playerStateListener != null && VideoPlaybackState.getInstance().getVideoService() != null) {
            VideoPlaybackState.getInstance().getVideoService().getPlayer().removeListener(playerStateListener);
        }
        if (VideoPlaybackState.getInstance().getVideoService() != null && VideoPlaybackState.getInstance().getVideoService().isPlaying()) {

            playerView.setPlayer(null);

            if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT){
                resumeOnReturn = true;
            }

        }

    }

    /**
     * Enables orientation tracking, reattaches the player and registers a fresh listener that
     * shows the progress bar while buffering and hides it once ready.
     */
    @Override
    protected void onResume() {
        super.onResume();
        orientationListener.enable();
        playerView.setPlayer(VideoPlaybackState.getInstance().getVideoService().getPlayer());
        playerStateListener = new Player.EventListener() {

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                if (playbackState == Player.STATE_BUFFERING){
                    progressBar.setVisibility(View.VISIBLE);
                }else if (playbackState == Player.STATE_READY){
                    progressBar.setVisibility(View.GONE);
                }
            }
        };
        VideoPlaybackState.getInstance().getVideoService().getPlayer().addListener(playerStateListener);

        // Starts playback with focus only when both flags are set, then clears resumeOnReturn so
        // later resumes do not restart it.
        if (resumeOnReturn && needToPlay) {
            VideoPlaybackState.getInstance().getVideoService().requestFocusAndPlay(true);
            resumeOnReturn = false;
        }
    }
}
