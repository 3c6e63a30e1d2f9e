/*
 * Full-screen music player screen that mirrors the state of the shared MusicPlaybackManager
 * singleton and forwards user actions to it and to its notification service. onCreate reads the
 * current song index and favourite flag, binds views and control listeners, builds the draggable
 * queue list and registers playerReceiver for local broadcasts, which onDestroy unregisters. Each
 * player broadcast carries an action string that is mapped to a small code and then to UI updates:
 * the play/pause icon, the loading spinner, the seek bar and the song info. The fields
 * playingIndex, selectedContent and isLiked are shared by the click handlers, the queue listener
 * and collectionCallback, which compares playingIndex with the manager's index to decide whether a
 * server reply updates the player's own like button or opens the options sheet for another queue
 * item. A tap-target tutorial over the shuffle and repeat buttons runs on each resume until it has
 * been finished once.
 */
package com.meltedor.android.activities;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.adapters.QueueAdapter;
import app.adapters.SwipeDragCallback;
import app.content.store.SongStore;
import app.dialogs.AppUtils;
import app.event.ClickTracker;
import app.event.SwipeListener;
import app.event.ViewHolderListener;
import app.network.ApiResponseCallback;
import app.prefs.Preferences;

import com.meltedor.android.R;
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

import retrofit2.Response;

import java.io.File;

/**
 * Implements ViewHolderListener so the queue adapter can hand a row's view holder back here, where
 * itemTouchHelper starts dragging it.
 */
public class MusicActivity extends BaseActivity implements ViewHolderListener {

    /**
     * These views are found once in bindViews; controlsClickListener and playerReceiver use them,
     * so both depend on bindViews having run first.
     */
    private ImageButton shuffleButton, repeatButton, minimizeButton, playPauseButton, likeButton, albumMoreButton;
    private ProgressBar progressBar;
    private ImageView contentImage;
    private LocalBroadcastManager localBroadcastManager;
    private RecyclerView queueRecycler;
    private FrameLayout watchVideoFrame, lyricsFrame;
    private SeekBar seekBar;
    private IntroBoldRegularTextView songNameView;
    private IntroBookRegularTextView artistNameView;
    private TapTargetSequence tutorialSequence;
    private QueueAdapter queueAdapter;
    private androidx.recyclerview.widget.ItemTouchHelper itemTouchHelper;
    /**
     * Queue position that the last options sheet or like action refers to. collectionCallback
     * compares it with the manager's current song index to tell whether a reply concerns the song
     * shown on this screen.
     */
    private int playingIndex;
    /**
     * Favourite state of the song on screen. It is loaded from SongStore on create and on every
     * song change, flipped by the like button, and overwritten by collectionCallback replies for
     * the playing song.
     */
    private boolean isLiked = false;
    /**
     * Queue item whose options sheet was last opened from the list; collectionCallback reopens the
     * sheet for it when a reply for a non-playing song arrives.
     */
    private ContentBean selectedContent;

    // Collection callback
    private ApiResponseCallback collectionCallback = new ApiResponseCallback<AlbumDataBean>() {

        @Override
        public void onErrorResponse(Response response) {
            super.onErrorResponse(response);
        }

        @Override
        public void onSuccess(Response response) {
            super.onSuccess(response);
            // Only replies whose request carried header_tag 25 are handled. The tag is read back
            // from the raw request and parsed, so any request sent with this callback needs a
            // numeric header_tag.
            if (Integer.parseInt(response.raw().request().header("header_tag")) == 25) {

                // When the reply is for a queue item other than the playing one, its favourite
                // flag feeds a fresh options sheet for selectedContent. The local isLiked shadows
                // the field, so the player's own like state stays untouched. Example: playingIndex
                // 3 while the manager is on index 5 takes this branch.
                if (playingIndex != MusicPlaybackManager.getInstance().getSongIndex()) {

                    boolean isLiked = !(((CollectionDataBean) response.body()).getIsFav()).equals("0");
                    helper.showSongOptionsAt(context, selectedContent, playingIndex, false, queueAdapter, isLiked, "1", collectionCallback, null);
                } else {
                    // Any getIsFav value other than "0" counts as favourite. The icon uses the
                    // same mapping as refreshLikeButton.
                    isLiked = !(((CollectionDataBean) response.body()).getIsFav()).equals("0");
                    likeButton.setImageDrawable(isLiked ? AppUtils.getDrawableCompat(context, R.drawable.ic_add_collection) : AppUtils.getDrawableCompat(context, R.drawable.ic_player_like));
                }
            }
        }

        @Override
        public void onExtra(Object... args) {
            // The first extra argument is the request id. Id 28 sets the player's like state to
            // liked and id 29 to not liked, but only when the action targeted the song now
            // playing. Other ids change nothing here.
            int requestId = (int) args[0];
            super.onExtra(requestId);
            switch (requestId) {
                case 28:
                    if (playingIndex == MusicPlaybackManager.getInstance().getSongIndex()) {
                        likeButton.setImageDrawable(AppUtils.getDrawableCompat(context, R.drawable.ic_add_collection));
                        isLiked = true;
                    }
                    break;

                case 29:
                    if (playingIndex == MusicPlaybackManager.getInstance().getSongIndex()) {
                        likeButton.setImageDrawable(AppUtils.getDrawableCompat(context, R.drawable.ic_player_like));
                        isLiked = false;
                    }
            }
        }
    };

