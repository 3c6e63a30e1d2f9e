/*
 * Lists search suggestion strings in a RecyclerView, one text row each, and reports a tap on a
 * row's text to the ClickTracker as a SUGGESTION_CLICK with the position and the suggestion
 * string. The list is the caller's ArrayList, read live for the count and for binding.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.meltedor.android.R;
import com.meltedor.android.widgets.TextView.IntroBookRegularTextView;

import app.event.ClickEvent;
import app.event.ClickTracker;

import java.util.ArrayList;

public class SearchSuggestionAdapter extends RecyclerView.Adapter<SearchSuggestionAdapter.SuggestionViewHolder> {

    private Context context;
    private ClickTracker listener;
    /**
     * Held by reference, so changes the caller makes to this list show up only after the adapter
     * is notified, as RecyclerView requires.
     */
    private ArrayList<String> suggestions;


    public class SuggestionViewHolder extends RecyclerView.ViewHolder {
        private IntroBookRegularTextView text;

        public SuggestionViewHolder(View view) {
            super(view);
            text = (IntroBookRegularTextView) view.findViewById(R.id.tv_suggestion);
        }
    }

    public SearchSuggestionAdapter(Context context,
                                ClickTracker listener,
                                ArrayList<String> items
                                ) {
        this.context = context;
        this.listener = listener;
        this.suggestions = items;
    }

    @Override
    public int getItemCount() {
        return suggestions.size();
    }


    @Override
    public void onBindViewHolder(final SuggestionViewHolder h, final int p) {
        // Text is read at h.getAdapterPosition(), not at the bound p.
        h.text.setText(suggestions.get(h.getAdapterPosition()));

        // Uses h.getAdapterPosition() unless it is -1, otherwise the bound p. Negative positions
        // are dropped before the list is read.
        h.text.setOnClickListener(view -> {
            int position = p;
            if (h.getAdapterPosition() != -1) {
                position = h.getAdapterPosition();
            }
            if (position < 0) return;
            listener.logClickEvent(position, ClickEvent.SUGGESTION_CLICK, suggestions.get(position));
        });
    }


    @Override
    public SuggestionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        SuggestionViewHolder holder;
        View view;

        // A single layout is used, so viewType is ignored; inflation uses the stored context
        // rather than the parent's.
        view = LayoutInflater.from(context).inflate(R.layout.item_search_suggestions, parent, false);
        holder = new SuggestionViewHolder(view);

        return holder;
    }
}
