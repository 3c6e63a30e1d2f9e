/*
 * Lists setting options, each row showing an icon, a title and an arrow whose visibility depends
 * on the option's action type. Taps report the row's position to the ClickTracker under
 * SETTING_OPTION_CLICK.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.meltedor.android.R;
import com.meltedor.android.application.AppController;
import com.meltedor.android.models.SettingOptionBean;
import de.hdodenhof.circleimageview.CircleImageView;
import com.meltedor.android.widgets.TextView.IntroBookRegularTextView;

import app.dialogs.AppUtils;
import app.event.ClickEvent;
import app.event.ClickTracker;

import java.util.List;

public class SettingOptionAdapter extends RecyclerView.Adapter<SettingOptionAdapter.SettingOptionViewHolder> {

    private List<SettingOptionBean> items;
    private ClickTracker clickListener;

    public SettingOptionAdapter(List<SettingOptionBean> items, ClickTracker clickListener) {
        this.clickListener = clickListener;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(SettingOptionViewHolder holder, int position) {
        // The icon is a resource id turned into a drawable through AppUtils.getDrawableCompat,
        // with the AppController instance as context.
        holder.menuIcon.setImageDrawable(AppUtils.getDrawableCompat(AppController.getInstance(), items.get(position).getMenuIcon()));
        holder.menuTitle.setText(items.get(position).getMenuTitle());
        // Unlike the other adapters, the tap reports the position bound here, not the adapter
        // position at tap time.
        holder.itemView.setOnClickListener((view) -> clickListener.logClickEvent(position, ClickEvent.SETTING_OPTION_CLICK));

        // Type 1 hides the arrow, and types 2 and 3 show it. Any other type leaves whatever
        // visibility the recycled holder last had.
        switch (items.get(position).getActionType()) {
            case 1: {
                holder.menuArrow.setVisibility(View.GONE);
                break;
            }
            case 2:
            case 3: {
                holder.menuArrow.setVisibility(View.VISIBLE);
                break;
            }
        }
    }

    @Override
    public SettingOptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_setting_option, parent, false);
        return new SettingOptionViewHolder(view);
    }

    class SettingOptionViewHolder extends RecyclerView.ViewHolder {
        private CircleImageView menuIcon;
        private IntroBookRegularTextView menuTitle;
        private ImageView menuArrow;

        SettingOptionViewHolder(View view) {
            super(view);
            menuIcon = view.findViewById(R.id.menu_icon);
            menuTitle = view.findViewById(R.id.menu_title);
            menuArrow = view.findViewById(R.id.menu_arrow);
        }
    }
}
