package ru.bellevio.android.iptv.common.parent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import ru.bellevio.android.iptv.common.PlaybackController;
import ru.bellevio.android.iptv.common.dialog.DelayedDialogManager;
import ru.bellevio.android.iptv.common.player.media.ChannelItem;
import ru.bellevio.android.iptv.common.widget.recycler.RecyclerList;
import ru.net.tritel.tv.R;

@RunWith(RobolectricTestRunner.class)
public class ParentalControlChannelPlayDecoratorTest {

    private Launcher launcher;
    private ParentalControlSettings settings;
    private final ChannelItem locked = new ChannelItem(7, 1, 7, "Cartoons", "http://127.0.0.1/7")
            .setDetails(null, "Kids", true);

    @Before
    public void setUp() {
        launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        settings = new ParentalControlSettings(launcher);
        settings.setValue(launcher, "1234");
        waitPastLockTime();
        assertTrue(settings.isExpired());
    }

    /** The lock holds once the clock is past the stored lock time. */
    public static void waitPastLockTime() {
        try {
            Thread.sleep(2);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    private void play(ChannelItem item) {
        new ParentalControlChannelPlayDecorator(launcher).playChannel(item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** As the launcher's toggle does when tapped. */
    private void toggle() {
        launcher.getToggleManager().toggle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The PIN dialog the decorator or the toggle put up, or null. */
    private AlertDialog pinDialog() {
        PinCodeDialog fragment = (PinCodeDialog) launcher.getSupportFragmentManager().findFragmentByTag("PinCodeDialog");
        return fragment == null ? null : (AlertDialog) fragment.getDialog();
    }

    private void press(AlertDialog dialog, String pin, int button) {
        if (pin != null) {
            ((EditText) dialog.findViewById(R.id.pin_code)).setText(pin);
        }
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void lockedChannelAsksForPinAndPlaysAfterTheRightOne() {
        play(locked);
        assertTrue(launcher.played.isEmpty());

        AlertDialog dialog = pinDialog();
        press(dialog, "4321", AlertDialog.BUTTON_POSITIVE);
        assertEquals(launcher.getString(R.string.dialog_error_incorrect_pin),
                ((TextInputLayout) dialog.findViewById(R.id.pin_code_layout)).getError().toString());
        assertTrue(launcher.played.isEmpty());

        press(dialog, "1234", AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, launcher.played.size());
        assertTrue(locked.isSameChannel(launcher.played.get(0)));
        assertFalse(settings.isExpired());
    }

    @Test
    public void cancelUnlockedChannelsAndExpiryWindow() {
        // An unlocked channel plays while the lock is on; cancelling the PIN plays nothing.
        play(new ChannelItem(1, 1, 1, "News", "http://127.0.0.1/1"));
        assertEquals(1, launcher.played.size());
        play(locked);
        press(pinDialog(), null, AlertDialog.BUTTON_NEGATIVE);
        assertEquals(1, launcher.played.size());

        // The right PIN opens a 15-minute window in which locked channels play without asking.
        play(locked);
        long before = System.currentTimeMillis();
        press(pinDialog(), "1234", AlertDialog.BUTTON_POSITIVE);
        long deadline = PreferenceManager.getDefaultSharedPreferences(launcher)
                .getLong("parental_control_lock_time_view", 0) - 15 * 60 * 1000L;
        assertTrue(deadline >= before && deadline <= System.currentTimeMillis());
        play(locked);
        assertNull(pinDialog());
        assertEquals(3, launcher.played.size());
    }

    @Test
    public void globalToggleAsksForPinToUnlockAndLocksAtOnce() {
        // Locked, the toggle shows parental control on; unlocking asks for the PIN.
        Toggle toggle = launcher.toggle;
        toggle.syncState();
        assertTrue(toggle.state);
        toggle();
        press(pinDialog(), null, AlertDialog.BUTTON_NEGATIVE);
        assertTrue(toggle.state);
        assertTrue(settings.isExpired());

        toggle();
        press(pinDialog(), "1234", AlertDialog.BUTTON_POSITIVE);
        assertFalse(toggle.state);
        assertFalse(settings.isExpired());

        // Locking needs no PIN.
        toggle();
        assertNull(pinDialog());
        waitPastLockTime();
        assertTrue(settings.isExpired());
    }

    /** A checkable toggle as the launcher would show it; notifying is off while syncing. */
    static class Toggle extends ParentalControlGlobalToggleManager {
        Boolean state = true;
        private boolean notify = true;

        Toggle(Launcher launcher) {
            super(launcher, launcher, null);
        }

        @Override
        protected Boolean getEnabledState() {
            return state;
        }

        @Override
        protected void setStateSilently(boolean value) {
            notify = value;
        }

        @Override
        protected void applyState(boolean nextValue) {
            state = nextValue;
            if (notify) {
                setEnabled(nextValue);
            }
        }
    }

    /** Stands in for the launcher until it is merged: plays channels by recording them. */
    public static class Launcher extends PlaylistLoaderBase implements PlaybackController {
        final List<ChannelItem> played = new ArrayList<>();
        DelayedDialogManager dialogs;
        Toggle toggle;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(R.style.Theme_IPTV);
            super.onCreate(savedInstanceState);
            dialogs = new DelayedDialogManager(getSupportFragmentManager());
            toggle = new Toggle(this);
        }

        @Override
        protected void onResume() {
            super.onResume();
            dialogs.onResume();
        }

        @Override
        public ParentalControlGlobalToggleManager getToggleManager() {
            return toggle;
        }

        @Override
        public DelayedDialogManager getDialogs() {
            return dialogs;
        }

        @Override
        public void playChannel(ChannelItem channelItem) {
            played.add(channelItem);
        }

        @Override
        public void playTvgChannel(long channelId, int channelIndex, String tvgId, boolean show) {
        }

        @Override
        public long getChannelId() {
            return 0;
        }

        @Override
        public void updateChannel(long channelId, String channelName) {
        }

        @Override
        public RecyclerList.Item getCurrentItem() {
            return null;
        }

        @Override
        public boolean isPlaying() {
            return false;
        }

        @Override
        public boolean isPaused() {
            return false;
        }
    }
}
