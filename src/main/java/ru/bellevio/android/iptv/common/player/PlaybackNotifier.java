/*
 * Keeps the playback service's foreground notification in step with its state.
 * requestNotificationUpdate queues one message, and the handler then runs updateNotification. That
 * shows a title-only transcoding notification, a media-style playback notification, or removes the
 * notification and its channel. Channel icons are downloaded by an IconLoadTask started from an
 * ICON_REQUEST message; when the task finishes it stores the bitmap and rebuilds the notification.
 * The handler thread and the task's background thread share the icon fields.
 */
package ru.bellevio.android.iptv.common.player;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import ru.bellevio.android.iptv.common.IptvApplication;
import ru.bellevio.android.iptv.common.store.ChannelWriter;
import ru.bellevio.android.iptv.common.player.media.ChannelEntry;
import ru.bellevio.android.iptv.common.player.slide.CompatUtils;
import ru.bellevio.android.iptv.common.util.AppUtils;
import ru.net.tritel.tv.R;

public class PlaybackNotifier {

    private static final String TAG = "PlaybackNotifier";

    /**
     * Handler message codes: ICON_REQUEST carries the icon URL in obj, and NOTIFICATION_REQUEST
     * carries nothing.
     */
    private static final int ICON_REQUEST = 1;
    private static final int NOTIFICATION_REQUEST = 2;

    /**
     * A single fixed id, so each startForeground call and the final cancel act on the same
     * notification, replacing it rather than adding another.
     */
    private static final int NOTIFICATION_ID = 101;

    private final PlaybackService playbackService;

    /**
     * The bitmap from the latest finished task, used while currentIcon is null. After a channel
     * switch, the old icon stays visible until the new one arrives.
     */
    private Bitmap lastIcon;
    private volatile Bitmap currentIcon;
    private volatile String currentIconUrl;
    /**
     * Only the latest task is referenced, so only it can be cancelled; earlier tasks run on
     * unreferenced.
     */
    private IconLoadTask iconTask;

    /**
     * Update and icon requests run here one at a time, on the Looper of the thread that built the
     * notifier.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
            case ICON_REQUEST:
                String url = (String) msg.obj;

                iconTask = new IconLoadTask();
                iconTask.execute(url);
                break;
            case NOTIFICATION_REQUEST:
                updateNotification(PlaybackNotifier.this);
                break;
            }
            return true;
        }
    });

    /**
     * Decides in this order. With no playback item, the notification is torn down, even while
     * transcoding. Otherwise transcoding comes before playback, and active playback shows the
     * notification and checks the icon. Anything else tears down.
     */
    static void updateNotification(PlaybackNotifier notifier) {
        PlaybackService service = notifier.playbackService;
        ChannelEntry channelItem = service.getPlaybackItem();
        if (channelItem != null) {
            if (service.isTranscoding()) {
                // From API 26, as CompatUtils.isApi26 reports, the builder needs a channel id,
                // which ensureNotificationChannel supplies.
                NotificationCompat.Builder builder = CompatUtils.isApi26
                        ? new NotificationCompat.Builder(service, notifier.ensureNotificationChannel())
                        : new NotificationCompat.Builder(service);

                Notification notification = notifier.buildTranscodingNotification(builder);
                service.startForeground(NOTIFICATION_ID, notification);
                return;
            }
            if (service.isPlaybackActive()) {

                // Shows at once with the current or last icon; a later icon load calls
                // showNotification again.
                notifier.showNotification();

                String iconUrl = channelItem.getChannel().getIconUrl();

                if (iconUrl != null) {
                    if (!iconUrl.equals(notifier.currentIconUrl) || notifier.currentIcon == null) {
                        // Load the icon only when it changed or is not loaded yet.
                        notifier.currentIconUrl = iconUrl;
                        notifier.currentIcon = null;

                        // Handler matches a queued message's obj by reference, so posting is
                        // skipped only when this same URL object is already waiting.
                        if (!notifier.handler.hasMessages(ICON_REQUEST, iconUrl)) {
                            notifier.handler.sendMessage(
                                    notifier.handler.obtainMessage(ICON_REQUEST, iconUrl));
                        }
                    }
                } else {
                    // Remove all pending icon requests.
                    notifier.handler.removeMessages(ICON_REQUEST);
                }
                return;
            }
        }

        // stopForeground(true) drops the foreground notification, cancel clears it by id, and on O
        // and later the channel is deleted. ensureNotificationChannel recreates the channel on the
        // next show.
        service.stopForeground(true);

        NotificationManager manager = (NotificationManager) service.getSystemService(
                Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancel(NOTIFICATION_ID);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                manager.deleteNotificationChannel("iptv_playback");
        }
    }

