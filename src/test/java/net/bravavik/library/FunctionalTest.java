/*
 * Exercises the library's Firm collections, its factory helpers, the exception-carrying fold and
 * the pattern matchers. Each test builds small inputs and checks the results against hand-worked
 * values, and no state is shared between tests.
 */
package net.bravavik.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.googlecode.totallylazy.Function1;
import com.googlecode.totallylazy.Function4;
import com.googlecode.totallylazy.Function5;
import com.googlecode.totallylazy.Sequences;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import net.bravavik.library.functional.CharacterJoiner;
import net.bravavik.library.functional.FirmList;
import net.bravavik.library.functional.FirmMap;
import net.bravavik.library.functional.FirmMultiMap;
import net.bravavik.library.functional.FirmSet;
import net.bravavik.library.functional.FoldExDelegate;
import net.bravavik.library.functional.FunctionalFactory;
import net.bravavik.library.functional.PatternMatch;
import net.bravavik.library.functional.PatternMatchMany;
import net.bravavik.library.tuple.Tuple2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** L1: functional collections and pattern matching. */
@RunWith(RobolectricTestRunner.class)
public class FunctionalTest {

    @Test
    public void collectionsMapFoldAndOrganize() {
        // The list keeps duplicates and insertion order, so tail drops only the first 3 and leaves
        // 1,3,2.
        FirmList<Integer> list = new FirmList<Integer>(3, 1, 3, 2);
        assertEquals("FirmList(1,3,2)", list.tail().toString());
        // From 3,1,3,2 the expected result is 1,2,3, so organize both sorts and drops the repeated
        // 3.
        assertEquals(Arrays.asList(1, 2, 3), FunctionalFactory.organize(list).asList());
        // flattern concatenates the inner iterables in order: 1,2 then 3.
        assertEquals(Arrays.asList(1, 2, 3), FunctionalFactory.flattern(
            Arrays.<Iterable<Integer>>asList(Arrays.asList(1, 2), Arrays.asList(3))).asList());
        // mulAdd(3, 1) maps each x to 3x+1, as the expected values show: 3 gives 10, 1 gives 4, 2
        // gives 7.
        assertEquals(Arrays.asList(10, 4, 10, 7),
            Sequences.sequence(list).map(FunctionalFactory.mulAdd(3, 1)).toList());

        // A LinkedHashMap keeps insertion order, which lets the key assertion below expect a, b, c
        // in that order.
        Map<String, Integer> source = new LinkedHashMap<String, Integer>();
        source.put("a", 1);
        source.put("b", 2);
        // add returns a map with the new entry placed after the entries copied from the source.
        FirmMap<String, Integer> map = FirmMap.add(new FirmMap<String, Integer>(source), "c", 3);
        assertEquals(Arrays.asList("a", "b", "c"), map.keys().asList());
        assertEquals(Integer.valueOf(3), map.get("c"));
        // contains checks a key together with its value, not just the key.
        assertTrue(map.contains("b", 2));
        // Each entry becomes a Tuple2 in the map's order, so the second tuple holds key b.
        FirmList<Tuple2<String, Integer>> tuples = FunctionalFactory.mapToTuples(source);
        assertEquals("b", tuples.tail().head().item1);

        // Repeated constructor arguments collapse, so x, x, y gives a size of 2.
        FirmSet<String> set = new FirmSet<String>("x", "x", "y");
        assertEquals(2, set.size);
        // A set is not equal to a part of itself.
        assertFalse(set.equals(new FirmSet<String>("x")));
        // Set equality ignores the order in which elements were given.
        assertTrue(set.equals(new FirmSet<String>("y", "x")));

        // Adding twice under one key keeps both values, in the order they were added.
        FirmMultiMap<String, Integer> multi = FirmMultiMap.add(FirmMultiMap.add(new FirmMultiMap<String, Integer>(), "k", 1), "k", 2);
        assertEquals(Arrays.asList(1, 2), multi.get("k"));

        // The joiner's identity is the fold's starting value, and each character is appended to it
        // in turn, giving abc.
        CharSequence joined = Sequences.characters("abc").fold(CharacterJoiner.characterJoiner.identity(), CharacterJoiner.characterJoiner);
        assertEquals("abc", joined.toString());
    }

