/*
 * Checkbox preference whose toggle passes through a PIN step while the parental-control settings
 * hold no value. In that case the click opens a PinCodeDialog with this preference as listener
 * instead of toggling; otherwise it toggles like a plain checkbox.
 */
package ru.bellevio.android.iptv.common.preference;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;

import ru.bellevio.android.iptv.common.parent.ParentalControlSettingsBase;
import ru.bellevio.android.iptv.common.parent.PinCodeDialog;
import ru.bellevio.android.iptv.common.parent.PinCodeHelper;

public class ParentalControlCheckBoxPreference extends CheckBoxPreference
        implements PinCodeHelper.PinCodeDialogListener
{
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator()
    {
        @Override
        public Object createFromParcel(Parcel source)
        {
            return null;
        }

        @Override
        public ParentalControlCheckBoxPreference[] newArray(int size)
        {
            return new ParentalControlCheckBoxPreference[0];
        }
    };

    public ParentalControlCheckBoxPreference(Context context)
    {
        super(context);
    }

    public ParentalControlCheckBoxPreference(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ParentalControlCheckBoxPreference(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onClick()
    {
        Context context = getContext();
        if (!ParentalControlSettingsBase.createParentalControlSettings(context).hasValue())
        {
            PinCodeDialog.create(this, context, true).showDialog();
        }
        else
        {
            super.onClick();
        }
    }

    @Override
    public void onPinConfirmed(Object attachment, Context context)
    {
        // Calls the base click directly and so skips the settings check in onClick, which makes a
        // confirmed PIN toggle the box exactly once.
        super.onClick();
    }

    /**
     * Cancelling leaves the checkbox unchanged.
     */
    @Override
    public void onPinCancelled(Object attachment)
    {
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
    }
}
