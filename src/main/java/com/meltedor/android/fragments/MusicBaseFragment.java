/*
 * Acts as a container that pushes a MediaDashboardFragment for content "1" once this fragment is
 * both created and visible. It owns one ClickTracker that is handed to the screens it pushes, and
 * that tracker turns their click events into playback on the host activity or into new pushed
 * fragments. Radio clicks are gated by the stored subscriptionStatus. When a user's status blocks
 * the click, the click is saved, a dialog can open SubscriptionActivity, and onActivityResult
 * replays the saved click after a RESULT_OK. The inherited isCreated and isRendered flags make
 * sure the dashboard is pushed at most once.
 */
package com.meltedor.android.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.meltedor.android.R;
import com.meltedor.android.activities.FooterPlayerActivity;
import com.meltedor.android.activities.SubscriptionActivity;
import com.meltedor.android.application.AppController;
import com.meltedor.android.models.CategoryBean;
import com.meltedor.android.models.ContentBean;

import app.event.ClickEvent;
import app.event.ClickTracker;
import app.prefs.Preferences;
import app.dialogs.AppUtils;

public class MusicBaseFragment extends PushPopBaseFragment {

    /**
     * Each event expects its own params layout, and the casts throw ClassCastException or
     * ArrayIndexOutOfBoundsException if a caller sends other types or fewer items.
     */
    private ClickTracker mClickListener = new ClickTracker() {
        @Override
        public void logClickEvent(int id, ClickEvent event, Object... params) {

            switch (event) {
                case MUSIC_CONTENT_CLICK:
                    // Both playback events require the host activity to be a FooterPlayerActivity,
                    // because the cast fails otherwise.
                    ContentBean bean = (ContentBean) params[0];
                    FooterPlayerActivity activity = ((FooterPlayerActivity) getBaseActivity());
                    activity.playPreview(bean);
                    break;
                case VIDEO_CONTENT_CLICK:
                    bean = (ContentBean) params[0];
                    activity = ((FooterPlayerActivity) getBaseActivity());
                    activity.playPreviewVideo(bean);
                    break;
                // Expects seven String params in the order they are stored below: album id,
                // content type, album name, artist name, icon, description and a flag.
                case ALBUM_CLICK:
                    MusicAlbumFragment musicAlbumFragment = new MusicAlbumFragment();
                    Bundle albumData = new Bundle();
                    albumData.putString("albumId", (String) params[0]);
                    albumData.putString("contentType", (String) params[1]);
                    albumData.putString("albumName", (String) params[2]);
                    albumData.putString("artistName", (String) params[3]);
                    albumData.putString("albumIcon", (String) params[4]);
                    albumData.putString("albumDesc", (String) params[5]);
                    // A flag of "1" maps to categoryType "6", and any other value maps to "3".
                    albumData.putString("categoryType", params[6].equals("1") ? "6" : "3");
                    musicAlbumFragment.setArguments(albumData);
                    musicAlbumFragment.setFragmentChangeListenerInterface(mFragmentChangeListenerInterface);
                    pushFragment(MusicAlbumFragment.class.getName(), musicAlbumFragment, true, true, getFragmentChangeListenerInterface(), null, null, false);
                    break;
                case ARTIST_CLICK:
                    ContentBean contentBean = (ContentBean) params[0];
                    BaseFragment fragment = new ArtistBaseFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("artistId", contentBean.getArtistId());
                    fragment.setArguments(bundle);
                    fragment.setFragmentChangeListenerInterface(mFragmentChangeListenerInterface);
                    pushFragment(ArtistBaseFragment.class.getName(), fragment, true, true, mFragmentChangeListenerInterface, null, null, false);
                    break;
                case RADIO_CLICK:
                    // Only the statuses "1", "6" and "3" get past this check. Example: "2" opens
                    // the subscription dialog, "3" shows the suspended message, and "1" or "6"
                    // starts the radio.
                    if (!Preferences.getInstance(AppController.getInstance()).getString("subscriptionStatus").equals("1")
                            && !Preferences.getInstance(AppController.getInstance()).getString("subscriptionStatus").equals("6")
                            && !Preferences.getInstance(AppController.getInstance()).getString("subscriptionStatus").equals("3")) {
                        // The click is kept as a copy of the params array together with its event,
                        // so onActivityResult can feed it back into this same tracker.
                        beanObj = params.clone();
                        btnClick = event;
                        AppUtils.showConfirmDialog(getBaseActivity(),
                                getString(R.string.radio_subscription_alert_msg),
                                (which, clickEvent, params1) -> {
                                    switch (clickEvent) {
                                        case ALERT_OK_CLICK:
                                            // Only the OK button acts, by opening the subscription
                                            // screen for a result under SUBSCRIPTION_REQUEST; any
                                            // other button just closes the dialog.
                                            Intent intent = new Intent(getBaseActivity(), SubscriptionActivity.class);
                                            intent.putExtra("isFromApp", true);
                                            startActivityForResult(intent, SUBSCRIPTION_REQUEST);
                                            break;
                                        default:
                                            break;
                                    }
                                });
                    } else {
                        if (Preferences.getInstance(AppController.getInstance()).getString("subscriptionStatus").equals("3")) {
                            Toast.makeText(AppController.getInstance(), AppController.getInstance().getString(R.string.suspended_msg), Toast.LENGTH_LONG).show();
                        } else {
                            // The radio is toggled before the detail screen is pushed.
                            AppUtils.toggleRadio((ContentBean) params[0]);
                            fragment = new RadioDetailFragment();
                            pushFragment(RadioDetailFragment.class.getName(), fragment, true, true, mFragmentChangeListenerInterface, null, null, false);
                        }
                    }
                    break;
                case PLAYLIST_CLICK:
                    contentBean = (ContentBean) params[0];
                    MusicAlbumFragment playlistFragment = new MusicAlbumFragment();
                    Bundle playlistData = new Bundle();
                    playlistData.putString("albumId", contentBean.getPlaylistId());
                    playlistData.putString("contentType", "1");
                    playlistData.putString("albumName", contentBean.getPlaylistTitle());
                    playlistData.putString("artistName", contentBean.getArtistName());
                    playlistData.putString("albumIcon", contentBean.getImageUrlThumbnail());
                    playlistData.putString("albumDesc", contentBean.getAlbumDesc());
                    playlistData.putString("categoryType", "6");
                    // A missing flag is sent as "0", so the album screen always receives a value.
                    playlistData.putString("isUserPlaylist", contentBean.getIsUserPlaylist() != null ? contentBean.getIsUserPlaylist() : "0");
                    playlistFragment.setArguments(playlistData);
                    playlistFragment.setFragmentChangeListenerInterface(mFragmentChangeListenerInterface);
                    pushFragment(MusicAlbumFragment.class.getName(), playlistFragment, true, true, mFragmentChangeListenerInterface, null, null, true);
                    break;
                case MORE_CLICK:
                    CategoryFragment musicCatFragment = new CategoryFragment();
                    // Passing this same tracker down means clicks inside the category screen are
                    // routed back through this switch.
                    musicCatFragment.setClickListener(mClickListener);
                    Bundle trendingData = new Bundle();
                    trendingData.putParcelable("categoryBean", (CategoryBean) params[0]);
                    trendingData.putBoolean("isFromArtist", false);
                    trendingData.putBoolean("isFixed", false);
                    musicCatFragment.setArguments(trendingData);
                    pushFragment(CategoryFragment.class.getName(), musicCatFragment, true, true, getFragmentChangeListenerInterface(), null, null, false);
                    break;
            }
        }
    };

