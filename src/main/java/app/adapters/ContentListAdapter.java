/*
 * Binds search-style content rows whose text, image and placeholder depend on a single contentType
 * shared by every row. Each bind resolves the holder's current position, sets the duration and
 * then dispatches on contentType. The shared text and image work is done in bindContent. Taps on
 * the row, the more button and the download progress view are reported to the ClickTracker, using
 * the position at tap time when one is available. getItemCount caps the rows at the limit given to
 * the constructor.
 */
package app.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.meltedor.android.R;
import com.meltedor.android.models.ContentBean;
import com.meltedor.android.widgets.PieProgressView;
import com.meltedor.android.widgets.TextView.IntroBoldRegularTextView;
import com.meltedor.android.widgets.TextView.IntroBookRegularTextView;

import app.dialogs.AppUtils;
import app.event.ClickEvent;
import app.event.ClickTracker;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import java.util.List;

public class ContentListAdapter extends RecyclerView.Adapter<ContentListAdapter.ContentListViewHolder> {

    private List<ContentBean> items;
    private Context context;
    private String contentType;
    private ClickTracker clickListener;
    /**
     * Row cap, where -1 means the whole list.
     */
    private int maxItems;

    ContentListAdapter(Context context, ClickTracker clickListener, List<ContentBean> items, String contentType, int items_limit) {
        this.context = context;
        this.clickListener = clickListener;
        this.items = items;
        this.contentType = contentType;
        this.maxItems = items_limit;
    }

    /**
     * Method to handle item click
     *
     * @param position    click position
     * @param viewHolder: viewHolder
     */
    private void onItemClicked(int position, ContentListViewHolder viewHolder) {
        // A row moved since binding reports its current index, and the bound position is used only
        // when the holder has no adapter position.
        if (viewHolder.getAdapterPosition() != RecyclerView.NO_POSITION)
            position = viewHolder.getAdapterPosition();
        if (position < 0) return;
        clickListener.logClickEvent(position, ClickEvent.CONTENT_CLICK, items.get(position),
                contentType, false);
    }


    /**
     * Fills the fields shared by every content type. Each image request uses dimen_30 for both
     * dimensions.
     */
    private void bindContent(ContentListViewHolder viewHolder, String
            title, String desc, int moreButtonVisibility, String imageUrl, int
                                     placeholderImageId) {
        viewHolder.moreButton.setVisibility(moreButtonVisibility);
        viewHolder.titleView.setText(title);
        viewHolder.descView.setText(desc);
        // The override fixes the decoded size, the placeholder shows until loading ends, and the
        // image cross-fades in over 200 ms.
        RequestBuilder<Drawable> imageRequest = Glide.with(context)
                .load(imageUrl);
        imageRequest.apply(RequestOptions.overrideOf(context.getResources().getDimensionPixelSize
                (R.dimen.dimen_30), context.getResources().getDimensionPixelSize(R.dimen.dimen_30)));
        imageRequest.apply(RequestOptions.placeholderOf(placeholderImageId));
        imageRequest.transition(DrawableTransitionOptions.withCrossFade(200));
        imageRequest.into(viewHolder.coverImage);
    }

