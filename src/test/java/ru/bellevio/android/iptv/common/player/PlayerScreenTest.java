/*
 * Robolectric tests of the playback screen, run against a real playlist and guide that
 * DataTestSupport serves locally. setUp builds the world every test relies on: a guide with two
 * programmes for channel "one", and a two-channel playlist linked to that guide. It then loads the
 * playlist, waits for the guide and the PlaybackService, opens the screen on "1. One" and waits
 * until it is PLAYING. Each test then drives that running screen with clicks, swipes, key presses
 * or menu items, and checks the shared service or the views. tearDown cancels the process-wide
 * SleepTimer so a timer started by one test cannot carry into the next.
 */
package ru.bellevio.android.iptv.common.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.bellevio.android.iptv.common.loader.DataTestSupport.await;
import static ru.bellevio.android.iptv.common.player.PlaybackServiceTest.field;

import android.app.Application;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import lib.iptv.data.core.tvg.TvgUpdateInfo;
import ru.bellevio.android.iptv.common.loader.DataTestSupport;
import ru.bellevio.android.iptv.common.player.sleep.SleepTimer;
import ru.bellevio.android.iptv.common.util.AppSettings;
import ru.bellevio.android.iptv.common.widget.SelectableNumberPicker;
import ru.net.tritel.tv.R;

@RunWith(RobolectricTestRunner.class)
public class PlayerScreenTest {

    /**
     * One hour in milliseconds; a one-hour programme also makes this the seek bar's maximum.
     */
    private static final long HOUR = 3600_000L;

    private final Application app = RuntimeEnvironment.getApplication();
    /** The current programme started half an hour ago, so a seek into it lies in the past. */
    private final long hour = (System.currentTimeMillis() - HOUR / 2) / 1000 * 1000;
    private DataTestSupport data;
    private PlaybackService service;
    private ActivityController<VideoActivity> controller;
    private VideoActivity screen;

    @Before
    public void setUp() throws Exception {
        data = new DataTestSupport(app);
        // "One Before" covers the hour before `hour` and "One Now" the hour after it. Since `hour`
        // is half an hour ago, "One Now" is the programme on air.
        data.serve("/guide.xml", "<tv><channel id=\"one\"><display-name>One</display-name></channel>\n"
                + DataTestSupport.programme("one", hour - HOUR, hour, "One Before")
                + DataTestSupport.programme("one", hour, hour + HOUR, "One Now") + "</tv>");
        data.serve("/one", "live stream");
        data.serve("/two", "second stream");
        // Only channel One carries tvg-id and a shift catchup of three days, so only it has a
        // guide and can play from the archive. Two is there to be the next channel.
        data.serve("/list.m3u", "#EXTM3U url-tvg=\"" + data.url("/guide.xml") + "\"\n"
                + "#EXTINF:-1 tvg-id=\"one\" catchup=\"shift\" catchup-days=\"3\" group-title=\"News\",One\n"
                + data.url("/one") + "\n#EXTINF:-1 group-title=\"News\",Two\n" + data.url("/two") + "\n");
        data.load(data.url("/list.m3u"), true);
        // Wait for the guide's update record, so programme titles exist before the screen asks for
        // them.
        await(() -> TvgUpdateInfo.get(app, data.url("/guide.xml")) != null);
        // The service is bound asynchronously, so it may still be null right after loading.
        await(() -> PlaybackServiceBinder.getService() != null);
        service = PlaybackServiceBinder.getService();
        controller = PlaybackServiceTest.play("1. One");
        screen = controller.get();
        // Every test starts from a channel that is already playing; otherwise seeks and channel
        // switches would race the first start.
        await(() -> service.getPlaybackState() == PlaybackState.PLAYING);
    }

    @After
    public void tearDown() {
        // SleepTimer.instance is a static shared by all tests, so a timer left running would leak
        // into the next one.
        SleepTimer.instance.cancel();
        data.stop();
    }

    /**
     * Reads a TextView's current text by id; the cast fails if the id names another kind of view.
     */
    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTitleProgrammeAndLiveProgress() {
        await(() -> "One Now".equals(text(R.id.program_title)));
        assertEquals("1. One", text(R.id.channel_title));
        SeekBar bar = screen.findViewById(R.id.seek_bar);
        // The bar appears once the programme is known, and its maximum is the programme's length
        // in ms: 3,600,000 for this one-hour slot.
        await(() -> bar.getVisibility() == View.VISIBLE && bar.getMax() == (int) HOUR);
        // The start label is the programme start formatted as HH:mm in the default locale.
        assertEquals(new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(hour)), text(R.id.progress_start));

