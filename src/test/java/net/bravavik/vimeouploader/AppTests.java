/*
 * Gives the job tests a common setup. fresh() makes sure the local Vimeo API server runs, drops
 * the cached UploadJobManager, maps .mp4 to video/mp4, reports an active Wi-Fi connection,
 * installs an empty MediaProvider under the media store authority, and clears the shutdown flag.
 * Tests then write video files into a DCIM folder in the cache directory, register them with
 * MediaProvider to get content URIs the app can query, and hand those URIs to jobs through
 * reflectively built JobParameters. MediaProvider.paths is static, so fresh() must run before a
 * test adds files or entries from earlier tests would still answer.
 */
package net.bravavik.vimeouploader;

import android.app.job.JobParameters;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.PersistableBundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Constructor;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.bravavik.vimeoshim.StandIn;
import net.bravavik.vimeoshim.VimeoShim;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

/** What the app's job tests share: a fresh app on Wi-Fi pointed at the stand-in, videos, media. */
final class AppTests {

    private AppTests() {
    }

    static Context fresh() throws Exception {
        // Starts the server and sets vimeo.api.url only on the first call; the returned server is
        // not needed here.
        StandIn.get();
        UploadJobManager.instance = null;
        Context context = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("mp4", "video/mp4");
        network(ConnectivityManager.TYPE_WIFI);
        // Registers the provider for MediaStore.AUTHORITY, so media queries made through the
        // application's content resolver reach it.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        MediaProvider.paths.clear();
        // Writes the flag by its key straight into default preferences, since it otherwise stays
        // set until the app is opened.
        prefs().putBoolean("isshutdown_preference", false).commit();
        return context;
    }

    static android.content.SharedPreferences.Editor prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
    }

    static NetworkInfo network(int type) {
        // A connected network of the given type that ConnectivityManager then reports as active;
        // calling again with another type replaces it.
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        Shadows.shadowOf(manager).setActiveNetworkInfo(info);
        return info;
    }

    /** A token the stand-in issued, through the shim's own exchange. */
    static String token() {
        Uri redirect = Uri.parse("vimeouploader://oauthresponse?code=c&state=s");
        // The redirect's state "s" matches the expected "s", so the exchange yields a token.
        return new VimeoShim("id", "secret", null, "test").requestToken("vimeouploader://oauthresponse", redirect, "s");
    }

    static File folder() {
        File folder = new File(RuntimeEnvironment.getApplication().getCacheDir(), "DCIM");
        // mkdirs does nothing when the folder already exists, so repeated calls are harmless.
        folder.mkdirs();
        return folder;
    }

    static File video(String name, int size) throws Exception {
        File file = new File(folder(), name);
        FileOutputStream out = new FileOutputStream(file);
        // write(int) keeps the low 8 bits of i * 31 plus the name length, e.g. "a.mp4" starts 5,
        // 36, 67, so files with different name lengths differ.
        for (int i = 0; i < size; i++) out.write(i * 31 + name.length());
        out.close();
        return file;
    }

    /** Runs the main looper, its clock a little behind real time, until the condition holds. */
    static void waitUntil(Callable<Boolean> condition, int seconds) throws Exception {
        // Each pass advances the looper by 40 ms and sleeps 50 ms so background threads can
        // progress; a condition already true returns before any pass.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            ShadowLooper.idleMainLooper(40, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
    }

    static void idle(int millis) {
        // Moves the main looper's clock forward by millis and runs what falls due, without real
        // waiting.
        ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(millis));
    }

    /** JobParameters as the system hands them to a job: the extras and what content changed. */
    static JobParameters jobParameters(PersistableBundle extras, Uri[] uris, String[] authorities) throws Exception {
        // The constructor is not public, so the first declared one with at least five parameters
        // is used, in the unspecified order reflection returns them.
        for (Constructor<?> constructor : JobParameters.class.getDeclaredConstructors()) {
            Class<?>[] types = constructor.getParameterTypes();
            if (types.length < 5) continue;
            Object[] args = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                // Parameters are filled by type: extras, content URIs and authorities go to
                // theirs, int and boolean get 0 and false, and any other type stays null.
                if (types[i] == PersistableBundle.class) args[i] = extras;
                else if (types[i] == Uri[].class) args[i] = uris;
                else if (types[i] == String[].class) args[i] = authorities;
                else if (types[i] == int.class) args[i] = 0;
                else if (types[i] == boolean.class) args[i] = false;
            }
            constructor.setAccessible(true);
            return (JobParameters) constructor.newInstance(args);
        }
        // Reached only when no constructor takes five or more parameters.
        throw new AssertionError("no JobParameters constructor");
    }

    /** The media store: file paths by id, answered for an item or for an "_id='n'" selection. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Maps media id to file path; static so add and every provider instance's query share the
         * same entries.
         */
        static final Map<String, String> paths = new HashMap<String, String>();

        static Uri add(String id, File file) {
            paths.put(id, file.getPath());
            // The URI ends in the id, which query reads back as its last path segment.
            return Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            // With no selection, the URI's last segment is put into the same "_id='n'" form so one
            // pattern serves both; each match can add a row, e.g. "_id='3' OR _id='9'" gives two
            // rows when both ids are known.
            Matcher ids = Pattern.compile("_id='(\\d+)'").matcher(selection == null ? "_id='" + uri.getLastPathSegment() + "'" : selection);
            while (ids.find()) {
                String path = paths.get(ids.group(1));
                // An unknown id adds no row rather than failing the query.
                if (path == null) continue;
                Object[] row = new Object[projection.length];
                // Every projected column except _id gets the file path, so a data column is
                // answered whatever its name.
                for (int i = 0; i < projection.length; i++) row[i] = projection[i].equals("_id") ? ids.group(1) : path;
                cursor.addRow(row);
            }
            return cursor;
        }

        public boolean onCreate() {
            return true;
        }

        public String getType(Uri uri) {
            return "video/mp4";
        }

        /**
         * The provider only answers queries: insert gives null, and delete and update change
         * nothing.
         */
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