    // Queue action listener
    private ClickTracker queueActionListener = (position, clickTrack, args) -> {
        switch (clickTrack) {
            case MUSIC_CONTENT_CLICK:
                // The tapped row's position is passed straight to the notification service as the
                // queue index to play.
                MusicPlaybackManager.getInstance().getNotificationService().playAt(position);
                break;

            case CANCEL_DOWNLOAD:
                ContentBean content = (ContentBean) args[0];
                String primaryId = content.getPrimaryId();
                // Downloads are keyed by primary id. If no task is running for this item, the
                // click does nothing.
                ContentDownloadTask downloadTask = MusicPlaybackManager.getInstance().getDownloadTask(primaryId);

                if (downloadTask != null) {
                    // The output file is read before the task is cancelled and removed, so the
                    // partial file can still be found and deleted.
                    File targetFile = downloadTask.getOutputFile();

                    downloadTask.cancel(true);
                    // Both the task and its progress view are removed from the manager under this
                    // id.
                    MusicPlaybackManager.getInstance().removeDownloadTask(primaryId);
                    MusicPlaybackManager.getInstance().removeProgressView(primaryId);

                    if (targetFile != null) {
                        if (targetFile.exists())
                            targetFile.delete();
                    }

                    // The row is redrawn and the content is passed to AppUtils.confirmDownload
                    // with "0".
                    queueAdapter.notifyItemChanged(position);
                    AppUtils.confirmDownload(content, "0");
                }

                break;

            // For music content item operations
            case MORE_CLICK:
                // Remember the row so collectionCallback can use playingIndex and selectedContent
                // when a reply arrives.
                selectedContent = (ContentBean) args[0];
                playingIndex = position;

                // If this row holds the song now playing, the activity's isLiked is already
                // current. Otherwise the favourite flag is looked up in SongStore by the row's id.
                // Both paths open the same options sheet.
                if (MusicPlaybackManager.getInstance().getCurrentPrimaryId().equals(((ContentBean) MusicPlaybackManager.getInstance().getQueue().get(position)).getPrimaryId()))
                    helper.showSongOptionsAt(context, selectedContent, position, false, queueAdapter, isLiked, "1", collectionCallback, null);
                else {
                    boolean liked = SongStore.isSongFav(selectedContent.getPrimaryId(), "1");
                    helper.showSongOptionsAt(context, selectedContent, position, false, queueAdapter, liked, "1", collectionCallback, null);
                }

                break;
        }
    };

    // Controls click listener
    private View.OnClickListener controlsClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.prev_btn:
                    MusicPlaybackManager.getInstance().getNotificationService().playPrevious();
                    break;

                case R.id.next_btn:
                    MusicPlaybackManager.getInstance().getNotificationService().playNext();
                    break;


                case R.id.tv_lyrics_frame:
                    // The lyrics screen needs the current content for its URL and title, so the
                    // tap is ignored when nothing is loaded.
                    if (MusicPlaybackManager.getInstance().getCurrentContent() == null) {
                        break;
                    }
                    Intent intent = new Intent(context, LyricsActivity.class);
                    intent.putExtra("lyricsUrl", MusicPlaybackManager.getInstance().getCurrentContent().getLyricsURL());
                    intent.putExtra("songTitle", MusicPlaybackManager.getInstance().getCurrentContent().getTitle());
                    startActivity(intent);
                    // The lyrics screen slides up while this one stays in place.
                    overridePendingTransition(R.anim.slide_up, R.anim.no_change);
                    break;

