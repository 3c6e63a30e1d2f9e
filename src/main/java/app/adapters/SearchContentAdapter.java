/*
 * Binds search results of one content kind into a RecyclerView and asks for more results as the
 * user nears the end. The contentType code given at construction chooses, for every row, which
 * item fields fill the title and description, which placeholder image shows and whether the more
 * button is visible; null items become progress rows. Paging state is shared with the caller: the
 * scroll listener sets loading and runs the load-more callback, and it can fire again only after
 * the caller calls resetLoading, while previousTotal moves only through setPreviousTotal. Row and
 * more-button taps go to the ClickTracker or ContentClickHelper with the current position.
 */
package app.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.meltedor.android.R;
import com.meltedor.android.models.ContentBean;
import com.meltedor.android.widgets.PieProgressView;
import com.meltedor.android.widgets.TextView.IntroBoldRegularTextView;
import com.meltedor.android.widgets.TextView.IntroBookRegularTextView;

import app.dialogs.AppUtils;
import app.event.ActionCallback;
import app.event.ClickEvent;
import app.event.ClickTracker;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import java.util.List;

public class SearchContentAdapter extends RecyclerView.Adapter<SearchContentAdapter.SearchContentViewHolder> {

    private Context context;
    private List<ContentBean> items;
    private ClickTracker listener;
    /**
     * Compared as a string in onBindViewHolder; codes "0" to "6" have branches, and a null code
     * makes that switch throw NullPointerException.
     */
    private String contentType;
    /**
     * Last item count recorded by the caller; the scroll trigger fires only while totalCount is
     * larger and the last visible row is within one of it.
     */
    private int previousTotal;

    private LinearLayoutManager layoutManager;
    /**
     * Total result count given at construction; exposed through getTotalCount and not changed
     * afterwards in this class.
     */
    private int totalCount = 0;
    private ActionCallback loadMoreListener;
    /**
     * True from a load-more trigger until the caller calls resetLoading.
     */
    private boolean loading;

    public class SearchContentViewHolder extends RecyclerView.ViewHolder {

        private IntroBoldRegularTextView title;
        private IntroBookRegularTextView description, duration;
        private ImageView  moreButton;
        private ImageView thumbnail;
        private PieProgressView downloadProgress;
        private View cacheStatusView;
        private View downloadStatusView;

        public SearchContentViewHolder(View view) {
            super(view);
            title = (IntroBoldRegularTextView) view.findViewById(R.id.tv_title);
            description = (IntroBookRegularTextView) view.findViewById(R.id.tv_desc);
            duration = (IntroBookRegularTextView) view.findViewById(R.id.tv_duration);
            thumbnail = (ImageView) view.findViewById(R.id.iv_content_type);
            moreButton = (ImageView) view.findViewById(R.id.more_btn);
            downloadProgress = (PieProgressView) view.findViewById(R.id.download_progress);
            cacheStatusView = view.findViewById(R.id.cache_status_view);
            downloadStatusView = view.findViewById(R.id.download_status_view);
        }
    }

