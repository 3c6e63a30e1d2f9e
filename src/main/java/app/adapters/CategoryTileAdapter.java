/*
 * Fills a horizontal strip of category tiles, each showing a category name over an image loaded
 * with Glide. Each row is inflated at a fixed fraction of the screen width. onBindViewHolder reads
 * the bean at the holder's current adapter position to set the name, the image and the
 * placeholder. A tap on a tile reports the resolved position and the full category list to the
 * shared ClickTracker with a KISOM_CATEGORY_CLICK event.
 */
package app.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.meltedor.android.R;
import com.meltedor.android.models.CategoryBean;
import com.meltedor.android.widgets.TextView.IntroBookRegularTextView;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.Glide;

import app.dialogs.AppUtils;
import app.event.ClickEvent;
import app.event.ClickTracker;

import java.util.List;

public class CategoryTileAdapter extends RecyclerView.Adapter<CategoryTileAdapter.TileViewHolder> {

    private Context context;
    private ClickTracker clickListener;
    /**
     * The list is held as passed in, not copied, so the item count follows any later change the
     * caller makes to it.
     */
    private List<CategoryBean> categories;


    public CategoryTileAdapter(Context context, List<CategoryBean> categories, ClickTracker clickListener) {
        this.context = context;
        this.clickListener = clickListener;
        this.categories = categories;
    }


    @Override
    public int getItemCount() {
        return categories.size();
    }

    @Override
    public void onBindViewHolder(final TileViewHolder holder, final int position) {

        holder.nameText.setText(categories.get(holder.getAdapterPosition()).getCategoryName());
        holder.parentLayout.setOnClickListener(view -> {
            // When holder.getAdapterPosition() gives -1, the position captured at bind time is
            // used. Any other negative value drops the click.
            int pos = position;
            if (holder.getAdapterPosition() != -1) {
                pos = holder.getAdapterPosition();
            }
            if (pos < 0) return;

            // The whole list is passed along with the index, rather than the single tapped bean.
            clickListener.logClickEvent(pos, ClickEvent.KISOM_CATEGORY_CLICK, categories);

        });

        RequestBuilder<Drawable> request = Glide.with(context).load(categories.get(holder.getAdapterPosition()).getImageUrl());

        // A bean whose isPlaylistCat is "0" gets the album placeholder, and any other value gets
        // the playlist one. The placeholder shows until the image arrives, and then the image
        // cross-fades in over 200 ms.
        request.apply(RequestOptions.placeholderOf(categories.get(holder.getAdapterPosition()).getIsPlaylistCat().equals("0") ?
                R.drawable.default_album : R.drawable.default_playlist));
        request.transition(DrawableTransitionOptions.withCrossFade(200));
        request.into(holder.background);
    }

    @Override
    public TileViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.category_recycler_view, viewGroup, false);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Each tile is set to the screen width divided by 1.3, truncated to an int: for a 1080 px
        // screen, 1080 / 1.3 = 830.77, giving 830 px.
        params.width = (int) (AppUtils.getScreenWidth() / 1.3);

        return new TileViewHolder(view);
    }


    class TileViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout parentLayout;
        private ImageView background;
        private IntroBookRegularTextView nameText;

        TileViewHolder(View view) {
            super(view);

            parentLayout = (RelativeLayout) view.findViewById(R.id.parent_relative);
            background = (ImageView) view.findViewById(R.id.iv_background);
            nameText = (IntroBookRegularTextView) view.findViewById(R.id.tv_cat_name);
        }
    }
}
