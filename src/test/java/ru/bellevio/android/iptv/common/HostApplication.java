/*
 * Replaces the application under Robolectric so PlaybackService can be bound in tests. onCreate
 * first clears the binder's static connection left from an earlier test's application. It then
 * registers the binder of a freshly created service for bind requests. Only after that does it run
 * the app's own start-up, which does the binding.
 */
package ru.bellevio.android.iptv.common;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import ru.bellevio.android.iptv.common.player.PlaybackService;
import ru.bellevio.android.iptv.common.player.PlaybackServiceBinder;

/**
 * The app as Robolectric hosts it (robolectric.properties names it). Robolectric does not create
 * bound services, so the host creates PlaybackService and hands its binder to the app's bind, as
 * the system would; the app's own binding code then runs as written. The binding's static state
 * from an earlier test's application is dropped first.
 */
public class HostApplication extends IptvApplication {

    @Override
    public void onCreate() {
        try {
            // Both members are private, so reflection reaches them; if either is renamed or
            // changes signature, the exception below fails every test at application start.
            Field field = PlaybackServiceBinder.class.getDeclaredField("instance");
            field.setAccessible(true);
            Method reset = PlaybackServiceBinder.class.getDeclaredMethod("resetConnection", PlaybackServiceBinder.class);
            reset.setAccessible(true);
            reset.invoke(null, field.get(null));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        PlaybackService service = Robolectric.buildService(PlaybackService.class).create().get();
        // This must come before super.onCreate, because the bind issued there is answered from
        // this registration.
        shadowOf(this).setComponentNameAndServiceForBindService(
                new ComponentName(this, PlaybackService.class), service.onBind(new Intent()));
        super.onCreate();
    }
}
