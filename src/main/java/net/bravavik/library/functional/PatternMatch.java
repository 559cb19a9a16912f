package net.bravavik.library.functional;

import com.googlecode.totallylazy.Function1;
import com.googlecode.totallylazy.Function2;
import com.googlecode.totallylazy.Function3;
import com.googlecode.totallylazy.Function4;
import com.googlecode.totallylazy.Function5;
import com.googlecode.totallylazy.Sequences;

import net.bravavik.library.Casting;

/**
 * Holds the parameters under test and the outcome. Each with() compares its template to the
 * parameters at once; only the first matching with() lets its then() set the result, which stays
 * null when none matches.
 */
public final class PatternMatch<TR, T1, T2, T3, T4, T5> extends PatternMatchBase
{
    /**
     * Retrieve an unadorned Match object
     * @return PatternMatch object ready for params + predicate
     */
    public static final PatternMatch<Object, Void, Void, Void, Void, Void>
        match()
    {
        // With no arguments the single parameter is null, so with() matches only a null item or
        // the wildcard.
        return
            new PatternMatch<Object, Void, Void, Void, Void, Void>(new Object[1]);
    }

    /**
     * Retrieve an unadorned Match object
     * @param t1 single parameter
     * @param <U1> type of first parameter
     * @return PatternMatch object ready for predicate
     */
    public static final <U1> PatternMatch<Object, U1, Void, Void, Void, Void>
        match(U1 t1)
    {
        return
            new PatternMatch<Object, U1, Void, Void, Void, Void>(
                new Object[]{t1});
    }

    /**
     * Retrieve an unadorned Match object
     * @param t1 parameter, first of two
     * @param t2 parameter, second of two
     * @param <U1> type of t1
     * @param <U2> type of t2
     * @return PatternMatch object ready for predicate
     */
    public static final <U1, U2> PatternMatch<Object, U1, U2, Void, Void, Void>
    match(U1 t1, U2 t2)
    {
        return
            new PatternMatch<Object, U1, U2, Void, Void, Void>(
                new Object[]{t1, t2});
    }

    /**
     * Retrieve an unadorned Match object
     * @param t1 parameter, first of 3 items
     * @param t2 parameter, second of 3 items
     * @param t3 parameter, third of 3 items
     * @param <U1> type of t1
     * @param <U2> type of t2
     * @param <U3> type of t3
     * @return PatternMatch object ready for predicate
     */
    public static final <U1, U2, U3>
    PatternMatch<Object, U1, U2, U3, Void, Void>
        match(U1 t1, U2 t2, U3 t3)
    {
        return
            new PatternMatch<Object, U1, U2, U3, Void, Void>(
                new Object[]{t1, t2, t3});
    }

    /**
     * Retrieve an unadorned Match object
     * @param t1 parameter, first of four
     * @param t2 parameter, second of four
     * @param t3 parameter, third of four
     * @param t4 parameter, fourth of four
     * @param <U1> type of t1
     * @param <U2> type of t2
     * @param <U3> type of t3
     * @param <U4> type of t4
     * @return PatternMatch object ready for predicate
     */
    public static final <U1, U2, U3, U4>
    PatternMatch<Object, U1, U2, U3, U4, Void>
        match(U1 t1, U2 t2, U3 t3, U4 t4)
    {
        return
            new PatternMatch<Object, U1, U2, U3, U4, Void>(
                new Object[]{t1, t2, t3, t4});
    }

    /**
     * Retrieve an unadorned Match object
     * @param t1 parameter, first of five
     * @param t2 parameter, second of five
     * @param t3 parameter, third of five
     * @param t4 parameter, fourth of five
     * @param t5 parameter, fifth of five
     * @param <U1> type of t1
     * @param <U2> type of t2
     * @param <U3> type of t3
     * @param <U4> type of t4
     * @param <U5> type of t5
     * @return PatternMatch object ready for predicate
     */
    public static final <U1, U2, U3, U4, U5>
    PatternMatch<Object, U1, U2, U3, U4, U5>
        match(U1 t1, U2 t2, U3 t3, U4 t4, U5 t5)
    {
        return
            new PatternMatch<Object, U1, U2, U3, U4, U5>(
                new Object[]{t1, t2, t3, t4, t5});
    }