    /**
     * Pending radio click, set only when subscriptionStatus blocks it and read in
     * onActivityResult.
     */
    private Object[] beanObj;
    private ClickEvent btnClick;

    /**
     * Sets isRendered after pushing, so neither onCreateView nor setUserVisibleHint pushes a
     * second dashboard.
     */
    private void showMediaDashboard() {
        MediaDashboardFragment fragment = new MediaDashboardFragment();
        Bundle bundle = new Bundle();
        bundle.putString("content", "1");
        fragment.setArguments(bundle);
        fragment.setClickListener(mClickListener);
        pushFragment(MediaDashboardFragment.class.getName(), fragment, false, true, getFragmentChangeListenerInterface(), null, null, false);
        isRendered = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View rootView = inflater.inflate(R.layout.fragment_music, container, false);
        isCreated = true;
        // Covers a fragment that is already visible when its view is created. Otherwise
        // setUserVisibleHint pushes the dashboard once it becomes visible.
        if (getUserVisibleHint()) {
            if (isCreated && !isRendered){
                showMediaDashboard();
            }
        }
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // repeat the click that was waiting for a subscription
        if (requestCode == SUBSCRIPTION_REQUEST && resultCode == Activity.RESULT_OK && btnClick != null) {
            // The replay uses id 0 and goes through the radio branch again, which checks
            // subscriptionStatus anew.
            mClickListener.logClickEvent(0, btnClick, beanObj);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isvisible) {
        super.setUserVisibleHint(isvisible);
        // All three conditions are needed: the fragment is visible, its view exists, and the
        // dashboard has not been pushed yet.
        if (isvisible && isCreated && !isRendered) {
            showMediaDashboard();
        }
    }
}
