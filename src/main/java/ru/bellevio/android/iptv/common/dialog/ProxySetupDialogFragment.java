/*
 * Offers to open the app's settings activity for proxy setup, or to cancel. The activity class is
 * not fixed here; IptvApplication supplies it.
 */
package ru.bellevio.android.iptv.common.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import ru.bellevio.android.iptv.common.IptvApplication;
import ru.net.tritel.tv.R;

public class ProxySetupDialogFragment extends DialogFragment {
    public static final int DEFAULT_VALUE = 0;

    @Override
    public @NonNull
    Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.dialog_proxy_title)
                .setMessage(R.string.dialog_proxy_message)
                .setPositiveButton(R.string.dialog_proxy_button_setup, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        FragmentActivity activity = getActivity();
                        // The settings screen class is looked up through IptvApplication each time
                        // the button is pressed.
                        startActivity(new Intent(activity, IptvApplication.get(activity).getSettingsActivity()));
                    }
                })
                .setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                    // Cancel does nothing beyond the dialog's own dismissal.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // ignore
                    }
                })
                .create();
    }

}
