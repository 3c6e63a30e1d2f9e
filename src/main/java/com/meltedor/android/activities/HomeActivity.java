package com.meltedor.android.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetSequence;
import com.meltedor.android.R;
import com.meltedor.android.application.AppController;
import com.meltedor.android.fragments.ArtistBaseFragment;
import com.meltedor.android.fragments.BaseFragment;
import com.meltedor.android.fragments.FragmentConstants;
import com.meltedor.android.fragments.MusicAlbumFragment;
import com.meltedor.android.fragments.PushPopBaseFragment;
import com.meltedor.android.fragments.RadioDetailFragment;
import com.meltedor.android.fragments.VideoAlbumFragment;
import com.meltedor.android.models.ContentBean;
import com.meltedor.android.models.TabBean;
import com.meltedor.android.player.music.MusicPlaybackManager;

import app.adapters.TabPagerAdapter;
import app.dialogs.AppUtils;
import app.event.AnalyticsLogger;
import app.event.ClickEvent;
import app.network.ApiClient;
import app.network.ApiResponseCallback;
import app.prefs.Preferences;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The main screen after login: the drawer, the five tabs (music, video, explore, radio,
 * collection) and the mini-player footer. It opens what a notification or a shared link names,
 * and shares the screen on top of the current tab from the toolbar.
 * <p>
 * Action ids of a link or notification ("a_id", extra "actionId"): 2 content, 3 album and 4
 * playlist are the ones the app's own share rows send (OptionsDialog, players, search); 8 is
 * taken as a playlist too, because FCMCallbackService turns 6 into 8. Artist, radio, category
 * and agenda links, shared from this screen, use 9, 5, 10 and 7. Radio, category and agenda
 * links only open this screen, because their screens need more than an id.
 */
public class HomeActivity extends FooterPlayerActivity {

    private static final int RADIO_SUBSCRIPTION_REQUEST = 2000;
    private static final int RADIO_TAB = 3;
    private static final int SEARCH_REQUEST = 3000;

    private TabPagerAdapter tabPagerAdapter;
    private View shareButton;
    private String shareText;
    private String selectedItemId;
    private String currentTag = "";
    /**
     * The values each shareable screen was last opened with (id, type, category type or artist),
     * by fragment tag. Only screens that report values on push can be shared.
     */
    private final HashMap<String, Object[]> shareParams = new HashMap<>();

