/*
 * Fetches a track for playback, keeping a single running background task: start cancels the
 * previous download, if any, and runs a new one. The response is streamed into "<primaryId>.mp3"
 * under StoragePaths.SONGS_CACHE_DIR, with the key read from the Content-Disposition header as for
 * offline downloads, but with no storage-size check and no progress display. On success
 * onPostExecute passes the file and key to EncryptedDownloader in playback mode for whatever
 * content MusicPlaybackManager currently holds, or deletes the file when none is held.
 */
package com.meltedor.android.player.music;

import android.os.AsyncTask;

import com.meltedor.android.application.AppController;
import com.meltedor.android.models.ContentBean;

import app.dialogs.AppUtils;
import app.dialogs.StoragePaths;
import app.network.ApiClient;
import app.prefs.Preferences;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class MusicDownloadTask extends AsyncTask<Void, Integer, String> {

    /**
     * Holds the most recently started task so the next start call can cancel it.
     */
    private static MusicDownloadTask instance;
    private final String url;
    private final ContentBean content;
    private final String storageDir = StoragePaths.SONGS_CACHE_DIR;
    private File outputFile;
    private String encryptionKey;


    private MusicDownloadTask(ContentBean track) {

        this.content = track;
        this.url = ApiClient.buildDownloadUrl(Preferences.getInstance(AppController.getInstance()).getString("userId"),
                Preferences.getInstance(AppController.getInstance()).getString("sessionId"),
                content.getPrimaryId(),
                Preferences.getInstance(AppController.getInstance()).getString("langId", "1"),
                Preferences.getInstance(AppController.getInstance()).getString("appKey"),
                content.getPlaylistId(),
                content.getAlbumId());
    }

    /**
     * Synchronized so concurrent callers replace the instance one at a time; since execute must be
     * called on the main thread, so must start. For example, requesting track A and then track B
     * cancels A's task before B's begins.
     */
    public static synchronized MusicDownloadTask start(ContentBean track) {
        if (instance != null) {
            // cancel(true) also interrupts the worker thread; a cancelled task gets onCancelled
            // instead of onPostExecute, so it never hands its file on.
            instance.cancel(true);
            instance = null;
        }

        instance = new MusicDownloadTask(track);
        instance.execute();
        return instance;
    }

    private boolean isJsonResponse(String contentType) {
        return contentType == null || contentType.toLowerCase().contains("json");
    }


    private File ensureDir(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    @Override
    protected String doInBackground(Void... voids) {
        URL url = null;
        URLConnection connection = null;
        try {
            url = new URL(this.url);
            connection = url.openConnection();
            connection.connect();
        } catch (MalformedURLException e) {
            AppUtils.logError(e, AppController.getInstance());
            return null;
        } catch (IOException e) {
            AppUtils.logError(e, AppController.getInstance());
            return null;
        }

        // Detect API / server errors.
        if (isJsonResponse(connection.getContentType())) {
            return null;
        }
        // An unknown length of -1 and a reported 0 both end up as -1, so the percentage division
        // never divides by zero; the percentages are published but onProgressUpdate discards them.
        int fileLength = connection.getContentLength();
        if (fileLength == 0) {
            fileLength = -1;
        }

        String contentDisposition = connection.getHeaderField("Content-Disposition");

        if (contentDisposition != null && !contentDisposition.trim().isEmpty()) {
            // The key is the text between the first and last '#' of the header and is kept for
            // onPostExecute.
            encryptionKey = contentDisposition.substring(contentDisposition.indexOf("#") + 1, contentDisposition.lastIndexOf("#"));

            if (encryptionKey.trim().isEmpty()){
                return "0";
            }

            File dir = ensureDir(storageDir);
            // Named by the requested track's id, so a repeated request for the same track
            // overwrites the earlier cache file.
            outputFile = new File(dir, this.content.getPrimaryId() + ".mp3");

            try (InputStream input = new BufferedInputStream(url.openStream(), 8192);
                 FileOutputStream output = new FileOutputStream(outputFile)) {

                byte[] data = new byte[1024];
                long total = 0;
                int count;

                while ((count = input.read(data)) != -1) {
                    total += count;
                    publishProgress((int) (total * 100 / fileLength));
                    output.write(data, 0, count);
                }

                output.flush();
                return outputFile.getAbsolutePath();

            } catch (IOException e) {
                // A failed copy deletes the partial file and returns null, which onPostExecute
                // ignores.
                if (outputFile != null && outputFile.exists()) {
                    outputFile.delete(); // cleanup partial file
                }
                AppUtils.logError(e, AppController.getInstance());
            }
        } else {
            return "0";
        }

        return null;
    }


    @Override
    protected void onCancelled(String s) {
        super.onCancelled(s);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
    }

    @Override
    protected void onPostExecute(String path) {
        if (path == null || path.isEmpty() || path.equals("0")) {
            // download failed: nothing to save
        } else {
            // The file goes to the content MusicPlaybackManager holds now rather than the track
            // this task was started with, and the load task is cleared once the re-encryption
            // chain has been started.
            if (MusicPlaybackManager.getInstance().getCurrentContent() != null){
                EncryptedDownloader downloader = new EncryptedDownloader(MusicPlaybackManager.getInstance().getCurrentContent(),
                        path, false, null, encryptionKey);
                MusicPlaybackManager.getInstance().setLoadTask(null);
            } else {
                //Do not save the file, there is no current content
                File file = new File(path);
                if (file.exists()){
                    file.delete();
                }
            }
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

}
