/*
 * Builds one artist page per ArtistSubBean, titled with its category name. The fragment for each
 * page is chosen by the bean's category id. Each call to getItem creates a new fragment, and the
 * album and song limits given to the constructor are handed to the album and music pages.
 */
package app.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.meltedor.android.fragments.ArtistAgendaFragment;
import com.meltedor.android.fragments.ArtistAlbumFragment;
import com.meltedor.android.fragments.ArtistBiographyFragment;
import com.meltedor.android.fragments.ArtistMusicFragment;
import com.meltedor.android.fragments.BaseFragment;
import com.meltedor.android.models.ArtistSubBean;

import app.event.ClickTracker;

import java.util.ArrayList;
import java.util.HashMap;

public class ArtistPagerAdapter extends FragmentStatePagerAdapter {
    private ArrayList<ArtistSubBean> data;
    /**
     * Handed to every album fragment this adapter creates. The adapter itself does not read or
     * change this map.
     */
    private HashMap<String, BaseFragment> artistFragment = new HashMap<>();
    private ClickTracker listener;
    private String artistId, artistName;
    private int songLimit, albumLimit;

    public ArtistPagerAdapter(FragmentManager fm, ArrayList<ArtistSubBean> items, String artistId, ClickTracker clickTracker, String artistName,
                              int album_limit, int song_limit) {
        super(fm);
        this.data = items;
        this.artistId = artistId;
        this.artistName = artistName;
        this.listener = clickTracker;
        this.albumLimit = album_limit;
        this.songLimit = song_limit;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return data.get(position).getCategoryName();
    }

    @Override
    public Fragment getItem(int position) {
        // Each of the four ids "1" to "4" maps to one fragment type. The album and music fragments
        // receive the ClickTracker and their item limit, the biography fragment receives only the
        // artist name, and the agenda fragment receives the artist id and tracker.
        switch (data.get(position).getCategoryId()) {
            case "1": {
                //Album List
                return ArtistAlbumFragment.newInstance(artistFragment, data.get(position), listener, artistId, albumLimit);
            }
            case "2": {
                //Music List
                return ArtistMusicFragment.newInstance(data.get(position).getCategoryId(), artistId, listener, songLimit);
            }
            case "3": {
                //Biography
                return ArtistBiographyFragment.newInstance(artistName);
            }
            case "4": {
                //Agenda
                return ArtistAgendaFragment.newInstance(artistId, listener);
            }
        }
        // Any other category id yields null for that page.
        return null;
    }
}
