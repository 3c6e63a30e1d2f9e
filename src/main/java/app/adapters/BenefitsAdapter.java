/*
 * Shows a list of plain benefit strings in a RecyclerView, one row per string. onCreateViewHolder
 * inflates the row layout, the holder looks up its text view once, and onBindViewHolder copies the
 * string at the row's position into it.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.meltedor.android.R;
import com.meltedor.android.widgets.TextView.IntroBookAltRegularTextView;

import java.util.List;

public class BenefitsAdapter extends RecyclerView.Adapter<BenefitsAdapter.BenefitViewHolder> {

    private List<String> benefits;

    /**
     * Keeps a reference to the caller's list, so later additions or removals there appear only
     * after the caller notifies the adapter.
     */
    public BenefitsAdapter(List<String> benefits) {
        this.benefits = benefits;
    }

    @Override
    public int getItemCount() {

        return benefits.size();
    }

    @Override
    public void onBindViewHolder(BenefitViewHolder holder, int position) {

        holder.benefitText.setText(benefits.get(position));
    }


    @Override
    public BenefitsAdapter.BenefitViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_pack_benefits, viewGroup, false);

        return new BenefitViewHolder(view);
    }

    /**
     * Each position gets its own view type, and RecyclerView pools holders by type, so a holder is
     * reused only for the row it was made for; onCreateViewHolder ignores the type and inflates
     * the same layout every time.
     */
    @Override
    public int getItemViewType(int position) {

        return position;
    }

    public class BenefitViewHolder extends RecyclerView.ViewHolder {

        private IntroBookAltRegularTextView benefitText;

        public BenefitViewHolder(View itemView) {
            super(itemView);

            benefitText = (IntroBookAltRegularTextView) itemView.findViewById(R.id.benefit_text);
        }
    }
}
