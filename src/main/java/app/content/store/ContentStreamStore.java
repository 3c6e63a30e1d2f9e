/*
 * Records playback events as ContentStream rows in Realm and hands back the ones still waiting to
 * be synced. addStream inserts one row per play inside a single write transaction, with the played
 * duration capped against the track length. getStreamsToSync first calls deleteExpiredStreams and
 * then reads the remaining rows. Both methods split rows on the same "stream_sync_time"
 * preference: rows at or before it are removed, and rows after it are returned.
 */
package app.content.store;

import com.meltedor.android.application.AppController;
import com.meltedor.android.database.models.ContentStream;

import app.prefs.Preferences;

import io.realm.RealmQuery;
import io.realm.RealmResults;

public class ContentStreamStore {

    public static void addStream(String contentId, String contentType, String isPreviewContent, int duration, int totalDuration, String lang, String radioId, String playlistId, String packId, String packType, String playedFrom) {

        long epochTime = System.currentTimeMillis() / 1000;
        String userId = Preferences.getInstance(AppController.getInstance()).getString("userId");
        // The key joins the user id, content id, type and epoch seconds, so two calls for the same
        // content within one second produce the same key, and the second call stores nothing.
        String primaryId = userId + "_" + contentId + "_" + contentType + "_" + epochTime;

        AppController.getInstance().getRealm().beginTransaction();
        RealmQuery<ContentStream> q = AppController.getInstance().getRealm().where(ContentStream.class);
        q.equalTo("primary_id", primaryId);
        ContentStream stream = q.findFirst();

        // the played duration is capped at factor times the total duration
        String factor = Preferences.getInstance(AppController.getInstance()).getString("stream_duration_factor", "5");
        // Example: factor "5" and totalDuration 200 give a cap of 1000, so a duration of 1200 is
        // stored as 1000. A totalDuration of 0 makes the cap 0, so any positive duration becomes
        // 0.
        double durationToMatch = Double.parseDouble(factor) * totalDuration;
        if(duration > durationToMatch) {
            duration = (int) durationToMatch;
        }

        // A row is only created when the key is new; an existing row is left exactly as it was,
        // including its duration.
        if (stream == null) {
            stream = AppController.getInstance().getRealm().createObject(ContentStream.class, primaryId);
            stream.setContent_id(contentId);
            stream.setContent_type(contentType);
            stream.setIs_preview_content(isPreviewContent);
            stream.setEpoch_time(epochTime);
            stream.setDuration(String.valueOf(duration));
            stream.setLang_id(lang);
            // Null radio and playlist ids are stored as empty strings; the pack fields and
            // playedFrom are stored as given.
            stream.setRadio_id(radioId == null ? "" : radioId);
            stream.setPlaylist_id(playlistId == null ? "" : playlistId);
            stream.setPack_id(packId);
            stream.setPack_type(packType);
            stream.setPlayed_from(playedFrom);

            AppController.getInstance().getRealm().copyToRealm(stream);
        }
        AppController.getInstance().getRealm().commitTransaction();
    }

    public static RealmResults<ContentStream> getStreamsToSync() {
        // Purging first means the query below only has rows newer than the last sync left to
        // filter.
        deleteExpiredStreams();

        RealmQuery<ContentStream> q = AppController.getInstance().getRealm().where(ContentStream.class);

        long streamSyncTime = Preferences.getInstance(AppController.getInstance()).getLong("stream_sync_time", 0L);
        // This is a strict comparison; rows stamped exactly at the sync time were already deleted
        // by deleteExpiredStreams.
        q.greaterThan("epoch_time", streamSyncTime);
        RealmResults<ContentStream> result = q.findAll();
        return result;
    }

    public static void deleteExpiredStreams() {
        RealmQuery<ContentStream> q = AppController.getInstance().getRealm().where(ContentStream.class);
        long streamSyncTime = Preferences.getInstance(AppController.getInstance()).getLong("stream_sync_time", 0L);
        // With the default of 0, only rows whose epoch_time is 0 or less match.
        q.lessThanOrEqualTo("epoch_time", streamSyncTime);
        RealmResults<ContentStream> res = q.findAll();

        // The results are fetched before the transaction opens, and all deletions then happen in
        // one commit.
        AppController.getInstance().getRealm().beginTransaction();
        for (ContentStream stream : res) {
            stream.deleteFromRealm();
        }
        AppController.getInstance().getRealm().commitTransaction();
    }
}
