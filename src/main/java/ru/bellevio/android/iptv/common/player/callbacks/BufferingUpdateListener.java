/*
 * Shared, stateless MediaPlayer buffering listener that ignores every progress report; the private
 * constructor makes INSTANCE the only object.
 */
package ru.bellevio.android.iptv.common.player.callbacks;

import android.media.MediaPlayer;

public final class BufferingUpdateListener implements MediaPlayer.OnBufferingUpdateListener
{
    public static final BufferingUpdateListener INSTANCE = new BufferingUpdateListener();

    private BufferingUpdateListener()
    {
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent)
    {
        // Прогресс буферизации не используется
    }
}
