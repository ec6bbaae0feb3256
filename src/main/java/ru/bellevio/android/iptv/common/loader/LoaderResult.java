package ru.bellevio.android.iptv.common.loader;

// PLACEHOLDER: signatures agreed for the other areas; the data-layer work replaces the bodies.
public class LoaderResult {

    private final PlaylistImportLoader.ImportResult result;
    private final String error;

    public LoaderResult(PlaylistImportLoader.ImportResult result, String error) {
        this.result = result;
        this.error = error;
    }

    public PlaylistImportLoader.ImportResult getResult() {
        return result;
    }

    /** The text for the user when the import failed; null otherwise. */
    public String getError() {
        return error;
    }
}
