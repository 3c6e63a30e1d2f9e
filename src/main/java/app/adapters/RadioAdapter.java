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
import d.a.a.c_2;
import d.a.a.j;
import d.a.a.s.e_2;

import java.util.ArrayList;

public class RadioAdapter extends  RecyclerView.g_2<RadioAdapter.RadioViewHolder> {

    private Context context;
    private ClickTracker clickListener;
    private ArrayList<RadioDataBean> radios;

    public RadioAdapter(Context context, ArrayList<RadioDataBean> radios, ClickTracker clickListener) {
        this.context = context;
        this.clickListener = clickListener;
        this.radios = radios;
    }

    @Override
    public RadioViewHolder b(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.item_radio_content, parent, false);
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // Fixes the item width so 2.9 items span the screen. The cast truncates, e.g. a 1080 px
        // screen gives 1080 / 2.9 = 372.4, so 372 px.
        layoutParams.width = (int) (AppUtils.getScreenWidth() / 2.9);
        return new RadioViewHolder(view);
    }


    @Override
    public void b(final RadioViewHolder viewHolder, final int i) {

        j<Drawable> request = c_2.e(context).a(radios.get(viewHolder.f()).getImageUrlThumbnail());
        request.a(e_2.c(context.getResources().getDimensionPixelSize(R.dimen.dimen_105), context.getResources().getDimensionPixelSize(R.dimen.dimen_105)));
        request.a(e_2.d(R.drawable.default_radio));
        request.a(d.a.a.o.q.e.c_2.b(200));
        request.a(viewHolder.thumbImage);
        viewHolder.radioName.setText(radios.get(viewHolder.f()).getRadioName());
        // getFavouriteCount must hold a decimal integer. Null or any other text makes
        // Long.parseLong throw NumberFormatException while binding.
        viewHolder.favCount.setText(context.getResources().getString(R.string.radio_fav_text, AppUtils.formatCompactCount(Long.parseLong(radios.get(viewHolder.f()).getFavouriteCount()))));


        viewHolder.b.setOnClickListener(v -> {
            // Uses the index i captured at bind time only when the holder reports -1. Any other
            // negative value drops the click.
            int adapterPos =viewHolder.f()!=-1? viewHolder.f():i;
            if(adapterPos<0){
                return;
            }
            clickListener.logClickEvent(adapterPos, ClickEvent.CONTENT_CLICK,radios.get(adapterPos));
        });
    }

    @Override
    public int a() {
        return radios.size();
    }

    public class RadioViewHolder extends RecyclerView.d0 {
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
