/*
 * Shows one category's albums, playlists or artists in a three-column grid and pages in more items
 * from the server as the user scrolls. The category arrives as a parcel in the arguments, and
 * initViews fills the heading and calls refreshList, which picks an artist or album adapter. When
 * an adapter asks for more, mLoadListener appends a null placeholder row, removes it a second
 * later and sends one of three requests chosen by isFromArtist and isFixed. Every request shares
 * responseCallBack, which dispatches on the request's header_tag: 13 replaces the whole bean,
 * while 11 and 18 append a page. After each appended page, updateLoadIndicator slides in a panel
 * showing how many items remain.
 */
package com.meltedor.android.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.LoadMoreAlbumAdapter;
import app.adapters.ArtistGridAdapter;
import app.event.ActionCallback;
import app.event.ClickTracker;
import app.network.ApiClient;
import app.network.ApiResponseCallback;
import app.prefs.Preferences;

import com.meltedor.android.R;
import com.meltedor.android.models.CategoryBean;
import com.meltedor.android.widgets.TextView.IntroBoldRegularTextView;
import com.meltedor.android.widgets.TextView.IntroBookAltRegularTextView;

import retrofit2.Call;
import retrofit2.Response;

public class CategoryFragment extends BaseFragment {
    private CategoryBean categoryBean;
    /**
     * Both flags come from the arguments and decide which endpoint fetches the next page; isFixed
     * also makes requestCategory send the stored categoryId instead of the bean's.
     */
    private boolean isFromArtist = false, isFixed = false;
    private String artistId = "", categoryId = "";
    private IntroBoldRegularTextView categoryHeading;
    private IntroBoldRegularTextView tvNoData;
    private ClickTracker mClickListener;
    /**
     * Tag of the last appended page (11 or 18); updateLoadIndicator reads it to choose which
     * adapter's counts to use.
     */
    private int header;
    private CardView loadView;
    private RecyclerView categoryList;
    private LoadMoreAlbumAdapter mAlbumAdapter;
    private ArtistGridAdapter mArtistAdapter;
    private IntroBookAltRegularTextView loadText;
    /**
     * isTimerOn is true while the five-second hide timer is pending; isPanelShown is set when the
     * show animation starts and cleared when the hide animation ends.
     */
    private boolean isTimerOn;
    private boolean isPanelShown;
    /**
     * Created during field initialisation, so it is bound to the looper of the thread that
     * constructs the fragment; it only schedules moreRunnable.
     */
    private Handler handler = new Handler();


    /**
     * Sends the caller's tag, the method name, the stored credentials and language (default "1"),
     * the category id captured in initViews, the content type passed as pos, the playlist flag and
     * the loaded count passed as pageNumber; the reply goes to responseCallBack.
     */
    private void loadSubcategory(int tag, String pos, String pageNumber) {
        ApiClient.createService(getBaseActivity(), false, false, false)
                .getSubcategoryData(tag, "get_subcategory_data", Preferences.getInstance(getBaseActivity()).getString("appKey"), Preferences.getInstance(getBaseActivity()).getString("userId"), "1", Preferences.getInstance(getBaseActivity()).getString("sessionId"), Preferences.getInstance(getBaseActivity()).getString("langId", "1"), categoryId, pos, categoryBean.getIsPlaylistCat(), pageNumber).enqueue(
                responseCallBack
        );
    }

    /**
     * The caller picks the tag and method name (18 with get_artist_list or 11 with
     * get_playlist_list in mLoadListener); the offset is the loaded count passed as pageNumber.
     */
    private void requestCategory(int i, String str, String type, String pageNumber) {
        ApiClient.createService(getBaseActivity(), false, false, false)
                .getContentList(i, str, Preferences.getInstance(getBaseActivity()).getString("appKey"), Preferences.getInstance(getBaseActivity()).getString("userId"), "1", Preferences.getInstance(getBaseActivity()).getString("sessionId"), Preferences.getInstance(getBaseActivity()).getString("langId", "1"), isFixed ? categoryId : categoryBean.getCategoryId(), pageNumber).enqueue(
                responseCallBack
        );
    }

    private void initViews(View v) {
        // Returning true consumes every touch on the root, so touches do not reach views behind
        // this screen.
        v.setOnTouchListener((v1, event) -> true);
        categoryHeading = (IntroBoldRegularTextView) v.findViewById(R.id.category_heading);
        loadView = (CardView) v.findViewById(R.id.load_card);
        loadText = (IntroBookAltRegularTextView) v.findViewById(R.id.load_text);
        categoryList = (RecyclerView) v.findViewById(R.id.category_list);
        tvNoData = (IntroBoldRegularTextView) v.findViewById(R.id.tv_no_data);
        // initViews dereferences categoryBean, so the arguments must carry it; categoryId is kept
        // so later page requests keep this id even after a tag 13 response replaces the bean.
        categoryHeading.setText(categoryBean.getCategoryName());
        categoryId = categoryBean.getCategoryId();

        refreshList();
    }

