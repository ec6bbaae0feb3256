/*
 * Drives the real MainActivity under Robolectric from stored settings to a settled screen. It
 * writes the playlist and view mode preferences and fakes a connected network. It then polls until
 * channels or a status appear and no WorkManager work is pending. Finally it prints the status,
 * categories and channels and renders the decor view to a bitmap.
 */
package ru.bellevio.android.iptv.common;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkQuery;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.Arrays;

import ru.net.tritel.tv.R;

/**
 * Starts the app from its launcher on a playlist, as a user who set it in the settings would:
 * waits for the import and the guide download, prints what the screen shows and writes a PNG
 * screenshot. Run on its own (its name is not one `mvn test` picks):
 * {@code mvn -B -q test -Dtest=AppStart -Dplaylist=<url-or-file> -Dsurefire.failIfNoSpecifiedTests=false}
 * with optional {@code -Dview_mode=Tile} and {@code -Dscreenshot=<file.png>} (default
 * target/screenshot.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land")
public class AppStart {

    @Test
    public void start() throws Exception {
        String playlist = System.getProperty("playlist");
        if (playlist == null) {
            throw new IllegalArgumentException("Name the playlist: -Dplaylist=<url or file>");
        }
        // An existing local file is stored as an absolute path; anything else, such as a URL, is
        // stored as given.
        if (new File(playlist).exists()) {
            playlist = new File(playlist).getAbsolutePath();
        }
        Context context = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the activity built below already reads these values.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("playlist_url", playlist)
                .putString("view_mode", System.getProperty("view_mode", "Grid"))
                .commit();
        // The host is on a wired network.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_ETHERNET,
                        0, true, NetworkInfo.State.CONNECTED));

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView status = activity.findViewById(R.id.status);
        WorkQuery pending = WorkQuery.Builder.fromStates(Arrays.asList(WorkInfo.State.ENQUEUED,
                WorkInfo.State.RUNNING)).build();
        // Runs at most 600 rounds. Each round advances the main looper's clock by 100 ms and
        // sleeps 100 ms of real time for background threads, so the wait ends after about 2
        // minutes and the test carries on.
        for (int i = 0; i < 600; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // A non-empty status text also counts, so a failed import ends the wait instead of
            // running out the rounds.
            boolean imported = !MainActivityTest.channels(activity).isEmpty() || status.getText().length() > 0;
            if (imported && WorkManager.getInstance(context).getWorkInfos(pending).get().isEmpty()) {
                break;
            }
            Thread.sleep(100);
        }
        // One more second of looper time lets UI updates posted after the last work land.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        System.out.println("Status: " + status.getText());
        System.out.println("Categories: " + MainActivityTest.categories(activity));
        System.out.println("Channels: " + MainActivityTest.channels(activity));

        View screen = activity.getWindow().getDecorView();
        // NATIVE graphics mode makes draw produce real pixels. The bitmap takes the decor view's
        // laid-out size, which the qualifiers set.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File file = new File(System.getProperty("screenshot", "target/screenshot.png")).getAbsoluteFile();
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file);
    }
}
