/*
 * Supplies the main tabs' fragments and the labels and icons the tab widget asks for through
 * TabProvider, all read from the TabBean at each position. getItem keeps every fragment it creates
 * in a map keyed by tab id and returns that same instance for later requests for the tab.
 * getFragmentCache hands that live map to callers.
 */
package app.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.meltedor.android.fragments.CollectionBaseFragment;
import com.meltedor.android.fragments.ExploreBaseFragment;
import com.meltedor.android.fragments.MusicBaseFragment;
import com.meltedor.android.fragments.PushPopBaseFragment;
import com.meltedor.android.fragments.RadioBaseFragment;
import com.meltedor.android.fragments.VideoBaseFragment;
import com.meltedor.android.models.TabBean;
import com.meltedor.android.widgets.HorizontalTabWidget.TabProvider;

import app.event.AnalyticsLogger;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Implemented a own class of '@FragmentStatePagerAdapter' to save fragment into HashMap,
 * To maintain fragment instance for a single time instance and no need for recreating the same
 * fragment again and again
 *
 * @see FragmentStatePagerAdapter
 */
public class TabPagerAdapter extends FragmentStatePagerAdapter implements TabProvider {
    private ArrayList<TabBean> tabBeans;
    /**
     * Holds one fragment per tab id. It is filled only by getItem and never emptied after
     * construction.
     */
    private HashMap<String, PushPopBaseFragment> mPageReferenceMap = new HashMap<>();
    private AnalyticsLogger listener;

    public TabPagerAdapter(FragmentManager fm, ArrayList<TabBean> tabBeans, AnalyticsLogger listener) {
        super(fm);
        this.tabBeans = tabBeans;
        this.listener = listener;
        mPageReferenceMap.clear();
    }

    @Override
    public int getCount() {
        return tabBeans.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabBeans.get(position).getTabName();
    }

    @Override
    public String getTabId(int position) {
        return tabBeans.get(position).getTabId();
    }

    @Override
    public String getShowcaseTag(int position) {
        return tabBeans.get(position).getTabTutorial();
    }

    @Override
    public int getIconRes(int position) {
        // Inactive icon for an unselected tab. getSelectedIconRes supplies the active one.
        return tabBeans.get(position).getInactiveTabIcon();
    }

    @Override
    public int getSelectedIconRes(int position) {
        return tabBeans.get(position).getActiveTabIcon();
    }

    @Override
    public Fragment getItem(int position) {
        // A tab id that is already cached returns its stored fragment. If two tabs share an id,
        // the second tab gets the fragment cached for the first.
        if (mPageReferenceMap.containsKey(tabBeans.get(position).getTabId())) {
            return mPageReferenceMap.get(tabBeans.get(position).getTabId());
        } else {
            PushPopBaseFragment pushPopBaseFragment = null;
            // The fragment class is chosen by position, not by tab id. Positions 0 to 3 map to
            // music, video, explore and radio, and position 4 or above maps to collection. Each
            // fragment receives the AnalyticsLogger.
            switch (position) {
                case 0: {
                    pushPopBaseFragment = new MusicBaseFragment();
                    pushPopBaseFragment.setFragmentChangeListenerInterface(listener);
                    break;
                }
                case 1: {
                    pushPopBaseFragment = new VideoBaseFragment();
                    pushPopBaseFragment.setFragmentChangeListenerInterface(listener);
                    break;
                }
                case 2: {
                    pushPopBaseFragment = new ExploreBaseFragment();
                    pushPopBaseFragment.setFragmentChangeListenerInterface(listener);
                    break;
                }
                case 3: {
                    pushPopBaseFragment = new RadioBaseFragment();
                    pushPopBaseFragment.setFragmentChangeListenerInterface(listener);
                    break;
                }
                default: {
                    pushPopBaseFragment = new CollectionBaseFragment();
                    pushPopBaseFragment.setFragmentChangeListenerInterface(listener);
                    break;
                }
            }
            // The fragment is stored under the tab id so that later getItem calls for this tab
            // reuse it.
            mPageReferenceMap.put(tabBeans.get(position).getTabId(), pushPopBaseFragment);
            return pushPopBaseFragment;
        }
    }

    public HashMap<String, PushPopBaseFragment> getFragmentCache() {
        // Returns the map itself, so any change made through it also changes what getItem returns.
        return mPageReferenceMap;
    }
}
