/*
 * Warns that there is no Wi-Fi connection and offers either to open the system Wi-Fi settings or
 * to continue anyway. Both buttons save the "don't show again" checkbox to AppSettings in the same
 * inverted way. Only the enable button then launches the settings screen.
 */
package ru.bellevio.android.iptv.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import ru.bellevio.android.iptv.common.util.AppSettings;
import ru.net.tritel.tv.R;

public class NoWifiDialogFragment extends DialogFragment {

    /**
     * Kept as a field so both button listeners read the checkbox state at the moment of the click.
     */
    private CheckBox notShowAgainBox;

    @Override
    public @NonNull
    Dialog onCreateDialog(Bundle savedInstanceState) {
        // Get the layout inflater
        final LayoutInflater inflater = (LayoutInflater)
                getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_no_wifi, null);
        notShowAgainBox = view.findViewById(R.id.not_show_again);
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.dialog_no_wifi_title)
                .setView(view)
                .setPositiveButton(R.string.dialog_no_wifi_button_enable, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                AppSettings settings = AppSettings.getInstance(getActivity());
                                // The value is inverted: a checked box stores false, meaning the
                                // dialog should not be shown again, and an unchecked box stores
                                // true.
                                settings.setShowNoWifiDialog(!notShowAgainBox.isChecked());
                                // Opens the system Wi-Fi settings after the choice is saved.
                                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                            }
                        }
                )
                .setNegativeButton(R.string.dialog_no_wifi_button_continue, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                AppSettings settings = AppSettings.getInstance(getActivity());
                                // Saves the same inverted choice as the enable button but opens
                                // nothing.
                                settings.setShowNoWifiDialog(!notShowAgainBox.isChecked());
                            }
                        }
                )
                .create();
    }
}
