/*
 * Identifies a channel list by a type and an optional title. The all-channels and favourites kinds
 * are shared instances, and categories are new instances compared by value. toBundle and
 * fromBundle carry a holder through an Android Bundle using the same two keys.
 */
package ru.bellevio.android.iptv.common.category;

import android.os.Bundle;

import java.util.Objects;

/**
 * Which channels a list shows: all of the playlist's, its favourites, or one category by title.
 */
public final class ChannelInfoHolder {

    public static final int TYPE_ALL = 0;
    public static final int TYPE_FAVORITES = 1;
    public static final int TYPE_CATEGORY = 2;

    /**
     * Shared instances, so of and fromBundle return the same object for these kinds; equals still
     * compares by value, so callers need not rely on identity.
     */
    private static final ChannelInfoHolder ALL = new ChannelInfoHolder(TYPE_ALL, null);
    private static final ChannelInfoHolder FAVORITES = new ChannelInfoHolder(TYPE_FAVORITES, null);

    private final int type;
    private final String title;

    private ChannelInfoHolder(int type, String title) {
        this.type = type;
        this.title = title;
    }

    public static ChannelInfoHolder allChannels() {
        return ALL;
    }

    public static ChannelInfoHolder favorites() {
        return FAVORITES;
    }

    public static ChannelInfoHolder forTitle(String title) {
        return new ChannelInfoHolder(TYPE_CATEGORY, title);
    }

    public static ChannelInfoHolder of(int type, String title) {
        // Any type other than 0 or 1 becomes a category: of(5, "News") gives TYPE_CATEGORY with
        // the title "News". The title is dropped for the two fixed kinds.
        return type == TYPE_ALL ? ALL : type == TYPE_FAVORITES ? FAVORITES : forTitle(title);
    }

    public int getType() {
        return type;
    }

    /**
     * The category's title; null for all channels and favourites.
     */
    public String getTitle() {
        return title;
    }

    public Bundle toBundle() {
        Bundle b = new Bundle();
        b.putInt("category_type", type);
        b.putString("category_title", title);
        return b;
    }

    public static ChannelInfoHolder fromBundle(Bundle b) {
        // A null bundle means all channels; a bundle without the keys also reads as type 0, all
        // channels, because getInt defaults to 0.
        return b == null ? ALL : of(b.getInt("category_type"), b.getString("category_title"));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ChannelInfoHolder && ((ChannelInfoHolder) o).type == type
                && Objects.equals(((ChannelInfoHolder) o).title, title);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, title);
    }
}
