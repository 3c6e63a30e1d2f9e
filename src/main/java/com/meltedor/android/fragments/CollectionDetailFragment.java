/*
 * Shows one category of a user's collection as a list with alphabet section headers, an index bar
 * and a search box; the category is the "catType" string read into categoryType. loadData fills
 * collectionDataBean either from a local store (types "1" to "7") or from a network request
 * answered in responseCallBack. updateContentList copies that data into contentList, and
 * showContent builds a new adapter, plus section decoration where it applies. Search writes a
 * filtered copy into contentList, and taps on rows come back through mListener. The inherited
 * isCreated flag separates the first load, done in bindViews, from later reloads in
 * setUserVisibleHint.
 */
package com.meltedor.android.fragments;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.meltedor.android.R;
import com.meltedor.android.activities.FooterPlayerActivity;
import com.meltedor.android.models.CollectionDataBean;
import com.meltedor.android.models.ContentBean;
import com.meltedor.android.models.RadioDataBean;
import com.meltedor.android.player.music.MusicPlaybackManager;
import com.meltedor.android.widgets.AlphabetListScroll.IndexFastScrollRecyclerView;
import com.meltedor.android.widgets.AlphabetListScroll.SectionItemDecoration;
import com.meltedor.android.widgets.EditText.IntroBookRegularEditText;
import com.meltedor.android.widgets.TextView.IntroBoldRegularTextView;

import app.adapters.CollectionContentAdapter;
import app.content.store.AlbumRepository;
import app.content.store.ArtistRepository;
import app.content.store.PlaylistRepository;
import app.content.store.RadioStore;
import app.content.store.SongDownloadManager;
import app.content.store.SongStore;
import app.event.ClickTracker;
import app.network.ApiClient;
import app.network.ApiResponseCallback;
import app.network.ApiService;
import app.prefs.Preferences;
import app.dialogs.AppUtils;

import retrofit2.Call;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.List;

public class CollectionDetailFragment extends BaseFragment {

    /**
     * categoryType picks the data source, the search field, the section field and the title
     * string, and nearly every method switches on it. categoryName is shown in the header and
     * inside the title text.
     */
    private String categoryType, categoryName;
    private Bundle argBundle;
    /**
     * collectionDataBean keeps the full, unfiltered list. contentList is what the screen shows: a
     * copy after loading, a new filtered list during search, or the collection's own list object
     * once the search box is cleared.
     */
    private CollectionDataBean collectionDataBean;
    private ArrayList<ContentBean> contentList = new ArrayList<>();
    private IndexFastScrollRecyclerView mRecyclerView;
    private IntroBoldRegularTextView tvNoData, tvCategory, textView;
    private IntroBookRegularEditText editTextSearch;
    private CollectionContentAdapter mAdapter;
    private SectionItemDecoration sectionItemDecoration;
    /**
     * Row of the last item whose options menu was opened. The tag 29 and tag 25 responses in
     * responseCallBack act on this row later.
     */
    private int pos;

