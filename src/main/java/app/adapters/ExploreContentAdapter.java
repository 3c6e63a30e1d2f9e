/*
 * Shows a list of content rows, each with an index, title, artist, duration and small icon, plus a
 * progress row for any null entry in the list. getItemViewType maps non-null items to type 1 and
 * null items to type 0, onCreateViewHolder inflates the matching layout, and only type 1 rows are
 * bound. How a row is filled depends on the adapter-wide contentType: "1" adds download state and
 * a cancel tap, and "2" uses a video placeholder. A scroll listener attached in the constructor
 * compares the last visible position with totalCount, which the caller sets through setTotalCount,
 * and raises isLoading before calling loadMoreListener.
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
import com.meltedor.android.widgets.TextView.IntroBoldItalicTextView;
import com.meltedor.android.widgets.TextView.IntroBoldRegularTextView;
import com.meltedor.android.widgets.TextView.IntroBookRegularTextView;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.Glide;

import app.dialogs.AppUtils;
import app.event.ActionCallback;
import app.event.ClickEvent;
import app.event.ClickTracker;

import java.util.List;

public class ExploreContentAdapter extends RecyclerView.Adapter<ExploreContentAdapter.ContentViewHolder> {

    private Context context;
    private ClickTracker clickListener;
    private List<ContentBean> contents;
    private String contentType;
    /**
     * totalCount stays 0 until setTotalCount is called, while renderingCount is fixed at
     * construction.
     */
    private int totalCount, renderingCount;
    private boolean isLoading;
    private LinearLayoutManager layoutManager;
    private ActionCallback loadMoreListener;

    public ExploreContentAdapter(Context context, ClickTracker clickListener, List<ContentBean> contents,
                                 RecyclerView recyclerView, String contentType, int renderingCount) {

        this.context = context;
        this.clickListener = clickListener;
        this.contents = contents;
        this.contentType = contentType;
        this.renderingCount = renderingCount;


        // The RecyclerView must already have a LinearLayoutManager when the adapter is built, or
        // this cast fails. The scroll listener below uses the saved reference.
        layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        // Asks for more items once the last visible row is close to the loaded count
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();

                // Loading triggers only when nothing is already loading, renderingCount exceeds
                // totalCount, and the last visible position is within one of totalCount. With a
                // totalCount of 20, a last visible position of 19 gives 20 - 19 = 1 and fires,
                // while 17 gives 3 and does not. isLoading is set before the callback so that
                // later scroll events skip it.
                if (!isLoading && renderingCount > totalCount) {
                    if (totalCount - lastVisibleItemPosition <= 1) {
                        isLoading = true;
                        if (loadMoreListener != null) loadMoreListener.onAction();
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return contents.size();
    }

    @Override
    public void onBindViewHolder(final ContentViewHolder holder, final int position) {


        // Only a holder.getItemViewType() of 1 gets bound. Any other value leaves the row as it
        // was inflated.
        switch (holder.getItemViewType()) {

            case 1:
                // The shown index is one-based, so position 0 displays "1". It uses the bind-time
                // position, while the data lookups below use the holder's adapter position.
                holder.contentIndex.setText(String.valueOf(position + 1));
                holder.duration.setText(AppUtils.formatMinutesSeconds(contents.get(holder.getAdapterPosition()).getDuration()));
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Same fallback as the More button: the captured position is used when
                        // holder.getAdapterPosition() gives -1, and other negatives are ignored.
                        int pos = position;
                        if (holder.getAdapterPosition() != -1) {
                            pos = holder.getAdapterPosition();
                        }
                        if (pos < 0) return;

                        // A row tap sends the whole list and the tapped item's own content type.
                        // The More button instead sends the single item and the adapter's
                        // contentType.
                        clickListener.logClickEvent(pos, ClickEvent.TOP_CONTENT_CLICK,
                                contents, contents.get(pos).getContentType());
                    }
                });
                // A contentType other than "1" or "2" leaves the title, artist and icon of this
                // row unset.
                switch (contentType) {
                    case "1":
                        bindCommonItem(holder,
                                contents.get(holder.getAdapterPosition()).getTitle(),
                                contents.get(holder.getAdapterPosition()).getArtistName(),
                                contents.get(holder.getAdapterPosition()).getSmallImageUrl(),
                                View.VISIBLE, R.drawable.fallback_thumb);
                        // The download and cache indicators are refreshed from the item's primary
                        // id, and this adapter is passed along to the helper.
                        AppUtils.updateDownloadState(contents.get(holder.getAdapterPosition()).getPrimaryId(), holder.downloadStatusView,
                                holder.downloadProgress, holder.cacheStatusView, this);
                        // Tapping the progress pie passes the bind-time position, the current
                        // adapter position and the list to the cancel-download helper.
                        holder.downloadProgress.setOnClickListener(v ->
                                ContentClickHelper.dispatchCancelDownload(position, holder.getAdapterPosition(), contents, clickListener));
                        break;
                    case "2":
                        bindCommonItem(holder,
                                contents.get(holder.getAdapterPosition()).getTitle(),
                                contents.get(holder.getAdapterPosition()).getArtistName(),
                                contents.get(holder.getAdapterPosition()).getSmallImageUrl(),
                                View.VISIBLE, R.drawable.default_video);
                        break;
                }
                holder.moreButton.setOnClickListener(view -> handleItemClick(position, holder));
                break;
        }
    }

    /**
     * Resolves the position the same way as the row click: the bound position is kept only when
     * holder.getAdapterPosition() returns -1, and any negative result drops the tap.
     */
    private void handleItemClick(int position, final ContentViewHolder holder) {
        int pos = position;
        if (holder.getAdapterPosition() != -1) {
            pos = holder.getAdapterPosition();
        }
        if (pos < 0) return;

        clickListener.logClickEvent(pos, ClickEvent.MORE_CONTENT_CLICK,
                contents.get(pos), contentType);
    }

    // Binds the image, texts and more-button visibility of a content row
    private void bindCommonItem(ContentViewHolder holder, String title, String description,
                                String imageUrl, int visibility, int placeholderRes) {

        RequestBuilder<Drawable> request = Glide.with(context)
                .load(imageUrl);

        // Glide sizes the icon to a square with each side set to dimen_30 in pixels.
        request.apply(RequestOptions.overrideOf(
                context.getResources().getDimensionPixelSize(R.dimen.dimen_30),
                context.getResources().getDimensionPixelSize(R.dimen.dimen_30)));
        request.apply(RequestOptions.placeholderOf(placeholderRes));
        request.transition(DrawableTransitionOptions.withCrossFade(200));
        request.into(holder.contentTypeIcon);

        // Both callers pass View.VISIBLE, so a recycled row shows the More icon again once a type
        // "1" or "2" bind reaches it.
        holder.moreButton.setVisibility(visibility);
        holder.title.setText(title);
        holder.description.setText(description);
    }

    @Override
    public ContentViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        ContentViewHolder viewHolder;
        // Type 1 gets the full content row. Any other type gets the progress layout, and no bind
        // runs for it, so its holder fields are never used.
        if (viewType == 1) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_explore_content, viewGroup, false);
            viewHolder = new ContentViewHolder(view);
        } else {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_progress_search, viewGroup, false);
            viewHolder = new ContentViewHolder(view);
        }
        return viewHolder;
    }

    @Override
    public int getItemViewType(int position) {

        // A null entry marks the progress slot: for items [a, b, null], positions 0 and 1 are type
        // 1 and position 2 is type 0.
        return contents.get(position) != null ? 1 : 0;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public class ContentViewHolder extends RecyclerView.ViewHolder {
        private IntroBoldRegularTextView title;
        private IntroBookRegularTextView description, duration;
        private ImageView contentTypeIcon, moreButton;
        private PieProgressView downloadProgress;
        private IntroBoldItalicTextView contentIndex;
        private View cacheStatusView, downloadStatusView;

        public ContentViewHolder(View view) {
            super(view);
            title = (IntroBoldRegularTextView) view.findViewById(R.id.tv_title);
            description = (IntroBookRegularTextView) view.findViewById(R.id.tv_desc);
            duration = (IntroBookRegularTextView) view.findViewById(R.id.tv_duration);
            contentTypeIcon = (ImageView) view.findViewById(R.id.iv_content_type);
            moreButton = (ImageView) view.findViewById(R.id.more_btn);
            downloadProgress = (PieProgressView) view.findViewById(R.id.download_progress);
            cacheStatusView = view.findViewById(R.id.cache_status_view);
            downloadStatusView = view.findViewById(R.id.download_status_view);
            contentIndex = (IntroBoldItalicTextView) view.findViewById(R.id.content_index);
        }
    }
}
