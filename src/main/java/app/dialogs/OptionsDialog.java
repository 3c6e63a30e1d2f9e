/*
 * Builds and drives the option sheets opened from song, video, album and playlist rows: a per-item
 * sheet, an album or playlist sheet, a playlist chooser and a rename dialog. Every sheet is held
 * in the single `dialog` field, and each builder returns early while another is showing, so an
 * action that opens a second sheet dismisses the current one first. `showOptionsDialog` builds the
 * per-item sheet and fills the row fields, which `showSongOptions` and `showSongOptionsAt` then
 * wire with listeners, so it must run before them. Row actions go to the music or video playback
 * singletons, `PlaylistRepository`, `SongStore` and `SongDownloadManager`, or report numeric codes
 * through `ApiResponseCallback`. Content type "1" takes the music path and "2" the video path
 * throughout.
 */
package app.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.meltedor.android.R;
import com.meltedor.android.activities.BaseActivity;
import com.meltedor.android.activities.FooterPlayerActivity;
import com.meltedor.android.application.AppController;
import com.meltedor.android.database.models.Playlist;
import com.meltedor.android.fragments.ArtistBaseFragment;
import com.meltedor.android.fragments.MusicAlbumFragment;
import com.meltedor.android.fragments.VideoAlbumFragment;
import com.meltedor.android.models.AlbumDataBean;
import com.meltedor.android.models.BaseBean;
import com.meltedor.android.models.ContentBean;
import com.meltedor.android.player.music.MusicPlaybackManager;
import com.meltedor.android.player.video.VideoPlaybackState;
import com.meltedor.android.widgets.EditText.IntroBookRegularEditText;
import com.meltedor.android.widgets.ItemSpacingDecoration;
import com.meltedor.android.widgets.TextView.IntroBoldRegularTextView;
import com.meltedor.android.widgets.TextView.IntroBookRegularTextView;

import app.adapters.CollectionContentAdapter;
import app.adapters.PlaylistAdapter;
import app.content.store.PlaylistRepository;
import app.content.store.SongDownloadManager;
import app.content.store.SongStore;
import app.event.ClickEvent;
import app.network.ApiResponseCallback;
import app.prefs.Preferences;

import java.util.ArrayList;
import java.util.UUID;

public class OptionsDialog {
    /**
     * The one dialog shared by every show method; each builder replaces it only when it is null or
     * not showing, and every click handler dismisses whatever instance it holds.
     */
    private Dialog dialog;
    /**
     * These row fields are filled by `showOptionsDialog` and point at the views of the most
     * recently built song sheet; they are read only by the song-level methods.
     */
    private LinearLayout addPlaylistLinear;
    private LinearLayout removePlaylistLinear;
    private IntroBookRegularTextView tvCollection;
    private ImageView ivCollection;
    private LinearLayout addQueueLinear;
    private LinearLayout playNextLinear;
    private LinearLayout removeQueueLinear;

    private LinearLayout downloadLinear;
    private LinearLayout deleteDownloadLinear;
    private LinearLayout setRbtLinear;

    /**
     * Opens the per-item sheet for `contents.get(position)` and wires its rows. `showQueue` picks
     * between list behaviour (queue, play next, navigate to artist or album) and player-queue
     * behaviour (handled by `setupPlaybackOptions`). `screen`, `isInCollection` and the
     * subscription preferences decide which rows stay visible, and the results of row actions are
     * reported through `callback`.
     */
    public void showSongOptions(final Context mContext, final ArrayList<ContentBean> contents, final int position, boolean showQueue, final RecyclerView.Adapter<?> adapter,
                                boolean isInCollection, final String screen, final ApiResponseCallback callback, String userPlaylistType) {
        // `position` must be a valid index into `contents`, because the same index is passed to
        // the adapter-updating handlers below.
        final ContentBean content = contents.get(position);

        showOptionsDialog(mContext, screen, content, userPlaylistType);

        // For screen "2" the sheet has already hidden this row, and `setupRbtRow` never makes it
        // visible again, so it stays hidden even when the item has an RBT code.
        setupRbtRow(content, setRbtLinear);

        addPlaylistLinear.setOnClickListener(v -> {
            // The sheet is dismissed before `addBeanToQueue` runs because `showPlaylistChooser`
            // returns without doing anything while `dialog` is still showing.
            dialog.dismiss();
            addBeanToQueue(content, false, mContext);
        });

        // `addToPlaylist` removes this item from the playlist named by `content.getPlaylistId()`;
        // this row is shown only when `showOptionsDialog` chose it for screen "6".
        removePlaylistLinear.setOnClickListener(v -> {
            addToPlaylist(content, callback);
        });
        updateCollectionButton(mContext, isInCollection, tvCollection, ivCollection);

        View collectionLinear = dialog.findViewById(R.id.collection_linear);
        collectionLinear.setOnClickListener(v -> toggleCollection(mContext, position, isInCollection, content, callback, adapter));

        // Download rows are offered only when subscriptionStatus is "1" or "6", packType is "1"
        // and the screen is not "2"; in every other case both the download and delete-download
        // rows are hidden.
        if ((Preferences.getInstance(AppController.getInstance()).getString("subscriptionStatus").equals("1") || Preferences.getInstance(AppController.getInstance()).getString("subscriptionStatus").equals("6")) &&
                Preferences.getInstance(AppController.getInstance()).getString("packType").equals("1") && !screen.equals("2")) {
            setupPlaylistRemoveRow(mContext, position, callback, content, downloadLinear, deleteDownloadLinear, adapter);
        } else {
            downloadLinear.setVisibility(View.GONE);
            deleteDownloadLinear.setVisibility(View.GONE);
        }

        // Sheet opened from a list: the add-to-queue row is shown and the remove-from-queue row is
        // hidden, since removal only applies inside the player queue.
        if (showQueue) {
            addQueueLinear.setVisibility(View.VISIBLE);
            removeQueueLinear.setVisibility(View.GONE);

            addQueueLinear.setOnClickListener(v -> addToPlayer(mContext, content));
            playNextLinear.setOnClickListener(v -> playContent(mContext, content));
            View moreArtistLinear = dialog.findViewById(R.id.more_artist_liner);
            moreArtistLinear.setOnClickListener(v -> openArtistFragment(content, mContext));

            View playNowLinear = dialog.findViewById(R.id.play_now_linear);
            // Play now hands the whole list and this index to the player, so music playback
            // continues through the rest of `contents`.
            playNowLinear.setOnClickListener(v -> playSongFromList(content, contents, mContext, position));

            View moreAlbumLinear = dialog.findViewById(R.id.more_album_liner);
            moreAlbumLinear.setOnClickListener(v -> openAlbumFragment(content, mContext));
        } else {
            // Sheet opened from the player queue: the rows act on the live queue and report back
            // to the hosting activity instead.
            setupPlaybackOptions(mContext, position, content, adapter);
        }

        setupShareRow(mContext, content);
    }

