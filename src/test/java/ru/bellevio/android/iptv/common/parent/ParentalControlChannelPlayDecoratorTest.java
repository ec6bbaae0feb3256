/*
 * Robolectric tests for ParentalControlChannelPlayDecorator. A channel marked as locked asks for a
 * PIN in a PinCodeDialog fragment, and only the right PIN starts the player screen. setUp builds
 * MainActivity, stores the PIN "1234" and waits until the lock applies. played() reads the next
 * intent the launcher started to tell whether playback began, and enter(), shared from the
 * preference activity test, types a PIN into the dialog.
 */
package ru.bellevio.android.iptv.common.parent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.bellevio.android.iptv.common.preference.ParentControlPreferenceActivityTest.enter;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ru.bellevio.android.iptv.common.MainActivity;
import ru.bellevio.android.iptv.common.player.media.ChannelItem;
import ru.net.tritel.tv.R;

@RunWith(RobolectricTestRunner.class)
public class ParentalControlChannelPlayDecoratorTest {

    private MainActivity launcher;
    private ParentalControlSettings settings;
    /**
     * The last setDetails flag marks this channel as locked, which is what makes play() ask for
     * the PIN.
     */
    private final ChannelItem locked = new ChannelItem(7, 1, 7, "Cartoons", "http://127.0.0.1/7")
            .setDetails(null, "Kids", true);

    @Before
    public void setUp() throws Exception {
        launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        settings = new ParentalControlSettings(launcher);
        // isExpired() only becomes true once the clock has passed the lock time this stores, hence
        // the wait that follows.
        settings.setValue(launcher, "1234");
        waitPastLockTime();
        assertTrue(settings.isExpired());
    }

    /** The lock holds once the clock is past the stored lock time. */
    public static void waitPastLockTime() {
        try {
            // Two milliseconds are enough to move System.currentTimeMillis() past a lock time
            // stored earlier in the same millisecond.
            Thread.sleep(2);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** The channel the launcher opened the player screen on since the last call, or null. */
    private ChannelItem played() {
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        // Each call takes the intent off Robolectric's queue, so a later call returns null unless
        // something new was started.
        return intent == null ? null : ChannelItem.fromIntent(intent, launcher);
    }

    private void play(ChannelItem item) {
        new ParentalControlChannelPlayDecorator(launcher).playChannel(item);
        // Idling runs the fragment transaction that shows the dialog and any start of the player
        // screen posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The PIN dialog the decorator put up, or null. */
    private AlertDialog pinDialog() {
        PinCodeDialog fragment = (PinCodeDialog) launcher.getSupportFragmentManager().findFragmentByTag("PinCodeDialog");
        return fragment == null ? null : (AlertDialog) fragment.getDialog();
    }

    /**
     * A locked channel plays only after the right PIN, which opens a 15-minute window in which
     * locked channels play without asking.
     */
    @Test
    public void lockedChannelAsksForPinAndPlaysAfterTheRightOne() {
        play(locked);
        assertNull(played());

        AlertDialog dialog = pinDialog();
        enter(dialog, "4321");
        // A wrong PIN leaves the dialog open, shows the error on the PIN field and plays nothing.
        assertEquals(launcher.getString(R.string.dialog_error_incorrect_pin),
                ((TextInputLayout) dialog.findViewById(R.id.pin_code_layout)).getError().toString());
        assertNull(played());

        // The time is taken before the right PIN is entered, to bound the window's start from
        // below.
        long before = System.currentTimeMillis();
        enter(dialog, "1234");
        assertTrue(locked.isSameChannel(played()));
        assertFalse(settings.isExpired());
        // The stored view lock time minus 15 minutes must fall between the moment before the entry
        // and now, so the lock time is the entry time plus 15 minutes.
        long deadline = PreferenceManager.getDefaultSharedPreferences(launcher)
                .getLong("parental_control_lock_time_view", 0) - 15 * 60 * 1000L;
        assertTrue(deadline >= before && deadline <= System.currentTimeMillis());
        play(locked);
        // Within the window, no dialog is shown and the channel plays at once.
        assertNull(pinDialog());
        assertTrue(locked.isSameChannel(played()));
    }

    /** An unlocked channel plays while the lock is on; cancelling the PIN plays nothing. */
    @Test
    public void cancelledPinPlaysNothingAndUnlockedChannelsPlay() {
        // A channel that is not locked plays at once even though the lock applies.
        play(new ChannelItem(1, 1, 1, "News", "http://127.0.0.1/1"));
        assertEquals("News", played().getName());
        play(locked);
        // The negative button cancels the PIN dialog.
        pinDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(played());
    }
}
