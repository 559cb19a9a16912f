/*
 * Minimal assertion helpers: test(...) wraps an object or a list, and is/isnt compare it with
 * expected values. On failure they throw a plain Exception whose message shows both sides.
 */
package net.bravavik.library;

import com.googlecode.totallylazy.Arrays;
import com.googlecode.totallylazy.Sequences;

import java.util.List;

public class SimplestTest
{
    public static <T> TestObject<T> test(T item)
    {
        return new TestObject<T>(item);
    }

    public static <T> TestSequence<T> test(List<T> list)
    {
        return new TestSequence<T>(list);
    }

    public static class TestSequence<T>
    {
        private final List<T> s;

        public TestSequence(List<T> seq)
        {
            this.s = seq;
        }

        /**
         * Expected elements come as varargs and are compared in order with Sequences.equalTo, so
         * both length and order must match.
         */
        public void is(T... expected) throws Exception
        {
            List<T> l = Arrays.list(expected);
            if (!Sequences.equalTo(s, l))
            {
                throw new Exception("is but " + s.toString() + " != " + Sequences.sequence(expected).toString());
            }
        }

        public void isnt(T... expected) throws Exception
        {
            List<T> l = Arrays.list(expected);
            if (Sequences.equalTo(s, l))
            {
                throw new Exception("isnt but " + s.toString() + " == " + Sequences.sequence(expected).toString());
            }
        }
    }

    public static class TestObject<T>
    {
        private final T o;

        public TestObject(T o)
        {
            this.o = o;
        }

        public void is(T expected) throws Exception
        {
            Object o2 = toCheck(o);
            if (!o2.equals(expected))
            {
                throw new Exception("is but \"" + o + "\" != \"" + expected + "\"");
            }
        }

        public void isnt(T expected) throws Exception
        {
            Object o2 = toCheck(o);
            if (o2.equals(expected))
            {
                throw new Exception("isnt but \"" + o + "\" == \"" + expected + "\"");
            }
        }

        /**
         * Turns any CharSequence, such as a StringBuilder, into a String, so it can equal an
         * expected String with the same characters.
         */
        private static Object toCheck(Object o)
        {
            if (o instanceof CharSequence) return o.toString();
            else return o;
        }
    }
}
