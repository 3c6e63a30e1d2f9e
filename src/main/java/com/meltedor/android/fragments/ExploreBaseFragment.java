/*
 * Acts as the container for the explore section. Once the fragment is both created and visible, it
 * pushes the explore dashboard as its root child, and it shares one click tracker with it and with
 * the fragments it opens. The tracker either pushes the next screen (album, category tabs,
 * more-lists, artist page) or starts playback through the host activity. Playback paths cast the
 * host to FooterPlayerActivity.
 */
package com.meltedor.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meltedor.android.R;
import com.meltedor.android.activities.FooterPlayerActivity;
import com.meltedor.android.models.CategoryBean;
import com.meltedor.android.models.ContentBean;
import com.meltedor.android.player.music.MusicPlaybackManager;

import app.event.ClickEvent;
import app.event.ClickTracker;

import java.util.ArrayList;

public class ExploreBaseFragment extends PushPopBaseFragment {

    /**
     * Shared tracker; fragments opened from here receive it too, so their clicks come back through
     * this switch.
     */
    private ClickTracker mListener=new ClickTracker() {
        @Override
        public void logClickEvent(int pos, ClickEvent clickEvent, Object... params) {
            switch (clickEvent) {

                case CONTENT_CLICK: {
                    ContentBean contentBean = (ContentBean) params[0];
                    ((FooterPlayerActivity) getBaseActivity()).playPreview(contentBean);
                    break;
                }

                case ALBUM_CLICK: {
                    BaseFragment baseFragment = new MusicAlbumFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("albumId", (String) params[0]);
                    bundle.putString("contentType", (String) params[1]);
                    bundle.putString("albumName", (String) params[2]);
                    bundle.putString("artistName", (String) params[3]);
                    bundle.putString("albumIcon", (String) params[4]);
                    bundle.putString("albumDesc", (String) params[5]);
                    // Defaults to "3"; params[6] equal to "1" gives "6".
                    String CategoryType = "3";
                    if (params[6].equals("1")){
                        CategoryType = "6";
                    }
                    bundle.putString("categoryType", CategoryType);
                    baseFragment.setArguments(bundle);
                    baseFragment.setFragmentChangeListenerInterface(mFragmentChangeListenerInterface);
                    pushFragment(MusicAlbumFragment.class.getName(), baseFragment,
                            true, true, getFragmentChangeListenerInterface(),null,null,false);
                    break;
                }
                case KISOM_CATEGORY_CLICK: {
                    BaseFragment baseFragment = new CategoryTabFragment();
                    Bundle bundle = new Bundle();
                    // Passes the whole category list plus the tapped position, so the tab fragment
                    // knows which category was picked.
                    bundle.putParcelableArrayList("categoryList", (ArrayList<CategoryBean>) params[0]);
                    bundle.putInt("categoryPos", pos);
                    baseFragment.setArguments(bundle);
                    ((CategoryTabFragment)baseFragment).setClickListener(mListener);
                    pushFragment(CategoryTabFragment.class.getName(), baseFragment, true,
                            true, mFragmentChangeListenerInterface,null,null,false);
                    break;
                }
                case MORE_CLICK: {
                    if (params != null) {
                        boolean isFromArtist = false;
                        // params[2] is optional; when it is absent or not a Boolean, the category
                        // path is taken.
                        if(params.length>2 &&params[2] instanceof Boolean){
                            isFromArtist = (boolean) params[2];
                        }

                        if(isFromArtist){
                            BaseFragment baseFragment = new ExploreMoreFragment();
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("categoryBean", (CategoryBean) params[0]);
                            baseFragment.setArguments(bundle);
                            pushFragment(ExploreMoreFragment.class.getName(), baseFragment, true, true, getFragmentChangeListenerInterface(),null,null,false);
                            ((ExploreMoreFragment) baseFragment).setListener(mListener);

                        }else {
                            BaseFragment baseFragment = new CategoryFragment();
                            ((CategoryFragment) baseFragment).setClickListener(mListener);
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("categoryBean", (CategoryBean) params[0]);
                            bundle.putBoolean("isFromArtist", false);
                            // params[1] must be a Boolean here, or the unboxing cast throws.
                            bundle.putBoolean("isFixed", (boolean) params[1]);
                            baseFragment.setArguments(bundle);
                            pushFragment(CategoryFragment.class.getName(), baseFragment, true, true, getFragmentChangeListenerInterface(),null,null,false);
                        }

                    }
                    break;
                }
                case TOP_CONTENT_CLICK: {
                    String listType = (String) params[1];
                    ArrayList<ContentBean> contentList = (ArrayList<ContentBean>) params[0];
                    // Ad completion is signalled to the playback manager before new playback
                    // starts.
                    MusicPlaybackManager.getInstance().onAdComplete();
                    // List type "2", in any case, plays as a video list; anything else, null
                    // included, goes to online playback.
                    if (listType!=null&&listType.equalsIgnoreCase("2")) {
                        ((FooterPlayerActivity) getBaseActivity()).playVideoListSafely(contentList, pos);
                        break;
                    }
                    ((FooterPlayerActivity) getBaseActivity()).playContentsOnline(contentList, false, pos);
                    break;
                }
                // Last case in the switch, so it ends without a break.
                case ARTIST_CLICK: {
                    BaseFragment baseFragment = new ArtistBaseFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("artistId", (String) params[0]);
                    baseFragment.setArguments(bundle);
                    baseFragment.setFragmentChangeListenerInterface(mFragmentChangeListenerInterface);
                    pushFragment(ArtistBaseFragment.class.getName(), baseFragment,
                            true, true, mFragmentChangeListenerInterface,null,null,false);
                }
            }
        }
    };

    /**
     * Pushes the dashboard as the root child and sets isRendered so it is pushed only once.
     */
    private void showDashboard() {
        BaseFragment mBaseFragment = new ExploreDashboardFragment();
        ((ExploreDashboardFragment) mBaseFragment).setClickListener(mListener);
        pushFragment(ExploreDashboardFragment.class.getName(), mBaseFragment,
                false, true, getFragmentChangeListenerInterface(),null,null,false);
        isRendered=true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View baseView = inflater.inflate(R.layout.fragment_music, container, false);
        isCreated = true;
        // Handles a fragment that was visible before its view was created; setUserVisibleHint
        // handles the reverse order.
        if (getUserVisibleHint() && isCreated && !isRendered) {
            showDashboard();
        }
        return baseView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Pushes only when the view exists and the dashboard has not been pushed yet.
        if (isVisibleToUser && isCreated && !isRendered) {
            showDashboard();
        }
    }
}
