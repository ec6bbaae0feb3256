package ru.bellevio.android.iptv.common;

import java.lang.reflect.Field;

import ru.bellevio.android.iptv.common.icons.IconRegistry;
import ru.bellevio.android.iptv.common.provider.PlaylistPreferences;
import ru.bellevio.android.iptv.common.util.AppSettings;

/**
 * Robolectric gives each test a new application, while the app's singletons keep the one they
 * were made with; tests drop them first.
 */
public final class TestSingletons {

    private TestSingletons() {
    }

    public static void reset() throws ReflectiveOperationException {
        for (Class<?> type : new Class<?>[]{AppSettings.class, PlaylistPreferences.class, IconRegistry.class}) {
            Field field = type.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
    }
}
