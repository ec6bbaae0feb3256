/*
 * Dialog preference that lets the user pick an integer with a NumberPicker and persists it under
 * its own key when the dialog is confirmed. Range and starting value come from XML attributes, and
 * each bound can be replaced by an int stored under another preference key, read each time the
 * dialog opens. Remote-control up and down keys step the value while the dialog is shown.
 */
package ru.bellevio.android.iptv.common.preference;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import ru.bellevio.android.iptv.common.Styleable;
import ru.bellevio.android.iptv.common.widget.NumberPicker;
import ru.net.tritel.tv.R;

public class NumberPickerPreference extends DialogPreference
{
    private NumberPicker picker;
    private final int maxValue;
    private final int initialValue;
    private final int minValue;
    /**
     * Keys of other preferences that hold the bounds; null when the attribute is absent, which
     * keeps the XML bound.
     */
    private String maxValueKey;
    private String minValueKey;

    public NumberPickerPreference(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, Styleable.NUMBER_PICKER_PREFERENCE, 0, 0);
        maxValueKey = a.getString(R.styleable.NumberPickerPreference_numberPickerMaxKey);
        minValueKey = a.getString(R.styleable.NumberPickerPreference_numberPickerMinKey);
        // Defaults when attributes are missing: max 5, min 0, and the initial value falls back to
        // the resolved minimum, so a bare declaration starts at 0.
        maxValue = a.getInt(R.styleable.NumberPickerPreference_numberPickerMax, 5);

        minValue = a.getInt(R.styleable.NumberPickerPreference_numberPickerMin, 0);
        initialValue = a.getInt(R.styleable.NumberPickerPreference_numberPickerInitial, minValue);
        a.recycle();
    }

    @Override
    protected View onCreateDialogView()
    {
        // When a key is set, the bounds come from other preferences: maxValueKey gives the maximum
        // and minValueKey gives the minimum. E.g. with neither key set and no attributes, the range
        // is 0..5.
        int max = maxValue;
        int min = minValue;

        if (maxValueKey != null)
        {
            // A bound key with no stored value falls back to the XML bound.
            max = getSharedPreferences().getInt(maxValueKey, maxValue);
        }

        if (minValueKey != null)
        {
            min = getSharedPreferences().getInt(minValueKey, minValue);
        }

        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.dialog_number_picker, null);

        NumberPicker picker = view.findViewById(R.id.number_picker);
        // Kept in a field because onDialogClosed and the key listener read the picker after this
        // method returns.
        this.picker = picker;
        picker.setMaxValue(max);
        picker.setMinValue(min);
        // Starts from the stored value, or from initialValue when nothing has been persisted yet.
        picker.setValue(getPersistedInt(initialValue));
        picker.setWrapSelectorWheel(false);

        // Программно убираем курсор и клавиатуру, делаем не фокусируемым
        EditText et = picker.findViewById(R.id.numberpicker_input);
        et.setCursorVisible(false);
        et.setFocusable(false);
        et.setFocusableInTouchMode(false);

        return view;
    }

    @Override
    protected void onDialogClosed(boolean positiveResult)
    {
        // Only a positive close persists; cancelling leaves the stored value untouched.
        if (positiveResult)
        {
            int newValue = picker.getValue();
            persistInt(newValue);
        }
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder)
    {
        // Обрабатываем клавиши вверх и вниз пульта
        builder.setOnKeyListener(new DialogInterface.OnKeyListener()
        {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
            {
                // Only the key press is handled, so each press moves one step and the matching
                // release is ignored; up lowers the value by one and down raises it.
                if (event.getAction() == KeyEvent.ACTION_DOWN)
                {
                    switch (keyCode)
                    {
                        case KeyEvent.KEYCODE_DPAD_UP:
                            picker.setValue(picker.getValue() - 1);
                            return true;
                        case KeyEvent.KEYCODE_DPAD_DOWN:
                            picker.setValue(picker.getValue() + 1);
                            return true;
                    }
                }
                // Any other key falls through to the dialog's default handling.
                return false;
            }
        });
    }
}
