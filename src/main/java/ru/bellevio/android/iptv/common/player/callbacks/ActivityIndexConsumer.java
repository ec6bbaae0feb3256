/*
 * Selects a fixed position in the player host. It casts the event source's host to VideoActivity
 * and passes the stored position to selectPosition, so the host must be a VideoActivity or the
 * cast throws.
 */
package ru.bellevio.android.iptv.common.player.callbacks;

import androidx.core.util.Consumer;

import ru.bellevio.android.iptv.common.player.PlayerEventSource;
import ru.bellevio.android.iptv.common.player.VideoActivity;

public final class ActivityIndexConsumer implements Consumer<PlayerEventSource>
{
    public final int position;

    public ActivityIndexConsumer(int position)
    {
        this.position = position;
    }

    @Override
    public void accept(PlayerEventSource eventSource)
    {
        ((VideoActivity) eventSource.getHost()).selectPosition(position);
    }
}
