/*
 * Drives a list of music content rows that can end in a loading row, with multi-select deletion
 * and drag-to-reorder. A null entry in the items list becomes a progress row; any other entry
 * becomes a content row with title, artist, duration, thumbnail, download state and action
 * buttons. A scroll listener set up in the constructor asks for more data near the end, and
 * callers pair it with setLastPosition and finishLoading. In selection mode, checkbox changes fill
 * selectedItems and refresh the external delete button, and removeSelectedItems later uses that
 * list to prune the items.
 */
package app.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.meltedor.android.R;
import com.meltedor.android.application.AppController;
import com.meltedor.android.models.ContentBean;
import com.meltedor.android.player.music.MusicPlaybackManager;
import com.meltedor.android.widgets.CustomCheckBox;
import com.meltedor.android.widgets.PieProgressView;
import com.meltedor.android.widgets.TextView.IntroBoldRegularTextView;
import com.meltedor.android.widgets.TextView.IntroBookRegularTextView;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.Glide;

import app.dialogs.AppUtils;
import app.prefs.Preferences;
import app.event.ActionCallback;
import app.event.ClickEvent;
import app.event.ClickTracker;
import app.event.ItemListener;
import app.event.ViewHolderListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MusicContentAdapter extends RecyclerView.Adapter<MusicContentAdapter.ProgressViewHolder> implements ItemListener {

    private Context context;
    private List<ContentBean> items;
    private ClickTracker clickListener;
    private final ViewHolderListener dragStarter;
    /**
     * Index the caller reports as the last loaded item, compared with totalCount and the last
     * visible row to decide when to load more; it stays 0 until setLastPosition is called.
     */
    private int lastPosition;
    /**
     * loading blocks repeated load-more requests until finishLoading clears it; selectionMode
     * switches rows between normal and multi-select display.
     */
    private boolean loading, selectionMode = false;
    /**
     * Items the user has ticked, matched through ContentBean equality by contains and remove;
     * getSelectedItems hands out this same list.
     */
    private ArrayList<ContentBean> selectedItems = new ArrayList<>();
    /**
     * Button whose background and label follow the selection count; it has to be set through
     * setDeleteButton before any checkbox changes, since updateDeleteButton uses it directly.
     */
    private IntroBookRegularTextView deleteButton;
    private ActionCallback loadMoreListener;

    /**
     * @param dragStarter  listens for drag events.
     */
    public MusicContentAdapter(Context context, ViewHolderListener dragStarter,
                               ClickTracker clickListener, List<ContentBean> items, RecyclerView recyclerView, int totalCount) {

        this.context = context;
        this.clickListener = clickListener;
        this.items = items;
        this.dragStarter = dragStarter;

        // The load-more listener needs findLastVisibleItemPosition, so it is attached only for a
        // LinearLayoutManager; other layouts never request more items.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {


            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView
                    .getLayoutManager();

            recyclerView
                    .addOnScrollListener(new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                            super.onScrolled(recyclerView, dx, dy);

                            int lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                            // Loads more only when no load is pending, totalCount exceeds the last
                            // loaded index, and the last visible row is within 4 of that index.
                            // For example, lastPosition 20 with last visible row 16 gives 20 - 16
                            // = 4, which triggers; row 15 gives 5, which does not.
                            if (!loading && totalCount > lastPosition
                                    && (lastPosition - lastVisibleItem) <= 4) {
                                // Set before the callback so further scroll events are ignored
                                // until finishLoading; it stays set even when no listener is
                                // registered.
                                loading = true;
                                if (loadMoreListener != null) {
                                    loadMoreListener.onAction();
                                }
                            }
                        }
                    });
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    /**
     * Removes the item at the given position from the items list and animates just that one
     * removal.
     */
    @Override
    public void onItemClick(int position) {
        items.remove(position);
        notifyItemRemoved(position);
    }

    public void setDeleteButton(IntroBookRegularTextView deleteButton) {
        this.deleteButton = deleteButton;
    }

    @Override
    public void onBindViewHolder(final ProgressViewHolder holder, final int position) {

        // Only content rows need binding; the progress row keeps its layout as inflated.
        if (holder.getItemViewType() == 1) {

            final ContentViewHolder viewHolder = (ContentViewHolder) holder;

            // Items are read by the holder's current adapter position rather than the bind-time
            // parameter.
            viewHolder.titleText.setText(items.get(holder.getAdapterPosition()).getTitle());
            viewHolder.durationText.setText(AppUtils.formatMinutesSeconds(items.get(holder.getAdapterPosition()).getDuration()));
            viewHolder.descriptionText.setText(items.get(viewHolder.getAdapterPosition()).getArtistName());

            // The thumbnail is loaded through the application instance, resized to dimen_40 in
            // both width and height, showing a placeholder until it arrives and then a 200 ms
            // cross-fade.
            RequestBuilder<Drawable> imageRequest = Glide.with(AppController.getInstance())
                    .load(items.get(viewHolder.getAdapterPosition()).getSmallImageUrl());
            imageRequest.apply(RequestOptions.overrideOf(AppController.getInstance().getResources()
                    .getDimensionPixelSize(R.dimen.dimen_40), AppController.getInstance().getResources()
                    .getDimensionPixelSize(R.dimen.dimen_40)));
            imageRequest.apply(RequestOptions.placeholderOf(R.drawable.fallback_thumb));
            imageRequest.transition(DrawableTransitionOptions.withCrossFade(200));
            imageRequest.into(viewHolder.thumbnail);

            updateItemState(viewHolder, holder);

            AppUtils.updateDownloadState(items.get(viewHolder.getAdapterPosition()).getPrimaryId(), viewHolder.downloadStatusView, viewHolder.downloadProgress, viewHolder.cacheStatusView, MusicContentAdapter.this);

            // The listeners keep the bind-time position only as a fallback; each handler prefers
            // the holder's adapter position when one is available.
            viewHolder.downloadProgress.setOnClickListener(view -> onCancelDownloadClicked(position, viewHolder));

            // Every branch sets the more button's visibility because holders are recycled and
            // would otherwise keep a previous row's state.
            if (context != null && Preferences.getInstance(context) != null) {
                if ((Preferences.getInstance(context).getString("subscriptionStatus").equals("1") || Preferences.getInstance(context).getString("subscriptionStatus").equals("6")) && Preferences.getInstance(context).getString("packType").equals("1")) {
                    viewHolder.moreButton.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.moreButton.setVisibility(View.GONE);
                }
            } else {
                viewHolder.moreButton.setVisibility(View.GONE);
            }

            holder.itemView.setOnClickListener(view -> onContentClicked(position, holder, viewHolder));

            viewHolder.moreButton.setOnClickListener(view -> onMoreClicked(position, viewHolder));

            viewHolder.deleteCheckBox.setOnCheckedChangeListener((button, isChecked) -> onCheckChanged(isChecked, viewHolder, holder));

            // Pressing the sort handle starts a drag through dragStarter; returning false leaves
            // the touch unconsumed, so the view's other handling still receives it.
            viewHolder.sortHandle.setOnTouchListener((view, event) -> {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    dragStarter.onViewHolderClick(viewHolder);
                }
                return false;
            });
        }
    }

    /**
     * getAdapterPosition returns -1 while the row has no current position, and then the bind-time
     * position is used; a negative result ends the handler without logging anything.
     */
    private void onMoreClicked(int position, ContentViewHolder viewHolder) {

        if (viewHolder.getAdapterPosition() != -1) {
            position = viewHolder.getAdapterPosition();
        }

        if (position < 0) {
            return;
        }

        clickListener.logClickEvent(position, ClickEvent.MORE_CLICK, items.get(position));
    }

    /**
     * Outside selection mode a tap is reported as a content click. In selection mode it is passed
     * to the row's checkbox, so tapping anywhere on the row acts like tapping the checkbox.
     */
    private void onContentClicked(int position, ProgressViewHolder holder, ContentViewHolder viewHolder) {

        if (holder.getAdapterPosition() != -1) {
            position = holder.getAdapterPosition();
        }

        if (position < 0) {
            return;
        }

        if (!selectionMode) {
            clickListener.logClickEvent(position, ClickEvent.MUSIC_CONTENT_CLICK, items.get(position));
        } else {

            viewHolder.deleteCheckBox.performClick();
        }
    }

    /**
     * Sets the visibility of the checkbox, sort handle and option area, and the text colors, for
     * the current mode; it runs on every bind so recycled holders lose their old state.
     */
    private void updateItemState(ContentViewHolder viewHolder, ProgressViewHolder holder) {

        if (selectionMode) {
            viewHolder.deleteCheckBox.setVisibility(View.VISIBLE);
            viewHolder.sortHandle.setVisibility(View.VISIBLE);
            // INVISIBLE, unlike GONE, keeps the space the option area takes in the layout.
            viewHolder.optionLayout.setVisibility(View.INVISIBLE);

            if (selectedItems.contains(items.get(viewHolder.getAdapterPosition()))) {

                viewHolder.deleteCheckBox.setChecked(true, false);
            } else {

                viewHolder.deleteCheckBox.setChecked(false, false);
            }

        } else {

            viewHolder.deleteCheckBox.setChecked(false, false);
            viewHolder.deleteCheckBox.setVisibility(View.INVISIBLE);
            viewHolder.sortHandle.setVisibility(View.GONE);
            viewHolder.optionLayout.setVisibility(View.VISIBLE);
        }

        // In selection mode, selected rows get the primary color on both texts. Otherwise the
        // title is highlighted only for the song the playback manager is currently playing,
        // matched by primary id, and only when the queue is non-empty and the manager is bound.
        if (selectionMode && selectedItems.contains(items.get(holder.getAdapterPosition()))) {

            viewHolder.titleText.setTextColor(AppUtils.getColorCompat(context, R.color.colorPrimary));
            viewHolder.descriptionText
                    .setTextColor(AppUtils.getColorCompat(context, R.color.colorPrimary));
        } else {

            viewHolder.descriptionText
                    .setTextColor(AppUtils.getColorCompat(context, R.color.artist_text_gray));

            if (MusicPlaybackManager.getInstance().getQueue() != null
                    && !MusicPlaybackManager.getInstance().getQueue().isEmpty()
                    && MusicPlaybackManager.getInstance().isInMusicBound()
                    && MusicPlaybackManager.getInstance().getCurrentPrimaryId()
                    .equals(items.get(viewHolder.getAdapterPosition()).getPrimaryId())) {

                viewHolder.titleText
                        .setTextColor(AppUtils.getColorCompat(context, R.color.colorPrimary));
            } else {

                viewHolder.titleText.setTextColor(AppUtils.getColorCompat(context, R.color.text_gray));
            }
        }
    }

    /**
     * Keeps selectedItems in step with the checkbox, recolors the row at once without a rebind,
     * and then refreshes the delete button.
     */
    private void onCheckChanged(boolean isChecked, ContentViewHolder viewHolder, ProgressViewHolder holder) {

        if (isChecked) {

            selectedItems.add(items.get(holder.getAdapterPosition()));

            viewHolder.titleText.setTextColor(AppUtils.getColorCompat(context, R.color.colorPrimary));
            viewHolder.descriptionText
                    .setTextColor(AppUtils.getColorCompat(context, R.color.colorPrimary));

        } else {

            selectedItems.remove(items.get(holder.getAdapterPosition()));

            viewHolder.titleText.setTextColor(AppUtils.getColorCompat(context, R.color.black));
            viewHolder.descriptionText
                    .setTextColor(AppUtils.getColorCompat(context, R.color.artist_text_gray));
        }

        updateDeleteButton();
    }

    private void onCancelDownloadClicked(int position, ContentViewHolder viewHolder) {

        if (viewHolder.getAdapterPosition() != -1) {
            position = viewHolder.getAdapterPosition();
        }

        if (position < 0) {
            return;
        }

        clickListener.logClickEvent(position, ClickEvent.CANCEL_DOWNLOAD, items.get(position));
    }

    /**
     * With nothing selected the button gets the gray background and the disabled label. Otherwise
     * it gets the primary background and a label formatted with the count, so three selected items
     * put "3" into delete_text.
     */
    private void updateDeleteButton() {

        if (selectedItems == null || selectedItems.isEmpty()) {

            deleteButton.setBackground(AppUtils.getDrawableCompat(context, R.drawable.rounded_corner_bg_button_gray));
            deleteButton.setText(context.getString(R.string.delete_disabled_text));

        } else {

            deleteButton.setBackground(AppUtils.getDrawableCompat(context, R.drawable.rounded_corner_bg_button_primary_color));
            deleteButton.setText(context.getString(R.string.delete_text, String.valueOf(selectedItems.size())));
        }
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

        // Out-of-range positions leave the list unchanged, but true is still returned.
        if (firstPosition < items.size() && secondPosition < items.size()) {

            // Adjacent swaps carry the dragged item one slot at a time. Moving 1 to 4 swaps 1-2,
            // 2-3 and 3-4, so the item lands at 4 and the former items 2 to 4 shift to 1 to 3.
            if (firstPosition < secondPosition) {

                for (int i = firstPosition; i < secondPosition; i++) {

                    Collections.swap(items, i, i + 1);
                }

            } else {

                for (int i = firstPosition; i > secondPosition; i--) {

                    Collections.swap(items, i, i - 1);
                }
            }

            // A single move notification covers the whole shift, since the swaps leave the same
            // result as removing the item and inserting it at secondPosition.
            notifyItemMoved(firstPosition, secondPosition);
        }

        return true;
    }

    @Override
    public MusicContentAdapter.ProgressViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MusicContentAdapter.ProgressViewHolder holder;
        View view;

        // Type 1, a non-null item, gets the content layout and holder; type 0, a null entry, gets
        // the plain progress layout.
        if (viewType == 1) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_music_content, parent, false);
            holder = new ContentViewHolder(view);

        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_progress, parent, false);
            holder = new ProgressViewHolder(view);
        }

        return holder;
    }

    @Override
    public int getItemViewType(int position) {

        // A null entry marks the loading row.
        return items.get(position) != null ? 1 : 0;
    }

    /**
     * Removes each selected item by equality and then rebinds every row; selectedItems itself is
     * not cleared here.
     */
    public void removeSelectedItems() {

        for (ContentBean item : selectedItems) {

            items.remove(item);
        }

        notifyDataSetChanged();
    }

    /**
     * Returns the live list, not a copy; once setSelectionMode(false) replaces it, an earlier
     * reference keeps the old contents.
     */
    public ArrayList<ContentBean> getSelectedItems() {

        return selectedItems;
    }

    public boolean isSelectionMode() {

        return selectionMode;
    }

    /**
     * Sets an {@link ActionCallback} that will be invoked once the
     * {@link RecyclerView} is scrolled close to its last loaded item
     *
     * @param loadMoreListener the action that will be invoked to load more items
     */
    public void setLoadMoreListener(ActionCallback loadMoreListener) {

        this.loadMoreListener = loadMoreListener;
    }

    /**
     * Leaving selection mode starts a new empty selection. No rows are refreshed here, so the
     * display changes only when the adapter is notified.
     */
    public void setSelectionMode(boolean selectionMode) {

        this.selectionMode = selectionMode;

        if (!this.selectionMode) {

            selectedItems = new ArrayList<>();
        }
    }

    /**
     * Clears the loading flag so the next scroll near the end can request more items.
     */
    public void finishLoading() {

        loading = false;
    }

    public void removeItem(int position) {

        items.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Updating this after each page makes the scroll check measure distance from the newest last
     * item.
     */
    public void setLastPosition(int lastPosition) {

        this.lastPosition = lastPosition;
    }

    /**
     * Base holder used for the loading row; ContentViewHolder extends it so both kinds of row fit
     * the adapter's single holder type.
     */
    class ProgressViewHolder extends RecyclerView.ViewHolder {

        ProgressViewHolder(View itemView) {
            super(itemView);
        }
    }

    public class ContentViewHolder extends MusicContentAdapter.ProgressViewHolder {

        private ImageView thumbnail, moreButton, sortHandle;
        private IntroBoldRegularTextView titleText;
        private IntroBookRegularTextView descriptionText, durationText;
        private PieProgressView downloadProgress;
        private LinearLayout optionLayout;
        private CustomCheckBox deleteCheckBox;
        private View cacheStatusView, downloadStatusView;

        /**
         * Constructor used by parent class.
         *
         * @param itemView the view of the row
         */
        ContentViewHolder(View itemView) {
            // Looks up every child view once so that binding does not search the view tree again.
            super(itemView);

            sortHandle = (ImageView) itemView.findViewById(R.id.sort_queue);
            descriptionText = (IntroBookRegularTextView) itemView.findViewById(R.id.tv_desc);
            titleText = (IntroBoldRegularTextView) itemView.findViewById(R.id.tv_title);
            durationText = (IntroBookRegularTextView) itemView.findViewById(R.id.tv_duration);
            moreButton = (ImageView) itemView.findViewById(R.id.more_btn);
            thumbnail = (ImageView) itemView.findViewById(R.id.iv_content_type);
            downloadProgress = itemView.findViewById(R.id.download_progress);
            optionLayout = itemView.findViewById(R.id.option_linear);
            deleteCheckBox = itemView.findViewById(R.id.delete_check);
            cacheStatusView = itemView.findViewById(R.id.cache_status_view);
            downloadStatusView = itemView.findViewById(R.id.download_status_view);
        }
    }
}
