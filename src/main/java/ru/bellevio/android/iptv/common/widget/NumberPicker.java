package ru.bellevio.android.iptv.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

// PLACEHOLDER: signatures agreed for the other areas; the settings work replaces the bodies.
public class NumberPicker extends LinearLayout {

    public interface OnValueChangeListener {
        void onValueChange(NumberPicker picker, int oldVal, int newVal);
    }

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMinValue(int value) {
    }

    public void setMaxValue(int value) {
    }

    public void setValue(int value) {
    }

    public int getValue() {
        return 0;
    }

    public void setWrapSelectorWheel(boolean wrap) {
    }

    public void setDisplayedValues(String[] values) {
    }

    public void setOnValueChangedListener(OnValueChangeListener listener) {
    }
}
