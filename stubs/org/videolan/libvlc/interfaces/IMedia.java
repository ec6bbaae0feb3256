/*
 * Stand-in for tests: replaces libVLC's IMedia on the test class path: what the app and the
 * stand-in MediaPlayer call on a media, and the track types (ESAdded events carry Track.Type).
 */
package org.videolan.libvlc.interfaces;

import android.net.Uri;

public interface IMedia extends IVLCObject {

    /** Media events; the stand-in parses nothing, so it raises none. */
    interface EventListener {
    }

    /** A track of the media; the stand-in reads none (it decodes nothing), so none exists. */
    abstract class Track {
        public final int type;

        private Track(int type) {
            this.type = type;
        }

        public static class Type {
            public static final int Audio = 0;
            public static final int Video = 1;
            public static final int Text = 2;
        }
    }

    abstract class VideoTrack extends Track {
        private VideoTrack() {
            super(Type.Video);
        }
    }

    Uri getUri();

    void setEventListener(EventListener listener);

    /** Called by MediaPlayer.setMedia before the media plays. */
    void setDefaultMediaPlayerOptions();
}
