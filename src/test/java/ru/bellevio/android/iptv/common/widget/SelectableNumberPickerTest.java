package ru.bellevio.android.iptv.common.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import ru.net.tritel.tv.R;

@RunWith(RobolectricTestRunner.class)
public class SelectableNumberPickerTest {

    /** Up and down move the focus until the picker is selected; then they step and wrap. */
    @Test
    public void keysStepOnlyWhileSelected() {
        SelectableNumberPicker picker = new SelectableNumberPicker(RuntimeEnvironment.getApplication(), null);
        picker.setMaxValue(11);
        picker.setMinValue(0);
        picker.setDisplayedValues(new String[]{"0m", "5m", "10m", "15m", "20m", "25m", "30m", "35m", "40m", "45m", "50m", "55m"});
        List<Integer> heard = new ArrayList<>();
        picker.setOnValueChangedListener((p, oldValue, newValue) -> heard.add(newValue));

        assertFalse(picker.onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN)));
        assertEquals(0, picker.getValue());

        picker.setSelected(true);
        assertTrue(picker.onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN)));
        assertTrue(picker.onKeyDown(KeyEvent.KEYCODE_DPAD_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP)));
        assertTrue(picker.onKeyDown(KeyEvent.KEYCODE_DPAD_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP)));

        assertEquals(List.of(1, 0, 11), heard);
        assertEquals("55m", ((EditText) picker.findViewById(R.id.numberpicker_input)).getText().toString());
    }
}
