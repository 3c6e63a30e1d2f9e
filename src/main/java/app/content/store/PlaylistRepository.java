/*
 * Keeps playlists and their song links in the app's Realm database and prepares them for display
 * and for syncing with a server. Playlist rows come in two kinds: catalog playlists
 * (isUserPlaylist false, tracked mainly for favourites) and user playlists, which are looked up
 * first by playlistId and then by localId. PlaylistSongMapper rows tie a song's content id to a
 * playlist and carry a sequence for ordering. Local edits clear isSynced and use isAdded and
 * isDeleted to mark new or removed items. The sync helpers (getUnsynced*, applyContentUpdates,
 * reassignPlaylistId) later read or reset these flags. Most writers open and commit their own
 * transaction, so they must not be called while a Realm write transaction is already open, since
 * Realm refuses nested beginTransaction calls.
 */
package app.content.store;

import com.meltedor.android.application.AppController;
import com.meltedor.android.database.models.ContentUpdate;
import com.meltedor.android.database.models.Playlist;
import com.meltedor.android.database.models.PlaylistContentUpdate;
import com.meltedor.android.database.models.PlaylistSongMapper;
import com.meltedor.android.models.AlbumDataBean;
import com.meltedor.android.models.ContentBean;

import app.util.UrlUtils;
import app.dialogs.AppUtils;

import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.UUID;

/**
 * Holds no state of its own; every method reaches the same Realm through
 * AppController.getInstance().getRealm(), so all calls belong on the thread that owns that Realm
 * instance.
 */
public class PlaylistRepository {

    /**
     * Only catalog rows are checked, so a user playlist id returns false unless a catalog row with
     * the same id exists; an unknown id also gives false.
     */
    public static boolean isFavorite(String playlistId) {
        Playlist playlist = findCatalogPlaylist(playlistId);
        return playlist != null && playlist.isMarkAsFav();
    }

    /**
     * The id must name an existing, non-deleted user playlist, by primary or local id, because the
     * result of findUserPlaylist is read directly.
     */
    public static AlbumDataBean buildAlbumBean(String playlistId) {
        AlbumDataBean bean = new AlbumDataBean();
        Playlist playlist = findUserPlaylist(playlistId);
        bean.setPlaylist_id(playlist.getPlaylistId());
        bean.setPlaylist_title(playlist.getPlaylistTitle());
        bean.setSong_count(playlist.getSongCount());
        bean.setPlaylist_description(playlist.getPlaylistDescription());
        bean.setPlaylist_duration(playlist.getPlaylistDuration());
        bean.setArtistName(playlist.getArtistName());
        bean.setImageUrlThumbnail(playlist.getImageUrlThumbnail());
        bean.setSmallImageUrl(playlist.getSmallImageUrl());
        // Both counts are set to the full song count, so the bean describes the whole playlist as
        // one complete page.
        bean.setCurrent_count(playlist.getSongCount());
        bean.setTotal_count(playlist.getSongCount());

        // The links are matched on the found row's playlistId, not on the argument, so a playlist
        // reached through its localId still reads its links. Soft-deleted links are skipped and
        // the rest are ordered by sequence.
        RealmQuery<PlaylistSongMapper> query = AppController.getInstance().getRealm().where(PlaylistSongMapper.class);
        query.equalTo("playlistId", playlist.getPlaylistId());
        query.equalTo("isDeleted", false);
        query.sort("sequence", Sort.ASCENDING);
        RealmResults<PlaylistSongMapper> mappers = query.findAll();

        ArrayList<ContentBean> songs = new ArrayList<>(mappers.size());
        for (PlaylistSongMapper mapping : mappers) {
            // Each link is resolved to a song bean through SongStore, so the list keeps the
            // ascending sequence order of the query.
            songs.add(SongStore.getSongBean(mapping.getContentId()));
        }
        bean.setContents(songs);
        return bean;
    }

    // titles starting with an upper-case letter are appended, others go to the given index if any
    private static void addPlaylistBean(int index, ContentBean bean, ArrayList<ContentBean> list) {
        char firstChar = AppUtils.charAtOrSpace(bean.getPlaylistTitle(), 0, true);
        boolean isUpperCase = AppUtils.isUpperCaseLetter(String.valueOf(firstChar));
        if (isUpperCase) {
            list.add(bean);
            return;
        }
        // An index of -1 means there is no insertion slot, so the bean is appended. For example,
        // index 0 with the title "abc" puts the bean at the front, while "Abc" is always appended.
        if (index != -1) {
            list.add(index, bean);
            return;
        }
        list.add(bean);
    }

