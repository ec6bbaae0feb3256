/*
 * Engine media built from a channel's URL, with hardware decoding set from the channel's
 * PlayerConfig.
 */
package ru.bellevio.android.iptv.common.player.libvlc;

import android.content.Context;
import android.net.Uri;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;

import ru.bellevio.android.iptv.common.player.media.ChannelItem;
import ru.bellevio.android.iptv.common.player.media.PlayerConfig;

/**
 * A channel's stream as engine media, decoded as its player config says.
 */
public class IptvMedia extends Media {

    private final boolean hardwareDecoding;

    public IptvMedia(LibVLC libVLC, Context context, ChannelItem channel) {
        super(libVLC, Uri.parse(channel.getUrl()));
        PlayerConfig.DecoderType decoder = channel.getPlayerConfig().getDecoderType(false);
        // Only SOFTWARE turns hardware decoding off; every other decoder type turns it on.
        hardwareDecoding = decoder != PlayerConfig.DecoderType.SOFTWARE;
        // The second argument is true only for HARDWARE_PLUS, so other hardware types pass false.
        setHWDecoderEnabled(hardwareDecoding, decoder == PlayerConfig.DecoderType.HARDWARE_PLUS);
    }

    public boolean isHardwareDecoding() {
        return hardwareDecoding;
    }

    /**
     * Called by the player when the media is set: adds the referer VlcInstance holds then.
     */
    @Override
    public void setDefaultMediaPlayerOptions() {
        super.setDefaultMediaPlayerOptions();
        // The referer is read when the media is set on a player, not when it is built, so a
        // setHttpReferer call made in between still applies. An empty or null value adds no
        // option.
        String referer = VlcInstance.getHttpReferer();
        if (referer != null && !referer.isEmpty()) {
            addOption(":http-referrer=" + referer);
        }
    }
}
