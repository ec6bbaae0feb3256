/*
 * Checkbox preference that holds back its toggle while AccessControlStore reports no stored value.
 * In that case the click opens an AccessControlDialog with this preference as listener, and only a
 * confirmation toggles it; when a value is stored, the click toggles at once.
 */
package ru.bellevio.android.iptv.common.preference;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;

import ru.bellevio.android.iptv.common.parent.PinCodeHelper;

public class AccessControlCheckBoxPreference extends CheckBoxPreference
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
        public AccessControlCheckBoxPreference[] newArray(int size)
        {
            return new AccessControlCheckBoxPreference[0];
        }
    };

    public AccessControlCheckBoxPreference(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public AccessControlCheckBoxPreference(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onClick()
    {
        Context context = getContext();
        if (!AccessControlStore.getSettings(context).hasValue())
        {
            AccessControlDialog.create(this, context, true).showDialog();
        }
        else
        {
            super.onClick();
        }
    }

    @Override
    public void onPinConfirmed(Object attachment, Context context)
    {
        // Calls the base click directly and so bypasses the store check in onClick, which makes a
        // confirmation toggle the box exactly once.
        super.onClick();
    }

    /**
     * Cancelling leaves the checkbox as it was.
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
