// Stand-in for the totallylazy library, which no registry serves: only the members this project calls.
package com.googlecode.totallylazy.numbers;

import com.googlecode.totallylazy.Sequence;
import com.googlecode.totallylazy.Sequences;
import java.util.ArrayList;
import java.util.List;

public final class Numbers {
    private Numbers() {
    }

    /** The given numbers, in order. */
    public static Sequence<Number> numbers(int... values) {
        List<Number> list = new ArrayList<Number>(values.length);
        for (int value : values) list.add(Integer.valueOf(value));
        return Sequences.sequence(list);
    }

    /** From start to end, both included, counting down when end is below start. */
    public static Sequence<Number> range(Number start, Number end) {
        return range(start, end, Integer.valueOf(end.longValue() < start.longValue() ? -1 : 1));
    }

    /** From start towards end in steps, end included when a step lands on it. */
    public static Sequence<Number> range(Number start, Number end, Number step) {
        long from = start.longValue();
        long to = end.longValue();
        long by = step.longValue();
        boolean ints = start instanceof Integer && end instanceof Integer && step instanceof Integer;
        List<Number> list = new ArrayList<Number>();
        for (long i = from; by > 0 ? i <= to : i >= to; i += by) {
            list.add(ints ? (Number) Integer.valueOf((int) i) : Long.valueOf(i));
        }
        return Sequences.sequence(list);
    }
}
