/*
 * Gives the application context and a way to start screens for a result.
 */
package ru.bellevio.android.iptv.common;

import android.content.Context;
import android.content.Intent;

/**
 * A screen that opens other screens for a result; the launcher is one.
 */
public interface HostScreen {

    Context getApplicationContext();

    void startActivityForResult(Intent intent, int requestCode);
}
