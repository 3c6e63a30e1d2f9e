package app.event;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Told when the drag handle of a view holder is touched.
 */
public interface ViewHolderListener {
    void onViewHolderClick(RecyclerView.ViewHolder viewHolder);
}
