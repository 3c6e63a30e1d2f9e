/*
 * Keeps song records in the app's shared Realm database in step with the audio files on disk. Each
 * record is keyed by the content id joined with "1". It counts as a user download when both the
 * force-download and downloaded flags are true, and as a cache entry when only downloaded is true.
 * saveSong stores a file with a seven-day expiry, updatePlayStats moves that expiry forward on
 * each play, and the removal methods delete files and clear both flags while keeping the record.
 * Space is freed by evicting the least recently played cache entry, one at a time, until a storage
 * or size check passes.
 */
package app.content.store;

import android.os.Handler;

import com.meltedor.android.R;
import com.meltedor.android.application.AppController;
import com.meltedor.android.database.models.Song;
import com.meltedor.android.models.ContentBean;

import app.util.UrlUtils;
import app.dialogs.AppUtils;

import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;

public class SongDownloadManager {

    /**
     * The long literal keeps the product in long arithmetic, so large day counts cannot overflow
     * int; 7 days gives 604800000.
     */
    private static long daysToMillis(int days) {
        return days * 86400000L;
    }

    // Midnight at the start of the day that lies the given number of days ahead
    private static long computeExpiryDate(long currentTime, int days) {

        long oneDayMillis = daysToMillis(days);

        long newDate = currentTime + oneDayMillis;

        // Formatting to a day-only string and parsing it back with a zero time drops the time of
        // day. A request at 15:30 plus 7 days yields the start of that seventh day, not 15:30.
        String dateToFormat = AppUtils.formatDate(newDate, "dd/MM/yy");

        // If parsing fails, 0 is returned. That lies before any current time, so
        // deleteExpiredSongs would treat such a cache entry as expired at once.
        long endofDayMillis = 0L;
        try {
            endofDayMillis = AppUtils.parseTimeMillis(dateToFormat + " 00:00:00", "dd/MM/yy hh:mm:ss");
        } catch (ParseException pe) {
            AppUtils.logError(pe, AppController.getInstance());
        }

        return endofDayMillis;
    }

    // Replaces the file's extension with the given suffix
    private static String renameWithSuffix(File respStorageFile, String suffix) throws IOException {
        // Builds a sibling path from the name up to its last dot, so "track.mp3" becomes "track"
        // plus the suffix. A name without a dot makes lastIndexOf return -1, and substring then
        // throws.
        File newFile = new File(respStorageFile.getParent() + File.separator + respStorageFile.getName().substring(0,respStorageFile.getName().lastIndexOf('.')) + suffix);

        if (!newFile.exists())
            newFile.createNewFile();

        // On success the new absolute path is returned and the old path is scheduled for removal.
        // If the rename fails, the caller keeps the original path.
        if (respStorageFile.renameTo(newFile)) {
            //delete old file
            deleteLater(respStorageFile);
            return newFile.getAbsolutePath();
        } else {
            return respStorageFile.getAbsolutePath();
        }
    }

    /**
     * deleteAll removes every object of every model in this Realm, not only Song records. Files on
     * disk are left in place.
     */
    public static void clearSongData() {
        AppController.getInstance().getRealm().beginTransaction();
        AppController.getInstance().getRealm().deleteAll();
        AppController.getInstance().getRealm().commitTransaction();
    }

    private static void addAtPosition(int position, ContentBean bean, ArrayList<ContentBean> dataList) {
        // Beans whose title starts with an uppercase letter are always appended. Others go to the
        // given position unless it is -1.
        boolean IS_UPPERCASE_LETTER = AppUtils.isUpperCaseLetter(String.valueOf(AppUtils.charAtOrSpace(bean.getTitle(), 0, true)));
        if (IS_UPPERCASE_LETTER) {
            dataList.add(bean);
        } else {
            if (position != -1)
                dataList.add(position, bean);
            else
                dataList.add(bean);
        }
    }

