/*
 * Acts as the container for the collection section. Once the fragment is both created and visible,
 * in either order, it pushes the dashboard as the root child, and it passes one shared click
 * tracker down to its children. The tracker turns child clicks into pushes of album,
 * category-picker or category-detail fragments, or shows song options. A type "5" category click
 * is gated on subscription status: the click's params are kept in beanObj, the user is sent to
 * SubscriptionActivity, and on RESULT_OK the same click is replayed. beanObj survives recreation
 * through the saved state as a String array.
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
import com.meltedor.android.activities.SubscriptionActivity;
import com.meltedor.android.application.AppController;
import com.meltedor.android.models.ContentBean;

import app.dialogs.AppUtils;
import app.event.ClickEvent;
import app.event.ClickTracker;
import app.prefs.Preferences;

public class CollectionBaseFragment extends PushPopBaseFragment   {

    /**
     * Params of a category click blocked by the subscription check, kept so the click can be
     * replayed once the subscription activity returns OK.
     */
    private Object beanObj[];

    /**
     * One tracker shared with the dashboard and category-picker children, so their clicks are all
     * handled here.
     */
    private ClickTracker mClickListener = new ClickTracker() {
        @Override
        public void logClickEvent(int pos, ClickEvent clickEvent, Object... params) {
            switch (clickEvent) {
                case ALBUM_CLICK: {
                    BaseFragment baseFragment = new MusicAlbumFragment();
                    Bundle bundle = new Bundle();
                    // Expected params order: album id, content type, name, artist, icon,
                    // description, then a flag at index 6.
                    bundle.putString("albumId", (String) params[0]);
                    bundle.putString("contentType", (String) params[1]);
                    bundle.putString("albumName", (String) params[2]);
                    bundle.putString("artistName", (String) params[3]);
                    bundle.putString("albumIcon", (String) params[4]);
                    bundle.putString("albumDesc", (String) params[5]);
                    // For example, params[6] equal to "1" gives category type "6"; any other value
                    // gives "3".
                    String CategoryType = "6";
                    if (!params[6].equals("1")) {
                        CategoryType = "3";
                    }
                    bundle.putString("categoryType", CategoryType);
                    baseFragment.setArguments(bundle);
                    baseFragment.setFragmentChangeListenerInterface(mFragmentChangeListenerInterface);
                    pushFragment(MusicAlbumFragment.class.getName(), baseFragment,
                            true, true, mFragmentChangeListenerInterface,null,null,false);
                    break;
                }
                case COLLECTION_CAT_CLICK: {
                    BaseFragment baseFragment = new CollectionCategoryFragment();
                    ((CollectionCategoryFragment) baseFragment).setListener(mClickListener);
                    pushFragment(CollectionCategoryFragment.class.getName(), baseFragment,
                            true, true, mFragmentChangeListenerInterface,null,null,false);
                    break;
                }
                case CATEGORY_CLICK: {
                    // category type "5" needs an active, pending or suspended subscription
                    if ((params[0]).equals("5")
                            && !Preferences.getInstance(AppController.getInstance()).getString("subscriptionStatus").equals("1")
                            && !Preferences.getInstance(AppController.getInstance()).getString("subscriptionStatus").equals("6")
                            && !Preferences.getInstance(AppController.getInstance()).getString("subscriptionStatus").equals("3")) {
                        // Shallow copy of the params, so the replay uses the values from this
                        // click.
                        beanObj=params.clone();
                        // Navigation waits for the user: OK opens SubscriptionActivity, and the
                        // result arrives in onActivityResult under SUBSCRIPTION_REQUEST.
                        AppUtils.showConfirmDialog(getBaseActivity(), getString(R.string.radio_subscription_alert_msg), new ClickTracker() {
                            @Override
                            public void logClickEvent(int pos, ClickEvent clickEvent, Object... params) {
                                switch (clickEvent){
                                    case ALERT_OK_CLICK:{
                                        Intent intent = new Intent(getBaseActivity(), SubscriptionActivity.class);
                                        intent.putExtra("isFromApp", true);
                                        startActivityForResult(intent, SUBSCRIPTION_REQUEST);
                                        break;
                                    }
                                }
                            }
                        });
                        // Stops here without opening the category; it opens only on a replay after
                        // a successful subscription.
                        break;
                    }
                    // Status "3" passes the type-"5" gate above but is stopped here for every
                    // category type. For example, category "2" with status "3" shows the suspended
                    // toast.
                    if (Preferences.getInstance(AppController.getInstance()).getString("subscriptionStatus").equals("3")) {
                        Toast.makeText(AppController.getInstance(),AppController.getInstance().getString(R.string.suspended_msg),Toast.LENGTH_LONG).show();
                        break;
                    }
                    // Any other case opens the category detail with its type and name.
                    BaseFragment baseFragment = new CollectionDetailFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("catType", (String) params[0]);
                    bundle.putString("catName", (String) params[1]);
                    baseFragment.setFragmentChangeListenerInterface(getFragmentChangeListenerInterface());
                    baseFragment.setArguments(bundle);
                    pushFragment(CollectionDetailFragment.class.getName(), baseFragment,
                            true, true, getFragmentChangeListenerInterface(),null,null,false);
                    break;
                }
                case MORE_CONTENT_CLICK: {
                    // Maps the list type string to an internal code: "1"→0, "2"→1, "7"→2, "6"→3,
                    // "3"→4, "4"→5, "5"→6. Unknown strings stay at -1 and do nothing.
                    ContentBean mContentBean = (ContentBean) params[0];
                    String listType = (String) params[1];
                    int type = -1;
                    switch (listType) {
                        case "1": {
                            type = 0;
                            break;
                        }
                        case "2": {
                            type = 1;
                            break;
                        }
                        case "3": {
                            type = 4;
                            break;
                        }
                        case "6": {
                            type = 3;
                            break;
                        }
                        case "4": {
                            type = 5;
                            break;
                        }
                        case "5": {
                            type = 6;
                            break;
                        }
                        case "7": {
                            type = 2;
                            break;
                        }
                    }

                    // Only codes 0, 1 and 2 show song options. For example, list type "7" gives
                    // code 2 and shows the options with mode "1", while "2" gives code 1 and mode
                    // "2".
                    switch (type) {
                        case 6:
                        case 3:
                        case 4:
                        case 5:{
                            break;
                        }
                        case 1: {
                            // pos is the position of the click this tracker received.
                            utils.showSongOptionsAt(getBaseActivity(), mContentBean, pos, true, null, false,"2", null, null);
                            break;
                        }
                        case 0:
                        case 2: {
                            utils.showSongOptionsAt(getBaseActivity(), mContentBean, pos, true, null, false,"1", null, null);
                            break;
                        }
                    }
                    break;
                }
            }
        }
    };

    /**
     * Pushes the dashboard as the root child, then sets isRendered so that later visibility
     * changes do not push it again.
     */
    private void showDashboard() {
        BaseFragment mBaseFragment = new CollectionDashboardFragment();
        ((CollectionDashboardFragment) mBaseFragment).setClickListener(mClickListener);
        ((CollectionDashboardFragment) mBaseFragment).setFragmentChangeListenerInterface(getFragmentChangeListenerInterface());
        pushFragment(CollectionDashboardFragment.class.getName(), mBaseFragment,
                false, true, getFragmentChangeListenerInterface(),null,null,false);
        isRendered = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View baseView = inflater.inflate(R.layout.fragment_music, container, false);
        isCreated = true;
        // Covers the case where the fragment was already visible before its view existed;
        // setUserVisibleHint covers the opposite order.
        if (getUserVisibleHint() && isCreated && !isRendered) {
            showDashboard();
        }
        return baseView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Replays the blocked category click with position 0 and the saved params.
        if (requestCode == SUBSCRIPTION_REQUEST && resultCode == Activity.RESULT_OK){
            mClickListener.logClickEvent(0,ClickEvent.CATEGORY_CLICK,beanObj);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Restored entries are Strings, which is what the CATEGORY_CLICK path reads.
            beanObj = savedInstanceState.getStringArray("beanObj");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (beanObj != null) {
            String[] saved = new String[beanObj.length];
            for (int i = 0; i < beanObj.length; i++) {
                // A Bundle string array can hold only strings, so any non-String entry is saved as
                // null.
                saved[i] = beanObj[i] instanceof String ? (String) beanObj[i] : null;
            }
            outState.putStringArray("beanObj", saved);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Pushes the dashboard only when the view already exists and nothing has been pushed yet.
        if (isVisibleToUser && isCreated && !isRendered) {
            showDashboard();
        }
    }
}
