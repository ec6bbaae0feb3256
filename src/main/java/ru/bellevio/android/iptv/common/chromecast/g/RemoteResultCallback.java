/*
 * Adapts a Runnable to a Cast ResultCallback. It runs the Runnable on any result and ignores the
 * Result's status, so failure and timeout behave like success.
 */
package ru.bellevio.android.iptv.common.chromecast.g;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;

public final class RemoteResultCallback implements ResultCallback {
    public final Runnable callback;

    public RemoteResultCallback(Runnable callback) {
        this.callback = callback;
    }

    @Override
    public final void onResult(Result result) {
        callback.run();
    }
}
