/*
 * Shows fragments in the fragment_frame container and keeps an insertion-ordered title-to-fragment
 * map as a back stack. showFragment stores the title in the inherited currentTitle, adds the
 * fragment on top and logs the title through the given AnalyticsLogger, which it keeps for later
 * pops. Back pops while more than one entry remains, then returns to the first tab, then falls
 * back to the default handling.
 */
package com.meltedor.android.activities;

import android.annotation.SuppressLint;
import android.widget.TabHost;

import androidx.fragment.app.FragmentTransaction;

import com.meltedor.android.R;
import com.meltedor.android.fragments.BaseFragment;
import com.meltedor.android.fragments.SettingReportFragment;

import app.event.AnalyticsLogger;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

@SuppressLint("Registered")
public class FragmentNavActivity extends BaseActivity {

    //maintain a fragment stack
    private HashMap<String, BaseFragment> fragmentStack = new LinkedHashMap<>();

    public void showFragment(String newTitle, BaseFragment newFragment, boolean withAnim, boolean addToStack, AnalyticsLogger sessionStore) {

        // Asking for the title already on screen only marks the fragment visible; the
        // PaymentStatusFragment title is exempt and is always shown again.
        if (this.currentTitle != null && !this.currentTitle.trim().isEmpty() && this.currentTitle.equals(newTitle)
                && !this.currentTitle.equals("com.meltedor.android.fragments.PaymentStatusFragment")) {
            newFragment.setUserVisibleHint(true);
            return;
        }

        this.sessionStore = sessionStore;
        this.currentTitle = newTitle;
        if (addToStack) {
            fragmentStack.put(currentTitle, newFragment);
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (withAnim) {
            ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
        }
        // add, not replace, so earlier fragments stay in the container beneath the new one.
        ft.add(R.id.fragment_frame, newFragment);
        newFragment.setUserVisibleHint(true);
        ft.commitAllowingStateLoss();
        this.sessionStore.logEvent(this.currentTitle);
    }

    @Override
    public void onBackPressed() {
        // size() > 1 keeps the last entry, so with one screen left back goes to tab or activity
        // handling.
        if (fragmentStack != null && !fragmentStack.isEmpty() && fragmentStack.size() > 1 && this.currentTitle != null && !this.currentTitle.isEmpty()) {
            popFragment();
        } else if (tabHost != null && !tabHost.getTabWidget().getChildAt(0).isSelected()) {
            //if home view is not selected so select home tab
            tabHost.setCurrentTab(0);
        } else {
            super.onBackPressed();
        }
    }

    public void clearFragments() {
        fragmentStack.clear();
    }

    public void popFragment() {
        // On the settings report screen with its report list open, back only closes the list and
        // leaves the stack untouched.
        if (this.currentTitle.equals("com.meltedor.android.fragments.SettingReportFragment")) {
            SettingReportFragment fragment = (SettingReportFragment) fragmentStack.get(this.currentTitle);
            if (fragment != null && fragment.isReportListVisible()) {
                fragment.closeReportList();
                return;
            }
        }
        fragmentStack.remove(this.currentTitle);

        Map.Entry<String, BaseFragment> last = null;

        // Walks the whole map to reach the most recently inserted title still present.
        for (Map.Entry<String, BaseFragment> entry : fragmentStack.entrySet()) {
            last = entry;
        }

        if (last != null) {
            this.currentTitle = last.getKey();
            BaseFragment newFragment = fragmentStack.get(this.currentTitle);

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

            ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);

            ft.replace(R.id.fragment_frame, newFragment);
            newFragment.setUserVisibleHint(true);
            ft.commit();
            sessionStore.logEvent(this.currentTitle);
        }
    }
}
