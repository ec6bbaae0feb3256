/*
 * Tests that ConfigExporter writes per-channel options filtered by playlist. exportOptions feeds
 * two option rows through a MatrixCursor and saves the export to a temporary file. It then parses
 * that file back as XML and returns the channel_option elements for the assertions.
 */
package ru.bellevio.android.iptv.common.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.MatrixCursor;
import android.net.Uri;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

@RunWith(RobolectricTestRunner.class)
public class ConfigExporterTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private NodeList exportOptions(long playlistId, boolean currentOnly) throws Exception {
        ConfigExporter exporter = new ConfigExporter();
        // The columns are the ones writeChannelOptions reads; row 1 belongs to playlist 1, and row
        // 2 belongs to playlist 2 with a null value.
        try (MatrixCursor options = new MatrixCursor(new String[]{"_id", "playlist_id", "channel_name", "name", "value"})) {
            options.addRow(new Object[]{1, 1, "News", "audio_track", "2"});
            options.addRow(new Object[]{2, 2, "Sport", "audio_track", null});
            exporter.writeChannelOptions(options, playlistId, currentOnly);
        }
        File file = folder.newFile();
        // save must report success before the file is parsed; it writes through the content
        // resolver to the file Uri.
        assertTrue(exporter.save(RuntimeEnvironment.getApplication().getContentResolver(), Uri.fromFile(file)));
        Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
        return document.getElementsByTagName("channel_option");
    }

    @Test
    public void channelOptionsOfCurrentPlaylistOnly() throws Exception {
        // With playlist 2 and currentOnly true, only the Sport row is written.
        NodeList current = exportOptions(2, true);
        assertEquals(1, current.getLength());
        Element option = (Element) current.item(0);
        assertEquals("Sport", option.getAttribute("channel_name"));
        // A null column is left out.
        assertFalse(option.hasAttribute("value"));

        // Without currentOnly, both rows are written whatever their playlist.
        assertEquals(2, exportOptions(2, false).getLength());
    }
}
