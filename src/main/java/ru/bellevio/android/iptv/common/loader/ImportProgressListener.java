/*
 * Builds localized status strings for the two import stages and passes them to the loader's
 * publishProgress, which hands them to onProgress on the main thread.
 */
package ru.bellevio.android.iptv.common.loader;

import ru.net.tritel.tv.R;

/**
 * Turns the import's progress into status texts that the loader publishes (and its listener gets
 * through ImportListener.onStatus).
 */
class ImportProgressListener {

    private final PlaylistLoaderBase loader;

    ImportProgressListener(PlaylistLoaderBase loader) {
        this.loader = loader;
    }

    /** So many channels have been read. */
    void onChannelsRead(int count) {
        // The count fills the format argument of the import_channels_read string.
        loader.publishProgress(loader.getContext().getString(R.string.import_channels_read, count));
    }

    /** The channels are being saved. */
    void onSaving() {
        loader.publishProgress(loader.getContext().getString(R.string.import_saving));
    }
}
