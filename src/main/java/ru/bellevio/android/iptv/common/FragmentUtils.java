/*
 * Static helpers for screens that cannot be instantiated. getCurrentPlaylistId reads the stored
 * active playlist URL and queries the playlists provider for the matching row. The remaining
 * helpers each stand alone: showing a dialog fragment with or without allowing state loss, setting
 * the window's brightness, formatting a percentage, testing for an absolute file path, parsing an
 * address that must carry a scheme, and showing a toast.
 */
package ru.bellevio.android.iptv.common;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Locale;

import ru.bellevio.android.iptv.common.provider.IptvUris;
import ru.bellevio.android.iptv.common.provider.PlaylistPreferences;

public final class FragmentUtils {

    /**
     * Private so the class is used only through its static methods.
     */
    private FragmentUtils() {
    }

    /**
     * The id of the active playlist's row, or 0 while it has none.
     */
    public static long getCurrentPlaylistId(Context context) {
        String url = PlaylistPreferences.getInstance(context).getActivePlaylistUrl();
        // With no active playlist the provider is not queried at all.
        if (url == null) {
            return 0;
        }
        // try-with-resources closes the cursor on every path, including the early return. Only the
        // first row's _id is used if several rows share the URL.
        try (Cursor cursor = context.getContentResolver().query(IptvUris.get().playlistsUri(),
                new String[]{"_id"}, "playlist_url=?", new String[]{url}, null)) {
            // A null cursor and an empty result both give 0, the same value as having no playlist.
            return cursor != null && cursor.moveToFirst() ? cursor.getLong(0) : 0;
        }
    }

    public static void showDialog(FragmentManager manager, DialogFragment dialog, boolean allowStateLoss, String tag) {
        if (allowStateLoss) {
            // commitAllowingStateLoss still commits after the host's state has been saved, where
            // show would throw IllegalStateException. The dialog may then be missing after the
            // screen is restored.
            manager.beginTransaction().add(dialog, tag).commitAllowingStateLoss();
        } else {
            dialog.show(manager, tag);
        }
    }

    public static void applyBrightness(Activity activity, float brightness) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        // The value is passed as is: 0 to 1 sets a fixed level, and a negative value such as -1
        // follows the system setting again.
        params.screenBrightness = brightness;
        // Editing the returned attributes changes nothing until they are set back on the window.
        activity.getWindow().setAttributes(params);
    }

    public static String formatPercent(int percent) {
        // For example, 42 becomes "42%". The default locale also decides which digits are used.
        return String.format(Locale.getDefault(), "%d%%", percent);
    }

    public static boolean isFilePath(String url) {
        return url != null && url.startsWith("/");
    }

    /**
     * An address without a scheme is not one the app can open.
     */
    public static URI toUri(String url) throws URISyntaxException {
        // Malformed input throws here, and a null url throws NullPointerException.
        URI uri = new URI(url);
        // A relative string such as "live/stream.m3u8" parses but has no scheme, so it is rejected
        // the same way as malformed input.
        if (uri.getScheme() == null) {
            throw new URISyntaxException(url, "No scheme");
        }
        return uri;
    }

    public static void showToast(Context context, int messageRes, int duration) {
        Toast.makeText(context, messageRes, duration).show();
    }
}
