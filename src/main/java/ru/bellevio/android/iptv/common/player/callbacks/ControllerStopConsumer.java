/*
 * Stops the MediaPlayerWrapper.Controller given at construction each time it is invoked, and
 * ignores the event source passed in.
 */
package ru.bellevio.android.iptv.common.player.callbacks;

import androidx.core.util.Consumer;

import ru.bellevio.android.iptv.common.player.PlayerEventSource;

public final class ControllerStopConsumer implements Consumer<PlayerEventSource>
{
    public final MediaPlayerWrapper.Controller controller;

    public ControllerStopConsumer(MediaPlayerWrapper.Controller controller)
    {
        this.controller = controller;
    }

    @Override
    public void accept(PlayerEventSource source)
    {
        controller.stop();
    }
}
