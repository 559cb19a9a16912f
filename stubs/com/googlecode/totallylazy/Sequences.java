// Stand-in for the totallylazy library, which no registry serves: only the members this project calls.
package com.googlecode.totallylazy;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

public final class Sequences {
    private Sequences() {
    }

    public static <T> Sequence<T> sequence(final Iterable<? extends T> items) {
        return new Sequence<T>() {
            @SuppressWarnings("unchecked")
            public Iterator<T> iterator() {
                return (Iterator<T>) items.iterator();
            }
        };
    }

    @SafeVarargs
    public static <T> Sequence<T> sequence(T... items) {
        return sequence(java.util.Arrays.asList(items));
    }

    public static Sequence<Character> characters(final CharSequence text) {
        List<Character> chars = new ArrayList<Character>(text.length());
        for (int i = 0; i < text.length(); i++) chars.add(Character.valueOf(text.charAt(i)));
        return sequence(chars);
    }

    /** An endless sequence of what the callable gives on each step. */
    public static <T> Sequence<T> repeat(final Callable<? extends T> callable) {
        return new Sequence<T>() {
            public Iterator<T> iterator() {
                return new Lookahead<T>() {
                    protected T computeNext() {
                        try {
                            return callable.call();
                        } catch (Exception e) {
                            throw unchecked(e);
                        }
                    }
                };
            }
        };
    }

    public static int size(Iterable<?> items) {
        return sequence(items).size();
    }

    public static boolean equalTo(Iterable<?> a, Iterable<?> b) {
        Iterator<?> x = a.iterator();
        Iterator<?> y = b.iterator();
        while (x.hasNext() && y.hasNext()) {
            Object p = x.next();
            Object q = y.next();
            if (p == null ? q != null : !p.equals(q)) return false;
        }
        return !x.hasNext() && !y.hasNext();
    }

    public static <A, B> Pair<Sequence<A>, Sequence<B>> unzip(Iterable<? extends Pair<A, B>> pairs) {
        List<A> first = new ArrayList<A>();
        List<B> second = new ArrayList<B>();
        for (Pair<A, B> pair : pairs) {
            first.add(pair.first());
            second.add(pair.second());
        }
        return Pair.pair(sequence(first), sequence(second));
    }
}
