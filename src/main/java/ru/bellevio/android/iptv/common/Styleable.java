/*
 * Holds the app's styleable attribute arrays as constants so preference code can read attributes
 * by index; the class cannot be instantiated.
 */
package ru.bellevio.android.iptv.common;

import ru.net.tritel.tv.R;

/**
 * Attribute sets read with obtainStyledAttributes, sorted by attribute id as it requires.
 */
public final class Styleable {

    /**
     * 0 initial value, 1 default maximum, 2 maximum key, 3 minimum, 4 minimum key.
     */
    public static final int[] NUMBER_PICKER_PREFERENCE = R.styleable.NumberPickerPreference;

    private Styleable() {
    }
}
