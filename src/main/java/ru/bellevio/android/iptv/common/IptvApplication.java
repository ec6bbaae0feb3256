/*
 * Application subclass that the rest of the app reaches through get. onCreate initialises
 * AppContainer first, then binds the playback service to the application, and then starts the
 * import service. attachBaseContext wraps the base context with the chosen locale before anything
 * else reads resources. The remaining methods hand WorkManager its configuration and tell other
 * code which screens and preference XML to use.
 */
package ru.bellevio.android.iptv.common;

import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;

import ru.bellevio.android.iptv.common.loader.ImportService;
import ru.bellevio.android.iptv.common.player.PlaybackServiceBinder;
import ru.bellevio.android.iptv.common.preference.SettingsActivity;
import ru.bellevio.android.iptv.common.util.LocaleUtils;
import ru.net.tritel.tv.R;

/**
 * The app: names its screens and preference files, and at start binds the playback service,
 * sets WorkManager up and starts watching the channels for guide sources.
 */
public class IptvApplication extends Application implements androidx.work.Configuration.Provider {

    /**
     * The cast fails with ClassCastException if the application context is not an IptvApplication.
     */
    public static IptvApplication get(Context context) {
        return (IptvApplication) context.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs before the service binding and the import start below, so both come after it.
        AppContainer.getInstance().init(this);
        PlaybackServiceBinder.bindToApplication(this);
        ImportService.getInstance(this).start();
    }

    @Override
    protected void attachBaseContext(Context base) {
        // The wrapping happens before super stores the context, so every resource lookup through
        // the application uses the wrapped locale.
        super.attachBaseContext(LocaleUtils.wrapContext(base, base.getResources().getConfiguration()));
    }

    @NonNull
    @Override
    public androidx.work.Configuration getWorkManagerConfiguration() {
        // Named, as Robolectric leaves the application's process name unset and WorkManager would
        // then run no work in this process.
        return new androidx.work.Configuration.Builder().setDefaultProcessName(getPackageName()).build();
    }

    /**
     * Public and not final, so a subclass can name other screens or preference files.
     */
    public Class<?> getActivityClass() {
        return MainActivity.class;
    }

    public Class<?> getSettingsActivity() {
        return SettingsActivity.class;
    }

    public int getAccessControlPreferencesResId() {
        return R.xml.access_control_preferences;
    }

    public int getParentalControlPreferencesResId() {
        return R.xml.parental_control_preferences;
    }
}
