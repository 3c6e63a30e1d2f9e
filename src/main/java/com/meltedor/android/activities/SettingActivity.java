/*
 * Shows a settings menu and routes each menu choice to a sub-screen, a web page or a logout
 * confirmation. showSettingList fills the options list once and hands it to the list fragment, and
 * optionClickListener later reads that same list by tap position to decide the action. Each click
 * stores the option's title in selectedTitle, and backStackListener uses that value to set the
 * toolbar when a fragment reports, except that the list fragment restores the plain settings
 * title.
 */
package com.meltedor.android.activities;

import android.os.Bundle;

import app.dialogs.AppUtils;
import app.event.AnalyticsLogger;
import app.event.ClickTracker;
import app.prefs.Preferences;

import com.meltedor.android.R;
import com.meltedor.android.application.AppController;
import com.meltedor.android.fragments.SettingCacheFragment;
import com.meltedor.android.fragments.SettingLanguageFragment;
import com.meltedor.android.fragments.SettingListFragment;
import com.meltedor.android.fragments.SettingNotificationFragment;
import com.meltedor.android.fragments.SettingReportFragment;
import com.meltedor.android.fragments.SettingSubscriptionFragment;
import com.meltedor.android.fragments.SettingWebViewFragment;
import com.meltedor.android.models.SettingOptionBean;

import java.util.ArrayList;

public class SettingActivity extends FragmentNavActivity {

    /**
     * The capacity of 9 matches the nine options added in showSettingList. The click listener
     * looks entries up by index, so the order in which they are added is the order the click
     * positions refer to.
     */
    private ArrayList<SettingOptionBean> options = new ArrayList<>(9);
    /**
     * Holds the title of the last tapped option until backStackListener writes it to the toolbar.
     */
    private String selectedTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        showSettingList();
    }

    // action type 3 opens a settings screen, 2 a web page, 1 logs out
    private void showSettingList() {
        // The last argument picks the screen within action type 3, using ids 1 to 5. The web and
        // logout entries carry 1, which the click handling never reads for those types.
        options.add(new SettingOptionBean(getString(R.string.notification_text), R.drawable.ic_push_notification, 3, "", 1));
        options.add(new SettingOptionBean(getString(R.string.language_title_text), R.drawable.ic_languge, 3, "", 2));
        options.add(new SettingOptionBean(getString(R.string.cache_title_text), R.drawable.ic_cache, 3, "", 3));
        options.add(new SettingOptionBean(getString(R.string.submanagement_title_text), R.drawable.ic_subscription, 3, "", 4));
        options.add(new SettingOptionBean(getString(R.string.report_title_text), R.drawable.ic_report_problem, 3, "", 5));
        // Each web entry takes its URL from preferences when the list is built, not when it is
        // tapped.
        options.add(new SettingOptionBean(getString(R.string.help_title_text), R.drawable.ic_help, 2, Preferences.getInstance(context).getString("help_url"), 1));
        options.add(new SettingOptionBean(getString(R.string.policies_title_text), R.drawable.ic_privacy_policy, 2, Preferences.getInstance(context).getString("tnc_url"), 1));
        options.add(new SettingOptionBean(getString(R.string.about_title_text), R.drawable.ic_about_us, 2, Preferences.getInstance(context).getString("about_url"), 1));
        options.add(new SettingOptionBean(getString(R.string.logout_text), R.drawable.ic_logout, 1, "", 1));
        SettingListFragment settingListFragment = new SettingListFragment();
        settingListFragment.setClickListener(optionClickListener);
        Bundle bundle = new Bundle();
        // The options go to the fragment as parcelable arguments, while the click listener is set
        // directly on the fragment instance.
        bundle.putParcelableArrayList("settingOptions", options);
        settingListFragment.setArguments(bundle);
        // The list is shown with false as the third flag, whereas every screen opened from it
        // passes true.
        showFragment(SettingListFragment.class.getName(), settingListFragment, false, true, backStackListener);
    }

    /**
     * The options are looked up by position, and clickType and object are not used. The title is
     * stored before the switch, so it is set even when the action type or id matches no case.
     */
    private ClickTracker optionClickListener = (position, clickType, object) -> {
        selectedTitle = options.get(position).getMenuTitle();
        switch (options.get(position).getActionType()) {
            case 3:
                switch (options.get(position).getActionId()) {
                    case 1:
                        SettingNotificationFragment notificationSettingFragment =
                                new SettingNotificationFragment();
                        showFragment(SettingNotificationFragment.class.getName(),
                                notificationSettingFragment, true, true, this.backStackListener);
                        break;
                    case 2:
                        SettingLanguageFragment languageFragment =
                                new SettingLanguageFragment();
                        showFragment(SettingLanguageFragment.class.getName(),
                                languageFragment, true, true, this.backStackListener);
                        break;
                    case 3:
                        SettingCacheFragment cacheSettingFragment = new SettingCacheFragment();
                        showFragment(SettingCacheFragment.class.getName(),
                                cacheSettingFragment, true, true, this.backStackListener);
                        break;
                    case 4:
                        SettingSubscriptionFragment subscriptionFragment =
                                new SettingSubscriptionFragment();
                        showFragment(SettingSubscriptionFragment.class.getName(),
                                subscriptionFragment, true, true, this.backStackListener);
                        break;
                    case 5:
                        SettingReportFragment reportFragment = new SettingReportFragment();
                        showFragment(SettingReportFragment.class.getName(),
                                reportFragment, true, true, this.backStackListener);
                        break;
                }
                break;
            case 1:
                AppUtils.showConfirmDialog(context, getString(R.string.logout_msg_text), (which, action, content) -> {
                    switch (action) {
                        case ALERT_OK_CLICK:
                            // The sync alarm is cancelled before logout, and only on OK. Any other
                            // dialog action leaves the user logged in.
                            AppController.getInstance().getSyncAlarm().cancelAlarm(AppController.getInstance());
                            AppUtils.logoutUser();
                            break;
                    }
                });
                break;
            case 2:
                SettingWebViewFragment webViewFragment = new SettingWebViewFragment();
                Bundle bundle = new Bundle();
                // The URL read from the tapped option is passed in the bundle, where the web view
                // fragment reads it under "webViewUrl".
                bundle.putString("webViewUrl", options.get(position).getUrl());
                webViewFragment.setArguments(bundle);
                showFragment(SettingWebViewFragment.class.getName(), webViewFragment, true,
                        true, this.backStackListener);
                break;
        }
    };

    private AnalyticsLogger backStackListener = new AnalyticsLogger() {
        @Override
        public void logEvent(String fromParent, Object... params) {
            // Only the list fragment resets the title to the settings text; for every other
            // fragment the title of the last tapped option stays. For example, tapping Language
            // shows the language title, and returning to the list shows the settings title again.
            switch (fromParent) {
                case "com.meltedor.android.fragments.SettingListFragment":
                    selectedTitle = getString(R.string.settings_text);
                    break;
            }
            setupToolbar(false, true, selectedTitle);
        }
    };
}
