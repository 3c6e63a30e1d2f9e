/*
 * Binds each artist album category into a row with a heading, a more button and a nested
 * horizontal album list. For each row it builds a LoadMoreAlbumAdapter over the category's albums,
 * passing the parsed total count and the shared rendering limit as that adapter's maxCount. Album
 * taps and the more tap both go to the same ClickTracker, the latter with MORE_ALBUM_CLICK, the
 * category and artistId. The categories list is held by reference, so caller changes show on the
 * next bind.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.meltedor.android.R;
import com.meltedor.android.models.CategoryBean;
import com.meltedor.android.widgets.TextView.IntroBoldRegularTextView;
import com.meltedor.android.widgets.TextView.IntroBookRegularTextView;

import app.event.ClickEvent;
import app.event.ClickTracker;

import java.util.ArrayList;

/**
 * One row per album category of an artist, each with a horizontal album list showing at most
 * renderingCount albums. The more button opens the whole category for this artist.
 */
public class ArtistAlbumAdapter extends RecyclerView.Adapter<ArtistAlbumAdapter.AlbumRowViewHolder> {

    private Context context;
    private ClickTracker listener;
    private ArrayList<CategoryBean> categories;
    private String artistId;
    /**
     * Passed on as LoadMoreAlbumAdapter's maxCount, where -1 shows every album. Here it is also
     * compared with each category's total.
     */
    private int renderingCount;

    public ArtistAlbumAdapter(Context context, ClickTracker listener, ArrayList<CategoryBean> categories,
                              String artistId, int renderingCount) {
        this.context = context;
        this.listener = listener;
        this.categories = categories;
        this.artistId = artistId;
        this.renderingCount = renderingCount;
    }

    @Override
    public AlbumRowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_category, parent, false);
        return new AlbumRowViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final AlbumRowViewHolder holder, final int position) {
        CategoryBean category = categories.get(holder.getAdapterPosition());
        holder.heading.setText(category.getCategoryName());

        // The more button shows only while the rendering limit is below the total count.
        int totalCount = Integer.parseInt(category.getTotalCount());
        // For example, a limit of 6 with total "10" shows the button, and with total "6" hides it.
        // A null or non-numeric total makes parseInt above throw NumberFormatException.
        holder.moreButton.setVisibility(renderingCount < totalCount ? View.VISIBLE : View.GONE);

        // The layout manager is linear, not a GridLayoutManager, so LoadMoreAlbumAdapter adds no
        // scroll listener and never asks for more pages.
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        holder.contentList.setHasFixedSize(true);
        holder.contentList.setLayoutManager(layoutManager);
        if (category.getAlbums() != null) {
            LoadMoreAlbumAdapter albumAdapter = new LoadMoreAlbumAdapter(context, category.getContentType(), listener,
                    category.getAlbums(), holder.contentList, totalCount, renderingCount);
            holder.contentList.setAdapter(albumAdapter);
        } else {
            // Clearing the adapter keeps a recycled row from showing the albums of the category it
            // held before.
            holder.contentList.setAdapter(null);
        }

        holder.moreButton.setOnClickListener(view -> {
            // position is captured at bind time and used only when the holder reports NO_POSITION.
            // The check below then drops any negative value.
            int adapterPosition = position;
            if (holder.getAdapterPosition() != RecyclerView.NO_POSITION)
                adapterPosition = holder.getAdapterPosition();

            if (adapterPosition < 0)
                return;

            listener.logClickEvent(adapterPosition, ClickEvent.MORE_ALBUM_CLICK,
                    categories.get(adapterPosition), artistId);
        });
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        return categories != null ? categories.size() : 0;
    }

    class AlbumRowViewHolder extends RecyclerView.ViewHolder {

        private RecyclerView contentList;
        private IntroBoldRegularTextView heading;
        private IntroBookRegularTextView moreButton;

        AlbumRowViewHolder(View view) {
            super(view);

            contentList = view.findViewById(R.id.content_list);
            heading = view.findViewById(R.id.heading);
            moreButton = view.findViewById(R.id.more_btn);
        }
    }
}
