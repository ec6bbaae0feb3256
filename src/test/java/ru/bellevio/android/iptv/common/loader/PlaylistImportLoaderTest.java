/*
 * Robolectric tests that run the playlist import through DataTestSupport and then read the
 * provider's tables back through the content resolver. Each test gets a new server and WorkManager
 * in setUp, with M3U served at /list.m3u. The tests cover import from a file path, a content URI
 * and HTTP, skipping within the update interval, keeping user settings across a reimport, the
 * restored result when a download fails, and the error texts shown when nothing is stored.
 */
package ru.bellevio.android.iptv.common.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import ru.bellevio.android.iptv.common.provider.ChannelPreferences;
import ru.bellevio.android.iptv.common.provider.IptvUris;

@RunWith(RobolectricTestRunner.class)
public class PlaylistImportLoaderTest {

    /**
     * Five channels: Two's display name keeps its comma ("Channel, Two"), Three takes its category
     * from #EXTGRP, Four from group-title and Five has none. Only One and Three carry #EXTVLCOPT
     * user-agent or referrer options.
     */
    static final String M3U = "#EXTM3U url-tvg=\"http://127.0.0.1:1/guide.xml\"\n"
            + "#EXTINF:-1 tvg-id=\"one\" tvg-name=\"One\" tvg-logo=\"http://127.0.0.1:1/1.png\""
            + " group-title=\"News\",Channel One\n"
            + "#EXTVLCOPT:http-user-agent=TestAgent/1.0\n"
            + "http://127.0.0.1:1/1\n"
            + "#EXTINF:-1 tvg-id=\"two\" tvg-shift=\"2\" group-title=\"News\" catchup=\"default\""
            + " catchup-source=\"?utc={utc}\" catchup-days=\"3\",Channel, Two\n"
            + "http://127.0.0.1:1/2\n"
            + "#EXTINF:-1 tvg-name=\"Three\",Channel Three\n"
            + "#EXTGRP:Movies\n"
            + "#EXTVLCOPT:http-referrer=http://127.0.0.1:1/ref\n"
            + "http://127.0.0.1:1/3\n"
            + "#EXTINF:-1 group-title=\"Movies\",Channel Four\nhttp://127.0.0.1:1/4\n"
            + "#EXTINF:-1,Channel Five\nhttp://127.0.0.1:1/5\n";

