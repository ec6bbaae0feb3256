/*
 * Builds the About dialog from the dialog_about layout. The icon, name and formatted version come
 * from AppInfo. The translators line is hidden when the layout leaves it empty. A tappable
 * pro-version notice appears only when the package name does not end in ".pro". The contacts HTML
 * is tappable, and the open-source licenses text is wrapped whole in a LicensesSpan bound to this
 * fragment. The single OK button only closes the dialog.
 */
package ru.bellevio.android.iptv.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import ru.bellevio.android.iptv.common.util.AppInfo;
import ru.bellevio.android.iptv.common.util.AppUtils;
import ru.net.tritel.tv.R;

public class AboutDialogFragment extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = requireContext();
        AppInfo appInfo = new AppInfo(context);

        // Detection goes by package suffix. For example, "a.b.pro" counts as pro and "a.b" does
        // not.
        boolean proVersion = context.getPackageName().endsWith(".pro");

        View view = LayoutInflater.from(context)
                .inflate(R.layout.dialog_about, null);

        ((ImageView) view.findViewById(R.id.app_icon)).setImageDrawable(appInfo.getIcon());
        ((TextView) view.findViewById(R.id.app_name)).setText(appInfo.getName());
        ((TextView) view.findViewById(R.id.app_version))
                .setText(String.format(getString(R.string.dialog_about_version), appInfo.getVersion()));

        TextView translators = view.findViewById(R.id.translators);

        // The code never sets this text, so whether the line shows depends only on the layout
        // resource.
        if (translators.getText().length() == 0) {
            translators.setVisibility(View.GONE);
        }

        TextView proVersionView = view.findViewById(R.id.pro_version);
        if (!proVersion) {
            proVersionView.setText(AppUtils.htmlToText(getString(R.string.dialog_about_pro_version)));
            // LinkMovementMethod is what makes the spans produced from the HTML respond to taps.
            proVersionView.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            proVersionView.setVisibility(View.GONE);
        }

        TextView contactsView = view.findViewById(R.id.contacts);
        contactsView.setText(AppUtils.htmlToText(getString(R.string.dialog_about_contacts)));
        contactsView.setMovementMethod(LinkMovementMethod.getInstance());

        TextView licenses = view.findViewById(R.id.licenses);
        SpannableStringBuilder licensesText = new SpannableStringBuilder();
        licensesText.append(getString(R.string.open_source_licenses));
        // The span runs from 0 to the full length, so the entire label is clickable.
        licensesText.setSpan(new LicensesSpan(this), 0, licensesText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        licenses.setText(licensesText);
        licenses.setMovementMethod(LinkMovementMethod.getInstance());

        return new AlertDialog.Builder(context)
                .setTitle(R.string.menu_about)
                .setView(view)
                .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .create();
    }
}
