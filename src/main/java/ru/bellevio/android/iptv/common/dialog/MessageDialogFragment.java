/*
 * Shows a single message, taken from the "MESSAGE_KEY" argument, with an OK button that only
 * closes the dialog.
 */
package ru.bellevio.android.iptv.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import ru.net.tritel.tv.R;

public class MessageDialogFragment extends DialogFragment {

    @Override
    public @NonNull
    Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getContext();
        Bundle bundle = getArguments();
        if (bundle != null) {
            String message = bundle.getString("MESSAGE_KEY");
            return new AlertDialog.Builder(context)
                    .setMessage(message)
                    .setPositiveButton(context.getResources().getString(R.string.button_ok), null)
                    .create();
        } else {
            // Without an arguments bundle, no dialog is built and null is returned.
            return null;
        }
    }
}
