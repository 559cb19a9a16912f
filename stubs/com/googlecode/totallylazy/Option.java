// Stand-in for the totallylazy library, which no registry serves: only the members this project calls.
package com.googlecode.totallylazy;

/** A value that may be absent. */
public final class Option<T> {
    private final T value;
    private final boolean present;

    private Option(T value, boolean present) {
        this.value = value;
        this.present = present;
    }

    public static <T> Option<T> some(T value) {
        return new Option<T>(value, true);
    }

    public static <T> Option<T> none() {
        return new Option<T>(null, false);
    }

    public boolean isEmpty() {
        return !present;
    }

    public T getOrNull() {
        return value;
    }
}
