/*
 * Robolectric tests for downloading a guide in XMLTV format after a playlist import and for
 * matching its programmes to channels. The tests serve a guide and a playlist through
 * DataTestSupport and wait until TvgUpdateInfo holds a record for the guide's address. They then
 * ask CurrentProgram and TvgSource for programmes. Each guide download is WorkManager unique work
 * named "tvg_url:" plus the address; a held response keeps that work RUNNING, so cancelling and
 * requesting again can be observed. Analytics events are checked in Robolectric's log under the
 * "Analytics" tag.
 */
package ru.bellevio.android.iptv.common.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.bellevio.android.iptv.common.loader.DataTestSupport.programme;

import android.content.Context;
import android.database.Cursor;
import android.os.Looper;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.zip.GZIPOutputStream;

import lib.iptv.data.core.tvg.TvgUpdateInfo;
import lib.iptv.data.core.work.TvgWorkManager;
import ru.bellevio.android.iptv.common.catchup.CatchupOptions;
import ru.bellevio.android.iptv.common.player.media.ChannelItem;
import ru.bellevio.android.iptv.common.provider.IptvUris;
import ru.bellevio.android.iptv.common.tvg.CurrentProgram;
import ru.bellevio.android.iptv.common.tvg.source.TvgSource;
import tvguide.epg.data.model.Program;
import tvlib.core.tvg.model.SimpleTvgChannel;

@RunWith(RobolectricTestRunner.class)
public class TvgUpdateTest {

    private static final long HOUR = 3600_000L;

