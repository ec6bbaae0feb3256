/*
 * Carries the outcome of a playlist load from the loader to its listener: either the ImportResult
 * or the error text for the user, as the caller passes them. PlaylistLoaderBase unwraps the
 * ImportResult for onResult.
 */
package ru.bellevio.android.iptv.common.loader;

/**
 * What a playlist load gives: the import result, or the error text for the user.
 */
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
