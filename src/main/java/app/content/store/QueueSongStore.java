/*
 * Persists the playback queue as QueueSong rows and rebuilds a ContentBean list from them.
 * saveQueue wipes the table through clearQueue, then upserts one row per bean keyed by its primary
 * id. loadQueue copies the same fields back in the reverse direction. rewriteQueueUrls passes the
 * stored link fields through UrlUtils.toHttps in one transaction. The field pairs in saveQueue and
 * loadQueue mirror each other, so a field added to only one side is lost on a save-and-load round
 * trip.
 */
package app.content.store;

import com.meltedor.android.application.AppController;
import com.meltedor.android.database.models.QueueSong;
import com.meltedor.android.models.ContentBean;

import app.util.UrlUtils;

import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.util.ArrayList;

public class QueueSongStore {

    /**
     * Deletes every QueueSong row in its own transaction; saveQueue relies on this to start from
     * an empty table.
     */
    public static void clearQueue() {
        AppController.getInstance().getRealm().beginTransaction();
        AppController.getInstance().getRealm().delete(QueueSong.class);
        AppController.getInstance().getRealm().commitTransaction();
    }

    /**
     * Because the table was just cleared, the lookup only finds a row when the same primary id
     * appeared earlier in beans. In that case the later bean overwrites every field, so duplicates
     * collapse into one row holding the last bean's values. Each bean is committed separately, so
     * a failure partway through leaves the earlier beans stored.
     */
    public static void saveQueue(ArrayList<ContentBean> beans) {
        clearQueue();
        for (ContentBean bean : beans) {
            AppController.getInstance().getRealm().beginTransaction();
            RealmQuery<QueueSong> q = AppController.getInstance().getRealm().where(QueueSong.class);
            q.equalTo("contentId", bean.getPrimaryId());
            QueueSong song = q.findFirst();

            if (song == null) {
                // The primary id becomes the row's primary key, which is the contentId field that
                // the lookup above queries.
                song = AppController.getInstance().getRealm().createObject(QueueSong.class, bean.getPrimaryId());
            }

            song.setAssociatedId(bean.getAssociatedId());
            song.setContentType(bean.getContentType());
            song.setSongTitle(bean.getTitle());
            song.setDescription(bean.getDescription());
            song.setAlbumId(bean.getAlbumId());
            song.setPlaylistId(bean.getPlaylistId());
            song.setAlbumName(bean.getAlbumName());
            song.setArtistId(bean.getArtistId());
            song.setArtistName(bean.getArtistName());
            song.setThumbnailPath(bean.getImageUrlThumbnail());
            song.setSmallImageUrl(bean.getSmallImageUrl());
            song.setImagePath(bean.getImageUrl());
            song.setSongUrl(bean.getSongUrl());
            song.setSongDuration(bean.getDuration());
            song.setRbtCode(bean.getRbtCode());
            song.setRbtCodeStatus(bean.getRbtCodeStatus());
            song.setSongWriter(bean.getSongWriter());
            song.setMusicLabel(bean.getMusicLabel());
            song.setSongChargingPackName(bean.getSongChargingPackName());
            song.setRingtoneUrlAac(bean.getRingtoneURL());
            song.setPreviewUrl(bean.getPreviewURL());
            song.setLyricsUrl(bean.getLyricsURL());
            song.setFileSize(bean.getFileSize());
            AppController.getInstance().getRealm().copyToRealmOrUpdate(song);
            AppController.getInstance().getRealm().commitTransaction();
        }
    }

    public static ArrayList<ContentBean> loadQueue() {
        RealmResults<QueueSong> songs = AppController.getInstance().getRealm().where(QueueSong.class).findAll();
        // Returns null rather than an empty list when nothing is stored, so callers must check for
        // null.
        if (songs == null || songs.isEmpty()) {
            return null;
        }

        ArrayList<ContentBean> beans = new ArrayList<>(songs.size());
        for (QueueSong song : songs) {
            ContentBean bean = new ContentBean();
            // The stored contentId is the bean's original primary id, as written by createObject
            // in saveQueue.
            bean.setPrimaryId(song.getContentId());
            bean.setAssociatedId(song.getAssociatedId());
            bean.setContentType(song.getContentType());
            bean.setTitle(song.getSongTitle());
            bean.setDescription(song.getDescription());
            bean.setAlbumId(song.getAlbumId());
            bean.setPlaylistId(song.getPlaylistId());
            bean.setAlbumName(song.getAlbumName());
            bean.setArtistId(song.getArtistId());
            bean.setArtistName(song.getArtistName());
            bean.setImageUrlThumbnail(song.getThumbnailPath());
            bean.setSmallImageUrl(song.getSmallImageUrl());
            bean.setImageUrl(song.getImagePath());
            bean.setSongUrl(song.getSongUrl());
            bean.setDuration(song.getSongDuration());
            bean.setRbtCode(song.getRbtCode());
            bean.setRbtCodeStatus(song.getRbtCodeStatus());
            bean.setSongWriter(song.getSongWriter());
            bean.setMusicLabel(song.getMusicLabel());
            bean.setSongChargingPackName(song.getSongChargingPackName());
            bean.setRingtoneURL(song.getRingtoneUrlAac());
            bean.setPreviewURL(song.getPreviewUrl());
            bean.setLyricsURL(song.getLyricsUrl());
            bean.setFileSize(song.getFileSize());
            // The list follows the iteration order of the Realm results; no sort is applied here.
            beans.add(bean);
        }
        return beans;
    }

    /**
     * Rewrites only the thumbnail, small image, image, song, preview and lyrics links; every other
     * field keeps its stored value.
     */
    public static void rewriteQueueUrls() {
        RealmResults<QueueSong> songs = AppController.getInstance().getRealm().where(QueueSong.class).findAll();
        if (songs == null || songs.isEmpty()) {
            return;
        }
        // A single transaction covers all rows, so the whole rewrite is committed together.
        AppController.getInstance().getRealm().beginTransaction();
        for (QueueSong song : songs) {
            song.setThumbnailPath(UrlUtils.toHttps(song.getThumbnailPath()));
            song.setSmallImageUrl(UrlUtils.toHttps(song.getSmallImageUrl()));
            song.setImagePath(UrlUtils.toHttps(song.getImagePath()));
            song.setSongUrl(UrlUtils.toHttps(song.getSongUrl()));
            song.setPreviewUrl(UrlUtils.toHttps(song.getPreviewUrl()));
            song.setLyricsUrl(UrlUtils.toHttps(song.getLyricsUrl()));
        }
        AppController.getInstance().getRealm().commitTransaction();
    }
}
