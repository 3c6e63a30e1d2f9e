/*
 * Hosts an artist's navigation stack. When its view is created it pushes an ArtistFragment as the
 * first screen, using the artistId from its arguments, and gives it mClickListener so that clicks
 * raised inside the artist pages come back here. The listener turns each ClickEvent into one of
 * three things: a pushed detail fragment, a preview playback or a song options sheet. The
 * CategoryFragment and ArtistMusicMoreFragment screens it opens get the same listener, so their
 * clicks also route here. MORE_CONTENT_CLICK stores the content, position and adapter, and
 * responseCallBack later reuses them to reopen the options sheet with the favorite state returned
 * by the server.
 */
package com.meltedor.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.meltedor.android.R;
import com.meltedor.android.activities.FooterPlayerActivity;
import com.meltedor.android.models.AlbumDataBean;
import com.meltedor.android.models.CategoryBean;
import com.meltedor.android.models.CollectionDataBean;
import com.meltedor.android.models.ContentBean;

import app.content.store.SongStore;
import app.dialogs.AppUtils;
import app.event.ClickEvent;
import app.event.ClickTracker;
import app.network.ApiResponseCallback;

import retrofit2.Response;

public class ArtistBaseFragment extends PushPopBaseFragment {

    /**
     * Read from the arguments in onCreateView and passed on unchanged; it stays null when the key
     * is absent.
     */
    private String artistId;
    /**
     * contentBean, pos and mAdapter describe the most recently opened options sheet.
     * MORE_CONTENT_CLICK sets them (CANCEL_DOWNLOAD can also replace mAdapter), and
     * responseCallBack reads them.
     */
    private ContentBean contentBean;
    private RecyclerView.Adapter<?> mAdapter;
    private int pos;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_base_artist, container, false);
        Bundle bundle = getArguments();
        if (bundle != null && bundle.containsKey("artistId")) {
            artistId = bundle.getString("artistId");
        }
        // The child receives the artist id under the same "artistId" key that was read above, so a
        // missing id reaches it as null.
        ArtistFragment fragment = new ArtistFragment();
        Bundle b = new Bundle();
        b.putString("artistId", artistId);
        fragment.setClickListener(mClickListener);
        fragment.setArguments(b);
        pushFragment(ArtistFragment.class.getName(), fragment, false,
                true, getFragmentChangeListenerInterface(), null, null, false);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The root fragment is always told it is visible, whatever value of isVisibleToUser this
        // fragment received.
        if (this.getRootFragment() != null)
            this.getRootFragment().setUserVisibleHint(true);
    }

    private ApiResponseCallback responseCallBack = new ApiResponseCallback<AlbumDataBean>() {
        @Override
        public void onErrorResponse(Response apiResponse) {
            super.onErrorResponse(apiResponse);
        }

        @Override
        public void onSuccess(Response albumDataBeanApiResponse) {
            super.onSuccess(albumDataBeanApiResponse);
            // A response is acted on only when its request header header_tag parses to 25; any
            // other response gets only the base handling.
            if (Integer.parseInt(albumDataBeanApiResponse.raw().request().header("header_tag")) == 25) {
                CollectionDataBean bean = (CollectionDataBean) albumDataBeanApiResponse.body();
                // Any value other than "0" counts as a favorite; for example, "1" gives true.
                boolean isFav = !bean.getIsFav().equals("0");
                // Reopens the options sheet with the fields saved by MORE_CONTENT_CLICK and passes
                // this callback again, so further responses also come back here.
                utils.showSongOptionsAt(getBaseActivity(), contentBean, pos, true, mAdapter,
                        isFav, "1", responseCallBack, null);
            }
        }
    };

    private ClickTracker mClickListener = new ClickTracker() {
        @Override
        public void logClickEvent(int pos, ClickEvent clickEvent, Object... data) {
            BaseFragment fragment;
            switch (clickEvent) {
                case ALBUM_CLICK:
                    fragment = new MusicAlbumFragment();
                    Bundle bundle = new Bundle();
                    // ALBUM_CLICK expects six strings in data: album id, content type, album name,
                    // artist name, icon and description.
                    bundle.putString("albumId", (String) data[0]);
                    bundle.putString("contentType", (String) data[1]);
                    bundle.putString("albumName", (String) data[2]);
                    bundle.putString("artistName", (String) data[3]);
                    bundle.putString("albumIcon", (String) data[4]);
                    bundle.putString("albumDesc", (String) data[5]);
                    fragment.setArguments(bundle);
                    ((MusicAlbumFragment) fragment).setFragmentChangeListenerInterface(mFragmentChangeListenerInterface);
                    pushFragment(MusicAlbumFragment.class.getName(), fragment, true,
                            true, mFragmentChangeListenerInterface, null, null, false);
                    break;
                case CONTENT_CLICK:
                    ((FooterPlayerActivity) getBaseActivity()).playPreview((ContentBean) data[0]);
                    break;
                case MORE_CONTENT_CLICK:
                    contentBean = (ContentBean) data[0];
                    // Saves the row position into the field for responseCallBack; inside this
                    // method, a plain pos means the parameter.
                    ArtistBaseFragment.this.pos = pos;
                    // When data[2] is null, the adapter from an earlier click is kept.
                    if (data[2] != null) {
                        mAdapter = (RecyclerView.Adapter) data[2];
                    }
                    // Here the favorite state comes from the local SongStore; responseCallBack
                    // instead uses the isFav value returned by the server.
                    boolean isFav = SongStore.isSongFav(contentBean.getPrimaryId(), contentBean.getContentType());
                    utils.showSongOptionsAt(getBaseActivity(), contentBean, pos, true,
                            mAdapter, isFav, "1", responseCallBack, null);
                    break;
                case MORE_ALBUM_CLICK:
                    fragment = new CategoryFragment();
                    ((CategoryFragment) fragment).setClickListener(mClickListener);
                    Bundle groupBundle = new Bundle();
                    groupBundle.putParcelable("categoryBean", (CategoryBean) data[0]);
                    groupBundle.putBoolean("isFromArtist", true);
                    groupBundle.putBoolean("isFixed", false);
                    groupBundle.putString("artistId", (String) data[1]);
                    fragment.setArguments(groupBundle);
                    pushFragment(CategoryFragment.class.getName(), fragment, true,
                            true, getFragmentChangeListenerInterface(), null, null, false);
                    break;
                case MORE_CLICK:
                    fragment = new ArtistMusicMoreFragment();
                    ((ArtistMusicMoreFragment) fragment).setClickListener(mClickListener);
                    bundle = new Bundle();
                    bundle.putParcelable("categoryBean", (CategoryBean) data[0]);
                    bundle.putBoolean("isFromArtist", true);
                    bundle.putBoolean("isFixed", false);
                    bundle.putString("artistId", (String) data[1]);
                    fragment.setArguments(bundle);
                    pushFragment(ArtistMusicMoreFragment.class.getName(), fragment, true,
                            true, getFragmentChangeListenerInterface(), null, null, false);
                    break;
                case AGENDA_CLICK:
                    fragment = new AgendaDetailFragment();
                    Bundle argu = new Bundle();
                    argu.putParcelable("content", (ContentBean) data[0]);
                    fragment.setArguments(argu);
                    pushFragment(AgendaDetailFragment.class.getName(), fragment, true, true,
                            getFragmentChangeListenerInterface(), (View) data[1], "image", false);
                    break;
                case CANCEL_DOWNLOAD:
                    ContentBean bean = (ContentBean) data[0];
                    String contentId = bean.getPrimaryId();
                    // Follows the same keep-previous-adapter rule; here pos is the parameter, not
                    // the field that MORE_CONTENT_CLICK stored.
                    if (data[1] != null) {
                        mAdapter = (RecyclerView.Adapter) data[1];
                    }
                    AppUtils.cancelDownload(contentId, bean, pos, mAdapter);
                    break;
                default:
                    break;
            }
        }
    };
}
