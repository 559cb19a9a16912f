/*
 * Exercises the task list's queue controls against two jobs queued before each test: the menu
 * opened by tapping a row, with its view and remove options, removing every job after a
 * confirmation, and shutting down. The activity and the test share UploadJobManager's static
 * instance, so each test acts through the UI and then checks both the manager's count and the list
 * adapter. Dialogs are reached with ShadowDialog.getLatestDialog and searched with find, and the
 * main looper is idled after each click so that posted work has finished.
 */
package net.bravavik.vimeouploader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import net.bravavik.library.functional.FirmList;
import net.bravavik.library.thread.JobManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Managing the queue from the task list. */
@RunWith(RobolectricTestRunner.class)
public class QueueTest {

    private TaskListActivity activity;
    private ShadowApplication app;
    /**
     * a.mp4, 10 bytes, queued first; the view test reads its name and size back.
     */
    private File first;

    @Before
    public void openWithTwoJobs() throws Exception {
        app = Shadows.shadowOf((Application) AppTests.fresh());
        UploadJobManager.initialize(RuntimeEnvironment.getApplication());
        // A non-empty token counts as logged in, which keeps the info panel hidden while jobs are
        // queued.
        UploadJobManager.instance.prefs.setToken("logged-in");
        first = AppTests.video("a.mp4", 10);
        // a.mp4 and b.mp4 are queued in one call before the activity opens, so the list starts
        // with 2 rows.
        UploadJobManager.instance.addJobs(new JobManager.FirmListUri(new FirmList<Uri>(
            Uri.fromFile(first), Uri.fromFile(AppTests.video("b.mp4", 10)))));
        activity = Robolectric.buildActivity(TaskListActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
    }

    private ListView jobs() {
        return (ListView) activity.findViewById(R.id.pending_uploads_list);
    }

    /** Taps the first job and picks the option at the index in its menu. */
    private void choose(int option) {
        ListView list = jobs();
        // The adapter builds row 0, which is passed as the clicked view, as ListView would pass
        // it.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView options = find(dialog.getWindow().getDecorView(), ListView.class);
        View row = options.getAdapter().getView(option, null, options);
        // The label is checked so that a wrong option index fails here instead of performing
        // another action.
        assertEquals(option == 0 ? "View the video" : "Remove from the queue",
            ((TextView) row.findViewById(R.id.standard_list_text)).getText().toString());
        options.performItemClick(row, option, option);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Depth-first search that returns the first view of the type, testing the view itself before
     * its children, or null if there is none.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        return null;
    }

    @Test
    public void viewOpensTheVideo() throws Exception {
        choose(0);
        Intent view = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("video/*", view.getType());
        // The viewer gets a link it may read, that reads the queued file.
        assertEquals("content", view.getData().getScheme());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Querying the URI through the activity's resolver shows it maps back to a.mp4 and its 10
        // bytes.
        Cursor file = activity.getContentResolver().query(view.getData(), null, null, null, null);
        assertTrue(file.moveToFirst());
        assertEquals("a.mp4", file.getString(file.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
        assertEquals(10, file.getLong(file.getColumnIndex(OpenableColumns.SIZE)));
        file.close();
    }

    @Test
    public void removeDropsTheJob() {
        // Option 1 removes the first job, leaving b.mp4 as one job in the manager and one row.
        choose(1);
        assertEquals(1, UploadJobManager.instance.getMetaDataCount());
        assertEquals(1, jobs().getAdapter().getCount());
    }

    @Test
    public void removeAllEmptiesTheQueueOnceConfirmed() {
        Shadows.shadowOf(activity).clickMenuItem(R.id.uploadsgrid_removealljobs);
        ShadowLooper.idleMainLooper();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Opening the dialog removes nothing; both jobs remain until OK is pressed.
        assertEquals(2, UploadJobManager.instance.getMetaDataCount());
        // Logged in with jobs queued, the info panel has nothing to say.
        assertEquals(View.GONE, activity.findViewById(R.id.general_info_panel).getVisibility());
        // The first Button found in the dialog is taken as OK, and its text is checked to make
        // sure.
        Button ok = find(confirm.getWindow().getDecorView(), Button.class);
        assertEquals(activity.getString(R.string.ok_button), ok.getText().toString());
        ok.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, UploadJobManager.instance.getMetaDataCount());
        assertEquals(0, jobs().getAdapter().getCount());
        // Emptying the queue stops ProcessingService and brings the info panel back.
        assertEquals(ProcessingService.class.getName(), app.getNextStoppedService().getComponent().getClassName());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.general_info_panel).getVisibility());
    }

    @Test
    public void shutDownStopsTheServiceAndCloses() {
        Shadows.shadowOf(activity).clickMenuItem(R.id.uploadsgrid_shutdown);
        // The shutdown flag is stored in prefs, the service is stopped and the activity finishes.
        assertTrue(UploadJobManager.instance.prefs.getIsShutdown());
        assertEquals(ProcessingService.class.getName(), app.getNextStoppedService().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
