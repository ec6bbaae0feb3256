package ru.bellevio.android.iptv.common.loader;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

// PLACEHOLDER: signatures agreed for the other areas; the data-layer work replaces the bodies.
public abstract class PlaylistLoaderBase extends AsyncTaskLoader<Object> {

    protected PlaylistLoaderBase(Context context) {
        super(context);
    }

    /** Called on the main thread with LoaderResult.getResult() when a result is delivered. */
    public abstract void onResult(Object item);

    /** Called on the main thread with each status text published while loading. */
    public abstract void onProgress(Object item);

    /** From the loading thread: hands the status to onProgress on the main thread. */
    protected void publishProgress(Object item) {
    }
}
