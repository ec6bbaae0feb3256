/*
 * Provides a shared zero-length TvgChannel array as a non-null default.
 */
package tvlib.core.tvg.util;

import tvlib.core.tvg.model.TvgChannel;

public final class TvgChannels {

    public static final TvgChannel[] EMPTY = new TvgChannel[0];

    private TvgChannels() {
    }
}
