/*
 * Host lifecycle calls drive it: onResume sets shown, and hide clears it. While shown, show()
 * displays the dialog at once, tagged by the dialog class's simple name and skipped if a fragment
 * with that tag exists. Otherwise it stores a pending action that runs on the next onResume.
 */
package ru.bellevio.android.iptv.common.dialog;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import ru.bellevio.android.iptv.common.FragmentUtils;

/**
 * Shows dialogs only while the host is resumed; otherwise the last one is kept until resume.
 */
public class DelayedDialogManager {
    private final FragmentManager fragmentManager;
    private boolean shown;
    private Runnable pendingAction;

    public DelayedDialogManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    /**
     * The tag lookup keeps a second dialog with the same tag from being added on top of one
     * already present.
     */
    static void showIfAbsent(DelayedDialogManager manager, DialogFragment dialogFragment, boolean allowStateLoss, String tag) {
        if (manager.fragmentManager.findFragmentByTag(tag) == null) {
            FragmentUtils.showDialog(manager.fragmentManager, dialogFragment, allowStateLoss, tag);
        }
    }

    public void show(final DialogFragment dialogFragment) {
        // The tag is the simple class name. A second instance of the same dialog class is dropped
        // while the first is still attached.
        String className = dialogFragment.getClass().getSimpleName();
        if (shown) {
            if (fragmentManager.findFragmentByTag(className) == null)
                FragmentUtils.showDialog(fragmentManager, dialogFragment,false,className);
        } else {
            // Overwrites any earlier pending request, so only the last dialog asked for while
            // hidden is shown on resume.
            pendingAction = new ShowIfAbsentRunnable(this, dialogFragment, false, className);
        }
    }

    public void hide() {
        shown = false;
    }

    public void onResume() {
        shown = true;
        if (pendingAction != null) {
            // The pending action is cleared after it runs, so one resume replays it only once.
            pendingAction.run();
            pendingAction = null;
        }
    }
}
