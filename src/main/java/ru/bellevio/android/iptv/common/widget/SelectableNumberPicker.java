package ru.bellevio.android.iptv.common.widget;

import android.content.Context;
import android.util.AttributeSet;

// PLACEHOLDER: signatures agreed for the other areas; the settings work replaces the bodies.
public class SelectableNumberPicker extends NumberPicker {

    public SelectableNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
