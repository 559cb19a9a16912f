// Stand-in for the totallylazy library, which no registry serves: only the members this project calls.
package com.googlecode.totallylazy;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;

/**
 * A lazy, re-iterable sequence: map, filter, zip and the like do their work only while the result
 * is iterated.
 */
public abstract class Sequence<T> implements Iterable<T> {

    static RuntimeException unchecked(Exception e) {
        return e instanceof RuntimeException ? (RuntimeException) e : new RuntimeException(e);
    }

    static <A, B> B apply(Callable1<? super A, ? extends B> f, A a) {
        try {
            return f.call(a);
        } catch (Exception e) {
            throw unchecked(e);
        }
    }

    /** An iterator that finds its next item on demand; computeNext calls done() at the end. */
    abstract static class Lookahead<T> implements Iterator<T> {
        private T next;
        private int state; // 0 unknown, 1 ready, 2 done

        protected abstract T computeNext();

        protected final T done() {
            state = 2;
            return null;
        }

        public final boolean hasNext() {
            if (state == 0) {
                T item = computeNext();
                if (state != 2) {
                    next = item;
                    state = 1;
                }
            }
            return state == 1;
        }

        public final T next() {
            if (!hasNext()) throw new NoSuchElementException();
            state = 0;
            T item = next;
            next = null;
            return item;
        }

        public final void remove() {
            throw new UnsupportedOperationException();
        }
    }

    public <S> Sequence<S> map(final Callable1<? super T, ? extends S> f) {
        final Sequence<T> self = this;
        return new Sequence<S>() {
            public Iterator<S> iterator() {
                final Iterator<T> it = self.iterator();
                return new Lookahead<S>() {
                    protected S computeNext() {
                        return it.hasNext() ? Sequence.<T, S>apply(f, it.next()) : done();
                    }
                };
            }
        };
    }

    public <S> Sequence<S> flatMap(final Callable1<? super T, ? extends Iterable<? extends S>> f) {
        final Sequence<T> self = this;
        return new Sequence<S>() {
            public Iterator<S> iterator() {
                final Iterator<T> outer = self.iterator();
                return new Lookahead<S>() {
                    Iterator<? extends S> inner = Collections.<S>emptyList().iterator();

                    protected S computeNext() {
                        while (!inner.hasNext()) {
                            if (!outer.hasNext()) return done();
                            inner = Sequence.<T, Iterable<? extends S>>apply(f, outer.next()).iterator();
                        }
                        return inner.next();
                    }
                };
            }
        };
    }

    public Sequence<T> filter(final Predicate<? super T> predicate) {
        final Sequence<T> self = this;
        return new Sequence<T>() {
            public Iterator<T> iterator() {
                final Iterator<T> it = self.iterator();
                return new Lookahead<T>() {
                    protected T computeNext() {
                        while (it.hasNext()) {
                            T item = it.next();
                            if (predicate.matches(item)) return item;
                        }
                        return done();
                    }
                };
            }
        };
    }

    public <S> Sequence<S> safeCast(final Class<S> type) {
        return filter(new Predicate<T>() {
            public boolean matches(T item) {
                return type.isInstance(item);
            }
        }).map(new Callable1<T, S>() {
            public S call(T item) {
                return type.cast(item);
            }
        });
    }

    public <S> Sequence<Pair<T, S>> zip(final Iterable<? extends S> other) {
        final Sequence<T> self = this;
        return new Sequence<Pair<T, S>>() {
            public Iterator<Pair<T, S>> iterator() {
                final Iterator<T> a = self.iterator();
                final Iterator<? extends S> b = other.iterator();
                return new Lookahead<Pair<T, S>>() {
                    protected Pair<T, S> computeNext() {
                        return a.hasNext() && b.hasNext() ? Pair.<T, S>pair(a.next(), b.next()) : done();
                    }
                };
            }
        };
    }

    /** Pairs each item with its index, the index first. */
    public Sequence<Pair<Number, T>> zipWithIndex() {
        final Sequence<T> self = this;
        return new Sequence<Pair<Number, T>>() {
            public Iterator<Pair<Number, T>> iterator() {
                final Iterator<T> it = self.iterator();
                return new Lookahead<Pair<Number, T>>() {
                    int index;

                    protected Pair<Number, T> computeNext() {
                        return it.hasNext() ? Pair.<Number, T>pair(Integer.valueOf(index++), it.next()) : done();
                    }
                };
            }
        };
    }

