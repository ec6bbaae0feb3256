/*
 * Subclasses the number picker with a selection background and ties key stepping to the view's
 * selected state.
 */
package ru.bellevio.android.iptv.common.widget;

import android.content.Context;
import android.util.AttributeSet;

import ru.net.tritel.tv.R;

/**
 * A number picker for the D-pad: focused it is one stop among the others, and once selected
 * (the host toggles that with the center key) up and down change its value.
 */
public class SelectableNumberPicker extends NumberPicker {

    public SelectableNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundResource(R.drawable.selectable_picker_background);
    }

    @Override
    protected boolean acceptsKeySteps() {
        // When the picker is not selected, up and down fall through to LinearLayout and move the
        // focus.
        return isSelected();
    }
}
