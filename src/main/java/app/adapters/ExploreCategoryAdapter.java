/*
 * Builds the explore screen as a vertical list of sections, each with a heading, a More button and
 * its own horizontal inner RecyclerView. onBindViewHolder picks the inner adapter from the
 * section's category id: TopContentAdapter for ids "1" and "4", LoadMoreAlbumAdapter for "2",
 * CategoryTileAdapter for "3", and for any other id it hides the whole row. For ids "1", "4" and
 * "2" it builds a CategoryBean once and caches it on the section, and the More button later hands
 * that cached bean to the ClickTracker. The ClickTracker passed to the constructor handles the
 * More clicks and is also handed to every inner adapter.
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
import com.meltedor.android.models.ContentBean;
import com.meltedor.android.models.ExploreCatBean;
import com.meltedor.android.widgets.TextView.IntroBoldRegularTextView;
import com.meltedor.android.widgets.TextView.IntroBookRegularTextView;

import app.event.ClickEvent;
import app.event.ClickTracker;

import java.util.ArrayList;
import java.util.List;

public class ExploreCategoryAdapter extends RecyclerView.Adapter<ExploreCategoryAdapter.CategoryViewHolder> {

    private Context context;
    private ClickTracker clickListener;
    private List<ExploreCatBean> categories;
    /**
     * Each bind of an id "1" or "4" section overwrites this field, so it holds only the
     * TopContentAdapter of the most recently bound such row.
     */
    private TopContentAdapter contentAdapter;

    public ExploreCategoryAdapter(Context context, ClickTracker clickListener, List<ExploreCatBean> categories) {
        this.context = context;
        this.clickListener = clickListener;
        this.categories = categories;

    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    @Override
    public void onBindViewHolder(final CategoryViewHolder holder, final int position) {

        holder.heading.setText(categories.get(holder.getAdapterPosition()).getCat_name());
        holder.heading.setVisibility(View.VISIBLE);
        holder.contentList.setVisibility(View.VISIBLE);
        // A new horizontal layout manager is made on every bind and replaces whatever a recycled
        // holder's inner list had before.
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        holder.contentList.setHasFixedSize(true);
        // Keeps up to five off-screen inner rows bound, so short scrolls back do not rebind them.
        holder.contentList.setItemViewCacheSize(5);
        holder.contentList.setDrawingCacheEnabled(true);
        holder.contentList.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        holder.contentList.setLayoutManager(layoutManager);
        // The category id selects which kind of row adapter is shown
        switch (categories.get(holder.getAdapterPosition()).getCat_id()) {
            case "1":
            case "4":
                // The More button shows only while fewer items are rendered than exist: a
                // renderingCount of "10" against a totalCount of "25" shows it, and "25" against
                // "25" hides it. Both strings go through Integer.parseInt, so a non-numeric or
                // null count throws NumberFormatException here.
                if (Integer.parseInt(categories.get(holder.getAdapterPosition()).getRenderingCount()) >= Integer.parseInt(categories.get(holder.getAdapterPosition()).getTotalCount())) {
                    holder.moreButton.setVisibility(View.GONE);
                } else {
                    holder.moreButton.setVisibility(View.VISIBLE);
                }
                ArrayList<ContentBean> contents = categories.get(holder.getAdapterPosition()).getContents();
                contentAdapter = new TopContentAdapter(context, contents,
                        Integer.parseInt(categories.get(holder.getAdapterPosition()).getRenderingCount()), clickListener);
                holder.contentList.setAdapter(contentAdapter);
                // The bean is built only on the first bind and then reused, so later binds and the
                // More click all see the same object.
                if (categories.get(holder.getAdapterPosition()).getCategoryBean() == null) {
                    final CategoryBean bean = new CategoryBean();
                    bean.setCurrentCount(categories.get(holder.getAdapterPosition()).getCurrentCount());
                    bean.setTotalCount(categories.get(holder.getAdapterPosition()).getTotalCount());
                    bean.setCategoryName(categories.get(holder.getAdapterPosition()).getCat_name());
                    bean.setCategoryId(categories.get(holder.getAdapterPosition()).getCat_id());
                    bean.setIsPlaylistCat("0");
                    bean.setSearchDataList(contents);
                    String type;
                    // Section id "1" maps to content type "1". Id "4", the only other id that
                    // reaches this branch, maps to "2".
                    if (categories.get(holder.getAdapterPosition()).getCat_id().equalsIgnoreCase("1")) {
                        type = "1";
                    } else {
                        type = "2";
                    }
                    bean.setContentType(type);
                    categories.get(holder.getAdapterPosition()).setCategoryBean(bean);
                }
                break;
            case "2":
                if (Integer.parseInt(categories.get(holder.getAdapterPosition()).getRenderingCount()) >= Integer.parseInt(categories.get(holder.getAdapterPosition()).getTotalCount())) {
                    holder.moreButton.setVisibility(View.GONE);
                } else {
                    holder.moreButton.setVisibility(View.VISIBLE);
                }
                holder.heading.setText(categories.get(holder.getAdapterPosition()).getCat_name());
                // This must run before LoadMoreAlbumAdapter is created, because that adapter reads the
                // content type and playlists from the cached bean, not from the section.
                if (categories.get(holder.getAdapterPosition()).getCategoryBean() == null) {
                    final CategoryBean bean = new CategoryBean();
                    bean.setCurrentCount(categories.get(holder.getAdapterPosition()).getCurrentCount());
                    bean.setTotalCount(categories.get(holder.getAdapterPosition()).getTotalCount());
                    bean.setCategoryName(categories.get(holder.getAdapterPosition()).getCat_name());
                    bean.setCategoryId(categories.get(holder.getAdapterPosition()).getCat_id());
                    bean.setIsPlaylistCat("1");
                    bean.setPlaylists(categories.get(holder.getAdapterPosition()).getPlaylists());
                    bean.setContentType("1");
                    categories.get(holder.getAdapterPosition()).setCategoryBean(bean);
                }

                // The playlists, their size and the content type are read back from the cached
                // bean, and the inner list and the parsed rendering count are passed as well.
                LoadMoreAlbumAdapter albumAdapter = new LoadMoreAlbumAdapter(context, categories.get(holder.getAdapterPosition()).getCategoryBean().getContentType(),
                        clickListener, categories.get(holder.getAdapterPosition()).getCategoryBean().getPlaylists(), holder.contentList,
                        categories.get(holder.getAdapterPosition()).getCategoryBean().getPlaylists().size(),
                        Integer.parseInt(categories.get(holder.getAdapterPosition()).getRenderingCount()));
                holder.contentList.setAdapter(albumAdapter);
                break;
            case "3":
                // Tile sections hide More and build no CategoryBean; they pass the section's own
                // category list straight to CategoryTileAdapter.
                holder.moreButton.setVisibility(View.GONE);

                CategoryTileAdapter categoryAdapter = new CategoryTileAdapter(context, categories.get(holder.getAdapterPosition()).getCategories(),
                        clickListener);
                holder.contentList.setAdapter(categoryAdapter);
                break;
            default:
                // Unknown ids leave an empty slot. The heading and the inner list are turned back
                // on at the top of each bind, and every case sets the More button's visibility
                // again.
                holder.moreButton.setVisibility(View.GONE);
                holder.heading.setVisibility(View.GONE);
                holder.contentList.setVisibility(View.GONE);
                break;
        }
        holder.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When holder.getAdapterPosition() gives -1, the position captured at bind time is
                // used instead. Any other negative value drops the click.
                int pos = position;
                if (holder.getAdapterPosition() != -1) {
                    pos = holder.getAdapterPosition();
                }
                if (pos < 0) return;

                // The event carries the section's cached CategoryBean along with the literal flags
                // false and true.
                clickListener.logClickEvent(pos, ClickEvent.MORE_CLICK,
                        categories.get(pos).getCategoryBean(), false, true);
            }
        });
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_category, viewGroup, false);
        return new CategoryViewHolder(view);
    }

    /**
     * Returns the TopContentAdapter from the last bound id "1" or "4" section, or null if no such
     * section has been bound yet.
     */
    public TopContentAdapter getContentAdapter() {
        return contentAdapter;
    }

    /**
     * Holds one section row: the inner horizontal list, the heading, and a text view used as the
     * More button.
     */
    class CategoryViewHolder extends RecyclerView.ViewHolder {
        private RecyclerView contentList;
        private IntroBoldRegularTextView heading;
        private IntroBookRegularTextView moreButton;

        CategoryViewHolder(View view) {
            super(view);
            contentList = (RecyclerView) view.findViewById(R.id.content_list);
            heading = (IntroBoldRegularTextView) view.findViewById(R.id.heading);
            moreButton = (IntroBookRegularTextView) view.findViewById(R.id.more_btn);
        }
    }
}
