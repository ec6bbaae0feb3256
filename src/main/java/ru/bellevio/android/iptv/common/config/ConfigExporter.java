/*
 * Turns the app's stored settings into one XML document. The constructor creates an empty document
 * with a "config" root, each write method appends a section built from a cursor by writeSection,
 * and save writes the whole tree to a file or a content Uri. The write methods must come before
 * save, which writes only what has been appended. Calling a write method twice gives two sections
 * with the same name.
 */
package ru.bellevio.android.iptv.common.config;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import ru.bellevio.android.iptv.common.util.AppUtils;

/**
 * Builds the configuration XML from the provider's cursors: a "config" root holding one section
 * per write call, one element per row with the row's columns as attributes (null ones left out).
 */
public class ConfigExporter {

    private static final String TAG = "ConfigExporter";

    private final Document document;
    private final Element root;

    public ConfigExporter() throws ParserConfigurationException {
        document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        root = document.createElement("config");
        document.appendChild(root);
    }

    public void writePlaylists(Cursor cursor) {
        // -1 turns off the playlist filter, so every playlist row is exported.
        writeSection(cursor, "playlists", "playlist", -1, "_id", "name", "playlist_url", "tvg_url");
    }

    public void writeFavorites(Cursor cursor) {
        writeSection(cursor, "favorites", "favorite", -1, "playlist_id", "name", "url");
    }

    /**
     * With currentOnly, only the options of the playlist playlistId are written.
     */
    public void writeChannelOptions(Cursor cursor, long playlistId, boolean currentOnly) {
        // With currentOnly false, -1 turns off the filter; with it true and playlistId 7, only
        // rows whose playlist_id is 7 are written.
        writeSection(cursor, "channel_options", "channel_option", currentOnly ? playlistId : -1,
                "playlist_id", "channel_name", "name", "value");
    }

    public void writeTvgSources(Cursor cursor) {
        writeSection(cursor, "tvg_sources", "tvg_source", -1, "url", "source", "playlist_id");
    }

    /**
     * Writes the document to a content Uri, or to a file for a file Uri or a bare path. False when
     * it could not be written.
     */
    public boolean save(ContentResolver resolver, Uri uri) {
        // try-with-resources closes the stream whether the transform succeeds or fails, and a
        // failure to open reaches the same handler.
        try (OutputStream out = open(resolver, uri)) {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.transform(new DOMSource(document), new StreamResult(out));
            return true;
        } catch (IOException | TransformerException e) {
            AppUtils.warn(TAG, "Export to " + uri + " failed", e);
            return false;
        }
    }

    private static OutputStream open(ContentResolver resolver, Uri uri) throws IOException {
        String scheme = uri.getScheme();
        // A Uri without a scheme is taken as a plain path, such as "/sdcard/config.xml", and
        // opened as a file; an existing file is overwritten.
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return new FileOutputStream(uri.getPath());
        }
        OutputStream out = resolver.openOutputStream(uri);
        // openOutputStream may return null; that is turned into an exception, so save returns
        // false instead of writing to nothing.
        if (out == null) {
            throw new FileNotFoundException(uri.toString());
        }
        return out;
    }

    /**
     * A playlistId of -1 keeps every row; otherwise rows of other playlists are skipped.
     */
    private void writeSection(Cursor cursor, String sectionName, String rowName, long playlistId,
                              String... columns) {
        Element section = document.createElement(sectionName);
        root.appendChild(section);
        // The column is looked up once per section; when a filter is set and the cursor has no
        // playlist_id column, every row is skipped.
        int playlistColumn = cursor.getColumnIndex("playlist_id");
        // Moving to -1 first restarts the cursor, so a cursor that was already read is still
        // exported from its first row.
        for (cursor.moveToPosition(-1); cursor.moveToNext(); ) {
            if (playlistId != -1 && (playlistColumn < 0 || cursor.getLong(playlistColumn) != playlistId)) {
                continue;
            }
            Element row = document.createElement(rowName);
            for (String column : columns) {
                int index = cursor.getColumnIndex(column);
                // Absent columns and SQL nulls are left out rather than written as empty
                // attributes, so a reader can tell them from empty strings.
                if (index >= 0 && !cursor.isNull(index)) {
                    row.setAttribute(column, cursor.getString(index));
                }
            }
            section.appendChild(row);
        }
    }
}
