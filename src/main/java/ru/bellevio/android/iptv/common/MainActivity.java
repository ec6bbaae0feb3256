package ru.bellevio.android.iptv.common;

import androidx.appcompat.app.AppCompatActivity;

// PLACEHOLDER: signatures agreed for the other areas; the launcher work replaces the bodies.
public class MainActivity extends AppCompatActivity {
}
