/*
 * Renders search results grouped by category. Each row shows a heading and then either a nested
 * vertical list of that category's results, with a "more" link, or a no-result message when the
 * category has no data. A single currentCount is shared by all rows: it comes from the constructor
 * when categories are given, otherwise from the first category bound, and it decides whether the
 * more link appears. Song-list mode changes the nested adapter's type and count and swaps the more
 * and no-result texts. Taps on more go to the click tracker with the category and the search
 * query.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.meltedor.android.R;
import com.meltedor.android.models.CategoryBean;
import com.meltedor.android.widgets.TextView.IntroBoldRegularTextView;
import com.meltedor.android.widgets.TextView.IntroBookRegularTextView;

import app.event.ClickEvent;
import app.event.ClickTracker;

import java.util.List;

public class SearchCategoryAdapter extends RecyclerView.Adapter<SearchCategoryAdapter.CategoryViewHolder> {

  private Context context;
  private ClickTracker clickListener;
  private List<CategoryBean> categories;
  /**
   * -1 means not yet known; it is filled lazily in onBindViewHolder.
   */
  private int currentCount = -1;
  private boolean isSongList;
  private String query;

  public SearchCategoryAdapter(Context context, ClickTracker clickListener, List<CategoryBean> categories, boolean isSongList, String query, int count) {
    this.context = context;
    this.clickListener = clickListener;
    this.categories = categories;
    this.isSongList = isSongList;
    this.query = query;
    if (categories != null && !categories.isEmpty()) {
      currentCount = count;
    }
  }

  @Override
  public int getItemCount() {
    return categories.size();
  }

  @Override
  public void onBindViewHolder(CategoryViewHolder holder, int position) {
    // A LayoutManager can be attached to only one RecyclerView, so each bind creates its own.
    LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
    mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
    holder.headingView.setText(categories.get(holder.getAdapterPosition()).getCategoryName());
    if (categories.get(holder.getAdapterPosition()).getSearchDataList() != null && !categories.get(holder.getAdapterPosition()).getSearchDataList().isEmpty()) {
      holder.noResultView.setVisibility(View.GONE);
      holder.contentList.setVisibility(View.VISIBLE);
      holder.contentList.setLayoutManager(mLayoutManager);
      ContentListAdapter adapter;
      // Once set, the value is kept for later rows, so the first category bound decides it for the
      // whole list.
      if (currentCount == -1) {
        currentCount = Integer.parseInt(categories.get(holder.getAdapterPosition()).getCurrentCount());
      }
      // Both counts arrive as strings and are parsed; a non-numeric value throws
      // NumberFormatException. Example: 10 shown of 25 total keeps the more link visible, while 25
      // of 25 hides it.
      if (currentCount >= Integer.parseInt(categories.get(holder.getAdapterPosition()).getTotalCount())) {
        holder.moreContainer.setVisibility(View.GONE);
      } else {
        holder.moreContainer.setVisibility(View.VISIBLE);
      }
      // In song-list mode the nested adapter gets type "0" and the shared count; otherwise it gets
      // the category's own type and -1.
      adapter = new ContentListAdapter(context, clickListener, categories.get(holder.getAdapterPosition()).getSearchDataList(), isSongList ? "0" : categories.get(holder.getAdapterPosition()).getCategoryType(), isSongList ? currentCount : -1);
      holder.contentList.setAdapter(adapter);
      bindMoreText(holder);
    } else {
      holder.contentList.setVisibility(View.GONE);
      holder.moreContainer.setVisibility(View.GONE);
      holder.noResultView.setVisibility(View.VISIBLE);
      bindNoResultText(holder);
    }
    // The listener is set in both branches, but the container is visible only when results exist
    // and more remain.
    holder.moreContainer.setOnClickListener(view -> {
      onMoreClicked(position, holder);
    });
  }

  private void onMoreClicked(int position, CategoryViewHolder holder) {
    int sourcePosition = holder.getAdapterPosition() != RecyclerView.NO_POSITION ?
            holder.getAdapterPosition() :
            position;
    // ignore clicks without a valid position
    if (sourcePosition < 0) return;

    // Passes the category object at the resolved position together with the query this adapter was
    // built with.
    clickListener.logClickEvent(sourcePosition, ClickEvent.MORE_CLICK, categories.get(sourcePosition), query);
  }

  private void bindMoreText(CategoryViewHolder holder) {
    if (isSongList) {
      holder.moreButton.setText(context.getString(R.string.more_songs));
    } else {
      holder.moreButton.setText(context.getString(R.string.search_more_text, categories.get(holder.getAdapterPosition()).getCategoryName()));
    }
  }

  private void bindNoResultText(CategoryViewHolder holder) {
    if (isSongList) {
      holder.noResultView.setText(context.getString(R.string.no_data_available));
    } else {
      holder.noResultView.setText(context.getString(R.string.no_result_text, categories.get(holder.getAdapterPosition()).getCategoryName()));
    }
  }

  @Override
  public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_category, parent, false);
    return new CategoryViewHolder(view);
  }

  public class CategoryViewHolder extends RecyclerView.ViewHolder {
    private RecyclerView contentList;
    private IntroBookRegularTextView moreButton;
    private IntroBoldRegularTextView headingView;
    private RelativeLayout moreContainer;
    private IntroBoldRegularTextView noResultView;

    public CategoryViewHolder(View view) {
      super(view);
      contentList = view.findViewById(R.id.content_list);
      moreButton = view.findViewById(R.id.more_btn);
      moreContainer = view.findViewById(R.id.more_relative);
      headingView = view.findViewById(R.id.heading);
      noResultView = view.findViewById(R.id.tv_no_result);
    }
  }

}
