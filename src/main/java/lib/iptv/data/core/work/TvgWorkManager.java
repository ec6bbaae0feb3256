/*
 * Wraps WorkManager for guide downloads. Each URL gets a unique work named with the tvg_url:
 * prefix, and the same string is added as a tag so getUrl can read the URL back from a WorkInfo.
 * All guide works also carry the tvg tag, which getWorkInfos observes. The singleton holds only
 * the application context.
 */
package lib.iptv.data.core.work;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

/**
 * The guide downloads: one unique TvgWorker per URL, tagged "tvg" and with its URL.
 */
public class TvgWorkManager {

    private static final String TAG = "tvg";
    /**
     * Used as both the tag prefix and the unique work name prefix, so enqueue and cancel address
     * the same work.
     */
    private static final String URL_TAG = "tvg_url:";

    private static TvgWorkManager instance;

    private final Context context;

    private TvgWorkManager(Context context) {
        this.context = context;
    }

    /**
     * One manager per application context.
     */
    public static synchronized TvgWorkManager getInstance(Context context) {
        Context app = context.getApplicationContext();
        // A different application context replaces the instance; the same one keeps it.
        if (instance == null || instance.context != app) {
            instance = new TvgWorkManager(app);
        }
        return instance;
    }

    /**
     * Enqueues the download of the URL: forced, it replaces the URL's work (and downloads even
     * when the guide is fresh); otherwise a waiting or running work is kept. onRequest hears the
     * new work's id before it is enqueued.
     */
    public UUID enqueue(String url, boolean force, Consumer<UUID> onRequest) {
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(TvgWorker.class)
                .setInputData(new Data.Builder().putString(TvgWorker.URL, url)
                        .putBoolean(TvgWorker.FORCE, force).build())
                .addTag(TAG)
                .addTag(URL_TAG + url)
                .build();
        // Runs before enqueueing, so the caller knows the id before WorkManager can start or
        // report the work. With KEEP and a work for the URL already waiting or running, this
        // request is not enqueued and the returned id names no work.
        onRequest.accept(request.getId());
        WorkManager.getInstance(context).enqueueUniqueWork(URL_TAG + url,
                force ? ExistingWorkPolicy.REPLACE : ExistingWorkPolicy.KEEP, request);
        return request.getId();
    }

    public void cancel(String url) {
        WorkManager.getInstance(context).cancelUniqueWork(URL_TAG + url);
    }

    /** Every guide work WorkManager knows of. */
    public LiveData<List<WorkInfo>> getWorkInfos() {
        return WorkManager.getInstance(context).getWorkInfosByTagLiveData(TAG);
    }

    /** The URL a guide work downloads; null for another work. */
    public static String getUrl(WorkInfo info) {
        for (String tag : info.getTags()) {
            if (tag.startsWith(URL_TAG)) {
                // Example: the tag tvg_url:X gives X.
                return tag.substring(URL_TAG.length());
            }
        }
        return null;
    }
}
