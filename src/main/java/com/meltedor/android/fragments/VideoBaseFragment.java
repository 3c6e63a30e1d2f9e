/*
 * Hosts the video tab. Once the fragment is both created and visible, it pushes a video media
 * dashboard and gives it a click tracker. That tracker turns clicks into actions: previews play in
 * the footer player, and artist, album, playlist, category and radio screens are pushed onto this
 * fragment's stack. Radio needs a qualifying stored subscription status. Without one, the click is
 * saved, the user is offered the subscription screen, and a successful result replays the saved
 * click. The inherited isCreated and isRendered flags are shared by onCreateView and
 * setUserVisibleHint, so the dashboard is pushed whichever of the two comes last and not again
 * while isRendered stays true.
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

import app.dialogs.AppUtils;
import app.event.AnalyticsLogger;
import app.event.ClickEvent;
import app.event.ClickTracker;
import app.prefs.Preferences;

public class VideoBaseFragment extends PushPopBaseFragment {
    /**
     * One tracker is handed to the dashboard and to any category screen opened from it, so clicks
     * from those screens route back through this switch. Cases that build a fragment break out to
     * the shared push at the end; the others return early.
     */
    private ClickTracker mClickListener = new ClickTracker() {

        @Override
        public void logClickEvent(int requestCode, ClickEvent clickEvent, Object... args) {
            BaseFragment fragment;
            PushPopBaseFragment parentFragment;
            Class parentClass;
            // Only the playlist case sets this to true. The artist and category pushes also pass
            // it, but it is still false when they run.
            boolean isFragmentFullScreen = false;
            switch (clickEvent) {
                // The hosting activity is cast to FooterPlayerActivity, so hosting this fragment
                // in any other activity throws ClassCastException here.
                case VIDEO_CONTENT_CLICK:
                    ((FooterPlayerActivity)getBaseActivity()).playPreviewVideo((ContentBean) args[0]);
                    return;

                // Expects a ContentBean in args[0], of which only the artist id is passed on. This
                // screen is pushed directly from this fragment instead of through the shared push
                // below.
                case ARTIST_CLICK:
                    ContentBean beanTemp = (ContentBean) args[0];
                    ArtistBaseFragment artistBaseFragment = new ArtistBaseFragment();
                    Bundle args1 = new Bundle();
                    args1.putString("artistId", beanTemp.getArtistId());
                    artistBaseFragment.setArguments(args1);
                    artistBaseFragment.setFragmentChangeListenerInterface(mFragmentChangeListenerInterface);
                    pushFragment(ArtistBaseFragment.class.getName(), artistBaseFragment, true, true, mFragmentChangeListenerInterface, null, null, isFragmentFullScreen);
                    return;

                // Expects six Strings in a fixed order: album id, content type, album name, artist
                // name, icon and description. Fewer than six throws
                // ArrayIndexOutOfBoundsException, and a non-String throws ClassCastException.
                case ALBUM_CLICK:
                    fragment = new VideoAlbumFragment();
                    Bundle bundle1 = new Bundle();
                    bundle1.putString("albumId", (String) args[0]);
                    bundle1.putString("contentType", (String) args[1]);
                    bundle1.putString("albumName", (String) args[2]);
                    bundle1.putString("artistName", (String) args[3]);
                    bundle1.putString("albumIcon", (String) args[4]);
                    bundle1.putString("albumDesc", (String) args[5]);
                    fragment.setArguments(bundle1);
                    ((VideoAlbumFragment) fragment).setFragmentChangeListenerInterface(mFragmentChangeListenerInterface);
                    parentFragment = VideoBaseFragment.this;
                    parentClass = VideoAlbumFragment.class;
                    break;

                // Reuses the music album screen for a playlist: the playlist id goes in as
                // albumId, alongside a fixed content type "1" and category type "6".
                case PLAYLIST_CLICK:
                    ContentBean bean = (ContentBean) args[0];
                    fragment = new MusicAlbumFragment();
                    Bundle videoBundel = new Bundle();
                    videoBundel.putString("albumId", bean.getPlaylistId());
                    videoBundel.putString("contentType", "1");
                    videoBundel.putString("albumName", bean.getPlaylistTitle());
                    videoBundel.putString("artistName", bean.getArtistName());
                    videoBundel.putString("albumIcon", bean.getImageUrlThumbnail());
                    videoBundel.putString("albumDesc", bean.getAlbumDesc());
                    videoBundel.putString("categoryType", "6");
                    // A null flag is sent as "0"; for example, a bean whose getIsUserPlaylist()
                    // returns null yields isUserPlaylist "0".
                    videoBundel.putString("isUserPlaylist", (bean.getIsUserPlaylist() != null) ? bean.getIsUserPlaylist(): "0");
                    fragment.setArguments(videoBundel);
                    ((MusicAlbumFragment) fragment).setFragmentChangeListenerInterface(mFragmentChangeListenerInterface);
                    parentFragment = VideoBaseFragment.this;
                    parentClass = MusicAlbumFragment.class;
                    isFragmentFullScreen = true;
                    break;

                // The category screen gets this same tracker, so its clicks also land in this
                // switch.
                case MORE_CLICK:
                    CategoryFragment categoryFragment = new CategoryFragment();
                    categoryFragment.setClickListener(mClickListener);
                    Bundle categoryBundle = new Bundle();
                    categoryBundle.putParcelable("categoryBean", (CategoryBean) args[0]);
                    categoryBundle.putBoolean("isFromArtist", false);
                    categoryBundle.putBoolean("isFixed",false);
                    categoryFragment.setArguments(categoryBundle);
                    pushFragment(CategoryFragment.class.getName(), categoryFragment, true, true, mFragmentChangeListenerInterface, null, null, isFragmentFullScreen);
                    return;


                case MUSIC_CONTENT_CLICK:
                    ((FooterPlayerActivity)getBaseActivity()).playPreview((ContentBean) args[0]);
                    return;

                case RADIO_CLICK:
                    // The stored subscriptionStatus is read again for each comparison. Statuses
                    // "1", "6" and "3" pass; any other value leads to the subscription prompt.
                    if (Preferences.getInstance(AppController.getInstance()).getString("subscriptionStatus", new String[0]).
                            equals("1") || Preferences.getInstance(AppController.getInstance()).getString("subscriptionStatus", new String[0]).
                            equals("6") || Preferences.getInstance(AppController.getInstance()).getString("subscriptionStatus", new String[0]).equals("3") == true)
                    {

                        // Status "3" only shows the suspended message, while "1" or "6" go on to
                        // the radio screen.
                        if(Preferences.getInstance(AppController.getInstance()).getString("subscriptionStatus", new String[0]).equals("3"))
                        {
                            Toast.makeText(AppController.getInstance(), AppController.getInstance().getString(R.string.suspended_msg), Toast.LENGTH_LONG).show();
                        }
                        else
                        {
                            // The radio is toggled before its screen is built, then break reaches
                            // the shared push with a RadioDetailFragment that carries no
                            // arguments.
                            final ContentBean bean2 = (ContentBean) args[0];
                            AppUtils.toggleRadio(bean2);
                            fragment = new RadioDetailFragment();
                            parentFragment = VideoBaseFragment.this;
                            parentClass = RadioDetailFragment.class;
                            break;
                        }
                        // Reached only for status "3", after the suspended toast.
                        return;
                    }
                    else
                    {
                        //Show alert
                        beanObj=args.clone();
                        // Together with the argument copy just taken, this lets onActivityResult
                        // replay the click after subscribing. A later blocked radio click
                        // overwrites both.
                        btnClick=clickEvent;
                        // Only the OK button starts the subscription screen; any other alert event
                        // leaves the saved click waiting.
                        AppUtils.showConfirmDialog(getBaseActivity(), getString(R.string.radio_subscription_alert_msg), (id, alertEvent, alertArgs) -> {
                            switch (alertEvent) {
                                case ALERT_OK_CLICK:
                                    //Go to Subscription Screen
                                    Intent intent = new Intent(getBaseActivity(), SubscriptionActivity.class);
                                    intent.putExtra("isFromApp",true);
                                    startActivityForResult(intent,SUBSCRIPTION_REQUEST);
                                    break;
                            }
                        });
                    }
                    return;

                default:
                    return;
            }
            // Reached only by the album, playlist and radio cases, which all set parentFragment to
            // this fragment.
            parentFragment.pushFragment(parentClass.getName(), fragment, true, true, mFragmentChangeListenerInterface, null, null, isFragmentFullScreen);
        }
    };
    /**
     * Arguments of the last radio click that was blocked by subscription status; null until such a
     * click happens.
     */
    private Object[] beanObj;
    /**
     * Event of that blocked click. onActivityResult replays it only when this is non-null.
     */
    private ClickEvent btnClick;

    /**
     * Pushes the dashboard with content "2" for video, hands it the shared tracker, then marks the
     * fragment rendered so later callbacks do not push a second dashboard.
     */
    private void showMediaDashboard() {
        MediaDashboardFragment fragment = new MediaDashboardFragment();
        // content type 2 = video
        Bundle args = new Bundle();
        args.putString("content", "2");
        fragment.setArguments(args);
        fragment.setClickListener(mClickListener);
        pushFragment(MediaDashboardFragment.class.getName(), fragment, false, true, mFragmentChangeListenerInterface, null, null, false);
        isRendered = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_music, container, false);
        isCreated = true;

        // Covers the case where the fragment became visible before its view existed;
        // setUserVisibleHint covers the reverse order.
        if (getUserVisibleHint() && isCreated && !isRendered) {
            showMediaDashboard();
        }

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Replays the saved click with request code 0 after a successful subscription. The status
        // check runs again, so the radio opens only if the stored status now passes.
        if(requestCode ==SUBSCRIPTION_REQUEST && resultCode==Activity.RESULT_OK && btnClick != null)
        {
            mClickListener.logClickEvent(0,btnClick, beanObj);
        }
    }

    @Override
    public void setFragmentChangeListenerInterface(AnalyticsLogger mFragmentChangeListenerInterface) {
        this.mFragmentChangeListenerInterface = mFragmentChangeListenerInterface;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Pushes the dashboard when visibility arrives after the view was created and before
        // anything was rendered.
        if (isVisibleToUser && isCreated && !isRendered) {
            showMediaDashboard();
        }
    }
}
