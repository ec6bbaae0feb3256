/*
 * Reads and writes the user's settings in the default SharedPreferences, with one instance per
 * application context. Defaults are applied here when a key has never been written. Getters read
 * the preferences on every call, so values saved elsewhere are seen at once. Setters use apply,
 * which writes to disk in the background.
 */
package ru.bellevio.android.iptv.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

/**
 * The user's settings, kept in the default SharedPreferences under the keys the settings screen
 * writes.
 */
public class AppSettings {

    public enum ViewMode {Grid, Tile}

    /**
     * What playback does when the player leaves the screen.
     */
    public enum PlaybackMode {DISABLED, AUDIO_ONLY, AUDIO_AND_VIDEO}

    private static AppSettings instance;

    private final Context context;
    private final SharedPreferences prefs;

    private AppSettings(Context context) {
        this.context = context;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static synchronized AppSettings getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new AppSettings(app);
        }
        return instance;
    }

    public ViewMode getViewMode() {
        // The stored string must be an exact constant name such as "Tile"; any other value makes
        // valueOf throw IllegalArgumentException.
        return ViewMode.valueOf(prefs.getString("view_mode", ViewMode.Grid.name()));
    }

    /**
     * Milliseconds between playlist imports; the setting is in hours.
     */
    public long getUpdateInterval() {
        // Hours to milliseconds in long arithmetic: the default 24 gives 86,400,000. The value
        // must be stored as an int, or getInt throws ClassCastException.
        return prefs.getInt("update_interval", 24) * 60L * 60L * 1000L;
    }

    public boolean showChannelNumbers() {
        return prefs.getBoolean("show_channel_numbers", true);
    }

    public PlaybackMode getBackgroundPlaybackMode() {
        // Same rule as the view mode: only DISABLED, AUDIO_ONLY or AUDIO_AND_VIDEO pass valueOf.
        return PlaybackMode.valueOf(prefs.getString("background_playback", PlaybackMode.DISABLED.name()));
    }

    public boolean isVolumeGestureEnabled() {
        return prefs.getBoolean("volume_gesture", true);
    }

    public boolean isBrightnessGestureEnabled() {
        return prefs.getBoolean("brightness_gesture", true);
    }

    /**
     * -1 until a brightness gesture stores one, so the window follows the system.
     */
    public float getBrightness() {
        return prefs.getFloat("brightness", -1f);
    }

    public void setBrightness(float brightness) {
        prefs.edit().putFloat("brightness", brightness).apply();
    }

    public boolean isParentalControlEnabled() {
        return prefs.getBoolean("parental_control_enabled", false);
    }

    public boolean useAllChannelsSource() {
        return prefs.getBoolean("use_all_channels_source", false);
    }

    public boolean isTouchMode() {
        return prefs.getBoolean("touch_mode", true);
    }

    public boolean isShowNoWifiDialog() {
        return prefs.getBoolean("show_no_wifi_dialog", true);
    }

    public void setShowNoWifiDialog(boolean show) {
        prefs.edit().putBoolean("show_no_wifi_dialog", show).apply();
    }

    public boolean isCurrentPlaylistOnly() {
        return prefs.getBoolean("export_current_playlist_only", false);
    }

    public String getExportFolder() {
        // The default is computed from the external storage directory on every call, until
        // setExportFolder saves a folder.
        return prefs.getString("export_folder", Environment.getExternalStorageDirectory().getAbsolutePath());
    }

    public void setExportFolder(String folder) {
        prefs.edit().putString("export_folder", folder).apply();
    }
}
