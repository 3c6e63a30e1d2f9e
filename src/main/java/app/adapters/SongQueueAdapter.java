/*
 * Shows the play queue held by the VideoPlaybackState singleton instead of an own list. Count,
 * view type, binding and clicks all read getInstance().getContentList() at call time. A null entry
 * becomes a progress row with no content; other entries show title, duration, artist and
 * thumbnail. The entry at the state's current index is drawn in the primary color with its play
 * icon hidden. Since the data lives outside the adapter, it must be notified when that list
 * changes.
 */
package app.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.meltedor.android.R;
import com.meltedor.android.player.video.VideoPlaybackState;
import com.meltedor.android.widgets.TextView.IntroBoldRegularTextView;
import com.meltedor.android.widgets.TextView.IntroBookRegularTextView;

import app.dialogs.AppUtils;
import app.event.ClickEvent;
import app.event.ClickTracker;

public class SongQueueAdapter
        extends
        RecyclerView.Adapter<SongQueueAdapter.ProgressViewHolder> {

    private Context context;
    private ClickTracker listener;

    public SongQueueAdapter(Context context, ClickTracker tracksListener) {
        this.context = context;
        listener = tracksListener;
    }

    @Override
    public int getItemCount() {
        // A null or empty queue gives zero rows.
        if (VideoPlaybackState.getInstance().getContentList() != null
                && !VideoPlaybackState.getInstance().getContentList().isEmpty())
            return  VideoPlaybackState.getInstance().getContentList().size();
        return 0;
    }

    @Override
    public void onBindViewHolder(final ProgressViewHolder holder, final int position) {
        if (holder.getItemViewType() == 1) {
            final SongViewHolder viewHolder = (SongViewHolder) holder;
            viewHolder.songName.setText(VideoPlaybackState.getInstance().getContentList().get
                    (holder.getAdapterPosition()).getTitle());
            viewHolder.duration.setText(AppUtils.formatMinutesSeconds(VideoPlaybackState.getInstance().
                    getContentList().get(holder.getAdapterPosition()).getDuration()));
            viewHolder.artistName.setText(VideoPlaybackState.getInstance().getContentList().get
                    (holder.getAdapterPosition()).getArtistName());

            // The highlighted row is chosen by comparing the state's current index with the
            // bind-time position, and only when a current id exists and isInVideoBound is true.
            if (VideoPlaybackState.getInstance().getContentList() != null
                    && !VideoPlaybackState.getInstance().getContentList().isEmpty()
                    && VideoPlaybackState.getInstance().getCurrentId() != null
                    && VideoPlaybackState.getInstance().isInVideoBound()
                    && VideoPlaybackState.getInstance().getCurrentIndex() == position) {
                viewHolder.songName.setTextColor(AppUtils.getColorCompat(context, R.color.colorPrimary));
                viewHolder.playIcon.setVisibility(View.GONE);
            } else {
                viewHolder.songName.setTextColor(AppUtils.getColorCompat(context, R.color.text_gray));
                viewHolder.playIcon.setVisibility(View.VISIBLE);
            }

            // The default bitmap is decoded on every bind and passed as the fallback image for the
            // thumbnail load.
            Bitmap defaultImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_video);

            AppUtils.loadRoundedImage(viewHolder.thumbnail, defaultImage, VideoPlaybackState.getInstance().
                    getContentList().get(holder.getAdapterPosition()).getImageUrlThumbnail(), 10, context);

            // Reports the entry read from the shared queue at click time, after preferring the
            // holder's current position over the bind-time one.
            viewHolder.itemView.setOnClickListener(view -> {
                int adapterPosition = position;
                if (holder.getAdapterPosition() != RecyclerView.NO_POSITION)
                    adapterPosition = holder.getAdapterPosition();
                if (adapterPosition < 0)
                    return;
                listener.logClickEvent(adapterPosition, ClickEvent.VIDEO_CONTENT_CLICK, VideoPlaybackState.getInstance().
                        getContentList().get(adapterPosition));
            });
        }
    }

    @Override
    public ProgressViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 1 inflates the video row; any other type gets the progress row.
        if (viewType == 1) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video, parent, false);
            return new SongViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_progress, parent, false);
            return new ProgressViewHolder(v);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A null queue entry maps to type 0, so it renders as a progress row.
        return VideoPlaybackState.getInstance().getContentList().get(position) != null ? 1 : 0;
    }

    /**
     * Base holder for progress rows; SongViewHolder extends it so both kinds fit the adapter's
     * single holder type, and onBindViewHolder casts only after checking for type 1.
     */
    class ProgressViewHolder extends RecyclerView.ViewHolder {
        ProgressViewHolder(View itemView) {
            super(itemView);
        }
    }

    class SongViewHolder extends ProgressViewHolder {

        private IntroBoldRegularTextView songName;
        private IntroBookRegularTextView artistName, duration;
        private ImageView thumbnail, playIcon;

        SongViewHolder(View itemView) {
            super(itemView);
            songName = itemView.findViewById(R.id.song_name);
            duration = itemView.findViewById(R.id.song_duration);
            artistName = itemView.findViewById(R.id.artist_name);
            thumbnail = itemView.findViewById(R.id.thumb_image);
            playIcon = itemView.findViewById(R.id.play_icon);
        }
    }
}
