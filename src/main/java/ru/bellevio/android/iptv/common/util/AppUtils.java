/*
 * Static helpers for file caching, channel icon storage, screen-size and TV checks, thread-tagged
 * logging and HTML text. copyToFile does the byte copy that both cacheUri and cacheChannelIcon
 * depend on. cacheUri writes into a per-source subfolder of the cache directory, while channel
 * icons go to a persistent channel_icons folder that isInChannelIconsDir and clearChannelIcons
 * work on too. The layout checks all come from one 500dp smallest-width threshold, apart from
 * isWideScreen. No instance state is kept beyond a lazily created NumberFormat.
 */
package ru.bellevio.android.iptv.common.util;

import android.app.UiModeManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.URLSpan;
import android.util.Log;
import android.webkit.URLUtil;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.NumberFormat;

import ru.bellevio.android.iptv.common.AppContainer;
import ru.bellevio.android.iptv.common.icons.IconRegistry;
import ru.bellevio.android.iptv.common.player.media.ChannelItem;

public class AppUtils {

    public static Uri copyToFile(@NonNull Context context, Uri source, File target) throws IOException {
        InputStream in = context.getContentResolver().openInputStream(source);

        // The resolver can return null instead of throwing, so that case is turned into the same
        // exception type as a missing source.
        if (in == null)
            throw new FileNotFoundException(source.toString());

        FileOutputStream out;
        try {
            // If the target cannot be opened, the already open input is closed before the error is
            // rethrown, so no stream is leaked.
            out = new FileOutputStream(target);
        } catch (Throwable e) {
            try { in.close(); } catch (IOException ignored) { }
            throw e;
        }

        try {
            byte[] buf = new byte[1024];
            // The loop stops at the first read returning 0 or -1.
            for (int len = in.read(buf); len > 0; len = in.read(buf)) {
                out.write(buf, 0, len);
            }
        } finally {
            // Both streams are closed even when a read or write fails, and close errors are
            // swallowed so they cannot hide the copy error.
            try { in.close(); } catch (IOException ignored) { }

            try { out.close(); } catch (IOException ignored) { }
        }

        return Uri.fromFile(target);
    }