    public SearchContentAdapter(Context context,
                                ClickTracker listener,
                                List<ContentBean> items,
                                RecyclerView recyclerView,
                                String contentType,
                                int totalCount) {
        this.context = context;
        this.listener = listener;
        this.items = items;
        this.contentType = contentType;
        this.totalCount = totalCount;

        // The RecyclerView must already have a LinearLayoutManager; a different type fails this
        // cast, and the listener queries it on every scroll.
        layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();

                // For example previousTotal 20 with last visible position 19 gives 1 and triggers,
                // 18 gives 2 and does not; a totalCount of 20 or less never triggers.
                if (!loading && totalCount > previousTotal &&
                        (previousTotal) - (lastVisibleItemPosition) <= 1) {
                    // Set before the callback so a scroll event arriving while the callback runs
                    // or the page loads cannot fire a second request.
                    loading = true;
                    if (loadMoreListener != null)
                        loadMoreListener.onAction();

                }
            }
        });


    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    @Override
    public void onBindViewHolder(SearchContentViewHolder h, int p) {
        // Only rows where h.getItemViewType() is 1 are bound; other rows stay as inflated.
        switch (h.getItemViewType()) {

            case 1:

                // Item data is read at h.getAdapterPosition(), not at the bound p.
                h.duration.setText(AppUtils.formatMinutesSeconds(items.get(h.getAdapterPosition()).getDuration()));

                // Loads the small image with no size options; each bindCard branch then starts a
                // sized request into the same ImageView, which replaces this one, so it stays only
                // when no content branch matches.
                Glide.with(context).load(items.get(h.getAdapterPosition()).getSmallImageUrl()).into(h.thumbnail);
                h.itemView.setOnClickListener(view -> {
                    // Passes both the bound p and the current adapter position, leaving the choice
                    // between them to ContentClickHelper.
                    ContentClickHelper.dispatchContentClick(p, h.getAdapterPosition(), items, listener, contentType);
                });
                // the content type code picks the row's texts, placeholder and more button
                switch (contentType) {
                    case "1":
                        // Code 1 rows also show download state for the item's primary id through
                        // AppUtils, which receives this adapter, and route a tap on the progress
                        // view to ContentClickHelper.dispatchCancelDownload.
                        bindCard(h, items.get(h.getAdapterPosition()).getTitle(), items.get(h.getAdapterPosition()).getArtistName(), items.get(h.getAdapterPosition()).getSmallImageUrl(), View.VISIBLE, R.drawable.default_music);
                        AppUtils.updateDownloadState(items.get(h.getAdapterPosition()).getPrimaryId(), h.downloadStatusView, h.downloadProgress, h.cacheStatusView, this);
                        h.downloadProgress.setOnClickListener(view -> ContentClickHelper.dispatchCancelDownload(p, h.getAdapterPosition(), items, listener));
                        break;
                    case "2":
                        bindCard(h, items.get(h.getAdapterPosition()).getTitle(), items.get(h.getAdapterPosition()).getArtistName(), items.get(h.getAdapterPosition()).getSmallImageUrl(), View.VISIBLE, R.drawable.default_video);
                        break;

                    case "3":
                        bindCard(h, items.get(h.getAdapterPosition()).getTitle(), items.get(h.getAdapterPosition()).getArtistName(), items.get(h.getAdapterPosition()).getSmallImageUrl(), View.GONE, R.drawable.default_playlist);
                        break;

                    case "4":
                        // Album rows use the album name as title and, as description, the
                        // truncated artist name combined with the release year by
                        // AppUtils.joinNonEmpty.
                        bindCard(h, items.get(h.getAdapterPosition()).getAlbumName(), AppUtils.joinNonEmpty(new String[]{AppUtils.truncateName(items.get(h.getAdapterPosition()).getArtistName()), (items.get(h.getAdapterPosition()).getYearOfRelease())}), items.get(h.getAdapterPosition()).getSmallImageUrl(), View.GONE, R.drawable.default_album);
                        break;
                    case "5":
                        bindAlbumCount(h);
                        break;
                    case "6":
                        // The favourite count string goes through Long.parseLong, so a null or
                        // non-numeric value throws NumberFormatException during binding; the
                        // parsed number is compacted and placed into radio_fav_text.
                        bindCard(h, items.get(h.getAdapterPosition()).getTitle(), context.getResources().getString(R.string.radio_fav_text, AppUtils.formatCompactCount(Long.parseLong(items.get(h.getAdapterPosition()).getFavCount()))), items.get(h.getAdapterPosition()).getSmallImageUrl(), View.GONE, R.drawable.default_radio);
                        break;
                    case "0":
                        // Code 0 rows use the artist placeholder with the more button shown; a
                        // code with no case sets neither texts nor the more button here.
                        bindCard(h, items.get(h.getAdapterPosition()).getTitle(), items.get(h.getAdapterPosition()).getArtistName(), items.get(h.getAdapterPosition()).getSmallImageUrl(), View.VISIBLE, R.drawable.default_artist);
                        break;
                }

                // The bound p is handed over as the fallback position when the current adapter
                // position is -1.
                h.moreButton.setOnClickListener(view -> handleMoreClick(p, h));


                break;

        }
    }

    /**
     * The exact string "1" picks the album_count resource and any other count album_count_more,
     * both given the raw count string; a null count throws NullPointerException on equals.
     */
    private void bindAlbumCount(SearchContentViewHolder h) {
        if (items.get(h.getAdapterPosition()).getAlbumCount().equals("1")) {
            bindCard(h, items.get(h.getAdapterPosition()).getArtistName(), context.getResources().getString(R.string.album_count, items.get(h.getAdapterPosition()).getAlbumCount()), items.get(h.getAdapterPosition()).getSmallImageUrl(), View.GONE, R.drawable.default_artist);
        } else {
            bindCard(h, items.get(h.getAdapterPosition()).getArtistName(), context.getResources().getString(R.string.album_count_more, items.get(h.getAdapterPosition()).getAlbumCount()), items.get(h.getAdapterPosition()).getSmallImageUrl(), View.GONE, R.drawable.default_artist);
        }

    }

    /**
     * Used by every content branch: a square dimen_30 thumbnail request with the given placeholder
     * and a 200 ms cross-fade, then the more button visibility and both texts.
     */
    private void bindCard(SearchContentViewHolder h, final String title, String description, String imgUrl, int btnVisible, final int placeholderResource) {
        RequestBuilder<Drawable> request = Glide.with(context).load(imgUrl);
        request.apply(RequestOptions.overrideOf(context.getResources().getDimensionPixelSize(R.dimen.dimen_30), context.getResources().getDimensionPixelSize(R.dimen.dimen_30)));
        request.apply(RequestOptions.placeholderOf(placeholderResource));
        request.transition(DrawableTransitionOptions.withCrossFade(200));
        request.into(h.thumbnail);
        h.moreButton.setVisibility(btnVisible);

        h.title.setText(title);
        h.description.setText(description);
    }


    /**
     * Run by the scroll listener when another page is wanted; while it is null the trigger still
     * sets loading but calls nothing.
     */
    public void setLoadMoreListener(ActionCallback loadMoreListener) {
        this.loadMoreListener = loadMoreListener;

    }

    @Override
    public SearchContentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        SearchContentViewHolder holder;
        View view;
        // Type 1 rows get the search result layout; other rows get item_progress_search in the
        // same holder class, whose views are only touched for type 1.
        if (viewType == 1) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_content, parent, false);
            holder = new SearchContentViewHolder(view);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_progress_search, parent, false);
            holder = new SearchContentViewHolder(view);
        }
        return holder;
    }

    @Override
    public int getItemViewType(int p) {
        // Null list slots are progress rows (type 0); every other item is a content row (type 1).
        return items.get(p) != null ? 1 : 0;
    }


    /**
     * Falls back to the bound position when h.getAdapterPosition() is -1, and ignores any
     * negative result.
     */
    private void handleMoreClick(int position, SearchContentViewHolder h) {
        if (h.getAdapterPosition() != -1) {
            position = h.getAdapterPosition();
        }
        if (position < 0) return;
        listener.logClickEvent(position, ClickEvent.MORE_CONTENT_CLICK, items.get(position), contentType);
    }

    public int getPreviousTotal() {
        return previousTotal;
    }

    public int getTotalCount() {
        return totalCount;
    }

    /**
     * Clears the pending flag so the scroll listener may request again; until then no further page
     * is requested.
     */
    public void resetLoading() {
        loading = false;
    }

    /**
     * The scroll trigger measures distance from this value and compares it with totalCount, so it
     * has to move forward as results are added for later pages to trigger.
     */
    public void setPreviousTotal(int previousTotal) {
        this.previousTotal = previousTotal;
    }
}
