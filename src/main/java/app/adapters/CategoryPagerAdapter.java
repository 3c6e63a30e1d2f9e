/*
 * Turns each category into a pager page whose title is the category name and whose fragment is a
 * new CategoryDetailFragment built from that category and the shared ClickTracker.
 */
package app.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.meltedor.android.fragments.CategoryDetailFragment;
import com.meltedor.android.models.CategoryBean;

import app.event.ClickTracker;

import java.util.ArrayList;

public class CategoryPagerAdapter extends FragmentStatePagerAdapter {

    private ArrayList<CategoryBean> categories;
    private ClickTracker listener;

    /**
     * The list is kept by reference, so getCount and getItem read whatever it holds at call time.
     */
    public CategoryPagerAdapter(FragmentManager fm, ArrayList<CategoryBean> slides,
                                ClickTracker listener) {
        super(fm);
        categories = slides;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return categories.get(position).getCategoryName();
    }

    /**
     * FragmentStatePagerAdapter calls this only when a page must be created, and may call it again
     * for a position whose fragment was destroyed.
     */
    @Override
    public Fragment getItem(int position) {
        return CategoryDetailFragment.newInstance(categories.get(position), listener);
    }
}
