/*
 * Shows a paged list of video content from the given list, with null entries shown as progress
 * rows. When the RecyclerView already has a LinearLayoutManager, the constructor attaches a scroll
 * listener that calls the load-more callback once the last visible row nears loadedCount and more
 * items remain. That callback fires once until resetLoading clears the flag, and the caller must
 * also update the count through setLoadedCount. A row is highlighted when its primary id equals
 * the playback state's current id.
 */
package app.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.meltedor.android.R;
import com.meltedor.android.application.AppController;
import com.meltedor.android.models.ContentBean;
import com.meltedor.android.player.video.VideoPlaybackState;
import com.meltedor.android.widgets.TextView.IntroBoldRegularTextView;
import com.meltedor.android.widgets.TextView.IntroBookRegularTextView;

import app.dialogs.AppUtils;
import app.event.ClickEvent;
import app.event.ClickTracker;
import app.event.ActionCallback;

import java.util.List;

public class VideoListAdapter
        extends
        RecyclerView.Adapter<VideoListAdapter.ProgressViewHolder> {

    /**
     * Set only through setLoadedCount (the loaded count) and starts at 0. The constructor's
     * totalItems parameter is the total the scroll check compares it against.
     */
    private int loadedCount;
    private Context context;
    private boolean loadingMore;
    private List<ContentBean> items;
    private ClickTracker listener;
    private ActionCallback loadMoreListener;

    /**
     * The list is held by reference and totalItems is captured by the scroll listener, so the
     * total cannot change later.
     */
    public VideoListAdapter(Context context, ClickTracker tracksListener, List<ContentBean> songs, RecyclerView recyclerView, final int totalItems) {
        this.context = context;
        listener = tracksListener;
        this.items = songs;
        // instanceof is false for a null or non-linear manager, so such lists get no scroll
        // listener and never request more.
        if (recyclerView
                .getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView
                    .getLayoutManager();

            recyclerView
                    .addOnScrollListener(new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrolled(RecyclerView recyclerView, int dx,
                                               int dy) {
                            super.onScrolled(recyclerView, dx, dy);

                            // Ask for the next page once the last loaded item is nearly visible
                            int lastVisibleItem = linearLayoutManager
                                    .findLastVisibleItemPosition();
                            // Example: totalItems 50 and loadedCount 20 with the last visible row
                            // at 19 gives 20 - 19 = 1, so a page is requested; at row 17 the gap
                            // is 3 and nothing happens. loadingMore is set even with no callback
                            // registered, blocking later requests until resetLoading.
                            if (!loadingMore
                                    && totalItems > loadedCount
                                    && loadedCount
                                    - lastVisibleItem <= 1) {

                                loadingMore = true;
                                if (loadMoreListener != null)
                                    loadMoreListener.onAction();
                            }

                        }
                    });
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(final ProgressViewHolder holder, final int position) {
        if (holder.getItemViewType() == 1) {
            final VideoViewHolder viewHolder = (VideoViewHolder) holder;
            viewHolder.songName.setText(items.get(holder.getAdapterPosition()).getTitle());
            viewHolder.duration.setText(AppUtils.formatMinutesSeconds(items.get(holder.getAdapterPosition()).getDuration()));
            viewHolder.artistName.setText(items.get(holder.getAdapterPosition()).getArtistName());

            // Unlike SongQueueAdapter, the current item is found by id, so the highlight follows
            // the item regardless of its index here.
            if (VideoPlaybackState.getInstance().getContentList() != null
                    && !VideoPlaybackState.getInstance().getContentList().isEmpty()
                    && VideoPlaybackState.getInstance().getCurrentId() != null
                    && VideoPlaybackState.getInstance().isInVideoBound()
                    && VideoPlaybackState.getInstance().getCurrentId().equals(items.get(holder.getAdapterPosition()).getPrimaryId())) {
                viewHolder.songName.setTextColor(AppUtils.getColorCompat(context, R.color.colorPrimary));
                viewHolder.playIcon.setVisibility(View.GONE);
            } else {
                viewHolder.songName.setTextColor(AppUtils.getColorCompat(context, R.color.text_gray));
                viewHolder.playIcon.setVisibility(View.VISIBLE);
            }

            // If decoding fails the error is logged and null is passed as the fallback image.
            Bitmap defaultImage = null;
            try {
                defaultImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_video);
            } catch (Exception e) {
                AppUtils.logError(e, AppController.getInstance());
            }
            AppUtils.loadRoundedImage(viewHolder.thumbnail, defaultImage, items.get
                    (holder.getAdapterPosition()).getImageUrlThumbnail(), 10, context);

            viewHolder.itemView.setOnClickListener(view -> {
                int adapterPosition = position;
                if (holder.getAdapterPosition() != RecyclerView.NO_POSITION)
                    adapterPosition = holder.getAdapterPosition();
                if (adapterPosition < 0)
                    return;
                listener.logClickEvent(adapterPosition, ClickEvent.VIDEO_CONTENT_CLICK, items.get(adapterPosition));
            });
        }
    }

    /**
     * The callback is read at scroll time, so it may be set after construction.
     */
    public void setLoadMoreListener(ActionCallback loadMoreCallback) {
        loadMoreListener = loadMoreCallback;
    }

    @Override
    public ProgressViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video, parent, false);
            return new VideoViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_progress, parent, false);
            return new ProgressViewHolder(v);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position) != null ? 1 : 0;
    }

    /**
     * Must be called after each page arrives, or the scroll listener never requests again.
     */
    public void resetLoading() {
        loadingMore = false;
    }

    /**
     * Should be the number of items loaded so far; the scroll check compares it with both
     * totalItems and the last visible row.
     */
    public void setLoadedCount(int loadedCount) {
        this.loadedCount = loadedCount;
    }

    class ProgressViewHolder extends RecyclerView.ViewHolder {
        ProgressViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Adds the video row's views to the base holder, looked up once per inflated row.
     */
    class VideoViewHolder extends ProgressViewHolder {
        private IntroBoldRegularTextView songName;
        private IntroBookRegularTextView artistName, duration;
        private ImageView thumbnail, playIcon;

        VideoViewHolder(View itemView) {
            super(itemView);
            songName = itemView.findViewById(R.id.song_name);
            duration = itemView.findViewById(R.id.song_duration);
            artistName = itemView.findViewById(R.id.artist_name);
            thumbnail = itemView.findViewById(R.id.thumb_image);
            playIcon = itemView.findViewById(R.id.play_icon);
        }
    }
}
