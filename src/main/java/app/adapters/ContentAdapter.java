/*
 * Displays a paged content list in which a null entry renders as a progress row and any other
 * entry as a content row. A content row shows cover, title, artist, duration and download state. A
 * scroll listener, registered on the RecyclerView in the constructor, requests the next page
 * through the ActionCallback when the last visible row comes within one row of loadedCount. The
 * caller drives each cycle: it appends items, calls setLoadedCount, then calls resetLoadMore, and
 * without that reset no further request is made. Row and cancel-download taps go through
 * ContentClickHelper, and more-button taps go straight to the ClickTracker.
 */
package app.adapters;

import android.content.Context;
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

import java.util.List;

public class ContentAdapter extends RecyclerView.Adapter<ContentAdapter.ContentViewHolder> {

    // View types: progress row for a null item, content row otherwise
    private static final int TYPE_LOADING = 0;
    private static final int TYPE_ITEM = 1;

    private List<ContentBean> items;
    private Context context;
    private String contentType;
    private ClickTracker clickListener;
    /**
     * Total size of the whole result. Requests stop once loadedCount reaches or passes it.
     */
    private int totalCount;
    private int loadedCount;
    /**
     * Set to true when a page is requested and cleared only by resetLoadMore. It keeps repeated
     * scroll events from firing duplicate requests.
     */
    private boolean loadingMore;
    private ActionCallback loadMoreListener;
    private LinearLayoutManager mLayoutManager;

    public ContentAdapter(Context context, RecyclerView recyclerView, ClickTracker clickListener, List<ContentBean> items, String contentType, int totalCount) {
        this.context = context;
        this.clickListener = clickListener;
        this.items = items;
        this.contentType = contentType;
        this.totalCount = totalCount;
        // The RecyclerView must already have a LinearLayoutManager, because it is cast and cached
        // here and queried on every scroll event.
        mLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        recyclerView.addOnScrollListener(scrollListener);
    }

    /**
     * Method to handle more button click
     *
     * @param position    click position
     * @param viewHolder: viewHolder
     */
    private void onMoreClicked(int position, ContentViewHolder viewHolder) {
        // The position is re-read at tap time so that a row moved since binding reports its
        // current index. The bound position is the fallback when the holder has no adapter
        // position.
        if (viewHolder.getAdapterPosition() != RecyclerView.NO_POSITION)
            position = viewHolder.getAdapterPosition();
        if (position < 0) return;
        // Passes the tapped item, the content type and the adapter itself to the tracker.
        clickListener.logClickEvent(position, ClickEvent.MORE_CONTENT_CLICK, items.get(position),
                contentType, this);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(final ContentViewHolder viewHolder, final int position) {
        // Progress rows bind nothing, so only content rows get data and listeners.
        if (viewHolder.getItemViewType() == TYPE_ITEM) {
            viewHolder.durationView.setText(AppUtils.formatMinutesSeconds(items.get(viewHolder.getAdapterPosition()).getDuration()));
            Glide.with(context).load(items.get(viewHolder.getAdapterPosition()).getImageUrlThumbnail()).into(viewHolder.coverImage);
            viewHolder.itemView.setOnClickListener((view) -> ContentClickHelper.dispatchContentClick(position,
                    viewHolder.getAdapterPosition(), items, clickListener, contentType));
            viewHolder.moreButton.setVisibility(View.VISIBLE);
            viewHolder.titleView.setText(items.get(viewHolder.getAdapterPosition()).getTitle());
            viewHolder.descView.setText(items.get(viewHolder.getAdapterPosition()).getArtistName());
            // Download, progress and cache indicators are refreshed from the item's primary id,
            // and the adapter is passed along with them.
            AppUtils.updateDownloadState(items.get(viewHolder.getAdapterPosition()).getPrimaryId(), viewHolder.downloadStatusView, viewHolder.downloadProgress, viewHolder.cacheStatusView, this);
            viewHolder.downloadProgress.setOnClickListener((view) -> ContentClickHelper.dispatchCancelDownload(position,
                    viewHolder.getAdapterPosition(), items, clickListener));
            viewHolder.moreButton.setOnClickListener((view) -> onMoreClicked(position, viewHolder));
        }
    }

    /**
     * Set listener for load more
     */
    public void setLoadMoreListener(ActionCallback loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    /**
     * Scroll listener, manage load more
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            int lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
            if (!loadingMore && totalCount > loadedCount) {
                // Example: with loadedCount 20 and the last visible row 19, the difference is 1
                // and a page is requested. With the last visible row at 17 the difference is 3, so
                // nothing happens yet.
                if ((loadedCount - lastVisibleItem) <= 1) {
                    // The flag is set before the callback runs, and it is set even when no
                    // listener is attached. In both cases scrolling stays blocked until
                    // resetLoadMore.
                    loadingMore = true;
                    if (loadMoreListener != null) {
                        loadMoreListener.onAction();
                    }
                }
            }
        }
    };

    @Override
    public ContentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ContentViewHolder viewHolder;
        if (viewType == TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_search_content, parent, false);
            viewHolder = new ContentViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_progress, parent, false);
            viewHolder = new ContentViewHolder(view);
        }
        return viewHolder;
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry marks the loading placeholder, usually the last slot while a page is in
        // flight.
        return items.get(position) != null ? TYPE_ITEM : TYPE_LOADING;
    }

    public class ContentViewHolder extends RecyclerView.ViewHolder {

        private IntroBoldRegularTextView titleView;
        private IntroBookRegularTextView descView;
        private IntroBookRegularTextView durationView;
        private ImageView coverImage;
        private PieProgressView downloadProgress;
        private ImageView moreButton;
        private View cacheStatusView;
        private View downloadStatusView;

        public ContentViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.tv_title);
            descView = view.findViewById(R.id.tv_desc);
            durationView = view.findViewById(R.id.tv_duration);
            coverImage = view.findViewById(R.id.iv_content_type);
            moreButton = view.findViewById(R.id.more_btn);
            downloadProgress = view.findViewById(R.id.download_progress);
            cacheStatusView = view.findViewById(R.id.cache_status_view);
            downloadStatusView = view.findViewById(R.id.download_status_view);
        }
    }

    public void resetLoadMore() {
        this.loadingMore = false;
    }

    public void setLoadedCount(int loadedCount) {
        this.loadedCount = loadedCount;
    }
}
