/*
 * Shows a list of radio items under one extra header row at position 0. getItemCount adds a row
 * for the header, getItemViewType marks position 0 as type 0 and the rest as type 1, and
 * onCreateViewHolder picks item_header or item_content by that type. Binding maps adapter position
 * p to list index p - 1, loads the thumbnail with Glide and sets the name. A tap reports a
 * CONTENT_CLICK with that list index to the ClickTracker.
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
import com.meltedor.android.models.RadioDataBean;
import com.meltedor.android.widgets.TextView.IntroBoldRegularTextView;
import com.meltedor.android.widgets.TextView.IntroBookRegularTextView;

import app.event.ClickEvent;
import app.event.ClickTracker;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import java.util.List;

public class AlbumHeaderAdapter extends  RecyclerView.Adapter<AlbumHeaderAdapter.HeaderViewHolder> {

    private Context context;
    private ClickTracker clickListener;
    /**
     * Index n in this list is drawn at adapter position n + 1, because position 0 is taken by the
     * header.
     */
    private List<RadioDataBean> items;

    public AlbumHeaderAdapter(Context context,  ClickTracker clickListener, List<RadioDataBean> items) {
        this.context = context;
        this.items = items;
        this.clickListener = clickListener;
    }

    @Override
    public HeaderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        HeaderViewHolder viewHolder ;
        if(viewType==1) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_content, parent, false);
            viewHolder = new HeaderViewHolder(view);
        }else{
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_header, parent, false);
            viewHolder = new HeaderViewHolder(view);
        }
        return viewHolder;
    }


    @Override
    public void onBindViewHolder(final HeaderViewHolder viewHolder, final int i) {
        // Only holders whose getItemViewType() is 1 are filled. The header row is left as inflated.
        if(viewHolder.getItemViewType()==1){
            viewHolder.subtitle.setVisibility(View.GONE);
            // list positions are shifted by one for the header row
            RequestBuilder<Drawable> request = Glide.with(context).load(items.get(viewHolder.getAdapterPosition()-1).getImageUrlThumbnail());
            // Glide decodes the image at a dimen_105 square in pixels, not at the view's own size.
            request.apply(RequestOptions.overrideOf(context.getResources().getDimensionPixelSize(R.dimen.dimen_105), context.getResources().getDimensionPixelSize(R.dimen.dimen_105)));
            request.apply(RequestOptions.placeholderOf(R.drawable.default_radio));
            request.transition(DrawableTransitionOptions.withCrossFade(200));
            request.into(viewHolder.thumbImage);
            viewHolder.title.setText(items.get(viewHolder.getAdapterPosition()-1).getRadioName());

            viewHolder.itemView.setOnClickListener(v -> {
                // When the holder has no position (-1), the bound position i is used instead; both
                // are shifted down by one, so a row bound at i = 3 reports index 2. A result below
                // 0 would be the header, so nothing is reported.
                int adapterPos = viewHolder.getAdapterPosition()!=-1? viewHolder.getAdapterPosition()-1 : i-1;
                if(adapterPos<0){
                    return;
                }
                clickListener.logClickEvent(adapterPos, ClickEvent.CONTENT_CLICK,items.get(adapterPos));

            });
        }
    }
    @Override
    public int getItemCount() {
        // One row more than the list holds: with 4 items there are 5 rows, and positions 1 to 4
        // show indices 0 to 3. An empty list still shows the header.
        return items.size()+1;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 only ever marks position 0, which matches the header layout chosen in
        // onCreateViewHolder.
        return (position ==0) ? 0 : 1;

    }

    /**
     * Serves both layouts; its fields are used only for type-1 rows.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        private ImageView thumbImage;
        private IntroBoldRegularTextView title;
        private IntroBookRegularTextView subtitle;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            thumbImage = (ImageView) itemView.findViewById(R.id.content_img);
            title = (IntroBoldRegularTextView) itemView.findViewById(R.id.album_name);
            subtitle = (IntroBookRegularTextView) itemView.findViewById(R.id.artist_name);
        }
    }


}
