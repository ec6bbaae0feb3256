package ru.bellevio.android.iptv.common.player.libvlc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.SurfaceView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.interfaces.IMedia;
import org.videolan.libvlc.interfaces.IVLCVout;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import ru.bellevio.android.iptv.common.player.media.ChannelItem;
import ru.bellevio.android.iptv.common.player.media.PlayerConfig;

/**
 * The libVLC stand-in (stubs/) as the app's IptvMedia and VlcInstance drive it: VlcPlayer itself
 * does not compile yet, so these tests make the calls it makes (user agent, referer, setMedia, play).
 */
@RunWith(RobolectricTestRunner.class)
public class VlcStandInTest {

    private static final String MASTER = "#EXTM3U\n"
            + "#EXT-X-MEDIA:TYPE=AUDIO,GROUP-ID=\"a\",NAME=\"English\",LANGUAGE=\"en\",URI=\"en.m3u8\"\n"
            + "#EXT-X-MEDIA:TYPE=AUDIO,GROUP-ID=\"a\",NAME=\"Deutsch\",DEFAULT=YES,URI=\"de.m3u8\"\n"
            + "#EXT-X-MEDIA:TYPE=SUBTITLES,GROUP-ID=\"s\",NAME=\"Français\",URI=\"fr.m3u8\"\n"
            + "#EXT-X-STREAM-INF:BANDWIDTH=800000,RESOLUTION=640x360,AUDIO=\"a\",SUBTITLES=\"s\"\n"
            + "video/index.m3u8\n";
    private static final String VOD = "#EXTM3U\n#EXT-X-TARGETDURATION:1\n#EXTINF:0.7,\na.ts\n#EXTINF:0.5,\nb.ts\n"
            + "#EXT-X-ENDLIST\n";