    /**
     * Passed to each new CollectionContentAdapter. For these tags, contentObjs[0] is the row's
     * ContentBean and contentObjs[1] is its category type string.
     */
    private ClickTracker mListener = (position, tag, contentObjs) -> {

        switch (tag) {

            case MORE_CONTENT_CLICK:

                // Saved before the options menu opens, because the menu's network replies arrive
                // later and only carry the request tag, not the row.
                pos = position;
                ContentBean bean = (ContentBean) contentObjs[0];
                String label = (String) contentObjs[1];
                boolean isFavourite;
                switch (label) {

                    case "1":

                        isFavourite = SongStore.isSongFav(bean.getPrimaryId(), "1");
                        utils.showSongOptionsAt(getBaseActivity(), bean, pos, true, mAdapter, isFavourite, "1", this.responseCallBack, null);
                        break;

                    case "2":

                        isFavourite = SongStore.isSongFav(bean.getPrimaryId(), "2");
                        utils.showSongOptionsAt(getBaseActivity(), bean, position, true, mAdapter, isFavourite, "2", this.responseCallBack, null);
                        break;

                    // Downloaded items of type "7" are checked and shown as type "1" songs, the
                    // same as favourite audio.
                    case "7":

                        isFavourite = SongStore.isSongFav(bean.getPrimaryId(), "1");
                        utils.showSongOptionsAt(getBaseActivity(), bean, position, true, mAdapter, isFavourite, "1", this.responseCallBack, null);
                        break;

                }
                break;

            case CANCEL_DOWNLOAD:

                // The row position and the adapter are passed on so that the row can be updated in
                // place.
                ContentBean downloadBean = (ContentBean) contentObjs[0];
                AppUtils.cancelDownload(downloadBean.getPrimaryId(), downloadBean, position, mAdapter);
                break;

            case CONTENT_CLICK:

                // Every tap that plays or navigates closes the soft keyboard first, so it does not
                // stay open over the new screen.
                hideKeyboard();
                ContentBean bean2 = (ContentBean) contentObjs[0];
                String type = (String) contentObjs[1];

                switch (type) {

                    // Requires the host activity to be a FooterPlayerActivity; any other host
                    // makes this cast throw ClassCastException.
                    case "1":
                    case "7":

                        ((FooterPlayerActivity) getBaseActivity()).playPreview(bean2);
                        break;

                    case "2":

                        ((FooterPlayerActivity) getBaseActivity()).playPreviewVideo(bean2);
                        break;

                    case "3":

                        MusicAlbumFragment albumFragment = new MusicAlbumFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("albumId", bean2.getAlbumId());
                        bundle.putString("contentType", "1");
                        bundle.putString("albumName", bean2.getAlbumName());
                        bundle.putString("artistName", bean2.getArtistName());
                        bundle.putString("albumIcon", bean2.getImageUrlThumbnail());
                        bundle.putString("albumDesc", bean2.getAlbumDesc());
                        albumFragment.setArguments(bundle);
                        albumFragment.setFragmentChangeListenerInterface(mFragmentChangeListenerInterface);
                        if (getBaseActivity() != null && getBaseActivity().getCurrentFragment() != null) {
                            getBaseActivity().getCurrentFragment().pushFragment(MusicAlbumFragment.class.getName(), albumFragment, true, true, mFragmentChangeListenerInterface, null, null, false);
                        }
                        break;

                    // Types "4" and "9" both list artists, so both open the artist screen with
                    // only the artist id.
                    case "4":
                    case "9":

                        ArtistBaseFragment artistBaseFragment = new ArtistBaseFragment();
                        Bundle artistBundle = new Bundle();
                        artistBundle.putString("artistId", bean2.getArtistId());
                        artistBaseFragment.setArguments(artistBundle);
                        artistBaseFragment.setFragmentChangeListenerInterface(mFragmentChangeListenerInterface);
                        if (getBaseActivity() != null && getBaseActivity().getCurrentFragment() != null) {
                            getBaseActivity().getCurrentFragment().pushFragment(ArtistBaseFragment.class.getName(), artistBaseFragment, true, true, mFragmentChangeListenerInterface, null, null, false);
                        }
                        break;

                    case "5":

                        // If the tapped radio matches the radio already held by
                        // MusicPlaybackManager, autoplay is turned off and the current data is
                        // kept. Otherwise a new RadioDataBean is built from the row, with autoplay
                        // on. The detail screen opens in both cases.
                        if (MusicPlaybackManager.getInstance().getRadioData() != null &&
                                MusicPlaybackManager.getInstance().getRadioData().getRadioId().equals(((ContentBean) contentObjs[0]).getRadioId())) {
                            MusicPlaybackManager.getInstance().setAutoPlay(false);
                        } else {
                            MusicPlaybackManager.getInstance().setAutoPlay(true);
                            RadioDataBean radioDataBean = new RadioDataBean();
                            ContentBean bean1 = (ContentBean) contentObjs[0];
                            radioDataBean.setRadioId(bean1.getRadioId());
                            radioDataBean.setFavouriteCount(bean1.getFavCount());
                            // The radio name is taken from the row's radio description, the same
                            // field used for sorting into sections and for search.
                            radioDataBean.setRadioName(bean1.getRadioDesc());
                            radioDataBean.setImageUrlThumbnail(bean1.getImageUrlThumbnail());
                            MusicPlaybackManager.getInstance().setRadioData(radioDataBean);
                        }
                        MusicPlaybackManager.getInstance().setAdPlaying(false);
                        RadioDetailFragment radioDetailFragment = new RadioDetailFragment();
                        if (getBaseActivity() != null && getBaseActivity().getCurrentFragment() != null) {
                            getBaseActivity().getCurrentFragment().pushFragment(RadioDetailFragment.class.getName(), radioDetailFragment, true, true, getFragmentChangeListenerInterface(), null, null, false);
                        }
                        break;

                    case "6":
                    case "8":

                        // Playlists (types "6" and "8") reuse the album screen: the playlist id
                        // and title go in as albumId and albumName, and the category type is
                        // added. isUserPlaylist falls back to "0" when the row has none.
                        MusicAlbumFragment fragment = new MusicAlbumFragment();
                        Bundle bundle2 = new Bundle();
                        bundle2.putString("categoryType", type);
                        bundle2.putString("albumId", bean2.getPlaylistId());
                        bundle2.putString("contentType", "1");
                        bundle2.putString("albumName", bean2.getPlaylistTitle());
                        bundle2.putString("artistName", bean2.getArtistName());
                        bundle2.putString("albumIcon", bean2.getImageUrlThumbnail());
                        bundle2.putString("albumDesc", bean2.getAlbumDesc());
                        bundle2.putString("isUserPlaylist", bean2.getIsUserPlaylist() != null ? bean2.getIsUserPlaylist() : "0");
                        fragment.setArguments(bundle2);
                        fragment.setFragmentChangeListenerInterface(mFragmentChangeListenerInterface);
                        if (getBaseActivity() != null && getBaseActivity().getCurrentFragment() != null) {
                            getBaseActivity().getCurrentFragment().pushFragment(MusicAlbumFragment.class.getName(), fragment, true, true, mFragmentChangeListenerInterface, null, null, false);
                        }
                        break;
                }
                break;
            default:
                break;
        }
    };