    @Override
    public void onBindViewHolder(ContentListViewHolder viewHolder, int position) {
        // The holder's current adapter position is preferred over the bound one, so data is read
        // from the index the row actually occupies.
        int newPosition = position;
        if (viewHolder.getAdapterPosition() != RecyclerView.NO_POSITION)
            newPosition = viewHolder.getAdapterPosition();
        if (newPosition < 0) return;

        // Duration text is set only for a non-null item with a non-blank duration. Otherwise
        // durationView is left empty.
        viewHolder.durationView.setText("");
        // The duration is cleared first so that a recycled holder never keeps the previous row's
        // duration.
        if (items != null && items.get(newPosition) != null) {
            if (items.get(newPosition).getDuration() != null &&
                    !items.get(newPosition).getDuration().trim().isEmpty())
                viewHolder.durationView.setText(AppUtils.formatMinutesSeconds(items.get(newPosition).getDuration()));
        }
        // The bound position is captured, and onItemClicked replaces it with the adapter position
        // at tap time.
        viewHolder.itemView.setOnClickListener((view) -> onItemClicked(position, viewHolder));
        if (items != null) {
            // Types "0" and "1" are the only ones that show download state and handle taps to
            // cancel a download. Types "0" to "2" show the more button and the rest hide it. For
            // any other value, title, description and image are not set in this pass.
            switch (contentType) {
                case "0":
                case "1": {
                    bindContent(viewHolder, items.get(newPosition).getTitle(), items.get(newPosition).getArtistName(), View.VISIBLE,
                            items.get(newPosition).getSmallImageUrl(), R.drawable.fallback_thumb);
                    AppUtils.updateDownloadState(items.get(newPosition).getPrimaryId(), viewHolder.downloadStatusView, viewHolder.downloadProgress, viewHolder.cacheStatusView, this);
                    viewHolder.downloadProgress.setOnClickListener((view) -> onCancelDownload(position,
                            viewHolder));
                    break;
                }
                case "2": {
                    bindContent(viewHolder, items.get(newPosition).getTitle(), items.get(newPosition).getArtistName(), View.VISIBLE,
                            items.get(newPosition).getSmallImageUrl(), R.drawable.default_video);
                    break;
                }
                case "3": {
                    // The description fills playlist_songs_count with the song count and the
                    // formatted playlist duration.
                    bindContent(viewHolder, items.get(newPosition).getPlaylistTitle(),
                            context.getResources().getString(R.string.playlist_songs_count,
                                    items.get(newPosition).getSongCount(), AppUtils.formatMinutesSeconds(items.get(newPosition).getPlaylistDuration())),
                            View.GONE,
                            items.get(newPosition).getSmallImageUrl(), R.drawable.default_playlist);
                    break;
                }
                case "4": {
                    // The description joins the truncated artist name and the release year through
                    // AppUtils.joinNonEmpty.
                    bindContent(viewHolder, items.get(newPosition).getAlbumName(), AppUtils.joinNonEmpty(new String[]{
                                    AppUtils.truncateName(items.get(newPosition).getArtistName()),
                                    items.get(newPosition).getYearOfRelease()}),
                            View.GONE,
                            items.get(newPosition).getSmallImageUrl(), R.drawable.default_album);
                    break;
                }
                case "5": {
                    String titleText, descText;
                    titleText = items.get(newPosition).getArtistName();
                    // Only an album count of exactly "1" selects album_count. Any other count,
                    // such as "0" or "3", selects album_count_more.
                    if (items.get(newPosition).getAlbumCount().equals("1")) {
                        descText = context.getResources().getString(R.string.album_count, items.get(newPosition).getAlbumCount());
                    } else {
                        descText = context.getResources().getString(R.string.album_count_more, items.get(newPosition).getAlbumCount());
                    }
                    bindContent(viewHolder, titleText, descText, View.GONE,
                            items.get(newPosition).getSmallImageUrl(), R.drawable.default_artist);
                    break;
                }
                case "6": {
                    // Long.parseLong throws NumberFormatException when the favourite count is null
                    // or not a decimal number, and the exception leaves this method.
                    bindContent(viewHolder, items.get(newPosition).getRadioDesc(), context.getResources().getString(R.string.radio_fav_text, AppUtils.formatCompactCount(Long.parseLong(items.get(newPosition).getFavCount()))),
                            View.GONE,
                            items.get(newPosition).getSmallImageUrl(), R.drawable.default_radio);
                    break;
                }
            }
        }
        viewHolder.moreButton.setOnClickListener((view) -> {
            int tempPosition = position;
            // Same rule as the row tap: the current adapter position wins, and the bound position
            // is the fallback.
            if (viewHolder.getAdapterPosition() != RecyclerView.NO_POSITION) tempPosition = viewHolder.getAdapterPosition();
            if (tempPosition < 0) return;

            clickListener.logClickEvent(tempPosition, ClickEvent.MORE_CONTENT_CLICK, items.get(tempPosition),
                    contentType, this);
        });
    }

    @Override
    public int getItemCount() {
        if (maxItems == -1) return items.size();
        else {
            // The smaller of limit and size is used. A limit of 4 gives 2 rows for 2 items and 4
            // rows for 10 items.
            return ((maxItems <= items.size()) ? maxItems : items.size());
        }
    }

    @Override
    public ContentListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_search_content, parent, false);
        return new ContentListViewHolder(view);
    }

    /**
     * Method to handle cancel download click
     *
     * @param position    click position
     * @param viewHolder: viewHolder
     */
    private void onCancelDownload(int position, ContentListViewHolder viewHolder) {
        if (viewHolder.getAdapterPosition() != RecyclerView.NO_POSITION)
            position = viewHolder.getAdapterPosition();
        if (position < 0) return;
        // Reports the item and the adapter itself, with no content type.
        clickListener.logClickEvent(position, ClickEvent.CANCEL_DOWNLOAD, items.get(position), this);
    }

    public class ContentListViewHolder extends RecyclerView.ViewHolder {

        private IntroBoldRegularTextView titleView;
        private IntroBookRegularTextView descView;
        private IntroBookRegularTextView durationView;
        private ImageView coverImage;
        private ImageView moreButton;
        private PieProgressView downloadProgress;
        private View cacheStatusView;
        private View downloadStatusView;

        public ContentListViewHolder(View view) {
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
}
