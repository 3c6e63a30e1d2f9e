/*
 * Shows a vertical list of categories, each row holding a heading, a horizontal inner list and a
 * more button. Each bind builds a fresh horizontal layout manager and a new LoadMoreAlbumAdapter
 * for the row. That inner adapter gets the category's albums or playlists, picked by its
 * isPlaylistCat flag, plus the parsed total count and this adapter's renderingCount so it can
 * page. A more-button click goes to the shared ClickTracker with the category and its content
 * type.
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

import java.util.List;

/**
 * Responsible for holding Category items.
 */
public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {

    private Context context;
    private ClickTracker listener;
    private List<CategoryBean> categories;
    /**
     * Stays -1 when the list is null or empty; otherwise it takes the constructor's renderingCount
     * value. Each category's total count is compared against it, and it is passed on to
     * LoadMoreAlbumAdapter.
     */
    private int renderingCount = -1;

    /**
     * The list is stored as given, not copied, and must be non-null because getItemCount calls
     * size() on it; renderingCount is taken only when the list has at least one entry.
     */
    public CategoryAdapter(Context context, ClickTracker categorySelectedListener,
                           List<CategoryBean> categories, int renderingCount) {
        this.context = context;
        listener = categorySelectedListener;
        this.categories = categories;
        if (this.categories != null && !this.categories.isEmpty()) {
            this.renderingCount = renderingCount;
        }
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    @Override
    public void onBindViewHolder(final CategoryViewHolder holder, final int position) {
        // A RecyclerView needs its own layout manager, so every bind creates one, including binds
        // of recycled holders.
        LinearLayoutManager linearLayoutManagerHorizontal =
                new LinearLayoutManager(context);
        linearLayoutManagerHorizontal.setOrientation(LinearLayoutManager.HORIZONTAL);

        // The more button shows only while renderingCount is below the category's total count.
        // Total count is a string parsed as an int, so a non-numeric value throws
        // NumberFormatException. Example: renderingCount 6 with total "10" is visible; with
        // total "6" it is gone.
        if (renderingCount < Integer.parseInt(categories.get
                (holder.getAdapterPosition()).getTotalCount())) {
            holder.moreButton.setVisibility(View.VISIBLE);
        } else {
            holder.moreButton.setVisibility(View.GONE);
        }

        // The inner list is marked fixed-size and keeps up to five off-screen item views cached
        // before any adapter is set.
        holder.contentList.setHasFixedSize(true);
        holder.contentList.setItemViewCacheSize(5);
        holder.contentList.setDrawingCacheEnabled(true);
        holder.contentList.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        holder.contentList.setLayoutManager(linearLayoutManagerHorizontal);

        // The bind-time position is only a fallback: the holder's current position is used
        // whenever it has one, so a row that moved since binding reports its new index.
        // NO_POSITION is -1, which the negative check then rejects.
        holder.moreButton.setOnClickListener(view -> {
            int adapterPosition = position;
            if (holder.getAdapterPosition() != RecyclerView.NO_POSITION)
                adapterPosition = holder.getAdapterPosition();

            if (adapterPosition < 0)
                return;

            listener.logClickEvent(adapterPosition, ClickEvent.MORE_CLICK,
                    categories.get(adapterPosition), categories.get(adapterPosition).getContentType());
        });

        LoadMoreAlbumAdapter adapter;

        // An isPlaylistCat of exactly "0" passes the albums; any other value, such as "1", passes
        // the playlists. A null flag throws, because equals is called on it, and the total count
        // is parsed again here.
        adapter = new LoadMoreAlbumAdapter(context, categories.get(holder.getAdapterPosition()).getContentType(),
                listener, categories.get(holder.getAdapterPosition()).getIsPlaylistCat().equals("0")?categories.get(holder.getAdapterPosition()).
                getAlbums():categories.get(holder.getAdapterPosition()).getPlaylists(), holder.contentList, Integer.parseInt(categories.get
                (holder.getAdapterPosition()).getTotalCount()), renderingCount);
        holder.contentList.setAdapter(adapter);

        holder.heading.setText(categories.get(holder.getAdapterPosition()).getCategoryName());
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view to the parent itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_category, parent, false);
        return new CategoryViewHolder(v);
    }

    /**
     * Looks up the row's three child views once per inflated row, so binds reuse them.
     */
    class CategoryViewHolder extends RecyclerView.ViewHolder {
        private RecyclerView contentList;
        private IntroBoldRegularTextView heading;
        private IntroBookRegularTextView moreButton;

        CategoryViewHolder(View itemView) {
            super(itemView);

            contentList = itemView.findViewById(R.id.content_list);
            heading = itemView.findViewById(R.id.heading);
            moreButton = itemView.findViewById(R.id.more_btn);
        }
    }
}