    @Test
    public void foldExCarriesTheFirstException() throws Exception {
        // begin gives the starting accumulator, and __ combines the next item with the previous
        // result and may throw.
        FoldExDelegate<Integer, Integer, Exception> sum = new FoldExDelegate<Integer, Integer, Exception>() {
            public Integer begin() {
                return 0;
            }

            public Integer __(Integer item, Integer prev) throws Exception {
                if (item < 0) throw new Exception("negative " + item);
                return prev + item;
            }
        };
        // The fold starts at 0 and sums to 0+1+2+3 = 6.
        assertEquals(Integer.valueOf(6), FunctionalFactory.foldEx(Sequences.sequence(1, 2, 3), sum));
        // An empty sequence returns begin's value without ever calling __.
        assertEquals(Integer.valueOf(0), FunctionalFactory.foldEx(Sequences.<Integer>sequence(), sum));
        try {
            // -2 throws first, so the fold stops there and -3 is never reached; the message check
            // proves which item failed.
            FunctionalFactory.foldEx(Sequences.sequence(1, -2, -3), sum);
            // This line is reached only if foldEx returned normally. AssertionError is an Error,
            // so the catch below does not swallow it.
            throw new AssertionError("no exception");
        } catch (Exception e) {
            assertEquals("negative -2", e.getMessage());
        }
    }

    @Test
    public void patternMatchTakesTheFirstMatchingBranch() throws Exception {
        // Branches are tried top to bottom. The __ wildcard matches any first value, so the (__,
        // "b") branch wins before the exact (2, "b") branch is reached.
        String result = PatternMatch.match(2, "b").returns(String.class)
            .with(1, "b").then("one")
            .with(PatternMatch.__, "b").then("any b")
            .with(2, "b").then("two")
            .result();
        assertEquals("any b", result);

        // then can also take a function, which receives the matched value, so 21 becomes 42.
        Integer doubled = PatternMatch.match(21).returns(Integer.class)
            .with(20).then(0)
            .with(21).then(new Function1<Integer, Integer>() {
                public Integer call(Integer x) {
                    return x * 2;
                }
            })
            .result();
        assertEquals(Integer.valueOf(42), doubled);

        // When no branch matches, result gives null.
        assertEquals(null, PatternMatch.match("z").returns(String.class).with("y").then("y").result());
        // Each argument keeps its own type, so typed then functions fit.
        assertEquals("1 b 2.5 c", PatternMatch.match(1, "b", 2.5, 'c').returns(String.class)
            .with(1, "b", 2.5, 'c').then(new Function4<Integer, String, Double, Character, String>() {
                public String call(Integer a, String b, Double c, Character d) {
                    return a + " " + b + " " + c + " " + d;
                }
            }).result());
        // The Function5 receives all five arguments with their own types: e is 2, d is 'c', and
        // d+1 cast back to char is 'd'.
        assertEquals("2 c d", PatternMatch.match(1, "b", 2.5, 'c', 2L).returns(String.class)
            .with(1, "b", 2.5, 'c', 2L).then(new Function5<Integer, String, Double, Character, Long, String>() {
                public String call(Integer a, String b, Double c, Character d, Long e) {
                    return e + " " + d + " " + (char) (d + 1);
                }
            }).result());
        // The (1, 9) branch does not match 1, 2, 3, so the next branch is tried and its value is
        // returned.
        assertEquals("3 args", PatternMatchMany.matchMany(1, 2, 3).returns(String.class)
            .with(1, 9).then("no")
            .with(1, 2, 3).then("3 args").result());
    }
}
