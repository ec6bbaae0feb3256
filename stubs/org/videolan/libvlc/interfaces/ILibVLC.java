/*
 * Stand-in for tests: replaces libVLC's ILibVLC on the test class path. The app only passes it on
 * (Media, MediaPlayer and Dialog.setCallbacks take it); LibVLC is the one implementation.
 */
package org.videolan.libvlc.interfaces;

public interface ILibVLC {
}
