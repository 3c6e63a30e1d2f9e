/*
 * Hosts the search screen and owns the long-press options dialog that search results open for a
 * song or video. onCreate loads the search fragment through the inherited fragment navigation, and
 * a shared listener resets the toolbar whenever a search fragment reports itself.
 * showOptionsDialog builds one dialog at a time, stored in the dialog field, and shows, hides and
 * wires each row from the content type, subscription preferences and download state. Play,
 * play-next and queue actions pass through hasPreview first; queueing then goes to the music or
 * video player when one is bound, and otherwise falls back to a content click on the caller's
 * ClickTracker.
 */
package com.meltedor.android.activities;

import android.app.Dialog;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import app.content.store.SongDownloadManager;
import app.dialogs.AppUtils;
import app.event.AnalyticsLogger;
import app.event.ClickEvent;
import app.event.ClickTracker;
import app.network.ApiClient;
import app.prefs.Preferences;

import com.meltedor.android.R;
import com.meltedor.android.application.AppController;
import com.meltedor.android.fragments.SearchFragment;
import com.meltedor.android.models.ContentBean;
import com.meltedor.android.player.music.MusicPlaybackManager;
import com.meltedor.android.player.video.VideoPlaybackState;
import com.meltedor.android.widgets.Button.IntroBookBoldButton;
import com.meltedor.android.widgets.TextView.IntroBoldRegularTextView;
import com.meltedor.android.widgets.TextView.IntroBookRegularTextView;

import java.util.ArrayList;

