package ru.bellevio.android.iptv.common.updates;

/**
 * How the app is updated: through the store it was installed from.
 */
public final class UpdateConfig {

    public static final int TYPE_STORE = 0;

    public static final int TYPE = TYPE_STORE;

    private UpdateConfig() {
    }
}
