package ru.bellevio.android.iptv.common.player.callbacks;

import androidx.core.util.Consumer;

import ru.bellevio.android.iptv.common.player.PlayerEventSource;

class PlayerResetConsumer implements Consumer<PlayerEventSource>
{
    final MediaPlayerWrapper owner;

    PlayerResetConsumer(MediaPlayerWrapper owner)
    {
        this.owner = owner;
    }

    @Override
    public void accept(PlayerEventSource source)
    {
        // Order matters: the tracker is reset first, then the pending state is restored into the
        // source.
        owner.stateTracker.reset();

        source.restoreState(owner.pendingState, owner.pendingPayload);
        // Cleared after restoring so a later reset does not apply the same state again;
        // pendingPayload is left as is.
        owner.pendingState = MediaPlayerWrapper.STATE_NONE;
    }
}
