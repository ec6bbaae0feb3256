/*
 * Stores one value and calls each registered androidx Observer on the caller's thread whenever a
 * value is set. A new observer is told the current value right away if any value, even null, has
 * been set before. Observers are kept once each, in order of registration.
 */
package ru.bellevio.android.iptv.common.util;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds a value and notifies its observers synchronously whenever it is set.
 */
public class ObservableValue {

    private final List<Observer> observers = new CopyOnWriteArrayList<>();
    private Object value;
    private boolean hasValue;

    public void setValue(@Nullable Object value) {
        this.value = value;
        this.hasValue = true;
        // Iterates over a snapshot, so observers that add or remove themselves while being
        // notified do not change this round.
        for (Observer observer: new ArrayList<>(observers)) {
            //noinspection unchecked
            observer.onChanged(this.value);
        }
    }

    @Nullable
    public Object getValue() {
        return value;
    }

    @SuppressWarnings("unchecked")
    public void observe(@NonNull Observer observer) {
        // A second registration of the same observer is ignored and does not trigger a repeat
        // callback.
        if (!observers.contains(observer)) {
            observers.add(observer);
            if (hasValue)
                observer.onChanged(value);
        }
    }

    public void removeObserver(@NonNull Observer observer) {
        observers.remove(observer);
    }
}
