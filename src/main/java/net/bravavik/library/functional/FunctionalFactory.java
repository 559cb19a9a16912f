package net.bravavik.library.functional;

import com.googlecode.totallylazy.Callable1;
import com.googlecode.totallylazy.Sequence;
import com.googlecode.totallylazy.Sequences;
import com.googlecode.totallylazy.comparators.Comparators;

import java.util.Collections;
import java.util.Map;

import net.bravavik.library.tuple.Tuple;
import net.bravavik.library.tuple.Tuple2;

public enum FunctionalFactory
{
    /**
     * No constants are declared, so this enum cannot be instantiated and serves only as a holder
     * of static helpers.
     */
    ;

    /**
     * Retrieve a callable to return the String length of a
     * supplied String argument.
     */
    public static final Callable1<String, Integer> strLen = new StringLength();

    /**
     * Retrieve a callable to return the upper-case equivalent of a
     * character argument
     */
    public static final Callable1<Character, Character> toUpperCase = new ToUpperCase();

    /**
     * Return a FirmList containing flattened content from the
     * supplied Lists.
     * @param lists sequences of sequences
     * @return flattened content of sequence arguments
     * @param <T> type of sequence elements
     */
    public static <T> FirmList<T> flattern(Iterable<Iterable<T>> lists)
    {
        // Flattener returns each inner iterable unchanged, so flatMap concatenates them in order:
        // [[1, 2], [3]] becomes [1, 2, 3].
        return
            new FirmList<T>(Sequences.sequence(lists).<T>flatMap(new Flattener<T>()));
    }

    /**
     * Return an empty list if the supplied argument is null.
     * @param list iterable to de-null
     * @param <T> iterable element types
     * @return de-nulled iterable
     */
    public static <T> Iterable<T> denull(Iterable<T> list)
    {
        // A null argument yields the shared immutable empty list, so callers must not add to the
        // result; a non-null argument is returned as is.
        return
            (list == null)
                ? Collections.<T>emptyList()
                : list;
    }

    /**
     * Map the entries of the supplied Map to tuples
     * @param map the map to convert to a list of tuples
     * @param <T1> the type of the key
     * @param <T2> the type of the value
     * @return a list of tuple entries
     */
    public static <T1, T2> FirmList<Tuple2<T1, T2>> mapToTuples(Map<T1, T2> map)
    {
        // Tuples follow the entry iteration order of the supplied map; a null map throws
        // NullPointerException here.
        return new FirmList<Tuple2<T1, T2>>(
            Sequences.sequence(map.entrySet()).map(new EntryToTuple<T1, T2>()));
    }

    /**
     * Return a new FirmList containing the ordered supplied elements. Duplicates
     * will be filtered out.
     * @param things the elements to organize
     * @param <T> the type of the input and output data
     * @return the organized (ascending order, no duplicates) list
     */
    public static <T extends Comparable<T>> FirmList<T> organize(Iterable<T> things)
    {
        Sequence<T> seq = Sequences.sequence(things);
        // Sorting first puts duplicates next to each other before unique() drops them: [3, 1, 3,
        // 2] becomes [1, 2, 3]. An empty input gives an empty FirmList.
        return
            (seq != null && !seq.isEmpty())
                ? new FirmList<T>(seq.sort(Comparators.ascending()).unique())
                : new FirmList<T>();
    }

    /**
     * Retrieve a callable to multiply each value by {@code mul}, then
     * to add value {@code add} to the result.
     * @param mul value by which each element should be multiplied
     * @param add value which should be added to the muliplication result
     * @return Callable1 performing the multiplication and addition
     */
    public static Callable1<Integer, Integer> mulAdd(final int mul, final int add)
    {
        // For example, mulAdd(3, 1) maps 4 to 13.
        return new MultiplyAdd(mul, add);
    }

    /**
     * Retrieve a callable to divide each supplied value by {@code divisor}
     * @param divisor divisor by which each value will be divided
     * @return the callable used to perform the division
     */
    public static Callable1<Integer, Integer> div(final int divisor)
    {
        // A zero divisor is accepted here; the ArithmeticException only appears when the callable
        // is invoked.
        return new Divide(divisor);
    }

