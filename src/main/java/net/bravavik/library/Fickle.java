package net.bravavik.library;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A value that tells its listeners when it changes.
 */
public final class Fickle<T> {

    public interface OnChangeListener<T> {
        void onChangeEvent(T value);
    }

    private final List<OnChangeListener<T>> listeners = new CopyOnWriteArrayList<OnChangeListener<T>>();
    private volatile T value;

    public Fickle(T value) {
        this.value = value;
    }

    public T getValue() {
        return value;
    }

    /** Stores the value and, when it differs from the old one, tells every listener. */
    public void setValue(T newValue) {
        T old = value;
        value = newValue;
        if (old == null ? newValue != null : !old.equals(newValue)) {
            for (OnChangeListener<T> listener : listeners) {
                listener.onChangeEvent(newValue);
            }
        }
    }

    public void addOnChangeListener(OnChangeListener<T> listener) {
        listeners.add(listener);
    }
}