    private void refreshList() {
        // Set before the data check, so an empty category still counts as rendered and a later
        // failure does not close the screen.
        isRendered = true;
        // A list counts only when it is non-null and non-empty, and any one of the three is
        // enough; otherwise the grid is hidden and the no-data text is shown.
        if (categoryBean != null && (categoryBean.getAlbums() != null && !categoryBean.getAlbums().isEmpty() || categoryBean.getPlaylists() != null && !categoryBean.getPlaylists().isEmpty() || categoryBean.getArtists() != null && !categoryBean.getArtists().isEmpty())) {
            categoryList.setVisibility(View.VISIBLE);
            tvNoData.setVisibility(View.GONE);
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getBaseActivity(), 3, LinearLayoutManager.VERTICAL, false);
            categoryList.setLayoutManager(gridLayoutManager);

            setupAdapter();
        } else {
            categoryList.setVisibility(View.GONE);
            tvNoData.setVisibility(View.VISIBLE);
        }
    }

    private void setupAdapter() {
        // Type "4" (after trimming) means artists, and any other type uses the album adapter.
        // Total and current counts are trimmed strings parsed as ints, so a missing or non-numeric
        // value throws NumberFormatException.
        if (categoryBean.getCategoryType() != null && categoryBean.getCategoryType().trim().equals("4")) {
            mArtistAdapter = new ArtistGridAdapter(getBaseActivity(),
                    categoryBean.getContentType(), mClickListener, categoryBean.getArtists(), categoryList, Integer.parseInt(categoryBean.getTotalCount().trim()), -1);
            mArtistAdapter.setLoadedCount(Integer.parseInt(categoryBean.getCurrentCount().trim()));
            mArtistAdapter.setLoadMoreListener(mLoadListener);
            categoryList.setAdapter(mArtistAdapter);
        } else {
            // For artist sources the content type comes from the first album, so albums must be
            // non-empty there; isPlaylistCat "1" shows the playlists list, otherwise the albums
            // list.
            mAlbumAdapter = new LoadMoreAlbumAdapter(getBaseActivity(),
                    isFromArtist ? categoryBean.getAlbums().get(0).getContentType() : categoryBean.getContentType(), mClickListener, categoryBean.getIsPlaylistCat() != null && categoryBean.getIsPlaylistCat().equals("1") ? categoryBean.getPlaylists() : categoryBean.getAlbums(), categoryList, Integer.parseInt(categoryBean.getTotalCount().trim()), -1);
            mAlbumAdapter.setLoadedCount(Integer.parseInt(categoryBean.getCurrentCount().trim()));
            mAlbumAdapter.setLoadMoreListener(mLoadListener);
            categoryList.setAdapter(mAlbumAdapter);
        }
    }


    /**
     * Called by the active adapter when more items are wanted. The null appended below is a
     * loading row; it is removed after 1000 ms just before the request is sent. Example: with 30
     * albums, the null sits at index 30 (size 31), and after the delay it is removed and
     * notifyItemRemoved(30) is sent.
     */
    private ActionCallback mLoadListener = new ActionCallback() {
        @Override
        public void onAction() {
            if (categoryBean != null) {
                // Only null is checked here, so an empty but present list still triggers a page
                // request.
                if (categoryBean.getAlbums() != null || categoryBean.getPlaylists() != null || categoryBean.getArtists() != null) {
                    // Append a placeholder item while the next page is requested
                    if (categoryBean.getCategoryType() != null && categoryBean.getCategoryType().equals("4")) {
                        categoryBean.getArtists().add(null);
                        // Posting defers the insert notification to a later pass of the view's
                        // message queue instead of running it inside the callback that asked for
                        // more; the index size - 1 is the new null.
                        categoryList.post(() -> mArtistAdapter.notifyItemInserted(categoryBean.getArtists().size() - 1));
                    } else if ("1".equals(categoryBean.getIsPlaylistCat())) {
                        categoryBean.getPlaylists().add(null);
                        categoryList.post(() -> mAlbumAdapter.notifyItemInserted(categoryBean.getPlaylists().size() - 1));
                    } else {
                        categoryBean.getAlbums().add(null);
                        categoryList.post(() -> mAlbumAdapter.notifyItemInserted(categoryBean.getAlbums().size() - 1));
                    }

                    // A new Handler bound to the calling thread's looper runs this block one
                    // second later.
                    new Handler().postDelayed(() -> {
                        if (categoryBean.getCategoryType() != null && categoryBean.getCategoryType().equals("4")) {
                            categoryBean.getArtists().remove(categoryBean.getArtists().size() - 1);
                            // After the removal, size equals the index the placeholder occupied,
                            // which is why size is passed unchanged.
                            mArtistAdapter.notifyItemRemoved(categoryBean.getArtists().size());
                        } else if ("1".equals(categoryBean.getIsPlaylistCat())) {
                            categoryBean.getPlaylists().remove(categoryBean.getPlaylists().size() - 1);
                            mAlbumAdapter.notifyItemRemoved(categoryBean.getPlaylists().size());
                        } else {
                            categoryBean.getAlbums().remove(categoryBean.getAlbums().size() - 1);
                            mAlbumAdapter.notifyItemRemoved(categoryBean.getAlbums().size());
                        }

                        // Artist sources use get_artists_category_more with tag 11; fixed
                        // categories use requestCategory, with 18 for artist type "4" and 11
                        // otherwise; all others use loadSubcategory with tag 11. Each sends
                        // getCurrentCount as the offset.
                        if (isFromArtist) {
                            ApiClient.createService(getBaseActivity(), false, false, false).getArtistsCategoryMore(11, "get_artists_category_more", Preferences.getInstance(getBaseActivity()).getString("appKey"), Preferences.getInstance(getBaseActivity()).getString("userId"), "1", Preferences.getInstance(getBaseActivity()).getString("sessionId"), Preferences.getInstance(getBaseActivity()).getString("langId", "1"), artistId, "1", categoryBean.getCurrentCount()).enqueue(responseCallBack);
                        } else if (isFixed) {
                            if (categoryBean.getCategoryType() != null && categoryBean.getCategoryType().trim().equals("4")) {
                                requestCategory(18, "get_artist_list", categoryBean.getContentType(), categoryBean.getCurrentCount());
                            } else {
                                requestCategory(11, "get_playlist_list", categoryBean.getContentType(), categoryBean.getCurrentCount());
                            }
                        } else {
                            loadSubcategory(11, categoryBean.getContentType(), categoryBean.getCurrentCount());
                        }
                    }, 1000);
                }
            }
        }
    };


    /**
     * Shared by every request in this fragment; the replies differ only by the header_tag header
     * on the request.
     */
    private ApiResponseCallback responseCallBack = new ApiResponseCallback() {
        @Override
        public void onFailure(Call call, Throwable throwable) {
            super.onFailure(call, throwable);
            // Whichever adapters exist have their loading state cleared.
            if (mAlbumAdapter != null) {
                mAlbumAdapter.resetLoading();
            }
            if (mArtistAdapter != null) {
                mArtistAdapter.resetLoading();
            }
            // Backs out of the screen only when refreshList has not yet set isRendered.
            if (!isRendered && getBaseActivity() != null) {
                getBaseActivity().onBackPressed();
            }
        }

        @Override
        public void onErrorResponse(Response response) {
            super.onErrorResponse(response);
            if (mAlbumAdapter != null) {
                mAlbumAdapter.resetLoading();
            }
            if (mArtistAdapter != null) {
                mArtistAdapter.resetLoading();
            }
            // The header tag is parsed but not used here
            Integer.parseInt(response.raw().request().header("header_tag"));
        }

        @Override
        public void onSuccess(Response response) {
            super.onSuccess(response);
            // header_tag is read from the raw request, and parseInt throws if it is absent. Tag 13
            // replaces the bean and rebuilds the list, 18 appends artists, 11 appends playlists or
            // albums, and any other tag is ignored.
            int resId = Integer.parseInt(response.raw().request().header("header_tag"));
            if (resId != 18 && resId != 11) {
                if (resId == 13) {
                    categoryBean = (CategoryBean) response.body();
                    refreshList();
                }
            } else {
                if (resId == 18) {
                    // Order matters: the new current count feeds setLoadedCount, a trailing null
                    // placeholder is dropped if one remains, the page is appended, and header is
                    // set before updateLoadIndicator reads it.
                    categoryBean.setCurrentCount(((CategoryBean) response.body()).getCurrentCount());
                    mArtistAdapter.setLoadedCount(Integer.parseInt(categoryBean.getCurrentCount().trim()));
                    if (categoryBean.getArtists().get(categoryBean.getArtists().size() - 1) == null)
                        categoryBean.getArtists().remove(categoryBean.getArtists().size() - 1);
                    categoryBean.getArtists().addAll(((CategoryBean) response.body()).getArtists());
                    header = Integer.parseInt(response.raw().request().header("header_tag"));
                    updateLoadIndicator();
                    mArtistAdapter.resetLoading();
                    mArtistAdapter.notifyDataSetChanged();
                } else {
                    categoryBean.setCurrentCount(((CategoryBean) response.body()).getCurrentCount());
                    mAlbumAdapter.setLoadedCount(Integer.parseInt(categoryBean.getCurrentCount().trim()));
                    // Playlist categories append to playlists and all others to albums; header is
                    // assigned in both branches before updateLoadIndicator runs.
                    if ("1".equals(categoryBean.getIsPlaylistCat())) {
                        if (categoryBean.getPlaylists().get(categoryBean.getPlaylists().size() - 1) == null)
                            categoryBean.getPlaylists().remove(categoryBean.getPlaylists().size() - 1);
                        categoryBean.getPlaylists().addAll(((CategoryBean) response.body()).getPlaylists());
                        header = Integer.parseInt(response.raw().request().header("header_tag"));
                    } else {
                        header = Integer.parseInt(response.raw().request().header("header_tag"));
                        if (categoryBean.getAlbums().get(categoryBean.getAlbums().size() - 1) == null)
                            categoryBean.getAlbums().remove(categoryBean.getAlbums().size() - 1);
                        categoryBean.getAlbums().addAll(((CategoryBean) response.body()).getAlbums());
                    }
                    updateLoadIndicator();
                    mAlbumAdapter.resetLoading();
                    mAlbumAdapter.notifyDataSetChanged();
                }
            }
        }

    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the root's layout parameters are not resolved against
        // container.
        View view = LayoutInflater.from(getBaseActivity()).inflate(R.layout.fragment_category, null);
        Bundle bundle = getArguments();
        // Each key is optional, and missing ones keep the defaults (false, false, ""), but
        // categoryBean is required by initViews.
        if (bundle != null) {
            if (bundle.containsKey("categoryBean"))
                categoryBean = bundle.getParcelable("categoryBean");
            if (bundle.containsKey("isFixed")) {
                isFixed = bundle.getBoolean("isFixed");
            }
            if (bundle.containsKey("isFromArtist")) {
                isFromArtist = bundle.getBoolean("isFromArtist");
            }
            if (bundle.containsKey("artistId")) {
                artistId = bundle.getString("artistId");
            }
        }
        initViews(view);
        return view;
    }

    /**
     * Must be called before onCreateView, because setupAdapter hands the current value to the
     * adapter it builds.
     */
    public void setClickListener(ClickTracker clickListener) {
        mClickListener = clickListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Has three states. A hidden panel slides to negative_dimen_15, becomes visible and starts a
     * 5-second timer. A shown panel with a pending timer restarts the timer and updates the count.
     * A shown panel whose timer has fired (via moreRunnable) slides to dimen_60 and is marked
     * hidden when that animation ends. Example: total 100 with 60 loaded shows 40.
     */
    public void updateLoadIndicator() {
        int noOfItemsToLoad = 0;
        switch (header) {
            case 11:
                noOfItemsToLoad = (mAlbumAdapter.getTotalCount()) - mAlbumAdapter.getLoadedCount();
                break;
            case 18:
                noOfItemsToLoad = (mArtistAdapter.getTotalCount()) - mArtistAdapter.getLoadedCount();
                break;
        }

        // A loaded count above the total, for example 110 of 100, gives -10, which is clamped to
        // 0.
        if (noOfItemsToLoad < 0)
            noOfItemsToLoad = 0;
        // Skipped when the fragment has no activity, since getResources and getString need an
        // attached context.
        if (getBaseActivity() != null) {
            if (!isPanelShown) {
                ObjectAnimator panelAnim = ObjectAnimator.ofFloat(loadView, "translationY", getResources().getDimension(R.dimen.negative_dimen_15));
                panelAnim.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        loadView.setVisibility(View.VISIBLE);
                        isPanelShown = true;
                        isTimerOn = true;
                        handler.postDelayed(moreRunnable, 5000);
                    }
                });
                loadText.setText(getString(R.string.load_text, noOfItemsToLoad));
                panelAnim.setDuration(250);
                panelAnim.start();
            } else {
                if (isTimerOn) {
                    handler.removeCallbacks(moreRunnable);
                    handler.postDelayed(moreRunnable, 5000);
                    loadText.setText(getString(R.string.load_text, noOfItemsToLoad));
                } else {
                    ObjectAnimator panelAnim = ObjectAnimator.ofFloat(loadView, "translationY", getResources().getDimension(R.dimen.dimen_60));
                    panelAnim.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animator) {
                            super.onAnimationEnd(animator);
                            isPanelShown = false;
                        }
                    });
                    panelAnim.setDuration(250);
                    panelAnim.start();
                }
            }
        }

    }

    /**
     * Runs 5 seconds after the latest page arrives; clearing isTimerOn makes updateLoadIndicator
     * take the hide branch.
     */
    private Runnable moreRunnable = new Runnable() {
        @Override
        public void run() {
            isTimerOn = false;
            updateLoadIndicator();
        }
    };
}
