/*
 * Shows a mini player footer for music or video at the bottom of the activity's RelativeLayout,
 * pinned just above the tab indicator, and adds the footer's height to the ViewPager's bottom
 * margin so content is not hidden. Music state lives in the MusicPlaybackManager singleton and
 * reaches the footer through local broadcasts on "com.meltedor.android.music". Video playback
 * binds VideoService through PlayerServiceConnection, keeps it in VideoPlaybackState, and listens
 * on "com.meltedor.android.video" only while resumed. Starting video stops music first, and the
 * footer view fields point at whichever footer was inflated last. Results from the full-screen
 * players (request code 1001) come back through onActivityResult and lead to playback or fragment
 * navigation.
 */
package com.meltedor.android.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.exoplayer2.ui.PlayerView;
import com.meltedor.android.R;
import com.meltedor.android.application.AppController;
import com.meltedor.android.fragments.ArtistBaseFragment;
import com.meltedor.android.fragments.MusicAlbumFragment;
import com.meltedor.android.fragments.RadioDetailFragment;
import com.meltedor.android.fragments.VideoAlbumFragment;
import com.meltedor.android.models.ContentBean;
import com.meltedor.android.models.RadioDataBean;
import com.meltedor.android.player.music.MusicPlaybackManager;
import com.meltedor.android.player.video.VideoPlaybackState;
import com.meltedor.android.player.video.VideoService;
import de.hdodenhof.circleimageview.CircleImageView;
import com.meltedor.android.widgets.TextView.IntroBoldRegularTextView;
import com.meltedor.android.widgets.TextView.IntroBookRegularTextView;

import app.content.store.QueueSongStore;
import app.dialogs.AppUtils;
import app.event.SwipeListener;
import app.prefs.Preferences;

import java.util.ArrayList;

public class FooterPlayerActivity extends BaseActivity
{
    /**
     * Shared scratch reference for layout params. It holds the footer's params while a footer is
     * added, and the ViewPager's params while margins are adjusted, so its value only matters
     * inside the method that just assigned it.
     */
    private RelativeLayout.LayoutParams footerLayoutParams;

