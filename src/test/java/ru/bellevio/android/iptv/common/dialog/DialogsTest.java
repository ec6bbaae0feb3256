/*
 * Robolectric tests of the app's dialog fragments, each shown over a plain AppCompatActivity
 * created in setUp. show and press idle the main looper after showing or clicking. That way the
 * fragment transaction and click handlers have run before the dialog, the stored settings or the
 * started activities are checked. The last test drives DelayedDialogManager through the activity's
 * pause and resume, calling the manager's hide and onResume by hand alongside the controller.
 */
package ru.bellevio.android.iptv.common.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.text.Spanned;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import ru.bellevio.android.iptv.common.preference.SettingsActivity;
import ru.bellevio.android.iptv.common.util.AppSettings;
import ru.net.tritel.tv.R;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    private ActivityController<AppCompatActivity> controller;
    private AppCompatActivity activity;

    @Before
    public void setUp() throws Exception {
        // setup() takes the activity to the resumed state, so fragments can be shown at once.
        controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
        activity = controller.get();
    }

    private AlertDialog show(DialogFragment fragment) {
        // Every dialog here uses the tag "dialog"; the idle lets the show transaction run, so
        // getDialog returns the built dialog.
        fragment.show(activity.getSupportFragmentManager(), "dialog");
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) fragment.getDialog();
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aboutShowsNameAndVersion() {
        AlertDialog dialog = show(new AboutDialogFragment());

        assertEquals("Tritel TV", ((TextView) dialog.findViewById(R.id.app_name)).getText().toString());
        assertEquals("Version 1.0", ((TextView) dialog.findViewById(R.id.app_version)).getText().toString());

        TextView licenses = dialog.findViewById(R.id.licenses);
        Spanned text = (Spanned) licenses.getText();
        // Clicks the first licenses span directly, as a tap on that text would; it opens another
        // dialog, read back as the latest one.
        text.getSpans(0, text.length(), LicensesSpan.class)[0].onClick(licenses);
        shadowOf(Looper.getMainLooper()).idle();
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertTrue(message.getText().toString().contains("Apache License"));
    }

    @Test
    public void noWifiStoresInvertedCheckboxFromBothButtons() {
        AlertDialog dialog = show(new NoWifiDialogFragment());
        ((CheckBox) dialog.findViewById(R.id.not_show_again)).setChecked(true);
        // The checked box asks not to show again, so the positive button stores false: the stored
        // flag is the inverse of the box. The same button also opens the Wi-Fi settings.
        press(dialog, DialogInterface.BUTTON_POSITIVE);

        assertFalse(AppSettings.getInstance(activity).isShowNoWifiDialog());
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        // A new dialog has the box unchecked, so the negative button stores true and starts
        // nothing.
        press(show(new NoWifiDialogFragment()), DialogInterface.BUTTON_NEGATIVE);

        assertTrue(AppSettings.getInstance(activity).isShowNoWifiDialog());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void proxySetupOpensSettings() {
        press(show(new ProxySetupDialogFragment()), DialogInterface.BUTTON_POSITIVE);

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
    }

    /**
     * The text is passed in under the argument key MESSAGE_KEY.
     */
    private static MessageDialogFragment message(String text) {
        MessageDialogFragment dialog = new MessageDialogFragment();
        Bundle args = new Bundle();
        args.putString("MESSAGE_KEY", text);
        dialog.setArguments(args);
        return dialog;
    }

    @Test
    public void delayedDialogShowsOnceOnResume() {
        FragmentManager fragments = activity.getSupportFragmentManager();
        DelayedDialogManager manager = new DelayedDialogManager(fragments);
        // While the activity is paused and the manager hidden, any dialog the manager is asked to
        // show must be held back.
        controller.pause();
        manager.hide();

        manager.show(message("Later"));
        shadowOf(Looper.getMainLooper()).idle();
        // Nothing is added while paused; the held dialog is looked up by its class's simple name
        // as tag.
        assertNull(fragments.findFragmentByTag("MessageDialogFragment"));

        // Both the activity and the manager are resumed; the manager's onResume then shows the
        // held dialog.
        controller.resume();
        manager.onResume();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment shown = (DialogFragment) fragments.findFragmentByTag("MessageDialogFragment");
        assertTrue(shown.getDialog().isShowing());

        // Showing again while a dialog is up, then resuming again, still leaves one fragment, so
        // the dialog is not duplicated.
        manager.show(message("Again"));
        manager.onResume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, fragments.getFragments().size());
    }
}
