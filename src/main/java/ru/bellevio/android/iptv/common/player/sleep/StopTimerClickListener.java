/*
 * Handles the Stop button: it closes the dialog, then cancels the shared sleep timer, which also
 * ends its tick loop.
 */
package ru.bellevio.android.iptv.common.player.sleep;

import android.view.View;

public final class StopTimerClickListener implements View.OnClickListener {
    public final SleepTimerDialog dialog;

    public StopTimerClickListener(SleepTimerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismissAllowingStateLoss();
        SleepTimer.instance.cancel();
    }
}
