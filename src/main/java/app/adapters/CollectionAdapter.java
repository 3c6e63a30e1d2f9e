/*
 * Shows collection categories in a RecyclerView and refreshes each category's count from the
 * matching store every time a row is bound. The fresh count is written back into the shared
 * CollectionBean list, then displayed. That count decides the row's behaviour: a tap either
 * reports a CATEGORY_CLICK to the ClickTracker or shows a "no data" toast.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.meltedor.android.R;
import com.meltedor.android.models.CollectionBean;
import com.meltedor.android.widgets.TextView.IntroBookRegularTextView;

import app.content.store.AlbumRepository;
import app.content.store.ArtistRepository;
import app.content.store.PlaylistRepository;
import app.content.store.RadioStore;
import app.content.store.SongDownloadManager;
import app.content.store.SongStore;
import app.event.ClickEvent;
import app.event.ClickTracker;

import java.util.List;

public class CollectionAdapter extends RecyclerView.Adapter<CollectionAdapter.CollectionViewHolder>{

    private List<CollectionBean> collections;
    private Context context;
    private ClickTracker listener;

    /**
     * Caches the title, count and arrow views once per inflated row, so binding does not repeat
     * findViewById.
     */
    class CollectionViewHolder extends RecyclerView.ViewHolder{

        private IntroBookRegularTextView titleView;
        private IntroBookRegularTextView countView;
        private ImageView arrowView;

        public CollectionViewHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.tv_category_name);
            countView = itemView.findViewById(R.id.tv_count);
            arrowView = itemView.findViewById(R.id.iv_arrow);

        }
    }

    public CollectionAdapter(Context context, List<CollectionBean> collections, ClickTracker listener){
        this.context = context;
        this.collections = collections;
        this.listener = listener;
    }

    @Override
    public CollectionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false gives the row the parent's layout params while
        // leaving the attaching to RecyclerView.
        View root = LayoutInflater.from(context).inflate(R.layout.item_collections, parent, false);
        CollectionViewHolder collectionViewHolder = new CollectionViewHolder(root);

        return collectionViewHolder;
    }

    @Override
    public void onBindViewHolder(CollectionViewHolder holder, int position) {
        holder.titleView.setText(collections.get(position).getTitle());
        // Maps category type to a store count, e.g. "3" reads AlbumRepository.countFavorites();
        // any type outside "1".."7" keeps whatever count the bean already held.
        switch (collections.get(position).getCatType()){

            case "1":
                collections.get(position).setCount(SongStore.countFavSongs("1"));
                break;

            case "2":
                collections.get(position).setCount(SongStore.countFavSongs("2"));
                break;

            case "3":
                collections.get(position).setCount(AlbumRepository.countFavorites());
                break;

            case "4":
                collections.get(position).setCount(ArtistRepository.countFavorites());
                break;

            case "5":
                collections.get(position).setCount(RadioStore.countFavRadios());
                break;

            case "6":
                collections.get(position).setCount(PlaylistRepository.countFavoritePlaylists());
                break;

            case "7":
                collections.get(position).setCount(SongDownloadManager.getDownloadedCount());
                break;
        }

        holder.countView.setText(collections.get(position).getCount());
        // A row is tappable and shows its arrow only when the count is non-null and not "0"; a
        // count of "0" or null falls to the toast branch.
        if (collections.get(position).getCount() != null && !collections.get(position).getCount().equals("0")){
            holder.arrowView.setVisibility(View.VISIBLE);
            holder.itemView.setOnClickListener(v -> {
                // The bind-time position is only a fallback for when getAdapterPosition() reports
                // -1 (no position yet), so a row that moved after binding still reports its
                // current index.
                int currentPos = position;
                if(holder.getAdapterPosition() != -1) {
                    currentPos = holder.getAdapterPosition();
                }
                if(currentPos < 0) return;
                listener.logClickEvent(currentPos, ClickEvent.CATEGORY_CLICK,
                        collections.get(currentPos).getCatType(), collections.get(currentPos).getTitle());
            });
        }else{
            // INVISIBLE rather than GONE keeps the arrow's space in the layout.
            holder.arrowView.setVisibility(View.INVISIBLE);
            holder.itemView.setOnClickListener(v -> Toast.makeText(context, context.getResources().getString(R.string.no_data_available), Toast.LENGTH_SHORT).show());
        }
    }

    @Override
    public int getItemCount() {
        return collections.size();
    }
}
