/*
 * Shows artists as a grid of thumbnail cards and renders any null entry in the list as a progress
 * row. The constructor adds a scroll listener, but only when the RecyclerView uses a
 * GridLayoutManager; it fires the load-more callback once the user scrolls near the last loaded
 * item. The loading flag then blocks further calls until the owner calls resetLoading, and the
 * owner must keep setLoadedCount current so the threshold moves with each page. Taps on a card go
 * to the click tracker with the artist id, and an optional item limit caps how many rows are
 * shown.
 */
package app.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.meltedor.android.R;
import com.meltedor.android.models.ArtistDetailBean;
import com.meltedor.android.widgets.TextView.IntroBoldRegularTextView;
import com.meltedor.android.widgets.TextView.IntroBookRegularTextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import app.event.ActionCallback;
import app.event.ClickEvent;
import app.event.ClickTracker;

import java.util.List;

public class ArtistGridAdapter extends RecyclerView.Adapter<ArtistGridAdapter.ArtistViewHolder> {

  /**
   * Maximum number of rows to display; -1 means there is no cap.
   */
  private final int itemLimit;
  private Context context;
  private List<ArtistDetailBean> items;
  private ClickTracker clickListener;
  private ActionCallback loadMoreListener;
  /**
   * Set when a load-more request fires and cleared only by resetLoading, so only one request is
   * sent for each crossing of the threshold.
   */
  private boolean loading;
  private int totalCount;
  private int loadedCount;
  private GridLayoutManager layoutManager;

  public ArtistGridAdapter(Context context, String title, ClickTracker clickListener, List<ArtistDetailBean> items, RecyclerView rvItems, int totalCount, int limit) {
    this.context = context;
    this.totalCount = totalCount;
    this.items = items;
    this.clickListener = clickListener;
    itemLimit = limit;

    // ask for more items once the grid is scrolled close to the last loaded one
    if (rvItems.getLayoutManager() instanceof GridLayoutManager) {
      layoutManager = (GridLayoutManager) rvItems.getLayoutManager();
      // With any other layout manager no listener is added here, so load-more never fires.
      rvItems.addOnScrollListener(new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
          super.onScrolled(recyclerView, dx, dy);
          int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
          // totalCount here is the constructor argument captured by the listener. Example: with 20
          // of 50 loaded and last visible position 19, 20 - 19 = 1, so the callback fires; at
          // position 17 it waits.
          if (!loading && totalCount > loadedCount && loadedCount - lastVisibleItem <= 1) {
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
  public void onViewDetachedFromWindow(ArtistViewHolder holder) {
    super.onViewDetachedFromWindow(holder);
  }

  public void setLoadedCount(int count) {
    loadedCount = count;
  }

  public void resetLoading() {
    loading = false;
  }

  @Override
  public ArtistViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    ArtistViewHolder viewHolder;
    // Type 1 is a real artist card; every other type gets the progress layout.
    if (viewType == 1) {
      View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_content, parent, false);
      viewHolder = new ArtistViewHolder(view);
    } else {
      View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_progress, parent, false);
      viewHolder = new ArtistViewHolder(view);
    }
    return viewHolder;
  }

  @Override
  public int getItemViewType(int position) {
    if (items.get(position) != null) {
      return 1;
    }
    return 0; // otherwise, show loading view
  }

  @Override
  public void onBindViewHolder(ArtistViewHolder holder, int position) {
    // Progress rows bind nothing.
    if (holder.getItemViewType() == 1) {
      RequestBuilder<Drawable> loadRequest = Glide.with(context).load(items.get(holder.getAdapterPosition()).getImageUrlThumbnail());
      // The image is decoded at a square size of dimen_105 pixels, shows the default artist
      // drawable while loading and fades in over 200 ms.
      loadRequest.apply(RequestOptions.overrideOf(
              context.getResources().getDimensionPixelSize(R.dimen.dimen_105),
              context.getResources().getDimensionPixelSize(R.dimen.dimen_105)));
      loadRequest.apply(RequestOptions.placeholderOf(R.drawable.default_artist));
      loadRequest.transition(DrawableTransitionOptions.withCrossFade(200));
      loadRequest.into(holder.imageView);
      holder.albumNameView.setText(items.get(holder.getAdapterPosition()).getArtistName());
      holder.artistNameView.setText(context.getResources().getString(R.string.album_count, items.get(holder.getAdapterPosition()).getAlbumCount()));
      holder.itemView.setOnClickListener(v -> {
        // Rows may have shifted since binding, so the live adapter position is preferred, with the
        // bind-time position used when the holder reports NO_POSITION.
        int sourcePosition = holder.getAdapterPosition() != RecyclerView.NO_POSITION ?
                holder.getAdapterPosition() :
                position;
        // ignore clicks without a valid position
        if (sourcePosition < 0) return;
        clickListener.logClickEvent(sourcePosition, ClickEvent.ARTIST_CLICK, items.get(sourcePosition).getArtistId());
      });
    }
  }

  @Override
  public int getItemCount() {
    // Example: a limit of 6 with 10 items shows 6 rows; a limit of 6 with 4 items shows 4.
    if (itemLimit != -1) {
      if (itemLimit > items.size())
        return items.size();
      else return itemLimit;
    } else return items.size();
  }

  public int getLoadedCount() {
    return loadedCount;
  }

  public int getTotalCount() {
    return totalCount;
  }

  public void setLoadMoreListener(ActionCallback listener) {
    loadMoreListener = listener;
  }

  /**
   * One holder class serves both layouts; its views are only touched for type-1 rows.
   */
  class ArtistViewHolder extends RecyclerView.ViewHolder {

    private IntroBoldRegularTextView albumNameView;
    private IntroBookRegularTextView artistNameView;
    private ImageView imageView;

    ArtistViewHolder(View view) {
      super(view);
      imageView = view.findViewById(R.id.content_img);
      albumNameView = view.findViewById(R.id.album_name);
      artistNameView = view.findViewById(R.id.artist_name);
    }
  }
}