    //Required after any play for Play count, Last Played On,
    // Expiry Date
    public static void updatePlayStats(Song song, long requestTime) {
        // The song must be a managed object of this Realm, because its setters run inside the
        // write transaction. A play on day D sets the expiry to the start of day D+7.
        AppController.getInstance().getRealm().beginTransaction();
        //Update these parameters
        //play count val : count + 1
        //lastPlayedOn: request time
        //expiryDate: Compute
        song.setLastPlayedOn(requestTime);
        song.setPlayCount(song.getPlayCount() + 1);
        //Assuming 7 days expiry
        song.setExpiryDate(computeExpiryDate(requestTime, 7));

        AppController.getInstance().getRealm().commitTransaction();
    }

    //Required to set a music file download status
    public static void setDownloadStatus(Song song, String updatedLocation) {

        // Only the force-download flag and path change. A cached record whose downloaded flag is
        // already true therefore becomes a user download.
        AppController.getInstance().getRealm().beginTransaction();
        //Update these parameters
        //force download : true
        //update song location: Parameter
        song.setForceDownload(true);
        song.setDownloadPath(updatedLocation);

        AppController.getInstance().getRealm().commitTransaction();
    }


    public static void saveSong(ContentBean bean, String contentType, boolean forceDownload, boolean downloaded, String path, long downloadTime, String encKey) {
        try {
            File file = new File(path);
            // If renaming throws, path keeps the original value, and the record still points at
            // the unrenamed file.
            path = renameWithSuffix(file, AppController.getInstance().getString(R.string.masked_extension));
        } catch (IOException e) {
            AppUtils.logError(e, AppController.getInstance());
        }

        AppController.getInstance().getRealm().beginTransaction();

        // The stored key is the content id joined with "1", while contentId below keeps the bare
        // id for lookups and for rebuilding beans.
        String primaryId = UrlUtils.join(bean.getPrimaryId(), "1");

        RealmQuery<Song> queryForSong = AppController.getInstance().getRealm().where(Song.class);
        queryForSong.equalTo("primaryId", primaryId);

        Song newSongSaved = queryForSong.findFirst();

        // Reuses an existing record for the same key, so saving a song twice overwrites its fields
        // instead of adding a duplicate.
        if (newSongSaved == null)
            newSongSaved = AppController.getInstance().getRealm().createObject(Song.class, primaryId);

        newSongSaved.setAssociatedId(bean.getAssociatedId());
        newSongSaved.setContentId(bean.getPrimaryId());
        newSongSaved.setSongTitle(bean.getTitle());
        newSongSaved.setAlbumId(bean.getAlbumId());
        newSongSaved.setAlbumName(bean.getAlbumName());
        newSongSaved.setArtistId(bean.getArtistId());
        newSongSaved.setArtistName(bean.getArtistName());
        newSongSaved.setSongDuration(bean.getDuration());

        newSongSaved.setThumbnailPath(bean.getImageUrlThumbnail());
        newSongSaved.setSmallImageUrl(bean.getSmallImageUrl());
        // The album cover path is filled from the thumbnail URL as well.
        newSongSaved.setAlbumCoverPath(bean.getImageUrlThumbnail());

        newSongSaved.setFileSize(bean.getFileSize());
        newSongSaved.setContentType(contentType);

        newSongSaved.setForceDownload(forceDownload);
        newSongSaved.setDownloaded(downloaded);
        newSongSaved.setDownloadPath(path);
        newSongSaved.setDownloadedOn(downloadTime);
        // Starting lastPlayedOn at the download time lets evictOldestSong rank a never-played
        // entry by when it arrived.
        newSongSaved.setLastPlayedOn(downloadTime);
        //Assuming 7 days expiry
        newSongSaved.setExpiryDate(computeExpiryDate(downloadTime, 7));

        newSongSaved.setEncryptionKey(encKey);

        AppController.getInstance().getRealm().copyToRealmOrUpdate(newSongSaved);

        AppController.getInstance().getRealm().commitTransaction();
    }

    // Deletes the file after a short delay
    private static void deleteLater(File file){
        // The no-argument Handler binds to the calling thread's Looper, so this must run on a
        // thread that has one. The delete is skipped if the file is already gone.
        new Handler().postDelayed(() -> {
            if (file.exists()) //noinspection ResultOfMethodCallIgnored
                file.delete();
        }, 500L);
    }

