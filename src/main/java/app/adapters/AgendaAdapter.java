/*
 * Shows a paged list of agenda entries in a RecyclerView, where a null entry in the list is a
 * loading row and any other entry is drawn as an event card with thumbnail, title, venue, day and
 * month-year. The constructor keeps the caller's list, takes the RecyclerView's layout manager and
 * adds a scroll listener that decides when to request another page. A tap on a card goes to the
 * ClickTracker with the item's position, the item and its image view.
 */
package app.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.meltedor.android.R;
import com.meltedor.android.models.ContentBean;
import com.meltedor.android.widgets.TextView.IntroBoldRegularTextView;
import com.meltedor.android.widgets.TextView.IntroBookRegularTextView;

import app.dialogs.AppUtils;
import app.event.ActionCallback;
import app.event.ClickEvent;
import app.event.ClickTracker;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import java.util.List;

public class AgendaAdapter extends RecyclerView.Adapter<AgendaAdapter.AgendaViewHolder> {

    /**
     * Used for Glide requests, dimension resources and inflating event rows; progress rows inflate
     * from the parent's context instead.
     */
    private Context context;

    private ClickTracker listener;
    /**
     * Held by reference, not copied, so getItemCount and getItemViewType read the caller's list as
     * it is now; null entries become progress rows.
     */
    private List<ContentBean> items;
    private LinearLayoutManager layoutManager;
    private ActionCallback loadMoreListener;
    private boolean loading;

    /**
     * totalCount is the full result size given at construction; previousTotal is compared with it
     * and with the last visible position to decide whether another page is requested.
     */
    private int totalCount = 0;
    private int previousTotal = 0;


    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();

            // Fires when no load is pending, the known total exceeds previousTotal, and the last
            // visible position is within two of previousTotal; for example previousTotal 20 with
            // last visible 18 gives 2 and triggers, while 17 gives 3 and does not.
            if (!loading && totalCount > previousTotal &&
                    (previousTotal) - (lastVisibleItemPosition) <= 2) {

                if (loadMoreListener != null)
                    loadMoreListener.onAction();
                // Marks a load as pending so later scroll events do not request again while it
                // stays set.
                loading = true;
            }
        }
    };


    public AgendaAdapter(Context context,
                                   ClickTracker listener,
                                   List<ContentBean> items,
                                   RecyclerView recyclerView,
                                   int totalCount) {
        this.context = context;
        this.listener = listener;
        this.items = items;
        this.totalCount = totalCount;

        // The RecyclerView must already have a LinearLayoutManager; another type fails this cast,
        // and the manager is queried on every scroll for the last visible row.
        layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        recyclerView.addOnScrollListener(scrollListener);

    }

    public class AgendaViewHolder extends RecyclerView.ViewHolder {
        private ImageView image;
        private IntroBoldRegularTextView title, date;
        private IntroBookRegularTextView venue,monthYear;


        public AgendaViewHolder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.iv_content);
            title = (IntroBoldRegularTextView) view.findViewById(R.id.tv_event_name);
            date = (IntroBoldRegularTextView) view.findViewById(R.id.tv_date);
            venue = (IntroBookRegularTextView) view.findViewById(R.id.tv_venue);
            monthYear = (IntroBookRegularTextView) view.findViewById(R.id.tv_month_year);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    @Override
    public void onBindViewHolder(AgendaViewHolder h, final int p) {

        switch (h.getItemViewType()) {

            case 1:
                // The thumbnail is requested at a fixed square size from dimen_70, shows
                // default_agenda until it loads and fades in over 200 ms.
                RequestBuilder<Drawable> request = Glide.with(context).load(items.get(p).getImageUrlThumbnail());
                request.apply(RequestOptions.overrideOf(context.getResources().getDimensionPixelSize(R.dimen.dimen_70),
                        context.getResources().getDimensionPixelSize(R.dimen.dimen_70)));
                request.apply(RequestOptions.placeholderOf(R.drawable.default_agenda));
                request.transition(DrawableTransitionOptions.withCrossFade(200));
                request.into(h.image);

                h.title.setText(items.get(p).getTitle());
                h.venue.setText(items.get(p).getVenueDetail());


                // The event time is parsed as yyyy-MM-dd HH:mm:ss and printed as MMM,yy; the comma
                // then becomes an apostrophe and the first letter is upper-cased, so text like
                // abc,12 becomes Abc'12, while the day number is formatted separately with dd.
                String monthYear = AppUtils.reformatDate(items.get(p).getEventTime(),"yyyy-MM-dd HH:mm:ss","MMM,yy");
                monthYear = monthYear.replace(",","'");
                monthYear = monthYear.substring(0,1).toUpperCase()+monthYear.substring(1);
                h.date.setText(AppUtils.reformatDate(items.get(p).getEventTime(),"yyyy-MM-dd HH:mm:ss","dd"));
                h.monthYear.setText(monthYear);


                // p is fixed at bind time. h.getAdapterPosition() replaces it unless it is -1, and
                // negative positions are dropped before the list is read.
                h.itemView.setOnClickListener(view -> {
                    int position = p;
                    if (h.getAdapterPosition() != -1) {
                        position = h.getAdapterPosition();
                    }
                    if (position < 0) return;
                    listener.logClickEvent(position, ClickEvent.AGENDA_CLICK, items.get(position), h.image);
                });

                break;

        }

    }


    @Override
    public AgendaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        AgendaViewHolder holder;
        View view;
        // Type 1 comes from a non-null item and gets the event layout; any other type gets the
        // progress layout, still wrapped in AgendaViewHolder, whose fields are only used in the
        // type 1 branch of onBindViewHolder.
        if (viewType == 1) {
            view = LayoutInflater.from(context).inflate(R.layout.item_agenda, parent, false);
            holder = new AgendaViewHolder(view);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_progress, parent, false);
            holder = new AgendaViewHolder(view);
        }
        return holder;
    }

    @Override
    public int getItemViewType(int p) {
        // A null slot is view type 0, the progress row; any non-null item is type 1.
        return items.get(p) != null ? 1 : 0;
    }

}
