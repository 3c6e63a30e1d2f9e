/*
 * Lists playlists with title, song count and thumbnail, and reports taps to the click tracker as
 * playlist clicks. The caller's list is kept by reference, so changes to it appear after the
 * caller notifies the adapter.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.meltedor.android.R;
import com.meltedor.android.models.ContentBean;
import com.meltedor.android.widgets.TextView.IntroBookAltRegularTextView;

import com.bumptech.glide.Glide;

import app.event.ClickEvent;
import app.event.ClickTracker;

import java.util.List;

public class PlaylistAdapter extends RecyclerView.Adapter<PlaylistAdapter.PlaylistViewHolder> {

    private Context context;
    private List<ContentBean> playlists;
    private ClickTracker clickListener;

    public PlaylistAdapter(Context context, List<ContentBean> playlists, ClickTracker clickListener) {
        this.context = context;
        this.clickListener = clickListener;
        this.playlists = playlists;
    }

    @Override
    public int getItemCount() {

        return playlists.size();
    }

    @Override
    public void onBindViewHolder(PlaylistViewHolder holder, int position) {

        holder.nameText.setText(playlists.get(position).getPlaylistTitle());
        holder.songCountText.setText(playlists.get(position).getSongCount());

        // Glide loads the thumbnail into the row's image view with no size, placeholder or
        // transition options.
        Glide.with(context).load(playlists.get(position).getSmallImageUrl()).into(holder.thumbnail);


        // Logs the position captured when the row was bound, without passing the playlist item
        // itself.
        holder.itemView.setOnClickListener(view -> clickListener.logClickEvent(position, ClickEvent.PLAYLIST_CLICK));
    }


    @Override
    public PlaylistAdapter.PlaylistViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_playlist, viewGroup, false);

        return new PlaylistViewHolder(view);
    }

    /**
     * Each position is its own view type, so RecyclerView reuses a holder only for the same row.
     */
    @Override
    public int getItemViewType(int position) {

        return position;
    }

    public class PlaylistViewHolder extends RecyclerView.ViewHolder {

        private IntroBookAltRegularTextView nameText, songCountText;
        private ImageView thumbnail;

        public PlaylistViewHolder(View itemView) {
            super(itemView);

            nameText = (IntroBookAltRegularTextView) itemView.findViewById(R.id.playlist_name);
            songCountText = (IntroBookAltRegularTextView) itemView.findViewById(R.id.playlist_song_count);
            thumbnail = (ImageView) itemView.findViewById(R.id.playlist_thumb);
        }
    }
}