    public static void removeDownload(String contentId) {
        // Only full downloads match. A cache entry with the same id is left untouched.
        String primaryId = UrlUtils.join(contentId, "1");

        RealmQuery<Song> queryForSong = AppController.getInstance().getRealm().where(Song.class);
        queryForSong.equalTo("isForceDownload", true);
        queryForSong.equalTo("isDownloaded", true);
        queryForSong.equalTo("primaryId", primaryId);

        Song downloadedSong = queryForSong.findFirst();

        // The file is deleted before the flags are cleared, outside the transaction. The record
        // itself stays, so play stats survive removal.
        if (downloadedSong != null) {
            File songFile = new File(downloadedSong.getDownloadPath());
            if (songFile.exists())
                //noinspection ResultOfMethodCallIgnored
                songFile.delete();

            AppController.getInstance().getRealm().beginTransaction();

            downloadedSong.setDownloaded(false);
            downloadedSong.setForceDownload(false);

            AppController.getInstance().getRealm().commitTransaction();
        }
    }

    public static boolean needsCleanup(long requiredSpace) {
        // Returns true as soon as requiredSpace fits in available storage. Otherwise it evicts the
        // oldest cache entry and checks again. It returns false when no cache entry is left or a
        // delete fails. Each eviction adds one level of recursion.
        return (requiredSpace <= AppUtils.getAvailableStorage() || (evictOldestSong() && needsCleanup(requiredSpace)));
    }

    /**
     * Matches on the key alone, whatever the flags. It returns null when no record exists.
     */
    public static Song findSong(String contentId) {
        String primaryId = UrlUtils.join(contentId, "1");
        RealmQuery<Song> queryForSong = AppController.getInstance().getRealm().where(Song.class);
        queryForSong.equalTo("primaryId", primaryId);

        return queryForSong.findFirst();
    }

    public static void clearDownloadedSongs() {
        // Only cache entries are cleared here. User downloads, with force-download true, are kept.
        RealmQuery<Song> queryForSong = AppController.getInstance().getRealm().where(Song.class);
        queryForSong.equalTo("isForceDownload", false);
        queryForSong.equalTo("isDownloaded", true);

        RealmResults<Song> deletables = queryForSong.findAll();

        for (Song toBeDeleted : deletables) {
            File songFile = new File(toBeDeleted.getDownloadPath());
            if (songFile.exists())
                songFile.delete();

            AppController.getInstance().getRealm().beginTransaction();

            toBeDeleted.setDownloaded(false);
            toBeDeleted.setForceDownload(false);

            AppController.getInstance().getRealm().commitTransaction();
        }
    }

    private static boolean evictOldestSong() {
        // Least recently played cached song
        RealmQuery<Song> queryForSong = AppController.getInstance().getRealm().where(Song.class);

        queryForSong.equalTo("isForceDownload", false);
        queryForSong.equalTo("isDownloaded", true);
        // apply sort
        queryForSong.sort("lastPlayedOn", Sort.ASCENDING);

        Song toBeDeleted = queryForSong.findFirst();
        boolean isDeleted = false;

        if (toBeDeleted != null) {
            // Delete from device
            File songFile = new File(toBeDeleted.getDownloadPath());

            // A file already missing from disk counts as removed, since the flags below are still
            // reset; only a failed delete of an existing file stops the eviction loops in
            // needsCleanup and ensureSpace.
            isDeleted = songFile.delete() || !songFile.exists();

            // Mark as not downloaded in db
            AppController.getInstance().getRealm().beginTransaction();

            toBeDeleted.setDownloaded(false);
            toBeDeleted.setForceDownload(false);

            AppController.getInstance().getRealm().commitTransaction();
        }
        // Stays false when no cache entry exists, which ends the eviction recursion.
        return isDeleted;
    }

    public static boolean isSongCached(String contentId) {
        String primaryId = UrlUtils.join(contentId, "1");

        RealmQuery<Song> queryForSong = AppController.getInstance().getRealm().where(Song.class);
        // A user download with the same id does not count as cached.
        queryForSong.equalTo("isForceDownload", false);
        queryForSong.equalTo("isDownloaded", true);
        queryForSong.equalTo("primaryId", primaryId);

        Song cachedSong = queryForSong.findFirst();

        if (cachedSong != null) {
            return true;
        } else {
            return false;
        }
    }