    private final Context context = RuntimeEnvironment.getApplication();
    private final Map<String, String> served = new ConcurrentHashMap<>();
    /** Request path to "user agent|referer". */
    private final Map<String, String> requests = new ConcurrentHashMap<>();
    private final List<MediaPlayer.Event> events = new ArrayList<>();
    private HttpServer server;
    private MediaPlayer player;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            requests.put(path, exchange.getRequestHeaders().getFirst("User-Agent") + "|"
                    + exchange.getRequestHeaders().getFirst("Referer"));
            String body = served.get(path);
            byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }

    @After
    public void stop() {
        if (player != null) {
            player.release();
        }
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** Plays the URL the way VlcPlayer's start does. */
    private void play(String url) {
        events.clear();
        ChannelItem channel = new ChannelItem(1, 1, 1, "One", url).setPlayerConfig(PlayerConfig.DEFAULT);
        LibVLC libVLC = VlcInstance.get(context);
        libVLC.setUserAgent("TestAgent/1.0", "TestAgent/1.0");
        VlcInstance.setHttpReferer("https://portal.test/");
        IptvMedia media = new IptvMedia(libVLC, context, channel);
        player = new MediaPlayer(libVLC);
        player.setEventListener(events::add);
        player.setMedia(media);
        assertSame(media, player.getMedia());
        player.play();
    }

    /** Idles the main looper until an event of the type arrives (5 s at most). */
    private MediaPlayer.Event await(int type) throws InterruptedException {
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (MediaPlayer.Event event : events) {
                if (event.type == type) {
                    return event;
                }
            }
            Thread.sleep(20);
        }
        fail("no event " + type + " in " + types());
        return null;
    }

    private List<Integer> types() {
        List<Integer> types = new ArrayList<>();
        for (MediaPlayer.Event event : events) {
            types.add(event.type);
        }
        return types;
    }

    private int count(int type, int esType) {
        int n = 0;
        for (MediaPlayer.Event event : events) {
            n += event.type == type && event.getEsChangedType() == esType ? 1 : 0;
        }
        return n;
    }

    private long lastTime() {
        long time = -1;
        for (MediaPlayer.Event event : events) {
            time = event.type == MediaPlayer.Event.TimeChanged ? event.getTimeChanged() : time;
        }
        return time;
    }

    @Test
    public void hlsPlaylistPlaysWithItsLengthTracksVideoSizeAndEnd() throws Exception {
        assertTrue(MediaPlayer.class.getResource("MediaPlayer.class").toString().contains("test-classes"));
        served.put("/live/master.m3u8", MASTER);
        served.put("/live/video/index.m3u8", VOD);
        play(url("/live/master.m3u8"));

        await(MediaPlayer.Event.Playing);
        assertEquals(List.of(MediaPlayer.Event.MediaChanged, MediaPlayer.Event.Opening, MediaPlayer.Event.Playing),
                types().subList(0, 3));
        assertEquals("TestAgent/1.0|https://portal.test/", requests.get("/live/master.m3u8"));
        assertEquals("TestAgent/1.0|https://portal.test/", requests.get("/live/video/index.m3u8"));
        assertEquals(1200, await(MediaPlayer.Event.LengthChanged).getLengthChanged());
        assertTrue(await(MediaPlayer.Event.SeekableChanged).getSeekable());
        assertEquals(2, count(MediaPlayer.Event.ESAdded, IMedia.Track.Type.Audio));
        assertEquals(1, count(MediaPlayer.Event.ESAdded, IMedia.Track.Type.Text));

        List<MediaPlayer.TrackDescription> audio = TrackUtils.getAudioTracks(player);
        assertEquals("English", audio.get(0).name);
        assertEquals("Deutsch", audio.get(1).name);
        assertEquals(-1, player.getAudioTracks()[0].id);
        assertEquals(audio.get(1).id, player.getAudioTrack());
        assertTrue(player.setAudioTrack(audio.get(0).id));
        assertEquals(audio.get(0).id, player.getAudioTrack());
        assertEquals("Français", player.getSpuTracks()[1].name);
        assertEquals(-1, player.getSpuTrack());

        int[] size = new int[2];
        IVLCVout vout = player.getVLCVout();
        vout.setVideoView(new SurfaceView(context));
        vout.attachViews((v, width, height, visibleWidth, visibleHeight, sarNum, sarDen) -> {
            size[0] = width;
            size[1] = height;
        });
        assertEquals(1, await(MediaPlayer.Event.Vout).getVoutCount());
        assertEquals(640, size[0]);
        assertEquals(360, size[1]);

        player.pause();
        await(MediaPlayer.Event.Paused);
        assertFalse(player.isPlaying());
        events.clear();
        Thread.sleep(400);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(), types());
        player.play();
        await(MediaPlayer.Event.Playing);
        await(MediaPlayer.Event.EndReached);
        assertEquals(1200, lastTime());
        player.stop();
        await(MediaPlayer.Event.Stopped);
    }

    @Test
    public void liveAndPlainStreamsPlayWithoutLengthUntilStopped() throws Exception {
        File live = File.createTempFile("live", ".m3u8");
        live.deleteOnExit();
        Files.write(live.toPath(), "#EXTM3U\n#EXT-X-TARGETDURATION:2\n#EXTINF:2,\na.ts\n".getBytes(StandardCharsets.UTF_8));
        play(live.toURI().toString());
        assertFalse(await(MediaPlayer.Event.SeekableChanged).getSeekable());
        assertEquals(-1, player.setTime(5000));
        long first = await(MediaPlayer.Event.TimeChanged).getTimeChanged();
        Thread.sleep(600);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(lastTime() >= first + 400);
        assertFalse(types().contains(MediaPlayer.Event.LengthChanged));
        player.stop();
        await(MediaPlayer.Event.Stopped);
        player.release();

        served.put("/channel.ts", "G\u0000\u0011\u0010 not a playlist");
        play(url("/channel.ts"));
        await(MediaPlayer.Event.Playing);
        assertNull(player.getAudioTracks());
        assertFalse(types().contains(MediaPlayer.Event.LengthChanged));
        player.stop();
        await(MediaPlayer.Event.Stopped);
    }

    @Test
    public void unreachableMediaReportsAnError() throws Exception {
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            closedPort = socket.getLocalPort();
        }
        String[] urls = {"http://127.0.0.1:" + closedPort + "/x.m3u8", url("/gone.m3u8"),
                new File(context.getCacheDir(), "missing.ts").getPath()};
        for (String url : urls) {
            play(url);
            await(MediaPlayer.Event.EncounteredError);
            assertEquals(url, List.of(MediaPlayer.Event.MediaChanged, MediaPlayer.Event.Opening,
                    MediaPlayer.Event.EncounteredError), types());
            assertFalse(player.isPlaying());
            player.release();
        }
    }
}