    /**
     * Specify the return type of the match operation
     * @param type type of return
     * @param <UR> type of UR, deduced from supplied class
     * @return PatternMatch object ready for parameter(s) + then
     */
    public final <UR> PatternMatch<UR, T1, T2, T3, T4, T5>
        returns(Class<UR> type)
    {
        // The new instance shares the parameter array but starts unmatched with a null result, so
        // call this before any with(). The class argument only fixes the result type.
        return
            new PatternMatch<UR, T1, T2, T3, T4, T5>(parameters);
    }

    /**
     * A partial match construct, single parameter
     * @param item the sole parameter
     * @return partial match ready for predicate
     */
    public final Then1 with(Object item)
    {
        // haveMatch runs here, not in then(), so the match decision is fixed when with() is
        // called.
        return
            new Then1(
                haveMatch(
                    new Object[]{item}));
    }

    /**
     * A partial match construct, two parameters
     * @param item1 first parameter
     * @param item2 second parameter
     * @return partial match ready for predicate
     */
    public final Then2 with(Object item1, Object item2)
    {
        return
            new Then2(
                haveMatch(new Object[]{item1, item2}));
    }

    /**
     * A partial match construct, 3 parameters
     * @param item1 first parameter
     * @param item2 second parameter
     * @param item3 third parameter
     * @return partial match ready for predicate
     */
    public final Then3 with(Object item1, Object item2, Object item3)
    {
        return
            new Then3(
                haveMatch(new Object[]{item1, item2, item3}));
    }

    /**
     * A partial match construct, 4 parameters
     * @param item1 first parameter
     * @param item2 second parameter
     * @param item3 third parameter
     * @param item4 fourth parameter
     * @return partial match ready for predicate
     */
    public final Then4 with(Object item1, Object item2, Object item3, Object item4)
    {
        return
            new Then4(
                haveMatch(new Object[]{item1, item2, item3, item4}));
    }

    /**
     * A partial match construct, 5 parameters
     * @param item1 first parameter
     * @param item2 second parameter
     * @param item3 third parameter
     * @param item4 fourth parameter
     * @param item5 fifth parameter
     * @return partial match ready for predicate
     */
    public final Then5 with(Object item1, Object item2, Object item3, Object item4, Object item5)
    {
        return
            new Then5(
                haveMatch(new Object[]{item1, item2, item3, item4, item5}));
    }

    /**
     * Retrieve, Get it?
     * @return the result
     */
    public final TR result() { return result; }

    /**
     * Test the arguments against the parameters; false once a match was found
     * @param things the arguments to test
     * @return branch if true
     */
    public final boolean haveMatch(Object ... things)
    {
        // After the first match every further test returns false, so later branches cannot
        // overwrite the result.
        if (!matched)
        {
            // The template item is the first of each pair, which lets a wildcard in the template
            // accept any parameter. Pairs stop at the shorter array, so only positions both sides
            // have are compared, and a template with no items matches.
            matched =
                !Sequences.sequence(things)
                    .zip(Sequences.sequence(parameters))
                    .map(areEqual)
                    .contains(false);
        }
        else
        {
            return false;
        }

        return matched;
    }

    /**
     * The array is kept without copying; the static factories always pass a fresh one.
     */
    PatternMatch(Object ... things)
    {
        parameters = things;
    }

    /**
     * Base class for the partial/ThenX matchers.
     */
    public abstract class ThenBase
    {
        /**
         * Set the result
         * @param then result when match occurred
         * @return the owning match used to create the Then operation
         */
        public PatternMatch<TR, T1, T2, T3, T4, T5> then(TR then)
        {
            // A non-matching branch returns the owner untouched so the chain can continue.
            if (act)
            {
                result = then;
            }

            return PatternMatch.this;
        }

        /**
         * Constructor
         * @param act whether a match occurred
         */
        ThenBase(boolean act)
        {
            this.act = act;
        }

        /**
         * true when a match occurred
         */
        protected boolean act = false;
    }// class ThenBase

