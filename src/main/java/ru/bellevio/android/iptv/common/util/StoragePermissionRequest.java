/*
 * Abstract permission request fixed to the external-storage write permission and a storage
 * settings tip string; the two constructors pass identical arguments and differ only in whether an
 * Activity or a Fragment hosts the request.
 */
package ru.bellevio.android.iptv.common.util;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import ru.bellevio.android.iptv.common.PermissionPurpose;
import ru.net.tritel.tv.R;

public abstract class StoragePermissionRequest extends PermissionRequest {
    public StoragePermissionRequest(Activity activity, PermissionPurpose purpose) {
        super(activity, "android.permission.WRITE_EXTERNAL_STORAGE", purpose, R.string.storage_permission_settings_tip);
    }

    public StoragePermissionRequest(Fragment fragment, PermissionPurpose purpose) {
        super(fragment, "android.permission.WRITE_EXTERNAL_STORAGE", purpose, R.string.storage_permission_settings_tip);
    }
}
