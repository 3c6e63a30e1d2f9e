/*
 * Absolute paths inside the app's private files directory, computed once when the class loads; the
 * download folder sits inside the songs cache.
 */
package app.dialogs;

import com.meltedor.android.application.AppController;

import java.io.File;

public class StoragePaths
{
    public static final String FILES_DIR = AppController.getInstance().getFilesDir().getAbsolutePath();
    public static final String SONGS_CACHE_DIR = FILES_DIR + File.separator + "songsCache";
    public static final String DOWNLOAD_DIR = SONGS_CACHE_DIR + File.separator + "download";
}