    /**
     * Same flow as `showSongOptions`, but for a single item with no surrounding list, so
     * `position` is used only for adapter and queue updates. Play now starts a preview of just
     * this item, and the more-artist handler is written inline, doing the same work as
     * `openArtistFragment`.
     */
    public void showSongOptionsAt(final Context mContext, final ContentBean content, final int position, boolean showQueue, final RecyclerView.Adapter<?> adapter,
                                  boolean isInCollection, final String screen, final ApiResponseCallback callback, String userPlaylistType) {

        showOptionsDialog(mContext, screen, content, userPlaylistType);

        setupRbtRow(content, setRbtLinear);

        addPlaylistLinear.setOnClickListener(v -> {
            dialog.dismiss();
            addBeanToQueue(content, false, mContext);
        });

        removePlaylistLinear.setOnClickListener(v -> {
            addToPlaylist(content, callback);
        });
        updateCollectionButton(mContext, isInCollection, tvCollection, ivCollection);

        View collectionLinear = dialog.findViewById(R.id.collection_linear);
        collectionLinear.setOnClickListener(v -> toggleCollection(mContext, position, isInCollection, content, callback, adapter));

        if ((Preferences.getInstance(AppController.getInstance()).getString("subscriptionStatus").equals("1") || Preferences.getInstance(AppController.getInstance()).getString("subscriptionStatus").equals("6")) &&
                Preferences.getInstance(AppController.getInstance()).getString("packType").equals("1") && !screen.equals("2")) {
            setupPlaylistRemoveRow(mContext, position, callback, content, downloadLinear, deleteDownloadLinear, adapter);
        } else {
            downloadLinear.setVisibility(View.GONE);
            deleteDownloadLinear.setVisibility(View.GONE);
        }

        if (showQueue) {
            addQueueLinear.setVisibility(View.VISIBLE);
            removeQueueLinear.setVisibility(View.GONE);

            addQueueLinear.setOnClickListener(v -> addToPlayer(mContext, content));
            playNextLinear.setOnClickListener(v -> playContent(mContext, content));
            View moreArtistLinear = dialog.findViewById(R.id.more_artist_liner);
            moreArtistLinear.setOnClickListener(v -> {
                ArtistBaseFragment artistBaseFragment = new ArtistBaseFragment();
                Bundle args = new Bundle();
                args.putString("artistId", content.getArtistId());
                artistBaseFragment.setArguments(args);
                BaseActivity activity = ((BaseActivity) mContext);
                activity.getCurrentFragment().pushFragment(ArtistBaseFragment.class.getName(), artistBaseFragment, true, true, activity.getCurrentFragment().getFragmentChangeListenerInterface(), null, null, false);
                artistBaseFragment.setFragmentChangeListenerInterface(activity.getCurrentFragment().getFragmentChangeListenerInterface());
                dialog.dismiss();
            });

            View playNowLinear = dialog.findViewById(R.id.play_now_linear);
            // Types other than "1" and "2" start nothing but still close the sheet.
            playNowLinear.setOnClickListener(v -> {
                switch (content.getContentType()) {
                    case "1":
                        ((FooterPlayerActivity) mContext).playPreview(content);
                        break;
                    case "2":
                        ((FooterPlayerActivity) mContext).playPreviewVideo(content);
                        break;
                }
                dialog.dismiss();
            });

            View moreAlbumLinear = dialog.findViewById(R.id.more_album_liner);
            moreAlbumLinear.setOnClickListener(v -> openAlbumFragment(content, mContext));
        } else {
            setupPlaybackOptions(mContext, position, content, adapter);
        }

        setupShareRow(mContext, content);
    }

    /**
     * Flips the item's collection state, reports the change, and on collection screens drops the
     * row from the list. Content type "1" is passed on as "1" and every other type as "2",
     * together with the inverted membership flag. For example, with a video item already in the
     * collection, the call is made with "2" and `false`, and the callback receives 29.
     */
    private void toggleCollection(Context mContext, final int position, boolean isInCollection, final ContentBean content, final ApiResponseCallback callback, final RecyclerView.Adapter<?> adapter) {
        AppUtils.openContentByType(!content.getContentType().equals("1") ? "2" : "1", null, null, null, content, !isInCollection);
        // Code 29 is reported when the item was in the collection before the toggle, and 28 when
        // it was not.
        if (isInCollection) {
            callback.onErrorResponse(29);
        } else {
            callback.onErrorResponse(28);
        }
        if (adapter instanceof CollectionContentAdapter) {
            CollectionContentAdapter contentAdapter = (CollectionContentAdapter) adapter;
            // Adapters with content type "7" keep the row. For every other type the item at
            // `position` is removed, whichever way the toggle went.
            if (!contentAdapter.getContentType().equals("7")) {
                contentAdapter.removeContent(position);
                // leave the screen once its list is empty
                if (contentAdapter.getContents() != null && !contentAdapter.getContents().isEmpty()) {
                    adapter.notifyDataSetChanged();
                } else {
                    ((BaseActivity) mContext).onBackPressed();
                }
            }
        }
        dialog.dismiss();
    }

    /**
     * Player-queue variant of the sheet. Add-to-queue and play-next are hidden, and the artist and
     * album rows do not open fragments here. They finish the hosting activity with RESULT_OK and
     * an Intent whose "player.action.intent" extra tells the caller what to open: 111 with
     * "artistId", or 555 with the whole `content`.
     */
    private void setupPlaybackOptions(Context mContext, final int position, final ContentBean content, final RecyclerView.Adapter<?> adapter) {
        addQueueLinear.setVisibility(View.GONE);
        playNextLinear.setVisibility(View.GONE);
        setupQueueRow(content, position, removeQueueLinear, adapter);

        View moreArtistLinear = dialog.findViewById(R.id.more_artist_liner);
        moreArtistLinear.setOnClickListener(v -> {
            dialog.dismiss();
            Intent resultIntent = new Intent();
            resultIntent.putExtra("artistId", content.getArtistId());
            resultIntent.putExtra("player.action.intent", 111);
            Activity activity = (Activity) mContext;
            activity.setResult(Activity.RESULT_OK, resultIntent);
            activity.finish();
        });

        View playNowLinear = dialog.findViewById(R.id.play_now_linear);
        // In this mode play now jumps playback to the queue entry at `position` through
        // `removeFromPlayer`.
        playNowLinear.setOnClickListener(v -> removeFromPlayer(content, position));

        View moreAlbumLinear = dialog.findViewById(R.id.more_album_liner);
        moreAlbumLinear.setOnClickListener(v -> {
            dialog.dismiss();
            Intent resultIntent = new Intent();
            resultIntent.putExtra("content", content);
            resultIntent.putExtra("player.action.intent", 555);
            Activity activity = (Activity) mContext;
            activity.setResult(Activity.RESULT_OK, resultIntent);
            activity.finish();
        });
    }