public class SearchActivity extends FragmentNavActivity {
    /**
     * The single options dialog; it is kept as a field so that showOptionsDialog can tell whether
     * one is already on screen.
     */
    private Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        showSearchFragment();
    }

    /**
     * Field initializers run when the activity is constructed, so this listener exists before
     * onCreate uses it. Only the two search fragment names reset the toolbar to the search title;
     * any other name leaves the toolbar as it is.
     */
    private AnalyticsLogger fragmentListener = (fragmentName, args) -> {
        switch (fragmentName) {
            case "com.meltedor.android.fragments.SearchFragment":
            case "com.meltedor.android.fragments.SearchMoreFragment":
                setupToolbar(false, true, getString(R.string.search_text));
                break;
        }
    };

    private void showSearchFragment() {
        SearchFragment searchFragment = new SearchFragment();
        // The same listener is given both to the fragment and to showFragment.
        searchFragment.setFragmentChangeListenerInterface(fragmentListener);
        showFragment(SearchFragment.class.getName(), searchFragment, true, true, fragmentListener);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The focused view is read after the back navigation has run. The null checks skip hiding
        // the keyboard when nothing holds focus or the view is no longer attached to a window.
        View view = this.getCurrentFocus();
        if (view != null && view.getWindowToken() != null) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public void showOptionsDialog(final ContentBean contentBean, final int position, final RecyclerView.Adapter<?> adapter,
                                  final boolean isAddedFav, final String screenName, final ClickTracker clickTracker) {
        // A second call while a dialog is already showing is ignored, so repeated taps cannot
        // stack dialogs. A dismissed dialog is replaced by a new one.
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        dialog = new Dialog(context, R.style.DialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setCancelable(true);
        // The back key closes the dialog, but a touch outside it does not.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.music_option_dialog);
        Button closeButton = (IntroBookBoldButton) dialog.findViewById(R.id.btn_close);
        final LinearLayout playNowLinear = dialog.findViewById(R.id.play_now_linear);
        LinearLayout playNextLinear = dialog.findViewById(R.id.play_next_linear);
        final LinearLayout collectionLinear = dialog.findViewById(R.id.collection_linear);
        final LinearLayout downloadLinear = dialog.findViewById(R.id.download_liner);
        LinearLayout deleteDownloadLinear = dialog.findViewById(R.id.delete_download_liner);
        LinearLayout addQueueLinear = dialog.findViewById(R.id.add_queue_linear);
        LinearLayout addPlaylistLinear = dialog.findViewById(R.id.add_playlist_linear);
        LinearLayout moreArtistLinear = dialog.findViewById(R.id.more_artist_liner);
        LinearLayout moreAlbumLinear = dialog.findViewById(R.id.more_album_liner);
        LinearLayout setRbtLinear = dialog.findViewById(R.id.set_rbt_linear);
        IntroBookRegularTextView collectionText = dialog.findViewById(R.id.tv_collection);
        View dividerView = dialog.findViewById(R.id.divider_view);
        ImageView collectionImage = dialog.findViewById(R.id.iv_collection);
        // The placeholder bitmap shown until the thumbnail loads depends on the type: "2" gets the
        // video default and every other type gets the music default. The corners are rounded with
        // radius 10.
        AppUtils.loadRoundedImage(dialog.findViewById(R.id.iv_album), BitmapFactory.decodeResource(
                AppController.getInstance().getResources(), contentBean.getContentType().equals("2")?
                        R.drawable.default_video: R.drawable.default_music), contentBean.getImageUrlThumbnail(), 10, AppController.getInstance());
        // The label and icon follow isAddedFav, and the collection row later passes !isAddedFav,
        // so a favourite item offers removal and any other item offers saving.
        if (isAddedFav) {
            collectionText.setText(R.string.remove_collection);
            collectionImage.setImageDrawable(AppUtils.getDrawableCompat(context, R.drawable.ic_player_like));
        } else {
            collectionText.setText(R.string.save_to_collection);
            collectionImage.setImageDrawable(AppUtils.getDrawableCompat(context, R.drawable.ic_save_collection));
        }
        ((IntroBookRegularTextView) dialog.findViewById(R.id.tv_more_album)).setText(getString(R.string.more_album));
        ((IntroBookRegularTextView) dialog.findViewById(R.id.tv_more_artist)).setText(getString(R.string.more_artist, contentBean.getArtistName()));
        ((IntroBoldRegularTextView) dialog.findViewById(R.id.tv_title)).setText(contentBean.getTitle());
        ((IntroBookRegularTextView) dialog.findViewById(R.id.tv_artist)).setText(contentBean.getArtistName());
        // These two rows are hidden in every case here, whatever the content type.
        dialog.findViewById(R.id.remove_queue_linear).setVisibility(View.GONE);
        dialog.findViewById(R.id.remove_playlist_linear).setVisibility(View.GONE);
        // "1" is music, "2" is video
        switch (contentBean.getContentType()) {
            case "1":
                // The RBT row stays only when the item has a non-blank RBT code; otherwise it is
                // hidden.
                if (contentBean.getRbtCode() != null && !contentBean.getRbtCode().trim().isEmpty()) {
                    setRbtLinear.setOnClickListener(v -> {
                        dialog.dismiss();
                        String template = Preferences.getInstance(AppController.getInstance()).getString("rbt_text");
                        // The regex replaces every placeholder of word characters in angle
                        // brackets with the code. For example, "SUB <code>" with code 1234 becomes
                        // "SUB 1234", which is then sent by SMS to the number stored in
                        // preferences.
                        String message = template.replaceAll("<\\w*>", contentBean.getRbtCode());
                        AppUtils.sendSms(Preferences.getInstance(AppController.getInstance()).getString("rbt_number"), message);
                    });
                } else {
                    setRbtLinear.setVisibility(View.GONE);
                }
                // Download rows are offered only when subscriptionStatus is "1" or "6" and
                // packType is "1". In any other combination, both the download row and the delete
                // row are hidden.
                if ((Preferences.getInstance(AppController.getInstance()).getString("subscriptionStatus").equals("1") ||
                        Preferences.getInstance(AppController.getInstance()).getString("subscriptionStatus").equals("6"))
                        && Preferences.getInstance(AppController.getInstance()).getString("packType").equals("1")) {
                    if (SongDownloadManager.isSongDownloaded(contentBean.getPrimaryId())) {
                        downloadLinear.setVisibility(View.GONE);
                        deleteDownloadLinear.setVisibility(View.VISIBLE);
                        // Delete first asks for confirmation. Only OK removes the file, refreshes
                        // the adapter row at position so it shows the new download state, and
                        // closes the options dialog; any other action leaves the options dialog
                        // open.
                        deleteDownloadLinear.setOnClickListener(v -> AppUtils.showConfirmDialog(context, getString(R.string.song_delete_msg),
                                (which, action, content1) -> {
                                    if (action == ClickEvent.ALERT_OK_CLICK) {
                                        SongDownloadManager.removeDownload(contentBean.getPrimaryId());
                                        adapter.notifyItemChanged(position);
                                        dialog.dismiss();
                                    }
                                }));
                    } else {
                        downloadLinear.setVisibility(View.VISIBLE);
                        deleteDownloadLinear.setVisibility(View.GONE);
                        downloadLinear.setOnClickListener(v -> {
                            // The validity check receives the adapter and position so it can
                            // refresh that row itself; the dialog closes right after the call
                            // returns.
                            AppUtils.checkDownloadValidity(contentBean, adapter, position);
                            dialog.dismiss();
                        });
                    }
                } else {
                    downloadLinear.setVisibility(View.GONE);
                    deleteDownloadLinear.setVisibility(View.GONE);
                }
                break;
            case "2":
                // Videos lose the playlist, download, RBT and play-next rows and the divider.
                // Content types other than "1" and "2" match no case and keep the rows as the
                // layout defines them.
                addPlaylistLinear.setVisibility(View.GONE);
                downloadLinear.setVisibility(View.GONE);
                deleteDownloadLinear.setVisibility(View.GONE);
                setRbtLinear.setVisibility(View.GONE);
                dividerView.setVisibility(View.GONE);
                playNextLinear.setVisibility(View.GONE);
                break;
        }
        moreArtistLinear.setOnClickListener(view -> {
            dialog.dismiss();
            // This call passes the fixed screen name "5" rather than the caller's screenName.
            clickTracker.logClickEvent(position, ClickEvent.CONTENT_CLICK, contentBean, "5", false);
        });
        closeButton.setOnClickListener(view -> dialog.dismiss());
        addPlaylistLinear.setOnClickListener(view -> {
            // The playlist request is asynchronous. SearchResultCallback receives the results
            // along with the content, while the dialog is dismissed at once without waiting for
            // the response.
            ApiClient
                    .createService(context, false, false, false)
                    .getPlaylists(30, "retrieve_playlist",
                            Preferences.getInstance(context).getString("appKey"),
                            Preferences.getInstance(context).getString("userId"),
                            "1",
                            Preferences.getInstance(context).getString("sessionId"),
                            Preferences.getInstance(context).getString("langId", "1"),
                            "0",
                            "0")
                    .enqueue(new SearchResultCallback(SearchActivity.this, contentBean));
            dialog.dismiss();
        });
        playNowLinear.setOnClickListener(view -> {
            // When hasPreview fails it has already shown a toast, and the dialog closes either
            // way.
            if (hasPreview(contentBean)) {
                clickTracker.logClickEvent(position, ClickEvent.CONTENT_CLICK, contentBean, screenName, false);
            }
            dialog.dismiss();
        });
        playNextLinear.setOnClickListener(view -> {
            if (hasPreview(contentBean)) {
                clickTracker.logClickEvent(position, ClickEvent.CONTENT_NEXT_CLICK, contentBean, screenName, false);
            }
            dialog.dismiss();
        });
        collectionLinear.setOnClickListener(view -> {
            // Type "1" is passed as "1", and every other type, including an unknown one, is passed
            // as "2".
            AppUtils.openContentByType(contentBean.getContentType().equals("1") ?
                    "1" : "2", null, null, null, contentBean, !isAddedFav);
            dialog.dismiss();
        });
        // This row is made visible explicitly, so it shows for every content type.
        addQueueLinear.setVisibility(View.VISIBLE);
        addQueueLinear.setOnClickListener(view -> {
            if (hasPreview(contentBean)) {
                handleContentClick(contentBean, clickTracker, position, screenName);
            }
            dialog.dismiss();
        });
        moreAlbumLinear.setOnClickListener(view -> {
            // This is the only click log here whose last argument is true; the other calls pass
            // false.
            clickTracker.logClickEvent(position, ClickEvent.CONTENT_CLICK, contentBean, screenName, true);
            dialog.dismiss();
        });
        dialog.findViewById(R.id.share_liner).setOnClickListener(view -> {
            // The type is trimmed before the check, so " 1" still picks the song message. Any
            // other value picks the video message.
            String message = contentBean.getContentType().trim().equals("1") ? Preferences.getInstance(context).getString("share_song_message_text") :
                    Preferences.getInstance(context).getString("share_video_message_text");
            // These are literal, not regex, replacements of the artist and track placeholders in
            // the template.
            message = message.replace("<artist_name>", contentBean.getArtistName());
            message = message.replace("<track_name>", contentBean.getTitle());
            AppUtils.shareContent(context, contentBean.getPrimaryId(), contentBean.getContentType(), 2, "", message);
            dialog.dismiss();
        });
        dialog.show();
    }

    /**
     * Returns true whenever a subscription is active, or when the item has a non-blank preview
     * URL. For example, an unsubscribed user and a preview URL of "  " give a toast and false.
     */
    private boolean hasPreview(final ContentBean contentBean) {
        if (!AppUtils.isSubscriptionActive() &&
                (contentBean.getPreviewURL() == null || contentBean.getPreviewURL().trim().isEmpty())) {
            Toast.makeText(context, getString(R.string.no_preview_msg), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private void handleContentClick(final ContentBean contentBean, final ClickTracker clickTracker,
                                    final int position, final String screenName) {
        // Content types other than "1" and "2" do nothing.
        switch (contentBean.getContentType()) {
            case "1":
                playSong(contentBean, clickTracker, position, screenName);
                break;
            case "2":
                playVideo(contentBean, clickTracker, position, screenName);
                break;
        }
    }

    private void playSong(final ContentBean contentBean, final ClickTracker clickTracker,
                          final int position, final String screenName) {
        // Appends to the live music queue only when the music player is bound and not playing
        // radio. Otherwise the item goes to clickTracker as an ordinary content click.
        if (MusicPlaybackManager.getInstance().isInMusicBound() &&
                !MusicPlaybackManager.getInstance().isRadio()) {
            MusicPlaybackManager.getInstance().appendContent(contentBean);
        } else {
            clickTracker.logClickEvent(position, ClickEvent.CONTENT_CLICK, contentBean, screenName, false);
        }
    }

    private void playVideo(final ContentBean contentBean, final ClickTracker clickTracker,
                           final int position, final String screenName) {
        // The video queue takes a list, so the single item is wrapped in a one-element list.
        final ArrayList<ContentBean> videoList = new ArrayList<>(1);
        videoList.add(contentBean);
        if (VideoPlaybackState.getInstance().isInVideoBound()) {
            VideoPlaybackState.getInstance().enqueueContents(videoList);
        } else {
            clickTracker.logClickEvent(position, ClickEvent.CONTENT_CLICK, contentBean, screenName, false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the title inherited from the navigation base class once the activity is
        // destroyed.
        currentTitle = null;
    }
}
