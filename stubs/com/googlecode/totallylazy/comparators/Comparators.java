// Stand-in for the totallylazy library, which no registry serves: only the members this project calls.
package com.googlecode.totallylazy.comparators;

import java.util.Comparator;

public final class Comparators {
    private Comparators() {
    }

    /** Natural order, smallest first. */
    public static <T extends Comparable<? super T>> Comparator<T> ascending() {
        return new Comparator<T>() {
            public int compare(T a, T b) {
                return a.compareTo(b);
            }
        };
    }
}