    private Context context;
    private DataTestSupport support;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        support = new DataTestSupport(context);
        support.serve("/list.m3u", M3U);
    }

    @After
    public void tearDown() {
        support.stop();
    }

    private List<String> rows(Uri uri, String column) {
        List<String> result = new ArrayList<>();
        // Channel rows are sorted by playlist and then number, so a second import's rows follow
        // the first's; other tables keep the provider's default order.
        String order = uri.equals(IptvUris.get().channelsUri()) ? "playlist_id, number" : null;
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{column}, null, null, order)) {
            while (cursor.moveToNext()) {
                result.add(cursor.getString(0));
            }
        }
        return result;
    }

    private List<String> channelNames() {
        // The SQL expression builds "number. name" strings, e.g. "2. Channel, Two".
        return rows(IptvUris.get().channelsUri(), "number || '. ' || name");
    }

    @Test
    public void importsFileWithChannelAttributesThenContentUri() throws Exception {
        File file = new File(context.getCacheDir(), "list.m3u");
        Files.write(file.toPath(), M3U.getBytes(StandardCharsets.UTF_8));
        // A plain file system path is accepted as the playlist address.
        assertNull(support.load(file.getAbsolutePath(), false).getError());
        List<String> fromFile = channelNames();
        assertTrue(support.statuses.contains("Channels read: 5"));
        assertEquals(List.of("1. Channel One", "2. Channel, Two", "3. Channel Three", "4. Channel Four",
                "5. Channel Five"), fromFile);
        // Each category counts two channels: News has One and Two, Movies has Three and Four. Five
        // has no group, so it adds no category row.
        assertEquals(List.of("News|2|0", "Movies|2|0"),
                rows(IptvUris.get().categoriesUri(), "title || '|' || channels_count || '|' || parental_control"));
        // The CASE yields NULL for channels 4 and 5, and subList keeps channels 1 to 3. ifnull is
        // applied to the values expected to be empty, because SQLite's || turns the whole string
        // NULL when any part is NULL.
        assertEquals(List.of("one|One|http://127.0.0.1:1/1.png|0|TestAgent/1.0|", "two||News|2|default|?utc={utc}|3",
                        "|Three|Movies|0||http://127.0.0.1:1/ref"),
                rows(IptvUris.get().channelsUri(), "CASE number WHEN 1 THEN tvg_id || '|' || tvg_name || '|' || icon"
                        + " || '|' || tvg_shift || '|' || user_agent || '|' || ifnull(referrer, '')"
                        + " WHEN 2 THEN tvg_id || '|' || ifnull(tvg_name, '') || '|' || category || '|' || tvg_shift"
                        + " || '|' || catchup || '|' || catchup_source || '|' || catchup_days"
                        + " WHEN 3 THEN ifnull(tvg_id, '') || '|' || tvg_name || '|' || category || '|' || tvg_shift"
                        + " || '|' || ifnull(user_agent, '') || '|' || referrer END")
                        .subList(0, 3));
        // The playlist row records a positive update time and the url-tvg address from the #EXTM3U
        // header.
        try (Cursor cursor = context.getContentResolver().query(IptvUris.get().playlistsUri(),
                new String[]{"update_time", "tvg_url"}, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertTrue(cursor.getLong(0) > 0);
            assertEquals("http://127.0.0.1:1/guide.xml", cursor.getString(1));
        }

        Uri content = Uri.parse("content://test.documents/list.m3u");
        // Robolectric's shadow content resolver answers this URI with the same M3U bytes, so the
        // second import reads the playlist through a content URI.
        shadowOf(context.getContentResolver()).registerInputStream(content,
                new ByteArrayInputStream(M3U.getBytes(StandardCharsets.UTF_8)));
        assertNull(support.load(content.toString(), false).getError());

        // The content URI import adds a second playlist, so rows 5 to 9 hold its channels, with
        // the same numbers and names as the file's.
        assertEquals(fromFile, channelNames().subList(5, 10));
    }

    @Test
    public void importIsSkippedWithinTheIntervalUnlessForced() {
        support.load(support.url("/list.m3u"), false);
        // After the first load has recorded its update time, the served playlist grows a sixth
        // channel.
        support.serve("/list.m3u", M3U + "#EXTINF:-1,Channel Six\nhttp://127.0.0.1:1/6\n");

        // A non-forced load within the update interval skips the download, still with no error, so
        // five channels remain.
        assertNull(support.load(support.url("/list.m3u"), false).getError());
        assertEquals(5, channelNames().size());

        // Forcing the load downloads again and picks up the sixth channel.
        assertNull(support.load(support.url("/list.m3u"), true).getError());
        assertEquals(6, channelNames().size());
    }

    @Test
    public void reimportKeepsParentalControlAndChannelOptions() {
        support.load(support.url("/list.m3u"), false);
        // The News category is locked and Channel One gets a per-channel audio track before the
        // forced reimport.
        ContentValues locked = new ContentValues();
        locked.put("parental_control", 1);
        context.getContentResolver().update(IptvUris.get().categoriesUri(), locked, "title=?", new String[]{"News"});
        new ChannelPreferences(context).putInt(channelId("Channel One"), "audio_track", 2);

        support.load(support.url("/list.m3u"), true);

        // News stays locked, so its two channels, One and Two, come back locked while 3 to 5 stay
        // unlocked.
        assertEquals(List.of("1", "0"), rows(IptvUris.get().categoriesUri(), "parental_control"));
        assertEquals(List.of("1", "1", "0", "0", "0"), rows(IptvUris.get().channelsUri(), "locked"));
        // The ids are looked up again after the reimport, and the option is found for Channel
        // One's id.
        assertEquals(2, new ChannelPreferences(context).getInt(channelId("Channel One"), "audio_track", -1));
        // -1 is the default passed to getInt, which shows that Channel Three never received the
        // option.
        assertEquals(-1, new ChannelPreferences(context).getInt(channelId("Channel Three"), "audio_track", -1));
    }

    private long channelId(String name) {
        try (Cursor cursor = context.getContentResolver().query(IptvUris.get().channelsUri(),
                new String[]{"channels._id"}, "name=?", new String[]{name}, null)) {
            assertTrue(cursor.moveToFirst());
            return cursor.getLong(0);
        }
    }

    @Test
    public void failureWithStoredChannelsGivesTheRestoredResult() {
        // A successful first load is not marked as restored.
        assertFalse(support.load(support.url("/list.m3u"), false).getResult().isRestored());
        // Removing the file makes the server answer 404 for the playlist.
        support.files.remove("/list.m3u");

        // The forced download fails, but five channels are stored, so the loader returns them as a
        // restored result that needs an update, with no error.
        LoaderResult result = support.load(support.url("/list.m3u"), true);

        assertNull(result.getError());
        assertTrue(result.getResult().isRestored());
        assertTrue(result.getResult().isUpdateRequired());
        assertEquals(5, channelNames().size());
    }

    @Test
    public void errorsWithoutStoredChannelsGiveTheirTexts() throws Exception {
        // A text file without the #EXTM3U header is served, to be rejected as an invalid file
        // format.
        support.serve("/text.txt", "just some text\n");
        int closedPort;
        // Binding port 0 and closing the socket at once yields a port that nothing listens on, so
        // connecting to it is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        String missing = new File(context.getCacheDir(), "missing.m3u").getAbsolutePath();

        // Every error text starts with "Failed to load channels:" and a line break. The cases are
        // an unparsable address, a 404, a bad format, a refused connection and a missing local
        // file.
        assertEquals("Failed to load channels:\nInvalid address: not an address",
                support.load("not an address", false).getError());
        assertEquals("Failed to load channels:\nFile not found on server: " + support.url("/none.m3u"),
                support.load(support.url("/none.m3u"), false).getError());
        assertEquals("Failed to load channels:\nInvalid file format",
                support.load(support.url("/text.txt"), false).getError());
        assertEquals("Failed to load channels:\nServer connection error",
                support.load("http://127.0.0.1:" + closedPort + "/list.m3u", false).getError());
        assertEquals("Failed to load channels:\nFile not found: " + missing,
                support.load(missing, false).getError());
        // None of these failed imports called the listener's onResult.
        assertNull(support.listenerResult.get());
    }
}