    /**
     * The query has no isDeleted filter, so soft-deleted links waiting to be reported are returned
     * along with changed ones, in sequence order.
     */
    public static RealmResults<PlaylistSongMapper> getUnsyncedMappings(String playlistId) {
        RealmQuery<PlaylistSongMapper> query = AppController.getInstance().getRealm().where(PlaylistSongMapper.class);
        query.equalTo("playlistId", playlistId);
        query.equalTo("isSynced", false);
        query.sort("sequence", Sort.ASCENDING);
        return query.findAll();
    }

    /**
     * Returns user playlists the server already knows (isAdded false) that still exist but have
     * local changes, such as a rename, new counts or a reorder.
     */
    public static RealmResults<Playlist> getUnsyncedUserPlaylists() {
        RealmQuery<Playlist> query = AppController.getInstance().getRealm().where(Playlist.class);
        query.equalTo("isSynced", false);
        query.equalTo("isAdded", false);
        query.equalTo("isDeleted", false);
        query.equalTo("isUserPlaylist", true);
        return query.findAll();
    }

    /**
     * Returns user playlists the server already knows that were removed locally;
     * markPlaylistDeleted leaves these rows in place so the sync can report the removal.
     */
    public static RealmResults<Playlist> getDeletedUnsyncedPlaylists() {
        RealmQuery<Playlist> query = AppController.getInstance().getRealm().where(Playlist.class);
        query.equalTo("isSynced", false);
        query.equalTo("isAdded", false);
        query.equalTo("isDeleted", true);
        query.equalTo("isUserPlaylist", true);
        return query.findAll();
    }

    /**
     * Returns user playlists created locally and not yet sent; there is no isDeleted filter, but
     * markPlaylistDeleted removes added-and-deleted rows straight away.
     */
    public static RealmResults<Playlist> getAddedUnsyncedPlaylists() {
        RealmQuery<Playlist> query = AppController.getInstance().getRealm().where(Playlist.class);
        query.equalTo("isSynced", false);
        query.equalTo("isAdded", true);
        query.equalTo("isUserPlaylist", true);
        return query.findAll();
    }

    /**
     * The row is found by playlistId and then by localId, among non-deleted user playlists only;
     * if neither lookup finds one, nothing changes.
     */
    public static void markPlaylistDeleted(String playlistId) {
        Playlist playlist = null;
        RealmQuery<Playlist> query = AppController.getInstance().getRealm().where(Playlist.class);
        query.equalTo("playlistId", playlistId);
        query.equalTo("isUserPlaylist", true);
        query.equalTo("isDeleted", false);
        playlist = query.findFirst();
        if (playlist == null) {
            query = AppController.getInstance().getRealm().where(Playlist.class);
            query.equalTo("localId", playlistId);
            query.equalTo("isUserPlaylist", true);
            query.equalTo("isDeleted", false);
            playlist = query.findFirst();
        }
        if (playlist != null) {
            boolean isAdded = playlist.isAdded();
            // A playlist the server knows is only soft-deleted and marked unsynced, so
            // getDeletedUnsyncedPlaylists picks it up on the next sync.
            if (!isAdded) {
                // mark it deleted and leave it for the next sync
                AppController.getInstance().getRealm().beginTransaction();
                playlist.setDeleted(true);
                playlist.setSynced(false);
                AppController.getInstance().getRealm().copyToRealmOrUpdate(playlist);
                AppController.getInstance().getRealm().commitTransaction();

            } else {
                // only added locally, so it can be removed right away
                AppController.getInstance().getRealm().beginTransaction();
                playlist.setDeleted(true);
                AppController.getInstance().getRealm().copyToRealmOrUpdate(playlist);
                AppController.getInstance().getRealm().commitTransaction();
                // The delete flag must be committed first, because purgeDeletedPlaylist opens its
                // own transaction and looks for a row with this localId that is marked deleted.
                purgeDeletedPlaylist(playlist.getPlaylistId(), playlist.getLocalId());
            }
        }
    }

    /**
     * Expects a playlist row with this localId that is already marked deleted, as
     * markPlaylistDeleted leaves it; the row is used without a null check. Links are matched on
     * their localId field only.
     */
    public static void purgeDeletedPlaylist(String playlistId, String localId) {
        RealmQuery<PlaylistSongMapper> query = AppController.getInstance().getRealm().where(PlaylistSongMapper.class);
        query.equalTo("localId", localId);
        RealmResults<PlaylistSongMapper> mappers = query.findAll();

        RealmQuery<Playlist> playlistQuery = AppController.getInstance().getRealm().where(Playlist.class);
        playlistQuery.equalTo("localId", localId);
        playlistQuery.equalTo("isDeleted", true);

        Playlist deletedPlaylist = playlistQuery.findFirst();

        // The links and the playlist row are removed in one transaction, so either both disappear
        // or neither does. The RealmResults fetched above are still live inside it.
        AppController.getInstance().getRealm().beginTransaction();
        for (PlaylistSongMapper mapping : mappers) {
            mapping.deleteFromRealm();
        }
        deletedPlaylist.deleteFromRealm();
        AppController.getInstance().getRealm().commitTransaction();
    }

