/*
 * Consumer that shows a long toast with the hardware decoder error text, using the owning error
 * handler's service as the context. The argument must be a PlayerEventSource, otherwise the cast
 * throws.
 */
package ru.bellevio.android.iptv.common.player;

import android.widget.Toast;

import androidx.core.util.Consumer;

import ru.net.tritel.tv.R;

public final class HwDecoderErrorConsumer implements Consumer {

    public final PlaybackService.PlayerErrorHandler.ToastErrorHolder owner;

    public HwDecoderErrorConsumer(PlaybackService.PlayerErrorHandler.ToastErrorHolder owner) {
        this.owner = owner;
    }

    @Override
    public final void accept(Object o) {
        PlayerEventSource source = (PlayerEventSource) o;
        Toast.makeText(owner.errorHandler.service, R.string.toast_hw_decoder_error, Toast.LENGTH_LONG).show();
    }
}
