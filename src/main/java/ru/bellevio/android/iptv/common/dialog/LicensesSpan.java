/*
 * A clickable text span that, when tapped, reads a bundled raw text resource in full and shows it
 * in an alert dialog with one OK button. The fragment supplies the context at the moment of the
 * click.
 */
package ru.bellevio.android.iptv.common.dialog;

import android.content.Context;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import ru.net.tritel.tv.R;

/**
 * A link that shows the open-source licences bundled with the app (res/raw/licenses).
 */
public class LicensesSpan extends ClickableSpan {

    private final Fragment fragment;

    public LicensesSpan(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View widget) {
        Context context = fragment.requireContext();
        new AlertDialog.Builder(context)
                .setTitle(R.string.open_source_licenses)
                .setMessage(readLicenses(context))
                .setPositiveButton(R.string.button_ok, null)
                .show();
    }

    private static String readLicenses(Context context) {
        try (InputStream in = context.getResources().openRawResource(R.raw.licenses)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Reads in 4 KB chunks until -1 marks the end, so a resource of any length is read
            // whole.
            for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                out.write(buffer, 0, n);
            }
            // Decoding happens once all bytes are in, so multi-byte UTF-8 characters split across
            // chunks stay intact.
            return out.toString("UTF-8");
        } catch (IOException e) {
            // A read failure shows an empty message instead of crashing.
            return "";
        }
    }
}