    /**
     * Copies a URI into the cache under its display or path name and returns the local file URI;
     * external cache is preferred, with internal cache as fallback.
     */
    @SuppressWarnings("ResultOfMethodCallIgnored")
    @NonNull
    public static Uri cacheUri(@NonNull Context context, Uri source) throws IOException {
        File cacheDir = context.getExternalCacheDir();
        if (cacheDir == null)
            cacheDir = context.getCacheDir();

        // The subfolder is named after the URI string's hash (possibly negative, such as "-1234"),
        // so sources sharing a file name do not overwrite each other.
        cacheDir = new File(cacheDir, String.valueOf(source.toString().hashCode()));
        if (!cacheDir.exists())
            cacheDir.mkdir();

        ContentResolver contentResolver = context.getContentResolver();
        String name = null;
        if (URLUtil.isContentUrl(source.toString())) {
            Cursor cursor = contentResolver.query(source,
                    new String[]{MediaStore.MediaColumns.DISPLAY_NAME}, null, null, null);
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    name = cursor.getString(
                            cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME));
                }
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        }

        if (name == null)
            name = source.getPath();

        if (null != name) {
            // Keeps only the last path segment, for example "movies/clip.mp4" becomes "clip.mp4".
            int pos = name.lastIndexOf('/');
            if (pos != -1)
                name = name.substring(pos + 1);
        } else
            name = "";

        File file = new File(cacheDir, name);
        // A trailing separator is added so that only files strictly inside the folder pass; an
        // empty name resolves to the folder itself and fails, as does a name like ".." that leads
        // outside.
        String dirPath = cacheDir.getCanonicalPath() + File.separator;
        if (!file.getCanonicalPath().startsWith(dirPath))
            throw new FileNotFoundException(file.getPath());

        return copyToFile(context, source, file);
    }

    /**
     * Returns the icons folder in the external or internal cache and creates it if needed; an
     * older "image" folder found next to it is handed to a background DeleteDirThread.
     */
    public static File getIconsDir(@NonNull Context context) {
        File dir = context.getExternalCacheDir();
        if (dir == null)
            dir = context.getCacheDir();

        File oldDir = new File(dir, "image");
        if (oldDir.exists()) {
            Thread thread = new DeleteDirThread("deleteOldIconsDir", oldDir);
            thread.start();
        }

        dir = new File(dir, "icons");
        if (!dir.exists())
            dir.mkdirs();

        return dir;
    }

    /**
     * Created on first use with the default locale at that moment and reused afterwards.
     */
    private static NumberFormat numberFormat;

    /**
     * Formats the number with locale grouping before the label, for example 1234 and "News" give
     * "1,234. News" in an English locale.
     */
    public static String numberedLabel(int number, String label) {
        StringBuilder sb = new StringBuilder();
        if (numberFormat == null)
            numberFormat = NumberFormat.getInstance();


        sb.append(numberFormat.format(number)).append(". ").append(label);
        return sb.toString();
    }

    public static boolean isTvMode(@NonNull Context context) {
        return ((UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE))
                .getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    /**
     * Prefixes the current thread name, for example "[main] started", so the log helpers below
     * show which thread logged.
     */
    private static String withThreadName(String message) {
        return "[" + Thread.currentThread().getName() + "] " + message;
    }

    public static int debug(String tag, String message) {
        return Log.d(tag, withThreadName(message));
    }

    public static int debug(String tag, String message, Throwable tr) {
        return Log.d(tag, withThreadName(message), tr);
    }

    public static int warn(String tag, String message) {
        return Log.w(tag, withThreadName(message));
    }

    public static int warn(String tag, String message, Throwable tr) {
        return Log.w(tag, withThreadName(message), tr);
    }

    /**
     * Copies an icon into the persistent channel icon folder and registers the copy with
     * IconRegistry. The name is prefixed with the owner id, for example owner "42" and "logo.png"
     * give "42_logo.png".
     */
    @NonNull
    public static Uri cacheChannelIcon(@NonNull Context context, Uri source, String iconFile) throws IOException {

        AppContainer container = AppContainer.getInstance();
        String ownerId = container.getOwner().getId();

        String targetName = ownerId + "_" + iconFile;
        File targetDir = getChannelIconsDir(context);
        File targetFile = new File(targetDir, targetName);

        Uri cached = copyToFile(context, source, targetFile);
        IconRegistry.getInstance(context).register(cached);

        return cached;
    }

    /**
     * Uses external files storage with internal storage as fallback, unlike the cache-based
     * folders above, and creates only the last folder level.
     */
    @NonNull
    private static File getChannelIconsDir(Context context) {
        File dir = context.getExternalFilesDir(null);
        if (dir == null)
            dir = context.getFilesDir();

        File result = new File(dir, "channel_icons");
        if (!result.exists())
            result.mkdir();
        return result;
    }

    public static String getChannelTitle(Context context, ChannelItem channel) {

        return AppSettings.getInstance(context).showChannelNumbers() ?
                AppUtils.numberedLabel(channel.getNumber(), channel.getName()) :
                channel.getName();
    }

    /**
     * True for file URLs at any depth under the channel icon folder. Comparison uses File.equals
     * on paths, so a differently spelled path to the same place does not match.
     */
    public static boolean isInChannelIconsDir(Context context, String url) {

        if (!URLUtil.isFileUrl(url))
            return false;

        File iconsDir = getChannelIconsDir(context);

        String path = Uri.parse(url).getPath();
        if (path == null)
            return false;

        File dir = new File(path);
        // Walks up one parent at a time until a match or until the root's parent, null, ends the
        // loop.
        do {
            dir = dir.getParentFile();
            if (iconsDir.equals(dir))
                return true;
        } while (dir != null);
        return false;
    }

    private static boolean isNarrowScreen(Context context) {
        // Uses the smallest width, so the result does not change with rotation.
        return context.getResources().getConfiguration().smallestScreenWidthDp <= 500;
    }

    public static boolean supportsPictureInPicture(Context context) {
        int api = Build.VERSION.SDK_INT;

        // App-level picture-in-picture needs API 26 or later plus the system feature.
        boolean appLevel =
                api >= Build.VERSION_CODES.O &&
                context.getPackageManager() != null &&
                context.getPackageManager().hasSystemFeature("android.software.picture_in_picture");

        // Since && binds tighter than ||, the second branch is TV mode on API 24 or later.
        return appLevel || api >= Build.VERSION_CODES.N && AppUtils.isTvMode(context);
    }

    /**
     * @return Tablet layout for tablet and large screens and phone layout for the rest.
     */
    public static boolean usesTabletLayout(Context context) {
        return !isNarrowScreen(context);
    }

    /**
     * Whether playback may stop when the player screen goes: true unless the settings keep it
     * playing in the background.
     */
    public static boolean canStopInBackground(Context context) {
        return AppSettings.getInstance(context).getBackgroundPlaybackMode() == AppSettings.PlaybackMode.DISABLED;
    }

    public static boolean isWideScreen(Context context) {
        // Unlike the layout checks, this uses the current width, so a rotated phone can be wide
        // and still use the phone layout.
        return context.getResources().getConfiguration().screenWidthDp >= 600;
    }

    /**
     * @return True for small screens.
     * @see #usesTabletLayout(Context)
     */
    public static boolean usesPhoneLayout(Context context) {
        return isNarrowScreen(context);
    }

    /**
     * Use more compact layout on narrow screens.
     */
    public static boolean usesCompactLayout(Context context) {
        return isNarrowScreen(context);
    }

    public static boolean usesWideLayout(Context context) {
        return !isNarrowScreen(context);
    }

    /**
     * Deletes only direct children of the folder; a non-empty subfolder stays, and a folder that
     * cannot be listed is skipped.
     */
    public static void clearChannelIcons(Context context) {
        File channelIconsDir = getChannelIconsDir(context);
        File[] children = channelIconsDir.listFiles();
        if (children != null)
            for (File child : children)
                //noinspection ResultOfMethodCallIgnored
                child.delete();
    }

    public static CharSequence htmlToText(String html) {
        // On API 23 and later the parsed text is returned unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Html.fromHtml(html);
        } else {
            SpannableString spannableString = new SpannableString(
                    Html.fromHtml(html));

            int end = spannableString.length();
            // The span array is taken once, so replacing spans inside the loop does not affect the
            // iteration.
            URLSpan[] spans = spannableString.getSpans(0, end, URLSpan.class);

            for (URLSpan span : spans) {
                int start = spannableString.getSpanStart(span);
                end = spannableString.getSpanEnd(span);
                int flags = spannableString.getSpanFlags(span);
                spannableString.removeSpan(span);
                // Each link keeps its URL, range and flags but becomes a
                // UrlHelper.DefensiveURLSpan.
                spannableString.setSpan(new UrlHelper.DefensiveURLSpan(span.getURL()), start, end, flags);
            }

            return spannableString;
        }
    }
}