    /**
     * Fold in an exception safe-ish fashion.  Keep in mind that,
     * depending on the target of a throwable, program state could
     * vary significantly.
     * @param seq input sequence to fold
     * @param fold how to fold
     * @param <SequenceItem> input item type
     * @param <FoldedItem> output item type
     * @param <Ex> type of exception which can occur
     * @return the result of the fold
     * @throws Ex the exception held by the fold result
     */
    public static <SequenceItem, FoldedItem, Ex extends Throwable> FoldedItem foldEx (
        Sequence<SequenceItem> seq, final FoldExDelegate<SequenceItem, FoldedItem, Ex> fold)
        throws Ex
    {
        // The fold starts from a null accumulator, so the delegate receives null together with the
        // first item.
        FoldExDelegate.Result<FoldedItem, Ex> args =
            seq.fold(
                null,
                fold);

        // A null fold result, which is what an empty sequence yields, is replaced by fold.begin();
        // when an exception was recorded the value is discarded.
        FoldedItem result =
            (args == null)
                ? fold.begin()
                : ( args.exception == null
                    ? args.value
                    : null);

        // The recorded exception is rethrown only after the whole sequence has been folded.
        if (args != null && args.exception != null)
        {
            throw args.exception;
        }

        return result;
    }

    /**
     * Implementation of String length finder
     */
    static class StringLength implements Callable1<String, Integer>
    {
        public Integer call(String s)
        {
            // A null string throws NullPointerException.
            return
                s.length();
        }
    }

    /**
     * Implementation of the Character->UpperCase Character converter
     */
    static class ToUpperCase implements Callable1<Character, Character>
    {
        public Character call(Character s)
            throws Exception
        {
            // A null Character throws NullPointerException on unboxing.
            return
                Character.toUpperCase(s);
        }
    }

    /**
     * Implementation of the List Flattening invoker
     */
    static class Flattener<T> implements Callable1<Iterable<T>, Iterable<T>>
    {
        public Iterable<T> call(Iterable<T> o)
            throws Exception
        {
            // Identity mapping; flatMap itself concatenates the returned iterables.
            return o;
        }
    }

    /**
     * Implementation of the Map->Tuple function
     * @param <T1> type of Map key
     * @param <T2> type of Map value
     */
    static class EntryToTuple<T1, T2> implements Callable1<Map.Entry<T1, T2>, Tuple2<T1, T2>>
    {
        public Tuple2<T1, T2> call(Map.Entry<T1, T2> entry)
            throws Exception
        {
            return Tuple.tuple(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Implementation of the Multiplication Addition operation
     */
    static class MultiplyAdd implements Callable1<Integer, Integer>
    {
        /**
         * Multiply then add
         * @param from Integer argument, function parameter
         * @return the result of (parameter * mul) + add
         */
        public Integer call(Integer from)
        {
            // Int arithmetic wraps on overflow without error, and a null argument throws
            // NullPointerException on unboxing.
            return (from * mul) + add;
        }

        /**
         * Constructor
         * @param mul value by which parameter should be multiplied
         * @param add value which should be added to multiplication result
         */
        MultiplyAdd(final int mul, final int add)
        {
            this.mul = mul;
            this.add = add;
        }

        /**
         * Both values are final, so one instance can be shared and reused.
         */
        private final int mul, add;
    }// class MultiplyAdd : Callable1<Integer, Integer>

    /**
     * Implementation of the Divisor operation
     */
    static class Divide implements Callable1<Integer, Integer>
    {
        /**
         * Perform the division
         * @param from the dividend
         * @return the quotient
         */
        public Integer call(Integer from)
        {
            // Integer division truncates toward zero: with divisor 2, 7 gives 3 and -7 gives -3.
            return from / divisor;
        }

        /**
         * Constructor method
         * @param divisor the divisor
         */
        Divide(final int divisor)
        {
            this.divisor = divisor;
        }

        private final int divisor;
    }// class Divide : Callable1<Integer, Integer>
}
