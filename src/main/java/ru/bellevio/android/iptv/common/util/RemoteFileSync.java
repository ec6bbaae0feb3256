/*
 * Keeps a local copy of a remote file and refreshes it in the background at most about once per
 * hour. getSyncedFile first moves a finished ".new" download into place, downloads in the
 * foreground if no copy exists, and otherwise may start a daemon thread that runs syncFile.
 * syncFile downloads into a ".tmp" sibling and renames it to ".new", so the live file is only
 * replaced on a later getSyncedFile call. Renames and deletes on both sides happen under the
 * shared lock, and the last sync time is kept in a per-app preferences file under prefsKey.
 */
package ru.bellevio.android.iptv.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import lib.core.common.util.FileDownloader;

public class RemoteFileSync {

    private static final String TAG = "RemoteFileSync";

    private final File file;
    private final URL url;
    private final SharedPreferences prefs;
    private final Context context;
    private final String prefsKey;
    private final Object lock = new Object();
    /**
     * Volatile so the caller's thread sees the worker thread's reset at once.
     */
    private volatile boolean syncing = false;

    public RemoteFileSync(File file, URL url, Context context, String prefsKey) {
        this.file = file;
        this.url = url;
        this.context = context;
        // All instances share one preferences file, kept apart by their prefsKey.
        this.prefs = context.getSharedPreferences(context.getPackageName() + "_filesync", 0);
        this.prefsKey = prefsKey;
    }

    /**
     * Returns the local file, or null when no local copy exists and the first download fails.
     */
    public File getSyncedFile() {
        File newFile = siblingFile(".new");
        if (newFile.exists()) {
            synchronized (lock) {
                //noinspection ResultOfMethodCallIgnored
                file.delete();
                //noinspection ResultOfMethodCallIgnored
                newFile.renameTo(file);
            }
        }

        if (!file.exists()) {
            try {
                // The file is missing here, so lastModified returns 0.
                FileDownloader.download(file, url, file.lastModified());
                prefs.edit().putLong(prefsKey, System.currentTimeMillis())
                        .commit();
            } catch (IOException ignored) {
                return null;
            }
            return file;
        }

        // Sync is due one hour (3,600,000 ms) after the stored time, for example a stored time of
        // T becomes due after T + 3,600,000; with no stored time it is due at once.
        boolean isTimeToSync = prefs.getLong(prefsKey, 0) + 1000 * 60 * 60 < System.currentTimeMillis();

        if (isTimeToSync) {
            boolean doSync;
            if (!syncing) {
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
                // Only starts a download when a network is connected or connecting.
                doSync = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
            } else {
                doSync = false;
            }

            if (doSync) {
                // Set before the thread starts, so a call right after this one starts no second sync.
                syncing = true;
                Thread t = new Thread(new SyncTask(), "FileSyncThread");
                t.setDaemon(true);
                // MIN_PRIORITY + 2 is priority 3, below normal, so the download yields to UI work.
                t.setPriority(Thread.MIN_PRIORITY + 2);
                t.start();
            }
        }

        return file;
    }

    private File siblingFile(String suffix) {
        return new File(file.getParent(), file.getName() + suffix);
    }

    /**
     * Downloads into ".tmp" first so a failed download never touches the live file or a pending
     * ".new".
     */
    static void syncFile(RemoteFileSync sync) {
        File file = sync.file;
        File tmpFile = sync.siblingFile(".tmp");
        File newFile = sync.siblingFile(".new");
        //noinspection ResultOfMethodCallIgnored
        tmpFile.delete();

        try {
            // Only a true result from the download is moved into ".new"; any older ".new" is
            // replaced.
            if (FileDownloader.download(tmpFile, sync.url, file.lastModified())) {
                synchronized (sync.lock) {
                    //noinspection ResultOfMethodCallIgnored
                    newFile.delete();
                    //noinspection ResultOfMethodCallIgnored
                    tmpFile.renameTo(newFile);
                }
            }
            // The time is stored whether or not new content arrived, but not when an IOException
            // occurs, so a failed sync stays due and can be retried on the next call.
            sync.prefs.edit().putLong(sync.prefsKey, System.currentTimeMillis()).commit();
        } catch (IOException e) {
            Log.w(TAG, "File sync failed for '" + sync.url + "'", e);
            //noinspection ResultOfMethodCallIgnored
            tmpFile.delete();
        }
    }

    /**
     * Runs syncFile off the caller's thread and resets syncing in finally, so an error does not
     * block later syncs.
     */
    private final class SyncTask implements Runnable {
        @Override
        public void run() {
            syncing = true;
            try {
                RemoteFileSync.syncFile(RemoteFileSync.this);
            } catch (Throwable tr) {
                Log.w("Syncronization failed", tr);
            } finally {
                syncing = false;
            }
        }
    }
}