    /**
     * Favourites include catalog playlists and user playlists, since createUserPlaylist always
     * sets markAsFav. Rows are sorted by title, and null, not an empty list, is returned when
     * there are none.
     */
    public static ArrayList<ContentBean> getFavoritePlaylistBeans() {
        RealmQuery<Playlist> query = AppController.getInstance().getRealm().where(Playlist.class);
        query.equalTo("markAsFav", true);
        query.equalTo("isDeleted", false);
        query.sort("playlistTitle", Sort.ASCENDING);
        RealmResults<Playlist> favoritePlaylistsList = query.findAll();

        if (favoritePlaylistsList == null || favoritePlaylistsList.isEmpty()) return null;
        ArrayList<ContentBean> beans = new ArrayList<>(favoritePlaylistsList.size());

        for (Playlist playlist : favoritePlaylistsList) {
            ContentBean bean = new ContentBean();
            bean.setPlaylistId(playlist.getPlaylistId());
            bean.setPlaylistTitle(playlist.getPlaylistTitle());
            bean.setArtistName(playlist.getArtistName());
            bean.setPlaylistDesc(playlist.getPlaylistDescription());
            bean.setPlaylistDuration(playlist.getPlaylistDuration());
            bean.setSongCount(playlist.getSongCount());
            bean.setImageUrlThumbnail(playlist.getImageUrlThumbnail());
            bean.setSmallImageUrl(playlist.getSmallImageUrl());
            // The user-playlist flag is carried as the string "1" or "0" rather than a boolean.
            bean.setIsUserPlaylist(playlist.isUserPlaylist() ? "1" : "0");
            // With index -1, addPlaylistBean appends every bean, so the list keeps the
            // title-ascending order of the query.
            addPlaylistBean(-1, bean, beans);
        }
        return beans;
    }

    /**
     * Both branches build the same beans from non-deleted user playlists; showTitle only decides
     * whether rows are sorted by title or left in Realm's default order. Null is returned when
     * there are none.
     */
    public static ArrayList<ContentBean> getUserPlaylistBeans(boolean showTitle) {
        if (showTitle) {
            RealmQuery<Playlist> query = AppController.getInstance().getRealm().where(Playlist.class);
            query.equalTo("isUserPlaylist", true);
            query.equalTo("isDeleted", false);
            query.sort("playlistTitle", Sort.ASCENDING);
            RealmResults<Playlist> userPlaylistsList = query.findAll();
            if (userPlaylistsList == null || userPlaylistsList.isEmpty()) return null;
            ArrayList<ContentBean> beans = new ArrayList<>(userPlaylistsList.size());

            for (Playlist playlist : userPlaylistsList) {
                ContentBean bean = new ContentBean();
                bean.setArtistName(playlist.getArtistName());
                bean.setPlaylistDesc(playlist.getPlaylistDescription());
                bean.setPlaylistDuration(playlist.getPlaylistDuration());
                bean.setPlaylistId(playlist.getPlaylistId());
                bean.setImageUrlThumbnail(playlist.getImageUrlThumbnail());
                bean.setSmallImageUrl(playlist.getSmallImageUrl());
                bean.setPlaylistTitle(playlist.getPlaylistTitle());
                bean.setSongCount(playlist.getSongCount());
                beans.add(bean);
            }
            return beans;
        } else {

            RealmQuery<Playlist> query = AppController.getInstance().getRealm().where(Playlist.class);
            query.equalTo("isUserPlaylist", true);
            query.equalTo("isDeleted", false);
            RealmResults<Playlist> userPlaylistsList = query.findAll();
            if (userPlaylistsList == null || userPlaylistsList.isEmpty()) return null;
            ArrayList<ContentBean> beans = new ArrayList<>(userPlaylistsList.size());

            for (Playlist playlist : userPlaylistsList) {
                ContentBean bean = new ContentBean();
                bean.setArtistName(playlist.getArtistName());
                bean.setPlaylistDesc(playlist.getPlaylistDescription());
                bean.setPlaylistDuration(playlist.getPlaylistDuration());
                bean.setPlaylistId(playlist.getPlaylistId());
                bean.setImageUrlThumbnail(playlist.getImageUrlThumbnail());
                bean.setSmallImageUrl(playlist.getSmallImageUrl());
                bean.setPlaylistTitle(playlist.getPlaylistTitle());
                bean.setSongCount(playlist.getSongCount());
                beans.add(bean);
            }
            return beans;
        }
    }

