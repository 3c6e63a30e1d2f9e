/*
 * Stores content items in Realm as Song rows keyed by UrlUtils.join(contentId, contentType), with
 * favourite and sync flags. saveSong and saveSongs create a row when the key is new, set its
 * identity fields once, and refresh the descriptive fields through applyBean. toContentBean maps
 * rows back to beans for getSongBean and getFavSongBeans. The unsynced queries and markSynced
 * drive a sync pass, and rewriteSongUrls passes the stored links through UrlUtils.toHttps.
 */
package app.content.store;

import com.meltedor.android.application.AppController;
import com.meltedor.android.database.models.Song;
import com.meltedor.android.models.ContentBean;

import app.util.UrlUtils;
import app.dialogs.AppUtils;

import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;

public class SongStore {

    /**
     * Copies only a subset of fields; the song URL and lyrics URL are not carried back, so beans
     * built here lack them.
     */
    private static ContentBean toContentBean(Song song) {
        ContentBean bean = new ContentBean();
        bean.setPrimaryId(song.getContentId());
        bean.setAssociatedId(song.getAssociatedId());
        bean.setImageUrlThumbnail(song.getThumbnailPath());
        bean.setSmallImageUrl(song.getSmallImageUrl());
        bean.setFav(song.isMarkAsFav());
        bean.setContentType(song.getContentType());
        bean.setArtistId(song.getArtistId());
        bean.setArtistName(song.getArtistName());
        bean.setDuration(song.getSongDuration());
        bean.setFileSize(song.getFileSize());
        bean.setPreviewURL(song.getPreviewUrl());
        bean.setTitle(song.getSongTitle());
        bean.setAlbumId(song.getAlbumId());
        bean.setAlbumName(song.getAlbumName());
        return bean;
    }

    public static void saveSong(ContentBean bean) {
        // The key combines id and type, so the same contentId saved under two content types
        // produces two separate rows.
        String primaryId = UrlUtils.join(bean.getPrimaryId(), bean.getContentType());
        RealmQuery<Song> q = AppController.getInstance().getRealm().where(Song.class);
        q.equalTo("primaryId", primaryId);
        // The lookup runs before the transaction opens; the row is then created or updated inside
        // it.
        Song song = q.findFirst();
        AppController.getInstance().getRealm().beginTransaction();
        // New rows start as not downloaded, not forced, and synced, with the favourite flag left
        // at its default. An existing row keeps all of its flags; only the applyBean fields
        // change.
        if (song == null) {
            song = AppController.getInstance().getRealm().createObject(Song.class, primaryId);
            song.setContentId(bean.getPrimaryId());
            song.setAssociatedId(bean.getAssociatedId());
            song.setContentType(bean.getContentType());
            song.setAlbumId(bean.getAlbumId());
            song.setArtistId(bean.getArtistId());
            song.setDownloaded(false);
            song.setForceDownload(false);
            song.setSynced(true);
        }

        applyBean(song, bean);
        AppController.getInstance().getRealm().copyToRealmOrUpdate(song);
        AppController.getInstance().getRealm().commitTransaction();
    }

    /**
     * Takes the already-joined key rather than a content id; an unknown key does nothing.
     */
    public static void updateFavStatus(String primaryId, boolean mark) {
        RealmQuery<Song> q = AppController.getInstance().getRealm().where(Song.class);
        q.equalTo("primaryId", primaryId);
        Song song = q.findFirst();
        if (song != null) {
            AppController.getInstance().getRealm().beginTransaction();
            song.setMarkAsFav(mark);
            AppController.getInstance().getRealm().commitTransaction();
        }
    }

    /**
     * A null or empty list does nothing. Each bean is committed in its own transaction.
     */
    public static void saveSongs(ArrayList<ContentBean> beans, boolean mark, boolean isSynced) {
        if (beans == null || beans.isEmpty()) {
            return;
        }
        for (ContentBean bean : beans) {
            // A null bean or a blank content type stops the whole loop, not just that bean. Beans
            // before it stay committed, and beans after it are not saved.
            if (bean == null || bean.getContentType() == null || bean.getContentType().trim().isEmpty()) {
                return;
            }
            AppController.getInstance().getRealm().beginTransaction();
            String primaryId = UrlUtils.join(bean.getPrimaryId(), bean.getContentType());
            RealmQuery<Song> q = AppController.getInstance().getRealm().where(Song.class);
            q.equalTo("primaryId", primaryId);
            Song song = q.findFirst();

            if (song == null) {
                song = AppController.getInstance().getRealm().createObject(Song.class, primaryId);
                song.setContentId(bean.getPrimaryId());
                song.setAssociatedId(bean.getAssociatedId());
                song.setContentType(bean.getContentType());
                song.setAlbumId(bean.getAlbumId());
                song.setArtistId(bean.getArtistId());
            }

            applyBean(song, bean);

            // Unlike saveSong, both flags are overwritten on every row, new or existing, with the
            // values passed in.
            song.setMarkAsFav(mark);
            song.setSynced(isSynced);
            AppController.getInstance().getRealm().copyToRealmOrUpdate(song);
            AppController.getInstance().getRealm().commitTransaction();
        }
    }

    /**
     * These fields are refreshed on every save. The content id, associated id, type, album id and
     * artist id are only set when a row is created.
     */
    private static void applyBean(Song song, ContentBean bean) {
        song.setSongTitle(bean.getTitle());
        song.setAlbumName(bean.getAlbumName());
        song.setArtistName(bean.getArtistName());
        song.setThumbnailPath(bean.getImageUrlThumbnail());
        song.setSmallImageUrl(bean.getSmallImageUrl());
        song.setSongUrl(bean.getSongUrl());
        song.setSongDuration(bean.getDuration());
        song.setPreviewUrl(bean.getPreviewURL());
        song.setLyricsUrl(bean.getLyricsURL());
        song.setFileSize(bean.getFileSize());
    }