    /**
     * Returns null when there is no playback item, and showNotification then posts nothing.
     */
    private Notification buildPlaybackNotification(NotificationCompat.Builder builder) {
        ChannelEntry channelItem = playbackService.getPlaybackItem();
        if (channelItem == null)
            return null;

        // Example: after a switch from channel A to channel B, currentIcon stays null until B's
        // icon loads, so A's bitmap in lastIcon is shown.
        Bitmap largeIcon = currentIcon == null ? lastIcon : currentIcon;

        int playPauseResId;
        String playPauseDesc;
        PlaybackService.Action playPauseAction;
        // While playing, the middle button shows pause and sends PAUSE; otherwise it shows play
        // and sends PLAY.
        if (playbackService.getPlaybackState().isPlaying()) {
            playPauseResId = R.drawable.cast_ic_notification_pause;
            playPauseDesc = playbackService.getString(R.string.cast_pause);
            playPauseAction = PlaybackService.Action.PAUSE;
        } else {
            playPauseResId = R.drawable.cast_ic_notification_play;
            playPauseDesc = playbackService.getString(R.string.cast_play);
            playPauseAction = PlaybackService.Action.PLAY;
        }

        NotificationCompat.Action playPauseButton = createAction(playPauseResId, playPauseDesc,
                playPauseAction
        );

        builder = builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setContentTitle(AppUtils.getChannelTitle(playbackService, channelItem.getChannel()));

        Class<?> activityClass = ((IptvApplication) playbackService.getApplication()).getActivityClass();
        Intent notificationIntent = new Intent(playbackService, activityClass);
        // CLEAR_TOP with SINGLE_TOP brings an existing instance of the activity forward with this
        // intent instead of stacking a new one.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        notificationIntent.setAction(Intent.ACTION_VIEW);

        PendingIntent contentIntent = PendingIntent.getActivity(playbackService, 2, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(contentIntent);

        // Actions are added as previous, play/pause, stop, next, and MediaStyle lists them in that
        // order.
        Notification notification = builder.setLargeIcon(largeIcon)
                .setStyle(new androidx.media.app.NotificationCompat.MediaStyle())
                .addAction(createAction(R.drawable.cast_ic_notification_skip_prev,
                        playbackService.getString(R.string.cast_skip_prev), PlaybackService.Action.PREV))
                .addAction(playPauseButton)
                .addAction(createAction(R.drawable.cast_ic_notification_disconnect,
                        playbackService.getString(R.string.cast_notification_disconnect),
                        PlaybackService.Action.STOP))
                .addAction(createAction(R.drawable.cast_ic_notification_skip_next,
                        playbackService.getString(R.string.cast_skip_next), PlaybackService.Action.NEXT))
                .setSmallIcon(R.drawable.ic_transcoding)
                .setAutoCancel(false)
                .setOnlyAlertOnce(true)
                .setSound(null)
                .setDefaults(0)
                .setOngoing(true)
                .build();

        notification.defaults = 0;

        return notification;
    }

    PlaybackNotifier(PlaybackService playbackService) {
        this.playbackService = playbackService;
    }

    /**
     * A title-only notification with no actions and no content intent, shown while the service
     * transcodes.
     */
    private Notification buildTranscodingNotification(NotificationCompat.Builder builder) {
        Notification notification = builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setContentTitle(playbackService.getString(R.string.cast_transcoding))
                .setSmallIcon(R.drawable.ic_transcoding)
                .setAutoCancel(false)
                .setOnlyAlertOnce(true)
                .setSound(null)
                .setDefaults(0)
                .setOngoing(true)
                .build();

        notification.defaults = 0;

        return notification;
    }

    /**
     * Creates the low-importance "iptv_playback" channel only when it is missing. It returns that
     * id in every case, even when no NotificationManager is available.
     */
    @TargetApi(Build.VERSION_CODES.O)
    @NonNull
    private String ensureNotificationChannel() {
        NotificationManager manager =
                (NotificationManager) playbackService.getSystemService(Context.NOTIFICATION_SERVICE);
        String key = "iptv_playback";
        if (manager != null && manager.getNotificationChannel(key) == null) {
            manager.createNotificationChannel(new NotificationChannel(key, "Playback channel",
                    NotificationManager.IMPORTANCE_LOW));
        }
        return key;
    }

    /**
     * The service receives the enum constant's name as the intent action. All actions share
     * request code 1, but Intent.filterEquals compares actions, so each gets its own
     * PendingIntent.
     */
    private NotificationCompat.Action createAction(int iconResId, String title, PlaybackService.Action action) {
        Intent intent = new Intent(playbackService, PlaybackService.class);
        intent.setAction(action.name());

        return new NotificationCompat.Action.Builder(iconResId, title,
                PendingIntent.getService(playbackService, 1, intent, 0)).build();
    }

    private void showNotification() {
        NotificationCompat.Builder builder = CompatUtils.isApi26
                ? new NotificationCompat.Builder(playbackService, ensureNotificationChannel())
                : new NotificationCompat.Builder(playbackService);
        Notification notification = buildPlaybackNotification(builder);
        if (notification != null)
            playbackService.startForeground(NOTIFICATION_ID, notification);
    }

    /**
     * Downloads an icon off the main thread. iconUrl is kept so onPostExecute can tell whether the
     * result still matches the current URL.
     */
    private class IconLoadTask extends AsyncTask<String, Void, Bitmap> {
        private String iconUrl;

        @Override
        protected Bitmap doInBackground(String... params) {
            iconUrl = params[0];
            // Checked again because the shared fields may have changed since the request was
            // queued. If this URL's icon is already loaded, it is returned without downloading.
            if (!iconUrl.equals(currentIconUrl) || currentIcon == null) {
                currentIconUrl = iconUrl;
                currentIcon = null;

                Bitmap bitmap;
                InputStream in = null;
                try {
                    String url = ChannelWriter.getInstance(playbackService).getIconUrl(iconUrl, 480);
                    URL u = new URL(url);
                    HttpURLConnection conn = (HttpURLConnection) u.openConnection();
                    conn.setDoInput(true);
                    conn.connect();
                    in = conn.getInputStream();
                    bitmap = BitmapFactory.decodeStream(in);
                    return bitmap;
                } catch (Exception ex) {
                    Log.w(TAG, "Error loading icon", ex);
                } finally {
                    if (in != null)
                        try {
                            in.close();
                        }
                        catch (IOException e) {
                            // Ignore
                        }
                }
                // A null result also becomes lastIcon, so a failed load leaves the notification
                // without a large icon.
                return null;
            }
            return currentIcon;
        }

        @Override
        protected void onPostExecute(Bitmap icon) {
            super.onPostExecute(icon);
            // An icon that arrives after another channel's was asked for is only shown as the
            // last icon until that one arrives.
            if (iconUrl.equals(currentIconUrl))
                currentIcon = icon;
            lastIcon = icon;

            showNotification();
        }
    }

    /**
     * cancel(true) may interrupt the download. A cancelled task's onPostExecute does not run, so
     * its icon is never stored.
     */
    public void cancelIconTask() {
        if (iconTask != null) {
            iconTask.cancel(true);
            iconTask = null;
        }
    }

    /**
     * Coalesces calls: while one NOTIFICATION_REQUEST is queued, further calls add nothing, and
     * the single run reads the state current at that time.
     */
    void requestNotificationUpdate() {
        if (!handler.hasMessages(NOTIFICATION_REQUEST)) {
            handler.sendEmptyMessage(NOTIFICATION_REQUEST);
        }
    }
}