    public Sequence<T> join(final Iterable<? extends T> other) {
        final Sequence<T> self = this;
        return new Sequence<T>() {
            public Iterator<T> iterator() {
                final Iterator<T> a = self.iterator();
                final Iterator<? extends T> b = other.iterator();
                return new Lookahead<T>() {
                    protected T computeNext() {
                        if (a.hasNext()) return a.next();
                        return b.hasNext() ? b.next() : done();
                    }
                };
            }
        };
    }

    public Sequence<T> take(final int count) {
        final Sequence<T> self = this;
        return new Sequence<T>() {
            public Iterator<T> iterator() {
                final Iterator<T> it = self.iterator();
                return new Lookahead<T>() {
                    int taken;

                    protected T computeNext() {
                        if (taken >= count || !it.hasNext()) return done();
                        taken++;
                        return it.next();
                    }
                };
            }
        };
    }

    public Sequence<T> drop(final int count) {
        final Sequence<T> self = this;
        return new Sequence<T>() {
            public Iterator<T> iterator() {
                Iterator<T> it = self.iterator();
                for (int i = 0; i < count && it.hasNext(); i++) it.next();
                return it;
            }
        };
    }

    public Sequence<T> sort(Comparator<? super T> comparator) {
        List<T> list = toList();
        Collections.sort(list, comparator);
        return Sequences.sequence(list);
    }

    /** Drops repeated items, keeping the first of each in order. */
    public Sequence<T> unique() {
        return Sequences.sequence(new ArrayList<T>(new LinkedHashSet<T>(toList())));
    }

    /** Splits before the first item that matches: the items before it, then it and the rest. */
    public Pair<Sequence<T>, Sequence<T>> breakOn(Predicate<? super T> predicate) {
        List<T> before = new ArrayList<T>();
        List<T> after = new ArrayList<T>();
        for (T item : this) {
            if (after.isEmpty() && !predicate.matches(item)) before.add(item);
            else after.add(item);
        }
        return Pair.pair(Sequences.sequence(before), Sequences.sequence(after));
    }

    public <S> S fold(S seed, Callable2<? super S, ? super T, ? extends S> f) {
        S result = seed;
        try {
            for (T item : this) result = f.call(result, item);
        } catch (Exception e) {
            throw unchecked(e);
        }
        return result;
    }

    public <S> S foldLeft(S seed, Callable2<? super S, ? super T, ? extends S> f) {
        return fold(seed, f);
    }

    public void forEach(Callable1<? super T, ?> f) {
        for (T item : this) apply(f, item);
    }

    /** Calls f on every item through the executor, and waits for all. */
    public void forEachConcurrently(final Callable1<? super T, ?> f, Executor executor) {
        List<FutureTask<Void>> tasks = new ArrayList<FutureTask<Void>>();
        for (final T item : this) {
            FutureTask<Void> task = new FutureTask<Void>(new Runnable() {
                public void run() {
                    apply(f, item);
                }
            }, null);
            tasks.add(task);
            executor.execute(task);
        }
        try {
            for (FutureTask<Void> task : tasks) task.get();
        } catch (Exception e) {
            throw unchecked(e);
        }
    }

    public Option<T> find(Predicate<? super T> predicate) {
        for (T item : this) if (predicate.matches(item)) return Option.some(item);
        return Option.none();
    }

    public boolean exists(Predicate<? super T> predicate) {
        return !find(predicate).isEmpty();
    }

    public boolean contains(Object other) {
        for (T item : this) if (item == null ? other == null : item.equals(other)) return true;
        return false;
    }

    public T first() {
        return iterator().next();
    }

    public T head() {
        return first();
    }

    public Sequence<T> tail() {
        if (isEmpty()) throw new NoSuchElementException();
        return drop(1);
    }

    public boolean isEmpty() {
        return !iterator().hasNext();
    }

    public int size() {
        int count = 0;
        for (Iterator<T> it = iterator(); it.hasNext(); it.next()) count++;
        return count;
    }

    public List<T> toList() {
        List<T> list = new ArrayList<T>();
        for (T item : this) list.add(item);
        return list;
    }

    public Set<T> toSet() {
        return new LinkedHashSet<T>(toList());
    }

    @SuppressWarnings("unchecked")
    public T[] toArray(Class<?> type) {
        List<T> list = toList();
        return list.toArray((T[]) Array.newInstance(type, list.size()));
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (T item : this) sb.append(sb.length() == 0 ? "" : ",").append(item);
        return sb.toString();
    }
}
