/*
 * Dialog for setting the sleep timer: an hours picker (0–23) and a minutes picker in 5-minute
 * steps. The hours and minutes fields follow the pickers through change listeners. Start runs
 * SleepTimer for hours·60+minutes minutes and closes the dialog, while Stop closes it and cancels
 * the timer. When a timer is already running, the pickers open at the remaining time.
 */
package ru.bellevio.android.iptv.common.player.sleep;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.List;

import ru.bellevio.android.iptv.common.widget.SelectableNumberPicker;
import ru.net.tritel.tv.R;

public class SleepTimerDialog extends DialogFragment {
    /**
     * Holds real values rather than picker indexes: minutes is the index times 5.
     */
    private int hours;
    private int minutes;

    public void startTimer(View view) {
        // Example: 1 h with minutes index 6 gives 60 + 30 = 90 minutes.
        SleepTimer.instance.start(((long) (this.hours * 60)) + this.minutes);
        dismissAllowingStateLoss();
    }

    @Override
    @SuppressLint({"InflateParams"})
    @NonNull
    public Dialog onCreateDialog(Bundle bundle) {
        Activity activity = requireActivity();
        View view = ((LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_sleep_timer, null);
        SelectableNumberPicker hoursPicker = view.findViewById(R.id.hours_picker);
        SelectableNumberPicker minutesPicker = view.findViewById(R.id.minutes_picker);
        // The hours labels run 0–23 in steps of 1. The minutes picker has indexes 0–11 showing
        // 0–55 in steps of 5.
        setupPicker(hoursPicker, 23, 1, getString(R.string.hour_abbr));
        setupPicker(minutesPicker, 11, 5, getString(R.string.minute_abbr));
        long remainingSeconds = SleepTimer.instance.getRemainingSeconds();
        if (remainingSeconds != 0) {
            // Prefill: 5 520 s is 92 min, so 1 h 32 min. The picker and the field take index 6
            // (30), from 32 / 5 = 6.4 rounded, so Start unchanged runs the time shown.
            remainingSeconds /= 60;
            int remainingMinutes = (int) remainingSeconds;
            remainingMinutes %= 60;
            // Holds the raw remainder for now. When the remainder is 0 the picker stays at its
            // default and this 0 stands.
            minutes = remainingMinutes;
            int counter = remainingMinutes;
            remainingMinutes = (int) (remainingSeconds / 60);
            if (counter > 0) {
                counter = Math.round(counter / 5.0f);
                // 58 or 59 minutes round to index 12, one past the picker's max, so an hour is
                // added and the minutes start at 0.
                if (counter == 12) {
                    remainingMinutes++;
                    counter = 0;
                }
                minutesPicker.setValue(counter);
                minutes = counter * 5;
            }
            // Whole hours left. The picker keeps its default when this is 0.
            hours = remainingMinutes;
            if (remainingMinutes > 0) {
                hoursPicker.setValue(remainingMinutes);
            }
        }
        hoursPicker.setOnValueChangedListener((picker, oldHours, newHours) -> this.hours = newHours);
        // Stores the index times 5, so index 11 becomes 55 minutes.
        minutesPicker.setOnValueChangedListener((picker, oldMinutes, newMinutes) -> minutes = newMinutes * 5);
        view.setOnTouchListener(new DismissTouchListener(this));
        ((Button) view.findViewById(R.id.start_button)).setOnClickListener(this::startTimer);
        ((Button) view.findViewById(R.id.stop_button)).setOnClickListener(new StopTimerClickListener(this));
        // Builds a plain Dialog around the inflated view instead of using a framework dialog
        // layout.
        Dialog dialog = new Dialog(activity, R.style.NotCloseableTransparentDialog);
        dialog.setContentView(view);
        dialog.setOnKeyListener(new DialogKeyListener(this));
        return dialog;
    }

    /**
     * Fills a picker with indexes 0..max labelled index·step plus the unit, so minutes index 3
     * reads "15" followed by the unit.
     */
    private void setupPicker(SelectableNumberPicker picker, int max, int step, String units) {
        picker.setMaxValue(max);
        picker.setMinValue(0);
        List<String> timeList = new ArrayList<>(max);
        for (int ix = 0; ix <= max; ix++) {
            timeList.add((ix * step) + units);
        }
        picker.setDisplayedValues(timeList.toArray(new String[0]));
        picker.setFocusable(true);
        // Turning off the inner text field's cursor and focus keeps key focus on the picker
        // itself, which the key listener relies on.
        EditText input = picker.findViewById(R.id.numberpicker_input);
        input.setCursorVisible(false);
        input.setFocusable(false);
        input.setFocusableInTouchMode(false);
    }
}
