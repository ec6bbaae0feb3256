/*
 * Declares the four read-only values a guide lookup takes from a playlist channel.
 */
package tvlib.core.tvg.model;

/**
 * A playlist channel as the TV guide sees it: matched by tvg id, else tvg name, else name, with
 * its programmes shifted by tvg_shift hours.
 */
public interface TvgChannel {

    String getName();

    String getTvgId();

    String getTvgName();

    int getTvgShift();
}
