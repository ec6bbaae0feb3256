/*
 * Builds a multi-choice dialog from one provider query made in the constructor, keeping ids,
 * titles and lock flags in parallel arrays by row. Each tick writes straight back to the provider,
 * and the dialog reference is kept for getDialog and dismiss.
 */
package ru.bellevio.android.iptv.common.widget;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;

import ru.bellevio.android.iptv.common.FragmentUtils;
import ru.bellevio.android.iptv.common.provider.IptvUris;
import ru.net.tritel.tv.R;

/**
 * Lists the current playlist's categories, read when it is built, with a checkbox each; ticking
 * or unticking one stores the category's parental_control flag at once.
 */
public class LockedCategoriesDialog {
    private final Context context;
    private final long[] ids;
    private final String[] titles;
    private final boolean[] locked;
    private AlertDialog dialog;

    public LockedCategoriesDialog(Context context) {
        this.context = context;
        try (Cursor cursor = context.getContentResolver().query(IptvUris.get().categoriesUri(),
                new String[]{"_id", "title", "parental_control"}, "playlist_id=?",
                new String[]{String.valueOf(FragmentUtils.getCurrentPlaylistId(context))}, null)) {
            // A null cursor yields empty arrays, which hasNoCategories reports; try-with-resources
            // skips closing a null resource.
            int count = cursor == null ? 0 : cursor.getCount();
            ids = new long[count];
            titles = new String[count];
            locked = new boolean[count];
            // The array index equals the cursor row and later the dialog's item index. Columns 0
            // to 2 follow the projection order.
            for (int i = 0; i < count && cursor.moveToPosition(i); i++) {
                ids[i] = cursor.getLong(0);
                titles[i] = cursor.getString(1);
                locked[i] = cursor.getInt(2) != 0;
            }
        }
    }

    public boolean hasNoCategories() {
        return ids.length == 0;
    }

    public void showDialog() {
        // locked is the dialog's initial checked state. onCategoryChecked keeps it in step, so a
        // later showDialog opens with the stored choices.
        dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.preference_locked_categories)
                .setMultiChoiceItems(titles, locked, this::onCategoryChecked)
                .setPositiveButton(R.string.button_ok, null)
                .show();
    }

    private void onCategoryChecked(DialogInterface dialog, int which, boolean isChecked) {
        locked[which] = isChecked;
        ContentValues values = new ContentValues();
        // Stored as 1 or 0, the same convention the constructor reads back with != 0.
        values.put("parental_control", isChecked ? 1 : 0);
        context.getContentResolver().update(IptvUris.get().categoriesUri(), values, "_id=?",
                new String[]{String.valueOf(ids[which])});
    }

    /**
     * Null until showDialog.
     */
    public AlertDialog getDialog() {
        return dialog;
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
