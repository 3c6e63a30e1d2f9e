/*
 * Lists packs, each row showing the name with price and currency, a list of benefits, and for the
 * selected pack a gray background with a visible checkbox. Selection is matched by comparing
 * trimmed ids without regard to case against selectedPackId. getItemViewType returns the position,
 * so every row has its own view type and a holder is never reused for a different position. A tap
 * on the row or on its benefit list reports PACK_SELECTED with the row index.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.meltedor.android.R;
import com.meltedor.android.models.PackBean;
import com.meltedor.android.widgets.TextView.IntroBoldRegularTextView;
import com.meltedor.android.widgets.TextView.IntroBookAltRegularTextView;

import app.dialogs.AppUtils;
import app.event.ClickEvent;
import app.event.ClickTracker;

import java.util.List;
import java.util.regex.Pattern;

public class PackAdapter extends RecyclerView.Adapter<PackAdapter.PackViewHolder> {

    private Context context;
    private List<PackBean> packs;
    private String selectedPackId;
    private ClickTracker listener;
    private boolean currencyFirst;
    private RecyclerView recyclerView;

    /**
     * selectedPackId must be non-null because bind calls trim on it; the RecyclerView is kept so
     * binding can scroll to the selected row.
     */
    public PackAdapter(Context context, List<PackBean> packs, boolean currencyFirst,
                       String selectedPackId, ClickTracker action, RecyclerView recyclerView) {
        this.context = context;
        this.packs = packs;
        listener = action;
        this.selectedPackId = selectedPackId;
        this.currencyFirst = currencyFirst;
        this.recyclerView = recyclerView;
    }

    @Override
    public PackViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_change_pack, parent,
                false);

        return new PackViewHolder(v);
    }

    @Override
    public int getItemViewType(int position) {
        // One view type per position means RecyclerView inflates a separate holder for each row
        // instead of sharing holders across positions.
        return position;
    }

    @Override
    public void onBindViewHolder(PackViewHolder holder, int position) {
        holder.packName.setText(packs.get(position).getPack_name());

        if (selectedPackId.trim().equalsIgnoreCase(packs.get(position).getPack_id().trim())) {
            holder.packLayout.setBackgroundColor(AppUtils.getColorCompat(context, R.color.light_gray_overlay));
            holder.checkBox.setVisibility(View.VISIBLE);
            // Every bind of the selected row scrolls the list to it, so the selection is brought
            // into view whenever that row binds.
            recyclerView.scrollToPosition(position);
        } else {
            holder.packLayout.setBackgroundColor(AppUtils.getColorCompat(context, R.color.white));
            holder.checkBox.setVisibility(View.GONE);
        }

        // currencyFirst swaps the second and third format arguments: true passes currency code
        // then price, false passes price then currency code.
        if (currencyFirst) {
            holder.packName.setText(context.getResources().getString(R.string.pack_name_detail_text,
                    packs.get(position).getPack_name(),
                    packs.get(position).getCurrency_display_code(),
                    packs.get(position).getPrice()));
        } else {
            holder.packName.setText(context.getResources().getString(R.string.pack_name_detail_text,
                    packs.get(position).getPack_name(),
                    packs.get(position).getPrice(),
                    packs.get(position).getCurrency_display_code()));
        }

        // Pattern.quote is needed because split takes a regex and a bare "|" means alternation;
        // quoted, "A||B" splits into "A" and "B". A null benefits string throws here.
        addBenefits(holder.benefitsList, packs.get(position).getBenefits().split(Pattern.quote("||")));
        holder.itemView.setOnClickListener(view -> {
            int adapterPosition = position;
            if (holder.getAdapterPosition() != RecyclerView.NO_POSITION)
                adapterPosition = holder.getAdapterPosition();
            if (adapterPosition < 0)
                return;
            listener.logClickEvent(adapterPosition, ClickEvent.PACK_SELECTED);
        });

        // The benefit container gets its own listener with the same handling, so a tap there also
        // reports the pack.
        holder.benefitsList.setOnClickListener(view -> {
            int adapterPosition = position;
            if (holder.getAdapterPosition() != RecyclerView.NO_POSITION)
                adapterPosition = holder.getAdapterPosition();
            if (adapterPosition < 0)
                return;
            listener.logClickEvent(adapterPosition, ClickEvent.PACK_SELECTED);
        });
    }

    /**
     * Clears old rows first because holders are rebound, then inflates one benefit row per entry
     * and adds it by hand, hence attachToRoot false.
     */
    private void addBenefits(LinearLayout linearLayout, String benefits[]){
        linearLayout.removeAllViews();

        for(int i=0;i<benefits.length;i++){
            View benefitItem = LayoutInflater.from(context).inflate(R.layout.item_change_pack_benefits,
                    linearLayout, false);
            IntroBookAltRegularTextView benefit = benefitItem.findViewById(R.id.benefit_text);
            benefit.setText(benefits[i]);
            linearLayout.addView(benefitItem);
        }
    }

    @Override
    public int getItemCount() {
        return packs.size();
    }

    /**
     * Only stores the id; rows show the new selection after they are rebound, for example through
     * a notify call by the caller.
     */
    public void setSelectedPackId(String packId) {
        selectedPackId = packId;
    }

    public class PackViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout packLayout;
        private IntroBoldRegularTextView packName;
        private LinearLayout benefitsList;
        private CheckBox checkBox;


        public PackViewHolder(View view) {
            super(view);

            packLayout = view.findViewById(R.id.pack_linear);
            packName = view.findViewById(R.id.pack_name);
            benefitsList = view.findViewById(R.id.benefits_list);
            checkBox = view.findViewById(R.id.check_box);
        }
    }
}