    /**
     * Matches catalog rows by playlistId only, with no isDeleted filter, and returns null when
     * there is no match.
     */
    private static Playlist findCatalogPlaylist(String playlistId) {
        RealmQuery<Playlist> query = AppController.getInstance().getRealm().where(Playlist.class);
        query.equalTo("playlistId", playlistId);
        query.equalTo("isUserPlaylist", false);
        return query.findFirst();
    }

    /**
     * The second lookup uses localId, which reassignPlaylistId leaves unchanged when it replaces
     * playlistId with a server id, so a caller holding the original id still finds the row.
     * Deleted playlists are never returned; null means neither id matched.
     */
    public static Playlist findUserPlaylist(String playlistId) {
        Playlist playlist = null;
        RealmQuery<Playlist> query = AppController.getInstance().getRealm().where(Playlist.class);
        query.equalTo("playlistId", playlistId);
        query.equalTo("isUserPlaylist", true);
        query.equalTo("isDeleted", false);
        playlist = query.findFirst();
        if (playlist == null) {
            query = AppController.getInstance().getRealm().where(Playlist.class);
            query.equalTo("localId", playlistId);
            query.equalTo("isUserPlaylist", true);
            query.equalTo("isDeleted", false);
            playlist = query.findFirst();
        }
        return playlist;
    }

    /**
     * Applies the server's response for one playlist inside a single transaction. The playlist is
     * matched by playlistId without a user or deleted filter and must exist, since it is used
     * unchecked. Content entries without a matching link are skipped.
     */
    public static void applyContentUpdates(PlaylistContentUpdate update) {
        PlaylistSongMapper mapping = null;
        AppController.getInstance().getRealm().beginTransaction();
        RealmQuery<Playlist> query = AppController.getInstance().getRealm().where(Playlist.class);
        query.equalTo("playlistId", update.getPlaylist_id());
        Playlist playlist = query.findFirst();

        if (update.getContent() != null && !update.getContent().isEmpty()) {
            for (ContentUpdate contentUpdate : update.getContent()) {
                RealmQuery<PlaylistSongMapper> mappingQuery = AppController.getInstance().getRealm().where(PlaylistSongMapper.class);
                mappingQuery.equalTo("playlistId", playlist.getPlaylistId());
                mappingQuery.equalTo("contentId", contentUpdate.getContent_id());
                mapping = mappingQuery.findFirst();

                if (mapping == null) continue;

                // "A" confirms an addition, so the link is no longer local-only. Any operation
                // other than "A" or "D" only falls through to the synced flag below.
                switch (contentUpdate.getOperation()) {
                    case "A":
                        mapping.setAdded(false);
                        break;

                    case "D":
                        mapping.deleteFromRealm();
                        // continue is required here: after deleteFromRealm the object is invalid,
                        // and Realm throws if setSynced is called on it.
                        continue;

                    default:
                }

                mapping.setSynced(true);
            }
        }
        // The playlist is marked synced even when the update carries no content entries.
        playlist.setSynced(true);
        AppController.getInstance().getRealm().commitTransaction();
    }

    /**
     * Rewrites both image URLs of every playlist row, of either kind, through UrlUtils.toHttps in
     * one transaction; an empty table opens no transaction.
     */
    public static void convertPlaylistImageUrls() {
        RealmQuery<Playlist> query = AppController.getInstance().getRealm().where(Playlist.class);
        RealmResults<Playlist> playlists = query.findAll();

        if (playlists == null || playlists.isEmpty()) return;

        AppController.getInstance().getRealm().beginTransaction();
        for (Playlist playlist : playlists) {
            playlist.setImageUrlThumbnail(UrlUtils.toHttps(playlist.getImageUrlThumbnail()));
            playlist.setSmallImageUrl(UrlUtils.toHttps(playlist.getSmallImageUrl()));
        }
        AppController.getInstance().getRealm().commitTransaction();
    }

    //-------- update section
    public static void updatePlaylistCounts(Playlist playlist, int newDuration, int newSongCount) {
        AppController.getInstance().getRealm().beginTransaction();
        playlist.setPlaylistDuration(String.valueOf(newDuration));
        playlist.setSongCount(String.valueOf(newSongCount));
        playlist.setSynced(false);
        AppController.getInstance().getRealm().copyToRealm(playlist);
        AppController.getInstance().getRealm().commitTransaction();
    }

