/*
 * Handles keys for the sleep-timer dialog so D-pad users can put a number picker into a selected
 * state and leave it again.
 */
package ru.bellevio.android.iptv.common.player.sleep;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;

import ru.bellevio.android.iptv.common.widget.SelectableNumberPicker;

public final class DialogKeyListener implements DialogInterface.OnKeyListener {
    public final SleepTimerDialog dialog;

    public DialogKeyListener(SleepTimerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
        SleepTimerDialog fragment = this.dialog;

        // Only key-down events are handled. Key-up and all other keys return false, so the
        // dialog's default handling still runs.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // DPAD_CENTER and ENTER toggle selection of the focused picker.
            if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
                Dialog dialog = fragment.getDialog();
                if (dialog != null) {
                    View view = dialog.getCurrentFocus();
                    // When focus is not on a picker, the key falls through to false and the dialog
                    // handles it normally.
                    if (view instanceof SelectableNumberPicker) {
                        view.setSelected(!view.isSelected());
                        return true;
                    }
                }
            } else if (keyCode == KeyEvent.KEYCODE_BACK) {
                // Back first clears a selected picker. Only when none is selected does it
                // reach the dialog.
                Dialog dialog = fragment.getDialog();
                if (dialog != null) {
                    View view = dialog.getCurrentFocus();
                    if (view instanceof SelectableNumberPicker && view.isSelected()) {
                        view.setSelected(false);
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
