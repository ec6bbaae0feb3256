/*
 * Removes a file tree depth first on a named background thread, deleting children before their
 * directory.
 */
package ru.bellevio.android.iptv.common.util;

import java.io.File;

/**
 * Deletes a directory with everything below it, on its own thread.
 */
public class DeleteDirThread extends Thread {

    private final File dir;

    public DeleteDirThread(String name, File dir) {
        super(name);
        this.dir = dir;
    }

    @Override
    public void run() {
        delete(dir);
    }

    private static void delete(File file) {
        // listFiles returns null for a plain file or an unreadable directory, so recursion stops
        // there; failed deletes are ignored.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        //noinspection ResultOfMethodCallIgnored
        file.delete();
    }
}
