/*
 * Shows the playback queue held by the MusicPlaybackManager singleton and lets the user reorder it
 * by dragging. The adapter keeps no list of its own: counting, binding, removal and moves all read
 * and write the manager's queue directly, so the manager and the list share one source of data.
 * Dragging a row swaps queue entries and also adjusts the manager's current song index, and in one
 * case its shuffle order, so that it keeps pointing at the same song. Binding row 0 adds a
 * tutorial target for the drag handle to the sequence passed in.
 */
package app.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.meltedor.android.R;
import com.meltedor.android.player.music.MusicPlaybackManager;
import com.meltedor.android.widgets.PieProgressView;
import com.meltedor.android.widgets.TextView.IntroBoldRegularTextView;
import com.meltedor.android.widgets.TextView.IntroBookRegularTextView;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.Glide;

import app.dialogs.AppUtils;
import app.event.ClickEvent;
import app.event.ClickTracker;
import app.event.ItemListener;
import app.event.ItemTouchViewHolder;
import app.event.ViewHolderListener;

import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetSequence;

import java.util.Collections;

public class QueueAdapter extends RecyclerView.Adapter<QueueAdapter.QueueViewHolder> implements ItemListener {

    private final LayoutInflater inflater;
    private final ViewHolderListener dragStarter;
    private Context context;
    private ClickTracker clickListener;
    private TapTargetSequence tutorialQueue;

    /**
     * @param dragStarter listens for drag events.
     */
    public QueueAdapter(Context context, ViewHolderListener dragStarter, TapTargetSequence tutorialQueue, ClickTracker clickListener) {
        this.inflater = LayoutInflater.from(context);
        this.dragStarter = dragStarter;
        this.clickListener = clickListener;
        this.context = context;
        this.tutorialQueue = tutorialQueue;
    }

    @Override
    public int getItemCount() {

        // A null queue counts as empty, so the list shows no rows.
        return MusicPlaybackManager.getInstance().getQueue() == null || MusicPlaybackManager.getInstance() == null ? 0 : MusicPlaybackManager.getInstance().getQueue().size();
    }

    @Override
    public void onItemClick(int position) {
        // Removes the entry through the manager's queue and animates the single removal.
        MusicPlaybackManager.getInstance().getQueue().remove(position);
        notifyItemRemoved(position);
    }

