/*
 * Confirmation dialog preference that, on a positive answer, deletes all custom icons through
 * CustomIconsProvider and then shows a long toast; a negative or dismissed answer does nothing.
 */
package ru.bellevio.android.iptv.common.preference;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.widget.Toast;

import ru.bellevio.android.iptv.common.FragmentUtils;
import ru.bellevio.android.iptv.common.provider.CustomIconsProvider;
import ru.net.tritel.tv.R;

/**
 * Диалоговое окно для удаления всех пользовательских иконок.
 */
public class ClearCustomIconsPreference extends DialogPreference
{
    public ClearCustomIconsPreference(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        // Без виджета справа от настройки
        setWidgetLayoutResource(0);
    }

    @Override
    protected void onDialogClosed(boolean positiveResult)
    {
        if (!positiveResult)
        {
            return;
        }

        Context context = getContext();
        // With no context, both the clear and the toast are skipped.
        if (context == null)
        {return;}

        CustomIconsProvider provider = new CustomIconsProvider(context);
        provider.clear();

        FragmentUtils.showToast(context, R.string.preference_clear_custom_icons_done, Toast.LENGTH_LONG);
    }
}
