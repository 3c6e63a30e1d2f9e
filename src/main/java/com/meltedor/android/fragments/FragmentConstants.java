/*
 * Fully qualified class-name strings for fragments in this package, one public constant each, all
 * with distinct values. Each value must match a real class name letter for letter. The compiler
 * does not check these strings, so renaming or moving a fragment class means editing its string
 * here by hand. Several constant names differ from the class they hold, so callers should go by
 * the value, not the name.
 */
package com.meltedor.android.fragments;

/**
 * Holds only static string constants; nothing here is computed at runtime.
 */
public class FragmentConstants {

    public static final String LOGIN_FRAGMENT = "com.meltedor.android.fragments.LoginFragment";
    public static final String PACK_LIST_FRAGMENT = "com.meltedor.android.fragments.PackListFragment";
    public static final String PACK_DETAIL_FRAGMENT = "com.meltedor.android.fragments.PackDetailFragment";
    public static final String MEDIA_DASHBOARD_FRAGMENT = "com.meltedor.android.fragments.MediaDashboardFragment";
    /**
     * Names CategoryFragment, which is a different class from the CategoryTabFragment and
     * CategoryDetailFragment named further down.
     */
    public static final String CATEGORY_FRAGMENT="com.meltedor.android.fragments.CategoryFragment";
    public static final String OTP_FRAGMENT = "com.meltedor.android.fragments.OTPFragment";
    public static final String SEARCH_FRAGMENT = "com.meltedor.android.fragments.SearchFragment";
    public static final String SEARCH_MORE_FRAGMENT = "com.meltedor.android.fragments.SearchMoreFragment";
    public static final String PAYMENT_STATUS_FRAGMENT = "com.meltedor.android.fragments.PaymentStatusFragment";

    /**
     * Matches the ExploreDashboardFragment class in this package.
     */
    public static final String EXPLORE_DASHBOARD_FRAGMENT = "com.meltedor.android.fragments.ExploreDashboardFragment";
    public static final String COLLECTION_DASHBOARD_FRAGMENT = "com.meltedor.android.fragments.CollectionDashboardFragment";
    public static final String AGENDA_FRAGMENT = "com.meltedor.android.fragments.AgendaFragment";
    public static final String AGENDA_DETAIL_FRAGMENT = "com.meltedor.android.fragments.AgendaDetailFragment";
    public static final String ARTIST_FRAGMENT = "com.meltedor.android.fragments.ArtistFragment";
    public static final String ARTIST_MUSIC_MORE_FRAGMENT = "com.meltedor.android.fragments.ArtistMusicMoreFragment";
    /**
     * The value is CategoryTabFragment, not a class named after the constant.
     */
    public static final String EXPLORE_CATEGORY_FRAGMENT = "com.meltedor.android.fragments.CategoryTabFragment";
    /**
     * The value is CategoryDetailFragment.
     */
    public static final String EXPLORE_CATEGORY_DATA_FRAGMENT ="com.meltedor.android.fragments.CategoryDetailFragment";
    public static final String COLLECTION_BASE_FRAGMENT = "com.meltedor.android.fragments.CollectionBaseFragment";
    public static final String EXPLORE_BASE_FRAGMENT = "com.meltedor.android.fragments.ExploreBaseFragment";
    public static final String MUSIC_BASE_FRAGMENT = "com.meltedor.android.fragments.MusicBaseFragment";
    public static final String VIDEO_ALBUM_FRAGMENT = "com.meltedor.android.fragments.VideoAlbumFragment";
    public static final String MUSIC_ALBUM_FRAGMENT = "com.meltedor.android.fragments.MusicAlbumFragment";
    public static final String COLLECTION_CATEGORY_FRAGMENT = "com.meltedor.android.fragments.CollectionCategoryFragment";
    public static final String RADIO_BASE_FRAGMENT = "com.meltedor.android.fragments.RadioBaseFragment";
    public static final String VIDEO_BASE_FRAGMENT = "com.meltedor.android.fragments.VideoBaseFragment";
    public static final String ARTIST_BASE_FRAGMENT = "com.meltedor.android.fragments.ArtistBaseFragment";
    public static final String RADIO_DASHBOARD_FRAGMENT = "com.meltedor.android.fragments.RadioDashboardFragment";
    public static final String RADIO_DETAIL_FRAGMENT = "com.meltedor.android.fragments.RadioDetailFragment";
    public static final String COLLECTION_DETAIL_FRAGMENT = "com.meltedor.android.fragments.CollectionDetailFragment";
    /**
     * Matches the ExploreMoreFragment class in this package.
     */
    public static final String EXPLORE_MORE_FRAGMENT = "com.meltedor.android.fragments.ExploreMoreFragment";
    /**
     * The value is SettingListFragment.
     */
    public static final String SETTING_FRAGMENT = "com.meltedor.android.fragments.SettingListFragment";
    public static final String CHANGE_PACK_LIST_FRAGMENT = "com.meltedor.android.fragments.ChangePackListFragment";
    public static final String SETTING_REPORT_FRAGMENT = "com.meltedor.android.fragments.SettingReportFragment";
    public static final String TAB_FRAGMENT = "com.meltedor.android.fragments.TabFragment";

}
