package com.meltedor.android.fragments;

import static com.meltedor.android.AppDriver.viewText;
import static com.meltedor.android.AppDriver.waitUntil;

import com.google.android.material.tabs.TabLayout;
import com.meltedor.android.activities.HomeActivity;
import com.meltedor.android.models.CategoryBean;

import java.util.ArrayList;

/** The screens the home tabs push, for the browse, album, artist and agenda tests. */
final class HomeScreens {

    private HomeScreens() {
    }

    /** A first page of n items of the category, as a server with pages of n would send it. */
    static CategoryBean firstPage(CategoryBean all, int n) {
        CategoryBean page = new CategoryBean();
        page.setCategoryId(all.getCategoryId());
        page.setCategoryName(all.getCategoryName());
        page.setContentType(all.getContentType());
        page.setCategoryType(all.getCategoryType());
        page.setIsPlaylistCat(all.getIsPlaylistCat());
        page.setTotalCount(all.getTotalCount());
        page.setCurrentCount(String.valueOf(n));
        if (all.getAlbums() != null) page.setAlbums(new ArrayList<>(all.getAlbums().subList(0, n)));
        if (all.getArtists() != null) page.setArtists(new ArrayList<>(all.getArtists().subList(0, n)));
        if (all.getSearchDataList() != null) page.setSearchDataList(new ArrayList<>(all.getSearchDataList().subList(0, n)));
        return page;
    }

    /** Taps the tab of that name, as a finger on its tab view does. */
    static void selectTab(TabLayout tabs, String name) {
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (name.contentEquals(tabs.getTabAt(i).getText())) tabs.getTabAt(i).view.performClick();
        }
    }

    /** The screen on top of the current tab; inside an artist page, the artist page's own top. */
    static BaseFragment top(HomeActivity home) {
        BaseFragment top = home.getCurrentFragment().getStacks().get(0);
        return top instanceof ArtistBaseFragment && !((ArtistBaseFragment) top).getStacks().isEmpty() ? ((ArtistBaseFragment) top).getStacks().get(0) : top;
    }

    /** Waits until a screen of the given class is on top of the current tab and shows the text. */
    static <T extends BaseFragment> T waitFor(HomeActivity home, Class<T> screen, String text) {
        waitUntil(text + " on " + screen.getSimpleName(), () -> screen.isInstance(top(home)) && top(home).getView() != null
                && viewText(top(home).getView()).contains(text));
        return screen.cast(top(home));
    }
}
