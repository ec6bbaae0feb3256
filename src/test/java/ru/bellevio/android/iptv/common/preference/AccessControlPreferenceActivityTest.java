/*
 * Robolectric test of the access-control settings screen, reusing the click, enter and error
 * helpers from ParentControlPreferenceActivityTest. One test walks the whole lifecycle. Ticking a
 * protection with no password first demands a new text password, typed twice. That password then
 * gates an entry set up through PinCodeHelper. A reset, once confirmed, clears the password and
 * the protection choices.
 */
package ru.bellevio.android.iptv.common.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static ru.bellevio.android.iptv.common.preference.ParentControlPreferenceActivityTest.click;
import static ru.bellevio.android.iptv.common.preference.ParentControlPreferenceActivityTest.enter;
import static ru.bellevio.android.iptv.common.preference.ParentControlPreferenceActivityTest.error;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import ru.bellevio.android.iptv.common.parent.PinCodeHelper;
import ru.net.tritel.tv.R;

@RunWith(RobolectricTestRunner.class)
public class AccessControlPreferenceActivityTest {

    @Test
    public void passwordGatesProtectedPreferenceAndResetClearsIt() {
        AccessControlPreferenceActivity activity =
                Robolectric.buildActivity(AccessControlPreferenceActivity.class).setup().get();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // Reset stays disabled while no password is stored.
        assertFalse(activity.findPreference("access_control_reset_parental_control_pin_code").isEnabled());

        // Without a password, ticking a protection asks for a new one first (typed as text).
        click(activity, "access_control_parental_control");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText input = dialog.findViewById(R.id.pin_code);
        // Unlike the numeric parental PIN, this password takes any text and is masked.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, input.getInputType());
        // The first entry sets the new password and the second confirms it; only then is the
        // protection ticked.
        enter(dialog, "secret");
        enter(dialog, "secret");
        assertTrue(prefs.getBoolean("access_control_parental_control", false));
        assertTrue(AccessControlStore.getSettings(activity).matchesValue("secret"));
        // Once a password exists, the title changes from setting one to changing it.
        assertEquals(activity.getString(R.string.preference_change_password),
                activity.findPreference("access_control_change_pin").getTitle());

        // The settings screen's entry to parental control, gated as that screen gates it, asks for
        // the password and opens only after the right one.
        Preference entry = new Preference(activity);
        // The entry is added to this screen only as a host. It is set up with the current
        // protection flag, true here, so clicking it has to ask for the password.
        entry.setKey("entry");
        entry.setIntent(new Intent(activity, ParentControlPreferenceActivity.class));
        activity.getPreferenceScreen().addPreference(entry);
        PinCodeHelper.setupAccessPreference(activity, entry, prefs.getBoolean("access_control_parental_control", false));
        click(activity, "entry");
        // The click only opens the password dialog; nothing starts until the right password is
        // entered.
        assertNull(shadowOf(activity).getNextStartedActivity());
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Differs only by case, so it must be refused: the comparison is case-sensitive.
        enter(dialog, "secreT");
        assertEquals(activity.getString(R.string.dialog_error_incorrect_password), error(dialog));
        enter(dialog, "secret");
        assertEquals(ParentControlPreferenceActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Reset asks first; cancelling keeps everything, confirming clears the password and choices.
        click(activity, "access_control_reset_parental_control_pin_code");
        // Cancelling the confirmation must leave the stored password in place.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AccessControlStore.getSettings(activity).hasValue());
        click(activity, "access_control_reset_parental_control_pin_code");
        // Confirming clears the password, unticks the protection, disables Reset again and
        // restores the "set password" title.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(AccessControlStore.getSettings(activity).hasValue());
        assertFalse(prefs.getBoolean("access_control_parental_control", true));
        assertFalse(activity.findPreference("access_control_reset_parental_control_pin_code").isEnabled());
        assertEquals(activity.getString(R.string.set_password_title),
                activity.findPreference("access_control_change_pin").getTitle());
    }
}
