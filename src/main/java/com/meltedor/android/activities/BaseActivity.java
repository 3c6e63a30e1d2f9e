/*
 * Supplies the shared screen frame that other activities extend: a toolbar with an optional side
 * drawer, the drawer's profile header and menu, and five parallel tab resource arrays. onCreate
 * stores the activity as context and applies a saved language code. A subclass must call
 * setupToolbar after setting a layout that contains the toolbar, title and drawer views. Drawer
 * menu clicks either start ProfileActivity or SettingActivity, or push AgendaFragment or
 * CollectionDetailFragment onto the fragment registered through setCurrentFragment, which must be
 * set before those two items are used.
 */
package com.meltedor.android.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTabHost;

import com.meltedor.android.R;
import com.meltedor.android.application.AppController;
import com.meltedor.android.fragments.AgendaFragment;
import com.meltedor.android.fragments.CollectionDetailFragment;
import com.meltedor.android.fragments.PushPopBaseFragment;
import com.meltedor.android.widgets.HorizontalTabWidget.CustomViewPager;
import com.meltedor.android.widgets.HorizontalTabWidget.TabPageIndicator;
import com.meltedor.android.widgets.TextView.IntroBoldRegularTextView;
import com.meltedor.android.widgets.TextView.IntroBookRegularTextView;

import app.prefs.Preferences;
import app.dialogs.OptionsDialog;
import app.dialogs.AppUtils;
import app.event.AnalyticsLogger;
import app.content.store.SongDownloadManager;

public class BaseActivity extends AppCompatActivity {
    protected CustomViewPager viewPager;
    protected TabPageIndicator tabIndicator;
    protected FragmentTabHost tabHost;
    protected Context context;
    protected OptionsDialog helper;
    protected boolean isReady = false;
    protected RelativeLayout parentLayout;
    protected String currentTitle;
    protected Toolbar toolbar;
    protected View overlayView;
    protected AnalyticsLogger sessionStore;
    /**
     * Each of these four arrays holds five resource ids listed in the same order, so one tab index
     * selects that tab's inactive icon, active icon, title and tutorial text together.
     */
    protected int[] inactiveIcons = new int[]{R.drawable.ic_music_inactive, R.drawable.ic_video_inactive,
            R.drawable.ic_explore_inactive, R.drawable.ic_radio_inactive, R.drawable.ic_collection_inactive};
    protected int[] activeIcons = new int[]{R.drawable.ic_music_active, R.drawable.ic_video_active,
            R.drawable.ic_explore_active, R.drawable.ic_radio_active, R.drawable.ic_collection_active};
    protected int[] titleIds = new int[]{R.string.music_text, R.string.video_text,
            R.string.explore_text, R.string.radio_text, R.string.collections_text};

    protected int[] tutorialTextIds = new int[]{R.string.music_tutorial_text, R.string.video_tutorial_text,
            R.string.explore_tutorial_text, R.string.radio_tutorial_text, R.string.collection_tutorial_text};

    private DrawerLayout drawerLayout;
    /**
     * This is null until setCurrentFragment is called. The agenda item and openDownloads push new
     * fragments through it and reuse its change listener.
     */
    private PushPopBaseFragment currentFragment;
    /**
     * This is the fallback image passed to loadRoundedImage together with the stored profile image
     * URL. It is decoded from the launcher icon.
     */
    private Bitmap profileBitmap;

