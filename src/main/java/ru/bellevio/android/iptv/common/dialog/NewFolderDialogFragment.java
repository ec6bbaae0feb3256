/*
 * Asks for a folder name. On OK, it passes the typed text unchanged, even when empty, to the
 * hosting SelectDirectoryActivity's createDirectory. Cancel only closes the dialog.
 */
package ru.bellevio.android.iptv.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import ru.bellevio.android.iptv.common.SelectDirectoryActivity;
import ru.net.tritel.tv.R;

public class NewFolderDialogFragment extends DialogFragment {

    /**
     * Kept as a field so the OK listener can find the EditText when the button is pressed.
     */
    private View contentView;

    @Override
    public @NonNull
    Dialog onCreateDialog(Bundle savedInstanceState) {
        final LayoutInflater inflater = (LayoutInflater)
                getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.dialog_new_folder, null);
        return new AlertDialog.Builder(getActivity())
                .setView(contentView)
                .setNegativeButton(R.string.button_cancel, null)
                .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The host activity must be a SelectDirectoryActivity, or this cast throws
                        // ClassCastException.
                        EditText editText = contentView
                                .findViewById(R.id.new_folder);
                        ((SelectDirectoryActivity) getActivity())
                                .createDirectory(editText.getText().toString());

                    }
                })
                .create();
    }
}
