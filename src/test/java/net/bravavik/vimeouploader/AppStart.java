/*
 * main starts the local Vimeo API server on the port given as the first argument, or 0, and sets
 * the vimeo.api.url property before running this class through JUnitCore. The single test, start,
 * resolves the launcher activity by intent and class name, builds it fully, runs pending
 * main-thread work, then prints its title and the visible text of each list row. print and texts
 * walk each row's view tree depth first and join the visible TextView texts into one line per row.
 * When the run ends, main prints any failure traces, stops the server and exits with 0 on success
 * or 1 otherwise.
 */
package net.bravavik.vimeouploader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import vimeostandin.VimeoApiStandIn;

/**
 * Starts the app as Android would, with Robolectric as its host: the activity that the manifest
 * names MAIN/LAUNCHER, found through the package manager, with the Vimeo API pointed at the
 * stand-in; then prints what the screen shows. Run through main (see the README), not as a test.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        // 500 * 1024 * 1024 is 524,288,000 and 5 * 1024 * 1024 * 1024 is 5,368,709,120; the long
        // literals keep the second from overflowing int.
        VimeoApiStandIn standIn = new VimeoApiStandIn(port, 500L * 1024 * 1024, 5L * 1024 * 1024 * 1024).start();
        // Set before the test runs, so the app built inside it sends its API calls to this server.
        System.setProperty("vimeo.api.url", standIn.baseUrl());
        System.out.println("Vimeo API stand-in at " + standIn.baseUrl());
        // runClasses applies the class's RobolectricTestRunner, so start runs with an Android
        // environment around it.
        Result result = JUnitCore.runClasses(AppStart.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        standIn.stop();
        // System.exit ends the JVM even if other threads remain, and its status tells the caller
        // whether the test passed.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        ResolveInfo launcher = context.getPackageManager().resolveActivity(launch, 0);
        // The intent the activity receives then names the resolved component, as an explicit
        // launch would.
        launch.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
        Activity activity;
        try {
            activity = Robolectric.buildActivity(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), launch)
                .setup().get();
        } catch (ClassNotFoundException e) {
            // A resolved name with no loadable class fails the run as an assertion error.
            throw new AssertionError(e);
        }
        ShadowLooper.idleMainLooper();
        System.out.println("Started " + launcher.activityInfo.name);
        System.out.println("Title: " + activity.getTitle());
        print(activity, R.id.general_info_panel, R.id.general_info_list, "Info");
        // Panel id 0 skips the panel check, so pending-upload rows print whenever the list has
        // any.
        print(activity, 0, R.id.pending_uploads_list, "Job");
    }

    private static void print(Activity activity, int panelId, int listId, String label) {
        // An info panel that is not visible prints nothing.
        if (panelId != 0 && activity.findViewById(panelId).getVisibility() != View.VISIBLE) {
            return;
        }
        ListView list = (ListView) activity.findViewById(listId);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            StringBuilder line = new StringBuilder();
            // Each row view is built fresh with no view to reuse; its texts are joined with two
            // spaces and the trailing ones trimmed.
            texts(list.getAdapter().getView(i, null, list), line);
            System.out.println(label + ": " + line.toString().trim());
        }
    }

    private static void texts(View view, StringBuilder line) {
        // Only a TextView checks visibility; a hidden ViewGroup is still walked, so a visible
        // TextView inside it is still printed.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            line.append(((TextView) view).getText()).append("  ");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), line);
            }
        }
    }
}
