/*
 * Holds only the Item interface, whose getId lets a list row report its channel id.
 */
package ru.bellevio.android.iptv.common.widget.recycler;

/**
 * What the channel lists are made of.
 */
public final class RecyclerList {

    private RecyclerList() {
    }

    /** A row of a channel list. */
    public interface Item {
        long getId();
    }
}
