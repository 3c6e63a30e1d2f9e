/*
 * Shows one category of search results as a paged list and fetches more pages from the server as
 * the user scrolls. The arguments supply the search text and a CategoryBean, and the adapter
 * displays that bean's search data list. Every page append or placeholder change is therefore made
 * to that list and then reported to the adapter. When the adapter asks for more, a null
 * placeholder row is shown for one second. The next page is then requested from the bean's current
 * count, and the reply is appended before a sliding panel reports how many results remain. Item
 * clicks open an options dialog, return the chosen content to the calling activity, or cancel a
 * download.
 */
package com.meltedor.android.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.meltedor.android.R;
import com.meltedor.android.activities.SearchActivity;
import com.meltedor.android.models.CategoryBean;
import com.meltedor.android.models.CollectionDataBean;
import com.meltedor.android.models.ContentBean;
import com.meltedor.android.models.DashboardBean;
import com.meltedor.android.widgets.TextView.IntroBoldRegularTextView;
import com.meltedor.android.widgets.TextView.IntroBookAltRegularTextView;

import app.adapters.SearchContentAdapter;
import app.content.store.SongStore;
import app.dialogs.AppUtils;
import app.event.ActionCallback;
import app.event.ClickTracker;
import app.network.ApiClient;
import app.network.ApiResponseCallback;
import app.prefs.Preferences;

import retrofit2.Response;

public class SearchMoreFragment extends BaseFragment {
    /**
     * Extra key under which the click's action string goes back to the caller in the result
     * intent.
     */
    private static final String ACTION_INTENT = "player.action.intent";
    private String categoryType;
    /**
     * Adapter position of the last more-options click, passed on to the options dialog.
     */
    private int pos;
    private RecyclerView rvSearchResults;
    private SearchContentAdapter mAdapter;
    private String searchString = "";
    private IntroBoldRegularTextView tvNoData, categoryHeading;
    private IntroBookAltRegularTextView loadText;
    private CardView loadView;
    /**
     * isPanelShown is true from the start of the slide-in until the slide-out ends. isTimerOn is
     * true while the five-second auto-hide is pending, and while it is set animateLoadPanel only
     * refreshes the count.
     */
    private boolean isPanelShown, isTimerOn;
    private CategoryBean categoryBean;
    /**
     * Runs when the adapter asks for more results. A null entry appended to the list shows as a
     * placeholder row at the end, and after one second it is removed and the next page is fetched.
     */
    private ActionCallback mSearchLoadListener = new ActionCallback() {
        @Override
        public void onAction() {

            Handler handler = new Handler();
            categoryBean.getSearchDataList().add(null);
            mAdapter.notifyItemInserted(categoryBean.getSearchDataList().size() - 1);
            handler.postDelayed(() -> {
                categoryBean.getSearchDataList().remove(categoryBean.getSearchDataList().size() - 1);
                // After the removal, size() equals the placeholder's old index. For example, 20
                // rows plus a placeholder at index 20 leave size 20, which is the position
                // reported as removed.
                mAdapter.notifyItemRemoved(categoryBean.getSearchDataList().size());
                // The delayed block can run after the fragment is detached, when requireActivity
                // would throw, so the fetch is skipped then.
                if (isAdded())
                    loadMoreResults();
            }, 1000);
        }
    };

    /**
     * Passes the content to the host SearchActivity's options dialog together with mListener, so
     * the dialog's clicks come back to this fragment. The host must be a SearchActivity or the
     * cast fails.
     */
    private void openContent(ContentBean contentBean, final String type, final int pos, final boolean isFav) {
        ((SearchActivity) requireActivity()).showOptionsDialog(contentBean, pos, mAdapter, isFav, type, mListener);
    }

