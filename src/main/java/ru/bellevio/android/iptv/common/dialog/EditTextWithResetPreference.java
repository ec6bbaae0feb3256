/*
 * Adds a neutral Reset button to an EditTextPreference's dialog. The button sets the text back to
 * the android:defaultValue attribute from the preference's XML, or to "" when the attribute is
 * absent.
 */
package ru.bellevio.android.iptv.common.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.EditTextPreference;
import android.util.AttributeSet;

import ru.net.tritel.tv.R;

public class EditTextWithResetPreference extends EditTextPreference {
    private String defaultValue;

    public EditTextWithResetPreference(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        // Read once in the constructor. The same value is also registered as the preference's
        // default.
        defaultValue = readDefaultValue(context, attributeSet);
        setDefaultValue(defaultValue);
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        builder.setNeutralButton(R.string.button_reset, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // setText stores the default as the preference's value, not just in the edit
                // field, and the button press closes the dialog.
                resetText(EditTextWithResetPreference.this);
            }
        });
    }

    static void resetText(EditTextWithResetPreference preference) {
        preference.setText(preference.defaultValue);
    }

    protected String readDefaultValue(Context context, AttributeSet attributeSet) {
        // Reads the raw attribute string in the android namespace.
        String value = attributeSet.getAttributeValue("http://schemas.android.com/apk/res/android", "defaultValue");
        return value == null ? "" : value;
    }

}