    /**
     * Told by the tab fragments each time a screen is pushed or popped.
     */
    private AnalyticsLogger fragmentChangeListener = (tag, params) -> {
        if (params != null && params.length > 0) {
            shareParams.put(tag, params);
        }
        selectedItemId = null;
        onScreenShown(tag);
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        setupToolbar(true, true, null);

        shareButton = findViewById(R.id.share_btn);
        shareButton.setOnClickListener(v -> shareCurrentScreen());
        findViewById(R.id.search_btn).setOnClickListener(v -> startActivityForResult(new Intent(context, SearchActivity.class), SEARCH_REQUEST));

        setupTabs();
        restorePlayers();
        // After a re-creation the extras were already handled.
        if (savedInstanceState == null) {
            handleExtras(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleExtras(intent);
    }

    private void setupTabs() {
        String[] tabIds = new String[]{FragmentConstants.MUSIC_BASE_FRAGMENT, FragmentConstants.VIDEO_BASE_FRAGMENT,
                FragmentConstants.EXPLORE_BASE_FRAGMENT, FragmentConstants.RADIO_BASE_FRAGMENT,
                FragmentConstants.COLLECTION_BASE_FRAGMENT};
        ArrayList<TabBean> tabBeans = new ArrayList<>(tabIds.length);
        for (int i = 0; i < tabIds.length; i++) {
            TabBean tabBean = new TabBean();
            tabBean.setTabId(tabIds[i]);
            tabBean.setTabName(getString(titleIds[i]));
            tabBean.setTabTutorial(getString(tutorialTextIds[i]));
            tabBean.setActiveTabIcon(activeIcons[i]);
            tabBean.setInactiveTabIcon(inactiveIcons[i]);
            tabBeans.add(tabBean);
        }

        viewPager = findViewById(R.id.pager);
        tabIndicator = findViewById(R.id.indicator);
        tabPagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), tabBeans, fragmentChangeListener);
        viewPager.setAdapter(tabPagerAdapter);
        // Every tab keeps its fragment and its own stack; tabs change only through the indicator,
        // which applies the radio subscription rule.
        viewPager.setOffscreenPageLimit(tabBeans.size());
        viewPager.setSwipeEnabled(false);

        // The tab targets are added to the sequence while the tabs are built, so it is set first.
        TapTargetSequence tutorialSequence = new TapTargetSequence(this);
        tutorialSequence.continueOnCancel(true);
        tutorialSequence.considerOuterCircleCanceled(true);
        tabIndicator.setShowcaseSequence(tutorialSequence);
        tabIndicator.setViewPager(viewPager);
        tabIndicator.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        // A tap on the tab already selected takes that tab back to its first screen.
        tabIndicator.setOnGestureDetector(new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (getCurrentFragment() != null && getCurrentFragment().getStacks() != null
                        && getCurrentFragment().getStacks().size() > 1) {
                    getCurrentFragment().popToRoot();
                }
                return true;
            }
        }));
        tabIndicator.setOnRadioTabClickListener(() -> AppUtils.showConfirmDialog(context,
                getString(R.string.radio_subscription_alert_msg), (which, clickEvent, params) -> {
                    switch (clickEvent) {
                        case ALERT_OK_CLICK:
                            Intent intent = new Intent(context, SubscriptionActivity.class);
                            intent.putExtra("isFromApp", true);
                            startActivityForResult(intent, RADIO_SUBSCRIPTION_REQUEST);
                            break;
                        default:
                            break;
                    }
                }));
        selectTab(0);

        if (!Preferences.getInstance(context).getBoolean("home_tutorial_completed", false)) {
            tutorialSequence.listener(new TapTargetSequence.Listener() {
                @Override
                public void onSequenceFinish() {
                    Preferences.getInstance(context).putBoolean("home_tutorial_completed", true);
                }

                @Override
                public void onSequenceStep(TapTarget lastTarget, boolean targetClicked) {
                }

                @Override
                public void onSequenceCanceled(TapTarget lastTarget) {
                }
            });
            tutorialSequence.start();
        }
    }

    private void selectTab(int position) {
        PushPopBaseFragment fragment = (PushPopBaseFragment) tabPagerAdapter.getItem(position);
        setCurrentFragment(fragment);
        onScreenShown(fragment.getCurrentTabTag());
    }

    /**
     * The share button shows only on a screen that reported what to share.
     */
    private void onScreenShown(String tag) {
        currentTag = tag;
        shareButton.setVisibility(shareParams.containsKey(tag) ? View.VISIBLE : View.GONE);
    }

    /**
     * The share text of the screen on top, set by that screen.
     */
    public void setShareText(String shareText) {
        this.shareText = shareText;
    }

    /**
     * The category now shown by the category tabs; it is the id shared from there.
     */
    public void setSelectedItemId(String categoryId) {
        this.selectedItemId = categoryId;
    }

    private void shareCurrentScreen() {
        Object[] params = shareParams.get(currentTag);
        if (params == null) {
            return;
        }
        String id = String.valueOf(params[0]);
        switch (currentTag) {
            case FragmentConstants.AGENDA_DETAIL_FRAGMENT:
                // Agenda values are (agenda id, artist id, agenda type).
                AppUtils.shareContent(context, id, String.valueOf(params[2]), 7, String.valueOf(params[1]), shareText);
                return;
            case FragmentConstants.ARTIST_FRAGMENT:
                AppUtils.shareContent(context, id, String.valueOf(params[1]), 9, "", shareText);
                return;
            case FragmentConstants.RADIO_DETAIL_FRAGMENT:
                AppUtils.shareContent(context, id, String.valueOf(params[1]), 5, "", shareText);
                return;
            case FragmentConstants.EXPLORE_CATEGORY_FRAGMENT:
                AppUtils.shareContent(context, selectedItemId != null ? selectedItemId : id, String.valueOf(params[1]), 10, "", shareText);
                return;
            default:
                // Album screens: category type "6" is a playlist.
                AppUtils.shareContent(context, id, String.valueOf(params[1]), "6".equals(params[2]) ? 4 : 3, "", shareText);
        }
    }

    /**
     * Opens the downloads, or the content of a notification or shared link, on the current tab
     * once its fragment is in place.
     */
    private void handleExtras(Intent intent) {
        if (intent.getBooleanExtra("moveToDownloads", false)) {
            viewPager.post(this::openDownloads);
        } else if (intent.getBooleanExtra("isFromNotification", false)) {
            int actionId = intent.getIntExtra("actionId", 0);
            String contentId = intent.getStringExtra("contentId");
            String contentType = intent.getStringExtra("contentType");
            String artistId = intent.getStringExtra("artistId");
            viewPager.post(() -> openContent(actionId, contentId, contentType, artistId));
        }
    }

    private void openContent(int actionId, String contentId, String contentType, String artistId) {
        if (contentId == null || contentId.trim().isEmpty() || getCurrentFragment() == null) {
            return;
        }
        Bundle args = new Bundle();
        switch (actionId) {
            case 2:
                playContent(contentId, contentType);
                break;
            case 3:
            case 4:
            case 8:
                args.putString("albumId", contentId);
                args.putString("contentType", actionId == 3 && contentType != null ? contentType : "1");
                args.putString("categoryType", actionId == 3 ? "3" : "6");
                if ("2".equals(args.getString("contentType"))) {
                    pushOnCurrentTab(VideoAlbumFragment.class.getName(), new VideoAlbumFragment(), args);
                } else {
                    pushOnCurrentTab(MusicAlbumFragment.class.getName(), new MusicAlbumFragment(), args);
                }
                break;
            case 9:
                args.putString("artistId", artistId != null && !artistId.trim().isEmpty() ? artistId : contentId);
                pushOnCurrentTab(ArtistBaseFragment.class.getName(), new ArtistBaseFragment(), args);
                break;
            default:
                break;
        }
    }

    private void pushOnCurrentTab(String tag, BaseFragment fragment, Bundle args) {
        pushOnCurrentTab(tag, fragment, args, false);
    }

    /**
     * With reRender, a screen of the same kind already on top shows the new values instead.
     */
    private void pushOnCurrentTab(String tag, BaseFragment fragment, Bundle args, boolean reRender) {
        fragment.setArguments(args);
        fragment.setFragmentChangeListenerInterface(getCurrentFragment().getFragmentChangeListenerInterface());
        getCurrentFragment().pushFragment(tag, fragment, true, true, getCurrentFragment().getFragmentChangeListenerInterface(), null, null, reRender);
    }

    /**
     * Acts on the item picked in search ("player.action.intent" is its type) as the tabs act on it:
     * a song ("1") plays, or with "play next" follows the current song; a video ("2") plays; a
     * playlist ("3") or album ("4", or the album of a song with "isAlbum") opens; an artist ("5")
     * opens its page and a radio ("6") its detail. Search has already applied the subscription
     * rules; the players apply the preview rule.
     */
    private void openSearchResult(Intent data) {
        ContentBean content = data.getParcelableExtra("content");
        String type = data.getBooleanExtra("isAlbum", false) ? "4" : data.getStringExtra("player.action.intent");
        if (content == null || type == null || getCurrentFragment() == null) {
            return;
        }
        Bundle args = new Bundle();
        switch (type.trim()) {
            case "1":
                if (ClickEvent.CONTENT_NEXT_CLICK.name().equals(data.getStringExtra("action"))
                        && MusicPlaybackManager.getInstance().isInMusicBound() && !MusicPlaybackManager.getInstance().isRadio()) {
                    MusicPlaybackManager.getInstance().enqueueNext(content);
                } else {
                    playPreview(content);
                }
                break;
            case "2":
                playPreviewVideo(content);
                break;
            case "3":
                args.putString("albumId", content.getPlaylistId());
                args.putString("contentType", "1");
                args.putString("albumName", content.getPlaylistTitle());
                args.putString("artistName", content.getArtistName());
                args.putString("albumIcon", content.getImageUrlThumbnail());
                args.putString("albumDesc", content.getAlbumDesc());
                args.putString("categoryType", "6");
                args.putString("isUserPlaylist", content.getIsUserPlaylist() != null ? content.getIsUserPlaylist() : "0");
                pushOnCurrentTab(MusicAlbumFragment.class.getName(), new MusicAlbumFragment(), args, true);
                break;
            case "4":
                args.putString("albumId", content.getAlbumId());
                args.putString("contentType", content.getContentType());
                args.putString("albumName", content.getAlbumName());
                args.putString("artistName", content.getArtistName());
                args.putString("albumIcon", content.getImageUrlThumbnail());
                args.putString("albumDesc", content.getAlbumDesc());
                args.putString("categoryType", "3");
                if ("2".equals(content.getContentType())) {
                    pushOnCurrentTab(VideoAlbumFragment.class.getName(), new VideoAlbumFragment(), args, true);
                } else {
                    pushOnCurrentTab(MusicAlbumFragment.class.getName(), new MusicAlbumFragment(), args, true);
                }
                break;
            case "5":
                args.putString("artistId", content.getArtistId());
                pushOnCurrentTab(ArtistBaseFragment.class.getName(), new ArtistBaseFragment(), args);
                break;
            case "6":
                AppUtils.toggleRadio(content);
                pushOnCurrentTab(RadioDetailFragment.class.getName(), new RadioDetailFragment(), args, true);
                break;
            default:
                break;
        }
    }

    /**
     * Fetches a song or video by id and plays it as the app's own rows do (subscription or
     * preview needed).
     */
    private void playContent(String contentId, final String contentType) {
        ApiClient.createService(AppController.getInstance(), false, false, true).getContentDetails(44, "get_content_details",
                Preferences.getInstance(context).getString("appKey"),
                Preferences.getInstance(context).getString("userId"), "1",
                Preferences.getInstance(context).getString("sessionId"),
                Preferences.getInstance(context).getString("langId", "1"),
                contentType, contentId).enqueue(new ApiResponseCallback<ContentBean>() {
            @Override
            public void onSuccess(Response<ContentBean> response) {
                super.onSuccess(response);
                if (response.body() == null) {
                    return;
                }
                if ("2".equals(contentType)) {
                    playPreviewVideo(response.body());
                } else {
                    playPreview(response.body());
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After subscribing from the radio tab prompt, the radio tab opens.
        if (requestCode == RADIO_SUBSCRIPTION_REQUEST && resultCode == Activity.RESULT_OK) {
            tabIndicator.setCurrentItem(RADIO_TAB);
        } else if (requestCode == SEARCH_REQUEST && resultCode == Activity.RESULT_OK && data != null) {
            openSearchResult(data);
        }
    }

    /**
     * Back pops the current tab's stack first, then returns to the first tab, and only then
     * leaves.
     */
    @Override
    public void onBackPressed() {
        if (getCurrentFragment() != null && getCurrentFragment().handleBack()) {
            return;
        }
        if (viewPager != null && viewPager.getCurrentItem() != 0) {
            tabIndicator.setCurrentItem(0);
            return;
        }
        super.onBackPressed();
    }
}