    public static boolean isSongFav(String contentId, String contentType) {
        RealmQuery<Song> q = AppController.getInstance().getRealm().where(Song.class);
        String primaryId = UrlUtils.join(contentId, contentType);
        q.equalTo("primaryId", primaryId);
        Song song = q.findFirst();
        if (song != null) {
            // This second lookup rebuilds the same key, so it returns the same row; a missing row
            // returns false.
            q = AppController.getInstance().getRealm().where(Song.class);
            q.equalTo("primaryId", UrlUtils.join(contentId, contentType));
            song = q.findFirst();
            return song.isMarkAsFav();
        }
        return false;
    }

    public static ContentBean getSongBean(String contentId) {
        RealmQuery<Song> q = AppController.getInstance().getRealm().where(Song.class);
        // The content type is fixed to "1", so only rows saved with type "1" can be found here.
        String primaryId = UrlUtils.join(contentId, "1");
        q.equalTo("primaryId", primaryId);
        Song song = q.findFirst();
        if (song != null) {
            ContentBean bean = toContentBean(song);
            return bean;
        }
        return null;
    }

    /**
     * Unsynced rows that are not favourites; together with getUnsyncedFavSongs this covers every
     * row where isSynced is false.
     */
    public static RealmResults<Song> getUnsyncedUnfavSongs() {
        RealmQuery<Song> q = AppController.getInstance().getRealm().where(Song.class);
        q.equalTo("markAsFav", false);
        q.equalTo("isSynced", false);
        RealmResults<Song> songs = q.findAll();
        return songs;
    }

    public static RealmResults<Song> getUnsyncedFavSongs() {
        RealmQuery<Song> q = AppController.getInstance().getRealm().where(Song.class);
        q.equalTo("markAsFav", true);
        q.equalTo("isSynced", false);
        RealmResults<Song> songs = q.findAll();
        return songs;
    }

    /**
     * Rows from the query methods are managed Realm objects, so this must run inside a write
     * transaction the caller has opened.
     */
    public static void markSynced(Song song) {
        song.setSynced(true);
    }

    /**
     * Filters favourites by content type and sorts them by ascending title. Returns null rather
     * than an empty list when none match.
     */
    public static ArrayList<ContentBean> getFavSongBeans(String type) {
        RealmQuery<Song> q = AppController.getInstance().getRealm().where(Song.class);
        q.equalTo("markAsFav", true);
        q.equalTo("contentType", type);
        q.sort("songTitle", Sort.ASCENDING);
        RealmResults<Song> songs = q.findAll();
        if (songs == null || songs.isEmpty()) {
            return null;
        }

        ArrayList<ContentBean> beans = new ArrayList<>(songs.size());
        for (Song song : songs) {
            ContentBean bean = toContentBean(song);
            insertIntoList(-1, bean, beans);
        }
        return beans;
    }

    /**
     * Works as in RadioStore but reads the title. With the -1 used here, both branches append, so
     * the sorted order is kept.
     */
    private static void insertIntoList(int position, ContentBean bean, ArrayList<ContentBean> beans) {
        String firstLetter = String.valueOf(AppUtils.charAtOrSpace(bean.getTitle(), 0, true));
        if (AppUtils.isUpperCaseLetter(firstLetter)) {
            if (position == -1) {
                beans.add(beans.size(), bean);
            } else {
                beans.add(bean);
            }
        } else {
            if (position == -1) {
                beans.add(bean);
            } else {
                beans.add(position, bean);
            }
        }
    }

    /**
     * Counts favourites of one content type in the database and returns the number as a decimal
     * string.
     */
    public static String countFavSongs(String type) {
        RealmQuery<Song> q = AppController.getInstance().getRealm().where(Song.class);
        q.equalTo("markAsFav", true);
        q.equalTo("contentType", type);
        long count = q.count();
        return String.valueOf(count);
    }

    /**
     * True when any row is unsynced, whatever its type or favourite flag.
     */
    public static boolean hasUnsyncedSongs() {
        RealmQuery<Song> q = AppController.getInstance().getRealm().where(Song.class);
        q.equalTo("isSynced", false);
        RealmResults<Song> songs = q.findAll();
        return songs != null && !songs.isEmpty();
    }

    public static void rewriteSongUrls() {
        RealmResults<Song> songs = AppController.getInstance().getRealm().where(Song.class).findAll();
        if (songs == null || songs.isEmpty()) {
            return;
        }
        // A single transaction covers every row, and it also rewrites the album cover path, which
        // the save methods above do not set.
        AppController.getInstance().getRealm().beginTransaction();
        for (Song song : songs) {
            song.setThumbnailPath(UrlUtils.toHttps(song.getThumbnailPath()));
            song.setSmallImageUrl(UrlUtils.toHttps(song.getSmallImageUrl()));
            song.setAlbumCoverPath(UrlUtils.toHttps(song.getAlbumCoverPath()));
            song.setSongUrl(UrlUtils.toHttps(song.getSongUrl()));
            song.setPreviewUrl(UrlUtils.toHttps(song.getPreviewUrl()));
            song.setLyricsUrl(UrlUtils.toHttps(song.getLyricsUrl()));
        }
        AppController.getInstance().getRealm().commitTransaction();
    }
}