                case R.id.like_btn:
                    // Pins the action to the current song, so a later reply in collectionCallback
                    // is treated as the player's own.
                    playingIndex = MusicPlaybackManager.getInstance().getSongIndex();

                    // isLiked is toggled and the icon updated before the request goes out, so the
                    // button reacts at once. openContentByType then receives the new state.
                    if (isLiked) {
                        isLiked = false;
                        likeButton.setImageDrawable(isLiked ? AppUtils.getDrawableCompat(context, R.drawable.ic_add_collection) : AppUtils.getDrawableCompat(context, R.drawable.ic_player_like));
                    } else {
                        isLiked = true;
                        likeButton.setImageDrawable(isLiked ? AppUtils.getDrawableCompat(context, R.drawable.ic_add_collection) : AppUtils.getDrawableCompat(context, R.drawable.ic_player_like));
                    }

                    AppUtils.openContentByType("1", null, null, null, MusicPlaybackManager.getInstance().getCurrentContent(), isLiked);
                    break;

                case R.id.repeat_btn:
                    // Repeat mode cycles 0 to 1 to 2 and back to 0, with the icons off, once and
                    // all.
                    if (MusicPlaybackManager.getInstance().getRepeatMode() == 0) {
                        repeatButton.setImageDrawable(AppUtils.getDrawableCompat(context, R.drawable.ic_repeat_once));
                        MusicPlaybackManager.getInstance().setRepeatMode(1);
                    } else if (MusicPlaybackManager.getInstance().getRepeatMode() == 1) {
                        repeatButton.setImageDrawable(AppUtils.getDrawableCompat(context, R.drawable.ic_repeat_all));
                        MusicPlaybackManager.getInstance().setRepeatMode(2);

                        // On entering mode 2 with shuffle on but an empty shuffle order, the
                        // manager reshuffles so there is an order to follow.
                        if (MusicPlaybackManager.getInstance().isShuffleEnabled() && MusicPlaybackManager.getInstance().getShuffleOrder().isEmpty())
                            MusicPlaybackManager.getInstance().reshuffle();

                    } else {
                        repeatButton.setImageDrawable(AppUtils.getDrawableCompat(context, R.drawable.ic_repeat_off));
                        MusicPlaybackManager.getInstance().setRepeatMode(0);
                    }
                    break;

                case R.id.clear_queue:
                    // resetQueue reports whether the queue was reset. The list is refreshed only
                    // in that case, and only once the adapter exists.
                    if (MusicPlaybackManager.getInstance().resetQueue()) {
                        if (queueAdapter != null)
                            queueAdapter.notifyDataSetChanged();
                    }
                    break;

                case R.id.shuffle_btn:
                    // Turning shuffle on also calls advance(true) on the manager. Turning it off
                    // only clears the flag and swaps the icon.
                    if (MusicPlaybackManager.getInstance().isShuffleEnabled()) {
                        shuffleButton.setImageDrawable(AppUtils.getDrawableCompat(context, R.drawable.ic_shuffle_off));
                        MusicPlaybackManager.getInstance().setShuffleEnabled(false);
                    } else {
                        shuffleButton.setImageDrawable(AppUtils.getDrawableCompat(context, R.drawable.ic_shuffle_on));
                        MusicPlaybackManager.getInstance().setShuffleEnabled(true);
                        MusicPlaybackManager.getInstance().advance(true);
                    }

                    break;

                case R.id.album_more_btn:
                    playingIndex = MusicPlaybackManager.getInstance().getSongIndex();
                    // Opens the options sheet for the playing song with the activity's isLiked.
                    // playingIndex is set first so a reply updates the player's button.
                    helper.showSongOptionsAt(context, MusicPlaybackManager.getInstance().getCurrentContent(), MusicPlaybackManager.getInstance().getSongIndex(), false, queueAdapter, isLiked, "1", collectionCallback, null);
                    break;

                case R.id.play_pause_btn:
                    // The button's tag mirrors the play state set by setPlayingState and
                    // refreshPlayPauseButton. "0" means paused, so a tap resumes; "1" means
                    // playing, so a tap pauses. Any other tag does nothing.
                    if (((String) v.getTag()).equals("0"))
                        MusicPlaybackManager.getInstance().getNotificationService().setPlaying(true);
                    else if (((String) v.getTag()).equals("1"))
                        MusicPlaybackManager.getInstance().getNotificationService().setPlaying(false);
                    break;