    /**
     * The suppression covers the touch listener on the sort handle, which never calls
     * performClick.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(final QueueViewHolder holder, int position) {

        // Each bind of row 0 appends to the tutorial sequence a target that spotlights its sort
        // handle with the drag tutorial text.
        if (position == 0) {

            TapTarget target = TapTarget.forView(holder.sortHandle, context.getString(R.string.drag_tutorial_text));
            target.outerCircleColor(R.color.colorGradientStart);
            target.outerCircleAlpha(0.9f);
            target.transparentTarget(true);
            tutorialQueue.target(target);
        }
        // Row data is read from the queue by the holder's current adapter position.
        holder.titleText.setText(MusicPlaybackManager.getInstance().getQueue().get(holder.getAdapterPosition()).getTitle());
        holder.artistText.setText(MusicPlaybackManager.getInstance().getQueue().get(holder.getAdapterPosition()).getArtistName());
        holder.durationText.setText(AppUtils.formatMinutesSeconds(MusicPlaybackManager.getInstance().getQueue().get(holder.getAdapterPosition()).getDuration()));

        RequestBuilder<Drawable> imageRequest = Glide.with(context)
                .load(MusicPlaybackManager.getInstance().getQueue().get(holder.getAdapterPosition()).getSmallImageUrl());
        imageRequest.apply(RequestOptions.overrideOf(context.getResources().getDimensionPixelSize(R.dimen.dimen_40),
                context.getResources().getDimensionPixelSize(R.dimen.dimen_40)));
        imageRequest.apply(RequestOptions.placeholderOf(R.drawable.fallback_thumb));
        imageRequest.transition(DrawableTransitionOptions.withCrossFade(200));
        imageRequest.into(holder.thumbnail);

        // The title is highlighted only while the manager is bound and this row's index equals its
        // song index.
        if (MusicPlaybackManager.getInstance().isInMusicBound() && position == MusicPlaybackManager.getInstance().getSongIndex()) {
            holder.titleText.setTextColor(AppUtils.getColorCompat(context, R.color.colorPrimary));
        } else {
            holder.titleText.setTextColor(AppUtils.getColorCompat(context, R.color.text_gray));
        }

        AppUtils.updateDownloadState(MusicPlaybackManager.getInstance().getQueue().get(holder.getAdapterPosition()).getPrimaryId(), holder.downloadStatusView, holder.downloadProgress, holder.cacheStatusView, QueueAdapter.this);

        // Click handlers prefer the holder's current adapter position and fall back to the
        // bind-time position when it is -1.
        holder.downloadProgress.setOnClickListener(view -> {

            int pos = position;
            if (holder.getAdapterPosition() != -1) {
                pos = holder.getAdapterPosition();
            }

            if (pos < 0) {
                return;
            }

            clickListener.logClickEvent(pos, ClickEvent.CANCEL_DOWNLOAD, MusicPlaybackManager.getInstance().getQueue().get(pos));
        });

        // ACTION_DOWN on the handle starts a drag; returning false leaves the event unconsumed.
        holder.sortHandle.setOnTouchListener((view, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                dragStarter.onViewHolderClick(holder);
            }
            return false;
        });

        holder.moreButton.setOnClickListener(view -> {

            int pos = position;
            if (holder.getAdapterPosition() != -1) {
                pos = holder.getAdapterPosition();
            }

            if (pos < 0) {
                return;
            }

            clickListener.logClickEvent(pos, ClickEvent.MORE_CLICK, MusicPlaybackManager.getInstance().getQueue().get(pos));
        });
    }

    /**
     * Swaps the items if an item is dragged and dropped.
     *
     * @param firstPosition  position of the item that will be moved
     * @param secondPosition position to where the item will be placed
     * @return true to accept the move of the item
     */
    @Override
    public boolean onItemMove(int firstPosition, int secondPosition) {

        // A position past the end of the queue rejects the move, changes nothing and returns
        // false.
        if (firstPosition < MusicPlaybackManager.getInstance().getQueue().size() && secondPosition < MusicPlaybackManager.getInstance().getQueue().size()) {

            if (firstPosition < secondPosition) {

                moveItemsForward(firstPosition, secondPosition);

                // A forward move shifts every item in (firstPosition, secondPosition] one slot
                // earlier. If the playing song lies in that range, its index goes down by one.
                if (firstPosition < MusicPlaybackManager.getInstance().getSongIndex() && MusicPlaybackManager.getInstance().getSongIndex() <= secondPosition) {

                    MusicPlaybackManager.getInstance().setSongIndex(MusicPlaybackManager.getInstance().getSongIndex() - 1);
                } else {
                    // Reached when the playing song lies outside the shifted range. This includes
                    // the case where the playing song is the dragged item, because firstPosition <
                    // index fails when the two are equal.
                    syncPlayingIndex(firstPosition, secondPosition);
                }
            } else {

                // A backward move shifts every item in [secondPosition, firstPosition) one slot
                // later, so a playing song in that range moves up by one. For example, moving 5 to
                // 2 while song 3 plays leaves the playing index at 4.
                moveItemsBackward(firstPosition, secondPosition);

                if (firstPosition > MusicPlaybackManager.getInstance().getSongIndex() && MusicPlaybackManager.getInstance().getSongIndex() >= secondPosition) {

                    MusicPlaybackManager.getInstance().setSongIndex(MusicPlaybackManager.getInstance().getSongIndex() + 1);
                } else {
                    syncPlayingIndex(firstPosition, secondPosition);
                }
            }

            // The notification comes after the queue and the song index are updated, so rebinding
            // highlights the right row.
            notifyItemMoved(firstPosition, secondPosition);

            return true;
        } else {
            return false;
        }
    }

