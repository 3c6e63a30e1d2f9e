/*
 * Hosts a tab strip and a pager with one page per category from the "categoryList" argument,
 * opening at "categoryPos". onCreateView reads the arguments, and initViews finds the views and
 * calls setupViewPager. setupViewPager builds the adapter, links the tabs to the pager and reports
 * the selected category's id and share text to HomeActivity, both at setup and on each page
 * change.
 */
package com.meltedor.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.adapters.CategoryPagerAdapter;
import app.event.ClickTracker;
import app.prefs.Preferences;

import androidx.viewpager.widget.ViewPager;

import com.meltedor.android.R;
import com.meltedor.android.activities.HomeActivity;
import com.meltedor.android.models.CategoryBean;
import com.meltedor.android.widgets.CustomTabLayout;
import com.meltedor.android.widgets.HorizontalTabWidget.CustomViewPager;

import java.util.ArrayList;

public class CategoryTabFragment extends BaseFragment {
    private ArrayList<CategoryBean> contentList;
    private CustomTabLayout tabLayout;
    private CustomViewPager mViewPager;
    private CategoryPagerAdapter mAdapter;
    /**
     * Index into contentList of the page shown first; it defaults to 0 when the argument is
     * absent.
     */
    private int selectedPos = 0;
    private ClickTracker mClickListener;



    private void initViews(View v){
        tabLayout = (CustomTabLayout) v.findViewById(R.id.indicator);
        mViewPager = (CustomViewPager) v.findViewById(R.id.pager);

        setupViewPager();
    }

    private void setupViewPager() {
        isRendered = true;
        // Fewer than four categories sets the factor to the count, for example 3 for three
        // categories; four or more sets 2.8. contentList must be non-null, since its size is read
        // again below.
        if (contentList != null && contentList.size() < 4)
            tabLayout.setFactor(contentList.size());
        else
            tabLayout.setFactor(2.8f);
        tabLayout.removeAllTabs();
        mAdapter = new CategoryPagerAdapter(getChildFragmentManager(), contentList, mClickListener);
        mViewPager.setAdapter(mAdapter);
        // A limit equal to the page count keeps every category page alive instead of recreating
        // pages on swipe.
        mViewPager.setOffscreenPageLimit(contentList.size());
        tabLayout.setupWithViewPager(mViewPager);

        // The host must be a HomeActivity here, and selectedPos must be a valid index into
        // contentList. The share text is the stored message with "<category_name>" replaced by the
        // category's name.
        if (selectedPos > -1) {
            mViewPager.setCurrentItem(selectedPos);
            ((HomeActivity) getBaseActivity()).setSelectedItemId(contentList.get(selectedPos).getCategoryId());
            String shareText = Preferences.getInstance(getBaseActivity()).getString("share_category_message_text").replace("<category_name>", contentList.get(selectedPos).getCategoryName());
            ((HomeActivity) getBaseActivity()).setShareText(shareText);
        }
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // On each selection the id and share text are updated only when the host is a
                // HomeActivity.
                if (getBaseActivity() instanceof HomeActivity) {
                    ((HomeActivity) getBaseActivity()).setSelectedItemId(contentList.get(position).getCategoryId());
                    String shareText = Preferences.getInstance(getBaseActivity()).getString("share_category_message_text").replace("<category_name>", contentList.get(position).getCategoryName());
                    ((HomeActivity) getBaseActivity()).setShareText(shareText);
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        isCreated = true;
        // Inflated against container without attaching, so the pager layout gets the container's
        // layout parameters.
        View view = LayoutInflater.from(getBaseActivity()).inflate(R.layout.fragment_category_tabs, container, false);
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey("categoryList"))
                contentList = args.getParcelableArrayList("categoryList");

            if (args.containsKey("categoryPos")) {
                selectedPos = args.getInt("categoryPos", 0);
            }
        }

        initViews(view);
        return view;
    }

    /**
     * Must be called before onCreateView, since the pager adapter receives the listener when
     * setupViewPager builds it.
     */
    public void setClickListener(ClickTracker clickListener) {
        mClickListener = clickListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }
}
