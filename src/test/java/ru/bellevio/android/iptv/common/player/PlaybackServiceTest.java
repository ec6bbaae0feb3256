/*
 * Robolectric tests of PlaybackService driven as a user would. setUp serves an HLS master playlist
 * with two audio renditions for One, plain bytes for Two and nothing for Dead, imports them as a
 * playlist and waits for the service to become available. play() clicks a channel on
 * MainActivity's list and builds VideoActivity from the intent that the click started. The tests
 * observe the service through the states its listener records, its foreground notification,
 * per-channel preferences, the request headers that DataTestSupport records and, by reflection,
 * private fields of the notifier and the player.
 */
package ru.bellevio.android.iptv.common.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.bellevio.android.iptv.common.loader.DataTestSupport.await;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.videolan.libvlc.MediaPlayer;

import javax.imageio.ImageIO;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import ru.bellevio.android.iptv.common.MainActivity;
import ru.bellevio.android.iptv.common.MainActivityTest;
import ru.bellevio.android.iptv.common.chromecast.ChromecastService;
import ru.bellevio.android.iptv.common.loader.DataTestSupport;
import ru.bellevio.android.iptv.common.player.libvlc.VlcPlayer;
import ru.bellevio.android.iptv.common.player.media.ChannelItem;
import ru.bellevio.android.iptv.common.provider.ChannelPreferences;
import ru.net.tritel.tv.R;

