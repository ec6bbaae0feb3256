/*
 * Adds a Snackbar rationale to PermissionRequester's callbacks: onDenied shows one, while
 * onGranted and onRequested dismiss it. Screens forward their permission and activity results
 * through handlePermissionsResult and handleActivityResult. At most one rationale exists at a
 * time, since each new one first dismisses the last.
 */
package ru.bellevio.android.iptv.common.util;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;

import ru.bellevio.android.iptv.common.PermissionPurpose;
import ru.net.tritel.tv.R;

/**
 * A permission request for a screen: while the permission is denied a Snackbar explains why it is
 * needed and offers to ask again, or to open the app's system settings once the system no longer
 * asks (tipRes is the toast shown then).
 */
public abstract class PermissionRequest extends PermissionRequester {

    /**
     * The rationale on screen, or null; it is kept so that a later callback can dismiss it.
     */
    private Snackbar rationale;

    public PermissionRequest(Activity activity, String permission, PermissionPurpose purpose, int tipRes) {
        super(permission, purpose, tipRes, activity, null);
    }

    /**
     * The fragment must be attached to its activity.
     */
    public PermissionRequest(Fragment fragment, String permission, PermissionPurpose purpose, int tipRes) {
        // requireActivity throws IllegalStateException when the fragment is not attached.
        super(permission, purpose, tipRes, fragment.requireActivity(), fragment);
    }

    /**
     * The Snackbar that explains why the permission is needed; its action is set here.
     */
    protected abstract Snackbar createRationaleSnackbar();

    /**
     * Passes on the result of the app settings screen opened for this request.
     */
    public void handleActivityResult(int requestCode) {
        onSettingsReturned(requestCode);
    }

    public void handlePermissionsResult(int requestCode, @NonNull int[] grantResults) {
        handlePermissionResult(requestCode, grantResults);
    }

    @Override
    protected void onDenied() {
        dismissRationale();
        rationale = createRationaleSnackbar();
        // True means the system will still show its dialog, so the action asks again; false after
        // a permanent denial, so the action opens the app settings instead.
        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), getPermission())) {
            rationale.setAction(R.string.permission_button_allow, v -> requestPermission());
        } else {
            rationale.setAction(R.string.permission_button_settings, v -> openAppSettings());
        }
        rationale.show();
    }

    @Override
    protected void onGranted() {
        dismissRationale();
    }

    @Override
    protected void onRequested() {
        dismissRationale();
    }

    private void dismissRationale() {
        if (rationale != null) {
            rationale.dismiss();
            rationale = null;
        }
    }
}