    /**
     * Opens no transaction, so the caller must already be inside a write transaction on a managed
     * row; Realm throws if a managed object is changed outside one.
     */
    public static void markPlaylistSynced(Playlist playlist) {
        playlist.setSynced(true);
    }

    /**
     * Inserts or updates a catalog playlist from an album bean; a null bean is ignored. Every
     * descriptive field, the favourite flag and the synced flag are overwritten from the
     * arguments. Songs are saved after the commit, outside this transaction.
     */
    public static void savePlaylistFromAlbum(AlbumDataBean catalogPlaylist, boolean markAsFav, boolean isSynced, boolean setSongs) {
        if (catalogPlaylist == null) return;
        AppController.getInstance().getRealm().beginTransaction();
        Playlist playlist = findCatalogPlaylist(catalogPlaylist.getPlaylist_id());
        if (playlist == null) {
            // A new catalog row gets a random UUID as its creation key, and its playlistId is set
            // separately from the bean.
            String localId = UUID.randomUUID().toString();
            playlist = AppController.getInstance().getRealm().createObject(Playlist.class, localId);
            playlist.setPlaylistId(catalogPlaylist.getPlaylist_id());
            playlist.setUserPlaylist(false);
        }

        playlist.setPlaylistTitle(catalogPlaylist.getPlaylist_title());
        playlist.setArtistName(catalogPlaylist.getArtistName());
        playlist.setPlaylistDescription(catalogPlaylist.getPlaylist_description());
        playlist.setPlaylistDuration(catalogPlaylist.getPlaylist_duration());
        playlist.setSongCount(catalogPlaylist.getSong_count());
        playlist.setImageUrlThumbnail(catalogPlaylist.getImageUrlThumbnail());
        playlist.setSmallImageUrl(catalogPlaylist.getSmallImageUrl());
        playlist.setMarkAsFav(markAsFav);
        playlist.setSynced(isSynced);
        AppController.getInstance().getRealm().copyToRealmOrUpdate(playlist);
        AppController.getInstance().getRealm().commitTransaction();
        if (setSongs) {
            SongStore.saveSongs(catalogPlaylist.getContents(), markAsFav, false);
        }
    }

    /**
     * Inserts or updates a user playlist keyed by playlistId; deleted rows match the lookup too,
     * and setDeleted(false) revives them. Pass isAdded true for a playlist the server has not
     * seen, so that getAddedUnsyncedPlaylists and reassignPlaylistId treat it as local.
     */
    public static void createUserPlaylist(String playlistId, String title, int songCount, String imageUrl, String smallUrl, int duration, boolean isSynced, boolean isAdded) {
        AppController.getInstance().getRealm().beginTransaction();
        Playlist playlist = null;
        RealmQuery<Playlist> query = AppController.getInstance().getRealm().where(Playlist.class);
        query.equalTo("playlistId", playlistId);
        query.equalTo("isUserPlaylist", true);
        playlist = query.findFirst();

        if (playlist == null)
            playlist = AppController.getInstance().getRealm().createObject(Playlist.class, playlistId);
        playlist.setPlaylistId(playlistId);
        playlist.setPlaylistTitle(title);
        playlist.setSongCount(String.valueOf(songCount));
        playlist.setPlaylistDuration(String.valueOf(duration));
        // Both dates get the current time in milliseconds as strings, and the created date is
        // overwritten on updates as well.
        playlist.setCreatedDate(String.valueOf(System.currentTimeMillis()));
        playlist.setModifiedDate(String.valueOf(System.currentTimeMillis()));
        playlist.setImageUrlThumbnail(imageUrl);
        playlist.setSmallImageUrl(smallUrl);
        playlist.setDeleted(false);
        // User playlists are always marked favourite, which places them in
        // getFavoritePlaylistBeans and countFavoritePlaylists.
        playlist.setMarkAsFav(true);
        playlist.setSynced(isSynced);
        playlist.setUserPlaylist(true);
        playlist.setAdded(isAdded);
        AppController.getInstance().getRealm().copyToRealmOrUpdate(playlist);
        AppController.getInstance().getRealm().commitTransaction();
    }

    /**
     * Only catalog rows are counted, which are the same rows that getFavoritePendingSync and
     * getNonFavoritePendingSync split between them; pending user-playlist changes do not count
     * here.
     */
    public static boolean hasUnsyncedPlaylists() {
        RealmQuery<Playlist> query = AppController.getInstance().getRealm().where(Playlist.class);
        query.equalTo("isSynced", false);
        query.equalTo("isUserPlaylist", false);
        AbstractList list = query.findAll();
        return list != null && !list.isEmpty();
    }

