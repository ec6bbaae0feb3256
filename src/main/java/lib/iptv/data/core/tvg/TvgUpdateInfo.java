package lib.iptv.data.core.tvg;

// PLACEHOLDER: signatures agreed for the other areas; the data-layer work replaces the bodies.
public class TvgUpdateInfo {

    /** When the guide source was last stored, epoch milliseconds. */
    public long getUpdateTime() {
        return 0;
    }
}
