/*
 * Wraps one deferred call to DelayedDialogManager.showIfAbsent, so it can be posted to a queue and
 * run later with the arguments captured now.
 */
package ru.bellevio.android.iptv.common.dialog;

import androidx.fragment.app.DialogFragment;

/**
 * Shows the dialog unless one with its tag is already there.
 */
public final class ShowIfAbsentRunnable implements Runnable {

    private final DelayedDialogManager manager;
    private final DialogFragment dialog;
    private final boolean allowStateLoss;
    private final String tag;

    public ShowIfAbsentRunnable(DelayedDialogManager manager, DialogFragment dialog, boolean allowStateLoss, String tag) {
        this.manager = manager;
        this.dialog = dialog;
        this.allowStateLoss = allowStateLoss;
        this.tag = tag;
    }

    @Override
    public void run() {
        // The check for an existing dialog happens when this runs, not when it is created, so a
        // dialog shown in between is not shown twice.
        DelayedDialogManager.showIfAbsent(manager, dialog, allowStateLoss, tag);
    }
}
