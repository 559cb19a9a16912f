/*
 * Shows the preference screen from R.xml.preferences in a PreferenceFragment that fills the
 * activity's content area, after initialising UploadJobManager. Each pause calls
 * JobServiceHider.scheduleJobs with false and then asks the manager to invoke the service.
 */
package net.bravavik.vimeouploader;

import adrt.ADRTLogCatReader;

import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.support.v7.app.ActionBarActivity;

import net.bravavik.library.logging.Logs;
import net.bravavik.library.logging.LogsContext;

public class SettingsActivity
    extends ActionBarActivity
{
    private final Logs log;



    public SettingsActivity()
    {
        this.log = new Logs(new SettingsLogContext());
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ADRTLogCatReader.onContext(this, "com.aide.ui");

        super.onCreate(savedInstanceState);


        this.log.d("Creating settings activity.");

        // Initialised here because onPause relies on UploadJobManager.instance existing.
        UploadJobManager.initialize(this);

        // replace swaps out whatever fragment already sits in the content view, so the settings
        // fragment replaces it rather than stacking on top.
        getFragmentManager()
            .beginTransaction()
            .replace(android.R.id.content, new SettingsFragment())
            .commit();
    }



    @Override
    protected void onPause() {
        super.onPause();

        JobServiceHider.scheduleJobs(this, false);

        // Runs on every pause, including each time the user leaves the settings screen.
        UploadJobManager.instance.invokeService();
    }



    public static class SettingsFragment
        extends PreferenceFragment
    {
        @Override
        public void onCreate(Bundle savedInstanceState) {

            super.onCreate(savedInstanceState);

            addPreferencesFromResource(R.xml.preferences);

        }

    }



    class SettingsLogContext
        extends LogsContext
    {
    }

}