    /**
     * Registered for the music action only while music is active: in restorePlayers, in
     * playContentsOnline, and unregistered in stopMusicPlayback and onDestroy. The action string
     * in the "com.meltedor.android.music.actions" extra picks the footer update to run.
     */
    private BroadcastReceiver musicReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getStringExtra("com.meltedor.android.music.actions")) {
                case "action.addPlayer":
                    addMusicFooter();
                    break;
                case "action.adCompleted":
                    // An ad that has finished re-enables the play button that "value.adPlaying"
                    // had disabled and dimmed to 0.6 alpha.
                    playPauseButton.setEnabled(true);
                    playPauseButton.setAlpha(1.0f);
                    // falls through to refresh the footer
                case "action.songChanged":
                    updateMusicFooter();
                    break;
                case "action.songLoading":
                    // The spinner and button are null-checked because a loading broadcast can
                    // arrive before addMusicFooter has inflated the views.
                    if (progressBar != null) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    if (playPauseButton != null) {
                        playPauseButton.setVisibility(View.GONE);
                    }
                    break;
                case "action.songPlaying":
                    updateMusicFooterState(true);
                    break;
                case "action.songPaused":
                    updateMusicFooterState(false);
                    break;
                case "action.songDuration":
                    // During a radio ad the second text line shows the ad countdown through a
                    // formatted string, instead of moving the seek bar.
                    if (MusicPlaybackManager.getInstance().isRadio() && MusicPlaybackManager.getInstance().isAdPlaying()) {
                        albumNameView.setText(getResources().getString(R.string.ad_duration_text, intent.getStringExtra("value.songCurrentDuration")));
                    } else if (!isReady && seekBar != null && !MusicPlaybackManager.getInstance().isRadio()) {
                        seekBar.setMax(intent.getIntExtra("value.songTotalDuration", 0));
                        seekBar.setProgress(intent.getIntExtra("value.songCurrentDuration", 0));
                    }
                    break;
                case "value.adPlaying":
                    playPauseButton.setEnabled(false);
                    playPauseButton.setAlpha(0.6f);
                    break;
                case "action.stopVideo":
                    stopVideoPlayback();
                    break;
            }
        }
    };

    private LocalBroadcastManager broadcastManager;
    /**
     * Set by startVideoActivity and cleared by the next updateVideoFooter(false) from onPause.
     * This lets the full-screen video open without the mini footer pausing playback.
     */
    private boolean videoActivityOpening = false;
    /**
     * Set when the music footer still had zero height when its margin was applied, which happens
     * if it was not laid out within 100 ms. onResume then tries again.
     */
    private boolean pendingMusicMarginUpdate = false;
    /**
     * Same retry flag for the video footer's margin, checked and cleared in onResume.
     */
    private boolean pendingVideoMarginUpdate = false;
    /**
     * The inflated music footer. removeMusicFooter does not null it, so later update calls may
     * still see the detached view.
     */
    private View musicFooterView;

    /**
     * Its tag is "1" while playing (pause icon shown) and "0" while paused (play icon shown). Both
     * footers' click handlers switch on this tag to choose the opposite state.
     */
    private ImageButton playPauseButton;
    private SeekBar seekBar;
    private View seekBarContainer;
    private ProgressBar progressBar;
    private IntroBoldRegularTextView songNameView;
    private IntroBookRegularTextView albumNameView;
    private ImageView swipeUpButton;
    private CircleImageView thumbView;
    private PlayerView playerView;

    /**
     * The current binding to VideoService. bindPlayerService unbinds the previous one before
     * replacing it, and onDestroy unbinds the last one.
     */
    private PlayerServiceConnection playerServiceConnection;

    /**
     * Receives the VideoService binder and carries two flags. The first says whether to start
     * fetching the stream. The second is passed to addVideoFooter, which decides whether to open
     * the full-screen video and resume on focus.
     */
    private class PlayerServiceConnection implements ServiceConnection {

        private boolean startPlayback;
        private boolean refreshUi;

        PlayerServiceConnection(boolean startPlayback, boolean refreshUi) {
            this.startPlayback = startPlayback;
            this.refreshUi = refreshUi;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The playback state is saved before the service is stored, so VideoPlaybackState
            // reflects a live binding before the footer reads from it.
            VideoPlaybackState.getInstance().saveState(true);
            VideoService.LocalBinder binder = (VideoService.LocalBinder) service;
            VideoPlaybackState.getInstance().setVideoService(binder.getService());
            // The footer is built here, after connection, because its listeners and
            // setResumeOnFocus call getVideoService() directly. If the service were not yet
            // stored, those calls would fail.
            addVideoFooter(refreshUi);
            if (startPlayback) {
                // Runs only for new playback. restoreVideoPlayback passes true as well, while the
                // second flag controls only the footer's behaviour.
                VideoPlaybackState.getInstance().getVideoService().fetchStreamUrl();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

    }

    /**
     * Plays the returned content as a single-item music preview queue through playPreview.
     */
    private void playContentFromIntent(Intent intent) {
        ContentBean content = intent.getParcelableExtra("content");
        playPreview(content);
    }

    /**
     * Same as above for video: playPreviewVideo checks the preview URL and queues one item.
     */
    private void playPreviewFromIntent(Intent intent) {
        ContentBean content = intent.getParcelableExtra("content");
        playPreviewVideo(content);
    }

    /**
     * Waits 1000 ms, then re-attaches footers for playback that is still bound. Music is restored
     * unless it is radio: the receiver is registered again, then either AppController restores the
     * service or an existing service just gets its footer back. For video, a missing service is
     * rebound through restoreVideoPlayback, while an existing one only needs
     * addVideoFooter(false), which neither opens the full-screen view nor resumes.
     */
    protected void restorePlayers() {
        new Handler().postDelayed(() -> {
            if (MusicPlaybackManager.getInstance().isInMusicBound() && !MusicPlaybackManager.getInstance().isRadio()) {
                IntentFilter filter = new IntentFilter("com.meltedor.android.music");
                broadcastManager.registerReceiver(musicReceiver, filter);
                if (MusicPlaybackManager.getInstance().getNotificationService() == null) {
                    AppController.getInstance().restorePlaybackState(false);
                } else {
                    addMusicFooter();
                }
            }

            if (VideoPlaybackState.getInstance().isInVideoBound()) {
                if (VideoPlaybackState.getInstance().getVideoService() == null) {
                    restoreVideoPlayback();
                } else {
                    addVideoFooter(false);
                }
            }
        }, 1000);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The broadcast manager must exist before any register or unregister call in this class.
        // All of those happen after onCreate.
        broadcastManager = LocalBroadcastManager.getInstance(context);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from the players started with request code 1001 are handled, and only if
        // they carry data and RESULT_OK.
        if (resultCode == Activity.RESULT_OK && data != null && requestCode == 1001) {
            // A missing action extra gives 0, which falls to the default case and does nothing.
            // Each other value routes the same intent to one handler.
            int action = data.getIntExtra("player.action.intent", 0);
            switch (action) {
                case 333:
                    playContentFromIntent(data);
                    break;
                case 222:
                    playPreviewFromIntent(data);
                    break;
                case 555:
                    openContentFromIntent(data);
                    break;
                case 111:
                    openArtistFragment(data);
                    break;
                case 444:
                    openRadioDetail(data);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Pushes an artist fragment built from the "artistId" extra onto the current tab's stack. The
     * listener interface is passed to pushFragment and also set on the fragment directly after the
     * push.
     */
    private void openArtistFragment(Intent intent) {
        String artistId = intent.getStringExtra("artistId");
        ArtistBaseFragment artistFragment = new ArtistBaseFragment();
        Bundle args = new Bundle();
        args.putString("artistId", artistId);
        artistFragment.setArguments(args);
        getCurrentFragment().pushFragment(ArtistBaseFragment.class.getName(), artistFragment, true, true, getCurrentFragment().getFragmentChangeListenerInterface(), null, null, false);
        artistFragment.setFragmentChangeListenerInterface(getCurrentFragment().getFragmentChangeListenerInterface());
    }

    /**
     * If the returned radio has the same id as the radio data already held, autoPlay is turned off
     * so the detail screen does not restart it. A different radio is stored and autoPlay is turned
     * on. The detail fragment gets no arguments and reads the radio from MusicPlaybackManager.
     */
    private void openRadioDetail(Intent intent) {
        RadioDataBean data = intent.getParcelableExtra("radio");
        if (MusicPlaybackManager.getInstance().getRadioData() != null && MusicPlaybackManager.getInstance().getRadioData().getRadioId().equals(data.getRadioId())) {
            MusicPlaybackManager.getInstance().setAutoPlay(false);
        } else {
            MusicPlaybackManager.getInstance().setAutoPlay(true);
            MusicPlaybackManager.getInstance().setRadioData(data);
        }
        RadioDetailFragment radioDetailFragment = new RadioDetailFragment();
        getCurrentFragment().pushFragment(RadioDetailFragment.class.getName(), radioDetailFragment, true, true, getCurrentFragment().getFragmentChangeListenerInterface(), null, null, true);
    }

    /**
     * Content type "1" opens a music album and "2" a video album, each with the same album
     * argument keys. Any other type does nothing.
     */
    private void openContentFromIntent(Intent intent) {
        ContentBean content = intent.getParcelableExtra("content");
        switch (content.getContentType()) {
            case "1":
                MusicAlbumFragment musicAlbumFragment = new MusicAlbumFragment();
                Bundle args = new Bundle();
                args.putString("albumId", content.getAlbumId());
                args.putString("contentType", "1");
                args.putString("albumName", content.getAlbumName());
                args.putString("artistName", content.getArtistName());
                args.putString("albumIcon", content.getImageUrlThumbnail());
                args.putString("albumDesc", content.getAlbumDesc());
                musicAlbumFragment.setArguments(args);
                musicAlbumFragment.setFragmentChangeListenerInterface(getCurrentFragment().getFragmentChangeListenerInterface());
                getCurrentFragment().pushFragment(MusicAlbumFragment.class.getName(), musicAlbumFragment, true, true, getCurrentFragment().getFragmentChangeListenerInterface(), null, null, true);
                break;
            case "2":
                VideoAlbumFragment videoAlbumFragment = new VideoAlbumFragment();
                Bundle arguments = new Bundle();
                arguments.putString("albumId", content.getAlbumId());
                arguments.putString("contentType", "2");
                arguments.putString("albumName", content.getAlbumName());
                arguments.putString("artistName", content.getArtistName());
                arguments.putString("albumIcon", content.getImageUrlThumbnail());
                arguments.putString("albumDesc", content.getAlbumDesc());
                videoAlbumFragment.setArguments(arguments);
                videoAlbumFragment.setFragmentChangeListenerInterface(getCurrentFragment().getFragmentChangeListenerInterface());
                getCurrentFragment().pushFragment(VideoAlbumFragment.class.getName(), videoAlbumFragment, true, true, getCurrentFragment().getFragmentChangeListenerInterface(), null, null, true);
                break;
        }
    }

    /**
     * Without network and without an active subscription, a visible footer is closed by clicking
     * its swipe-up button. That runs animateFooterOut and stops the footer's playback, and then a
     * toast explains the block. Otherwise a non-empty list becomes the new queue and the music
     * service is started. A null or empty list does nothing.
     */
    public void playContentsOnline(ArrayList<ContentBean> contentBeans, boolean shuffle, int position) {
        if (!AppUtils.isNetworkAvailable(context) && !AppUtils.isSubscriptionActive()) {
            if (overlayView != null || musicFooterView != null) {
                if (swipeUpButton != null) {
                    swipeUpButton.performClick();
                }
            }
            Toast.makeText(context, getString(R.string.subscription_offline_msg), Toast.LENGTH_SHORT).show();
        } else {
            if (contentBeans != null && !contentBeans.isEmpty()) {
                IntentFilter filter = new IntentFilter("com.meltedor.android.music");
                // Registered before the service starts, so the first "action.addPlayer" broadcast
                // reaches addMusicFooter.
                broadcastManager.registerReceiver(musicReceiver, filter);

                MusicPlaybackManager.getInstance().setQueue(contentBeans);
                MusicPlaybackManager.getInstance().setShuffleEnabled(shuffle);
                // Repeat mode is reset to 0 for every new queue.
                MusicPlaybackManager.getInstance().setRepeatMode(0);
                // With shuffle on, the start index comes from AppUtils.getShuffledSongIndex() and the
                // position argument is ignored.
                if (MusicPlaybackManager.getInstance().isShuffleEnabled()) {
                    MusicPlaybackManager.getInstance().setSongIndex(AppUtils.getShuffledSongIndex());
                } else {
                    MusicPlaybackManager.getInstance().setSongIndex(position);
                }

                // Radio queues are not persisted, so only on-demand queues reach QueueSongStore
                // for later restoring.
                if (!MusicPlaybackManager.getInstance().isRadio()) {
                    QueueSongStore.saveQueue(contentBeans);
                }

                AppController.getInstance().startMusicService(true);
            }
        }
    }

    /**
     * Tears down music in a fixed order. For radio, the stream end is reported first. Then any ad
     * is ended, the notification cancelled, the manager reset, and the bound flag cleared so
     * bindPlayerService and playContentsWithPlaylist see music as gone. Last, the receiver is
     * unregistered and the footer removed.
     */
    private void stopMusicPlayback() {
        if (MusicPlaybackManager.getInstance() != null && MusicPlaybackManager.getInstance().getNotificationService() != null && MusicPlaybackManager.getInstance().getCurrentContent() != null && MusicPlaybackManager.getInstance().isRadio() && MusicPlaybackManager.getInstance().getRadioData() != null) {
            // The reported length is in seconds. It comes from the player's millisecond duration
            // when a player exists, otherwise from the content's duration string. For example,
            // 183500 ms is cast to int and divided by 1000, giving 183.
            MusicPlaybackManager.getInstance().sendStreamEnd(MusicPlaybackManager.getInstance().getNotificationService().getPlayer() != null ? (int) MusicPlaybackManager.getInstance().getNotificationService().getPlayer().getDuration() / 1000 : Integer.parseInt(MusicPlaybackManager.getInstance().getCurrentContent().getDuration()), MusicPlaybackManager.getInstance().getNotificationService().getPlayCount(), MusicPlaybackManager.getInstance().getPlayedFrom());
        }

        MusicPlaybackManager.getInstance().onAdComplete();

        if (MusicPlaybackManager.getInstance().getNotificationService() != null) {
            MusicPlaybackManager.getInstance().getNotificationService().cancelNotification();
        }

        MusicPlaybackManager.getInstance().reset();
        Preferences.getInstance(context).putBoolean("inMusicBound", false);
        broadcastManager.unregisterReceiver(musicReceiver);
        removeMusicFooter();
    }

    /**
     * Builds the music footer. Any previous one is removed so only one is in the layout. The
     * shared view fields are pointed at its children, the footer slides in, and it is pinned above
     * the tab indicator.
     */
    @SuppressLint({"InflateParams", "ClickableViewAccessibility"})
    private void addMusicFooter() {
        if (parentLayout != null && musicFooterView != null) {
            parentLayout.removeView(musicFooterView);
        }
        // Inflated with a null parent, so the view has no layout params until addView. If
        // parentLayout is null, getLayoutParams below returns null and all positioning and the
        // first content update are skipped.
        musicFooterView = LayoutInflater.from(context).inflate(R.layout.footer_music_player, null);
        viewPager = findViewById(R.id.pager);
        tabIndicator = findViewById(R.id.indicator);
        thumbView = musicFooterView.findViewById(R.id.music_thumb);
        seekBar = musicFooterView.findViewById(R.id.music_seek);
        seekBarContainer = musicFooterView.findViewById(R.id.music_seek_view);
        songNameView = musicFooterView.findViewById(R.id.song_name);
        albumNameView = musicFooterView.findViewById(R.id.album_name);
        playPauseButton = musicFooterView.findViewById(R.id.play_pause_btn);
        progressBar = musicFooterView.findViewById(R.id.progress_bar);
        swipeUpButton = musicFooterView.findViewById(R.id.swipe_up_btn);

        // Radio shows the seek container in place of the seek bar. On-demand music shows the seek
        // bar with its padding removed so it spans the footer edge to edge.
        if (MusicPlaybackManager.getInstance().isRadio()) {
            seekBarContainer.setVisibility(View.VISIBLE);
            seekBar.setVisibility(View.GONE);
        } else {
            seekBarContainer.setVisibility(View.GONE);
            seekBar.setVisibility(View.VISIBLE);
            seekBar.setPadding(0, 0, 0, 0);
        }

        if (parentLayout != null) {
            parentLayout.addView(musicFooterView);
        }
        Animation slideInRight = AnimationUtils.loadAnimation(context, R.anim.slide_in_right);
        musicFooterView.startAnimation(slideInRight);

        footerLayoutParams = (RelativeLayout.LayoutParams) musicFooterView.getLayoutParams();
        if (footerLayoutParams != null) {
            footerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            // The bottom margin overlaps the indicator slightly. For example, an indicator 150 px
            // tall with dpToPx(2, context) returning 6 gives a bottom margin of 144 px.
            footerLayoutParams.setMargins(footerLayoutParams.leftMargin, footerLayoutParams.topMargin, footerLayoutParams.rightMargin, tabIndicator.getHeight() - AppUtils.dpToPx(2, context));
            musicFooterView.setLayoutParams(footerLayoutParams);
            updateMusicFooter();
            // The ViewPager margin is set later, because the footer's height is still 0 until it
            // has been laid out.
            scheduleMusicFooterMargin();
        }

        // Asks the service for the state opposite to the tag. The icon changes only when the
        // resulting playing or paused broadcast arrives.
        playPauseButton.setOnClickListener(view -> {
            switch (((String) playPauseButton.getTag())) {
                case "0":
                    MusicPlaybackManager.getInstance().getNotificationService().setPlaying(true);
                    break;
                case "1":
                    MusicPlaybackManager.getInstance().getNotificationService().setPlaying(false);
                    break;
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // While the user drags, isReady stops duration broadcasts from moving the thumb
                // under their finger.
                isReady = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                isReady = false;
                // The progress is passed as seconds, matching the max and progress set from the
                // "action.songDuration" extras.
                MusicPlaybackManager.getInstance().getNotificationService().seekToSeconds(seekBar.getProgress());
            }
        });

        musicFooterView.setOnTouchListener(new SwipeListener(context) {
            @Override
            public void onSwipeUp() {
                openPlayerActivity();
            }

            @Override
            public void onSingleTap() {
                super.onSingleTap();
                openPlayerActivity();
            }
        });

        // Closing the footer animates it out first. Playback is stopped only when the animation
        // ends.
        swipeUpButton.setOnClickListener(v -> animateFooterOut(musicFooterView, true));
    }

    /**
     * Plays the slide-out animation and, at its end, stops the matching playback. That also
     * removes the footer view.
     */
    private void animateFooterOut(View footerView, final boolean isMusicFooter) {
        Animation slideRight = AnimationUtils.loadAnimation(context, R.anim.slide_right_player);
        footerView.startAnimation(slideRight);
        slideRight.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (isMusicFooter) {
                    // If the current tab shows a music album, its list is refreshed before music
                    // stops, so any now-playing state in the rows is redrawn.
                    if (getCurrentFragment().getCurrentTabTag().equals(MusicAlbumFragment.class.getName())) {
                        MusicAlbumFragment albumFragment = (MusicAlbumFragment) getCurrentFragment().getRootFragment();
                        if (albumFragment.getAdapter() != null) {
                            albumFragment.getAdapter().notifyDataSetChanged();
                        }
                    }
                    stopMusicPlayback();
                } else {
                    stopVideoPlayback();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Opens the radio or music screen for the current mode. The single-top and clear-top flags
     * reuse an existing instance, and the result comes back to onActivityResult under code 1001.
     */
    private void openPlayerActivity() {
        Intent intent;
        if (MusicPlaybackManager.getInstance().isRadio()) {
            intent = new Intent(context, RadioActivity.class);
        } else {
            intent = new Intent(context, MusicActivity.class);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, 1001);
        overridePendingTransition(R.anim.slide_up, R.anim.no_change);
    }

    /**
     * Refreshes thumbnail, texts and play button from MusicPlaybackManager. It does nothing until
     * a footer exists. Radio needs both radio data and current content. During an ad only the
     * first line changes, to the ad title, while the second line is left for the ad countdown from
     * "action.songDuration".
     */
    private void updateMusicFooter() {
        if (musicFooterView == null) return;
        RequestOptions requestOptions = new RequestOptions()
                .centerCrop()
                .placeholder(R.drawable.default_music)
                .error(R.drawable.default_music)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .priority(Priority.HIGH);

        if (MusicPlaybackManager.getInstance().isRadio() && MusicPlaybackManager.getInstance().getRadioData() != null && MusicPlaybackManager.getInstance().getCurrentContent() != null) {
            Glide.with(context).load(MusicPlaybackManager.getInstance().getCurrentContent().getSmallImageUrl()).apply(requestOptions).into(thumbView);
            if (MusicPlaybackManager.getInstance().isAdPlaying()) {
                songNameView.setText(MusicPlaybackManager.getInstance().getAdContent().getAdTitle());
            } else {
                songNameView.setText(MusicPlaybackManager.getInstance().getRadioData().getRadioName());
                albumNameView.setText(MusicPlaybackManager.getInstance().getCurrentContent().getTitle());
            }
        } else if (MusicPlaybackManager.getInstance().getCurrentContent() != null) {
            Glide.with(context).load(MusicPlaybackManager.getInstance().getCurrentContent().getSmallImageUrl()).apply(requestOptions).into(thumbView);
            songNameView.setText(MusicPlaybackManager.getInstance().getCurrentContent().getTitle());
            albumNameView.setText(MusicPlaybackManager.getInstance().getCurrentContent().getArtistName());
        }

        // The button reflects the service's own isPlaying. It shows play when there is no service.
        if (MusicPlaybackManager.getInstance().getNotificationService() != null && MusicPlaybackManager.getInstance().getNotificationService().isPlaying()) {
            playPauseButton.setImageDrawable(AppUtils.getDrawableCompat(context, R.drawable.ic_mini_pause));
            playPauseButton.setTag("1");
        } else {
            playPauseButton.setImageDrawable(AppUtils.getDrawableCompat(context, R.drawable.ic_mini_play));
            playPauseButton.setTag("0");
        }
    }

    /**
     * Applies a playing or paused broadcast. Either one ends loading, so the spinner from
     * "action.songLoading" is hidden and the button shown again.
     */
    private void updateMusicFooterState(final boolean playing) {
        if (musicFooterView == null) return;
        progressBar.setVisibility(View.GONE);
        playPauseButton.setVisibility(View.VISIBLE);
        if (playing) {
            playPauseButton.setImageDrawable(AppUtils.getDrawableCompat(context, R.drawable.ic_mini_pause));
            playPauseButton.setTag("1");
        } else {
            playPauseButton.setImageDrawable(AppUtils.getDrawableCompat(context, R.drawable.ic_mini_play));
            playPauseButton.setTag("0");
        }
    }

    /**
     * After 100 ms, sets the ViewPager's bottom margin to the footer's height. If the footer is
     * still unmeasured, the margin becomes 0 for now and the pending flag makes onResume run this
     * again.
     */
    private void scheduleMusicFooterMargin() {
        new Handler().postDelayed(() -> {
            if (musicFooterView.getHeight() <= 0) {
                pendingMusicMarginUpdate = true;
            }
            footerLayoutParams = (RelativeLayout.LayoutParams) viewPager.getLayoutParams();
            footerLayoutParams.setMargins(footerLayoutParams.leftMargin, footerLayoutParams.topMargin, footerLayoutParams.rightMargin, musicFooterView.getHeight());
            viewPager.setLayoutParams(footerLayoutParams);
        }, 100);
    }

    private void removeMusicFooter() {
        if (musicFooterView != null) {
            if (viewPager != null) {
                footerLayoutParams = (RelativeLayout.LayoutParams) viewPager.getLayoutParams();
                // Subtracts the footer height from the current margin instead of setting it to
                // zero. For example, a margin of 180 with a footer of 180 gives 0.
                footerLayoutParams.setMargins(footerLayoutParams.leftMargin, footerLayoutParams.topMargin, footerLayoutParams.rightMargin, footerLayoutParams.bottomMargin - musicFooterView.getHeight());
                viewPager.setLayoutParams(footerLayoutParams);
            }
            if (parentLayout != null) {
                parentLayout.removeView(musicFooterView);
            }
        }
    }

    /**
     * Without an active subscription, a content whose preview URL is null or only whitespace, for
     * example " ", is refused with a toast. Otherwise any running ad is ended and the content is
     * played as a one-item queue from index 0, with shuffle off.
     */
    public void playPreview(ContentBean content) {
        if (!AppUtils.isSubscriptionActive() && (content.getPreviewURL() == null || content.getPreviewURL().trim().isEmpty())) {
            Toast.makeText(context, getString(R.string.no_preview_msg), Toast.LENGTH_SHORT).show();
        } else {
            MusicPlaybackManager.getInstance().onAdComplete();
            ArrayList<ContentBean> contentBeans = new ArrayList<>(1);
            contentBeans.add(content);
            playContentsWithPlaylist(contentBeans, false, 0);
        }
    }

    /**
     * Only the first playlist id given is stamped on every bean, and extra ids are ignored. If
     * music is already bound to a service, the manager is reset before the new queue. For radio,
     * the radio data is read first and put back after the reset, because reset clears it.
     */
    public void playContentsWithPlaylist(ArrayList<ContentBean> contentBeans, boolean shuffle, int position, String... playlistId) {
        if (contentBeans != null && !contentBeans.isEmpty()) {
            if (playlistId != null && playlistId.length > 0) {
                for (ContentBean bean : contentBeans) {
                    bean.setPlaylistId(playlistId[0]);
                }
            }
            if (Preferences.getInstance(AppController.getInstance()).getBoolean("inMusicBound", false)
                    && MusicPlaybackManager.getInstance().getNotificationService() != null) {
                if (MusicPlaybackManager.getInstance().isRadio()) {
                    RadioDataBean data = MusicPlaybackManager.getInstance().getRadioData();
                    MusicPlaybackManager.getInstance().reset();
                    MusicPlaybackManager.getInstance().setRadioData(data);
                } else {
                    MusicPlaybackManager.getInstance().reset();
                }
            }
            playContentsOnline(contentBeans, shuffle, position);
        }
    }

    /**
     * Tears down video: the notification is cancelled on a delay, state is released, and the bound
     * flag is cleared. The video receiver is unregistered and the footer removed, which sets
     * overlayView to null.
     */
    private void stopVideoPlayback() {
        if (VideoPlaybackState.getInstance().getVideoService() != null) {
            VideoPlaybackState.getInstance().getVideoService().cancelNotificationDelayed();
        }
        VideoPlaybackState.getInstance().release();
        Preferences.getInstance(context).putBoolean("inVideoBound", false);
        broadcastManager.unregisterReceiver(videoReceiver);
        removeVideoFooter();
    }

    /**
     * If a video service is already bound, its state is released and the new list starts 1000 ms
     * later, giving the release time before rebinding. Otherwise the list starts at once.
     */
    public void playVideoListSafely(ArrayList<ContentBean> items, int index) {
        boolean inVideoBound = Preferences.getInstance(AppController.getInstance())
                .getBoolean("inVideoBound", false);
        if (inVideoBound && VideoPlaybackState.getInstance().getVideoService() != null) {
            VideoPlaybackState.getInstance().release();
            new Handler().postDelayed(() -> playVideoContents(items, index), 1000);
        } else {
            playVideoContents(items, index);
        }
    }

    /**
     * Persists the queue, sets list and index, then binds with both flags true. The connection
     * then fetches the stream and addVideoFooter(true) opens the full-screen video. A null or
     * empty list does nothing.
     */
    private void playVideoContents(ArrayList<ContentBean> items, int index) {
        if (items != null && !items.isEmpty()) {
            QueueSongStore.saveQueue(items);
            VideoPlaybackState.getInstance().setContentList(items);
            VideoPlaybackState.getInstance().setCurrentIndex(index);
            bindPlayerService(true, true);
        }
    }

    /**
     * Same preview check as playPreview, for a single video routed through playVideoListSafely.
     */
    public void playPreviewVideo(ContentBean content) {
        if (!AppUtils.isSubscriptionActive() && (content.getPreviewURL() == null || content.getPreviewURL().trim().isEmpty())) {
            Toast.makeText(context, getString(R.string.no_preview_msg), Toast.LENGTH_SHORT).show();
        } else {
            ArrayList<ContentBean> contentBeans = new ArrayList<>(1);
            contentBeans.add(content);
            playVideoListSafely(contentBeans, 0);
        }
    }

    /**
     * Stops music first, so music and video never play together. Any previous connection is
     * unbound before a new one replaces it. On Android O and later, the service is started in the
     * foreground before binding, and on older versions as a normal service. The footer appears
     * only once onServiceConnected runs.
     */
    protected void bindPlayerService(boolean startPlayback, boolean isVideoContent) {
        boolean inMusicBound = Preferences.getInstance(context).getBoolean("inMusicBound", false);
        if (inMusicBound) {
            stopMusicPlayback();
        }
        VideoPlaybackState.getInstance().setIntent(new Intent(context, VideoService.class));
        if (playerServiceConnection != null) {
            unbindService(playerServiceConnection);
        }
        playerServiceConnection = new PlayerServiceConnection(startPlayback, isVideoContent);
        if (AppUtils.isSdkAtLeast(Build.VERSION_CODES.O)) {
            startForegroundService(VideoPlaybackState.getInstance().getIntent());
        } else {
            startService(VideoPlaybackState.getInstance().getIntent());
        }
        bindService(VideoPlaybackState.getInstance().getIntent(), playerServiceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Removes the video footer, undoing its margin by subtracting the footer height as
     * removeMusicFooter does. It also nulls overlayView, which turns videoReceiver and
     * updateVideoFooter into no-ops.
     */
    private void removeVideoFooter() {
        if (overlayView != null) {
            if (viewPager != null) {
                footerLayoutParams = (RelativeLayout.LayoutParams) viewPager.getLayoutParams();
                footerLayoutParams.setMargins(footerLayoutParams.leftMargin, footerLayoutParams.topMargin, footerLayoutParams.rightMargin, footerLayoutParams.bottomMargin - overlayView.getHeight());
                viewPager.setLayoutParams(footerLayoutParams);
            }
            parentLayout.removeView(overlayView);
            overlayView = null;
        }
    }

    /**
     * Builds the video footer in the same way as the music one, but around a PlayerView. The
     * shared view fields are pointed at the video footer's children, so later music updates would
     * act on these views. The argument sets whether playback resumes on focus and whether the
     * full-screen video opens right away.
     */
    private void addVideoFooter(final boolean startPlayback) {
        if (overlayView != null) {
            parentLayout.removeView(overlayView);
        }

        overlayView = LayoutInflater.from(context).inflate(R.layout.footer_video_player, null);

        viewPager = findViewById(R.id.pager);
        tabIndicator = findViewById(R.id.indicator);

        playerView = overlayView.findViewById(R.id.video_thumb);
        seekBar = overlayView.findViewById(R.id.video_seek);
        playPauseButton = overlayView.findViewById(R.id.video_play_pause_btn);
        progressBar = overlayView.findViewById(R.id.progress_bar);
        songNameView = overlayView.findViewById(R.id.song_name);
        albumNameView = overlayView.findViewById(R.id.album_name);
        swipeUpButton = overlayView.findViewById(R.id.swipe_up_btn);

        if (parentLayout != null) {
            parentLayout.addView(overlayView);
        }

        // Unlike the music footer, the video seek bar is always shown, so its padding is removed
        // without a radio check.
        seekBar.setPadding(0, 0, 0, 0);

        footerLayoutParams = (RelativeLayout.LayoutParams) overlayView.getLayoutParams();
        if (footerLayoutParams != null) {
            footerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            footerLayoutParams.setMargins(footerLayoutParams.leftMargin, footerLayoutParams.topMargin, footerLayoutParams.rightMargin, tabIndicator.getHeight() - AppUtils.dpToPx(2, context));
            overlayView.setLayoutParams(footerLayoutParams);
            updateVideoFooter(true);
            scheduleVideoFooterMargin();
        }

        overlayView.setOnTouchListener(new SwipeListener(context) {
            @Override
            public void onSwipeUp() {
                // Resume on focus is turned off before opening the full-screen player, and the
                // current playing state is handed over as "needToPlay".
                VideoPlaybackState.getInstance().getVideoService().setResumeOnFocus(false);
                startVideoActivity(VideoPlaybackState.getInstance().getVideoService().isPlaying());
            }

            @Override
            public void onSingleTap() {
                super.onSingleTap();
                VideoPlaybackState.getInstance().getVideoService().setResumeOnFocus(false);
                startVideoActivity(VideoPlaybackState.getInstance().getVideoService().isPlaying());
            }
        });

        playPauseButton.setOnClickListener(view -> {
            switch (((String) playPauseButton.getTag())) {
                case "0":
                    // Tag "0" (paused) asks for focus and play, and "1" asks to pause. The icon
                    // updates from the next playing or paused broadcast.
                    VideoPlaybackState.getInstance().getVideoService().requestFocusAndPlay(true);
                    break;
                case "1":
                    VideoPlaybackState.getInstance().getVideoService().requestFocusAndPlay(false);
                    break;
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isReady = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                isReady = false;
                // The progress passed to seekTo is in the units of the "action.videoDuration"
                // extras, which are long values cast to int.
                VideoPlaybackState.getInstance().getVideoService().seekTo(seekBar.getProgress());
            }
        });

        VideoPlaybackState.getInstance().getVideoService().setResumeOnFocus(startPlayback);

        // When new playback starts, the full-screen video opens at once, with playing passed as
        // true.
        if (startPlayback) {
            startVideoActivity(true);
        }

        swipeUpButton.setOnClickListener(v -> animateFooterOut(overlayView, false));
    }

    /**
     * Setting the flag first matters because startActivityForResult leads to onPause. There
     * updateVideoFooter(false) checks the flag and clears it instead of pausing.
     */
    private void startVideoActivity(boolean playing) {
        videoActivityOpening = true;
        Intent intent = new Intent(context, VideoActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("needToPlay", playing);
        startActivityForResult(intent, 1001);
        overridePendingTransition(R.anim.slide_up, R.anim.no_change);
    }

    @Override
    protected void onDestroy() {
        // Unbinds the app-level music connection and clears it in AppController, so a later bind
        // starts from null. The video connection held here is unbound too.
        super.onDestroy();
        broadcastManager.unregisterReceiver(musicReceiver);
        if (AppController.getInstance().getMusicConnection() != null) {
            AppController.getInstance().unbindService(AppController.getInstance().getMusicConnection());
            AppController.getInstance().setMusicConnection(null);
        }
        if (playerServiceConnection != null) {
            unbindService(playerServiceConnection);
        }
    }

    /**
     * Video counterpart of updateMusicFooterState: ends the loading state and sets icon and tag
     * from the broadcast. It has no null check on the footer, so it relies on videoReceiver
     * checking overlayView.
     */
    private void updateVideoFooterState(final boolean playing) {
        progressBar.setVisibility(View.GONE);
        playPauseButton.setVisibility(View.VISIBLE);
        if (playing) {
            playPauseButton.setImageDrawable(AppUtils.getDrawableCompat(context, R.drawable.ic_mini_pause));
            playPauseButton.setTag("1");
        } else {
            playPauseButton.setImageDrawable(AppUtils.getDrawableCompat(context, R.drawable.ic_mini_play));
            playPauseButton.setTag("0");
        }
    }

    /**
     * Same delayed margin pattern as scheduleMusicFooterMargin, using the video footer's height
     * and the video pending flag.
     */
    private void scheduleVideoFooterMargin() {
        new Handler().postDelayed(() -> {
            if (overlayView.getHeight() <= 0) {
                pendingVideoMarginUpdate = true;
            }
            footerLayoutParams = (RelativeLayout.LayoutParams) viewPager.getLayoutParams();
            footerLayoutParams.setMargins(footerLayoutParams.leftMargin, footerLayoutParams.topMargin, footerLayoutParams.rightMargin, overlayView.getHeight());
            viewPager.setLayoutParams(footerLayoutParams);
        }, 100);
    }

    /**
     * Registered in onResume and unregistered in onPause and stopVideoPlayback, so video updates
     * arrive only while this activity is in the foreground. Every branch is skipped while
     * overlayView is null.
     */
    private BroadcastReceiver videoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (overlayView != null) {
                switch (intent.getStringExtra("com.meltedor.android.video.actions")) {
                    case "action.videoChanged":
                        updateVideoFooter(true);
                        break;
                    case "action.videoLoading":
                        progressBar.setVisibility(View.VISIBLE);
                        playPauseButton.setVisibility(View.GONE);
                        break;
                    case "action.videoPlaying":
                        updateVideoFooterState(true);
                        break;
                    case "action.videoPaused":
                        updateVideoFooterState(false);
                        break;
                    case "action.videoDuration":
                        if (!isReady && seekBar != null) {
                            // Durations arrive as long extras and are narrowed to int for the
                            // SeekBar. They are ignored while the user drags, because isReady is
                            // true then.
                            seekBar.setMax((int) intent.getLongExtra("value.videoTotalDuration", 0));
                            seekBar.setProgress((int) intent.getLongExtra("value.videoCurrentDuration", 0));
                        }
                        break;
                }
            }
        }
    };

    /**
     * Rebuilds video state after the service was lost. The list is reloaded from QueueSongStore if
     * it is empty, the index is read from the "songPos" preference (default 0), and the current
     * content and id are set from it. It then binds with flags (true, false), which fetches the
     * stream but adds the footer without opening the full-screen video.
     */
    private void restoreVideoPlayback() {
        if (VideoPlaybackState.getInstance().isInVideoBound() && (VideoPlaybackState.getInstance().getContentList() == null || VideoPlaybackState.getInstance().getContentList().isEmpty())) {
            VideoPlaybackState.getInstance().setContentList(QueueSongStore.loadQueue());
        }
        VideoPlaybackState.getInstance().setCurrentIndex(Preferences.getInstance(AppController.getInstance()).getInt("songPos", 0));
        VideoPlaybackState.getInstance().setCurrentContent(VideoPlaybackState.getInstance().getContentList().get(VideoPlaybackState.getInstance().getCurrentIndex()));
        VideoPlaybackState.getInstance().setCurrentId(VideoPlaybackState.getInstance().getCurrentContent().getPrimaryId());
        bindPlayerService(true, false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        broadcastManager.unregisterReceiver(videoReceiver);
        // Passing false reattaches no player. Playback pauses, unless the pause was caused by
        // opening the full-screen video.
        updateVideoFooter(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter("com.meltedor.android.video");
        // Registered before the refresh, so state changes broadcast after this point update the
        // footer.
        broadcastManager.registerReceiver(videoReceiver, filter);
        // Passing true reattaches the service's player to the footer view, so the thumbnail plays
        // again after coming back.
        updateVideoFooter(true);
        // These retries cover footers whose height was still 0 when their margin was first
        // scheduled.
        if (pendingMusicMarginUpdate) {
            pendingMusicMarginUpdate = false;
            scheduleMusicFooterMargin();
        }
        if (pendingVideoMarginUpdate) {
            pendingVideoMarginUpdate = false;
            scheduleVideoFooterMargin();
        }
    }

    /**
     * Does nothing unless the video footer and its PlayerView exist. When the service has a player
     * and the argument is true, the view is detached, invalidated and attached to that player
     * again. Any other call goes to the pause branch. Title, artist and button are refreshed in
     * both cases.
     */
    private void updateVideoFooter(boolean updateState) {
        if (playerView != null && overlayView != null) {
            if (updateState && VideoPlaybackState.getInstance().getVideoService() != null && VideoPlaybackState.getInstance().getVideoService().getPlayer() != null) {
                playerView.setPlayer(null);
                playerView.invalidate();
                playerView.setPlayer(VideoPlaybackState.getInstance().getVideoService().getPlayer());
            } else {
                // videoActivityOpening is set by startVideoActivity and consumed here in the
                // onPause call. Opening the full-screen player therefore leaves playback alone;
                // any other pause goes through requestFocusAndPlay(false) when the player's
                // isPlaying() is true.
                if (!videoActivityOpening) {
                    if (VideoPlaybackState.getInstance().getVideoService().getPlayer().isPlaying()) {
                        VideoPlaybackState.getInstance().getVideoService().requestFocusAndPlay(false);
                    }
                } else {
                    videoActivityOpening = false;
                }
            }

            updateVideoTitle();
            updateVideoArtistName();
            updateVideoPlayButton();
        }
    }

    /**
     * Sets icon and tag from the service's isPlaying. It shows play when there is no service.
     */
    private void updateVideoPlayButton() {
        if (VideoPlaybackState.getInstance().getVideoService() != null && VideoPlaybackState.getInstance().getVideoService().isPlaying()) {
            playPauseButton.setImageDrawable(AppUtils.getDrawableCompat(context, R.drawable.ic_mini_pause));
            playPauseButton.setTag("1");
        } else {
            playPauseButton.setImageDrawable(AppUtils.getDrawableCompat(context, R.drawable.ic_mini_play));
            playPauseButton.setTag("0");
        }
    }

    /**
     * Keeps the previous title when there is no current content.
     */
    private void updateVideoTitle() {
        if (songNameView != null) {
            if (VideoPlaybackState.getInstance().getCurrentContent() != null) {
                songNameView.setText(VideoPlaybackState.getInstance().getCurrentContent().getTitle());
            }
        }
    }

    /**
     * Shows the current content's artist on the second line, and keeps the previous text when
     * there is no current content.
     */
    private void updateVideoArtistName() {
        if (albumNameView != null) {
            if (VideoPlaybackState.getInstance().getCurrentContent() != null) {
                albumNameView.setText(VideoPlaybackState.getInstance().getCurrentContent().getArtistName());
            }
        }
    }
}
