/*
 * Checks what AppController.onCreate does when a process starts over state an earlier run left
 * behind. InstalledApp, set as the test application in @Config, seeds that state in its own
 * onCreate before calling super. It clears JVM-wide singletons by reflection, creates the
 * manifest's content providers, writes session preferences and writes a JSON database file at
 * schema 2 holding two downloaded songs. The tests then inspect the locale, the migrated database,
 * the secure store and the purge of an expired download. tearDown puts the shared process
 * lifecycle, default locale and Preferences singleton back for the next test's app.
 */
package com.meltedor.android.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.meltedor.android.activities.SplashActivity;
import com.meltedor.android.database.models.Song;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import app.prefs.Preferences;

/**
 * Process start-up: the app starts over what an earlier run left behind, Portuguese
 * chosen, a user logged in and a schema-2 database holding an expired and a valid download.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppControllerTest.InstalledApp.class)
public class AppControllerTest {

    /**
     * One day in milliseconds, 86,400,000; the two seeded expiry dates sit this far before and
     * after the clock at seeding time, so exactly one of them is already past.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    /** The app as an earlier run left it, seeded before AppController.onCreate runs. */
    public static class InstalledApp extends AppController {
        /**
         * All seeding happens before super.onCreate so the controller's start-up finds the earlier
         * run's state already in place; any checked failure while seeding becomes an
         * AssertionError and fails the test instead of starting an app with half the state.
         */
        @Override
        public void onCreate() {
            try {
                // Must come first: the Preferences instance and ProcessLifecycleOwner are static
                // and outlive each test's app, so without this the controller would see the
                // previous test's leftovers.
                freshProcess();
                // Providers are attached before the application's own start-up code, the order a
                // device uses, so anything super.onCreate reaches through a provider already
                // exists.
                installProviders(this);
                // commit writes synchronously, so the values are stored before super.onCreate
                // runs; userId 42 and sessionId abc are the parts of the secure-store password
                // 42_abc checked below.
                getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit().putString("langCode", "pt")
                        .putBoolean("isLoggedIn", true).putString("userId", "42").putString("sessionId", "abc").commit();
                JsonArray songs = new JsonArray();
                // Expiry is one day before now, so this song counts as expired; the next one is
                // one day ahead and stays valid.
                songs.add(download("expired", System.currentTimeMillis() - DAY));
                songs.add(download("valid", System.currentTimeMillis() + DAY));
                JsonObject tables = new JsonObject();
                // Tables in the file are keyed by the model's fully qualified class name.
                tables.add(Song.class.getName(), songs);
                JsonObject realm = new JsonObject();
                // Version 2 is older than the schema the app expects; the first test reads 3 back
                // after start-up, which shows the migration ran.
                realm.addProperty("schemaVersion", 2);
                realm.add("tables", tables);
                // The file goes into the app's files directory under the name the first test reads
                // back.
                Files.write(new File(getFilesDir(), "default.realm.json").toPath(), realm.toString().getBytes(StandardCharsets.UTF_8));
            } catch (ReflectiveOperationException | IOException e) {
                throw new AssertionError(e);
            }
            super.onCreate();
        }

        /**
         * Writes a three-byte file as the song's audio and returns a record marked downloaded, not
         * forced, with that file's path. The purge test can then check both the flag and whether
         * the file still exists.
         */
        private JsonObject download(String id, long expiry) throws IOException {
            File file = new File(getFilesDir(), id + ".mp3");
            Files.write(file.toPath(), new byte[]{1, 2, 3});
            JsonObject song = new JsonObject();
            song.addProperty("primaryId", id);
            song.addProperty("contentId", id);
            song.addProperty("isDownloaded", true);
            song.addProperty("isForceDownload", false);
            song.addProperty("expiryDate", expiry);
            song.addProperty("downloadPath", file.getPath());
            return song;
        }
    }

    /**
     * What a new process starts with: no Preferences of an earlier test's app, and a process
     * lifecycle that has seen no activity yet.
     */
    private static void freshProcess() throws ReflectiveOperationException {
        set(Preferences.class, null, "instance", null);
        // Zeroed counters with pause and stop marked as sent make the owner behave as if no
        // activity has started. The first activity start then dispatches ON_START, the foreground
        // event the purge test relies on.
        Object owner = ProcessLifecycleOwner.get();
        set(owner.getClass(), owner, "mStartedCounter", 0);
        set(owner.getClass(), owner, "mResumedCounter", 0);
        set(owner.getClass(), owner, "mPauseSent", true);
        set(owner.getClass(), owner, "mStopSent", true);
    }

    /**
     * Creates the manifest's content providers before the application, as the platform does
     * (this Robolectric runner leaves them out).
     */
    private static void installProviders(Context app) throws ReflectiveOperationException {
        PackageInfo info;
        try {
            // GET_PROVIDERS asks for the manifest's providers; info.providers is null when there
            // are none, which the loop below turns into an empty array.
            info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS);
        } catch (PackageManager.NameNotFoundException e) {
            throw new AssertionError(e);
        }
        // Each provider is instantiated by class name through its no-argument constructor;
        // attachInfo binds it to the app and runs its onCreate.
        for (ProviderInfo provider : info.providers == null ? new ProviderInfo[0] : info.providers) {
            ((ContentProvider) Class.forName(provider.name).getDeclaredConstructor().newInstance()).attachInfo(app, provider);
        }
    }

    /**
     * getDeclaredField only looks at the class given, not its superclasses, so type must be the
     * declaring class; target is null for a static field.
     */
    private static void set(Class<?> type, Object target, String name, Object value) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    @After
    public void tearDown() throws ReflectiveOperationException {
        // The process lifecycle outlives the test's app: it is left as before any activity.
        Lifecycle lifecycle = ProcessLifecycleOwner.get().getLifecycle();
        // Removing the controller first means the ON_STOP below reaches no observer from this
        // test's app.
        lifecycle.removeObserver(AppController.getInstance());
        ((LifecycleRegistry) lifecycle).handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        // Locale.setDefault is JVM-wide and start-up changed it to pt, so later tests would
        // otherwise start with Portuguese.
        Locale.setDefault(Locale.US);
        set(Preferences.class, null, "instance", null);
    }

    @Test
    public void startUpAppliesTheLocaleMigratesTheDatabaseAndBuildsTheSecureStore() throws Exception {
        AppController app = AppController.getInstance();
        // The locale is checked both as the JVM default and in the app's resource configuration,
        // since either can be set without the other.
        assertEquals("pt", Locale.getDefault().getLanguage());
        assertEquals("pt", app.getResources().getConfiguration().locale.getLanguage());

        // The schema-2 database was migrated to 3 and kept its data.
        assertEquals(2, app.getRealm().where(Song.class).count());
        // Reading the file back shows that version 3 was written to disk, not only held in memory.
        try (Reader in = new FileReader(new File(app.getFilesDir(), "default.realm.json"))) {
            assertEquals(3, new JsonParser().parse(in).getAsJsonObject().get("schemaVersion").getAsInt());
        }

        // The secure store is keyed by userId_sessionId: the server's key opens it, another fails.
        byte[] sealed = app.getSecureStore().encrypt("user_id=42".getBytes(StandardCharsets.UTF_8));
        // The password is userId and sessionId joined by an underscore, 42 and abc as seeded in
        // InstalledApp.
        assertEquals("user_id=42", open(sealed, "42_abc"));
        // A one-character change gives a different key; decryption then either fails on padding
        // and returns null or yields other bytes, so the check is only that the plain text does
        // not come back.
        assertNotEquals("user_id=42", open(sealed, "42_abd"));
    }

    @Test
    public void anExpiredDownloadIsPurgedWhenTheAppComesToTheForeground() {
        Song expired = AppController.getInstance().getRealm().where(Song.class).equalTo("primaryId", "expired").findFirst();
        Song valid = AppController.getInstance().getRealm().where(Song.class).equalTo("primaryId", "valid").findFirst();
        assertNotNull(expired);
        assertTrue(expired.isDownloaded());

        // setup() takes SplashActivity through create, start and resume, the first activity start
        // since freshProcess reset the process lifecycle, so the app comes to the foreground here.
        Robolectric.buildActivity(SplashActivity.class).setup();

        // The expired song loses both its downloaded flag and its file; the one still a day from
        // expiry keeps both.
        assertFalse(expired.isDownloaded());
        assertFalse(new File(expired.getDownloadPath()).exists());
        assertTrue(valid.isDownloaded());
        assertTrue(new File(valid.getDownloadPath()).exists());
    }

    /** Decrypts salt || iv || AES/CBC ciphertext with the PBKDF2 key of the password, or null. */
    private static String open(byte[] sealed, String password) {
        try {
            // Bytes 0 to 15 are the salt. PBKDF2 with HMAC-SHA256 and 1000 iterations derives a
            // 128-bit key from the password and that salt, so the cipher is AES-128.
            byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(new PBEKeySpec(
                    password.toCharArray(), Arrays.copyOfRange(sealed, 0, 16), 1000, 128)).getEncoded();
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // Bytes 16 to 31 are the CBC initialisation vector.
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(Arrays.copyOfRange(sealed, 16, 32)));
            // The ciphertext is everything after byte 32; for example, a 48-byte input leaves 16
            // bytes, one AES block.
            return new String(cipher.doFinal(sealed, 32, sealed.length - 32), StandardCharsets.UTF_8);
        } catch (java.security.GeneralSecurityException e) {
            // Any cryptographic failure, such as bad padding from a wrong key, is reported as
            // null.
            return null;
        }
    }
}