    /**
     * This is a generic method to fetch the {@link ActionMenuView} from {@link Toolbar}. As
     * {@link Toolbar} is derived class from {@link ViewGroup} so we can iterate through the
     * children and can fetch the menu object from that.
     */
    public static ActionMenuView findActionMenuView(Toolbar toolbar) {
        // Only direct children are checked, in child order. The first ActionMenuView found is
        // returned, or null when there is none.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ActionMenuView) {
                return (ActionMenuView) toolbar.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * This is a generic method to fetch the navigation button from {@link Toolbar}. As
     * {@link Toolbar} is derived class from {@link ViewGroup} so we can iterate through the
     * children and can fetch the first {@link ImageButton} from that.
     */
    public static ImageButton findNavigationButton(Toolbar toolbar) {
        // Any direct ImageButton matches, so the first one in child order is returned. The result
        // is null when the toolbar has none.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                return (ImageButton) toolbar.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Initializes and configures the drawer view.
     */
    private void setupDrawer(Toolbar toolbar) {
        // Every view is looked up in the current content view, so the layout passed to
        // setContentView must contain all of these ids.
        drawerLayout = findViewById(R.id.drawer_layout);
        IntroBookRegularTextView versionName = findViewById(R.id.version_name);
        IntroBoldRegularTextView profileName = findViewById(R.id.user_name);
        IntroBoldRegularTextView updateProfile = findViewById(R.id.update_profile);
        ImageView profileImage = findViewById(R.id.profile_image);
        RelativeLayout leftDrawerLayout = findViewById(R.id.left_drawer_layout);
        IntroBookRegularTextView menuHome = findViewById(R.id.menu_home);
        IntroBookRegularTextView menuSettings = findViewById(R.id.menu_settings);
        LinearLayout profileLayout = findViewById(R.id.profile_linear);
        /*
         * Consumes touches on the drawer so they don't reach the views behind it.
         */
        leftDrawerLayout.setOnTouchListener((v, event) -> true);

        // If decoding throws, the error is logged and profileBitmap keeps its previous value,
        // which is null on the first call.
        try {
            profileBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
        } catch (Exception ex) {
            AppUtils.logError(ex, AppController.getInstance());
        }
        // The cast relies on onCreate having already set context to this activity.
        ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle((Activity) context, drawerLayout, toolbar,
                R.string.app_name, R.string.app_name) {

            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                // Each time the drawer closes, the image and name are reloaded from Preferences.
                // Profile values saved elsewhere, for example in ProfileActivity, show up after
                // the next close.
                profileBitmap = null;
                try {
                    profileBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
                } catch (Exception ex) {
                    AppUtils.logError(ex, AppController.getInstance());
                }
                AppUtils.loadRoundedImage(profileImage, profileBitmap, Preferences.getInstance(context).getString("profileImage"),
                        25, context);
                // A null or blank stored userName shows the guest text instead. For example, "  "
                // trims to empty, so the guest text is shown.
                profileName.setText(
                        Preferences.getInstance(context).getString("userName") != null && !Preferences.getInstance(context).getString("userName").trim().isEmpty()
                                ? Preferences.getInstance(context).getString("userName") : getString(R.string.guest_text));
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
        };

        // Registers the drawer toggle on the drawer layout
        drawerLayout.addDrawerListener(mDrawerToggle);

        // syncState makes the toolbar's drawer indicator match the drawer's current open or closed
        // state.
        mDrawerToggle.syncState();

        // The drawer always starts closed, and the header is filled once here before any close
        // event happens.
        drawerLayout.closeDrawer(leftDrawerLayout);
        AppUtils.loadRoundedImage(profileImage, profileBitmap, Preferences.getInstance(context).getString("profileImage"),
                25, context);
        // The version string is formatted with the app version name and the value from
        // AppUtils.getEmptyString as its two arguments.
        versionName.setText(getString(R.string.version_text, AppUtils.getVersionName(context), AppUtils.getEmptyString()));

        updateProfile.setOnClickListener(drawerItemClickListener);
        profileName.setOnClickListener(drawerItemClickListener);
        profileImage.setOnClickListener(drawerItemClickListener);
        menuHome.setOnClickListener(drawerItemClickListener);
        menuSettings.setOnClickListener(drawerItemClickListener);
        profileLayout.setOnClickListener(drawerItemClickListener);
        findViewById(R.id.menu_agenda).setOnClickListener(drawerItemClickListener);
        findViewById(R.id.menu_downloads).setOnClickListener(drawerItemClickListener);

        profileName.setText(Preferences.getInstance(context).getString("userName") != null && !Preferences.getInstance(context).getString("userName").trim().isEmpty() ?
                Preferences.getInstance(context).getString("userName") : getString(R.string.guest_text));
    }

    public void setCurrentFragment(PushPopBaseFragment currentFragment) {
        this.currentFragment = currentFragment;
    }

    /**
     * Configures the toolbar, its title and the drawer.
     */
    protected void setupToolbar(boolean isDrawerNeeded, boolean requirement, String title) {
        // The requirement flag decides which of the title text and logo image is visible. With
        // requirement true, a null or blank title shows only the image, and a title such as "Home"
        // shows only the text. With requirement false, both are hidden. The text is still set
        // whenever the title is non-null.
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            // The default action bar title is cleared because toolbar_title displays the title
            // instead.
            getSupportActionBar().setTitle("");
            // The up arrow is shown only when there is no drawer, because the drawer toggle
            // provides the button otherwise.
            getSupportActionBar().setDisplayHomeAsUpEnabled(!isDrawerNeeded);
            getSupportActionBar().setHomeButtonEnabled(!isDrawerNeeded);
            getSupportActionBar().setDisplayShowHomeEnabled(!isDrawerNeeded);
        }

        IntroBoldRegularTextView toolbarTitle = findViewById(R.id.toolbar_title);
        ImageView toolbarImage = findViewById(R.id.toolbar_image);
        parentLayout = findViewById(R.id.parent_relative_layout);

        if (requirement) {
            if (title == null || title.trim().isEmpty()) {
                toolbarTitle.setVisibility(View.GONE);
                toolbarImage.setVisibility(View.VISIBLE);
            } else {
                toolbarTitle.setVisibility(View.VISIBLE);
                toolbarImage.setVisibility(View.GONE);
            }
        } else {
            toolbarTitle.setVisibility(View.GONE);
            toolbarImage.setVisibility(View.GONE);
        }

        if (isDrawerNeeded) {
            setupDrawer(toolbar);
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        } else {
            // drawerLayout is assigned only in setupDrawer, so it is still null unless this
            // activity set up a drawer earlier.
            if (drawerLayout != null) {
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            }
            // Tapping this back icon goes through onSupportNavigateUp, which calls onBackPressed.
            toolbar.setNavigationIcon(R.drawable.ic_back);
        }

        if (title != null) {
            toolbarTitle.setText(title);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    public PushPopBaseFragment getCurrentFragment() {
        return currentFragment;
    }

    /**
     * Enables full screen.
     */
    void enableFullScreen() {
        // Sets the full screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    void disableFullScreen() {
        // Clears the full screen.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // context must be set before the Preferences lookup below. Subclass code and the drawer
        // listeners also depend on it.
        context = this;
        helper = new OptionsDialog();
        String langCode = Preferences.getInstance(context).getString("langCode", "");
        // A null or blank stored code skips setLocale and leaves the current locale in place.
        if (langCode != null && !langCode.trim().isEmpty()) {
            AppUtils.setLocale(context, langCode);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Handles item click of slide drawer
     */
    private View.OnClickListener drawerItemClickListener = v -> {
        // Each handled item closes the drawer before it navigates.
        switch (v.getId()) {
            case R.id.user_name:
            case R.id.update_profile:
            case R.id.profile_image:
                drawerLayout.closeDrawers();
                Intent profileIntent = new Intent(context, ProfileActivity.class);
                startActivity(profileIntent);
                break;

            case R.id.menu_downloads:
                drawerLayout.closeDrawers();
                openDownloads();
                break;

            case R.id.menu_agenda:
                drawerLayout.closeDrawers();
                AgendaFragment agendaFragment = new AgendaFragment();
                // The new fragment is pushed with the current fragment's change listener and then
                // given that same listener. This branch needs currentFragment to be non-null.
                currentFragment.pushFragment(AgendaFragment.class.getName(), agendaFragment, true, true, currentFragment.getFragmentChangeListenerInterface(), null, null, false);
                agendaFragment.setFragmentChangeListenerInterface(currentFragment.getFragmentChangeListenerInterface());
                break;

            case R.id.menu_home:
                drawerLayout.closeDrawers();
                // In HomeActivity this item only closes the drawer. In any other activity it goes
                // back.
                if (!(context instanceof HomeActivity)) {
                    onBackPressed();
                }
                break;

            case R.id.menu_settings:
                drawerLayout.closeDrawers();
                Intent intent = new Intent(context, SettingActivity.class);
                startActivity(intent);
                break;
        }
    };

    /**
     * Opens the downloads collection, or shows a toast when there are no downloads.
     */
    protected void openDownloads() {
        // The downloaded count is parsed from a string. For example, "3" with a fragment
        // registered pushes the downloads collection. "0", or a null currentFragment, shows the
        // no-downloads toast.
        if (Integer.parseInt(SongDownloadManager.getDownloadedCount()) > 0 && currentFragment != null) {
            Bundle bundle = new Bundle();
            bundle.putString("catType", "7");
            // The collection title is taken from the visible text of the downloads menu item.
            bundle.putString("catName", ((IntroBookRegularTextView) findViewById(R.id.menu_downloads)).getText().toString());
            CollectionDetailFragment collectionDetailFragment = new CollectionDetailFragment();
            collectionDetailFragment.setArguments(bundle);
            currentFragment.pushFragment(CollectionDetailFragment.class.getName(), collectionDetailFragment, true, true, currentFragment.getFragmentChangeListenerInterface(), null, null, false);
            collectionDetailFragment.setFragmentChangeListenerInterface(currentFragment.getFragmentChangeListenerInterface());
        } else {
            Toast.makeText(AppController.getInstance(), getString(R.string.no_downloads_text), Toast.LENGTH_SHORT).show();
        }
    }
}