    // Decides where an alphabet section starts and which letter heads it.
    private SectionItemDecoration.SectionHeaderProvider buildSectionCallback(List<ContentBean> beans) {
        // categoryType is read each time a row is checked, not when the provider is built. Both
        // methods use the same field per category: title for "1", "2", "7" and any unknown type,
        // album name for "3", artist name for "4" and "9", radio description for "5", playlist
        // title for "6" and "8".
        return new SectionItemDecoration.SectionHeaderProvider() {

            @Override
            public boolean isSectionStart(int position) {

                switch (categoryType) {

                    case "7":
                    case "1":
                    case "2":
                        // Row 0 always opens a section. Any other row compares its first character
                        // with the previous row's, as returned by AppUtils.charAtOrSpace, and
                        // isDifferentSection decides whether they differ.
                        return position == 0
                                || isDifferentSection(AppUtils.charAtOrSpace(beans.get(position).getTitle(), 0, true),
                                AppUtils.charAtOrSpace(beans.get(position - 1).getTitle(), 0, true));

                    case "3":
                        return position == 0
                                || isDifferentSection(AppUtils.charAtOrSpace(beans.get(position).getAlbumName(), 0, true),
                                AppUtils.charAtOrSpace(beans.get(position - 1).getAlbumName(), 0, true));

                    case "9":
                    case "4":
                        return position == 0
                                || isDifferentSection(AppUtils.charAtOrSpace(beans.get(position).getArtistName(), 0, true),
                                AppUtils.charAtOrSpace(beans.get(position - 1).getArtistName(), 0, true));

                    case "5":
                        return position == 0
                                || isDifferentSection(AppUtils.charAtOrSpace(beans.get(position).getRadioDesc(), 0, true),
                                AppUtils.charAtOrSpace(beans.get(position - 1).getRadioDesc(), 0, true));

                    case "8":
                    case "6":
                        return position == 0
                                || isDifferentSection(AppUtils.charAtOrSpace(beans.get(position).getPlaylistTitle(), 0, true),
                                AppUtils.charAtOrSpace(beans.get(position - 1).getPlaylistTitle(), 0, true));

                    default:
                        return position == 0
                                || isDifferentSection(AppUtils.charAtOrSpace(beans.get(position).getTitle(), 0, true),
                                AppUtils.charAtOrSpace(beans.get(position - 1).getTitle(), 0, true));
                }
            }

            @Override
            public CharSequence getSectionTitle(int position) {

                String val;
                switch (categoryType) {

                    case "9":
                    case "4": {

                        val = beans.get(position).getArtistName();
                    }
                    break;

                    case "3": {

                        val = beans.get(position).getAlbumName();
                    }
                    break;

                    case "7":
                    case "2":
                    case "1": {

                        val = beans.get(position).getTitle();
                    }
                    break;

                    case "6":
                    case "8": {

                        val = beans.get(position).getPlaylistTitle();
                    }
                    break;

                    case "5": {

                        val = beans.get(position).getRadioDesc();
                    }
                    break;

                    default: {

                        val = beans.get(position).getTitle();
                    }
                }
                // Example: an item titled "Blue" gets header "B". An item whose first character
                // fails AppUtils.isUpperCaseLetter gets "#", so all such items share one header.
                String firstLetter = String.valueOf(AppUtils.charAtOrSpace(val, 0, true));
                return AppUtils.isUpperCaseLetter(firstLetter) ? firstLetter : "#";
            }
        };
    }

