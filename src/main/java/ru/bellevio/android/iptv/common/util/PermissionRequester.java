/*
 * Runs one permission through the check, request and result steps, keeping its progress in state.
 * checkPermission requests only while state is null, and reset clears it so the flow can run
 * again. The hosting screen must pass its permission results to handlePermissionResult and its
 * returns from the settings screen to onSettingsReturned. Subclasses react through onRequested,
 * onGranted and onDenied. When a fragment is given, requests and the settings screen are launched
 * through it so results come back to the fragment.
 */
package ru.bellevio.android.iptv.common.util;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import ru.bellevio.android.iptv.common.PermissionPurpose;

/**
 * Tracks a runtime permission request, either directly or through the app settings screen,
 * and reports whether the permission was granted or denied.
 */
public class PermissionRequester {

    @Nullable
    private final Fragment fragment;
    @NonNull
    private final Activity activity;

    private final String permission;
    private final int requestCode;
    private final int settingsRequestCode;
    private final int deniedMessageRes;

    /**
     * Null means the flow has not run since creation or the last reset.
     */
    @Nullable
    private PermissionState state = null;

    public enum PermissionState {
        Requested, Denied, Granted
    }

    PermissionRequester(String permission, PermissionPurpose purpose, int deniedMessageRes,
                        @NonNull Activity activity,
                        @Nullable Fragment fragment) {
        this.permission = permission;
        // Codes are the purpose's ordinal plus 100, e.g. ordinal 2 gives 102, so each purpose has
        // its own code.
        this.requestCode = purpose.ordinal() + 100;
        this.settingsRequestCode = purpose.ordinal() + 100;
        this.deniedMessageRes = deniedMessageRes;
        this.activity = activity;
        this.fragment = fragment;
    }

    /**
     * The settings screen returns no grant result, so the actual permission is checked again on
     * return.
     */
    public void onSettingsReturned(int requestCode) {

        if (requestCode == settingsRequestCode) {
            if (isGranted()) {
                state = PermissionState.Granted;
                onGranted();
            } else {
                state = PermissionState.Denied;
                onDenied();
            }
        }
    }

    public void handlePermissionResult(int requestCode, @NonNull int[] grantResults) {
        // Other request codes and results not holding exactly one entry are ignored, since each
        // request asks for one permission.
        if (requestCode == this.requestCode && grantResults.length == 1) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                state = PermissionState.Granted;
                onGranted();
            } else {
                state = PermissionState.Denied;
                onDenied();
            }
        }
    }

    public void requestPermission() {
        if (fragment != null)
            fragment.requestPermissions(new String[] {permission}, requestCode);
        else
            ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);

        state = PermissionState.Requested;
        onRequested();
    }

    /**
     * Opens this app's details page in system settings and shows the deniedMessageRes text as a
     * long toast so the user knows what to enable.
     */
    public void openAppSettings() {
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS",
                Uri.parse("package:" + activity.getPackageName()));

        if (fragment != null)
            fragment.startActivityForResult(intent, settingsRequestCode);
        else
            activity.startActivityForResult(intent, settingsRequestCode);

        Toast.makeText(activity.getApplicationContext(), deniedMessageRes, Toast.LENGTH_LONG).show();
        state = PermissionState.Requested;
        onRequested();
    }

    public boolean isGranted() {
        // Below API 23 permissions are granted at install time, so this is always true there.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Called after permission is denied.
     *
     * @see #requestPermission()
     * @see #openAppSettings()
     */
    protected void onDenied() {
        // throw null raises a NullPointerException, so a subclass must override this before any
        // result reaches it.
        throw null;
    }

    protected final Activity getActivity() {
        return activity;
    }

    /**
     * Called after permission is granted.
     *
     * @see #requestPermission()
     * @see #openAppSettings()
     */
    protected void onGranted() {
        // The base body throws a NullPointerException as well, so subclasses must override it.
        throw null;
    }

    /**
     * Called when either a permission request or an app settings is launched..
     *
     * @see #requestPermission()
     * @see #openAppSettings()
     */
    protected void onRequested() {
        // The base body throws a NullPointerException, so subclasses must override it too.
        throw null;
    }

    /**
     * Checks if permission is granted. If not, requests it.
     */
    public void checkPermission() {
        // Does nothing once a flow has started, so repeated calls do not ask again.
        if (state == null) {
            if (!isGranted()) {
                requestPermission();
            } else
                state = PermissionState.Granted;
        }
    }

    public void reset() {
        state = null;
    }

    public PermissionState getState() {
        return state;
    }

    public final String getPermission() {
        return this.permission;
    }
}