    /**
     * Play-next handler. If the music service is bound and the player is not in radio mode, the
     * item is inserted after the current track; otherwise a preview of it starts. The row is
     * visible only for content type "1", so video items never reach this method.
     */
    private void playContent(Context mContext, ContentBean content) {
        boolean isPlaying = MusicPlaybackManager.getInstance().isInMusicBound() && !MusicPlaybackManager.getInstance().isRadio();
        if (isPlaying) {
            MusicPlaybackManager.getInstance().enqueueNext(content);
        } else {
            ((FooterPlayerActivity) mContext).playPreview(content);
        }
        dialog.dismiss();
    }

    /**
     * Starts playback at queue index `position` on the music notification service (type "1") or
     * the video service (type "2"); other types only close the sheet.
     */
    private void removeFromPlayer(ContentBean content, final int position) {
        switch (content.getContentType()) {
            case "1":
                MusicPlaybackManager.getInstance().getNotificationService().playAt(position);
                break;
            case "2":
                VideoPlaybackState.getInstance().getVideoService().playQueueItem(position);
                break;
        }
        dialog.dismiss();

    }

    /**
     * Shows either the download row or the delete-download row, depending on whether
     * `SongDownloadManager` already holds the item's primary id. Deletion first asks for
     * confirmation and acts only on `ALERT_OK_CLICK`; cancelling leaves both the file and the
     * sheet untouched.
     */
    private void setupPlaylistRemoveRow(final Context mContext, final int position, final ApiResponseCallback callback, final ContentBean content, LinearLayout downloadLinear, LinearLayout deleteDownloadLinear, final RecyclerView.Adapter<?> adapter) {
        if (SongDownloadManager.isSongDownloaded(content.getPrimaryId())) {
            downloadLinear.setVisibility(View.GONE);
            deleteDownloadLinear.setVisibility(View.VISIBLE);
            deleteDownloadLinear.setOnClickListener(v -> {
                AppUtils.showConfirmDialog(mContext, mContext.getString(R.string.song_delete_msg), (arg1, arg2, arg) -> {
                    if (arg2 == ClickEvent.ALERT_OK_CLICK) {
                        SongDownloadManager.removeDownload(content.getPrimaryId());
                        // On a downloads list (collection adapter type "7") the deleted song's row
                        // is removed and the whole list is refreshed.
                        if (adapter instanceof CollectionContentAdapter && ((CollectionContentAdapter) adapter).getContentType().equals("7")) {
                            ((CollectionContentAdapter) adapter).removeContent(position);
                            adapter.notifyDataSetChanged();
                        }
                        // The item at `position` is refreshed in every case, and code 29 is
                        // reported after the sheet closes.
                        adapter.notifyItemChanged(position);
                        dialog.dismiss();
                        callback.onErrorResponse(29);
                    }
                });
            });
        } else {
            downloadLinear.setVisibility(View.VISIBLE);
            deleteDownloadLinear.setVisibility(View.GONE);
            downloadLinear.setOnClickListener(v -> {
                // `checkDownloadValidity` receives the adapter and position so it can update the
                // row itself; the sheet is closed right after the call.
                AppUtils.checkDownloadValidity(content, adapter, position);
                dialog.dismiss();
            });
        }
    }


    /**
     * Share row. The template is chosen by the trimmed content type: "1" uses
     * share_song_message_text and any other type uses share_video_message_text. For example, the
     * template "<track_name> by <artist_name>" with title "Rain" and artist "Ana" becomes "Rain by
     * Ana", which is shared with share kind 2.
     */
    private void setupShareRow(final Context mContext, final ContentBean content) {
        View shareLinear = dialog.findViewById(R.id.share_liner);
        shareLinear.setOnClickListener(v -> {
            String content_text = content.getContentType().trim().equals("1") ?
                    Preferences.getInstance(mContext).getString("share_song_message_text") :
                    Preferences.getInstance(mContext).getString("share_video_message_text");
            String message = content_text.replace("<artist_name>", content.getArtistName()).replace("<track_name>", content.getTitle());
            AppUtils.shareContent(mContext, content.getPrimaryId(), content.getContentType(), 2, "", message);
            dialog.dismiss();
        });
    }


    /**
     * The RBT row is wired only when the item has a non-blank RBT code; otherwise it is hidden.
     */
    private void setupRbtRow(ContentBean content, LinearLayout linearLayout_1) {
        if (content.getRbtCode() != null && !content.getRbtCode().trim().isEmpty()) {
            linearLayout_1.setOnClickListener(v -> {
                dialog.dismiss();
                // Every `<word>` token in the rbt_text preference is replaced with the code,
                // including an empty `<>`. For example, "SET <code> NOW" with code "4411" becomes
                // "SET 4411 NOW", which is then sent by SMS to the rbt_number preference.
                String rbtText = (Preferences.getInstance(AppController.getInstance()).getString("rbt_text")).replaceAll("<\\w*>", content.getRbtCode());
                String rbtNumber = Preferences.getInstance(AppController.getInstance()).getString("rbt_number");
                AppUtils.sendSms(rbtNumber, rbtText);
            });
        } else
            linearLayout_1.setVisibility(View.GONE);
    }

    /**
     * Types "6" and "8" use the playlist template, which fills only `<playlist_name>`; every other
     * value uses the album template, which fills `<artist_name>` and `<album_name>`.
     * `showAlbumOptions` passes its `screen` value here.
     */
    private String getShareMessage(Context mContext, String userPlaylistType, AlbumDataBean albumBean) {
        String shareMessage = "";
        if (userPlaylistType.equals("6") || userPlaylistType.equals("8"))
            shareMessage = Preferences.getInstance(mContext).getString("share_playlist_message_text").replace("<playlist_name>", albumBean.getPlaylist_title());
        else
            shareMessage = Preferences.getInstance(mContext).getString("share_album_message_text").replace("<artist_name>", albumBean.getArtistName()).replace("<album_name>", albumBean.getAlbumName());
        return shareMessage;
    }

    /**
     * The add-to-playlist and collection rows are shown only when the first item of the album is
     * music (type "1"); for video albums and for empty or null content lists both rows are hidden.
     */
    private void updatePlaylistRowVisibility(AlbumDataBean albumBean, Dialog dialog) {
        if (albumBean.getContents() != null && !albumBean.getContents().isEmpty()) {
            if (albumBean.getContents().get(0).getContentType().equals("1")) {
                dialog.findViewById(R.id.add_playlist_linear).setVisibility(View.VISIBLE);
                dialog.findViewById(R.id.collection_linear).setVisibility(View.VISIBLE);
            } else {
                dialog.findViewById(R.id.add_playlist_linear).setVisibility(View.GONE);
                dialog.findViewById(R.id.collection_linear).setVisibility(View.GONE);
            }
        } else {
            dialog.findViewById(R.id.add_playlist_linear).setVisibility(View.GONE);
            dialog.findViewById(R.id.collection_linear).setVisibility(View.GONE);
        }
    }

