/*
 * Shared no-op dialog click handler; it lets a dialog button be created before its real handler
 * replaces it.
 */
package ru.bellevio.android.iptv.common.parent;

import android.content.DialogInterface;

public final class DismissClickListener implements DialogInterface.OnClickListener {

    public static final DismissClickListener INSTANCE = new DismissClickListener();

    private DismissClickListener() {
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
