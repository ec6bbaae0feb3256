/*
 * Immutable payload that pairs a ChannelInfoHolder with a parental-control flag, built once for
 * each category-list entry.
 */
package ru.bellevio.android.iptv.common.category;

/**
 * One entry of the category list: which channels, and whether parental control covers them. The
 * channel count (-1 for the entries that are not categories) is not kept: nothing shows it.
 */
public class ChannelInfoEvent {

    private final ChannelInfoHolder holder;
    private final boolean parentalControl;

    /**
     * The holder is stored as given, so a null holder comes back unchanged from getHolder.
     */
    public ChannelInfoEvent(ChannelInfoHolder holder, boolean parentalControl, int channelsCount) {
        this.holder = holder;
        this.parentalControl = parentalControl;
    }

    public ChannelInfoHolder getHolder() {
        return holder;
    }

    public boolean isParentalControl() {
        return parentalControl;
    }
}