    private ApiResponseCallback responseCallBack = new ApiResponseCallback() {
        @Override
        public void onErrorResponse(Response response) {
            super.onErrorResponse(response);
            // The header_tag header of the original request tells which call this reply answers. A
            // missing or non-numeric value makes parseInt throw.
            int requestId = Integer.parseInt(response.raw().request().header("header_tag"));
            // On a failed page fetch the adapter leaves its loading state, so a later scroll can
            // ask again.
            if (requestId == 15)
                mAdapter.resetLoading();
        }

        @Override
        public void onSuccess(Response response) {
            super.onSuccess(response);
            int requestId = Integer.parseInt(response.raw().request().header("header_tag"));
            switch (requestId) {
                case 25:
                    CollectionDataBean collectionDataBean = (CollectionDataBean) response.body();
                    // Any isFav value other than "0" counts as a favourite.
                    boolean isFav = !collectionDataBean.getIsFav().equals("0");
                    openContent(null, categoryType, pos, isFav);
                    break;
                case 15:
                    DashboardBean dashboardBean = (DashboardBean) response.body();
                    if (dashboardBean.getCategory() != null && !dashboardBean.getCategory().isEmpty()) {
                        // The returned count becomes the offset for the next request and the
                        // adapter's previous total. For example, "40" against a total of 55 later
                        // shows 15 remaining in the panel.
                        categoryBean.setCurrentCount(dashboardBean.getCategory().get(0).getCurrentCount());
                        mAdapter.setPreviousTotal(Integer.parseInt(categoryBean.getCurrentCount().trim()));
                        // A null placeholder still at the end is dropped first, so it is not left
                        // between two pages.
                        if (categoryBean.getSearchDataList().get(categoryBean.getSearchDataList().size() - 1) == null) {
                            categoryBean.getSearchDataList().remove(categoryBean.getSearchDataList().size() - 1);
                        }
                        categoryBean.getSearchDataList().addAll(dashboardBean.getCategory().get(0).getSearchDataList());
                        mAdapter.resetLoading();
                        mAdapter.notifyDataSetChanged();
                        rvSearchResults.smoothScrollBy(0,1);
                        animateLoadPanel();
                    }
                    break;
            }
        }
    };
    private ClickTracker mListener = (position, event, args) -> {
        switch (event) {
            case MORE_CONTENT_CLICK:
                ContentBean contentBean = (ContentBean) args[0];
                categoryType = (String) args[1];
                pos = position;
                boolean isFav;
                // Only types "1" and "2" open the dialog, and the favourite lookup uses the same
                // type. Any other type does nothing.
                switch (categoryType) {
                    case "1":
                        isFav = SongStore.isSongFav(contentBean.getPrimaryId(), "1");
                        openContent(contentBean, categoryType, pos, isFav);
                        break;
                    case "2":
                        isFav = SongStore.isSongFav(contentBean.getPrimaryId(), "2");
                        openContent(contentBean, categoryType, pos, isFav);
                        break;
                }
                break;
            case CONTENT_CLICK:
                boolean isAlbum = false;
                contentBean = (ContentBean) args[0];
                // The third argument is optional, and the album flag is put in the result only
                // when it was passed, so a missing flag differs from false.
                if (args.length > 2) {
                    isAlbum = (boolean) args[2];
                }
                Intent intent = new Intent();
                intent.putExtra("content", contentBean);
                intent.putExtra(ACTION_INTENT, (String) args[1]);
                if (args.length > 2)
                    intent.putExtra("isAlbum", isAlbum);
                // Hands the choice back to the activity that started this one for a result, then
                // closes it.
                requireActivity().setResult(Activity.RESULT_OK, intent);
                requireActivity().finish();
                break;
            case CANCEL_DOWNLOAD:
                contentBean = (ContentBean) args[0];
                AppUtils.cancelDownload(contentBean.getPrimaryId(), contentBean, position, mAdapter);
                break;
        }
    };

    private void bindViews(View view) {
        // Consuming every touch keeps taps from reaching views beneath this layout.
        view.setOnTouchListener((v, event) -> true);
        loadView = (CardView) view.findViewById(R.id.load_card);
        loadText = (IntroBookAltRegularTextView) view.findViewById(R.id.load_text);
        categoryHeading = (IntroBoldRegularTextView) view.findViewById(R.id.category_heading);
        rvSearchResults = (RecyclerView) view.findViewById(R.id.category_list);
        tvNoData = (IntroBoldRegularTextView) view.findViewById(R.id.tv_no_data);
        // categoryBean must already have been read from the arguments. Without a categoryBean
        // argument this line throws.
        categoryHeading.setText(categoryBean.getCategoryName());
        setupResultList();
    }