    /**
     * Adds to the given list and never clears it, so the caller passes an empty list. The match is
     * a case-insensitive substring test, so every item's album name must be non-null.
     */
    private void filterByAlbum(CollectionDataBean collectionDataBean, ArrayList<ContentBean> contentList, String key) {
        for (ContentBean bean : collectionDataBean.getContentList()) {
            if (bean.getAlbumName().toLowerCase().contains(key.toLowerCase())) {
                contentList.add(bean);
            }
        }
    }

    /**
     * First call (isCreated false): a non-empty list is copied in and shown, and an empty or null
     * list shows the no-data text. Later calls: a non-empty list is copied in and either shown for
     * the first time or pushed to the existing adapter. An empty or null list presses back after
     * 500 ms, so a collection emptied on reload closes this screen.
     */
    private void updateContentList(ArrayList<ContentBean> contentList) {

        if (!isCreated) {

            if (contentList != null && !contentList.isEmpty()) {
                // The items are copied into the field's list rather than replacing the field, so
                // that object stays the one later operations work on.
                this.contentList.clear();
                this.contentList.addAll(contentList);
                showContent(this.contentList, false);
            } else {
                mRecyclerView.setVisibility(View.GONE);
                tvNoData.setVisibility(View.VISIBLE);
            }
            // Set even when the first list is empty, so every later load takes the reload branches
            // below.
            isCreated = true;

        } else if (contentList != null && !contentList.isEmpty()) {

            this.contentList.clear();
            this.contentList.addAll(contentList);
            // An adapter exists only if an earlier showContent got a non-empty list. Without one,
            // the list is built now.
            if (mAdapter == null)
                showContent(this.contentList, false);
            else
                mAdapter.notifyDataSetChanged();

        } else

            new Handler().postDelayed(() -> getBaseActivity().onBackPressed(), 500);
    }

    /**
     * A letter starts a new section whenever it differs from the previous character. A non-letter
     * starts one only when the previous character was a letter, so all non-letters stay in one "#"
     * run. Traces: 'A' then 'B' gives true; '1' then '3' gives false; 'C' then '5' gives true.
     */
    private boolean isDifferentSection(char current, char previous) {
        return !AppUtils.isUpperCaseLetter(String.valueOf(current)) ?
                (AppUtils.isUpperCaseLetter(String.valueOf(current)) || AppUtils.isUpperCaseLetter(String.valueOf(previous))) :

                current != previous;
    }

