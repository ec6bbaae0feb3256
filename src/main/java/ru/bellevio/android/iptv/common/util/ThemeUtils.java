/*
 * Applies a dark or light variant of one of three styles (normal, no action bar, or no action bar
 * with a transparent status bar) to a Context, based on the stored "active_theme" preference. Each
 * public setter reads the preference through getActiveTheme, then compares it with the dark and
 * light string resources. setTheme only affects views inflated afterwards, so these calls belong
 * before the context builds its layout.
 */
package ru.bellevio.android.iptv.common.util;

import android.content.Context;
import android.preference.PreferenceManager;

import ru.net.tritel.tv.R;

public class ThemeUtils {
    public static final int DEFAULT_THEME = 0;

    /**
     * Falls back to the dark value when the preference has never been stored, so first launch gets
     * the dark styles.
     */
    private static String getActiveTheme(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("active_theme",
                context.getString(R.string.theme_value_dark));
    }

    public static void setNoActionBarTheme(Context context) {
        String activeTheme = getActiveTheme(context);

        // A stored value that matches neither the dark nor the light string leaves the context's
        // current theme unchanged; the other two setters behave the same way.
        if (activeTheme.equals(context.getString(R.string.theme_value_dark))) {
            context.setTheme(R.style.Theme_IPTV_NoActionBar);
        } else if (activeTheme.equals(context.getString(R.string.theme_value_light))) {
            context.setTheme(R.style.Theme_IPTV_Light_NoActionBar);
        }
    }

    public static void setLightOrDarkTheme(Context context) {
        String activeTheme = getActiveTheme(context);

        if (activeTheme.equals(context.getString(R.string.theme_value_dark))) {
            context.setTheme(R.style.Theme_IPTV);
        } else if (activeTheme.equals(context.getString(R.string.theme_value_light))) {
            context.setTheme(R.style.Theme_IPTV_Light);
        }
    }

    public static void setTransparentStatusBarTheme(Context context) {
        String activeTheme = getActiveTheme(context);

        if (activeTheme.equals(context.getString(R.string.theme_value_dark))) {
            context.setTheme(R.style.Theme_IPTV_NoActionBar_TransparentStatusBar);
        } else if (activeTheme.equals(context.getString(R.string.theme_value_light))) {
            context.setTheme(R.style.Theme_IPTV_Light_NoActionBar_TransparentStatusBar);
        }
    }
}
