/*
 * Shows the radio player screen, reading the current track or ad, the radio list and the play
 * state from the MusicPlaybackManager singleton and drawing title, artist, artwork, like state and
 * controls from them. onCreate loads the favourite flag and radio list, builds the views through
 * initViews, then registers a local receiver on "com.meltedor.android.music" that keeps the screen
 * in step with playback until onDestroy unregisters it. Button taps go through one click listener,
 * and server results for like actions come back through responseCallback. isLiked is shared by the
 * click listener, the callback and the receiver, and always decides the like icon. Picking a radio
 * from the horizontal list returns it to the caller as an activity result and closes the screen.
 */
package com.meltedor.android.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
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

import app.adapters.AlbumHeaderAdapter;
import app.content.store.SongStore;
import app.dialogs.AppUtils;
import app.event.ClickTracker;
import app.event.SwipeListener;
import app.network.ApiResponseCallback;
import app.prefs.Preferences;

import com.meltedor.android.R;
import com.meltedor.android.models.AlbumDataBean;
import com.meltedor.android.models.CollectionDataBean;
import com.meltedor.android.models.RadioDataBean;
import com.meltedor.android.player.music.MusicPlaybackManager;
import com.meltedor.android.widgets.TextView.IntroBoldRegularTextView;
import com.meltedor.android.widgets.TextView.IntroBookRegularTextView;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.Glide;

import retrofit2.Response;

import java.util.List;

public class RadioActivity extends BaseActivity
{
    private ImageButton minimizeButton , nextButton  ,likeButton , albumMoreButton , shareButton;
    private ImageButton playPauseButton ;
    private SeekBar seekBar ;
    private ProgressBar progressBar ;
    private RelativeLayout adLinear  ,adLinearPlayer;
    /**
     * durationText shows the track's elapsed time and adDurationText the ad's; the receiver picks
     * one per broadcast.
     */
    private IntroBoldRegularTextView titleText, durationText  , adDurationText;
    private IntroBookRegularTextView artistText , listHeaderText , lyricsButton;
    private ImageView contentImage ;
    /**
     * Favourite flag of the current track: true draws ic_add_collection and false draws
     * ic_player_like. It is read from SongStore on create and on song change, flipped by the like
     * button and overwritten by API results.
     */
    private boolean isLiked = false;
    /**
     * Key and value put into the result intent when a radio item is picked, so the caller can tell
     * what the result is for.
     */
    private String actionIntent = "player.action.intent";
    private int requestCode = 444;
    /**
     * Taken from the manager once in onCreate; a null or empty list hides the recycler and shows
     * the no-result text instead.
     */
    private List<RadioDataBean> radioList ;
    private RecyclerView radioRecycler ;

    private AlbumHeaderAdapter radioAdapter ;
    /**
     * Half the width of the first list item, worked out on the first scroll event; a value of 0 or
     * less means it has not been computed yet.
     */
    private double scrollThreshold;
    /**
     * Running sum of every horizontal scroll delta, so scrolling back lowers it again.
     */
    private float scrollOffset = 0f;

