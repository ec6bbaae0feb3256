package ru.bellevio.android.iptv.common.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;

import lib.iptv.data.core.tvg.TvgUpdateInfo;
import ru.bellevio.android.iptv.common.provider.IptvUris;
import ru.bellevio.android.iptv.common.tvg.CurrentProgram;
import ru.bellevio.android.iptv.common.tvg.source.TvgSource;
import tvlib.core.tvg.model.SimpleTvgChannel;

@RunWith(RobolectricTestRunner.class)
public class TvgUpdateTest {

    private static final long HOUR = 3600_000L;

    private Context context;
    private DataTestSupport support;
    private final long now = System.currentTimeMillis() / HOUR * HOUR;

    @Before
    public void setUp() throws Exception {
        ShadowLog.stream = System.out;
        context = RuntimeEnvironment.getApplication();
        support = new DataTestSupport(context);
    }

    @After
    public void tearDown() {
        support.stop();
    }

    private static String time(long ms) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss Z", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT+3"));
        return format.format(new Date(ms));
    }

    private static String programme(String channel, long start, String title) {
        return "<programme start=\"" + time(start) + "\" stop=\"" + time(start + HOUR) + "\" channel=\""
                + channel + "\"><title>" + title + "</title><desc>About " + title + "</desc></programme>\n";
    }

    /** Guide: "one" (Uno), "x2" (Two Name) and "Channel Three" (no display name). */
    private String guide() {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<tv>\n"
                + "<channel id=\"one\"><display-name>Uno</display-name></channel>\n"
                + "<channel id=\"x2\"><display-name>Two Name</display-name></channel>\n"
                + "<channel id=\"Channel Three\"/>\n"
                + programme("one", now - HOUR, "One Before") + programme("one", now, "One Now")
                + programme("x2", now, "Two Now") + programme("x2", now - 2 * HOUR, "Two Earlier")
                + programme("Channel Three", now, "Three Now") + "</tv>\n";
    }

    private String playlist(String guideUrl) {
        return "#EXTM3U" + (guideUrl == null ? "" : " url-tvg=\"" + guideUrl + "\"") + "\n"
                + "#EXTINF:-1 tvg-id=\"one\" group-title=\"News\",Channel One\nhttp://127.0.0.1:1/1\n"
                + "#EXTINF:-1 group-title=\"News\",Channel Five\nhttp://127.0.0.1:1/5\n";
    }

    private WorkInfo.State state(String url) throws Exception {
        List<WorkInfo> infos = WorkManager.getInstance(context).getWorkInfosForUniqueWork("tvg_url:" + url).get();
        return infos.isEmpty() ? null : infos.get(infos.size() - 1).getState();
    }

    private String currentTitle(SimpleTvgChannel channel) {
        CurrentProgram program = CurrentProgram.create(context, channel);
        program.seek(System.currentTimeMillis());
        return program.getProgram() == null ? null : program.getProgram().getTitle();
    }

    @Test
    public void importedPlaylistGuideIsDownloadedAndStored() throws Exception {
        support.serve("/guide.xml", guide());
        support.serve("/list.m3u", playlist(support.url("/guide.xml")));

        assertNull(support.load(support.url("/list.m3u"), false).getError());

        DataTestSupport.await(() -> TvgUpdateInfo.get(context, support.url("/guide.xml")) != null);
        assertTrue(TvgSource.get(context).isEnabled());
        assertEquals("One Now", currentTitle(new SimpleTvgChannel("Channel One", "one", null, 0)));
        assertNull(currentTitle(new SimpleTvgChannel("Channel Five", null, null, 0)));
        try (Cursor cursor = context.getContentResolver().query(IptvUris.get().tvgSourcesUri(),
                new String[]{"url", "source", "playlist_id"}, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals(support.url("/guide.xml") + "|playlist|1",
                    cursor.getString(0) + "|" + cursor.getString(1) + "|" + cursor.getLong(2));
        }
        assertEquals(WorkInfo.State.SUCCEEDED, state(support.url("/guide.xml")));
    }
}
