/*
 * Picks the export fragment once, on first creation, and places it as the activity's whole
 * content.
 */
package ru.bellevio.android.iptv.common;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import ru.net.tritel.tv.R;

/**
 * The export screen: saves through the system's document picker where one is installed, and to a
 * folder chosen in the app otherwise.
 */
public class ExportConfigActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.export_title);

        // After recreation the fragment manager restores the fragment, so adding it again would
        // stack a second one.
        if (savedInstanceState == null) {
            Intent picker = new Intent(Intent.ACTION_CREATE_DOCUMENT)
                    .addCategory(Intent.CATEGORY_OPENABLE)
                    .setType("text/xml");
            // resolveActivity is null when no installed activity can create a text/xml document,
            // and ExportConfigCompatFragment is used in that case.
            Fragment fragment = picker.resolveActivity(getPackageManager()) != null
                    ? new ExportConfigFragment() : new ExportConfigCompatFragment();
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, fragment)
                    .commit();
        }
    }
}
