/*
 * Downloads one track for offline use as a background task, streaming the server response into
 * "<primaryId>.mp3" under StoragePaths.DOWNLOAD_DIR while pushing percentages to the per-track
 * progress view kept by MusicPlaybackManager. The request URL is built once in the constructor
 * from stored preferences and the track's ids. doInBackground returns the file path on success,
 * "0" when the response carries no usable key or the storage limit is reached, and null for
 * connection, JSON or copy failures. onPostExecute turns that result into error toasts and
 * cleanup, or hands the file and the header-derived key to EncryptedDownloader.
 */
package com.meltedor.android.player.music;

import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.meltedor.android.R;
import com.meltedor.android.application.AppController;
import com.meltedor.android.models.ContentBean;

import app.dialogs.AppUtils;
import app.content.store.SongDownloadManager;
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

public class ContentDownloadTask extends AsyncTask<Void, Integer, String> {

    /**
     * The track being fetched; its primary id names the output file and keys every
     * MusicPlaybackManager lookup.
     */
    private final ContentBean content;
    private final String storageDir;
    private final String url;
    /**
     * Set only once doInBackground reaches the copy step, so getOutputFile returns null before
     * that or when the response was rejected earlier.
     */
    private File outputFile;
    private RecyclerView.Adapter adapter;
    /**
     * Text taken from the Content-Disposition header in doInBackground and read in onPostExecute,
     * where it is passed on to EncryptedDownloader.
     */
    private String encryptionKey;

    public ContentDownloadTask(ContentBean track, RecyclerView.Adapter adapter, int pos) {
        this.adapter = adapter;
        storageDir = StoragePaths.DOWNLOAD_DIR;
        this.content = track;
        // The language preference falls back to "1" when unset; the other preference values are
        // passed through as stored.
        this.url = ApiClient.buildDownloadUrl(Preferences.getInstance(AppController.getInstance()).getString("userId"),
                Preferences.getInstance(AppController.getInstance()).getString("sessionId"),
                content.getPrimaryId(),
                Preferences.getInstance(AppController.getInstance()).getString("langId", "1"),
                Preferences.getInstance(AppController.getInstance()).getString("appKey"),
                content.getPlaylistId(),
                content.getAlbumId());
    }

    private File ensureDir(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * A missing content type is treated like JSON, so a response with no Content-Type header is
     * rejected as an error.
     */
    private boolean isJsonResponse(String contentType) {
        return contentType == null || contentType.toLowerCase().contains("json");
    }

    public File getOutputFile() {
        return outputFile;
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
        // getContentLength reports -1 when the length is unknown; a reported 0 is also mapped to
        // -1 so the percentage division below never divides by zero.
        int fileLength = connection.getContentLength();
        if (fileLength == 0) {
            fileLength = -1;
        }

        String contentDisposition = connection.getHeaderField("Content-Disposition");
        if (contentDisposition != null && !contentDisposition.trim().isEmpty()) {
            // The key is the text between the first and last '#' in the header; for a header
            // ending in "x#abc#y" this yields "abc".
            encryptionKey = contentDisposition.substring(contentDisposition.indexOf("#") + 1, contentDisposition.lastIndexOf("#"));
            if (encryptionKey.trim().isEmpty()) {
                return "0";
            }

            // Checked before any bytes are written, so exceeding the download quota leaves no file
            // behind and reports the "0" result.
            if (SongDownloadManager.isDataSizeExceeded()){
                return "0";
            }

            File dir = ensureDir(storageDir);
            outputFile = new File(dir, this.content.getPrimaryId() + ".mp3");

            try (InputStream input = new BufferedInputStream(url.openStream(), 8192);
                 FileOutputStream output = new FileOutputStream(outputFile)) {

                byte[] data = new byte[1024];
                long total = 0;
                int count;

                while ((count = input.read(data)) != -1) {
                    total += count;
                    // Percent is computed in long arithmetic before the int cast: with fileLength
                    // 2000, a first read of 1024 bytes publishes 51 and reaching 2000 bytes
                    // publishes 100. With fileLength -1 the values come out negative, which
                    // onProgressUpdate ignores while the bar is at 0 or above, since it only
                    // raises it.
                    publishProgress((int) (total * 100 / fileLength));
                    output.write(data, 0, count);
                }

                output.flush();
                return outputFile.getAbsolutePath();

            } catch (IOException e) {
                // On a read or write failure the partial file is deleted and the method falls
                // through to return null, which onPostExecute treats as a technical error.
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

    /**
     * Replaces the adapter captured at construction; whichever adapter is set when onPostExecute
     * runs is the one EncryptedDownloader notifies after saving.
     */
    public void setAdapter(RecyclerView.Adapter adapter) {
        this.adapter = adapter;
    }

    @Override
    protected void onPostExecute(String path) {
        // Any failure result shows the generic error toast; only when a progress view is
        // registered for this track is it reset, hidden and unregistered, the task record removed
        // and the download confirmed with status "0".
        if (path == null || path.isEmpty() || path.equals("0")) {
            Toast.makeText(AppController.getInstance(), AppController.getInstance().getString(R.string.technical_error_msg), Toast.LENGTH_SHORT).show();

            if (MusicPlaybackManager.getInstance().getProgressView(content.getPrimaryId()) != null) {
                MusicPlaybackManager.getInstance().getProgressView(content.getPrimaryId()).setProgress(0);
                MusicPlaybackManager.getInstance().getProgressView(content.getPrimaryId()).setVisibility(View.GONE);
                MusicPlaybackManager.getInstance().removeProgressView(content.getPrimaryId());
                MusicPlaybackManager.getInstance().removeDownloadTask(content.getPrimaryId());
                AppUtils.confirmDownload(content, "0");
            }
            // The "0" result additionally shows the download-specific error, so a missing key or
            // exceeded quota produces two toasts.
            if (path != null && path.equals("0")) {
                Toast.makeText(AppController.getInstance(), AppController.getInstance().getString(R.string.download_error), Toast.LENGTH_SHORT).show();
            }
        } else {
            // The constructor itself starts the decrypt and re-encrypt chain, so the instance does
            // not need to be kept.
            EncryptedDownloader downloader = new EncryptedDownloader(content, path,
                    true, adapter, encryptionKey);
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // Runs on the main thread for each publishProgress call; the view is looked up again for
        // each use rather than cached.
        if (MusicPlaybackManager.getInstance().getProgressView(content.getPrimaryId()) != null) {
            if (MusicPlaybackManager.getInstance().getProgressView(content.getPrimaryId()).getVisibility() != View.VISIBLE) {
                MusicPlaybackManager.getInstance().getProgressView(content.getPrimaryId()).setVisibility(View.VISIBLE);
            }
        }
        if (MusicPlaybackManager.getInstance().getProgressView(content.getPrimaryId()) != null) {
            // Progress only ever moves forward, so a smaller or repeated percentage leaves the bar
            // unchanged.
            if (MusicPlaybackManager.getInstance().getProgressView(content.getPrimaryId()).getProgress() < values[0]) {
                MusicPlaybackManager.getInstance().getProgressView(content.getPrimaryId()).setProgress(values[0]);
            }
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        MusicPlaybackManager.getInstance().setProgressView(content.getPrimaryId(), null);
        if (MusicPlaybackManager.getInstance().getProgressView(content.getPrimaryId()) != null) {
            MusicPlaybackManager.getInstance().getProgressView(content.getPrimaryId()).setVisibility(View.VISIBLE);
        }
    }


}
