/*
 * Dismisses the sleep-timer dialog on any touch of the view it is set on, returning true so the
 * touch goes no further.
 */
package ru.bellevio.android.iptv.common.player.sleep;

import android.view.MotionEvent;
import android.view.View;

public final class DismissTouchListener implements View.OnTouchListener {
    public final SleepTimerDialog dialog;

    public DismissTouchListener(SleepTimerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        this.dialog.dismissAllowingStateLoss();
        return true;
    }
}
