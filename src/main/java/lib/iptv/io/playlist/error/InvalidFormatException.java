/*
 * An IOException subtype, so callers catching IOException also catch playlist format failures.
 */
package lib.iptv.io.playlist.error;

import java.io.IOException;

/**
 * The data read is not a playlist.
 */
public class InvalidFormatException extends IOException {

    public InvalidFormatException(String message) {
        super(message);
    }
}