    private void loadMoreResults() {

        // Requests the next page for the same search text and category type, starting at the
        // bean's current count. The reply goes to responseCallBack, whose page branch checks for
        // the same 15 passed here as first argument.
        ApiClient.createService(requireActivity(), false, false, false).getMoreItems(15, "search_specific",
                Preferences.getInstance(requireActivity()).getString("appKey"), Preferences.getInstance(requireActivity()).getString("userId"),
                "1", Preferences.getInstance(requireActivity()).getString("sessionId"), Preferences.getInstance(requireActivity()).getString("langId"),
                searchString, categoryBean.getCategoryType(), categoryBean.getCurrentCount()).enqueue(responseCallBack);
    }


    private void setupResultList() {
        // A null or empty list shows the no-data text and creates no adapter. In that case
        // mAdapter stays null and the load-more path never starts.
        if (categoryBean.getSearchDataList() != null && !categoryBean.getSearchDataList().isEmpty()) {
            rvSearchResults.setVisibility(View.VISIBLE);
            tvNoData.setVisibility(View.GONE);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(requireActivity());
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            rvSearchResults.setLayoutManager(linearLayoutManager);
            // The total count and the current count must both parse as integers. Only the current
            // count is trimmed first.
            mAdapter = new SearchContentAdapter(requireActivity(), mListener, categoryBean.getSearchDataList(), rvSearchResults, categoryBean.getCategoryType(), Integer.parseInt(categoryBean.getTotalCount()));
            rvSearchResults.setAdapter(mAdapter);
            mAdapter.setPreviousTotal(Integer.parseInt(categoryBean.getCurrentCount().trim()));
            mAdapter.setLoadMoreListener(mSearchLoadListener);
            rvSearchResults.setAdapter(mAdapter);
        } else {
            rvSearchResults.setVisibility(View.GONE);
            tvNoData.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View view = LayoutInflater.from(requireActivity()).inflate(R.layout.fragment_category, null);
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("searchString"))
                searchString = bundle.getString("searchString");
            if (bundle.containsKey("categoryBean"))
                categoryBean = bundle.getParcelable("categoryBean");

        }

        bindViews(view);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    /**
     * Used only for the panel's five-second auto-hide timer.
     */
    private Handler handler = new Handler();
    private Runnable moreRunnable = new Runnable() {
        @Override
        public void run() {
            // Clearing the flag before the call sends animateLoadPanel into its slide-out branch.
            isTimerOn = false;
            animateLoadPanel();
        }
    };

    /**
     * Cycles through three states. A hidden panel slides in and starts the timer. A shown panel
     * with the timer running only updates its count and restarts the five seconds. A shown panel
     * whose timer has run out slides away.
     */
    public void animateLoadPanel() {
        if (!isAdded())
            return;
        ObjectAnimator objectAnimator;
        // Remaining results, clamped at zero. A total of 55 with a previous total of 40 gives 15,
        // and a previous total above the total shows 0.
        int count = mAdapter.getTotalCount() - mAdapter.getPreviousTotal();
        if (count < 0) count = 0;
        if (!isPanelShown) {
            loadText.setText(getString(R.string.load_text, count));
            if (requireActivity() == null) {
                return;
            }
            objectAnimator = ObjectAnimator.ofFloat(loadView,
                    "translationY", getResources().getDimension(R.dimen.negative_dimen_15));
            objectAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    loadView.setVisibility(View.VISIBLE);
                    isPanelShown = true;
                    isTimerOn = true;
                    // The auto-hide countdown starts when the slide-in begins, not when it ends.
                    handler.postDelayed(moreRunnable, 5000);
                }
            });
        } else if (isTimerOn) {
            loadText.setText(getString(R.string.load_text, count));
            handler.removeCallbacks(moreRunnable);
            handler.postDelayed(moreRunnable, 5000);
            // Returns before the shared start at the end, because this branch creates no animator.
            return;
        } else {
            if (requireActivity() == null) {
                return;
            }
            objectAnimator = ObjectAnimator.ofFloat(loadView, "translationY",
                    getResources().getDimension(R.dimen.dimen_60));
            objectAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // The flag clears only when the 250 ms slide-out finishes, so a call during
                    // the slide-out takes this branch again.
                    isPanelShown = false;

                }
            });
        }
        objectAnimator.setDuration(250);
        objectAnimator.start();
    }
}
