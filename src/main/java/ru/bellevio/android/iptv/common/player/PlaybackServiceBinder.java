/*
 * Holds one process-wide binding to PlaybackService and publishes the service through a LiveData.
 * bindService binds only when no bind is pending (bound) and none is connected (connected).
 * onServiceConnected turns a pending bind into a connection and publishes the service. A
 * disconnect or a dead binding clears both flags and the value, so the next request binds again.
 * Callers use whenServiceAvailable to run code now or on connect, and getService for a nullable
 * look.
 */
package ru.bellevio.android.iptv.common.player;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;

import androidx.annotation.Nullable;
import androidx.core.util.Consumer;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import ru.bellevio.android.iptv.common.errors.ErrorReporter;
import ru.bellevio.android.iptv.common.util.promise.Promise;
import ru.bellevio.android.iptv.common.util.promise.PromiseScheduler;

public final class PlaybackServiceBinder {

    /**
     * The single shared instance; each change to the flags locks on it.
     */
    private static final PlaybackServiceBinder instance = new PlaybackServiceBinder();
    private volatile boolean bound;
    private volatile boolean connected;

    private MutableLiveData<PlaybackService> serviceData = new MutableLiveData<>();

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            synchronized (instance) {
                connected = true;
                PlaybackService service = ((PlaybackService.LocalBinder) binder).getService();
                // LiveData.setValue must run on the main thread, which is where ServiceConnection
                // callbacks arrive.
                serviceData.setValue(service);
                bound = false;
            }
        }

        @Override
        public void onBindingDied(ComponentName name) {
            resetConnection(PlaybackServiceBinder.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            resetConnection(PlaybackServiceBinder.this);
        }
    };

    private PlaybackServiceBinder() {}

    /**
     * Clears the LiveData, so getService returns null until the next connect. Its observers stay,
     * so those waiting for the service get it when it connects again.
     */
    static void resetConnection(PlaybackServiceBinder binder) {
        synchronized (binder) {
            binder.connected = false;
            binder.bound = false;
            binder.serviceData.setValue(null);
        }
    }

    private static void bindService(Context context) {
        synchronized (instance) {
            if (!instance.connected && !instance.bound) {
                try {
                    instance.bound = context.bindService(new Intent(context, PlaybackService.class),
                            instance.serviceConnection, Context.BIND_AUTO_CREATE);
                } catch (Exception ex) {
                    // A failed bind is ignored; binding is retried on the next request.
                    ErrorReporter.get();
                }
            }
        }
    }

    public static Promise createLoader(Context context) {
        PromiseScheduler scheduler = PromiseScheduler.createForLooper(Looper.myLooper());
        return new BinderPromise(scheduler, scheduler.currentExecutor(), context);
    }

    @Nullable
    public static PlaybackService getService() {
        return instance.serviceData.getValue();
    }

    public static void bindToApplication(Application application) {
        // Binds with the application context, so the binding is not tied to any one activity.
        bindService(application.getApplicationContext());
    }

    public static void whenServiceAvailable(Context context, Consumer<PlaybackService> consumer) {

        bindService(context);

        PlaybackService service = getService();
        if (service != null) {
            // When a service is already published, the consumer runs at once on the calling
            // thread.
            consumer.accept(service);
        } else {
            final Observer<PlaybackService> observer = new Observer<PlaybackService>() {
                @Override
                public void onChanged(@Nullable PlaybackService service) {
                    // Null values from resetConnection are skipped. The observer removes itself
                    // after its first delivery, even if the consumer throws, so the consumer runs
                    // at most once.
                    if (service != null) {
                        try {
                            consumer.accept(service);
                        } finally {
                            instance.serviceData.removeObserver(this);
                        }
                    }
                }
            };

            // A LifecycleOwner gets deliveries only while it is started and loses the observer
            // when destroyed; otherwise observeForever waits for a service. A service published
            // after the check above is still delivered, because LiveData gives its latest value to
            // a new active observer.
            if (context instanceof LifecycleOwner) {
                instance.serviceData.observe((LifecycleOwner) context, observer);
            } else {
                instance.serviceData.observeForever(observer);
            }
        }
    }
}
