/*
 * Base for playlist loaders built on AsyncTaskLoader: subclasses do the work in the background and
 * receive status texts through onProgress and results through onResult, both on the main thread.
 * The last delivered data is cached in result, so a restarted loader hands it back at once and
 * reloads only if the content changed.
 */
package ru.bellevio.android.iptv.common.loader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.loader.content.AsyncTaskLoader;

/**
 * A loader that imports a playlist in the background, publishes status texts while it runs and
 * keeps its result (a LoaderResult) for later deliveries.
 */
public abstract class PlaylistLoaderBase extends AsyncTaskLoader<Object> {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Object result;

    protected PlaylistLoaderBase(Context context) {
        super(context);
    }

    /** Called on the main thread with LoaderResult.getResult() when a result is delivered. */
    public abstract void onResult(Object item);

    /** Called on the main thread with each status text published while loading. */
    public abstract void onProgress(Object item);

    /** From the loading thread: hands the status to onProgress on the main thread. */
    protected void publishProgress(Object item) {
        // Posting to the main looper makes onProgress run on the main thread, whichever thread
        // publishes.
        handler.post(() -> onProgress(item));
    }

    @Override
    protected void onStartLoading() {
        if (result != null) {
            // Cached data is delivered first; a load follows only if the content changed in the
            // meantime or nothing is cached yet.
            deliverResult(result);
        }
        if (takeContentChanged() || result == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        onStopLoading();
        // Clearing the cache makes the next start load again.
        result = null;
    }

    @Override
    public void deliverResult(Object data) {
        if (isReset()) {
            return;
        }
        // Data is cached even while the loader is stopped, so the next onStartLoading delivers it.
        result = data;
        if (isStarted()) {
            super.deliverResult(data);
            // Data that is not a LoaderResult, null included, reaches onResult as null.
            onResult(data instanceof LoaderResult ? ((LoaderResult) data).getResult() : null);
        }
    }
}