    /**
     * Only user playlists (type "1") get the rename and delete rows, and for them the collection,
     * add-to-playlist and share rows are hidden. Because this runs after
     * `updatePlaylistRowVisibility`, it overrides that method's result for type "1".
     */
    private void updatePlaylistDialogRows(String userPlaylistType, Dialog dialog) {
        if (!userPlaylistType.equals("1")) {
            dialog.findViewById(R.id.rename_playlist_linear).setVisibility(View.GONE);
            dialog.findViewById(R.id.delete_playlist_linear).setVisibility(View.GONE);
            dialog.findViewById(R.id.divider).setVisibility(View.GONE);
        } else {
            dialog.findViewById(R.id.collection_linear).setVisibility(View.GONE);
            dialog.findViewById(R.id.add_playlist_linear).setVisibility(View.GONE);
            dialog.findViewById(R.id.share_liner).setVisibility(View.GONE);
        }
    }

    /**
     * Asks for confirmation before marking playlist `id` deleted in `PlaylistRepository` and
     * reporting code 31; dismissing the prompt changes nothing.
     */
    private void confirmDeletePlaylist(final String id, final ApiResponseCallback callback, final Context mContext) {
        AppUtils.showConfirmDialog(mContext, mContext.getString(R.string.playlist_delete_msg), (arg1, arg2, arg) -> {
            if (arg2 == ClickEvent.ALERT_OK_CLICK) {
                PlaylistRepository.markPlaylistDeleted(id);
                callback.onErrorResponse(31);
            }
        });
    }

    /**
     * Reuses the dialog_playlist layout as a rename form: the playlist list card is hidden, the
     * add card is shown, and the header and button texts are swapped for the rename strings.
     */
    private void showRenamePlaylistDialog(final String oldPlaylistName, final String id, final ApiResponseCallback callback, final Context mContext) {
        // Returns without doing anything while another sheet is showing, so callers must dismiss
        // first, as `showRenamePlaylistFromView` does.
        if (dialog != null && dialog.isShowing()) return;

        dialog = null;
        dialog = new Dialog(mContext, R.style.DialogTheme);

        // setting custom layout to dialog
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.dialog_playlist);
        dialog.show();

        final IntroBookRegularEditText description_edittext = (IntroBookRegularEditText) dialog.findViewById(R.id.et_playlist_name);
        final IntroBoldRegularTextView save_playlist_text_view = (IntroBoldRegularTextView) dialog.findViewById(R.id.create_add_playlist);
        final IntroBoldRegularTextView header_2 = (IntroBoldRegularTextView) dialog.findViewById(R.id.header_2);

        dialog.findViewById(R.id.playlist_card).setVisibility(View.GONE);
        dialog.findViewById(R.id.add_playlist_card).setVisibility(View.VISIBLE);
        header_2.setText(mContext.getString(R.string.rename_playlist_text));
        save_playlist_text_view.setText(mContext.getString(R.string.rename_text));
        description_edittext.setText(oldPlaylistName);
        // The old name is prefilled with the cursor placed after its last character, so the user
        // can edit from the end.
        description_edittext.setSelection(oldPlaylistName.length());

        // The keyboard request is posted 200 ms after `show()` has returned, on a Handler of the
        // calling thread's looper.
        new Handler().postDelayed(() -> {
            AppUtils.showKeyboard(mContext, description_edittext);
        }, 200);

