// Stand-in for the totallylazy library, which no registry serves: only the members this project calls.
package com.googlecode.totallylazy;

import java.util.ArrayList;
import java.util.List;

public final class Arrays {
    private Arrays() {
    }

    @SafeVarargs
    public static <T> List<T> list(T... items) {
        return new ArrayList<T>(java.util.Arrays.asList(items));
    }
}
