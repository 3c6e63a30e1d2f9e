/*
 * Shows category sections, each with a heading, a horizontal inner list and a more button. On bind
 * it stamps the adapter's categoryId onto the category, clears the inner adapter and hides the
 * button. It then hands the row to an album, artist or playlist helper based on the category type.
 * Each helper compares its own rendering limit with the total count to set the button's
 * visibility, and installs an inner adapter when its content list is non-null. The album and
 * playlist helpers also write isPlaylistCat onto the bean, so binding changes the shared category
 * objects.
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

public class CategorySectionAdapter extends RecyclerView.Adapter<CategorySectionAdapter.SectionViewHolder> {

    private Context context;
    private ClickTracker listener;
    private ArrayList<CategoryBean> categories;
    private String categoryId;

    /**
     * categoryId is stored once and written onto every category as it is bound.
     */
    public CategorySectionAdapter(Context context, ClickTracker action, ArrayList<CategoryBean> categories, String categoryId) {
        this.context = context;
        this.listener = action;
        this.categories = categories;
        this.categoryId = categoryId;
    }

    @Override
    public SectionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_category, parent, false);
        return new SectionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final SectionViewHolder holder, int position) {
        holder.heading.setText(categories.get(holder.getAdapterPosition()).getCategoryName());
        // Writes into the bean itself, so after a row is shown its category carries this adapter's
        // categoryId.
        categories.get(holder.getAdapterPosition()).setCategoryId(categoryId);
        // A new horizontal manager per bind, as each inner RecyclerView needs its own.
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        holder.contentList.setHasFixedSize(true);
        holder.contentList.setItemViewCacheSize(5);
        holder.contentList.setDrawingCacheEnabled(true);
        holder.contentList.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        holder.contentList.setLayoutManager(layoutManager);

        // Category types: "3" albums, "4" artists, "6" playlists
        String categoryType = categories.get(holder.getAdapterPosition()).getCategoryType();
        // categoryType must be non-null for the string switch. Only "3", "4" and "6" set the inner
        // adapter and the more button; any other value leaves the list empty and the button hidden.
        holder.contentList.setAdapter(null);
        holder.moreButton.setVisibility(View.GONE);
        switch (categoryType){
            case "3":
                bindAlbums(holder);
                break;
            case "4":
                bindArtists(holder);
                break;
            case "6":
                bindPlaylists(holder);
        }

        // The last argument is true unless the trimmed type is "3": "4" or "6" report true, "3"
        // reports false. As in the other adapters, the holder's current position is preferred over
        // the bind-time one.
        holder.moreButton.setOnClickListener(view -> {
            int adapterPosition = position;
            if (holder.getAdapterPosition() != RecyclerView.NO_POSITION)
                adapterPosition = holder.getAdapterPosition();

            if (adapterPosition < 0)
                return;

            listener.logClickEvent(adapterPosition,
                    ClickEvent.MORE_CLICK,
                    categories.get(adapterPosition),
                    !(categories.get(adapterPosition).getCategoryType().trim().equals("3"))
                    );
        });
    }

    /**
     * Marks the bean as a playlist category with "1". The button is hidden when the playlist limit
     * is at least the total count: limit "10" with total "25" shows it, while limit "10" with
     * total "10" hides it. Both strings go through Integer.parseInt, so null or non-numeric values
     * throw. With a null playlist list, the row keeps the empty adapter set in onBindViewHolder.
     */
    private void bindPlaylists(SectionViewHolder holder) {
        categories.get(holder.getAdapterPosition()).setIsPlaylistCat("1");
        if (Integer.parseInt(categories.get(holder.getAdapterPosition()).getPlaylist_rendering_limit())>=
                Integer.parseInt(categories.get(holder.getAdapterPosition()).getTotalCount()))
        {
            holder.moreButton.setVisibility(View.GONE);
        }
        else {
            holder.moreButton.setVisibility(View.VISIBLE);
        }
        if (categories.get(holder.getAdapterPosition()).getPlaylists() != null) {
            LoadMoreAlbumAdapter playlistAdapter;
            playlistAdapter = new LoadMoreAlbumAdapter(context, categories.get(holder.getAdapterPosition()).
                    getContentType(), listener, categories.get(holder.getAdapterPosition()).
                    getPlaylists(), holder.contentList, Integer.parseInt(categories.get
                    (holder.getAdapterPosition()).getTotalCount()),Integer.parseInt(categories.get(holder.getAdapterPosition()).
                    getPlaylist_rendering_limit()));
            holder.contentList.setAdapter(playlistAdapter);
        }
    }

    /**
     * Uses the artist limit for the button test and an ArtistGridAdapter for the list; unlike the
     * other helpers it leaves isPlaylistCat untouched.
     */
    private void bindArtists(SectionViewHolder holder) {
        if (Integer.parseInt(categories.get(holder.getAdapterPosition()).getArtist_rendering_limit())>=
                Integer.parseInt(categories.get(holder.getAdapterPosition()).getTotalCount()))
        {
            holder.moreButton.setVisibility(View.GONE);
        }
        else {
            holder.moreButton.setVisibility(View.VISIBLE);
        }
        if (categories.get(holder.getAdapterPosition()).getArtists() != null) {
            ArtistGridAdapter artistAdapter;
            artistAdapter = new ArtistGridAdapter(context,categories.get(holder.getAdapterPosition()).
                    getContentType(), listener, categories.get(holder.getAdapterPosition()).
                    getArtists(), holder.contentList, Integer.parseInt(categories.get
                    (holder.getAdapterPosition()).getTotalCount()), Integer.parseInt(categories.get(holder.getAdapterPosition()).
                    getArtist_rendering_limit()));
            holder.contentList.setAdapter(artistAdapter);
        }
    }


    /**
     * Sets isPlaylistCat to "0", the value CategoryAdapter treats as an album category, then
     * applies the same limit-versus-total test using the album limit.
     */
    private void bindAlbums(SectionViewHolder holder) {
        categories.get(holder.getAdapterPosition()).setIsPlaylistCat("0");
        if (Integer.parseInt(categories.get(holder.getAdapterPosition()).getAlbum_rendering_limit())>=
                Integer.parseInt(categories.get(holder.getAdapterPosition()).getTotalCount()))
        {
            holder.moreButton.setVisibility(View.GONE);
        }
        else {
            holder.moreButton.setVisibility(View.VISIBLE);
        }
        if (categories.get(holder.getAdapterPosition()).getAlbums() != null) {
            LoadMoreAlbumAdapter albumAdapter;
            albumAdapter = new LoadMoreAlbumAdapter(context, categories.get(holder.getAdapterPosition()).
                    getContentType(), listener, categories.get(holder.getAdapterPosition()).
                    getAlbums(), holder.contentList, Integer.parseInt(categories.get
                    (holder.getAdapterPosition()).getTotalCount()), Integer.parseInt(categories.get
                    (holder.getAdapterPosition()).getAlbum_rendering_limit()));
            holder.contentList.setAdapter(albumAdapter);
        }
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows, so no bind is attempted.
        if (categories != null) {
            return categories.size();
        }
        return 0;
    }

    class SectionViewHolder extends RecyclerView.ViewHolder {

        private RecyclerView contentList;
        private IntroBoldRegularTextView heading;
        private IntroBookRegularTextView moreButton;

        SectionViewHolder(View view) {
            super(view);

            contentList = view.findViewById(R.id.content_list);
            heading = view.findViewById(R.id.heading);
            moreButton = view.findViewById(R.id.more_btn);
        }
    }
}
