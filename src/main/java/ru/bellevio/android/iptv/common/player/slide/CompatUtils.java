/*
 * Device and locale checks used by the slide panels: API-level flags, a device-model exclusion
 * flag, a right-to-left test and a helper that stops action bar views from taking focus on touch.
 * The static fields are computed once, when the class loads.
 */
package ru.bellevio.android.iptv.common.player.slide;

import android.app.Activity;
import android.os.Build;

import androidx.appcompat.widget.ActionBarContainer;
import androidx.appcompat.widget.Toolbar;
import androidx.core.text.TextUtilsCompat;
import androidx.core.view.ViewCompat;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import ru.bellevio.android.iptv.common.analytics.Analytics;
import ru.net.tritel.tv.R;

public class CompatUtils
{
    /**
     * Each flag ORs in the next higher one, so on API 22 isApi21 and every lower flag are true
     * while isApi23 and above are false.
     */
    public static final boolean isApi26 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    public static final boolean isApi24 = isApi26 || Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    public static final boolean isApi23 = isApi24 || Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    public static final boolean isApi21 = isApi23 || Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    public static final boolean isApi19 = isApi21 || Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    public static final boolean isApi18 = isApi19 || Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    public static final boolean rtlSupported = true;
    public static final boolean touchBlockSupported = true;
    /**
     * True unless Build.MODEL exactly matches, case included, one of the four model names added
     * below.
     */
    public static final boolean notHtcOne;

    static {
        Set<String> htcDeviceBlacklist = new HashSet<>();
        htcDeviceBlacklist.add("HTC One V");
        htcDeviceBlacklist.add("HTC One S");
        htcDeviceBlacklist.add("HTC One X");
        htcDeviceBlacklist.add("HTC One XL");
        notHtcOne = !htcDeviceBlacklist.contains(Build.MODEL);
    }

    /**
     * rtlSupported is constant true, so the result depends only on the default locale, which is
     * read again on every call.
     */
    public static boolean isRtl()
    {
        return rtlSupported &&
                TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) == ViewCompat.LAYOUT_DIRECTION_RTL;
    }

    /**
     * Запрещает панели действий перехватывать фокус при касании экрана.
     */
    public static void disableTouchscreenBlocksFocus(Activity activity)
    {
        // setTouchscreenBlocksFocus exists only from API 21, so older devices skip the body;
        // either view may be missing, and any exception is caught without rethrowing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            try
            {
                Toolbar actionBar = activity.findViewById(R.id.action_bar);
                if (actionBar != null)
                {
                    actionBar.setTouchscreenBlocksFocus(false);
                }
                ActionBarContainer actionBarContainer = activity.findViewById(R.id.action_bar_container);
                if (actionBarContainer != null)
                {
                    actionBarContainer.setTouchscreenBlocksFocus(false);
                }
            }
            catch (Exception ex)
            {
                Analytics.getInstance();
            }
        }
    }
}
