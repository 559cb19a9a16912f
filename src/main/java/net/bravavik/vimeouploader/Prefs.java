package net.bravavik.vimeouploader;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.googlecode.totallylazy.Sequences;

import java.util.Calendar;

import net.bravavik.library.Strings;
import net.bravavik.library.functional.FirmSet;
import net.bravavik.library.functional.Func;
import net.bravavik.library.functional.RemapDelegate;
import net.bravavik.library.prefs.TimePreference;
import net.bravavik.library.temporal.HourlyTimeWindow;
import net.bravavik.vimeoshim.VideoPrivacy;

/**
 * Provides access to the shared preferences.
 */
@SuppressWarnings("UnusedDeclaration")
public class Prefs {
    private final Func<SharedPreferences> sharedPreferences;
    private final int taskListRepeatDelaySeconds;
    private final long defaultTime;
    private final String defaultCameraReceiverIncludedFolders;



    /**
     * Create an instance of the {@link Prefs} class.
     * @param context contextual information
     */
    public Prefs(Context context) {
        this.taskListRepeatDelaySeconds = 600;

        this.defaultTime = TimePreference.parse24HourTimeString("12:00", 0);

        Context appContext = context.getApplicationContext();

        this.sharedPreferences = new SharedPreferencesProvider(appContext);
        this.defaultCameraReceiverIncludedFolders =
            appContext.getResources().getString(
                R.string.camerareceiver_includedfolders);
    }



    /**
     * Return the delay in seconds between repeats of the task list.
     * @return a number of seconds
     */
    public int getTaskListRepeatDelaySeconds() {
        return _RunMode.isFakeMode() ? _RunMode.getFakeData().getTaskListRepeatDelaySeconds() : this.taskListRepeatDelaySeconds;
    }



    /**
     * Return whether the service should be shutdown.
     * @return true if it should be shutdown, otherwise false
     */
    public boolean getIsShutdown() {
        return this.sharedPreferences.__().getBoolean("isshutdown_preference", true);
    }



    /**
     * Turn the shutdown feature on or off.
     * @param isShutdown true to enable the shutdown, or false to disable it
     */
    public void setIsShutdown(boolean isShutdown) {
        this.sharedPreferences.__().edit()
            .putBoolean("isshutdown_preference", isShutdown)
            .commit();
    }



    /**
     * Return whether uploading is enabled.
     * @return true if uploading is enabled, otherwise false
     */
    public boolean getUploadingEnabled() {
        return this.sharedPreferences.__().getBoolean("uploadingenabled_preference", true);
    }



    /**
     * Return whether uploading should only occur over Wi-Fi.
     * @return true if uploading should only occur over Wi-Fi
     */
    public boolean getOnlyWifi() {
        return _RunMode.isFakeMode() ? false : this.sharedPreferences.__().getBoolean("onlywifi_preference", true);
    }



    /**
     * Return the access token if it exists.
     * @return the access token, or an empty string if it is missing
     */
    public String getToken() {
        return this.sharedPreferences.__().getString("token_preference", "");
    }



    /**
     * Set the access token.
     * @param value the value to use for the access token.
     */
    public void setToken(String value) {
        this.sharedPreferences.__().edit().putString("token_preference", value).commit();
    }



    /**
     * Return the raw Vimeo video privacy value.
     * @return a raw Vimeo video privacy value
     */
    public String getRawVideoPrivacy() {
        return this.sharedPreferences.__().getString("videoprivacy_preference", VideoPrivacy.Default.toString());
    }



    /**
     * Return the saved Vimeo video privacy value.
     * @return a Vimeo video privacy value
     */
    public VideoPrivacy getVideoPrivacy() {
        VideoPrivacy privacy = VideoPrivacy.parse(getRawVideoPrivacy());
        if (privacy == null)
            return VideoPrivacy.Default;

        return privacy;
    }



