/*
 * Shows radio stations as fixed-width cards with thumbnail, name and favourite count, and reports
 * each tap as a CONTENT_CLICK carrying the tapped station. Every card uses item_radio_content and
 * is sized when its holder is created. Binding reads the station at the holder's adapter position.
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

import app.dialogs.AppUtils;
import app.event.ClickEvent;
import app.event.ClickTracker;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import java.util.ArrayList;

public class RadioAdapter extends  RecyclerView.Adapter<RadioAdapter.RadioViewHolder> {

    private Context context;
    private ClickTracker clickListener;
    private ArrayList<RadioDataBean> radios;

    public RadioAdapter(Context context, ArrayList<RadioDataBean> radios, ClickTracker clickListener) {
        this.context = context;
        this.clickListener = clickListener;
        this.radios = radios;
    }

    @Override
    public RadioViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.item_radio_content, parent, false);
        // Inflating with the parent but without attaching still gives the view layout params from
        // the parent, and these are edited here before the view is laid out.
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // Each card is screen width / 2.9 wide, truncated: a 1080 px screen gives 372 px, so just
        // under three cards fit across.
        layoutParams.width = (int) (AppUtils.getScreenWidth() / 2.9);
        return new RadioViewHolder(view);
    }


    @Override
    public void onBindViewHolder(final RadioViewHolder viewHolder, final int i) {

        // Reads the holder's current adapter position rather than i, so the data matches the row
        // the holder now sits in.
        RequestBuilder<Drawable> request = Glide.with(context).load(radios.get(viewHolder.getAdapterPosition()).getImageUrlThumbnail());
        request.apply(RequestOptions.overrideOf(context.getResources().getDimensionPixelSize(R.dimen.dimen_105), context.getResources().getDimensionPixelSize(R.dimen.dimen_105)));
        request.apply(RequestOptions.placeholderOf(R.drawable.default_radio));
        request.transition(DrawableTransitionOptions.withCrossFade(200));
        request.into(viewHolder.thumbImage);
        viewHolder.radioName.setText(radios.get(viewHolder.getAdapterPosition()).getRadioName());
        // The favourite count is stored as a string and must parse as a long, or Long.parseLong
        // throws. AppUtils compacts the number before it goes into radio_fav_text.
        viewHolder.favCount.setText(context.getResources().getString(R.string.radio_fav_text, AppUtils.formatCompactCount(Long.parseLong(radios.get(viewHolder.getAdapterPosition()).getFavouriteCount()))));


        viewHolder.itemView.setOnClickListener(v -> {
            // Falls back to the bound position i when the holder has lost its position (-1); a
            // negative result reports nothing.
            int adapterPos =viewHolder.getAdapterPosition()!=-1? viewHolder.getAdapterPosition():i;
            if(adapterPos<0){
                return;
            }
            clickListener.logClickEvent(adapterPos, ClickEvent.CONTENT_CLICK,radios.get(adapterPos));
        });
    }

    @Override
    public int getItemCount() {
        return radios.size();
    }

    public class RadioViewHolder extends RecyclerView.ViewHolder {
        private ImageView thumbImage;
        private IntroBoldRegularTextView radioName;
        private IntroBookRegularTextView favCount;

        public RadioViewHolder(View itemView) {
            super(itemView);
            thumbImage = (ImageView) itemView.findViewById(R.id.content_img);
            radioName = (IntroBoldRegularTextView) itemView.findViewById(R.id.radio_name);
            favCount = (IntroBookRegularTextView) itemView.findViewById(R.id.fav_count);

        }

    }



}
