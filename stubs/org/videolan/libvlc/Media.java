/*
 * Stand-in for tests: replaces libVLC's Media on the test class path: a URI and its options (a
 * ":http-referrer=" option is sent as the Referer when the stand-in MediaPlayer opens it). It
 * decodes and parses nothing.
 */
package org.videolan.libvlc;

import android.net.Uri;

import org.videolan.libvlc.interfaces.ILibVLC;
import org.videolan.libvlc.interfaces.IMedia;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Media implements IMedia {

    private final Uri uri;
    private final List<String> options = new CopyOnWriteArrayList<>();

    /**
     * The libVLC argument is ignored; libVLC's Media builds a native media object from it.
     */
    public Media(ILibVLC libVLC, Uri uri) {
        this.uri = uri;
    }

    @Override
    public Uri getUri() {
        return uri;
    }

    /** Nothing is decoded, so the decoder choice changes nothing. */
    public void setHWDecoderEnabled(boolean enabled, boolean force) {
    }

    /** The stand-in needs no options of its own; subclasses add theirs here. */
    @Override
    public void setDefaultMediaPlayerOptions() {
    }

    public void addOption(String option) {
        options.add(option);
    }

    /** The value of the last option starting with the prefix, or null. */
    String getOption(String prefix) {
        String value = null;
        for (String option : options) {
            if (option.startsWith(prefix)) {
                value = option.substring(prefix.length());
            }
        }
        return value;
    }

    /** The stand-in raises no media events (nothing is parsed). */
    @Override
    public void setEventListener(IMedia.EventListener listener) {
    }

    /** Holds nothing native: the media stays usable while a player has it. */
    @Override
    public void release() {
    }
}
