/*
 * Exercises the app's content provider through a ContentResolver. Each test fills playlists,
 * categories and channels, then checks that favorite inserts notify channel observers and that
 * channel queries offer computed locked and favorite columns. The static insert helper turns
 * alternating column and value arguments into ContentValues and stores every value as a string.
 */
package ru.bellevio.android.iptv.common.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IptvProviderTest {

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
    private final IptvUris uris = IptvUris.get();

    /** Inserts a row, given as column and value pairs, through the app's provider; null when it is refused. */
    public static Uri insert(Uri uri, Object... pairs) {
        ContentValues values = new ContentValues();
        // Arguments are read two at a time, so an odd count throws ArrayIndexOutOfBoundsException
        // on the last key. String.valueOf turns 1 into "1" and a null value into "null".
        for (int i = 0; i < pairs.length; i += 2) {
            values.put((String) pairs[i], String.valueOf(pairs[i + 1]));
        }
        return RuntimeEnvironment.getApplication().getContentResolver().insert(uri, values);
    }

    private List<String> rows(Uri uri, String column, String selection, String... args) {
        List<String> result = new ArrayList<>();
        try (Cursor cursor = resolver.query(uri, new String[]{column}, selection, args, null)) {
            while (cursor.moveToNext()) {
                result.add(cursor.getString(0));
            }
        }
        return result;
    }

    @Test
    public void channelsOfferLockedAndFavoriteAndChangesAreNotified() {
        Uri playlist = insert(uris.playlistsUri(), "playlist_url", "http://127.0.0.1:1/a.m3u", "name", "a.m3u");
        // A second playlist with the same URL is refused, so insert returns null.
        assertNull(insert(uris.playlistsUri(), "playlist_url", "http://127.0.0.1:1/a.m3u"));
        insert(uris.categoriesUri(), "playlist_id", 1, "title", "Movies", "position", 1);
        // News has position 0 and parental control. It should sort first and lock its channels.
        insert(uris.categoriesUri(), "playlist_id", 1, "title", "News", "position", 0, "parental_control", 1);
        insert(uris.channelsUri(), "playlist_id", 1, "number", 2, "name", "B", "category", "Movies");
        insert(uris.channelsUri(), "playlist_id", 1, "number", 1, "name", "A", "category", "News");
        List<Uri> heard = new ArrayList<>();
        // The observer is registered after the setup rows, so only the two favorite inserts can be
        // heard.
        resolver.registerContentObserver(uris.channelsUri(), true, new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                heard.add(uri);
            }
        });

        insert(uris.favoritesUri(), "playlist_id", 1, "name", "B", "url", "http://127.0.0.1:1/b");
        // Same playlist and name as the first favorite: only the b2 URL is left at the end, so
        // this replaces that row.
        insert(uris.favoritesUri(), "playlist_id", 1, "name", "B", "url", "http://127.0.0.1:1/b2");
        // Observer callbacks go through the main-looper Handler and run only when the looper is
        // idled.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of(uris.channelsUri(), uris.channelsUri()), heard);
        // Each channel row reads number|locked|favorite. Channel 1 sits in News, so it reads
        // 1|1|0. Channel 2 is the favorite, so it reads 2|0|1. The first playlist gets _id 1.
        assertEquals(List.of("1", "1|1|0", "2|0|1"), List.of(
                rows(playlist, "_id", null).get(0),
                rows(uris.channelsUri(), "number || '|' || locked || '|' || favorite", null).get(0),
                rows(uris.channelsUri(), "number || '|' || locked || '|' || favorite", "favorite=1 AND channels._id>?", "0").get(0)));
        // Categories come back by position, not in insertion order.
        assertEquals(List.of("News", "Movies"), rows(uris.categoriesUri(), "title", "playlist_id=?", "1"));
        assertEquals(List.of("http://127.0.0.1:1/b2"), rows(uris.favoritesUri(), "url", null));
    }
}
