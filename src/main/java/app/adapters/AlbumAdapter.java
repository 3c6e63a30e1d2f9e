/*
 * Shows a list of albums as rows with a thumbnail, album name and artist name, and reports a tap
 * on a row to the ClickTracker with that album's details. The adapter keeps the list reference it
 * was given, so changes to that list appear only after the caller notifies the adapter.
 * getItemCount caps the rows at the limit passed in. onBindViewHolder fills each recycled holder
 * from the album at the holder's current adapter position.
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
import com.meltedor.android.models.AlbumBean;
import com.meltedor.android.widgets.TextView.IntroBoldRegularTextView;
import com.meltedor.android.widgets.TextView.IntroBookRegularTextView;

import app.event.ClickEvent;
import app.event.ClickTracker;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import java.util.List;

public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.AlbumViewHolder> {

    private List<AlbumBean> albums;
    private Context context;
    private ClickTracker clickListener;
    /**
     * Row cap, where -1 means every album is shown.
     */
    private int maxItems;

    public AlbumAdapter(Context context, ClickTracker clickListener, List<AlbumBean> items, RecyclerView recyclerView, int items_limit) {
        this.context = context;
        this.clickListener = clickListener;
        this.albums = items;
        this.maxItems = items_limit;
    }

    @Override
    public int getItemCount() {
        if (maxItems == -1) return albums.size();
        else {
            // Otherwise the smaller of the limit and the list size is used. A limit of 5 gives 3
            // rows for 3 albums and 5 rows for 8 albums.
            return ((maxItems <= albums.size()) ? maxItems : albums.size());
        }
    }

    @Override
    public void onBindViewHolder(AlbumViewHolder viewHolder, int position) {
        // Glide decodes the thumbnail at dimen_105 pixels for both sides and shows default_album
        // until the image arrives. It then cross-fades the image in over 200 ms.
        RequestBuilder<Drawable> imageRequest = Glide.with(context)
                .load(albums.get(viewHolder.getAdapterPosition()).getImageUrlThumbnail());
        imageRequest.apply(RequestOptions.overrideOf(context.getResources().getDimensionPixelSize
                (R.dimen.dimen_105), context.getResources().getDimensionPixelSize(R.dimen.dimen_105)));
        imageRequest.apply(RequestOptions.placeholderOf(R.drawable.default_album));
        imageRequest.transition(DrawableTransitionOptions.withCrossFade(200));
        imageRequest.into(viewHolder.contentImage);

        viewHolder.albumNameView.setText(albums.get(viewHolder.getAdapterPosition()).getAlbumName());
        viewHolder.artistNameView.setText(albums.get(viewHolder.getAdapterPosition()).getArtistName());

        viewHolder.itemView.setOnClickListener((view) -> {
            // The position is read again at tap time, so a row that moved after binding reports
            // its current index. The position bound here is used only when the holder has no
            // adapter position.
            int newPosition = position;
            if (viewHolder.getAdapterPosition() != RecyclerView.NO_POSITION)
                newPosition = viewHolder.getAdapterPosition();
            if (newPosition < 0) return;
            clickListener.logClickEvent(newPosition, ClickEvent.ALBUM_CLICK,
                    albums.get(newPosition).getAlbumId(), "1",
                    albums.get(newPosition).getAlbumName(), albums.get(newPosition).getArtistName(), albums.get(newPosition).getImageUrlThumbnail(),
                    albums.get(newPosition).getAlbumDescription(), "0");
        });
    }

    @Override
    public AlbumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_content, parent, false);
        return new AlbumViewHolder(view);
    }

    class AlbumViewHolder extends RecyclerView.ViewHolder {
        private ImageView contentImage;
        private IntroBoldRegularTextView albumNameView;
        private IntroBookRegularTextView artistNameView;

        AlbumViewHolder(View view) {
            super(view);
            contentImage = view.findViewById(R.id.content_img);
            albumNameView = view.findViewById(R.id.album_name);
            artistNameView = view.findViewById(R.id.artist_name);
        }
    }
}