    /**
     * Uses the same id then localId lookup as findUserPlaylist but without an isDeleted filter, so
     * a soft-deleted playlist can still be updated. The transaction is committed even when nothing
     * matches.
     */
    public static void updatePlaylistImages(String imagesUrl, String smallImageUrl, String localOrPrimaryId) {
        AppController.getInstance().getRealm().beginTransaction();
        Playlist playlist = null;
        RealmQuery<Playlist> query = AppController.getInstance().getRealm().where(Playlist.class);
        query.equalTo("playlistId", localOrPrimaryId);
        query.equalTo("isUserPlaylist", true);

        playlist = query.findFirst();
        if (playlist == null) {
            query = AppController.getInstance().getRealm().where(Playlist.class);
            query.equalTo("localId", localOrPrimaryId);
            query.equalTo("isUserPlaylist", true);
            playlist = query.findFirst();
        }
        if (playlist != null) {
            playlist.setImageUrlThumbnail(imagesUrl);
            playlist.setSmallImageUrl(smallImageUrl);
        }

        AppController.getInstance().getRealm().commitTransaction();


    }

    /**
     * Matches the link's playlistId field only, with no localId fallback, and counts soft-deleted
     * links as present.
     */
    public static boolean containsSong(String localOrPrimaryId, String contentId) {
        PlaylistSongMapper mapping = null;
        RealmQuery<PlaylistSongMapper> mappingQuery = AppController.getInstance().getRealm().where(PlaylistSongMapper.class);
        mappingQuery.equalTo("playlistId", localOrPrimaryId);
        mappingQuery.equalTo("contentId", contentId);
        mapping = mappingQuery.findFirst();

        return mapping != null;
    }

    /**
     * The key joins the playlist's localId with the song id, so saving the same song to the same
     * playlist updates one row instead of adding a second. The existing row is looked up before
     * the transaction opens.
     */
    public static void saveSongMapping(String localId, String localOrPrimaryId, String primaryId, int sequence, boolean synced, boolean added) {
        String mappingKey = UrlUtils.join(localId, primaryId);
        PlaylistSongMapper mapping = null;
        RealmQuery<PlaylistSongMapper> mappingQuery = AppController.getInstance().getRealm().where(PlaylistSongMapper.class);
        mappingQuery.equalTo("primaryId", mappingKey);
        mapping = mappingQuery.findFirst();
        AppController.getInstance().getRealm().beginTransaction();
        if (mapping == null) {
            mapping = AppController.getInstance().getRealm().createObject(PlaylistSongMapper.class, mappingKey);
        }
        mapping.setPlaylistId(localOrPrimaryId);
        mapping.setContentId(primaryId);
        mapping.setLocalId(localId);
        mapping.setSequence(sequence);
        mapping.setSynced(synced);
        // Clearing the delete flag revives a link that removeSongsFromPlaylist had soft-deleted.
        mapping.setDeleted(false);
        mapping.setAdded(added);

        AppController.getInstance().getRealm().copyToRealmOrUpdate(mapping);
        AppController.getInstance().getRealm().commitTransaction();
    }

    /**
     * Returns every link stored under this playlistId, including soft-deleted and unsynced ones,
     * in no set order.
     */
    public static RealmResults<PlaylistSongMapper> getSongMappings(String localOrPrimaryId) {
        RealmQuery<PlaylistSongMapper> query = AppController.getInstance().getRealm().where(PlaylistSongMapper.class);
        query.equalTo("playlistId", localOrPrimaryId);
        return query.findAll();
    }

    /**
     * Only a catalog row is changed, and isSynced is left as it is; an unknown id does nothing.
     */
    public static void setFavoriteStatus(String playlistId, boolean favorite) {
        Playlist playlist = findCatalogPlaylist(playlistId);
        if (playlist != null) {
            AppController.getInstance().getRealm().beginTransaction();
            playlist.setMarkAsFav(favorite);
            AppController.getInstance().getRealm().commitTransaction();
        }
    }

    /**
     * Together with getNonFavoritePendingSync, this splits the unsynced catalog rows by favourite
     * flag, so the two lists never overlap.
     */
    public static RealmResults<Playlist> getFavoritePendingSync() {
        RealmQuery<Playlist> query = AppController.getInstance().getRealm().where(Playlist.class);
        query.equalTo("markAsFav", true);
        query.equalTo("isSynced", false);
        query.equalTo("isUserPlaylist", false);
        return query.findAll();
    }

    public static RealmResults<Playlist> getNonFavoritePendingSync() {
        RealmQuery<Playlist> query = AppController.getInstance().getRealm().where(Playlist.class);
        query.equalTo("markAsFav", false);
        query.equalTo("isSynced", false);
        query.equalTo("isUserPlaylist", false);
        return query.findAll();
    }

