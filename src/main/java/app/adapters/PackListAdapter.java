/*
 * Lists packs with name and price and highlights one selected row. selectedPosition starts at 0. A
 * tap moves it and reports PACK_SELECTED through the click tracker, and then a full refresh
 * redraws every row so the old highlight clears and the new one appears. currencyFirst decides
 * whether the currency code comes before or after the price in each label.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.meltedor.android.R;
import com.meltedor.android.models.PackBean;
import com.meltedor.android.widgets.TextView.IntroBoldRegularTextView;

import app.dialogs.AppUtils;
import app.event.ClickEvent;
import app.event.ClickTracker;

import java.util.List;

public class PackListAdapter extends RecyclerView.Adapter<PackListAdapter.PackViewHolder> {

    private Context context;
    private List<PackBean> packs;
    private ClickTracker clickListener;
    private boolean currencyFirst;
    /**
     * Row drawn as selected; starting at 0 means the first pack is highlighted until the user
     * picks another.
     */
    private int selectedPosition = 0;

    public PackListAdapter(Context context, List<PackBean> packs, boolean currencyFirst, ClickTracker clickListener) {
        this.context = context;
        this.packs = packs;
        this.clickListener = clickListener;
        this.currencyFirst = currencyFirst;
    }

    @Override
    public int getItemCount() {

        return packs.size();
    }

    @Override
    public void onBindViewHolder(PackViewHolder holder, int position) {

        // Both branches set the background and the text color because recycled holders keep the
        // last row's look.
        if (position == selectedPosition) {

            holder.packLayout.setBackground(AppUtils.getDrawableCompat(context, R.drawable.selected_pack_bg));
            holder.typeText.setTextColor(AppUtils.getColorCompat(context, R.color.white));
        } else {

            holder.packLayout.setBackground(AppUtils.getDrawableCompat(context, R.drawable.unselected_pack_bg));
            holder.typeText.setTextColor(AppUtils.getColorCompat(context, R.color.unselected_pack_text));
        }

        holder.typeText.setText(packs.get(position).getPack_name());

        // The same format string is used in both cases and only the argument order changes:
        // currency then price, or price then currency.
        if (currencyFirst) {

            holder.priceText.setText(context.getResources().getString(R.string.pack_detail_text, packs.get(position).getCurrency_display_code(), packs.get(position).getPrice()));
        } else {

            holder.priceText.setText(context.getResources().getString(R.string.pack_detail_text, packs.get(position).getPrice(), packs.get(position).getCurrency_display_code()));
        }

        holder.itemView.setOnClickListener(view -> {

            int pos = position;
            // Prefers the holder's current adapter position; -1 means there is none, so the
            // bind-time position is used.
            if (holder.getAdapterPosition() != -1) {
                pos = holder.getAdapterPosition();
            }

            if (pos < 0) {
                return;
            }

            selectedPosition = pos;
            clickListener.logClickEvent(pos, ClickEvent.PACK_SELECTED);
            // A full refresh is used because both the previously selected row and the newly
            // selected row have to be redrawn.
            notifyDataSetChanged();
        });
    }


    @Override
    public PackViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_pack, viewGroup, false);

        return new PackViewHolder(view);
    }

    /**
     * Each position is its own view type, so RecyclerView reuses a holder only for the same row.
     */
    @Override
    public int getItemViewType(int position) {

        return position;
    }

    public class PackViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout packLayout;
        private IntroBoldRegularTextView typeText, priceText;

        public PackViewHolder(View itemView) {
            super(itemView);

            packLayout = (RelativeLayout) itemView.findViewById(R.id.pack_linear);
            typeText = (IntroBoldRegularTextView) itemView.findViewById(R.id.pack_type);
            priceText = (IntroBoldRegularTextView) itemView.findViewById(R.id.pack_price);
        }
    }
}