    private Context context;
    private DataTestSupport support;
    /**
     * The time is truncated to the whole hour, e.g. 10:37:12 becomes 10:00:00, so the current wall
     * time always falls inside the programmes that run from now to now plus one hour.
     */
    private final long now = System.currentTimeMillis() / HOUR * HOUR;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        support = new DataTestSupport(context);
    }

    @After
    public void tearDown() {
        support.stop();
    }

    /** Guide: "one" (Uno), "x2" (Two Name) and "Channel Three" (no display name). */
    private String guide() {
        // The channel ids give three ways to match: "one" by tvg id, "x2" through its display
        // name, and "Channel Three" through a channel's own name.
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<tv>\n"
                + "<channel id=\"one\"><display-name>Uno</display-name></channel>\n"
                + "<channel id=\"x2\"><display-name>Two Name</display-name></channel>\n"
                + "<channel id=\"Channel Three\"/>\n"
                + programme("one", now - HOUR, now, "One Before") + programme("one", now, now + HOUR, "One Now")
                + programme("x2", now, now + HOUR, "Two Now") + programme("x2", now - 2 * HOUR, now - HOUR, "Two Earlier")
                + programme("Channel Three", now, now + HOUR, "Three Now") + "</tv>\n";
    }

    private String playlist(String guideUrl) {
        // A null address leaves out the url-tvg attribute. Channel One carries tvg id "one";
        // Channel Five carries nothing that the guide knows.
        return "#EXTM3U" + (guideUrl == null ? "" : " url-tvg=\"" + guideUrl + "\"") + "\n"
                + "#EXTINF:-1 tvg-id=\"one\" group-title=\"News\",Channel One\nhttp://127.0.0.1:1/1\n"
                + "#EXTINF:-1 group-title=\"News\",Channel Five\nhttp://127.0.0.1:1/5\n";
    }

    private WorkInfo.State state(String url) throws Exception {
        // An unfinished work's state, else a finished one's.
        WorkInfo.State result = null;
        // A unique work name can have several entries. The loop keeps the first unfinished state
        // it finds, and otherwise the last entry's: [CANCELLED, RUNNING] gives RUNNING,
        // [SUCCEEDED, FAILED] gives FAILED, and an empty list gives null.
        for (WorkInfo info : WorkManager.getInstance(context).getWorkInfosForUniqueWork("tvg_url:" + url).get()) {
            result = result == null || result.isFinished() ? info.getState() : result;
        }
        return result;
    }

    private String currentTitle(SimpleTvgChannel channel) {
        CurrentProgram program = CurrentProgram.create(context, channel);
        // Seeking to the current time selects the programme on now; the title is null when the
        // channel has no match or no programme at that time.
        program.seek(System.currentTimeMillis());
        return program.getProgram() == null ? null : program.getProgram().getTitle();
    }

    @Test
    public void importedPlaylistGuideIsDownloadedAndStored() throws Exception {
        support.serve("/guide.xml", guide());
        support.serve("/list.m3u", playlist(support.url("/guide.xml")));

        assertNull(support.load(support.url("/list.m3u"), false).getError());

        // The import returns before the guide download ends; the TvgUpdateInfo record appears once
        // the guide is stored.
        DataTestSupport.await(() -> TvgUpdateInfo.get(context, support.url("/guide.xml")) != null);
        assertTrue(TvgSource.get(context).isEnabled());
        assertEquals("One Now", currentTitle(new SimpleTvgChannel("Channel One", "one", null, 0)));
        // Channel Five has no tvg id, and its name is no guide channel id, so it gets no
        // programme.
        assertNull(currentTitle(new SimpleTvgChannel("Channel Five", null, null, 0)));
        try (Cursor cursor = context.getContentResolver().query(IptvUris.get().tvgSourcesUri(),
                new String[]{"url", "source", "playlist_id"}, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            // The source row links the guide's address to the playlist with id 1, the first one in
            // this test's fresh provider, and names "playlist" as its source.
            assertEquals(support.url("/guide.xml") + "|playlist|1",
                    cursor.getString(0) + "|" + cursor.getString(1) + "|" + cursor.getLong(2));
        }
        // The download's work must have finished successfully before the timeout check below.
        assertEquals(WorkInfo.State.SUCCEEDED, state(support.url("/guide.xml")));
        // The finished request's ten-minute timeout reports nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(11));
        assertFalse(logged("tvg_failed"));
    }

    @Test
    public void guideMatchesByTvgIdThenTvgNameThenNameAndShifts() throws Exception {
        // The guide is served gzip-compressed under a .gz address and requested directly, without
        // any playlist import.
        ByteArrayOutputStream gzip = new ByteArrayOutputStream();
        try (GZIPOutputStream out = new GZIPOutputStream(gzip)) {
            out.write(guide().getBytes(StandardCharsets.UTF_8));
        }
        support.files.put("/guide.xml.gz", gzip.toByteArray());
        ImportService.getInstance(context).requestTvgUpdate(1, support.url("/guide.xml.gz"), true,
                TvgLoadTracker.TvgCause.manual);
        DataTestSupport.await(() -> TvgUpdateInfo.get(context, support.url("/guide.xml.gz")) != null);

        // A tvg id match wins even though "Two Name" would also match. With an unknown id, the tvg
        // name matches a display name regardless of case ("two name"). With neither, the channel's
        // name matches the guide channel id "Channel Three". No match gives null.
        assertEquals("One Now", currentTitle(new SimpleTvgChannel("Channel Three", "one", "Two Name", 0)));
        assertEquals("Two Now", currentTitle(new SimpleTvgChannel("Channel Three", "none", "two name", 0)));
        assertEquals("Three Now", currentTitle(new SimpleTvgChannel("Channel Three", null, "none", 0)));
        assertNull(currentTitle(new SimpleTvgChannel("Channel Six", "none", null, 0)));
        // Shifted by 2 hours, the programme that began 2 hours ago is on now.
        SimpleTvgChannel shifted = new SimpleTvgChannel("x", "x2", null, 2);
        assertEquals("Two Earlier", currentTitle(shifted));
        // Programmes come back in start order: the first is Two Earlier (now − 2 h), which the
        // shift of 2 hours moves to now, although Two Now comes first in the file.
        assertEquals(now, TvgSource.get(context).getPrograms(shifted).get(0).getStartTime());

        // The checks below bear out a catchup depth of 3 days: 2 days back is available, 4 days
        // back is not.
        ChannelItem channel = new ChannelItem(1, 1, 1, "Channel One", "http://127.0.0.1:1/1")
                .setTvg("one", null, 0).setCatchupOptions(new CatchupOptions("default", null, 3, 0));
        CurrentProgram program = CurrentProgram.create(context, channel);
        List<Object> heard = new ArrayList<>();
        program.addObserver(heard::add);
        // The first seek reports One Now to the observer. The second stays within the same
        // programme and reports nothing. The seek to now − 30 min moves to One Before and reports
        // it.
        program.seek(now + HOUR / 4);
        program.seek(now + HOUR / 2);
        // Progress is in thousandths of the programme: 30 of 60 minutes gives 500.
        assertEquals(500, program.getProgress());
        program.seek(now - HOUR / 2);
        assertEquals(List.of("One Now", "One Before"), titles(heard));
        assertEquals(List.of("One Before", "One Now"), titles(program.getPrograms()));
        long day = 24 * HOUR;
        // 2 days back is within the 3 days, 4 days back is beyond them, and a moment an hour ahead
        // has not aired yet.
        assertTrue(program.isCatchupAvailable(context, System.currentTimeMillis() - 2 * day));
        assertFalse(program.isCatchupAvailable(context, System.currentTimeMillis() - 4 * day));
        assertFalse(program.isCatchupAvailable(context, System.currentTimeMillis() + HOUR));
    }

    private static List<String> titles(List<?> programs) {
        List<String> result = new ArrayList<>();
        for (Object p : programs) {
            result.add(((Program) p).getTitle());
        }
        return result;
    }

    /** Imports a playlist whose guide, /slow.xml, is held unanswered; waits until its download runs. */
    private void loadWithHeldGuide() {
        // The latch is set before the import, so the worker's first request for /slow.xml blocks.
        // Only stop() in tearDown opens it, so every request for the guide stays held throughout
        // the test.
        support.holds.put("/slow.xml", new CountDownLatch(1));
        support.serve("/slow.xml", guide());
        support.serve("/list.m3u", playlist(support.url("/slow.xml")));
        support.load(support.url("/list.m3u"), false);
        // RUNNING means the worker is blocked inside the held request.
        DataTestSupport.await(() -> stateIs(support.url("/slow.xml"), WorkInfo.State.RUNNING));
    }

    @Test
    public void guideUrlRemovedFromThePlaylistHasItsWorkCancelled() throws Exception {
        loadWithHeldGuide();

        support.serve("/list.m3u", playlist(null));
        // The forced reimport of a playlist without url-tvg must cancel the still-running work for
        // the dropped address.
        support.load(support.url("/list.m3u"), true);

        DataTestSupport.await(() -> stateIs(support.url("/slow.xml"), WorkInfo.State.CANCELLED));
    }

    @Test
    public void cancelledWorkIsRequestedAgainWhenTheAppStarts() throws Exception {
        loadWithHeldGuide();
        TvgWorkManager.getInstance(context).cancel(support.url("/slow.xml"));
        DataTestSupport.await(() -> stateIs(support.url("/slow.xml"), WorkInfo.State.CANCELLED));

        // Building this observer requests the cancelled work again.
        new ChannelsChangeObserver(context);

        // The new request is confirmed by its analytics entry and then by the work running again,
        // held once more by the still-closed latch.
        DataTestSupport.await(() -> logged("cause=app_initialized_hack"));
        DataTestSupport.await(() -> stateIs(support.url("/slow.xml"), WorkInfo.State.RUNNING));
    }

    @Test
    public void failedGuideDownloadIsReported() throws Exception {
        // Nothing is served at /missing.xml, so the guide download gets a 404.
        support.serve("/list.m3u", playlist(support.url("/missing.xml")));

        assertNull(support.load(support.url("/list.m3u"), false).getError());

        // The work ends FAILED, an analytics event with status=exception is logged, and the two
        // channels of the import stay stored.
        DataTestSupport.await(() -> stateIs(support.url("/missing.xml"), WorkInfo.State.FAILED));
        assertTrue(logged("tvg_failed Bundle[{status=exception}]"));
        try (Cursor cursor = context.getContentResolver().query(IptvUris.get().channelsUri(), null, null, null, null)) {
            assertEquals(2, cursor.getCount());
        }
    }

    /**
     * Checked exceptions from state() are turned into AssertionError, so this can serve as a
     * BooleanSupplier in await().
     */
    private boolean stateIs(String url, WorkInfo.State expected) {
        try {
            return state(url) == expected;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static boolean logged(String text) {
        // Matches any substring of any message logged under the "Analytics" tag during this test.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics")) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }
}