        dialog.findViewById(R.id.cancel_add_playlist).setOnClickListener(view -> dialog.dismiss());
        save_playlist_text_view.setOnClickListener(view -> {
            String playlistName = description_edittext.getText().toString().trim();
            // Any non-blank name is accepted after trimming, including a single character. For
            // example, "  a " is saved as "a" and reported with `onExtra(32, "a")`, whereas the
            // create path in `showPlaylistChooser` rejects it.
            if (!playlistName.isEmpty()) {
                PlaylistRepository.renamePlaylist(id, playlistName);
                callback.onExtra(32, playlistName);
                dialog.dismiss();
            } else
                Toast.makeText(mContext, mContext.getString(R.string.invalid_playlist_name), Toast.LENGTH_SHORT).show();
        });
        dialog.findViewById(R.id.btn_close).setOnClickListener(view -> dialog.dismiss());
    }

    /**
     * Closes the current sheet and then opens the rename form for playlist `id`; the dismiss must
     * come first, or the showing guard in `showRenamePlaylistDialog` would return early. `view` is
     * not used.
     */
    public void showRenamePlaylistFromView(final String oldPlaylistName, final String id, final ApiResponseCallback callback, final Context mContext, View view) {
        dialog.dismiss();
        showRenamePlaylistDialog(oldPlaylistName, id, callback, mContext);
    }

    /**
     * Lets the user add `contents` to an existing playlist from `playlist` or to a new one. The
     * list and the add-form share one dialog, and the two cards are swapped to move between them.
     */
    public void showPlaylistChooser(final ArrayList<ContentBean> contents, final ArrayList<ContentBean> playlist, final Context mContext) {
        if (dialog != null && dialog.isShowing()) return;

        dialog = null;
        dialog = new Dialog(mContext, R.style.DialogTheme);

        // setting custom layout to dialog
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Back presses and outside touches are ignored, so the dialog closes only through the
        // close button or a completed choice.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.dialog_playlist);
        dialog.show();


        final CardView playlistCardView = (CardView) dialog.findViewById(R.id.playlist_card);
        final CardView addPlaylistCardView = (CardView) dialog.findViewById(R.id.add_playlist_card);
        final IntroBookRegularEditText description_edittext = (IntroBookRegularEditText) dialog.findViewById(R.id.et_playlist_name);

        // With no existing playlists the RecyclerView is left without an adapter, so only the
        // new-playlist path is usable.
        if (playlist != null && !playlist.isEmpty()) {
            PlaylistAdapter playlistAdapter = new PlaylistAdapter(mContext, playlist, (position, result, bundle) -> {
                // The tapped adapter position indexes `playlist` directly, so the adapter must
                // keep the list's order.
                addSongsToPlaylist(playlist.get(position).getPlaylistId(), contents);
                dialog.dismiss();
            });

            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

            RecyclerView playlist_list = (RecyclerView) dialog.findViewById(R.id.playlist_list);
            playlist_list.setLayoutManager(linearLayoutManager);
            playlist_list.setAdapter(playlistAdapter);
            playlist_list.addItemDecoration(new ItemSpacingDecoration(mContext));
        }

        // Switches to the add card with an empty name field and opens the keyboard 200 ms later.
        dialog.findViewById(R.id.new_playlist_btn).setOnClickListener(view -> {
            playlistCardView.setVisibility(View.GONE);
            addPlaylistCardView.setVisibility(View.VISIBLE);
            description_edittext.setText("");
            new Handler().postDelayed(() -> {
                AppUtils.showKeyboard(mContext, description_edittext);
            }, 200);
        });

        // Cancel returns to the playlist list without closing the dialog.
        dialog.findViewById(R.id.cancel_add_playlist).setOnClickListener(view -> {
            playlistCardView.setVisibility(View.VISIBLE);
            addPlaylistCardView.setVisibility(View.GONE);
        });

        final IntroBoldRegularTextView save_playlist_text_view = (IntroBoldRegularTextView) dialog.findViewById(R.id.create_add_playlist);
        save_playlist_text_view.setOnClickListener(view -> {
            String playlistName = description_edittext.getText().toString().trim();
            // A trimmed name must be at least two characters long. For example, " x " is rejected
            // with a toast, while "xy" creates the playlist.
            if (!playlistName.isEmpty() && playlistName.length() > 1) {
                createPlaylistFromSongs(playlistName, contents);
                dialog.dismiss();
            } else
                Toast.makeText(mContext, mContext.getString(R.string.invalid_playlist_name), Toast.LENGTH_SHORT).show();
        });

        dialog.findViewById(R.id.btn_close).setOnClickListener(view -> dialog.dismiss());
    }

    /**
     * Saves each song and maps it into a new playlist whose random UUID serves as both ids, then
     * creates the playlist record with the song count, total duration and cover images.
     */
    private void createPlaylistFromSongs(String playlistName, ArrayList<ContentBean> contents) {
        String playlistId = UUID.randomUUID().toString();
        int duration = 0;
        for (int i = 0; i < contents.size(); i++) {
            SongStore.saveSong(contents.get(i));
            // Sequence numbers start at 1 and follow the list order.
            PlaylistRepository.saveSongMapping(playlistId, playlistId, contents.get(i).getPrimaryId(), i + 1, false, true);
            // Durations are parsed as integers and summed; for example, "180" and "240" give 420.
            // A non-numeric duration throws NumberFormatException after the earlier songs have
            // already been saved.
            duration += Integer.parseInt(contents.get(i).getDuration());
        }
        String imageUrl = "";
        String imageUrlThumb = "";
        // The cover is taken from the last song; an empty list creates a playlist with empty image
        // URLs, count 0 and duration 0.
        if (!contents.isEmpty()) {
            imageUrl = contents.get(contents.size() - 1).getImageUrl();
            imageUrlThumb = contents.get(contents.size() - 1).getSmallImageUrl();
        }
        PlaylistRepository.createUserPlaylist(playlistId, playlistName, contents.size(), imageUrl, imageUrlThumb, duration, false, true);
        Toast.makeText(AppController.getInstance(), AppController.getInstance().getString(R.string.playlist_created_success_text), Toast.LENGTH_SHORT).show();
    }

    /**
     * Appends the songs that `containsSong` reports as not yet in the playlist, and keeps the
     * stored count and duration in step with what was added. The stored count and duration are
     * parsed as integers before any mapping is written.
     */
    private void addSongsToPlaylist(String playlistId, ArrayList<ContentBean> contents) {
        Playlist playlist = PlaylistRepository.findUserPlaylist(playlistId);
        boolean isMappingAvailable = false;
        int playlistDuration = Integer.parseInt(playlist.getPlaylistDuration());
        int songCount = Integer.parseInt(playlist.getSongCount());
        int songPosition = PlaylistRepository.getLastSequence(playlistId);
        for (int i = 0; i < contents.size(); i++) {
            if (!PlaylistRepository.containsSong(playlistId, contents.get(i).getPrimaryId())) {
                SongStore.saveSong(contents.get(i));
                // Each new song gets the next sequence number after `getLastSequence`. For
                // example, with a last sequence of 5 and two new songs, they get 6 and 7 and the
                // count grows by 2.
                PlaylistRepository.saveSongMapping(playlist.getLocalId(), playlist.getPlaylistId(), contents.get(i).getPrimaryId(), ++songPosition, false, true);
                playlistDuration = playlistDuration + Integer.parseInt(contents.get(i).getDuration());
                songCount++;
                isMappingAvailable = true;
            }
        }
        // Counts and images are written only if at least one song was new; otherwise the
        // songs-exist message is shown and the playlist stays unchanged.
        if (isMappingAvailable) {
            PlaylistRepository.updatePlaylistCounts(playlist, playlistDuration, songCount);
            // The cover is taken from the last element of `contents` even when that song was
            // skipped as a duplicate.
            PlaylistRepository.updatePlaylistImages(contents.get(contents.size() - 1).getImageUrl(), contents.get(contents.size() - 1).getSmallImageUrl(), playlistId);
            Toast.makeText(AppController.getInstance(), (AppController.getInstance().getString(R.string.playlist_created_success_text)), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(AppController.getInstance(), (AppController.getInstance().getString(R.string.songs_exist_msg)), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Opens the album or playlist sheet. `userPlaylistType` "1" marks a user playlist; `screen`
     * chooses the default artwork, the collection type and the share kind. `albumId` serves as the
     * id for delete, rename and share. `view` is the caller's own view, whose click is replayed by
     * the download row.
     */
    public void showAlbumOptions(final AlbumDataBean albumBean, final String userPlaylistType, final String albumId,
                                 View view, String albumName, String artistName, boolean isInCollection,
                                 final ApiResponseCallback callback, final Context mContext, String screen) {
        // Non-user sheets need at least one item, since several handlers read the type of
        // `getContents().get(0)`.
        if (!userPlaylistType.equals("1") && (albumBean == null || albumBean.getContents() == null || albumBean.getContents().isEmpty()))
            return;

        if (dialog != null && dialog.isShowing()) return;

        dialog = null;
        dialog = new Dialog(mContext, R.style.DialogTheme);

        // setting custom layout to dialog
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.album_option_dialog);
        dialog.show();

        ImageView albumImageView = (ImageView) dialog.findViewById(R.id.iv_album);
        // The placeholder bitmap is shown at once, and the thumbnail URL is then loaded over it
        // with 10 px rounded corners.
        Bitmap bitmap = BitmapFactory.decodeResource(AppController.getInstance().getResources(),
                (screen.equals("6") ? R.drawable.default_playlist : R.drawable.default_album));
        albumImageView.setImageBitmap(bitmap);
        AppUtils.loadRoundedImage(albumImageView, bitmap, albumBean.getImageUrlThumbnail(), 10, AppController.getInstance());

        LinearLayout downloadLinear = (LinearLayout) dialog.findViewById(R.id.download_liner);

        IntroBookRegularTextView tvCollection = (IntroBookRegularTextView) dialog.findViewById(R.id.tv_collection);
        ImageView ivCollection = (ImageView) dialog.findViewById(R.id.iv_collection);

        IntroBoldRegularTextView tvTitle = (IntroBoldRegularTextView) dialog.findViewById(R.id.tv_title);
        tvTitle.setText(albumName);

        IntroBookRegularTextView tvArtist = (IntroBookRegularTextView) dialog.findViewById(R.id.tv_artist);
        tvArtist.setText(artistName);

        // Order matters: the row visibility set from the album's content type is overridden
        // afterwards by the playlist-type rules.
        updatePlaylistRowVisibility(albumBean, dialog);
        updatePlaylistDialogRows(userPlaylistType, dialog);
        updateCollectionButton(mContext, isInCollection, tvCollection, ivCollection);

        // Album downloads use the same subscription and pack test as single songs, and are also
        // limited to albums whose first item is music.
        if ((Preferences.getInstance(AppController.getInstance()).getString("subscriptionStatus").equals("1") || Preferences.getInstance(AppController.getInstance()).getString("subscriptionStatus").equals("6")) &&
                Preferences.getInstance(AppController.getInstance()).getString("packType").equals("1")
                && albumBean.getContents() != null && !albumBean.getContents().isEmpty() && albumBean.getContents().get(0).getContentType().equals("1")) {
            downloadLinear.setVisibility(View.VISIBLE);
        } else
            downloadLinear.setVisibility(View.GONE);

        // albumId is also the playlist id used for delete, rename and share.
        dialog.findViewById(R.id.delete_playlist_linear).setOnClickListener(view1 -> {
            // The confirmation prompt is opened before this sheet is dismissed; the prompt runs on
            // its own.
            confirmDeletePlaylist(albumId, callback, mContext);
            dialog.dismiss();
        });
        // `this` is passed so the listener can reach back into this instance.
        dialog.findViewById(R.id.rename_playlist_linear).setOnClickListener(new RenamePlaylistClickListener(this, albumName, albumId, callback, mContext));
        dialog.findViewById(R.id.btn_close).setOnClickListener(view1 -> dialog.dismiss());

        dialog.findViewById(R.id.add_queue_linear).setOnClickListener(view1 -> {
            addAlbumToQueue(albumBean, userPlaylistType, screen, mContext);
        });
        // The download row does no work itself: it replays a click on the caller's `view`, but
        // only when the album has contents, and only then closes the sheet.
        downloadLinear.setOnClickListener(view1 -> clickWhenHasContents(view, albumBean));
        dialog.findViewById(R.id.add_playlist_linear).setOnClickListener(view1 -> {
            dialog.dismiss();
            addBeanToQueue(albumBean, true, mContext);
        });


        dialog.findViewById(R.id.play_now_linear).setOnClickListener(view1 -> {
            playAlbum(mContext, albumBean, userPlaylistType);
        });
        dialog.findViewById(R.id.collection_linear).setOnClickListener(view1 -> {
            // The collection type is `screen` itself, and the album is passed as the bean with the
            // inverted membership flag.
            AppUtils.openContentByType(screen, null, null, albumBean, null, !isInCollection);
            notifyCollectionChanged(isInCollection, callback);
            dialog.dismiss();
        });
        dialog.findViewById(R.id.share_liner).setOnClickListener(view1 -> {
            String shareMessage = getShareMessage(mContext, screen, albumBean);
            // Share kind 3 is used for albums and 4 for screens "6" and "8"; the content type
            // always comes from the first item.
            AppUtils.shareContent(mContext, albumId, albumBean.getContents().get(0).getContentType(), (!screen.equals("6") && !screen.equals("8")) ? 3 : 4, "", shareMessage);
            dialog.dismiss();
        });
    }

    /**
     * Album-level collection changes report 23 (removed) or 22 (added), which are different codes
     * from the 29 and 28 used for single items.
     */
    private void notifyCollectionChanged(boolean isInCollection, ApiResponseCallback callback) {
        if (isInCollection) callback.onErrorResponse(23);
        else callback.onErrorResponse(22);
    }

    /**
     * Does nothing and leaves the sheet open when the album has no contents.
     */
    private void clickWhenHasContents(View view, AlbumDataBean albumBean) {
        if (albumBean.getContents() != null && !albumBean.getContents().isEmpty()) {
            view.performClick();
            dialog.dismiss();
        }
    }

    /**
     * Plays the album from its first track. User playlists (type "1") play every item, while other
     * albums play only the items that `filterPreviewable` keeps.
     */
    private void playAlbum(Context mContext, AlbumDataBean albumBean, String userPlaylistType) {
        if (albumBean.getContents() == null || albumBean.getContents().isEmpty()) return;
        // The player type still comes from the first item of the unfiltered list.
        ArrayList<ContentBean> contents = userPlaylistType.equals("1") ? albumBean.getContents() : AppUtils.filterPreviewable(albumBean.getContents());
        playPlaylist(albumBean.getContents().get(0).getContentType(), (contents), mContext);
        dialog.dismiss();
    }

    /**
     * Music goes through `onAdComplete` and then online playback from index 0; video goes to the
     * video list player from index 0. Any other type plays nothing.
     */
    private void playPlaylist(String albumType, ArrayList<ContentBean> mContentList, final Context mContext) {
        switch (albumType) {
            case "1":
                MusicPlaybackManager.getInstance().onAdComplete();
                ((FooterPlayerActivity) mContext).playContentsOnline(mContentList, false, 0);
                break;
            case "2":
                ((FooterPlayerActivity) mContext).playVideoListSafely(mContentList, 0);
                break;
        }
    }

    /**
     * Removes this one item from the playlist recorded on it, and reports code 38 only when the
     * repository call returns non-null; the sheet closes in either case.
     */
    private void addToPlaylist(final ContentBean content, final ApiResponseCallback callback) {
        ArrayList<ContentBean> contentBeans = new ArrayList<>(1);
        contentBeans.add(content);
        if (PlaylistRepository.removeSongsFromPlaylist(contentBeans, content.getPlaylistId()) != null) {
            callback.onErrorResponse(38);
        }
        dialog.dismiss();
    }

    /**
     * Add-to-queue handler. Music is appended to the running queue when the music service is bound
     * and not in radio mode, and otherwise previewed. Video is enqueued when the video service is
     * bound, and otherwise played as a one-item list.
     */
    private void addToPlayer(Context mContext, final ContentBean content) {
        switch (content.getContentType()) {
            case "1":
                boolean isPlaying = MusicPlaybackManager.getInstance().isInMusicBound() && !MusicPlaybackManager.getInstance().isRadio();
                if (isPlaying) {
                    MusicPlaybackManager.getInstance().appendContent(content);
                } else {
                    ((FooterPlayerActivity) mContext).playPreview(content);
                }
                break;

            case "2":
                ArrayList<ContentBean> arrayList = new ArrayList<>(1);
                arrayList.add(content);
                if (VideoPlaybackState.getInstance().isInVideoBound()) {
                    VideoPlaybackState.getInstance().enqueueContents(arrayList);
                } else {
                    ((FooterPlayerActivity) mContext).playVideoListSafely(arrayList, 0);
                }
                break;
        }
        dialog.dismiss();
    }

    /**
     * Collects the songs to add (an album's contents when `isAlbum` is true, the single bean when
     * it is a `ContentBean`, otherwise nothing) and opens the playlist chooser over them.
     */
    public void addBeanToQueue(BaseBean bean, boolean isAlbum, Context context) {
        ArrayList<ContentBean> contents = new ArrayList<>();
        if (isAlbum && bean instanceof AlbumDataBean) {
            contents = ((AlbumDataBean) bean).getContents();
        } else if (bean instanceof ContentBean) {
            contents.add((ContentBean) bean);
        }
        // Existing user playlists are loaded from the repository to fill the chooser's list; when
        // none are returned, the chooser shows only the create path.
        ArrayList<ContentBean> playlistContents = PlaylistRepository.getUserPlaylistBeans(false);
        showPlaylistChooser(contents, playlistContents, context);
    }

    /**
     * Queues the whole album, filtered the same way as `playAlbum`.
     */
    private void addAlbumToQueue(AlbumDataBean albumBean, String userPlaylistType, String albumType, Context mContext) {
        if (albumBean.getContents() == null || albumBean.getContents().isEmpty()) return;
        ArrayList<ContentBean> contents = userPlaylistType.equals("1") ? albumBean.getContents() : AppUtils.filterPreviewable(albumBean.getContents());
        // The album's playlist id is passed only for screen "6" outside user playlists; in every
        // other case "" is passed, and it still overwrites each item's playlist id.
        showSongsPlayerQueue(albumBean.getContents().get(0).getContentType(), (contents), mContext, albumType.trim().equals("6") && !userPlaylistType.equals("1") ? albumBean.getPlaylist_id() : "");
        dialog.dismiss();
    }

    /**
     * A single trailing argument stamps its value onto every item before they are queued, and an
     * empty string is stamped too. The queueing rules match `addToPlayer`, with whole lists
     * instead of one item.
     */
    private void showSongsPlayerQueue(String contentType, ArrayList<ContentBean> contentList, final Context mContext, String... playlistId) {
        if (playlistId != null && playlistId.length > 0)
            for (ContentBean contentBean : contentList) {
                contentBean.setPlaylistId(playlistId[0]);
            }
        switch (contentType) {
            case "1":
                if (MusicPlaybackManager.getInstance().isInMusicBound() && !MusicPlaybackManager.getInstance().isRadio()) {
                    MusicPlaybackManager.getInstance().appendQueue(contentList);
                } else {
                    MusicPlaybackManager.getInstance().onAdComplete();
                    ((FooterPlayerActivity) mContext).playContentsOnline(contentList, false, 0);
                }
                break;
            case "2":
                if (VideoPlaybackState.getInstance().isInVideoBound()) {
                    VideoPlaybackState.getInstance().enqueueContents(contentList);
                } else {
                    ((FooterPlayerActivity) mContext).playVideoListSafely(contentList, 0);
                }
                break;
        }
    }

    /**
     * The remove row is hidden for the entry that is currently playing. For example, with song
     * index 3, the sheet for position 3 shows no remove row while the one for position 2 does.
     */
    private void setupQueueRow(ContentBean content, int position, LinearLayout removeQueueLinear, final RecyclerView.Adapter<?> adapter) {
        final int pos = position;
        switch (content.getContentType()) {
            case "1":
                if (pos == MusicPlaybackManager.getInstance().getSongIndex())
                    removeQueueLinear.setVisibility(View.GONE);
                else
                    removeQueueLinear.setVisibility(View.VISIBLE);

                removeQueueLinear.setOnClickListener(v -> {
                    // The list is refreshed and the sheet closed only when `removeFromQueue`
                    // returns true and an adapter was given; otherwise the sheet stays open.
                    if (MusicPlaybackManager.getInstance().removeFromQueue(pos) && adapter != null) {
                        adapter.notifyDataSetChanged();
                        dialog.dismiss();
                    }
                });
                break;
            // For videos only the visibility is set; no click listener is attached to the row.
            case "2":
                if (pos == VideoPlaybackState.getInstance().getCurrentIndex())
                    removeQueueLinear.setVisibility(View.GONE);
                else
                    removeQueueLinear.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * User playlists (type "1") swap the add row for the remove row; any other value, including
     * null, shows the add row and hides the remove row.
     */
    private void toggleRowsByType(String userPlaylistType, LinearLayout addPlaylistLinear, LinearLayout removePlaylistLinear) {
        if (userPlaylistType != null && userPlaylistType.equals("1")) {
            addPlaylistLinear.setVisibility(View.GONE);
            removePlaylistLinear.setVisibility(View.VISIBLE);
        } else {
            addPlaylistLinear.setVisibility(View.VISIBLE);
            removePlaylistLinear.setVisibility(View.GONE);
        }
    }

    /**
     * Collection row label and icon: items already in the collection show the remove text with the
     * like icon, and other items show the save text with the save icon.
     */
    private void updateCollectionButton(Context mContext, boolean isInCollection, IntroBookRegularTextView tvCollection, ImageView ivCollection) {
        int drawableId;
        if (isInCollection) {
            tvCollection.setText(R.string.remove_collection);
            drawableId = R.drawable.ic_player_like;
        } else {
            tvCollection.setText(R.string.save_to_collection);
            drawableId = R.drawable.ic_save_collection;
        }
        ivCollection.setImageDrawable(AppUtils.getDrawableCompat(mContext, drawableId));
    }

    /**
     * Pushes an artist page for the item's artist id onto the current fragment's stack, then gives
     * the new fragment the same change-listener interface.
     */
    private void openArtistFragment(ContentBean content, Context mContext) {
        ArtistBaseFragment artistBaseFragment = new ArtistBaseFragment();
        Bundle args = new Bundle();
        args.putString("artistId", content.getArtistId());
        artistBaseFragment.setArguments(args);
        BaseActivity activity = ((BaseActivity) mContext);
        activity.getCurrentFragment().pushFragment(ArtistBaseFragment.class.getName(), artistBaseFragment, true, true, activity.getCurrentFragment().getFragmentChangeListenerInterface(), null, null, false);
        artistBaseFragment.setFragmentChangeListenerInterface(activity.getCurrentFragment().getFragmentChangeListenerInterface());
        dialog.dismiss();
    }

    /**
     * Builds the music or video album page from the item's album fields. Unlike the artist path,
     * the listener interface is set before the push. Other types open nothing and only close the
     * sheet.
     */
    private void openAlbumFragment(ContentBean content, Context mContext) {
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
                BaseActivity activity2 = ((BaseActivity) mContext);
                musicAlbumFragment.setFragmentChangeListenerInterface(activity2.getCurrentFragment().getFragmentChangeListenerInterface());
                activity2.getCurrentFragment().pushFragment(MusicAlbumFragment.class.getName(), musicAlbumFragment, true, true, activity2.getCurrentFragment().getFragmentChangeListenerInterface(), null, null, false);
                break;
            case "2":
                VideoAlbumFragment videoAlbumFragment = new VideoAlbumFragment();
                Bundle args1 = new Bundle();
                args1.putString("albumId", content.getAlbumId());
                args1.putString("albumName", content.getAlbumName());
                args1.putString("albumIcon", content.getImageUrlThumbnail());
                args1.putString("contentType", "2");
                args1.putString("albumDesc", content.getAlbumDesc());
                args1.putString("artistName", content.getArtistName());
                videoAlbumFragment.setArguments(args1);
                BaseActivity activity3 = ((BaseActivity) mContext);
                videoAlbumFragment.setFragmentChangeListenerInterface(activity3.getCurrentFragment().getFragmentChangeListenerInterface());
                activity3.getCurrentFragment().pushFragment(VideoAlbumFragment.class.getName(), videoAlbumFragment, true, true, activity3.getCurrentFragment().getFragmentChangeListenerInterface(), null, null, false);
                break;
        }
        dialog.dismiss();
    }

    /**
     * Music plays the whole list starting at `position`; video plays only this item as a preview.
     */
    private void playSongFromList(ContentBean content, ArrayList<ContentBean> contentList, final Context mContext, int position) {
        switch (content.getContentType()) {
            case "1":
                MusicPlaybackManager.getInstance().onAdComplete();
                ((FooterPlayerActivity) mContext).playContentsOnline(contentList, false, position);
                break;
            case "2":
                ((FooterPlayerActivity) mContext).playPreviewVideo(content);
                break;
        }
        dialog.dismiss();
    }

    /**
     * Builds the per-item sheet, fills the row fields and applies the default visibility for
     * `screen`. It must run before the callers touch the row fields.
     */
    private void showOptionsDialog(Context mContext, String screen, ContentBean content, String userPlaylistType) {
        // While a sheet is showing this returns early, so the row fields keep pointing at that
        // sheet and the caller rewires its rows.
        if (dialog != null && dialog.isShowing()) return;

        dialog = null;
        dialog = new Dialog(mContext, R.style.DialogTheme);

        // setting custom layout to dialog
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.music_option_dialog);
        dialog.show();

        // option rows of the dialog
        addPlaylistLinear = (LinearLayout) dialog.findViewById(R.id.add_playlist_linear);
        removePlaylistLinear = (LinearLayout) dialog.findViewById(R.id.remove_playlist_linear);

        tvCollection = (IntroBookRegularTextView) dialog.findViewById(R.id.tv_collection);
        ivCollection = (ImageView) dialog.findViewById(R.id.iv_collection);
        addQueueLinear = (LinearLayout) dialog.findViewById(R.id.add_queue_linear);
        playNextLinear = (LinearLayout) dialog.findViewById(R.id.play_next_linear);
        removeQueueLinear = (LinearLayout) dialog.findViewById(R.id.remove_queue_linear);
        downloadLinear = (LinearLayout) dialog.findViewById(R.id.download_liner);
        deleteDownloadLinear = (LinearLayout) dialog.findViewById(R.id.delete_download_liner);
        this.setRbtLinear = (LinearLayout) dialog.findViewById(R.id.set_rbt_linear);

        View divider = dialog.findViewById(R.id.divider_view);

        IntroBookRegularTextView tvMoreAlbum = (IntroBookRegularTextView) dialog.findViewById(R.id.tv_more_album);
        tvMoreAlbum.setText(mContext.getResources().getString(R.string.more_album));

        IntroBookRegularTextView tvMoreArtist = (IntroBookRegularTextView) dialog.findViewById(R.id.tv_more_artist);
        tvMoreArtist.setText(mContext.getResources().getString(R.string.more_artist, content.getArtistName()));

        IntroBoldRegularTextView tvTitle = (IntroBoldRegularTextView) dialog.findViewById(R.id.tv_title);
        tvTitle.setText(content.getTitle());

        IntroBookRegularTextView tvArtist = (IntroBookRegularTextView) dialog.findViewById(R.id.tv_artist);
        tvArtist.setText(content.getArtistName());

        // Play-next is offered only for music items.
        if (content != null && content.getContentType() != null && content.getContentType().equals("1"))
            playNextLinear.setVisibility(View.VISIBLE);
        else
            playNextLinear.setVisibility(View.GONE);

        dialog.findViewById(R.id.btn_close).setOnClickListener(view -> dialog.dismiss());

        ImageView albumImageView = (ImageView) dialog.findViewById(R.id.iv_album);
        // Screen "2" uses the video placeholder art, and every other screen uses the music one.
        Bitmap bitmapResource = BitmapFactory.decodeResource(AppController.getInstance().getResources(), (screen.equals("2") ? R.drawable.default_video : R.drawable.default_music));
        albumImageView.setImageBitmap(bitmapResource);
        AppUtils.loadRoundedImage(albumImageView, bitmapResource, content.getImageUrlThumbnail(), 10, AppController.getInstance());

        // Screens "1" and "8" show add-to-playlist; screen "2" also hides the download,
        // delete-download, RBT and divider rows. Both cases then hide the remove row below.
        switch (screen) {
            case "1":
            case "8":
                addPlaylistLinear.setVisibility(View.VISIBLE);
                break;
            case "2":
                addPlaylistLinear.setVisibility(View.GONE);
                downloadLinear.setVisibility(View.GONE);
                deleteDownloadLinear.setVisibility(View.GONE);
                this.setRbtLinear.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
                break;

            // Playlist screens return early so the remove-row visibility set by `toggleRowsByType`
            // is kept; unknown screens return with the layout defaults unchanged.
            case "6":
                toggleRowsByType(userPlaylistType, addPlaylistLinear, removePlaylistLinear);
                return;
            default:
                return;
        }
        // Reached only for screens "1", "8" and "2".
        removePlaylistLinear.setVisibility(View.GONE);
    }
}
