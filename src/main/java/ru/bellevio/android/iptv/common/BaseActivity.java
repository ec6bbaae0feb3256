/*
 * Makes every subclass wrap its context through LocaleUtils and apply the light or dark theme
 * before creation.
 */
package ru.bellevio.android.iptv.common;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import ru.bellevio.android.iptv.common.util.LocaleUtils;
import ru.bellevio.android.iptv.common.util.ThemeUtils;

/**
 * The app's screens, in the language and the theme the settings choose.
 */
public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleUtils.wrapContext(base, base.getResources().getConfiguration()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so the theme is set before AppCompat builds any views;
        // subclasses may override applyTheme.
        applyTheme();
        super.onCreate(savedInstanceState);
    }

    protected void applyTheme() {
        ThemeUtils.setLightOrDarkTheme(this);
    }
}