    /**
     * Set the video privacy value.
     * @param value the value to use for the video privacy
     */
    public void setVideoPrivacy(VideoPrivacy value) {
        this.sharedPreferences.__().edit()
            .putString("videoprivacy_preference", value.toString())
            .commit();
    }



    /**
     * Return the saved privacy password to use when uploading.
     * @return a password
     */
    public String getPrivacyPassword() {
        return this.sharedPreferences.__().getString("privacypassword_preference", "");
    }



    /**
     * Return whether to upgrade the video qualities to 1080p.
     * @return true to upgrade to 1080p, otherwise false
     */
    public boolean getUpgrade1080p() {
        return this.sharedPreferences.__().getBoolean("upgrade1080p_preference", false);
    }



    /**
     * Return whether to show folders or not.
     * @return true if there should be folders, otherwise false
     */
    public boolean getShowFolders() {
        return this.sharedPreferences.__().getBoolean("showfolders_preference", false);
    }



    /**
     * Return whether the camera receiver is enabled or not.
     * @return true if the camera receiver is enabled, otherwise false
     */
    public boolean getCameraReceiverEnabled() {
        return this.sharedPreferences.__().getBoolean("camerareceiver_preference", true);
    }



    private static FirmSet<String> splitted(String str) {
        FirmSet<String> pattern;
        if (str.length() == 0) {
            pattern = new FirmSet<String>();
        }
        else {
            pattern =
                new FirmSet<String>(
                    Sequences.sequence(Strings.split(str, ',')).map(new TrimmingRemapper()));
        }
        return pattern;
    }



    /**
     * Return the pattern to select the camera receiver included folders.
     * @return the pattern to select the camera receiver included folders
     */
    public FirmSet<String> getCameraReceiverIncludedFolders() {
        return splitted(this.sharedPreferences.__().getString("camerareceiver_includedfolders_preference", this.defaultCameraReceiverIncludedFolders));
    }



    /**
     * Return the pattern to select the camera receiver excluded folders.
     * @return the pattern to select the camera receiver excluded folders
     */
    public FirmSet<String> getCameraReceiverExcludedFolders() {
        return splitted(this.sharedPreferences.__().getString("camerareceiver_excludedfolders_preference", ""));
    }



    /**
     * Return whether uploading is restricted to a particular scheduled time
     * window.
     * @return true if uploading is restricted by schedule, otherwise false
     *         if it can occur any time
     */
    public boolean getScheduleEnabled() {
        return this.sharedPreferences.__().getBoolean("schedule_enabled_preference", false);
    }



    /**
     * Return the schedule start and end times for upload scheduling.
     * @return the start and end times for upload scheduling
     */
    public HourlyTimeWindow getScheduleTimeWindow() {
        Calendar start = getTimePreference("schedule_start_preference");
        Calendar finish = getTimePreference("schedule_finish_preference");

        return new HourlyTimeWindow(start, finish);
    }



    @SuppressWarnings("ConstantConditions")
    private Calendar getTimePreference(String key) {
        long timeMillis = this.sharedPreferences.__().getLong(key, this.defaultTime);

        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(timeMillis);

        return c;
    }



    /**
     * Clear the upload schedule time window preferences.
     */
    public void clearScheduleTimeWindow() {
        this.sharedPreferences.__().edit()
            .remove("schedule_start_preference")
            .remove("schedule_finish_preference")
            .commit();
    }



    static class TrimmingRemapper
        implements RemapDelegate<String>
    {
        @Override
        public String call(String original)
            throws Exception
        {
            return original.trim();
        }

    }



    /**
     * Provides a shared preferences implementation that uses the default
     * shared preferences manager for a context.
     */
    class SharedPreferencesProvider
        implements Func<SharedPreferences>
    {
        private final Context context;



        SharedPreferencesProvider(Context context) {
            this.context = context;
        }



        @Override
        public SharedPreferences __() {
            return PreferenceManager.getDefaultSharedPreferences(this.context);
        }

    }

}
