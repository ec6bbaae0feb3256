/*
 * With Files as the only constant, its request code is 0 + 100 = 100.
 */
package ru.bellevio.android.iptv.common;

/**
 * What a permission is asked for; the ordinal plus 100 is the request code.
 */
public enum PermissionPurpose {
    Files
}
