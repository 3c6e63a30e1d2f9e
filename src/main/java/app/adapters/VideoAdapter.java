/*
 * Lists radio stations in rows with a rounded thumbnail, name and favourite count, and requests
 * further pages as the list scrolls. The constructor casts the layout manager to
 * LinearLayoutManager and adds scrollListener. That listener calls loadMoreListener once the last
 * visible row comes within one of loadedCount while totalCount is larger. loadingMore then stays
 * true until the caller calls resetLoading, and the caller keeps loadedCount current through
 * setLoadedCount. Taps report a CONTENT_CLICK with the tapped station.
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
import com.meltedor.android.models.RadioDataBean;
import com.meltedor.android.widgets.TextView.IntroBoldRegularTextView;
import com.meltedor.android.widgets.TextView.IntroBookRegularTextView;

import app.dialogs.AppUtils;
import app.event.ActionCallback;
import app.event.ClickEvent;
import app.event.ClickTracker;

import java.util.ArrayList;

/**
 * A null entry in songs gets view type 0 and the item_progress layout. It still counts in
 * getItemCount(), so progress rows live inside songs itself.
 */
public class VideoAdapter extends  RecyclerView.Adapter<VideoAdapter.VideoViewHolder> {

    private Context context;
    private ClickTracker clickListener;
    private ArrayList<RadioDataBean> songs;
    private int totalCount;
    /**
     * Starts at 0, so until setLoadedCount is called, any scroll with totalCount above 0 requests
     * a page.
     */
    private int loadedCount;
    private boolean loadingMore = false;
    /**
     * Called with no arguments whenever the scroll check asks for a page. If it is null, the
     * request is only marked through loadingMore.
     */
    private ActionCallback loadMoreListener;
    private LinearLayoutManager layoutManager;



    public VideoAdapter(Context context, ArrayList<RadioDataBean> songs, RecyclerView recyclerView, ClickTracker clickListener, int totalCount) {
        this.context = context;
        this.songs = songs;
        this.clickListener = clickListener;
        this.totalCount = totalCount;
        // The cast needs a LinearLayoutManager or a subclass such as GridLayoutManager; any other
        // manager throws ClassCastException here.
        layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        // scrollListener is set by a field initializer, so it already exists when the constructor
        // body runs.
        recyclerView.addOnScrollListener(scrollListener);
    }

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        VideoViewHolder viewHolder ;
        if(viewType==1) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_video, parent, false);
            viewHolder = new VideoViewHolder(view);
        }else{
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_progress, parent, false);
            viewHolder = new VideoViewHolder(view);
        }
        return viewHolder;

    }


    @Override
    public void onBindViewHolder(final VideoViewHolder viewHolder, final int i) {
        if(viewHolder.getItemViewType()==1) {
            viewHolder.playIcon.setVisibility(View.GONE);
            viewHolder.songDuration.setVisibility(View.GONE);
            // The placeholder bitmap is decoded from resources again on every bind.
            Bitmap defaultImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_radio);
            AppUtils.loadRoundedImage(viewHolder.thumbImage, defaultImage, songs.get(i).getImageUrlThumbnail(), 10, context);
            viewHolder.songName.setText(songs.get(viewHolder.getAdapterPosition()).getRadioName());
            // The favourite count string must parse as a long, or Long.parseLong throws. The
            // artist line is used to show it.
            viewHolder.artistName.setText(context.getResources().getString(R.string.radio_fav_text, AppUtils.formatCompactCount(Long.parseLong(songs.get(viewHolder.getAdapterPosition()).getFavouriteCount()))));

            viewHolder.itemView.setOnClickListener(v -> {
                // Uses the bound position i when the holder reports -1; a negative result reports
                // nothing.
                int adapterPos = viewHolder.getAdapterPosition() != -1 ? viewHolder.getAdapterPosition() : i;

                if (adapterPos < 0) {
                    return;
                }
                clickListener.logClickEvent(adapterPos, ClickEvent.CONTENT_CLICK,songs.get(adapterPos));

            });
        }
    }


    @Override
    public int getItemCount() {
        return songs.size();
    }

    @Override
    public int getItemViewType(int position) {
      return (songs.get(position) != null) ? 1 : 0;
    }

    public class VideoViewHolder extends RecyclerView.ViewHolder  {
        private ImageView thumbImage;
        private ImageView playIcon;
        private IntroBoldRegularTextView songName;
        private IntroBookRegularTextView artistName;
        private IntroBookRegularTextView songDuration;

        public VideoViewHolder(View itemView) {
            super(itemView);
            thumbImage = (ImageView) itemView.findViewById(R.id.thumb_image);
            playIcon = (ImageView) itemView.findViewById(R.id.play_icon);
            songName = (IntroBoldRegularTextView) itemView.findViewById(R.id.song_name);
            artistName = (IntroBookRegularTextView) itemView.findViewById(R.id.artist_name);
            songDuration = (IntroBookRegularTextView) itemView.findViewById(R.id.song_duration);
        }

    }

    public  void setLoadMoreListener(ActionCallback loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    /**
     * Must be called after a requested page arrives, otherwise scrolling never asks for another.
     */
    public void resetLoading() {
        loadingMore = false;
    }

    public void setLoadedCount(int loadedCount) {
        this.loadedCount = loadedCount;
    }

    // asks for the next page once the last loaded item is about to show
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            int lastVisible = layoutManager.findLastVisibleItemPosition();
            // For example, with total 40 and loaded 20, a last visible position of 19 gives 1 and
            // requests a page, while 15 gives 5 and waits. The flag is set before the callback, so
            // repeated scroll events do not request twice.
            if (!loadingMore && totalCount > loadedCount && loadedCount - lastVisible<=1) {
                loadingMore = true;
                if (loadMoreListener != null)
                    loadMoreListener.onAction();
            }
        }
    };
}
