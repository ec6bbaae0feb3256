package ru.bellevio.android.iptv.common.widget.recycler;

// PLACEHOLDER: signatures agreed for the other areas; the launcher work replaces the bodies.
public final class RecyclerList {

    private RecyclerList() {
    }

    /** A row of a channel list. */
    public interface Item {
        long getId();
    }
}
