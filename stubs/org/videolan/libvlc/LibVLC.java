/*
 * Stand-in for tests: replaces libVLC's LibVLC on the test class path (the native engine cannot load
 * on the JVM). It loads nothing and keeps the HTTP user agent that stand-in MediaPlayers send when
 * they open a media.
 */
package org.videolan.libvlc;

import android.content.Context;

import org.videolan.libvlc.interfaces.ILibVLC;

import java.util.List;

public class LibVLC implements ILibVLC {

    private volatile String httpUserAgent;
    private volatile boolean released;

    /** The engine options (caching, reconnect) change nothing in the stand-in. */
    public LibVLC(Context context, List<String> options) {
    }

    /** Nothing native to load. */
    public static void loadLibraries() {
    }

    /**
     * The name argument is ignored; libVLC also applies it as the application name.
     */
    public void setUserAgent(String name, String http) {
        httpUserAgent = http;
    }

    String getHttpUserAgent() {
        return httpUserAgent;
    }

    public boolean isReleased() {
        return released;
    }

    public void release() {
        released = true;
    }
}