@RunWith(RobolectricTestRunner.class)
public class PlaybackServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private DataTestSupport data;
    private PlaybackService service;
    private final List<PlaybackState> states = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        data = new DataTestSupport(app);
        // English is the default audio rendition and Russian the second; one video variant points
        // to low.m3u8.
        data.serve("/one/index.m3u8", "#EXTM3U\n"
                + "#EXT-X-MEDIA:TYPE=AUDIO,GROUP-ID=\"a\",NAME=\"English\",DEFAULT=YES,URI=\"en.m3u8\"\n"
                + "#EXT-X-MEDIA:TYPE=AUDIO,GROUP-ID=\"a\",NAME=\"Russian\",URI=\"ru.m3u8\"\n"
                + "#EXT-X-STREAM-INF:BANDWIDTH=800000,RESOLUTION=640x360,AUDIO=\"a\"\nlow.m3u8\n");
        data.serve("/one/low.m3u8", "#EXTM3U\n#EXT-X-TARGETDURATION:10\n#EXTINF:10,\nseg1.ts\n");
        data.serve("/two", "stream bytes");
        // Only One carries the user-agent and referrer options. The icon paths have no files
        // unless a test adds them, and Dead's address /missing always gets a 404.
        data.serve("/list.m3u", "#EXTM3U\n"
                + "#EXTINF:-1 group-title=\"News\" tvg-logo=\"" + data.url("/one.png") + "\",One\n#EXTVLCOPT:http-user-agent=Agent/1\n"
                + "#EXTVLCOPT:http-referrer=http://127.0.0.1:1/ref\n" + data.url("/one/index.m3u8") + "\n"
                + "#EXTINF:-1 group-title=\"News\" tvg-logo=\"" + data.url("/two.png") + "\",Two\n" + data.url("/two") + "\n"
                + "#EXTINF:-1 group-title=\"Kids\",Dead\n" + data.url("/missing") + "\n");
        data.load(data.url("/list.m3u"), true);
        // The service is created in the background, so its static instance has to be polled for.
        await(() -> PlaybackServiceBinder.getService() != null);
        service = PlaybackServiceBinder.getService();
        // Every state the service reports is appended, so a test can check states passed through,
        // such as LOADING.
        service.addListener(states::add);
    }

    @After
    public void tearDown() {
        data.stop();
    }

    /**
     * Clicks the channel on the main screen as it is listed there (number and name), as a user
     * does, and opens the player screen it starts.
     */
    static ActivityController<VideoActivity> play(String listed) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The channel list fills in asynchronously, so the test waits for the listed entry before
        // clicking it.
        await(() -> MainActivityTest.channels(main).contains(listed));
        MainActivityTest.channel(main, listed).performClick();
        // The intent the click started is given to VideoActivity, whose setup() runs create, start
        // and resume.
        return Robolectric.buildActivity(VideoActivity.class, shadowOf(main).getNextStartedActivity()).setup();
    }

    /** Reads a private field of the owner (null for a static one) by reflection. */
    static Object field(Class<?> type, Object owner, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            // For a static field the owner is null, which Field.get ignores.
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private String notificationTitle() {
        Notification n = shadowOf(service).getLastForegroundNotification();
        // The title is null both when no foreground notification was posted and when the
        // foreground state has ended.
        return n == null || shadowOf(service).isForegroundStopped() ? null
                : String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    /** Without Google Play services the cast framework cannot start: nothing is cast, and the
     * channel plays here. */
    @Test
    public void playsChannelFromPlayerScreenWithNotification() {
        play("1. One");
        await(() -> service.getPlaybackState() == PlaybackState.PLAYING);
        assertFalse(ChromecastService.getInstance(app).isConnected());
        assertFalse(ChromecastService.getInstance(app).isCasting());
        assertTrue(service.player instanceof VlcPlayer);
        assertTrue(states.contains(PlaybackState.LOADING));
        assertEquals("One", service.getChannel().getName());
        // The server saw One's #EXTVLCOPT user agent and referrer on the HLS request.
        assertEquals("Agent/1|http://127.0.0.1:1/ref", data.headers.get("/one/index.m3u8"));
        await(() -> "1. One".equals(notificationTitle()));
    }

    private void action(PlaybackService.Action action) {
        // The action travels as the intent action's enum name, the way a notification button would
        // deliver it.
        service.onStartCommand(new Intent(app, PlaybackService.class).setAction(action.name()), 0, 1);
    }

    @Test
    public void notificationActionsAndTracksAct() {
        ActivityController<VideoActivity> screen = play("1. One");
        await(() -> service.getPlaybackState() == PlaybackState.PLAYING);
        ChannelItem one = service.getChannel();
        action(PlaybackService.Action.PAUSE);
        await(() -> service.getPlaybackState() == PlaybackState.PAUSED);
        action(PlaybackService.Action.PLAY);
        await(() -> service.getPlaybackState() == PlaybackState.PLAYING);

        // English (the default rendition) is playing; the next is Russian, kept for the channel.
        screen.get().getControls().cycleAudioTrack();
        ChannelPreferences prefs = new ChannelPreferences(app);
        // Index 1, the Russian rendition, is stored for One's channel id.
        await(() -> prefs.getInt(one.getId(), "audio_track", -1) == 1);
        assertEquals(1, service.getChannel().getTrackSettings().getAudioTrack());
        // The cycle wraps: after the last track comes the first.
        screen.get().getControls().cycleAudioTrack();
        await(() -> prefs.getInt(one.getId(), "audio_track", -1) == 0);

        // NEXT moves to the next channel in list order, Two; PREV goes back to One.
        action(PlaybackService.Action.NEXT);
        await(() -> "Two".equals(service.getChannel().getName()) && service.getPlaybackState() == PlaybackState.PLAYING);
        await(() -> "2. Two".equals(notificationTitle()));
        action(PlaybackService.Action.PREV);
        await(() -> "One".equals(service.getChannel().getName()));

        action(PlaybackService.Action.STOP);
        // STOP ends the foreground state, so notificationTitle() turns null.
        await(() -> service.getPlaybackState() == PlaybackState.STOPPED && notificationTitle() == null);
    }

    /** A blank PNG image, width pixels wide. */
    private static byte[] png(int width) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The image is one pixel high; its width tells whose icon the notification shows: 2 for
        // One, 3 for Two.
        ImageIO.write(new BufferedImage(width, 1, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    /**
     * The notification shows the playing channel's icon, also when the previous channel's icon
     * arrives after the switch was shown and before the new icon was asked for.
     */
    @Test
    public void notificationIconFollowsTheChannelWhileAnEarlierIconLoads() throws Exception {
        data.files.put("/one.png", png(2));
        data.files.put("/two.png", png(3));
        CountDownLatch oneIcon = new CountDownLatch(1);
        // One's icon request is held, so it can be released after the switch to Two.
        data.holds.put("/one.png", oneIcon);
        play("1. One");
        // DataTestSupport records headers before the hold, so this shows that One's icon request
        // is already waiting.
        await(() -> data.headers.containsKey("/one.png"));
        action(PlaybackService.Action.NEXT);
        // The notifier's private Handler is read by reflection, so the loop can check that Two's
        // update is queued.
        Handler handler = (Handler) field(PlaybackNotifier.class, service.notifier, "handler");
        // Steps until Two's notification update is queued; One's icon then arrives before it runs.
        for (int i = 0; i < 1000 && (!"Two".equals(service.getChannel().getName()) || !handler.hasMessages(2)); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        oneIcon.countDown();
        // The pause gives the server thread time to deliver One's icon before the main looper runs
        // again.
        Thread.sleep(300);
        // Two's title together with a width of 3 shows that One's late icon did not replace Two's.
        await(() -> "2. Two".equals(notificationTitle())
                && shadowOf(service).getLastForegroundNotification().getLargeIcon().getBitmap().getWidth() == 3);
    }

    @Test
    public void failingChannelShowsPlaybackError() {
        // Dead's address answers 404, which must end in the ERROR state and the playback error
        // text on the player screen.
        VideoActivity screen = play("3. Dead").get();
        await(() -> service.getPlaybackState() == PlaybackState.ERROR);
        TextView message = screen.findViewById(R.id.player_message);
        await(() -> message.getVisibility() == View.VISIBLE
                && app.getString(R.string.playback_error).equals(message.getText().toString()));
    }

    /**
     * Volume counts in stream steps: within the stream's range the stream moves, past its maximum
     * the player's volume goes above 100, and a step that crosses the maximum stops at it.
     */
    @Test
    public void volumeStepsAndBoost() {
        play("2. Two");
        await(() -> service.getPlaybackState() == PlaybackState.PLAYING);
        AudioManager audio = (AudioManager) app.getSystemService(android.content.Context.AUDIO_SERVICE);
        // For example, with a maximum of 15 and the stream at 14: +2/15 crosses the maximum and
        // stops the stream at 15. +1/15 leaves the stream at 15 and raises the player to round(16
        // × 100 / 15) = 107. −2/15 brings the player back to 100 and the stream to 14.
        // changeVolume returned false only for the call where the stream alone moved.
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, max - 1, 0);
        PlayerController player = service.getVolumeController();
        assertFalse(player.changeVolume(2f / max));
        assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertTrue(player.changeVolume(1f / max));
        assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(Math.round((max + 1) * 100f / max), currentPlayerVolume());
        assertTrue(player.changeVolume(-2f / max));
        assertEquals(100, currentPlayerVolume());
        assertEquals(max - 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    private int currentPlayerVolume() {
        // VlcPlayer keeps its libvlc MediaPlayer in a private AtomicReference, which is read here
        // by reflection.
        return ((MediaPlayer) ((AtomicReference<?>) field(VlcPlayer.class, service.player, "playerRef")).get()).getVolume();
    }

    /**
     * Leaving the player screen: audio-only mode plays on without video, disabled mode stops
     * and plays again when the screen comes back.
     */
    @Test
    public void backgroundModes() {
        // commit() writes synchronously, so the service sees the mode when the screen stops.
        android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("background_playback", "AUDIO_ONLY").commit();
        ActivityController<VideoActivity> screen = play("2. Two");
        await(() -> service.getPlaybackState() == PlaybackState.PLAYING);
        // When the screen leaves in AUDIO_ONLY mode, the service flags background playback,
        // switches to audio only and keeps PLAYING.
        screen.pause().stop();
        assertTrue(service.backgroundPlayback.get());
        assertTrue(service.isAudioOnly());
        assertEquals(PlaybackState.PLAYING, service.getPlaybackState());

        android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("background_playback", "DISABLED").commit();
        // When the screen comes back, playback leaves audio-only mode; with DISABLED, the next
        // stop moves the service to HIDDEN, and a return plays again.
        screen.restart().resume();
        await(() -> service.getPlaybackState() == PlaybackState.PLAYING);
        assertFalse(service.isAudioOnly());
        screen.pause().stop();
        await(() -> service.getPlaybackState() == PlaybackState.HIDDEN);
        screen.restart().resume();
        await(() -> service.getPlaybackState() == PlaybackState.PLAYING);
    }

    /** A guide that arrives while a channel plays shows its programme in the controls. */
    @Test
    public void guideArrivingWhilePlayingShowsTheProgramme() {
        VideoActivity screen = play("1. One").get();
        await(() -> service.getPlaybackState() == PlaybackState.PLAYING);
        // The programme started a minute ago and lasts an hour, so it is on now.
        long start = System.currentTimeMillis() - 60_000;
        data.serve("/guide.xml", "<tv><channel id=\"1\"><display-name>One</display-name></channel>"
                + DataTestSupport.programme("1", start, start + 3600_000, "Evening News") + "</tv>");
        data.serve("/list.m3u", "#EXTM3U url-tvg=\"" + data.url("/guide.xml") + "\"\n#EXTINF:-1,One\n"
                + data.url("/one/index.m3u8") + "\n");
        // The forced reimport brings the url-tvg address, whose guide download runs while One
        // keeps playing.
        data.load(data.url("/list.m3u"), true);
        await(() -> "Evening News".equals(((TextView) screen.findViewById(R.id.program_title)).getText().toString()));
        assertEquals(PlaybackState.PLAYING, service.getPlaybackState());
    }
}