    /**
     * Uses the same two-step lookup as findUserPlaylist and does nothing when no live user
     * playlist matches. Clearing isSynced lets the sync send the new title.
     */
    public static void renamePlaylist(String localOrPrimaryId, String newTitle) {
        Playlist playlist = null;
        RealmQuery<Playlist> query = AppController.getInstance().getRealm().where(Playlist.class);
        query.equalTo("playlistId", localOrPrimaryId);
        query.equalTo("isUserPlaylist", true);
        query.equalTo("isDeleted", false);

        playlist = query.findFirst();
        if (playlist == null) {
            query = AppController.getInstance().getRealm().where(Playlist.class);
            query.equalTo("localId", localOrPrimaryId);
            query.equalTo("isUserPlaylist", true);
            query.equalTo("isDeleted", false);
            playlist = query.findFirst();
        }

        if (playlist != null) {
            AppController.getInstance().getRealm().beginTransaction();
            playlist.setPlaylistTitle(newTitle);
            playlist.setSynced(false);
            AppController.getInstance().getRealm().copyToRealmOrUpdate(playlist);
            AppController.getInstance().getRealm().commitTransaction();
        }
    }

    /**
     * Returns the highest stored sequence for the playlistId, or 0 when there are no links.
     * Soft-deleted links count too, so links with sequences 1, 2 and a deleted 5 give 5.
     */
    public static int getLastSequence(String primaryId) {
        RealmQuery<PlaylistSongMapper> query = AppController.getInstance().getRealm().where(PlaylistSongMapper.class);
        query.equalTo("playlistId", primaryId);
        query.sort("sequence", Sort.DESCENDING);

        PlaylistSongMapper songMapper = query.findFirst();
        int lastSequence = 0;
        if (songMapper != null) lastSequence = songMapper.getSequence();
        return lastSequence;
    }

    /**
     * Counts non-deleted favourites of both kinds and returns the number as a string, such as "3".
     */
    public static String countFavoritePlaylists() {
        RealmQuery<Playlist> query = AppController.getInstance().getRealm().where(Playlist.class);
        query.equalTo("markAsFav", true);
        query.equalTo("isDeleted", false);
        long count = query.count();
        return String.valueOf(count);
    }

    /**
     * Each song's link is found by playlistId and then by localId. A link the server never saw is
     * deleted outright; any other is soft-deleted and marked unsynced so the removal is reported.
     * Returns the playlist, or null if none matched.
     */
    public static Playlist removeSongsFromPlaylist(ArrayList<ContentBean> selectedSongs, String localOrPrimaryId) {
        PlaylistSongMapper mapping = null;
        AppController.getInstance().getRealm().beginTransaction();
        int totalDuration = 0;
        for (int i = 0; i < selectedSongs.size(); i++) {
            RealmQuery<PlaylistSongMapper> mappingQuery = AppController.getInstance().getRealm().where(PlaylistSongMapper.class);
            mappingQuery.equalTo("playlistId", localOrPrimaryId);
            mappingQuery.equalTo("contentId", selectedSongs.get(i).getPrimaryId());
            mapping = mappingQuery.findFirst();

            if (mapping == null) {
                // fall back to the local id
                mappingQuery = AppController.getInstance().getRealm().where(PlaylistSongMapper.class);
                mappingQuery.equalTo("localId", localOrPrimaryId);
                mappingQuery.equalTo("contentId", selectedSongs.get(i).getPrimaryId());
                mapping = mappingQuery.findFirst();
            }

            // Durations are summed for every selected song, whether or not a link was found, and
            // must be integer strings, because Integer.parseInt throws otherwise.
            totalDuration += Integer.parseInt(selectedSongs.get(i).getDuration());
            if (mapping != null) {
                if (mapping.isAdded()) {
                    mapping.deleteFromRealm();
                } else {
                    mapping.setDeleted(true);
                    mapping.setSynced(false);
                }
            }
        }

        Playlist playlist = null;
        RealmQuery<Playlist> query = AppController.getInstance().getRealm().where(Playlist.class);
        query.equalTo("playlistId", localOrPrimaryId);
        query.equalTo("isUserPlaylist", true);
        playlist = query.findFirst();

        if (playlist == null) {
            // fall back to the local id
            query = AppController.getInstance().getRealm().where(Playlist.class);
            query.equalTo("localId", localOrPrimaryId);
            query.equalTo("isUserPlaylist", true);
            playlist = query.findFirst();
        }

        if (playlist != null) {
            // Example: totals "600" and "5", minus songs of "200" and "150", become "250" and "3".
            // Stored totals must also parse as integers.
            playlist.setPlaylistDuration(String.valueOf(Integer.parseInt(playlist.getPlaylistDuration()) - totalDuration));
            playlist.setSongCount(String.valueOf(Integer.parseInt(playlist.getSongCount()) - selectedSongs.size()));
            playlist.setSynced(false);
        }

        AppController.getInstance().getRealm().commitTransaction();
        return playlist;
    }

