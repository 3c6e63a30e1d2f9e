/*
 * Shows content items as song tiles with a thumbnail, title and artist, optionally capped to a
 * fixed count. The play icon is hidden on the tile whose primary id matches the item
 * MusicPlaybackManager is currently playing. Taps report TOP_CONTENT_CLICK with the whole item
 * list to the ClickTracker.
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
import com.meltedor.android.player.music.MusicPlaybackManager;
import com.meltedor.android.widgets.TextView.IntroBoldRegularTextView;
import com.meltedor.android.widgets.TextView.IntroBookRegularTextView;

import app.event.ClickEvent;
import app.event.ClickTracker;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import java.util.List;

public class TopContentAdapter extends RecyclerView.Adapter<TopContentAdapter.TopContentViewHolder>{

    private Context context;
    private List<ContentBean> items;
    /**
     * -1 means no cap; otherwise getItemCount uses the smaller of limit and the list size.
     */
    private int limit;
    private ClickTracker listener;

    class TopContentViewHolder extends RecyclerView.ViewHolder{

        private ImageView playIcon;
        private ImageView thumbnail;
        private IntroBoldRegularTextView titleView;
        private IntroBookRegularTextView artistView;

        TopContentViewHolder(View itemView) {
            super(itemView);
            playIcon = itemView.findViewById(R.id.play_icon);
            thumbnail = itemView.findViewById(R.id.content_img);
            titleView = itemView.findViewById(R.id.album_name);
            artistView = itemView.findViewById(R.id.artist_name);
        }
    }

    public TopContentAdapter(Context context, List<ContentBean> items, int limit, ClickTracker listener){
        this.context = context;
        this.listener = listener;
        this.items = items;
        this.limit = limit;
    }

    @Override
    public int getItemCount() {
        // Example: limit 5 with 3 items gives 3, and limit 5 with 10 items gives 5.
        if (limit == -1){
            return items.size();
        }else{
            return limit<=items.size()?limit:items.size();
        }
    }

    @Override
    public void onViewRecycled(TopContentViewHolder holder) {
        super.onViewRecycled(holder);
    }

    @Override
    public void onBindViewHolder(TopContentViewHolder holder, int position) {
        // The queue and id checks come before equals, so a null queue or null current id
        // short-circuits to showing the play icon.
        if (MusicPlaybackManager.getInstance().getQueue() != null
                && !MusicPlaybackManager.getInstance().getQueue().isEmpty()
                && MusicPlaybackManager.getInstance().getCurrentPrimaryId() != null
                && MusicPlaybackManager.getInstance().isInMusicBound()
                && MusicPlaybackManager.getInstance().getCurrentPrimaryId().equals(items.get(holder.getAdapterPosition()).getPrimaryId())){
            // Hiding the play icon marks this tile as the item now playing.
            holder.playIcon.setVisibility(View.GONE);
        }else{
            holder.playIcon.setVisibility(View.VISIBLE);
        }
        // Thumbnails are resized to a dimen_105 square, with the default music drawable as
        // placeholder and a 200 ms cross-fade.
        RequestBuilder<Drawable> imageRequest = Glide.with(context).load(items.get(holder.getAdapterPosition()).getImageUrlThumbnail());
        imageRequest.apply(RequestOptions.overrideOf(context.getResources().getDimensionPixelSize(R.dimen.dimen_105), context.getResources().getDimensionPixelSize(R.dimen.dimen_105)));
        imageRequest.apply(RequestOptions.placeholderOf(R.drawable.default_music));
        imageRequest.transition(DrawableTransitionOptions.withCrossFade(200));
        imageRequest.into(holder.thumbnail);

        holder.titleView.setText(items.get(holder.getAdapterPosition()).getTitle());
        holder.artistView.setText(items.get(holder.getAdapterPosition()).getArtistName());

        holder.itemView.setOnClickListener(v -> {
            // Falls back to the bind-time position only when getAdapterPosition() reports -1.
            int currentPos = position;
            if(holder.getAdapterPosition() != -1) {
                currentPos = holder.getAdapterPosition();
            }
            if(currentPos < 0) return;
            // Sends the full items list, not just the tapped bean, along with that bean's own
            // content type.
            listener.logClickEvent(currentPos, ClickEvent.TOP_CONTENT_CLICK, items, items.get(currentPos).getContentType());
        });
    }

    @Override
    public TopContentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false gives the tile the parent's layout params while
        // RecyclerView does the attaching.
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_song, parent, false);
        TopContentViewHolder holder = new TopContentViewHolder(root);
        return holder;
    }
}