                case R.id.minimize_btn:
                    // Closes through onBackPressed so the slide-down transition applies.
                    onBackPressed();
                    break;

                case R.id.watch_video_frame:
                    // Requests details for the current content with type "2" and request code 222,
                    // passing this activity.
                    AppUtils.fetchContentDetails(MusicPlaybackManager.getInstance().getCurrentContent(), "2", 222, (MusicActivity) context);
                    break;

                case R.id.share_btn:
                    // Picks the song message for content type "1" and the video message otherwise,
                    // then fills in the placeholders. Example: the template "<track_name> by
                    // <artist_name>" for track X by artist Y gives "X by Y".
                    String message = MusicPlaybackManager.getInstance().getCurrentContent().getContentType().trim().equals("1") ? Preferences.getInstance(context).getString("share_song_message_text") : Preferences.getInstance(context).getString("share_video_message_text");
                    message = message.replace("<artist_name>", MusicPlaybackManager.getInstance().getCurrentContent().getArtistName()).replace("<track_name>", MusicPlaybackManager.getInstance().getCurrentContent().getTitle());

                    AppUtils.shareContent(context, MusicPlaybackManager.getInstance().getCurrentContent().getPrimaryId(), MusicPlaybackManager.getInstance().getCurrentContent().getContentType(), 2, "", message);
                    break;
            }
        }
    };

    // Player receiver
    private BroadcastReceiver playerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // The action name arrives as a string extra under a fixed key. It is first mapped to a
            // code from 0 to 5; an unknown action leaves -1, which matches no case below.
            String action = intent.getStringExtra("com.meltedor.android.music.actions");
            int actionType = -1;

            switch (action) {
                case "action.songPlaying":
                    actionType = 0;
                    break;

                case "action.songPaused":
                    actionType = 1;
                    break;

                case "action.songLoading":
                    actionType = 2;
                    break;

                // Current song changed
                case "action.songChanged":
                    actionType = 3;
                    break;

                // Player duration change
                case "action.songDuration":
                    actionType = 4;
                    break;

                case "action.songCompleted":
                    actionType = 5;
                    break;
            }

            switch (actionType) {

                case 0:
                    setPlayingState(true);
                    break;

                case 1:
                    setPlayingState(false);
                    break;

                case 2:
                    // While a song loads, the spinner replaces the play/pause button until a
                    // playing or paused event calls setPlayingState.
                    progressBar.setVisibility(View.VISIBLE);
                    playPauseButton.setVisibility(View.GONE);
                    break;

                case 3:
                    // On a song change the whole queue is redrawn, the favourite flag is reloaded
                    // for the new id, and title, artwork, action frames and buttons are refreshed.
                    queueAdapter.notifyDataSetChanged();
                    isLiked = SongStore.isSongFav(MusicPlaybackManager.getInstance().getCurrentPrimaryId(), "1");
                    refreshSongInfo();
                    break;

                case 4:
                    // Duration updates are skipped while isReady is set, which happens during a
                    // seek bar touch, so the thumb is not pulled back mid-drag. Max and progress
                    // come from extras and default to 0.
                    if (!isReady && seekBar != null) {
                        seekBar.setMax(intent.getIntExtra("value.songTotalDuration", 0));
                        seekBar.setProgress(intent.getIntExtra("value.songCurrentDuration", 0));
                    }

                    break;

                case 5:
                    // On completion the button shows play and the seek bar returns to the start.
                    setPlayingState(false);

                    if (seekBar != null) {
                        seekBar.setProgress(0);
                    }
            }
        }
    };

    /**
     * Ends the loading state and sets both the icon and the tag that the play/pause click reads.
     */
    private void setPlayingState(boolean playing) {
        progressBar.setVisibility(View.GONE);
        playPauseButton.setVisibility(View.VISIBLE);

        if (playing) {
            playPauseButton.setImageDrawable(AppUtils.getDrawableCompat(context, R.drawable.ic_player_pause));
            playPauseButton.setTag("1");
        } else {
            playPauseButton.setImageDrawable(AppUtils.getDrawableCompat(context, R.drawable.ic_player_play));
            playPauseButton.setTag("0");
        }
    }

    /**
     * Liked shows ic_add_collection and not liked shows ic_player_like, the same mapping used by
     * the click handler and collectionCallback.
     */
    private void refreshLikeButton() {
        likeButton.setImageDrawable(isLiked ? AppUtils.getDrawableCompat(context, R.drawable.ic_add_collection) : AppUtils.getDrawableCompat(context, R.drawable.ic_player_like));
    }

    private void refreshPlayPauseButton() {
        // Same icon and tag rule as setPlayingState, but read from the service's current play
        // state.
        if (MusicPlaybackManager.getInstance().getNotificationService().isPlaying()) {
            playPauseButton.setImageDrawable(AppUtils.getDrawableCompat(context, R.drawable.ic_player_pause));
            playPauseButton.setTag("1");
        } else {
            playPauseButton.setImageDrawable(AppUtils.getDrawableCompat(context, R.drawable.ic_player_play));
            playPauseButton.setTag("0");
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void bindViews() {
        seekBar = findViewById(R.id.music_seek);
        queueRecycler = findViewById(R.id.queue_recycler);
        playPauseButton = findViewById(R.id.play_pause_btn);
        progressBar = findViewById(R.id.play_progress);
        minimizeButton = findViewById(R.id.minimize_btn);
        contentImage = findViewById(R.id.content_img);
        songNameView = findViewById(R.id.song_name);
        artistNameView = findViewById(R.id.artist_name);
        shuffleButton = findViewById(R.id.shuffle_btn);
        ImageButton nextButton = findViewById(R.id.next_btn);
        ImageButton previousButton = findViewById(R.id.prev_btn);
        repeatButton = findViewById(R.id.repeat_btn);
        watchVideoFrame = findViewById(R.id.watch_video_frame);
        RelativeLayout parentRelativeLayout = findViewById(R.id.parent_relative_layout);
        TextView clearQueue = findViewById(R.id.clear_queue);
        lyricsFrame = findViewById(R.id.tv_lyrics_frame);
        albumMoreButton = findViewById(R.id.album_more_btn);
        // Removes the seek bar's default padding.
        seekBar.setPadding(0, 0, 0, 0);

        likeButton = findViewById(R.id.like_btn);

        refreshSongInfo();

        shuffleButton.setImageDrawable(MusicPlaybackManager.getInstance().isShuffleEnabled() ? AppUtils.getDrawableCompat(context, R.drawable.ic_shuffle_on) : AppUtils.getDrawableCompat(context, R.drawable.ic_shuffle_off));

        // Repeat icon: 0 shows off, 1 shows once, and any other value shows all, matching the
        // cycle in the click listener.
        if (MusicPlaybackManager.getInstance().getRepeatMode() == 0)
            repeatButton.setImageDrawable(AppUtils.getDrawableCompat(context, R.drawable.ic_repeat_off));
        else if (MusicPlaybackManager.getInstance().getRepeatMode() == 1)
            repeatButton.setImageDrawable(AppUtils.getDrawableCompat(context, R.drawable.ic_repeat_once));
        else
            repeatButton.setImageDrawable(AppUtils.getDrawableCompat(context, R.drawable.ic_repeat_all));

        minimizeButton.setOnClickListener(controlsClickListener);
        playPauseButton.setOnClickListener(controlsClickListener);
        nextButton.setOnClickListener(controlsClickListener);
        previousButton.setOnClickListener(controlsClickListener);
        shuffleButton.setOnClickListener(controlsClickListener);
        repeatButton.setOnClickListener(controlsClickListener);
        lyricsFrame.setOnClickListener(controlsClickListener);

        albumMoreButton.setOnClickListener(controlsClickListener);

        clearQueue.setOnClickListener(controlsClickListener);
        watchVideoFrame.setOnClickListener(controlsClickListener);

        likeButton.setOnClickListener(controlsClickListener);

        findViewById(R.id.share_btn).setOnClickListener(controlsClickListener);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // isReady is raised while the thumb is held so duration broadcasts cannot
                // overwrite it. The seek is sent only on release, passing the progress value to
                // seekToSeconds.
                isReady = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                MusicPlaybackManager.getInstance().getNotificationService().seekToSeconds(seekBar.getProgress());
                isReady = false;
            }
        });

        // The play state is refreshed only when a notification service is present.
        if (MusicPlaybackManager.getInstance() != null)
            if (MusicPlaybackManager.getInstance().getNotificationService() != null)
                MusicPlaybackManager.getInstance().getNotificationService().refreshPlayState();

        // A downward swipe on the root layout closes the player the same way the minimize button
        // does.
        parentRelativeLayout.setOnTouchListener(new SwipeListener(context) {

            @Override
            public void onSwipeDown() {
                onBackPressed();
            }
        });
    }

    private void refreshSongInfo() {
        // With no current content nothing is updated, and the views keep whatever they showed
        // before.
        if (MusicPlaybackManager.getInstance().getCurrentContent() != null) {
            songNameView.setText(MusicPlaybackManager.getInstance().getCurrentContent().getTitle());
            artistNameView.setText(MusicPlaybackManager.getInstance().getCurrentContent().getArtistName());

            /* Show album image */
            RequestBuilder<Drawable> req = Glide.with(context).load(MusicPlaybackManager.getInstance().getCurrentContent().getImageUrlThumbnail());
            // Artwork is loaded sized by dimen_200 in both directions, with a default music
            // placeholder and a 200 ms cross-fade.
            req.apply(RequestOptions.overrideOf(context.getResources().getDimensionPixelSize(R.dimen.dimen_200), context.getResources().getDimensionPixelSize(R.dimen.dimen_200)));
            req.apply(RequestOptions.placeholderOf(R.drawable.default_music));
            req.transition(DrawableTransitionOptions.withCrossFade(200));
            req.into(contentImage);

            // The action row and both frames are first reset to visible with weight 1, so layout
            // left by the previous song does not carry over.
            findViewById(R.id.action_linear).setVisibility(View.VISIBLE);
            watchVideoFrame.setVisibility(View.VISIBLE);
            lyricsFrame.setVisibility(View.VISIBLE);

            LinearLayout.LayoutParams videoParams = (LinearLayout.LayoutParams) watchVideoFrame.getLayoutParams();
            videoParams.weight = 1;
            watchVideoFrame.setLayoutParams(videoParams);

            LinearLayout.LayoutParams lyricsParams = (LinearLayout.LayoutParams) lyricsFrame.getLayoutParams();
            lyricsParams.weight = 1;
            lyricsFrame.setLayoutParams(lyricsParams);

            // A field counts as present only when it is non-null, not blank and not "0". If
            // neither the associated id nor the lyrics URL is present, the whole action row is
            // hidden. If only one is present, the other frame is hidden and the remaining one
            // takes weight 2 to fill the row. Example: associated id "0" with a lyrics URL hides
            // watch video and widens lyrics.
            if (((MusicPlaybackManager.getInstance().getCurrentContent().getAssociatedId() != null && !MusicPlaybackManager.getInstance().getCurrentContent().getAssociatedId().trim().isEmpty() && !MusicPlaybackManager.getInstance().getCurrentContent().getAssociatedId().trim().equals("0")) || (MusicPlaybackManager.getInstance().getCurrentContent().getLyricsURL() != null && !MusicPlaybackManager.getInstance().getCurrentContent().getLyricsURL().trim().isEmpty() && !MusicPlaybackManager.getInstance().getCurrentContent().getLyricsURL().trim().equals("0")))) {

                /* Hide watch video frame if no video is associated */
                if (MusicPlaybackManager.getInstance().getCurrentContent().getAssociatedId() == null || MusicPlaybackManager.getInstance().getCurrentContent().getAssociatedId().trim().isEmpty() || MusicPlaybackManager.getInstance().getCurrentContent().getAssociatedId().trim().equals("0")) {
                    watchVideoFrame.setVisibility(View.GONE);

                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) lyricsFrame.getLayoutParams();
                    params.weight = 2;
                    lyricsFrame.setLayoutParams(params);
                } else {
                    /* Hide lyrics frame if url is not attached */
                    if (MusicPlaybackManager.getInstance().getCurrentContent().getLyricsURL() == null || MusicPlaybackManager.getInstance().getCurrentContent().getLyricsURL().trim().isEmpty() || MusicPlaybackManager.getInstance().getCurrentContent().getLyricsURL().trim().equals("0")) {
                        lyricsFrame.setVisibility(View.GONE);

                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) watchVideoFrame.getLayoutParams();
                        params.weight = 2;
                        watchVideoFrame.setLayoutParams(params);
                    }
                }
            } else
                findViewById(R.id.action_linear).setVisibility(View.GONE);

            /* Change PLAY/PAUSE button DRAWABLE and TAG */

            refreshPlayPauseButton();
            refreshLikeButton();
        }
    }

    @Override
    public void onViewHolderClick(RecyclerView.ViewHolder viewHolder) {
        // Starts a drag for the holder the queue adapter passes in. itemTouchHelper is created in
        // onCreate, before the adapter is attached.
        itemTouchHelper.startDrag(viewHolder);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // On close the player slides down while the screen beneath stays put.
        overridePendingTransition(R.anim.stay, R.anim.activity_slide_down);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music);
        // context must be set before bindViews, which uses it for drawables, Glide and the swipe
        // listener.
        context = this;
        // The index and favourite flag are read from the manager before the views are painted, so
        // refreshSongInfo shows the right like icon.
        playingIndex = MusicPlaybackManager.getInstance().getSongIndex();
        isLiked = SongStore.isSongFav(MusicPlaybackManager.getInstance().getCurrentPrimaryId(), "1");
        bindViews();

        // Get local broadcast for music service
        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        // Set queue recycler
        queueRecycler.setHasFixedSize(true);
        // Keeps up to 15 off-screen rows built so they can be reused without rebinding.
        queueRecycler.setItemViewCacheSize(15);
        queueRecycler.setDrawingCacheEnabled(true);
        queueRecycler.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        LinearLayoutManager layoutManager = new LinearLayoutManager(MusicActivity.this);
        queueRecycler.setLayoutManager(layoutManager);

        // Instantiate tutorial helper
        tutorialSequence = new TapTargetSequence(this);
        // A tap on the outer circle counts as cancelling a step, and the sequence moves on to the
        // next step after a cancel.
        tutorialSequence.considerOuterCircleCanceled(true);
        tutorialSequence.continueOnCancel(true);

        // Get queue adapter
        queueAdapter = new QueueAdapter(context, this, tutorialSequence, queueActionListener);

        // Setting the item touch helper
        SwipeDragCallback callback = new SwipeDragCallback(queueAdapter);
        // Swipe and drag gestures go through SwipeDragCallback to the queue adapter, which also
        // holds the tutorial sequence and queueActionListener.
        itemTouchHelper = new androidx.recyclerview.widget.ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(queueRecycler);
        queueRecycler.setAdapter(queueAdapter);
        queueRecycler.addItemDecoration(new ItemSpacingDecoration(context));

        IntentFilter intentFilter = new IntentFilter("com.meltedor.android.music");
        // The receiver is registered only after the views and adapter exist, because its handlers
        // use them. It stays registered until onDestroy.
        localBroadcastManager.registerReceiver(playerReceiver, intentFilter);

        // Shuffle and then repeat are added as tutorial steps, and they are shown in that order
        // when onResume starts the sequence.
        TapTarget shuffleTarget = TapTarget.forView(shuffleButton, getString(R.string.shuffle_tutorial_text));
        shuffleTarget.outerCircleColor(R.color.colorGradientStart);
        shuffleTarget.outerCircleAlpha(0.9F);
        shuffleTarget.transparentTarget(true);
        tutorialSequence.target(shuffleTarget);

        TapTarget repeatTarget = TapTarget.forView(repeatButton, getString(R.string.repeat_tutorial_text));
        repeatTarget.outerCircleColor(R.color.colorGradientStart);
        repeatTarget.outerCircleAlpha(0.9F);
        repeatTarget.transparentTarget(true);
        tutorialSequence.target(repeatTarget);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.search_menu, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver that was registered in onCreate.
        localBroadcastManager.unregisterReceiver(playerReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The tutorial starts on every resume until a full finish sets player_tutorial_completed.
        // Cancelling a step does not set the flag.
        if (!Preferences.getInstance(context).getBoolean("player_tutorial_completed", false)) {
            tutorialSequence.listener(new TapTargetSequence.Listener() {
                @Override
                public void onSequenceFinish() {
                    Preferences.getInstance(context).putBoolean("player_tutorial_completed", true);
                }

                @Override
                public void onSequenceCanceled(TapTarget showcaseView) {

                }

                @Override
                public void onSequenceStep(TapTarget showcaseView, boolean wasDismissedByTargetTap) {

                }
            });

            tutorialSequence.start();
        }
    }
}