    /**
     * Renumbers the links in list order inside one transaction, giving position i the sequence i +
     * 1, so [B, A, C] becomes B=1, A=2, C=3. Songs without a link are skipped, and each changed
     * link is marked unsynced. Returns the playlist, or null if none matched.
     */
    public static Playlist reorderPlaylistSongs(ArrayList<ContentBean> songs, String localOrPrimaryId) {
        AppController.getInstance().getRealm().beginTransaction();

        RealmQuery<PlaylistSongMapper> query;
        if (songs != null && !songs.isEmpty()) {
            for (int i = 0; i < songs.size(); i++) {
                query = AppController.getInstance().getRealm().where(PlaylistSongMapper.class);
                query.equalTo("playlistId", localOrPrimaryId);
                query.equalTo("contentId", songs.get(i).getPrimaryId());
                PlaylistSongMapper mapping = query.findFirst();
                if (mapping == null) {
                    query = AppController.getInstance().getRealm().where(PlaylistSongMapper.class);
                    query.equalTo("localId", localOrPrimaryId);
                    query.equalTo("contentId", songs.get(i).getPrimaryId());
                    mapping = query.findFirst();
                }
                if (mapping != null) {
                    int sequence = i + 1;
                    mapping.setSequence(sequence);
                    mapping.setSynced(false);
                    AppController.getInstance().getRealm().copyToRealmOrUpdate(mapping);
                }
            }
        }
        Playlist playlist = null;
        RealmQuery<Playlist> playlistQuery = AppController.getInstance().getRealm().where(Playlist.class);
        playlistQuery.equalTo("playlistId", localOrPrimaryId);
        playlistQuery.equalTo("isUserPlaylist", true);
        playlist = playlistQuery.findFirst();

        if (playlist == null) {
            // fall back to the local id
            playlistQuery = AppController.getInstance().getRealm().where(Playlist.class);
            playlistQuery.equalTo("localId", localOrPrimaryId);
            playlistQuery.equalTo("isUserPlaylist", true);
            playlist = playlistQuery.findFirst();
        }

        // A null or empty list leaves these as empty strings, which clears both playlist images
        // below.
        String newImageUrl = "";
        String newSmallImageUrl = "";
        if (songs != null && !songs.isEmpty()) {
            // The cover comes from the last song in the new order, not the first.
            newImageUrl = songs.get(songs.size()-1).getImageUrlThumbnail();
            newSmallImageUrl = songs.get(songs.size()-1).getSmallImageUrl();
        }

        if (playlist != null) {
            playlist.setImageUrlThumbnail(newImageUrl);
            playlist.setSmallImageUrl(newSmallImageUrl);
            playlist.setSynced(false);
        }
        AppController.getInstance().getRealm().commitTransaction();
        return playlist;
    }

    /**
     * Called once the server assigns an id to a locally created playlist. Links and the playlist
     * are found by localId, and if no row with that localId is still isAdded, nothing changes,
     * including the links.
     */
    public static void reassignPlaylistId(String newPrimaryId, String localOrPrimaryId) {
        RealmQuery<PlaylistSongMapper> query = AppController.getInstance().getRealm().where(PlaylistSongMapper.class);
        query.equalTo("localId", localOrPrimaryId);
        RealmResults<PlaylistSongMapper> mappings = query.findAll();

        RealmQuery<Playlist> playlistQuery = AppController.getInstance().getRealm().where(Playlist.class);
        playlistQuery.equalTo("localId", localOrPrimaryId);
        playlistQuery.equalTo("isAdded", true);
        Playlist playlist = playlistQuery.findFirst();

        if (playlist == null) return;

        AppController.getInstance().getRealm().beginTransaction();

        // Each link and the playlist take the new id and are marked synced and no longer
        // local-only, in one transaction. localId is left as it was, so lookups that fall back to
        // it keep working.
        for (PlaylistSongMapper mapping : mappings) {
            mapping.setSynced(true);
            mapping.setAdded(false);
            mapping.setPlaylistId(newPrimaryId);
        }

        playlist.setAdded(false);
        playlist.setSynced(true);
        playlist.setPlaylistId(newPrimaryId);

        AppController.getInstance().getRealm().commitTransaction();
    }
}