    public static ArrayList<ContentBean> getDownloadedContents() {

        RealmQuery<Song> queryForSong = AppController.getInstance().getRealm().where(Song.class);
        queryForSong.equalTo("isForceDownload", true);
        queryForSong.equalTo("isDownloaded", true);
        // apply sort
        queryForSong.sort("songTitle", Sort.ASCENDING);

        // Realm returns these rows already ordered by title. Passing -1 to addAtPosition appends
        // every bean, so that order is kept.
        RealmResults<Song> results = queryForSong.findAll();

        if (results != null && !results.isEmpty()) {
            ArrayList<ContentBean> songs = new ArrayList<>(results.size());

            for (Song song : results) {

                ContentBean bean = new ContentBean();
                bean.setPrimaryId(song.getContentId());
                bean.setAssociatedId(song.getAssociatedId());
                bean.setContentType(song.getContentType());

                bean.setTitle(song.getSongTitle());
                bean.setAlbumId(song.getAlbumId());
                bean.setAlbumName(song.getAlbumName());
                bean.setArtistId(song.getArtistId());
                bean.setArtistName(song.getArtistName());
                bean.setDuration(song.getSongDuration());

                bean.setImageUrlThumbnail(song.getThumbnailPath());
                bean.setSmallImageUrl(song.getSmallImageUrl());

                // The favourite flag comes only from the stored record.
                bean.setFav(song.isMarkAsFav());
                bean.setFileSize(song.getFileSize());

                addAtPosition(-1, bean, songs);

            }
            return songs;
        } else {
            // Callers get null, not an empty list, when there are no downloads.
            return null;
        }
    }

    public static boolean isSongDownloaded(String contentId) {
        String primaryId = UrlUtils.join(contentId, "1");

        RealmQuery<Song> queryForSong = AppController.getInstance().getRealm().where(Song.class);
        queryForSong.equalTo("isForceDownload", true);
        queryForSong.equalTo("isDownloaded", true);
        queryForSong.equalTo("primaryId", primaryId);

        return queryForSong.findFirst() != null;
    }

    public static String getDownloadedCount() {
        RealmQuery<Song> queryForSong = AppController.getInstance().getRealm().where(Song.class);
        queryForSong.equalTo("isForceDownload", true);
        queryForSong.equalTo("isDownloaded", true);

        // The count of full downloads is returned as a string.
        return String.valueOf(queryForSong.count());
    }

    public static boolean isDataSizeExceeded() {
        long threshold = AppUtils.getCacheThreshold();
        // Reaching the threshold exactly already counts as exceeded.
        return AppUtils.getDownloadSize() >= threshold;
    }

    public static void deleteExpiredSongs() {

        RealmQuery<Song> queryForSong = AppController.getInstance().getRealm().where(Song.class);

        queryForSong.equalTo("isForceDownload", false);
        queryForSong.equalTo("isDownloaded", true);
        // Only cache entries whose expiry lies strictly before now are removed. User downloads
        // never expire here.
        queryForSong.lessThan("expiryDate", System.currentTimeMillis());

        RealmResults<Song> deletables = queryForSong.findAll();

        if (deletables != null && !deletables.isEmpty()) {
            for (Song toBeDeleted : deletables) {
                File songFile = new File(toBeDeleted.getDownloadPath());
                if (songFile.exists())
                    songFile.delete();

                // Each record gets its own transaction after its file is deleted, so the records
                // changed before a failure keep their cleared flags.
                AppController.getInstance().getRealm().beginTransaction();

                toBeDeleted.setDownloaded(false);
                toBeDeleted.setForceDownload(false);

                AppController.getInstance().getRealm().commitTransaction();
            }
        }
    }

    public static boolean ensureSpace() {
        // Evicts cache entries one by one until the download size falls below the threshold. It
        // returns false if nothing is left to evict or a delete fails.
        return (!isDataSizeExceeded() || (evictOldestSong() && ensureSpace()));
    }

}