    private TextWatcher textChangeListener = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        }

        // Runs after every edit. Non-blank text filters again at once; blank text brings back the
        // full list in normal mode, which restores section headers and the index bar.
        @Override
        public void afterTextChanged(Editable editable) {

            String str = editable.toString().trim();
            if (!str.isEmpty())
                applySearch();
            else {
                // This shares the collection's list object instead of copying it.
                contentList = collectionDataBean.getContentList();
                showContent(contentList, false);
            }
        }
    };

    private TextView.OnEditorActionListener enterEditorActionListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {

            // Only the keyboard search action is handled. Returning false leaves the event
            // unconsumed for other handling.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editTextSearch.getWindowToken(), 0);

                // The text watcher has already filtered for the current text, so this applies the
                // same search again. Blank text is reset to "", which fires the watcher and
                // restores the full list.
                if (!editTextSearch.getText().toString().trim().isEmpty()) {
                    applySearch();
                } else
                    editTextSearch.setText("");
            }
            return false;
        }
    };

    /**
     * categoryType must be set before this runs, because updateTitleText switches on it, and a
     * switch on a null String throws NullPointerException.
     */
    private void bindViews(View view) {

        mRecyclerView = (IndexFastScrollRecyclerView) view.findViewById(R.id.rv_content);
        tvNoData = (IntroBoldRegularTextView) view.findViewById(R.id.tv_no_result);
        tvCategory = (IntroBoldRegularTextView) view.findViewById(R.id.tv_category_name);
        textView = (IntroBoldRegularTextView) view.findViewById(R.id.text_view);
        editTextSearch = (IntroBookRegularEditText) view.findViewById(R.id.edit_text_search);
        // The listeners are attached before loadData, so the search box is live as soon as a list
        // appears.
        editTextSearch.addTextChangedListener(textChangeListener);
        editTextSearch.setOnEditorActionListener(enterEditorActionListener);

        tvCategory.setText(categoryName);
        updateTitleText();
        // Data loads here only before the first load has completed. After that,
        // setUserVisibleHint(true) reloads it while isCreated is set.
        if (!isCreated)
            loadData();
    }

    /**
     * Same contract as filterByAlbum, matching on artist name, which must be non-null for every
     * item.
     */
    private void filterByArtist(CollectionDataBean collectionDataBean, ArrayList<ContentBean> contentList, String key) {

        for (ContentBean bean : collectionDataBean.getContentList()) {
            if (bean.getArtistName().toLowerCase().contains(key.toLowerCase())) {
                contentList.add(bean);
            }
        }
    }

    /**
     * Same contract as filterByAlbum, matching on title, which must be non-null for every item.
     */
    private void filterByTitle(CollectionDataBean collectionDataBean, ArrayList<ContentBean> contentList, String key) {
        for (ContentBean bean : collectionDataBean.getContentList()) {
            if (bean.getTitle().toLowerCase().contains(key.toLowerCase())) {
                contentList.add(bean);
            }
        }
    }

    /**
     * Same contract as filterByAlbum, matching on playlist title, which must be non-null for every
     * item.
     */
    private void filterByPlaylist(CollectionDataBean collectionDataBean, ArrayList<ContentBean> contentList, String key) {

        for (ContentBean bean : collectionDataBean.getContentList()) {
            if (bean.getPlaylistTitle().toLowerCase().contains(key.toLowerCase())) {
                contentList.add(bean);
            }
        }
    }

    /**
     * Same contract as filterByAlbum, matching on radio description, which must be non-null for
     * every item.
     */
    private void filterByRadio(CollectionDataBean collectionDataBean, ArrayList<ContentBean> contentList, String key) {

        for (ContentBean bean : collectionDataBean.getContentList()) {
            if (bean.getRadioDesc().toLowerCase().contains(key.toLowerCase())) {
                contentList.add(bean);
            }
        }
    }

    private void hideKeyboard() {
        // Each link in the chain is checked, so this does nothing when there is no activity, no
        // focused view or no window token.
        if (getBaseActivity() != null && getBaseActivity().getCurrentFocus() != null && getBaseActivity().getCurrentFocus().getWindowToken() != null) {
            InputMethodManager imm = (InputMethodManager) getBaseActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getBaseActivity().getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Types "1" to "7" load at once from local stores: each wraps its list in a new
     * CollectionDataBean and hands it to updateContentList. Types "8", "9" and any other value
     * send a request with code 21 and return. Those lists arrive later through
     * responseCallBack.onSuccess, which calls the same updateContentList.
     */
    private void loadData() {

        ApiService service;
        Call call;

        switch (categoryType) {

            case "1": {

                collectionDataBean = new CollectionDataBean();
                // Types "1" and "2" read from the same store method, told apart by the type
                // string.
                collectionDataBean.setContentList(SongStore.getFavSongBeans("1"));
                updateContentList(collectionDataBean.getContentList());

                return;
            }

            case "2": {

                collectionDataBean = new CollectionDataBean();
                collectionDataBean.setContentList(SongStore.getFavSongBeans("2"));
                updateContentList(collectionDataBean.getContentList());

                return;
            }

            case "3": {

                collectionDataBean = new CollectionDataBean();
                collectionDataBean.setContentList(AlbumRepository.getFavoriteContents());
                updateContentList(collectionDataBean.getContentList());

                return;
            }

            case "4": {

                collectionDataBean = new CollectionDataBean();
                collectionDataBean.setContentList(ArtistRepository.getFavoriteContents());
                updateContentList(collectionDataBean.getContentList());
                return;
            }

            case "5": {

                collectionDataBean = new CollectionDataBean();
                collectionDataBean.setContentList(RadioStore.getFavRadioBeans());
                updateContentList(collectionDataBean.getContentList());

                return;
            }

            case "6": {

                collectionDataBean = new CollectionDataBean();
                collectionDataBean.setContentList(PlaylistRepository.getFavoritePlaylistBeans());
                updateContentList(collectionDataBean.getContentList());

                return;
            }

            case "7": {

                collectionDataBean = new CollectionDataBean();
                // Type "7" lists downloaded content rather than favourites.
                collectionDataBean.setContentList(SongDownloadManager.getDownloadedContents());
                updateContentList(collectionDataBean.getContentList());

                return;
            }

            case "8": {

                // Types "8" and "9" fetch lists from the server ("get_top_playlist" and
                // "get_all_artist") instead of the user's saved items.
                service = ApiClient.createService(getBaseActivity(), false, false, false);
                call = service.getCollectionSongs(21, "get_top_playlist",
                        Preferences.getInstance(getBaseActivity()).getString("appKey"),
                        Preferences.getInstance(getBaseActivity()).getString("userId"),
                        "1", Preferences.getInstance(getBaseActivity()).getString("sessionId"),
                        Preferences.getInstance(getBaseActivity()).getString("langId", "1"));

                call.enqueue(responseCallBack);

                return;
            }

            case "9": {

                service = ApiClient.createService(getBaseActivity(), false, false, false);
                call = service.getCollectionSongs(21, "get_all_artist",
                        Preferences.getInstance(getBaseActivity()).getString("appKey"),
                        Preferences.getInstance(getBaseActivity()).getString("userId"),
                        "1", Preferences.getInstance(getBaseActivity()).getString("sessionId"),
                        Preferences.getInstance(getBaseActivity()).getString("langId", "1"));

                call.enqueue(responseCallBack);

                return;
            }

            default:

                service = ApiClient.createService(getBaseActivity(), false, false, false);
                // Any other type asks for that collection by passing categoryType as the final
                // argument.
                call = service.getFavourites(21, "retrieve_collection_specific",
                        Preferences.getInstance(getBaseActivity()).getString("appKey"),
                        Preferences.getInstance(getBaseActivity()).getString("userId"),
                        "1", Preferences.getInstance(getBaseActivity()).getString("sessionId"),
                        Preferences.getInstance(getBaseActivity()).getString("langId", "1"),
                        "0", categoryType);

                call.enqueue(responseCallBack);
        }
    }

    /**
     * Builds a new list on each call, so collectionDataBean keeps the full data for the next
     * search. The field is chosen by category, as for section headers. Example: type "5" with
     * query "ro" keeps items whose radio description contains "ro" in any case. showContent
     * ignores an empty list, so the visibility switch here is what shows the no-data text when
     * nothing matches.
     */
    private void applySearch() {

        String searchQuery = editTextSearch.getText().toString().trim();
        contentList = new ArrayList<>();
        switch (categoryType) {

            case "2":
            case "7":
            case "1": {

                filterByTitle(collectionDataBean, contentList, searchQuery);
            }
            break;

            case "3": {

                filterByAlbum(collectionDataBean, contentList, searchQuery);
            }
            break;

            case "9":
            case "4": {

                filterByArtist(collectionDataBean, contentList, searchQuery);
            }
            break;

            case "5": {

                filterByRadio(collectionDataBean, contentList, searchQuery);
            }
            break;

            case "6":
            case "8": {

                filterByPlaylist(collectionDataBean, contentList, searchQuery);
            }
            break;

            default: {

                for (ContentBean bean : collectionDataBean.getContentList()) {

                    if (bean.getTitle().toLowerCase().contains(searchQuery.toLowerCase())) {
                        contentList.add(bean);
                    }
                }
            }
        }
        if (contentList.isEmpty()){

            mRecyclerView.setVisibility(View.GONE);
            tvNoData.setVisibility(View.VISIBLE);
        }else{

            mRecyclerView.setVisibility(View.VISIBLE);
            tvNoData.setVisibility(View.GONE);
        }
        // Search mode adds no section decoration and hides the index bar, because headers are
        // built for the full list.
        showContent(contentList, true);
    }

    private void updateTitleText() {

        // Types "8" and "9" use the category_kisom_text string. All other types use
        // favourite_text. Both are formatted with categoryName.
        switch (categoryType) {

            case "8":
            case "9": {

                textView.setText(getBaseActivity().getResources().getString(R.string.category_kisom_text, categoryName));
            }
            break;

            default: {

                textView.setText(getBaseActivity().getResources().getString(R.string.favourite_text, categoryName));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume goes through setUserVisibleHint, which reloads the list once the first load
        // is done.
        setUserVisibleHint(true);
    }

    /**
     * Each request must carry a numeric "header_tag" header, because every handler here parses it
     * with Integer.parseInt, which throws on a missing or non-numeric value. The tags used are 21
     * for a list load, 29 for removing a row and 25 for a favourite-status reply.
     */
    private ApiResponseCallback responseCallBack = new ApiResponseCallback() {

        @Override
        public void onFailure(Call apiCall, Throwable throwable) {
            super.onFailure(apiCall, throwable);

            int value = Integer.parseInt(apiCall.request().header("header_tag"));
            // A failed list load leaves the screen only while the base class's isRendered flag is
            // false and the activity still exists.
            if (value == 21 && !isRendered && getBaseActivity() != null) {
                getBaseActivity().onBackPressed();
            }
        }

        @Override
        public void onErrorResponse(Response apiResponse) {
            super.onErrorResponse(apiResponse);
            int val = Integer.parseInt(apiResponse.raw().request().header("header_tag"));
        }

        @Override
        public void onExtra(Object... params) {
            // params[0] must be a boxed int, because the cast throws for any other type.
            int reqCode = (int) params[0];
            super.onExtra(reqCode);

            // In downloads (type "7"), a tag 29 signal with nothing left in the list closes the
            // screen.
            if (reqCode == 29 && categoryType.equals("7") && contentList.isEmpty()) {
                getBaseActivity().onBackPressed();
            }
        }

        @Override
        public void onSuccess(Response successResponse) {
            super.onSuccess(successResponse);

            int reqCode = Integer.parseInt(successResponse.raw().request().header("header_tag"));
            switch (reqCode) {
                case 21:

                    // Replaces the whole collection, so a later search filters the new data.
                    collectionDataBean = (CollectionDataBean) successResponse.body();
                    updateContentList(collectionDataBean.getContentList());

                    break;
                case 29:

                    // Downloads handle tag 29 in onExtra instead. For other types, the row at pos
                    // is removed, and the screen closes once the list is empty.
                    if (!categoryType.equals("7")) {

                        contentList.remove(pos);
                        if (!contentList.isEmpty())
                            mAdapter.notifyDataSetChanged();
                        else
                            getBaseActivity().onBackPressed();
                    }
                    break;

                case 25:

                    CollectionDataBean favStatusBean = (CollectionDataBean) successResponse.body();
                    // Any value other than "0" counts as a favourite. The options menu is then
                    // opened again for row pos with no bean.
                    boolean isFav = !favStatusBean.getIsFav().equals("0");

                    utils.showSongOptions(getBaseActivity(), null, pos, true, mAdapter, isFav, "1", responseCallBack, null);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The layout is inflated with no parent. The arguments are read before bindViews because
        // bindViews and everything it calls depend on categoryType and categoryName.
        View view = LayoutInflater.from(getBaseActivity()).inflate(R.layout.fragment_collection_detail, null);
        argBundle = getArguments();
        if (argBundle != null) {
            if (argBundle.containsKey("catType"))
                categoryType = argBundle.getString("catType");

            if (argBundle.containsKey("catName"))
                categoryName = argBundle.getString("catName");
        }
        bindViews(view);
        return view;
    }

    /**
     * A null or empty list changes nothing here, so the caller must show the no-data state itself.
     * Each call builds a new LinearLayoutManager and CollectionContentAdapter for the given list.
     */
    protected void showContent(ArrayList<ContentBean> contentList, boolean ifSearching) {

        if (contentList != null && !contentList.isEmpty()) {

            mRecyclerView.setVisibility(View.VISIBLE);
            tvNoData.setVisibility(View.GONE);
            // A new layout manager is set on each call, along with the new adapter.
            mRecyclerView.setLayoutManager(new LinearLayoutManager(getBaseActivity()));
            mAdapter = new CollectionContentAdapter(getBaseActivity(), contentList, categoryType, mListener, ifSearching);

            // Types "8" and "9" hide the index bar and add no section headers. Every other type
            // removes the previous decoration first, so rebuilding does not stack headers.
            switch (categoryType) {

                case "9":
                case "8": {

                    mRecyclerView.setIndexBarVisibility(false);
                }
                break;

                default: {

                    mRecyclerView.removeItemDecoration(sectionItemDecoration);
                    if (!ifSearching) {
                        // Headers are computed from the contentList field, not the parameter.
                        // Every caller that is not searching passes that same list.
                        sectionItemDecoration =
                                new SectionItemDecoration(getResources().getDimensionPixelSize(R.dimen.dimen_20),
                                        true,
                                        buildSectionCallback(this.contentList));
                        mRecyclerView.addItemDecoration(sectionItemDecoration);
                    }
                    // The font is loaded from assets on every call.
                    Typeface typeface = Typeface.createFromAsset(getBaseActivity().getAssets(), "fonts/intro_book_alt_regular.otf");
                    mRecyclerView.setTypeface(typeface);
                    mRecyclerView.setIndexBarVisibility(!ifSearching);
                    mRecyclerView.setIndexTextSize(14);
                    mRecyclerView.setIndexBarColor(R.color.white);
                    mRecyclerView.setIndexBarCornerRadius(0);
                    mRecyclerView.setIndexBarTransparentValue((float) 0.4);
                    mRecyclerView.setPreviewVisibility(true);
                    mRecyclerView.setPreviewTextColor(R.color.white);
                    mRecyclerView.setPreviewColor(R.color.colorPrimary);
                    mRecyclerView.setPreviewTextSize(22);
                    mRecyclerView.setmIndexBarWidth(30);
                    mRecyclerView.setmPreviewTextSize(50);
                    mRecyclerView.setIndexBarTextColor(R.color.disabled_gray);
                    mRecyclerView.setIndexbarHighLateTextColor(R.color.colorPrimary);
                    mRecyclerView.setIndexBarHighLateTextVisibility(true);
                }
            }
            mRecyclerView.setAdapter(mAdapter);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Before the first load, bindViews does the loading. After it, each time the fragment
        // becomes visible, including every resume, the list is fetched again.
        if (isVisibleToUser && isCreated) {
            loadData();
        }
    }
}
