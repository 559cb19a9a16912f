/*
 * Runs the uploader app under Robolectric to check the launcher entry, the settings screen against
 * Prefs, the fake login path, and UploadJobManager's rules for when processing may run and which
 * folders count. UploadJobManager keeps a static instance, so freshManager drops it before every
 * test and the activity or initialize call in that test builds a new one. All tests share the
 * default SharedPreferences; several write them directly, or through a preference widget, and read
 * the effect back through the manager or its prefs without rebuilding it.
 */
package net.bravavik.vimeouploader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import net.bravavik.library.functional.FirmList;
import net.bravavik.vimeoshim.VideoPrivacy;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Opening the app, settings, and the rules UploadJobManager adds. */
@RunWith(RobolectricTestRunner.class)
public class AppCoreTest {

    private Context context;

    @Before
    public void freshManager() {
        // Cleared so the next activity or initialize call builds a fresh manager instead of
        // reusing one from an earlier test.
        UploadJobManager.instance = null;
        context = RuntimeEnvironment.getApplication();
    }

    private SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    private static List<String> items(ListAdapter adapter) {
        List<String> items = new ArrayList<String>();
        // Each adapter item is turned into text with String.valueOf, so the list can be compared
        // with expected strings.
        for (int i = 0; i < adapter.getCount(); i++) items.add(String.valueOf(adapter.getItem(i)));
        return items;
    }

    @Test
    public void launcherOpensTheTaskListWithLogInAndNoUploads() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        // Resolving MAIN with LAUNCHER through the package manager checks that the manifest names
        // TaskListActivity as the entry.
        ResolveInfo launcher = context.getPackageManager().resolveActivity(launch, 0);
        assertEquals(TaskListActivity.class.getName(), launcher.activityInfo.name);
        Activity activity = Robolectric.buildActivity(TaskListActivity.class, launch).setup().get();
        // Runs pending main-thread work so lists filled after setup hold their items before they
        // are read.
        ShadowLooper.idleMainLooper();