    /**
     * Acts only when the dragged item was the playing song, and then the index follows it to
     * secondPosition; moving the playing song from 1 to 4 sets the index to 4. With shuffle on, if
     * the shuffle order lacks firstPosition but holds secondPosition, the entry holding
     * secondPosition is located with indexOf and removed.
     */
    private void syncPlayingIndex(int firstPosition, int secondPosition) {

        if (MusicPlaybackManager.getInstance().getSongIndex() == firstPosition) {

            MusicPlaybackManager.getInstance().setSongIndex(secondPosition);

            if (MusicPlaybackManager.getInstance().isShuffleEnabled() && !MusicPlaybackManager.getInstance().getShuffleOrder().contains(firstPosition) && MusicPlaybackManager.getInstance().getShuffleOrder().contains(secondPosition)) {

                int index = MusicPlaybackManager.getInstance().getShuffleOrder().indexOf(secondPosition);
                MusicPlaybackManager.getInstance().getShuffleOrder().remove(index);
            }
        }
    }

    /**
     * Bubbles the item at firstPosition up to secondPosition by adjacent swaps; moving 1 to 4
     * swaps 1-2, 2-3 and 3-4.
     */
    private void moveItemsForward(int firstPosition, int secondPosition) {

        for (int i = firstPosition; i < secondPosition; i++) {

            Collections.swap(MusicPlaybackManager.getInstance().getQueue(), i, i + 1);
        }
    }

    /**
     * Mirror of moveItemsForward: moving 5 to 2 swaps 5-4, 4-3 and 3-2, which brings the item down
     * to 2 and moves the items in between up by one.
     */
    private void moveItemsBackward(int firstPosition, int secondPosition) {

        for (int i = firstPosition; i > secondPosition; i--) {

            Collections.swap(MusicPlaybackManager.getInstance().getQueue(), i, i - 1);
        }
    }

    @Override
    public QueueAdapter.QueueViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Uses the inflater built once from the constructor's context.
        View view = inflater.inflate(R.layout.item_queue, parent, false);

        return new QueueViewHolder(view);
    }

    /**
     * Holds the row's views and acts as the row's own click listener, reporting taps on the whole
     * row.
     */
    public class QueueViewHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener, ItemTouchViewHolder {

        private ImageView thumbnail, sortHandle, moreButton;
        private IntroBoldRegularTextView titleText;
        private IntroBookRegularTextView artistText, durationText;
        private PieProgressView downloadProgress;
        private View cacheStatusView, downloadStatusView;

        /**
         * Constructor used by parent class.
         *
         * @param itemView the view of the row
         */
        QueueViewHolder(View itemView) {
            super(itemView);

            moreButton = (ImageView) itemView.findViewById(R.id.more_btn);
            thumbnail = (ImageView) itemView.findViewById(R.id.content_thumb);
            sortHandle = (ImageView) itemView.findViewById(R.id.sort_queue);
            titleText = (IntroBoldRegularTextView) itemView.findViewById(R.id.song_name);
            artistText = (IntroBookRegularTextView) itemView.findViewById(R.id.artist_name);
            durationText = (IntroBookRegularTextView) itemView.findViewById(R.id.time_text);
            downloadProgress = itemView.findViewById(R.id.download_progress);
            cacheStatusView = itemView.findViewById(R.id.cache_status_view);
            downloadStatusView = itemView.findViewById(R.id.download_status_view);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {

            // Logs the row's current adapter position as a content click, without passing the
            // queue item.
            clickListener.logClickEvent(getAdapterPosition(), ClickEvent.MUSIC_CONTENT_CLICK);
        }
    }
}
