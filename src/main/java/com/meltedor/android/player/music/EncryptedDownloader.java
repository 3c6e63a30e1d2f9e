/*
 * Turns a downloaded encrypted track into a locally re-encrypted copy and records it, using two
 * chained background tasks. The constructor starts DecryptTask on the downloaded file, which
 * writes a "saved_"-prefixed plaintext copy beside it using AES/CTR and the given key, then
 * deletes the source. decryptedListener then starts EncryptTask on that copy, which writes another
 * "saved_"-prefixed file through ExoPlayer's AesCipherDataSink with the same key and deletes the
 * plaintext. encryptedListener finally saves the result through SongDownloadManager and updates
 * either the list and per-track progress view or the player view, depending on fromDownload. A
 * failure in either task deletes both of its files and stops the chain without calling the
 * listener.
 */
package com.meltedor.android.player.music;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.upstream.DataSink;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.meltedor.android.application.AppController;
import com.meltedor.android.models.ContentBean;

import app.dialogs.AppUtils;
import app.content.store.SongDownloadManager;
import com.google.android.exoplayer2.upstream.crypto.AesCipherDataSink;
import media.crypto.ValueListener;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class EncryptedDownloader {
    /**
     * Final step of the chain, called on the main thread from EncryptTask.onPostExecute with the
     * absolute path of the re-encrypted file.
     */
    private final ValueListener encryptedListener = new ValueListener() {

        @Override
        public void onValue(double progress) {
        }

        @Override
        public void onText(String value) {
            // Saves in both modes, with status "1", the stored file path, the current time and the
            // key; only the UI follow-up below depends on fromDownload.
            SongDownloadManager.saveSong(content, "1", fromDownload, true,
                    value,
                    System.currentTimeMillis(), encryptionKey);
            if (fromDownload){
                if (adapter != null){
                    adapter.notifyDataSetChanged();
                }
                // For user-started downloads (ContentDownloadTask passes true) the bar is set to
                // 100 and the per-track view and task entries are removed before confirming with
                // status "1"; without a registered view none of these run.
                if (MusicPlaybackManager.getInstance().getProgressView(content.getPrimaryId())!=null){
                    MusicPlaybackManager.getInstance().getProgressView(content.getPrimaryId()).setProgress(100);
                    MusicPlaybackManager.getInstance().removeProgressView(content.getPrimaryId());
                    MusicPlaybackManager.getInstance().removeDownloadTask(content.getPrimaryId());
                    AppUtils.confirmDownload(content, "1");

                }
            }else {
                // In playback mode (MusicDownloadTask passes false) the player view held by
                // MusicPlaybackManager is made visible instead.
                if ( MusicPlaybackManager.getInstance().getView()!= null) {
                    MusicPlaybackManager.getInstance().getView().setVisibility(View.VISIBLE);
                }
            }
        }
    };
    /**
     * Links the two tasks: when decryption finishes, it re-encrypts the plaintext file whose path
     * it receives.
     */
    private final ValueListener decryptedListener = new ValueListener() {

        @Override
        public void onValue(double progress) {
        }

        @Override
        public void onText(String value) {
            EncryptTask task = new EncryptTask(new File(value), encryptionKey, encryptedListener);
            task.execute();
        }
    };
    private final ContentBean content;
    private final RecyclerView.Adapter adapter;
    private final boolean fromDownload;
    private final String encryptionKey;
    /**
     * Starting the decrypt task here means construction alone begins the work; AsyncTask.execute
     * must be called on the main thread, as both callers do from their onPostExecute.
     */
    public EncryptedDownloader(ContentBean content, String downloadedPath, boolean fromDownload,
                               RecyclerView.Adapter adapter, String encryptionKey){
        this.encryptionKey = encryptionKey;
        this.content = content;
        this.fromDownload = fromDownload;
        this.adapter = adapter;
        DecryptTask task = new DecryptTask(new File(downloadedPath), encryptionKey, decryptedListener);
        task.execute();

    }

    /**
     * Reads the downloaded file and writes its decrypted bytes to "saved_<name>" in the same
     * directory.
     */
    class DecryptTask extends AsyncTask<Void, Integer, Void> {
        private final String key;
        private final File sourceFile;
        private final File outputFile;
        private final ValueListener listener;
        /**
         * Set by doInBackground and read in onPostExecute, deciding whether the listener is
         * called.
         */
        private boolean failed;

        public DecryptTask(File file, String key, ValueListener listener){
            this.key = key;
            this.sourceFile = file;
            this.listener = listener;
            outputFile = new File(file.getParent(), "saved_"+file.getName());
        }

        @Override
        protected Void doInBackground(Void... params) {
            try(FileOutputStream fos = new FileOutputStream(outputFile);
                    BufferedOutputStream os = new BufferedOutputStream(fos);
                    FileInputStream inputStream = new FileInputStream(sourceFile)) {

                // Here is the key
                byte[] partsKey;
                // Both branches produce the same UTF-8 bytes; the StandardCharsets form is only
                // available from API 19.
                if (Build.VERSION.SDK_INT >= 19) {
                    partsKey = key.getBytes(StandardCharsets.UTF_8);
                } else {
                    partsKey = key.getBytes("UTF-8");
                }
                // Here is the IV
                byte[] partsIv  = new byte[] {0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};
                // The buffer is 512 KB, shrunk to the file length for smaller files: a
                // 300,000-byte file gets a 300,000-byte buffer, and an empty file a zero-length
                // one, so the loop ends at once and an empty output is passed on.
                long totalLength = this.sourceFile.length();  // total size in bytes
                byte[] data = new byte[524288];
                if(totalLength<data.length) {
                    data = new byte[(int) totalLength];
                }
                int count;
                while ((count = inputStream.read(data)) > 0) {
                    // only the bytes read in this pass
                    byte[] chunk = count == data.length ? data : Arrays.copyOf(data, count);
                    // Each chunk goes through decrypt, which builds and initialises a new Cipher
                    // from the same key and IV on every call.
                    byte[] decrypted = decrypt(partsIv, partsKey, chunk);
                    os.write(decrypted);
                    os.flush();
                }
                // The encrypted source is deleted only after every chunk has been written.
                if (sourceFile != null && sourceFile.exists()){
                    sourceFile.delete();
                }
                os.flush();


            } catch (Exception e){
                // Catching Exception covers cipher setup errors as well as I/O; both files are
                // removed so no partial plaintext remains.
                failed = true;
                if (sourceFile != null && sourceFile.exists()){
                    sourceFile.delete();
                }
                if (outputFile != null && outputFile.exists()){
                    outputFile.delete();
                }
                AppUtils.logError(e, AppController.getInstance());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Runs on the main thread; on failure the listener is not called, so nothing is saved
            // and no progress view is updated.
            if (!failed) {
                listener.onText(outputFile.getAbsolutePath());
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // Forwards a progress value to the listener; both listeners in this class ignore it.
            listener.onValue(values[0]);
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Decrypts a whole buffer in one doFinal call using AES in CTR mode without padding, so the
     * output has the same length as the input; key bytes that are not a valid AES key length make
     * init throw.
     */
    byte[] decrypt(byte[] iv, byte[] key, byte[] cipherText) throws GeneralSecurityException {
        IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);

        SecretKeySpec secretKey = new SecretKeySpec(key, "AES");

        Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, secretKey, ivParameterSpec);
        return cipher.doFinal(cipherText);
    }

    /**
     * Re-encrypts the plaintext file into "saved_<name>" beside it, through AesCipherDataSink
     * wrapped around a sink that writes to that file.
     */
    class EncryptTask extends AsyncTask<Void, Integer, Void> {
        private final String key;
        private final File sourceFile;
        private final File outputFile;
        private final ValueListener listener;
        private boolean failed;

        public EncryptTask(File file, String key, ValueListener listener){
            this.key = key;
            this.sourceFile = file;
            this.listener = listener;
            // Given the decrypted "saved_<id>.mp3", the output becomes "saved_saved_<id>.mp3",
            // which is the path encryptedListener saves.
            outputFile = new File(file.getParent(), "saved_"+file.getName());
        }

        @Override
        protected Void doInBackground(Void... params) {
            try(InputStream inputStream = new FileInputStream(sourceFile)) {

                // Here is the key
                byte[] keyData;
                if (Build.VERSION.SDK_INT >= 19) {
                    keyData = key.getBytes(StandardCharsets.UTF_8);
                } else {
                    keyData = key.getBytes("UTF-8");
                }

                // The inner sink only moves bytes: open creates the output file, write appends
                // what AesCipherDataSink has already encrypted, and close closes it.
                AesCipherDataSink sink = new AesCipherDataSink(keyData, new DataSink() {
                    private FileOutputStream outputStream;
                    @Override
                    public void open(DataSpec dataSpec) throws IOException {
                        outputStream = new FileOutputStream(outputFile);
                    }

                    @Override
                    public void close() throws IOException {
                        outputStream.close();
                    }

                    @Override
                    public void write(byte[] buffer, int offset, int length) throws IOException {
                        outputStream.write(buffer, offset, length);
                    }
                });
                // Opening the sink first is required because the inner sink's stream is only
                // created in open.
                sink.open(new DataSpec(Uri.fromFile(outputFile)));
                try {
                    //send 1MB per time
                    byte[] oData = new byte[1024*1024];
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    int count;
                    while ((count = inputStream.read(oData)) != -1) {
                        stream.write(oData, 0, count);
                        sink.write(stream.toByteArray(), 0, stream.toByteArray().length);
                        stream.flush();
                        stream.reset();
                    }
                } finally {
                    // Closing in finally closes the output file even when a write fails.
                    sink.close();
                }

                inputStream.close();
                // The plaintext copy is deleted once the encrypted file is complete.
                if (sourceFile != null && sourceFile.exists()){
                    sourceFile.delete();
                }

            } catch (IOException e) {
                // Only I/O failures are caught here; on one, both the plaintext input and the
                // partial output are deleted and the listener is skipped.
                failed = true;
                if (sourceFile != null && sourceFile.exists()){
                    sourceFile.delete();
                }
                if (outputFile != null && outputFile.exists()){
                    outputFile.delete();
                }
                AppUtils.logError(e, AppController.getInstance());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (!failed) {
                listener.onText(outputFile.getAbsolutePath());
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            listener.onValue(values[0]);
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }
}
