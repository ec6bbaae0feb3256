/*
 * Reduces the framework's many session callbacks to two. A start or a resume reports a connected
 * session, an end reports that it ended, and the other transitions are ignored; ChromecastService
 * registers subclasses such as its playback binder.
 */
package ru.bellevio.android.iptv.common.chromecast;

import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManagerListener;

/**
 * Told when a cast session is connected (started or resumed) and when it ends.
 */
public abstract class CastSessionListener implements SessionManagerListener<Session> {

    protected abstract void onSessionConnected(Session session);

    protected abstract void onSessionEnded();

    @Override
    public void onSessionStarted(Session session, String sessionId) {
        // A fresh start and a resume look the same to subclasses, so subclasses cannot tell them
        // apart.
        onSessionConnected(session);
    }

    @Override
    public void onSessionResumed(Session session, boolean wasSuspended) {
        onSessionConnected(session);
    }

    @Override
    public void onSessionEnded(Session session, int error) {
        // The error code is dropped, so an ending caused by an error and a normal ending both
        // reach onSessionEnded.
        onSessionEnded();
    }

    @Override
    public void onSessionStarting(Session session) {
    }

    @Override
    public void onSessionStartFailed(Session session, int error) {
    }

    @Override
    public void onSessionEnding(Session session) {
    }

    @Override
    public void onSessionResuming(Session session, String sessionId) {
    }

    @Override
    public void onSessionResumeFailed(Session session, int error) {
    }

    @Override
    public void onSessionSuspended(Session session, int reason) {
    }
}
