package net.bravavik.library.functional;

import com.googlecode.totallylazy.Callable1;
import com.googlecode.totallylazy.Pair;

/**
 * Base class for pattern matching implementations such as
 * PatternMatch<> and PatternMatchMany
 */
public abstract class PatternMatchBase
{
    /**
     * Wildcard instance
     */
    public static final class Wildcard
    {
        @Override
        @SuppressWarnings("EqualsWhichDoesntCheckParameterClass")
        public boolean equals(final Object other)
        {
            // Because equals always answers true, the wildcard matches only when it is the
            // receiver, that is, in a with() template; as a match parameter it is compared with
            // the template's own equals instead.
            return true; // I'm the wildcard!
        }

        /**
         * Name of the wildcard
         * @return "Wildcard"
         */
        @Override
        public String toString()
        {
            return "Wildcard";
        }

        /**
         * Constructor
         */
        Wildcard()
        {
        }
    }

    /**
     * Null-safe equality test of the two items of a pair
     */
    static class AreEqual implements Callable1<Pair<Object, Object>, Boolean>
    {
        public Boolean call(Pair<Object, Object> nullEquate)
        {
            // The first item comes from the with() template and the second from the match
            // parameters.
            Object one = nullEquate.first();
            Object other = nullEquate.second();

            // Two nulls are equal; a null on only one side is not.
            return
                one == null
                    ? other == null
                    : one.equals(other);
        }
    }

    /**
     * Shared wildcard; place it in a with() template to accept any value at that position.
     */
    public static final Wildcard __ = new Wildcard();
    public static final Callable1<Pair<Object, Object>, Boolean> areEqual = new AreEqual();
}
