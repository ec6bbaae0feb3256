/*
 * Removes the user's custom channel icons from storage and from the icon registry.
 */
package ru.bellevio.android.iptv.common.provider;

import android.content.Context;

import ru.bellevio.android.iptv.common.icons.IconRegistry;
import ru.bellevio.android.iptv.common.util.AppUtils;

/**
 * The channel icons the user set.
 */
public class CustomIconsProvider {

    private final Context context;

    public CustomIconsProvider(Context context) {
        this.context = context;
    }

    /** Removes every custom channel icon: the files and their records. */
    public void clear() {
        // The icon files are deleted first, then the registry records.
        AppUtils.clearChannelIcons(context);
        IconRegistry.getInstance(context).clear();
    }
}
