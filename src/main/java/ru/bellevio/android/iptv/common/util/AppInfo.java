/*
 * Reads the app's own icon, label and version name through the context's package manager; each
 * call asks again and nothing is cached.
 */
package ru.bellevio.android.iptv.common.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

/**
 * The app's icon, name and version as the package manager knows them.
 */
public class AppInfo {

    private final Context context;

    public AppInfo(Context context) {
        this.context = context;
    }

    public Drawable getIcon() {
        ApplicationInfo info = context.getApplicationInfo();
        return info.loadIcon(context.getPackageManager());
    }

    public CharSequence getName() {
        ApplicationInfo info = context.getApplicationInfo();
        return info.loadLabel(context.getPackageManager());
    }

    /**
     * The version name, or an empty string when the package manager has none.
     */
    public String getVersion() {
        // The checked exception must be handled even for the app's own package; it and a null
        // versionName both yield "", so callers can show the result without null checks.
        try {
            String name = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