        // Closed, the screen lets go of the engine's dialogs; opened again, it gets them back.
        controller.pause().stop().destroy();
        // Reads the static "callbacks" field of libvlc's Dialog through reflection; once the
        // screen is destroyed it must be null.
        await(() -> field(org.videolan.libvlc.Dialog.class, null, "callbacks") == null);
        screen = PlaybackServiceTest.play("1. One").get();
        // After the screen reopens, the static callbacks must be the very object held in the
        // player's dialogCallbacks field.
        await(() -> "1. One".equals(text(R.id.channel_title)) && field(org.videolan.libvlc.Dialog.class, null, "callbacks")
                == field(ru.bellevio.android.iptv.common.player.libvlc.VlcPlayer.class, service.player, "dialogCallbacks"));
    }

    /** Seeking back along the programme plays the archive from the chosen time. */
    @Test
    public void seekingBackPlaysArchive() {
        await(() -> ((SeekBar) screen.findViewById(R.id.seek_bar)).getMax() == (int) HOUR);
        MediaControllerView view = screen.findViewById(R.id.media_controller);
        // Ten minutes into a programme that began thirty minutes ago is twenty minutes in the
        // past, so the channel must switch to the archive.
        view.seekTo(10 * 60_000);
        await(() -> service.getChannel().getCatchupOptions().isArchive());
        // The archive position is the programme start plus the offset: hour + 600,000 ms.
        assertEquals(hour + 10 * 60_000, service.getChannel().getCatchupOptions().getPositionTime());
        assertEquals("One Now", service.getChannel().getCatchupOptions().getProgram().getTitle());
        await(() -> service.getPlaybackState() == PlaybackState.PLAYING);
        // The bar now follows the archive's position in the programme, not the clock.
        SeekBar bar = screen.findViewById(R.id.seek_bar);
        // The archive keeps playing, so the bar is allowed to drift up to 5 s past the 600,000 ms
        // seek point.
        await(() -> Math.abs(bar.getProgress() - 10 * 60_000) < 5000);
    }

    /**
     * Sends down, move and up events 0, 50 and 60 ms apart, then idles the main looper so any
     * handlers the gesture posted run before the caller asserts.
     */
    private void swipe(float x0, float y0, float x1, float y1) {
        View video = screen.findViewById(R.id.video_container);
        long t = SystemClock.uptimeMillis();
        video.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        video.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x1, y1, 0));
        video.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x1, y1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Up on the right raises the volume, up on the left the brightness (kept in the settings and
     * shown in percent); a short swipe or one in the middle does nothing.
     */
    @Test
    public void gesturesChangeVolumeAndBrightness() {
        // Gestures are placed as fractions of the display, so they hit the same zone whatever the
        // screen size.
        int width = app.getResources().getDisplayMetrics().widthPixels;
        int height = app.getResources().getDisplayMetrics().heightPixels;
        AudioManager audio = (AudioManager) app.getSystemService(android.content.Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        // On the right edge at 90% of the width, up by 40% of the height. The 10 px sideways move
        // keeps the swipe mostly vertical.
        swipe(width * 0.9f, height * 0.8f, width * 0.9f + 10, height * 0.4f);
        await(() -> audio.getStreamVolume(AudioManager.STREAM_MUSIC) > 3);

        // On the left edge at 10% of the width, up by 20% of the height; the following lines check
        // the new brightness.
        swipe(width * 0.1f, height * 0.8f, width * 0.1f + 10, height * 0.6f);
        float brightness = AppSettings.getInstance(app).getBrightness();
        assertEquals(0.8f, brightness, 0.05f);
        // The brightness is both saved in AppSettings and applied to the window.
        assertEquals(brightness, screen.getWindow().getAttributes().screenBrightness, 0.001f);
        // The overlay shows the label, a newline and the rounded percent, so 0.8 reads as "80%".
        assertEquals(app.getString(R.string.brightness) + "\n" + Math.round(brightness * 100) + "%", text(R.id.gesture_info));

        // A swipe in the middle of the screen and a 4%-of-height swipe on the left are both
        // expected to leave the saved brightness as it was.
        swipe(width * 0.5f, height * 0.8f, width * 0.5f + 10, height * 0.4f);
        swipe(width * 0.1f, height * 0.8f, width * 0.1f + 1, height * 0.76f);
        assertEquals(brightness, AppSettings.getInstance(app).getBrightness(), 0.0001f);

        // Right to left on the right side: the next channel.
        swipe(width * 0.95f, height * 0.5f, width * 0.6f, height * 0.5f + 10);
        // Two follows One in the playlist, so a leftward swipe moves to it.
        await(() -> "Two".equals(service.getChannel().getName()));
    }

    /** The channel panel slides in, and a pick in it plays that channel. */
    @Test
    public void channelPanelPickPlaysIt() {
        screen.findViewById(R.id.channels_button).performClick();
        // Advancing the clock by a second lets the panel's slide-in run before its visibility is
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        View panel = screen.findViewById(R.id.panels);
        assertEquals(View.VISIBLE, panel.getVisibility());
        ListView channels = screen.findViewById(R.id.channels_list);
        // The list fills asynchronously; position 1 is Two.
        await(() -> channels.getAdapter().getCount() == 2);
        // Clicks through the ListView's item-click path with no row view and id 0.
        channels.performItemClick(null, 1, 0);
        await(() -> "Two".equals(service.getChannel().getName()) && service.getPlaybackState() == PlaybackState.PLAYING);
    }

    @Test
    public void scheduleListsProgrammes() {
        // The schedule dialog appears only after the main looper runs what the menu handler
        // posted.
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.menu_schedule));
        shadowOf(Looper.getMainLooper()).idle();
        ListView rows = findList(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // Rows come in guide order, each ending with its programme title.
        assertTrue(String.valueOf(rows.getAdapter().getItem(0)).endsWith("One Before"));
        assertTrue(String.valueOf(rows.getAdapter().getItem(1)).endsWith("One Now"));
    }

    /**
     * Searches the view tree depth first and returns the first ListView it finds, or null if there
     * is none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Steps a picker down (up in value) as the remote's keys do once it is selected. */
    private static void press(SelectableNumberPicker picker, int times) {
        // The picker reacts to the D-pad only while it is selected.
        picker.setSelected(true);
        for (int i = 0; i < times; i++) {
            picker.onKeyDown(android.view.KeyEvent.KEYCODE_DPAD_DOWN,
                    new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_DPAD_DOWN));
        }
        // Assumes the picker starts at 0, so its value equals the number of presses; for the
        // minutes picker that value is an index, not minutes.
        assertEquals(times, picker.getValue());
    }

    private android.app.Dialog openSleepTimer() {
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.menu_sleep_timer));
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    /** Opens the dialog, checks its prefilled hours and minutes' index and starts it unchanged. */
    private void startPrefilledSleepTimer(int hours, int minutesIndex) {
        android.app.Dialog dialog = openSleepTimer();
        assertEquals(hours, ((SelectableNumberPicker) dialog.findViewById(R.id.hours_picker)).getValue());
        assertEquals(minutesIndex, ((SelectableNumberPicker) dialog.findViewById(R.id.minutes_picker)).getValue());
        // Each minutes index is five minutes, so hours 1 and index 7 give 60 + 35 = 95 minutes.
        startSleepTimer(dialog, hours * 60 + minutesIndex * 5);
    }

    /** Starts the dialog's timer; checks that it runs the given minutes. */
    private static void startSleepTimer(android.app.Dialog dialog, int minutes) {
        dialog.findViewById(R.id.start_button).performClick();
        long left = SleepTimer.instance.getRemainingSeconds();
        // The timer has counted down a little by now, so the check allows up to a minute less. For
        // 95 minutes: 5640 < left ≤ 5700. The message shows the actual value if it fails.
        assertTrue(String.valueOf(left), left > (minutes - 1) * 60 && left <= minutes * 60);
    }

    /**
     * 1 h 35 min runs the timer for 95 minutes; the dialog opens prefilled and Start unchanged runs
     * the time shown, also where the minutes left round up to the next hour; Stop cancels it.
     */
    @Test
    public void sleepTimerStartsPrefillsAndStops() {
        android.app.Dialog dialog = openSleepTimer();
        // One hour plus minutes index 7 makes 95 minutes.
        press(dialog.findViewById(R.id.hours_picker), 1);
        press(dialog.findViewById(R.id.minutes_picker), 7);
        startSleepTimer(dialog, 95);

        // Reopened, the dialog rounds the seconds left (just under 95 minutes) up to 1 h and index
        // 7. Starting again unchanged runs the same 95 minutes.
        startPrefilledSleepTimer(1, 7);
        openSleepTimer().findViewById(R.id.stop_button).performClick();
        assertEquals(0, SleepTimer.instance.getRemainingSeconds());

        // 59 min 59 s left shows as 1 h 0 min.
        dialog = openSleepTimer();
        // Only the hours picker is moved, so the timer runs exactly 60 minutes. The seconds left
        // then round up to a full hour on reopening, not to 0 h 55 min.
        press(dialog.findViewById(R.id.hours_picker), 1);
        startSleepTimer(dialog, 60);
        startPrefilledSleepTimer(1, 0);
    }
}
