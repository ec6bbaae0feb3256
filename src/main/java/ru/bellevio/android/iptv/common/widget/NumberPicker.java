/*
 * Keeps an int value within minValue..maxValue and mirrors it into the text field through
 * showValue. The bound setters clamp the value and setValue wraps or clamps it. Only step, reached
 * from the buttons and the D-pad, notifies the listener.
 */
package ru.bellevio.android.iptv.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.LinearLayout;

import ru.net.tritel.tv.R;

/**
 * A compact number picker: the value in a text field between a previous and a next button. D-pad
 * up and the top button step down by one, D-pad down and the bottom button step up; past an end
 * the value wraps round unless wrapping is turned off.
 */
public class NumberPicker extends LinearLayout {

    public interface OnValueChangeListener {
        void onValueChange(NumberPicker picker, int oldVal, int newVal);
    }

    private final EditText input;
    private int minValue;
    private int maxValue;
    private int value;
    private boolean wrapSelectorWheel = true;
    private String[] displayedValues;
    private OnValueChangeListener listener;

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, R.layout.number_picker, this);
        input = findViewById(R.id.numberpicker_input);
        findViewById(R.id.numberpicker_decrement).setOnClickListener(v -> step(-1));
        findViewById(R.id.numberpicker_increment).setOnClickListener(v -> step(1));
        // Starts at 0 with both bounds at 0, so the field shows 0 before any setter runs.
        showValue(0);
    }

    /**
     * A value below the new minimum is raised to it.
     */
    public void setMinValue(int value) {
        minValue = value;
        // Pushes the maximum up so min never exceeds max. For example, bounds 0..5 with value 3,
        // then setMinValue(8), give bounds 8..8 and value 8.
        maxValue = Math.max(maxValue, value);
        showValue(Math.max(this.value, value));
    }

    /**
     * A value above the new maximum is lowered to it.
     */
    public void setMaxValue(int value) {
        maxValue = value;
        // Mirror of setMinValue. For example, bounds 4..9 with value 6, then setMaxValue(2), give
        // bounds 2..2 and value 2.
        minValue = Math.min(minValue, value);
        showValue(Math.min(this.value, value));
    }

    /**
     * A value past an end wraps to the other end, or stops at the end when wrapping is off. The
     * listener is not told.
     */
    public void setValue(int value) {
        if (value < minValue) {
            // Any value below the range jumps to the far end, however far it overshoots. With
            // bounds 1..10, both 0 and -5 give 10 with wrapping and 1 without.
            value = wrapSelectorWheel ? maxValue : minValue;
        } else if (value > maxValue) {
            value = wrapSelectorWheel ? minValue : maxValue;
        }
        showValue(value);
    }

    public int getValue() {
        return value;
    }

    public void setWrapSelectorWheel(boolean wrap) {
        wrapSelectorWheel = wrap;
    }

    /**
     * Labels shown instead of the numbers: the first for the minimum value, and so on.
     */
    public void setDisplayedValues(String[] values) {
        displayedValues = values;
        showValue(value);
    }

    public void setOnValueChangedListener(OnValueChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN)
                && acceptsKeySteps()) {
            step(keyCode == KeyEvent.KEYCODE_DPAD_UP ? -1 : 1);
            // The key is consumed, so it does not also move the focus.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Whether D-pad up and down change the value rather than move the focus.
     */
    protected boolean acceptsKeySteps() {
        return true;
    }

    /**
     * A step by the user; the listener hears of a changed value.
     */
    private void step(int delta) {
        int oldValue = value;
        setValue(value + delta);
        // Comparing with the old value keeps a step silent when it is held at an end with wrapping
        // off, or when the range has one value.
        if (listener != null && value != oldValue) {
            listener.onValueChange(this, oldValue, value);
        }
    }

    private void showValue(int value) {
        this.value = value;
        // Labels are indexed from the minimum: bounds 1..3 with labels {a, b, c} and value 2 show
        // b.
        input.setText(displayedValues != null ? displayedValues[value - minValue] : String.valueOf(value));
    }
}
