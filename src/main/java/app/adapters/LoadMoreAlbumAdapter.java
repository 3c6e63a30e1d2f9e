/*
 * Shows albums and playlists in a grid and asks for more pages as the user scrolls. Non-null
 * entries in albums are drawn as content rows and null entries as progress rows; maxCount caps how
 * many rows show, and -1 means no cap. With a GridLayoutManager, the constructor adds a scroll
 * listener that fires loadMoreListener once the last visible row nears loadedCount and more items
 * exist. loadingMore then blocks further requests until the caller calls resetLoading. The caller
 * must keep loadedCount current through setLoadedCount. A tap reports ALBUM_CLICK with either the
 * album's or the playlist's fields.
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
import com.meltedor.android.models.AlbumBean;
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

public class LoadMoreAlbumAdapter extends  RecyclerView.Adapter<LoadMoreAlbumAdapter.AlbumViewHolder> {

    private Context context;
    private ClickTracker clickListener;
    private List<AlbumBean> albums;
    /**
     * Total number of items available, fixed at construction.
     */
    private int totalCount;
    /**
     * Starts at 0, so until setLoadedCount is called, the first scroll with totalCount above 0
     * already asks for a page.
     */
    private int loadedCount;
    /**
     * Set true when a page is requested; only resetLoading clears it.
     */
    private boolean loadingMore;
    private GridLayoutManager layoutManager;
    private ActionCallback loadMoreListener;
    /**
     * Forwarded with every ALBUM_CLICK report.
     */
    private final String sourceId;
    private int maxCount;
    public LoadMoreAlbumAdapter(Context context, String sourceId, ClickTracker clickListener, List<AlbumBean> albums, RecyclerView recyclerView,int totalCount,int maxCount) {
        this.context = context;
        this.clickListener = clickListener;
        this.albums = albums;
        this.totalCount = totalCount;
        this.sourceId = sourceId;
        this.maxCount = maxCount;
        // With any other layout manager no scroll listener is added and layoutManager stays null,
        // so paging never starts.
        if(recyclerView.getLayoutManager() instanceof GridLayoutManager){
            layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // ask for the next page once the last loaded item is about to show
                    int lastVisible =  layoutManager.findLastVisibleItemPosition();
                    // For example, with total 50 and loaded 20, a last visible position of 19
                    // gives 20 - 19 = 1 and requests a page, while 17 gives 3 and waits.
                    // loadingMore is set before the callback runs, so further scroll events during
                    // the request do nothing.
                    if (!loadingMore && totalCount > loadedCount && loadedCount - lastVisible<=1) {
                        loadingMore = true;
                        if (loadMoreListener != null) {
                            loadMoreListener.onAction();
                        }
                    }
                }
            });
        }
    }

    @Override
    public AlbumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        AlbumViewHolder viewHolder;
        if(viewType==1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_content, parent, false);
            viewHolder = new AlbumViewHolder(view);
        }else{
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_progress, parent, false);
            viewHolder = new AlbumViewHolder(view);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final AlbumViewHolder viewHolder, final int i) {
        // Only holders whose getItemViewType() is 1 get data. All others are left as inflated.
        if (viewHolder.getItemViewType() == 1) {
            // Only a getIsPlaylist value of "0" is drawn as an album; null and every other value
            // take the playlist branch.
            if(albums.get(viewHolder.getAdapterPosition()).getIsPlaylist()!=null && albums.get(viewHolder.getAdapterPosition()).getIsPlaylist().equals("0")) {
                RequestBuilder<Drawable> request = Glide.with(context).load(albums.get(viewHolder.getAdapterPosition()).getImageUrlThumbnail());
                request.apply(RequestOptions.overrideOf(context.getResources().getDimensionPixelSize(R.dimen.dimen_105), context.getResources().getDimensionPixelSize(R.dimen.dimen_105)));
                request.apply(RequestOptions.placeholderOf(R.drawable.default_album));
                request.transition(DrawableTransitionOptions.withCrossFade(200));
                request.into(viewHolder.thumbImage);
                viewHolder.albumName.setText(albums.get(viewHolder.getAdapterPosition()).getAlbumName());
                viewHolder.artistName.setText(albums.get(viewHolder.getAdapterPosition()).getArtistName());
            }else{
                RequestBuilder<Drawable> request = Glide.with(context).load(albums.get(viewHolder.getAdapterPosition()).getImageUrlThumbnail());
                request.apply(RequestOptions.overrideOf(context.getResources().getDimensionPixelSize(R.dimen.dimen_105), context.getResources().getDimensionPixelSize(R.dimen.dimen_105)));
                request.apply(RequestOptions.placeholderOf(R.drawable.default_playlist));
                request.transition(DrawableTransitionOptions.withCrossFade(200));
                request.into(viewHolder.thumbImage);
                viewHolder.albumName.setText(albums.get(viewHolder.getAdapterPosition()).getPlaylistName());
                // For playlists, the second line shows the song count and the formatted duration
                // through playlist_songs_count.
                viewHolder.artistName.setText(context.getResources().getString(  R.string.playlist_songs_count, albums.get(viewHolder.getAdapterPosition()).getSongCount(), AppUtils.formatMinutesSeconds(albums.get(viewHolder.getAdapterPosition()).getPlaylistDuration())));
            }
            // The bound position i is captured as the fallback for when the holder has lost its
            // position.
            viewHolder.itemView.setOnClickListener(
                    v -> { onItemClick(i,viewHolder); }
            );
        }
    }
    @Override
    public int getItemCount() {
        // For example, with 10 albums: maxCount -1 gives 10 rows, 6 gives 6 rows, and 12 gives 10
        // rows.
        return maxCount==-1 ? albums.size():(maxCount>albums.size() ? albums.size() :maxCount);
    }

    @Override
    public int getItemViewType(int position) {
        return (albums.get(position) != null) ? 1 : 0;
    }


    class AlbumViewHolder extends RecyclerView.ViewHolder {
        private ImageView thumbImage;
        private IntroBoldRegularTextView albumName;
        private IntroBookRegularTextView artistName;

        AlbumViewHolder(View itemView) {
            super(itemView);

            thumbImage = (ImageView) itemView.findViewById(R.id.content_img);
            albumName = (IntroBoldRegularTextView) itemView.findViewById(R.id.album_name);
            artistName = (IntroBookRegularTextView) itemView.findViewById(R.id.artist_name);
        }
    }

    private void onItemClick(int ind,AlbumViewHolder viewHolder) {
        // Falls back to the bound position when the holder reports -1; a negative result reports
        // nothing.
        int adapterPos =viewHolder.getAdapterPosition()!=-1? viewHolder.getAdapterPosition():ind;
        if(adapterPos<0){
            return;
        }
        if(albums.get(adapterPos).getIsPlaylist()!=null && albums.get(adapterPos).getIsPlaylist().equals("0")) {
            // In this branch getIsPlaylist is "0", so "0" is what gets sent as the last argument.
            clickListener.logClickEvent(adapterPos, ClickEvent.ALBUM_CLICK, albums.get(adapterPos).getAlbumId(), sourceId, albums.get(adapterPos).getAlbumName(), albums.get(adapterPos).getArtistName(), albums.get(adapterPos).getImageUrlThumbnail(), albums.get(adapterPos).getAlbumDescription(),albums.get(adapterPos).getIsPlaylist()!=null?albums.get(adapterPos).getIsPlaylist():"1");
        }else{
            // Playlists send the playlist id, the name, the song-count line in the artist slot and
            // the description; the last argument becomes "1" when getIsPlaylist is null.
            clickListener.logClickEvent(adapterPos,ClickEvent.ALBUM_CLICK,albums.get(adapterPos).getPlaylistId(), sourceId,albums.get(adapterPos).getPlaylistName(),context.getResources().getString(  R.string.playlist_songs_count, albums.get(adapterPos).getSongCount(), AppUtils.formatMinutesSeconds(albums.get(adapterPos).getPlaylistDuration())),albums.get(adapterPos).getImageUrlThumbnail(),albums.get(adapterPos).getPlaylistDescription(),albums.get(adapterPos).getIsPlaylist()!=null?albums.get(adapterPos).getIsPlaylist():"1");
        }
    }

    public void setLoadMoreListener(ActionCallback loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }
    /**
     * Must be called once a requested page has arrived; until then no further page is requested.
     */
    public void resetLoading(){
        loadingMore = false;
    }

    /**
     * The scroll check compares the last visible position against this value, so it has to follow
     * the number of items actually loaded.
     */
    public void setLoadedCount(int loadedCount) {
        this.loadedCount = loadedCount;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public int getLoadedCount() {
        return loadedCount;
    }
    @Override
    public void onViewDetachedFromWindow(AlbumViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
    }
}