    /**
     * First iteration of ThenBase
     */
    public final class Then1 extends ThenBase
    {
        public final PatternMatch<TR, T1, T2, T3, T4, T5> then(Function1<T1, TR> then)
            throws Exception
        {
            if (this.act)
            {
                // The function runs only for the matching branch; if it throws, the result keeps
                // its previous value. With match() and no arguments the value passed is null.
                result =
                    then.call(
                        Casting.<T1>cast(parameters[0]));
            }

            return PatternMatch.this;
        }

        /**
         * Constructor
         * @param isMatch whether a match occurred
         */
        Then1(boolean isMatch)
        {
            super(isMatch);
        }
    }// class Then1: ThenBase

    /**
     * Second iteration of ThenBase
     */
    public final class Then2 extends ThenBase
    {
        public final PatternMatch<TR, T1, T2, T3, T4, T5> then(Function2<T1, T2, TR> then)
            throws Exception
        {
            if (this.act)
            {
                // Reads the first two parameters, so on a matching branch the match must have been
                // built with at least two or this throws ArrayIndexOutOfBoundsException.
                result =
                    then.call(
                        Casting.<T1>cast(parameters[0]),
                        Casting.<T2>cast(parameters[1]));
            }

            return PatternMatch.this;
        }

        /**
         * Constructor
         * @param isMatch whether a match occurred
         */
        Then2(boolean isMatch)
        {
            super(isMatch);
        }
    }// class Then2: ThenBase

    /**
     * Third iteration of ThenBase
     */
    public final class Then3 extends ThenBase
    {
        public final PatternMatch<TR, T1, T2, T3, T4, T5> then(Function3<T1, T2, T3, TR> then)
            throws Exception
        {
            if (this.act)
            {
                // Reads the first three parameters, so on a matching branch the match needs at
                // least three.
                result =
                    then.call(
                        Casting.<T1>cast(parameters[0]),
                        Casting.<T2>cast(parameters[1]),
                        Casting.<T3>cast(parameters[2]));
            }

            return PatternMatch.this;
        }

        /**
         * Constructor
         * @param isMatch whether a match occurred
         */
        Then3(boolean isMatch)
        {
            super(isMatch);
        }
    }// class Then3: ThenBase

    /**
     * Fourth iteration of ThenBase
     */
    public final class Then4 extends ThenBase
    {
        public final PatternMatch<TR, T1, T2, T3, T4, T5> then(Function4<T1, T2, T3, T4, TR> then)
            throws Exception
        {
            if (this.act)
            {
                // Reads the first four parameters, so on a matching branch the match needs at
                // least four.
                result =
                    then.call(
                        Casting.<T1>cast(parameters[0]),
                        Casting.<T2>cast(parameters[1]),
                        Casting.<T3>cast(parameters[2]),
                        Casting.<T4>cast(parameters[3]));
            }

            return PatternMatch.this;
        }

        /**
         * Constructor
         * @param isMatch whether a match occurred
         */
        Then4(boolean isMatch)
        {
            super(isMatch);
        }
    }// class Then4: ThenBase

    /**
     * Fifth iteration of ThenBase
     */
    public final class Then5 extends ThenBase
    {
        public final PatternMatch<TR, T1, T2, T3, T4, T5> then(Function5<T1, T2, T3, T4, T5, TR> then)
            throws Exception
        {
            if (this.act)
            {
                // Reads all five parameters, so on a matching branch the match needs five.
                result =
                    then.call(
                        Casting.<T1>cast(parameters[0]),
                        Casting.<T2>cast(parameters[1]),
                        Casting.<T3>cast(parameters[2]),
                        Casting.<T4>cast(parameters[3]),
                        Casting.<T5>cast(parameters[4]));
            }

            return PatternMatch.this;
        }

        /**
         * Constructor
         * @param isMatch whether a match occurred
         */
        Then5(boolean isMatch)
        {
            super(isMatch);
        }
    }// class Then5: ThenBase

    /**
     * Result of match or defaulted instance
     */
    private TR result;

    /**
     * Whether a match has already been found
     */
    private boolean matched = false;

    /**
     * Parameters to test against
     */
    private final Object[] parameters;
}
