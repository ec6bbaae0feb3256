/*
 * Stand-in for tests: replaces libVLC's IVLCObject on the test class path; the app releases media
 * through it.
 */
package org.videolan.libvlc.interfaces;

public interface IVLCObject {

    /**
     * Only release is declared here; libVLC's IVLCObject also declares retain and isReleased.
     */
    void release();
}
