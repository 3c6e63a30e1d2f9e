/*
 * Horizontal scrollable strip of tabs kept in step with a ViewPager. setViewPager registers the
 * strip as the pager's page listener and builds one tab per adapter page, taking icons, ids and
 * showcase text from the adapter when it implements TabProvider. Page selection flows from the
 * pager through onPageSelected into setCurrentItem, which recolors every tab, swaps in the
 * selected icon and posts a scroll that centers the chosen tab. Tab clicks go back the other way
 * into the pager.
 */
package com.meltedor.android.widgets.HorizontalTabWidget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetSequence;

import com.meltedor.android.R;
import com.meltedor.android.application.AppController;
import com.meltedor.android.widgets.TextView.IntroBookCapsRegularTextView;

import app.event.RadioTabClickListener;
import app.prefs.Preferences;
import app.dialogs.AppUtils;

/**
 * Horizontal strip of tabs bound to a ViewPager. Each tab shows an icon
 * and a title, and is registered as a target of the showcase sequence.
 */
public class TabPageIndicator extends HorizontalScrollView implements TabPageChangeListener {
    /**
     * Used as the tab label when the adapter returns a null page title.
     */
    private static final CharSequence emptyTitle = "";
    /**
     * Tab views carry their page index as their id, so a click maps straight to a page. For tab 3,
     * a subscriptionStatus other than "1", "6" or "3" sends the click to the radio tab listener
     * instead of changing page. A status of "3" shows the suspended message and leaves the page
     * unchanged. Statuses "1" and "6" switch pages as for any other tab.
     */
    private final View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if(id == 3 && !Preferences.getInstance(AppController.getInstance()).getString("subscriptionStatus")
                    .equals("1") &&
                    !Preferences.getInstance(
                            AppController.getInstance()).getString("subscriptionStatus").equals("6") &&
                    !Preferences.getInstance(
                            AppController.getInstance()).getString("subscriptionStatus").equals("3"))
                radioTabClickListener.onRadioTabClick();
            else {
                if(id == 3 && Preferences.getInstance(AppController.getInstance()).getString("subscriptionStatus")
                        .equals("3")) {
                    Toast.makeText(AppController.getInstance(), AppController.getInstance().getString(R.string.suspended_msg), Toast.LENGTH_LONG).show();
                }
                else viewPager.setCurrentItem(id);
            }

        }
    };

    /**
     * Touches on the tab that is already current go to the gesture detector and are consumed, so
     * that tab's click listener does not fire. Touches on other tabs fall through to normal click
     * handling. The gesture detector must be set before such a touch.
     */
    private final View.OnTouchListener tabTouchListener=new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if(viewPager.getCurrentItem()==v.getId())
            {
                gestureDetector.onTouchEvent(event);
                return true;
            }
            return false;
        }
    };

    /**
     * Holds one inflated tab view per adapter page, in page order.
     */
    private final TabContainer tabContainer;
    TapTargetSequence showcaseSequence;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageChangeListener;
    /**
     * Pending centering scroll. It is kept so that a newer request or a detach can cancel it and
     * an attach can post it again; it is cleared once it runs.
     */
    private Runnable scrollRunnable;
    /**
     * Index last passed to setCurrentItem, applied again after the tabs are rebuilt or the strip's
     * width changes.
     */
    private int selectedIndex;
    private GestureDetector gestureDetector;
    /**
     * Set only when the adapter implements TabProvider. The selection and tab-id code reads it
     * without a null check, so those paths need such an adapter.
     */
    TabProvider tabProvider=null;
    private RadioTabClickListener radioTabClickListener;


    public TabPageIndicator(Context context) {
        this(context, null);
    }

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);

        // The container is the only direct child, as a HorizontalScrollView allows just one. Its
        // wrap-content width lets it grow past the strip and scroll.
        tabContainer = new TabContainer(context, R.attr.vpiTabPageIndicatorStyle);
        addView(tabContainer, new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Inflates one tab, styles it as unselected and gives it the page index as its id, so the
     * click and touch listeners can map it back to a page. A width of 0 with weight 1 splits the
     * container's width equally when the container is stretched to the viewport. The tab is also
     * appended to the showcase sequence, so targets follow page order.
     */
    private void addTab(int index, CharSequence text,String showcaseText ,int iconResId) {
        View tabView= LayoutInflater.from(getContext()).inflate(R.layout.tab_layout,null);
        IntroBookCapsRegularTextView tabTitle= (IntroBookCapsRegularTextView) tabView.findViewById(R.id.tab_text);
        ImageView tabIcon= (ImageView) tabView.findViewById(R.id.tab_image);

        tabIcon.setImageDrawable(AppUtils.getDrawableCompat(AppController.getInstance(),iconResId));
        tabTitle.setText(text);
        tabView.setFocusable(true);
        tabView.setOnClickListener(tabClickListener);
        tabView.setOnTouchListener(tabTouchListener);
        tabView.setId(index);
        tabTitle.setTextColor(AppUtils.getColorCompat(AppController.getInstance(),R.color.text_gray));

        tabContainer.addView(tabView, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        TapTarget target= TapTarget.forView(tabView,showcaseText);
        target.outerCircleColor(R.color.colorGradientStart);
        target.outerCircleAlpha(0.8f);
        target.transparentTarget(true);
        showcaseSequence.target(target);
    }

    /**
     * Posting the scroll makes it run after layout, when the tab's position and width are known.
     * Any earlier pending scroll is removed first, so only the latest request runs. The highlight
     * (selected icon and primary color) is applied at once.
     */
    private void scrollToTab(int tabIndex) {
        final View tabView = tabContainer.getChildAt(tabIndex);
        if (scrollRunnable != null) removeCallbacks(scrollRunnable);

        scrollRunnable = new Runnable() {
            public void run() {
                // Centers the tab: its left edge minus half the leftover width. For a 1000 px
                // strip and a 200 px tab at left 600, the scroll position is 600 - 400 = 200.
                int scrollPos = tabView.getLeft() - (getWidth() - tabView.getWidth()) / 2;
                smoothScrollTo(scrollPos, 0);
                scrollRunnable = null;
            }
        };
        post(scrollRunnable);

        IntroBookCapsRegularTextView tabTitle= (IntroBookCapsRegularTextView) tabView.findViewById(R.id.tab_text);
        ImageView tabIcon= (ImageView) tabView.findViewById(R.id.tab_image);
        tabIcon.setImageDrawable(AppUtils.getDrawableCompat(AppController.getInstance(),tabProvider.getSelectedIconRes(tabIndex)));

        tabTitle.setTextColor(AppUtils.getColorCompat(AppController.getInstance(),R.color.colorPrimary));
    }

    //Call after adding the ViewPager
    public void populateTabs() {
        // Rebuilds every tab from scratch, so the old tab views are replaced rather than added to.
        tabContainer.removeAllViews();

        PagerAdapter adapter = viewPager.getAdapter();
        if (adapter instanceof TabProvider)
        {
            tabProvider = (TabProvider)adapter;
        }
        if (adapter != null) {
            int count = adapter.getCount();
            for (int i = 0; i < count; i++) {
                CharSequence title = adapter.getPageTitle(i);
                if (title == null) {
                    title = emptyTitle;
                }
                String tag="";
                int iconResId=0;
                // Without a TabProvider, each tab gets icon resource 0 and empty showcase text.
                if (tabProvider != null) {
                    iconResId=tabProvider.getIconRes(i);
                    tag=tabProvider.getShowcaseTag(i);
                }
                addTab(i, title,tag, iconResId);
            }
            // Keeps the stored selection in range when the page count shrank. For example,
            // selectedIndex 5 with 3 pages becomes 2; with no pages it becomes -1.
            if (selectedIndex >= count) selectedIndex = (count - 1);
            setCurrentItem(selectedIndex);
            requestLayout();
        }
    }

    /**
     * Scroll state and offsets are only forwarded to the optional outside listener; the strip
     * itself reacts only to selection.
     */
    @Override
    public void onPageScrollStateChanged(int i) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrollStateChanged(i);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    /**
     * The highlight is updated before forwarding, so the outside listener sees the strip already
     * in step with the pager.
     */
    @Override
    public void onPageSelected(int position) {
        setCurrentItem(position);
        if (pageChangeListener != null) {
            pageChangeListener.onPageSelected(position);
        }
    }
    /**
     * Maps the pager's current page to the provider's tab id.
     */
    public String getCurrentTabId(){
        int currentIndex= viewPager.getCurrentItem();
        return tabProvider.getTabId(currentIndex);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Posts again a centering scroll that was still pending, pairing with its removal on
        // detach.
        if (scrollRunnable != null) {
            post(scrollRunnable);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Drops the pending scroll but keeps the reference, so reattaching can run it.
        if (scrollRunnable != null) {
            removeCallbacks(scrollRunnable);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An exact width means the strip has a fixed size, so the viewport is filled and the
        // weighted tabs stretch to it. Otherwise tabs keep their wrap-content widths.
        boolean lockedExpanded = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY;
        setFillViewport(lockedExpanded);

        final int childCount = tabContainer.getChildCount();
        if (childCount == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        // Comparing the width before and after measuring detects a resize, after which the
        // selected tab is centered again against the new width.
        final int oldWidth = getMeasuredWidth();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int newWidth = getMeasuredWidth();

        if (lockedExpanded && oldWidth != newWidth) {
            setCurrentItem(selectedIndex);
        }
    }

    /**
     * Resets every tab to gray with its normal icon; scrollToTab then restyles and centers the
     * chosen one. The pager is moved too, so clicks and calls from code both end up here. An item
     * with no matching tab still moves the pager but highlights nothing.
     */
    public void setCurrentItem(int item) {
        if (viewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }

        selectedIndex = item;
        viewPager.setCurrentItem(item);

        int tabCount = tabContainer.getChildCount();
        for (int i = 0; i < tabCount; i++) {
            View child = tabContainer.getChildAt(i);

            IntroBookCapsRegularTextView tabTitle= (IntroBookCapsRegularTextView) child.findViewById(R.id.tab_text);
            ImageView tabIcon= (ImageView) child.findViewById(R.id.tab_image);
            tabTitle.setTextColor(AppUtils.getColorCompat(AppController.getInstance(), R.color.text_gray));
            tabIcon.setImageDrawable(AppUtils.getDrawableCompat(AppController.getInstance(),tabProvider.getIconRes(i)));
            boolean isSelected = (i == item);
            child.setSelected(isSelected);
            if (isSelected) {
                scrollToTab(item);
            }
        }
    }

    /**
     * Used only for touches on the currently selected tab.
     */
    public void setOnGestureDetector(GestureDetector gestureDetector) {
        this.gestureDetector = gestureDetector;
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    public void setOnRadioTabClickListener(RadioTabClickListener listener){
        this.radioTabClickListener=listener;
    }

    /**
     * Must be set before setViewPager or populateTabs, because each added tab registers a target
     * on it.
     */
    public void setShowcaseSequence(TapTargetSequence showcaseSequence){
        this.showcaseSequence = showcaseSequence;
    }

    public void setViewPager(ViewPager view) {
        // Binding the same pager again does nothing. Otherwise the strip moves its page listener
        // from the old pager to the new one and rebuilds the tabs.
        if (viewPager == view) {
            return;
        }
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        // An adapter is required; this throws after this listener has already been removed from
        // the old pager.
        PagerAdapter adapter = view.getAdapter();
        if (adapter == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }

        viewPager = view;
        viewPager.addOnPageChangeListener(this);
        populateTabs();
    }

}