        ListView info = (ListView) activity.findViewById(R.id.general_info_list);
        // With no token and no jobs the info list holds exactly two lines, the log-in prompt then
        // the no-uploads line, in that order.
        assertEquals(Arrays.asList(context.getString(R.string.please_log_in), context.getString(R.string.no_uploads)),
            items(info.getAdapter()));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.general_info_panel).getVisibility());
        assertNotNull(activity.findViewById(R.id.floating_add_button));
        // Opening the app clears the shutdown flag and asks for the service.
        assertFalse(UploadJobManager.instance.prefs.getIsShutdown());
        assertEquals(ProcessingService.class.getName(),
            org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void settingsShowThePreferencesThatPrefsReads() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
        for (String key : new String[] {"uploadingenabled_preference", "onlywifi_preference", "videoprivacy_preference",
                "privacypassword_preference", "upgrade1080p_preference", "showfolders_preference", "camerareceiver_preference",
                "camerareceiver_includedfolders_preference", "camerareceiver_excludedfolders_preference",
                "schedule_enabled_preference", "schedule_start_preference", "schedule_finish_preference", "login_preference"}) {
            // The key doubles as the assert message, so a failure names the missing preference.
            assertNotNull(key, fragment.findPreference(key));
        }
        // The login preference opens OAuthEntryActivity through its intent.
        assertEquals(OAuthEntryActivity.class.getName(), fragment.findPreference("login_preference").getIntent().getComponent().getClassName());

        Prefs prefs = UploadJobManager.instance.prefs;
        // Only-Wi-Fi starts on; unchecking the box is seen at once through prefs.
        assertTrue(prefs.getOnlyWifi());
        ((CheckBoxPreference) fragment.findPreference("onlywifi_preference")).setChecked(false);
        assertFalse(prefs.getOnlyWifi());
        ((android.preference.ListPreference) fragment.findPreference("videoprivacy_preference")).setValue("nobody");
        // The list value "nobody" maps to VideoPrivacy.Nobody.
        assertEquals(VideoPrivacy.Nobody, prefs.getVideoPrivacy());
        // The schedule's defaults are stored on the epoch day, as the time window needs.
        assertEquals(22, prefs.getScheduleTimeWindow().getNextTimeWindow().getStart().get(Calendar.HOUR_OF_DAY));

        // Turned, the screen is made again from its saved state.
        SettingsActivity turned = Robolectric.buildActivity(SettingsActivity.class).setup().recreate().get();
        assertNotNull(((PreferenceFragment) turned.getFragmentManager().findFragmentById(android.R.id.content))
            .findPreference("login_preference"));
    }

    @Test
    public void aFakeRunLogsInWithoutTheBrowser() {
        // The property is cleared in finally so fake mode cannot carry over into later tests in
        // the same JVM.
        System.setProperty("vimeouploader.fakemode", "true");
        try {
            Activity entry = Robolectric.buildActivity(OAuthEntryActivity.class).setup().get();
            assertEquals(TaskListActivity.class.getName(),
                org.robolectric.Shadows.shadowOf(entry).getNextStartedActivity().getComponent().getClassName());
            // Fake mode goes straight on to the task list with a token already stored, no browser
            // step involved.
            assertFalse(UploadJobManager.instance.prefs.getToken().isEmpty());
        } finally {
            System.clearProperty("vimeouploader.fakemode");
        }
    }

    @Test
    public void processingNeedsUploadingOnNoShutdownAndTheWindow() {
        // initialize builds the manager here, since this test opens no activity.
        UploadJobManager.initialize(context);
        UploadJobManager manager = UploadJobManager.instance;
        // Until the app is opened the shutdown flag stands.
        assertFalse(manager.canProcess());
        manager.prefs.setIsShutdown(false);
        assertTrue(manager.canProcess());

        // commit writes synchronously, so the next canProcess already sees the change.
        preferences().edit().putBoolean("uploadingenabled_preference", false).commit();
        assertFalse(manager.canProcess());
        preferences().edit().putBoolean("uploadingenabled_preference", true).commit();

        // A window around now allows processing; one twelve hours away doesn't.
        Calendar now = Calendar.getInstance();
        // Start one hour before and finish one hour after the current hour, e.g. at 14:xx the
        // window is 13:00 to 15:00.
        preferences().edit().putBoolean("schedule_enabled_preference", true)
            .putLong("schedule_start_preference", timeOfDay(now.get(Calendar.HOUR_OF_DAY) - 1))
            .putLong("schedule_finish_preference", timeOfDay(now.get(Calendar.HOUR_OF_DAY) + 1)).commit();
        assertTrue(manager.canProcess());
        // Eleven to thirteen hours ahead, e.g. 01:00 to 03:00 at 14:xx, so the current time falls
        // outside.
        preferences().edit()
            .putLong("schedule_start_preference", timeOfDay(now.get(Calendar.HOUR_OF_DAY) + 11))
            .putLong("schedule_finish_preference", timeOfDay(now.get(Calendar.HOUR_OF_DAY) + 13)).commit();
        assertFalse(manager.canProcess());
    }

    /**
     * Gives a time of day on 1 January 1970 in the default time zone; clear zeroes the other
     * fields, and (hour + 24) % 24 wraps -1..36 into 0..23, e.g. -1 gives 23 and 25 gives 1.
     */
    private static long timeOfDay(int hour) {
        Calendar time = Calendar.getInstance();
        time.clear();
        time.set(1970, 0, 1, (hour + 24) % 24, 0, 0);
        return time.getTimeInMillis();
    }

    @Test
    public void includedFoldersLessExcludedOnes() {
        UploadJobManager.initialize(context);
        UploadJobManager manager = UploadJobManager.instance;
        // A file under /sdcard/DCIM counts by default while /sdcard/DCIMx does not, so a bare text
        // prefix of the folder is not enough.
        assertTrue(manager.isIncludedLocation(Uri.parse("file:///sdcard/DCIM/Camera/a.mp4")));
        assertFalse(manager.isIncludedLocation(Uri.parse("file:///sdcard/DCIMx/a.mp4")));

        // Folder lists are comma-separated with spaces and a trailing slash allowed; excluding a
        // subfolder overrides its included parent.
        preferences().edit().putString("camerareceiver_includedfolders_preference", " /data/videos/ , /data/more")
            .putString("camerareceiver_excludedfolders_preference", "/data/videos/private").commit();
        FirmList<Uri> included = manager.filterIncludedLocations(new FirmList<Uri>(
            Uri.parse("file:///data/videos/a.mp4"), Uri.parse("file:///data/videos/private/b.mp4"),
            Uri.parse("file:///data/more/c.mp4"), Uri.parse("file:///sdcard/DCIM/d.mp4")));
        // The DCIM file is dropped once included folders are set, and the survivors keep their
        // input order.
        assertEquals(Arrays.asList(Uri.parse("file:///data/videos/a.mp4"), Uri.parse("file:///data/more/c.mp4")), included.asList());
    }
}