    private LocalBroadcastManager broadcastManager;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_radio);
        // Must be set before initViews, because updateTrackInfo passes context to Glide and
        // AppUtils.
        this.context = this ;

        MusicPlaybackManager.getInstance().getSongIndex();
        radioList = MusicPlaybackManager.getInstance().getRadioList() ;

        // Read before initViews so the first updateTrackInfo call draws the right like icon.
        isLiked = SongStore.isSongFav(MusicPlaybackManager.getInstance().getCurrentPrimaryId(), "1");

        initViews();
        // The receiver is registered only after initViews has run, so onReceive cannot reach a
        // view field that is still unassigned.
        broadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter filter = new IntentFilter("com.meltedor.android.music");
        broadcastManager.registerReceiver(musicReceiver, filter);
    }

    /**
     * Hides the loading progress bar, shows the play/pause button
     * and sets its icon and tag to the playing or paused state
     *
     * @param isPlaying if the music is playing
     */
    private void setPlayingState(boolean isPlaying)
    {
        progressBar.setVisibility(View.GONE);
        playPauseButton.setVisibility(View.VISIBLE);
        if (isPlaying)
        {
            playPauseButton.setImageDrawable(AppUtils.getDrawableCompat(context, R.drawable.ic_player_pause));
            // The click listener reads this tag: "1" (pause icon shown) makes a tap call
            // setPlaying(false), and "0" makes it call setPlaying(true).
            playPauseButton.setTag("1");
        }
        else
        {
            playPauseButton.setImageDrawable(AppUtils.getDrawableCompat(context, R.drawable.ic_player_play));
            playPauseButton.setTag("0");
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Pairs with the registration in onCreate, so the receiver stops touching this activity's
        // views once it is destroyed.
        broadcastManager.unregisterReceiver(musicReceiver);
    }

    /**
     * With radio mode on and addPlaying true it switches to the ad layout: ad bars shown, share
     * dimmed to 0.6 alpha, ad title, description and thumbnail, the lyrics button turned into
     * "learn more" with an info icon on the right, more and like hidden, and play/pause and next
     * disabled. Otherwise, if there is current content, it undoes all of this and shows the track.
     * Outside radio mode an ad flag is ignored, and with no current content nothing changes.
     */
    private void updateTrackInfo(boolean addPlaying)
    {
        if (MusicPlaybackManager.getInstance().isRadio() && addPlaying)
        {
            adLinear.setVisibility(View.VISIBLE);
            adLinearPlayer.setVisibility(View.VISIBLE);
            shareButton.setAlpha(0.6f);
            titleText.setText(MusicPlaybackManager.getInstance().getAdContent().getAdTitle());
            artistText.setText(MusicPlaybackManager.getInstance().getAdContent().getAdDescription());
            // The thumbnail is decoded at a dimen_200 square, shows default_radio while it loads
            // and cross-fades in over 200 ms; the track branch below loads the same way.
            RequestBuilder<Drawable> imageRequest = Glide.with(context).load(MusicPlaybackManager.getInstance().getAdContent().getAdThumbnailUrl());
            imageRequest.apply(RequestOptions.overrideOf(context.getResources().getDimensionPixelSize(R.dimen.dimen_200), context.getResources().getDimensionPixelSize(R.dimen.dimen_200)));
            imageRequest.apply(RequestOptions.placeholderOf(R.drawable.default_radio));
            imageRequest.transition(DrawableTransitionOptions.withCrossFade(200));
            imageRequest.into(contentImage);
            lyricsButton.setText(getString(R.string.learn_more_text));
            lyricsButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_info, 0);
            albumMoreButton.setVisibility(View.GONE);
            likeButton.setVisibility(View.GONE);
            playPauseButton.setEnabled(false);
            nextButton.setEnabled(false);
        }
        else if (MusicPlaybackManager.getInstance().getCurrentContent() != null)
        {
            adLinear.setVisibility(View.GONE);
            adLinearPlayer.setVisibility(View.GONE);
            shareButton.setAlpha(1f);
            lyricsButton.setText(getString(R.string.lyrics_text));
            lyricsButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_lyrics, 0, 0, 0);
            titleText.setText(MusicPlaybackManager.getInstance().getCurrentContent().getTitle());
            artistText.setText(MusicPlaybackManager.getInstance().getCurrentContent().getArtistName());
            RequestBuilder<Drawable> imageRequest = Glide.with(context).load(MusicPlaybackManager.getInstance().getCurrentContent().getImageUrlThumbnail());
            imageRequest.apply(RequestOptions.overrideOf(context.getResources().getDimensionPixelSize(R.dimen.dimen_200), context.getResources().getDimensionPixelSize(R.dimen.dimen_200)));
            imageRequest.apply(RequestOptions.placeholderOf(R.drawable.default_radio));
            imageRequest.transition(DrawableTransitionOptions.withCrossFade(200));
            imageRequest.into(contentImage);

            // The icon and tag come from the notification service's own playing state, not from
            // the last broadcast, so they are right on first draw.
            if (MusicPlaybackManager.getInstance().getNotificationService().isPlaying())
            {
                playPauseButton.setImageDrawable(AppUtils.getDrawableCompat(context, R.drawable.ic_player_pause));
                playPauseButton.setTag("1");
            }
            else
            {
                playPauseButton.setImageDrawable(AppUtils.getDrawableCompat(context, R.drawable.ic_player_play));
                playPauseButton.setTag("0");
            }
            albumMoreButton.setVisibility(View.VISIBLE);
            likeButton.setVisibility(View.VISIBLE);
            playPauseButton.setEnabled(true);
            nextButton.setEnabled(true);
            if (isLiked)
            {
                likeButton.setImageDrawable(AppUtils.getDrawableCompat(context, R.drawable.ic_add_collection));

            }
            else
            {
                likeButton.setImageDrawable(AppUtils.getDrawableCompat(context, R.drawable.ic_player_like));

            }
        }
    }



    @SuppressLint("ClickableViewAccessibility")
    private void initViews()
    {
        seekBar = (SeekBar) findViewById(R.id.music_seek);
        radioRecycler = (RecyclerView) findViewById(R.id.radio_recycler);
        playPauseButton = (ImageButton) findViewById(R.id.play_pause_btn);
        progressBar = (ProgressBar) findViewById(R.id.play_progress);
        minimizeButton = (ImageButton) findViewById(R.id.minimize_btn);
        albumMoreButton = (ImageButton) findViewById(R.id.album_more_btn);
        shareButton = (ImageButton) findViewById(R.id.share_btn);
        contentImage = (ImageView) findViewById(R.id.content_img);
        titleText = (IntroBoldRegularTextView) findViewById(R.id.song_name);
        artistText = (IntroBookRegularTextView) findViewById(R.id.artist_name);
        nextButton = (ImageButton) findViewById(R.id.next_btn);
        RelativeLayout masterViews = (RelativeLayout) findViewById(R.id.parent_relative_layout);
        lyricsButton = (IntroBookRegularTextView) findViewById(R.id.tv_lyrics);
        FrameLayout lyricsFrame = (FrameLayout) findViewById(R.id.tv_lyrics_frame);
        FrameLayout videoFrame = (FrameLayout) findViewById(R.id.watch_video_frame);
        durationText = (IntroBoldRegularTextView) findViewById(R.id.tv_duration);
        adDurationText = (IntroBoldRegularTextView) findViewById(R.id.tv_ad_duration);
        // Drops the SeekBar's default padding so the bar spans the full width of its container.
        seekBar.setPadding(0, 0, 0, 0);
        likeButton = (ImageButton) findViewById(R.id.like_btn);
        IntroBoldRegularTextView noResulttext = (IntroBoldRegularTextView) findViewById(R.id.tv_no_result);
        listHeaderText = (IntroBookRegularTextView) findViewById(R.id.tv);
        adLinear = (RelativeLayout) findViewById(R.id.ad_linear);
        adLinearPlayer = (RelativeLayout) findViewById(R.id.ad_linear_player);
        // First render of the track or ad, done before listeners are attached; the ad layout needs
        // both isAdPlaying here and isRadio inside updateTrackInfo.
        updateTrackInfo(MusicPlaybackManager.getInstance().isAdPlaying());

        // All buttons share one listener that switches on the view id.
        minimizeButton.setOnClickListener(clickListener);

        playPauseButton.setOnClickListener(clickListener);
        nextButton.setOnClickListener(clickListener);
        lyricsButton.setOnClickListener(clickListener);
        albumMoreButton.setOnClickListener(clickListener);
        likeButton.setOnClickListener(clickListener);
        shareButton.setOnClickListener(clickListener);
        // Hides the video frame and gives the lyrics frame weight 2 in its row; the cast needs the
        // frame's parent to be a LinearLayout, or it throws ClassCastException.
        videoFrame.setVisibility(View.GONE);

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) lyricsFrame.getLayoutParams();
        params.weight = 2;
        lyricsFrame.setLayoutParams(params);

        if (radioList != null && !radioList.isEmpty())
        {
            radioRecycler.setVisibility(View.VISIBLE);
            // Same view as listHeaderText, the header that the scroll listener fades.
            findViewById(R.id.tv).setVisibility(View.VISIBLE);
            noResulttext.setVisibility(View.GONE);

            setupRecycler();
        }
        else
        {
            radioRecycler.setVisibility(View.GONE);
            findViewById(R.id.tv).setVisibility(View.GONE);
            noResulttext.setVisibility(View.VISIBLE);
        }

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
                // Seeks once, when the finger lifts, passing the bar's progress to seekToSeconds
                // rather than seeking on every drag step.
                MusicPlaybackManager.getInstance().getNotificationService().seekToSeconds(seekBar.getProgress());
            }
        });

        MusicPlaybackManager.getInstance().getNotificationService().refreshPlayState();

        // A downward swipe anywhere on the root layout closes the screen the same way as back,
        // including the slide-down animation.
        SwipeListener swipeListener = new SwipeListener(context) {
            @Override
            public void onSwipeDown() {
                RadioActivity.this.onBackPressed();
            }
        };
        masterViews.setOnTouchListener(swipeListener);
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        // Set after super.onBackPressed finishes the activity: the screen underneath stays put
        // while this one slides down.
        this.overridePendingTransition(R.anim.stay, R.anim.activity_slide_down);
    }

    private void setupRecycler()
    {
        radioRecycler.setHasFixedSize(true);
        // Keeps up to 15 off-screen item views so short back-and-forth scrolls skip rebinding.
        radioRecycler.setItemViewCacheSize(15);
        radioRecycler.setDrawingCacheEnabled(true);
        radioRecycler.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        radioRecycler.setLayoutManager(linearLayoutManager);

        // The adapter receives itemClickListener, so tapping a radio reaches the CONTENT_CLICK
        // handler at the end of this class.
        radioAdapter = new AlbumHeaderAdapter(context, itemClickListener, radioList);
        radioRecycler.setAdapter(radioAdapter);

        final LinearLayoutManager layoutManager = linearLayoutManager;

        // Fades the list header out as the list is scrolled horizontally
        radioRecycler.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy)
            {
                super.onScrolled(recyclerView, dx, dy);
                if (scrollThreshold <= 0)
                {
                    // If the first item is 300 px wide, the threshold becomes 150.
                    scrollThreshold = layoutManager.findViewByPosition(0).getWidth() / 2f;

                }

                scrollOffset += dx;

                // With a threshold of 150, alpha is 1 at offset 0, 0.5 after 75 px of total scroll
                // and 0 at 150 px, so the header is gone once half of the first item has scrolled
                // past.
                listHeaderText.setAlpha((float) ((scrollThreshold - scrollOffset) / scrollThreshold));

            }
        });
    }

    private View.OnClickListener clickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.minimize_btn:
                    onBackPressed();
                    break;
                case R.id.play_pause_btn:
                    // The tag set by setPlayingState or updateTrackInfo picks the action; a tag
                    // other than "0" or "1" does nothing.
                    switch ((String) v.getTag())
                    {
                        case "0":
                            MusicPlaybackManager.getInstance().getNotificationService().setPlaying(true);
                            break;
                        case "1":
                            MusicPlaybackManager.getInstance().getNotificationService().setPlaying(false);
                            break;
                    }
                    break;

                case R.id.next_btn:
                    MusicPlaybackManager.getInstance().getNotificationService().playNext();
                    break;
                case R.id.tv_lyrics:

                    // During an ad the ad's softlink URL goes into the same "lyricsUrl" extra with
                    // the ad title, so LyricsActivity shows it like lyrics; with no ad and no
                    // current content the break leaves without opening anything.
                    Intent intent = new Intent(context, LyricsActivity.class);
                    String title;
                    if (MusicPlaybackManager.getInstance().isAdPlaying())
                    {
                        intent.putExtra("lyricsUrl", MusicPlaybackManager.getInstance().getAdContent().getAdSoftlinkUrl());
                        title =MusicPlaybackManager.getInstance().getAdContent().getAdTitle();
                    }
                    else
                    {
                        if (MusicPlaybackManager.getInstance().getCurrentContent() == null)
                        {
                            break;
                        }
                        intent.putExtra("lyricsUrl", MusicPlaybackManager.getInstance().getCurrentContent().getLyricsURL());
                        title = MusicPlaybackManager.getInstance().getCurrentContent().getTitle();
                    }
                    intent.putExtra("songTitle", title);
                    startActivity(intent);
                    // The lyrics screen slides up while this screen stays in place.
                    RadioActivity.this.overridePendingTransition(R.anim.slide_up, R.anim.no_change);
                    break;

                case R.id.album_more_btn:
                    // responseCallback is passed along, so actions picked from the options menu
                    // report back through onSuccess or onExtra and update the like icon here.
                    helper.showSongOptionsAt(context, MusicPlaybackManager.getInstance().getCurrentContent(), MusicPlaybackManager.getInstance().getSongIndex(), false, radioAdapter, isLiked, "1", responseCallback, null);
                    break;
                case R.id.like_btn:
                    // The flag and icon flip at once, before any server reply, and
                    // openContentByType receives the new value.
                    if (isLiked)
                    {
                        isLiked = false;
                        likeButton.setImageDrawable(AppUtils.getDrawableCompat(context, R.drawable.ic_player_like));
                    }
                    else
                    {
                        isLiked = true;
                        likeButton.setImageDrawable(AppUtils.getDrawableCompat(context, R.drawable.ic_add_collection));
                    }
                    AppUtils.openContentByType("1", null, null, null, MusicPlaybackManager.getInstance().getCurrentContent(), isLiked);
                    break;

                case R.id.share_btn:

                    // Content type "1" (after trimming) picks the song template and anything else
                    // the video template; then the placeholders are filled, so "<track_name> by
                    // <artist_name>" becomes "Song by Artist".
                    String message = (MusicPlaybackManager.getInstance().getCurrentContent().getContentType().trim().equals("1") ?
                            Preferences.getInstance(context).getString("share_song_message_text") :
                            Preferences.getInstance(context).getString("share_video_message_text"))
                            .replace("<artist_name>", MusicPlaybackManager.getInstance().getCurrentContent().getArtistName())
                            .replace("<track_name>", MusicPlaybackManager.getInstance().getCurrentContent().getTitle());

                    AppUtils.shareContent(context, MusicPlaybackManager.getInstance().getCurrentContent().getPrimaryId(), MusicPlaybackManager.getInstance().getCurrentContent().getContentType(), 2, "", message);
                    break;
            }
        }
    };

    /**
     * Answers for the server calls started from the options menu; every branch only moves isLiked
     * and the like icon together.
     */
    private ApiResponseCallback responseCallback = new ApiResponseCallback<AlbumDataBean>()
    {
        @Override
        public void onErrorResponse(Response response)
        {
            super.onErrorResponse(response);
        }

        @Override
        public void onSuccess(Response response)
        {
            super.onSuccess(response);

            // The request's "header_tag" header tells which call this response answers
            int headerTag = Integer.parseInt(response.raw().request().header("header_tag"));
            // The header must hold an integer, or parseInt throws NumberFormatException; tags not
            // listed below are ignored.
            switch (headerTag)
            {
                case 25:
                    // The body here is cast to CollectionDataBean; an isFav of "0" means not liked
                    // and any other value means liked.
                    isLiked = !((CollectionDataBean)response.body()).getIsFav().equals("0");

                    if (isLiked)
                    {
                        likeButton.setImageDrawable(AppUtils.getDrawableCompat(context, R.drawable.ic_add_collection));
                    }
                    else
                    {
                        likeButton.setImageDrawable(AppUtils.getDrawableCompat(context, R.drawable.ic_player_like));
                    }
                    break;

                // Tag 28 marks the track liked and tag 29 marks it not liked, matching the codes
                // handled in onExtra.
                case 28:
                    likeButton.setImageDrawable(AppUtils.getDrawableCompat(context, R.drawable.ic_add_collection));
                    isLiked = true;

                    break;

                case 29:
                    likeButton.setImageDrawable(AppUtils.getDrawableCompat(context, R.drawable.ic_player_like));
                    isLiked = false;
                    break;
            }
        }

        @Override
        public void onExtra(Object... objects)
        {
            // The first extra must be a boxed Integer action code, or the cast throws; only 28 and
            // 29 change state, with the same meaning as in onSuccess.
            int action = (int) objects[0];
            super.onExtra(action);

            switch (action)
            {
                case 28:
                    likeButton.setImageDrawable(AppUtils.getDrawableCompat(context, R.drawable.ic_add_collection));
                    isLiked = true;
                    break;

                case 29:
                    likeButton.setImageDrawable(AppUtils.getDrawableCompat(context, R.drawable.ic_player_like));
                    isLiked = false;
                    break;
            }
        }

    };

    private BroadcastReceiver musicReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // The action string extra must be present, since a switch on a null String throws
            // NullPointerException; unknown actions are ignored.
            switch (intent.getStringExtra("com.meltedor.android.music.actions"))
            {
                case "action.songPlaying":
                    setPlayingState(true);
                    break;

                case "action.songLoading":
                    // While loading, the spinner replaces the play/pause button; the next playing,
                    // paused or completed broadcast swaps them back through setPlayingState.
                    progressBar.setVisibility(View.VISIBLE);
                    playPauseButton.setVisibility(View.GONE);
                    break;

                case "action.songPaused":
                case "action.songCompleted":
                    setPlayingState(false);
                    break;

                case "action.songChanged":

                    // The favourite flag is reloaded only for real tracks, so an ad keeps the
                    // previous value until the next song change.
                    if(!MusicPlaybackManager.getInstance().isAdPlaying()) {
                        isLiked = SongStore.isSongFav(MusicPlaybackManager.getInstance().getCurrentPrimaryId(), "1");
                    }
                    // falls through to refresh the track info

                case "value.adPlaying":
                    updateTrackInfo(MusicPlaybackManager.getInstance().isAdPlaying());
                    break;

                case "action.songDuration":
                    TextView durationTextView;
                    String duration;
                    // During an ad the time is formatted into the ad_duration_text string and
                    // shown on the ad label; otherwise the raw string goes to the track label.
                    if (MusicPlaybackManager.getInstance().isAdPlaying())
                    {
                        durationTextView = adDurationText;
                        duration = getResources().getString(R.string.ad_duration_text, intent.getStringExtra("value.songCurrentDuration"));
                    }
                    else
                    {
                        durationTextView = durationText;
                        duration = intent.getStringExtra("value.songCurrentDuration");
                    }
                    durationTextView.setText(duration);
                    break;

                case "action.adCompleted":
                    // Passing false forces the track layout even if the manager still reports an
                    // ad, bringing back buttons and artwork as soon as the ad ends.
                    updateTrackInfo(false);
                    break;
            }
        }
    };

    /**
     * Only CONTENT_CLICK is handled: it sends stream data, puts requestCode under the actionIntent
     * key and the tapped item under "radio", returns RESULT_OK and closes the screen. data[0] must
     * be a RadioDataBean, or the cast throws.
     */
    private ClickTracker itemClickListener = (it, action, data) -> {
        switch (action)
        {
            case CONTENT_CLICK:
                if (MusicPlaybackManager.getInstance() != null)
                {
                    MusicPlaybackManager.getInstance().sendStreamData();
                }
                Intent intent = new Intent();
                intent.putExtra(actionIntent, requestCode);
                intent.putExtra("radio", (RadioDataBean) data[0]);
                setResult(Activity.RESULT_OK, intent);
                finish();
                break;
        }
    };
}
