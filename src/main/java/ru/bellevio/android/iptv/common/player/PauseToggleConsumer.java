/*
 * Stateless singleton consumer that toggles playback of the PlayerController passed in. It pauses
 * a playing controller and otherwise calls play.
 */
package ru.bellevio.android.iptv.common.player;

import androidx.core.util.Consumer;

public final class PauseToggleConsumer implements Consumer {

    public static final PauseToggleConsumer INSTANCE = new PauseToggleConsumer();

    private PauseToggleConsumer() { }

    @Override
    public final void accept(Object o) {
        PlayerController controller = (PlayerController) o;
        if (controller.isPlaying()) {
            controller.pause();
        } else {
            controller.play();
        }
    }
}
