package ru.bellevio.android.iptv.common.category;

/**
 * One entry of the category list: which channels, whether parental control covers them, and how
 * many there are (-1 for the entries that are not categories).
 */
public class ChannelInfoEvent {

    private final ChannelInfoHolder holder;
    private final boolean parentalControl;
    private final int channelsCount;

    public ChannelInfoEvent(ChannelInfoHolder holder, boolean parentalControl, int channelsCount) {
        this.holder = holder;
        this.parentalControl = parentalControl;
        this.channelsCount = channelsCount;
    }

    public ChannelInfoHolder getHolder() {
        return holder;
    }

    public boolean isParentalControl() {
        return parentalControl;
    }

    public int getChannelsCount() {
        return channelsCount;
    }
}
