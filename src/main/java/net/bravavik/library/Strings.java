package net.bravavik.library;

import android.text.TextPaint;

import com.googlecode.totallylazy.Callable2;
import com.googlecode.totallylazy.Sequences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import net.bravavik.library.functional.FirmList;
import net.bravavik.library.functional.FoldDelegate;
import net.bravavik.library.functional.MapDelegate;

/**
 * A collection of static string helper methods.
 */
public enum Strings {;

    /**
     * A safe string comparator that treats case.
     */
    public final static Comparator<String> caseSensitiveComparitor = new CaseSensitiveComparator();
    /**
     * A safe string comparator that ignores case.
     */
    public final static Comparator<String> caseInsensitiveComparitor = new CaseInsensitiveComparator();
    public static Comparator<Object> caseSensitiveObjectComparitor = new CaseInsensitiveObjectComparator();

    /**
     * Safely compare two strings to see if they're equal.
     * @param a a string
     * @param b another string
     * @return {@code true} if {@code a} and {@code b} are equivalently defined and equal; otherwise {@code false}
     */
    static public boolean areEqual(String a, String b) {
        // Two nulls count as equal. A single null never equals a string.
        return (a == null || b == null) ? (a == b) : a.equals(b);
    }

    static public boolean areEqualNoCase(String a, String b) {
        return (a == null || b == null) ? (a == b) : a.equalsIgnoreCase(b);
    }

    /**
     * Safely compare two objects as strings to see if they're equal. This cares about case.
     * @param a an object
     * @param b another object
     * @return {@code true} if {@code a} and {@code b} are equivalently defined and equal; otherwise {@code false}
     */
    static public boolean areEqualCaseObj(Object a, Object b) {
        //noinspection StringEquality
        return (a == null || b == null) ? (a == b) : a.toString().equals(b.toString());
    }

    /**
     * Safely compare two objects as strings to see if they're equal. This is case insensitive.
     * @param a an object
     * @param b another object
     * @return {@code true} if {@code a} and {@code b} are equivalently defined and equal; otherwise {@code false}
     */
    static public boolean areEqualNoCaseObj(Object a, Object b) {
        //noinspection StringEquality
        return (a == null || b == null) ? (a == b) : a.toString().equalsIgnoreCase(b.toString());
    }

    /**
     * Check to see if a string is <strong>either {@code null} or empty</strong>, regardless of white-space.
     * @param s a string to test
     * @return {@code true} if {@code s} is either {@code null} or empty; otherwise {@code false}
     */
    static public boolean isEmpty(String s) {
        // Only null or length zero count; "  " is not empty.
        return s == null || s.isEmpty();
    }

    /**
     * Check to see if a string is <strong>either {@code null} or blank</strong> (empty or whitespace only).
     * @param s a string to test
     * @return {@code true} if {@code s} is either {@code null} or blank; otherwise {@code false}
     */
    static public boolean isBlank(String s) {
        // trim() removes every character up to U+0020, so control characters also count as blank.
        return s == null || s.trim().isEmpty();
    }

    /**
     * Remove a given character from both ends of a string.
     * @param s string to clean
     * @param whiteSpace character to remove
     * @return a string where all whiteSpace characters at both ends have been removed from s
     */
    public static String trim(String s, char whiteSpace) {
        // s must not be null, because both helpers call s.length().
        return trimEnd(trimStart(s, whiteSpace), whiteSpace);
    }

    /**
     * Remove a given character from the front of a string<br>
     * @param s string to clean
     * @param whiteSpace character to remove
     * @return a string where all whiteSpace characters have been removed from the beginning of s
     */
    public static String trimStart(String s, char whiteSpace) {
        // If s is empty or made only of whiteSpace, the loop never assigns and the result is "".
        // Example: trimStart("xxab", 'x') gives "ab".
        String result = "";
        for (int index = 0; index < s.length(); index++) {
            if (s.charAt(index) != whiteSpace) {
                result = s.substring(index);
                break;
            }
        }
        return result;
    }

    /**
     * Remove a given character from the end of a string<br>
     * @param s string to clean
     * @param whiteSpace character to remove
     * @return a string where all whiteSpace characters have been removed from the end of s
     */
    public static String trimEnd(String s, char whiteSpace) {
        // Mirrors trimStart from the end. Example: trimEnd("abxx", 'x') gives "ab", and "xx" gives
        // "".
        String result = "";
        for (int index = s.length() - 1; index >= 0; index--) {
            if (s.charAt(index) != whiteSpace) {
                result = s.substring(0, index + 1);
                break;
            }
        }
        return result;
    }

    /**
     * Safely handle null strings to ensure that the result is <b>not</b> {@code null}.
     * @param s a string to test
     * @return a empty string if {@code s} is {@code null}; otherwise {@code s}
     */
    public static String denull(String s) {
        return s == null ? "" : s;
    }

    /**
     * Split a string into a firm list of other strings
     * @param input string
     * @param delimiter character to split on
     * @return list of strings
     */
    public static <T> FirmList<String> split(String input, final char delimiter) {
        // The seed starts with one empty bucket, so SplitFolder always has a last list to append
        // to.
        List<List<Character>> folds = new ArrayList<List<Character>>();
        folds.add(new ArrayList<Character>());
        return new FirmList<String>(Sequences //
                .sequence( //
                        Sequences //
                                .characters(input) //
                                .safeCast(Character.class) //
                                .fold(folds, new SplitFolder(delimiter)) //
                ) //
                .map(new CharListToStringMapper()));
    }

    /**
     * A delimiter opens a new bucket only when the current one is non-empty. Leading and repeated
     * delimiters therefore yield no entries, but a trailing one leaves an empty entry. Example:
     * ",a,,b," splits to "a", "b", "". Empty input gives one "".
     */
    static class SplitFolder implements FoldDelegate<Character, List<List<Character>>> {
        private final char delimiter;

        @Override
        public List<List<Character>> call(List<List<Character>> acc, Character character) throws Exception {
            List<Character> lastBucket = acc.get(acc.size() - 1);
            if (character == delimiter) {
                if (lastBucket.size() > 0) {
                    acc.add(new ArrayList<Character>());
                }
            } else {
                lastBucket.add(character);
            }
            return acc;
        }

        SplitFolder(char delimiter) {
            this.delimiter = delimiter;
        }
    }

    static class CharListToStringMapper implements MapDelegate<List<Character>, String> {
        @Override
        public String call(List<Character> a) throws Exception {
            return Strings.charListToString(a);
        }
    }

    /**
     * a must not contain null elements, because charValue() is called on each one.
     */
    public static String charListToString(List<Character> a) {
        StringBuilder result = new StringBuilder(a.size());
        for (Character c : a) {
            result.append(c.charValue());
        }
        return result.toString();
    }

    public static <T> String join(T[] items) {
        StringBuilder result = new StringBuilder();
        join(result, items, "");
        return result.toString();
    }

    public static <T> String join(Iterable<T> items) {
        StringBuilder result = new StringBuilder();
        join(result, items, "");
        return result.toString();
    }

    public static <T> String join(T[] items, String delimiter) {
        StringBuilder result = new StringBuilder();
        join(result, items, delimiter);
        return result.toString();
    }

    public static <T> String join(Iterable<T> items, String delimiter) {
        StringBuilder result = new StringBuilder();
        join(result, items, delimiter);
        return result.toString();
    }

    /**
     * Append a list of items to a builder without a delimiter
     * @param destination reference string builder
     * @param items object array
     */
    public static <T> void join(StringBuilder destination, T[] items) {
        join(destination, items, "");
    }

    public static <T> void join(StringBuilder destination, Iterable<T> items) {
        join(destination, items, "");
    }

    /**
     * Arrays.asList wraps the array without copying it.
     */
    public static <T> void join(StringBuilder destination, T[] items, String delimiter) {
        join(destination, Arrays.asList(items), delimiter);
    }

    public static <T> void join(StringBuilder destination, Iterable<T> items, final String delimiter) {
        // Each item goes through append(Object), so null items become "null". Example: ["a","b"]
        // with ", " first builds "a, b, ", then the delete below leaves "a, b".
        final int start = destination.length();
        Sequences.sequence(items) //
                .foldLeft(destination, new JoinAppender(delimiter));
        // Drop the delimiter appended after the last item, if any item was appended
        if (destination.length() > start) {
            destination.delete(destination.length() - delimiter.length(), destination.length());
        }
    }

    static class JoinAppender implements Callable2<StringBuilder, Object, StringBuilder> {
        private final String delimiter;

        @Override
        public StringBuilder call(StringBuilder builder, Object object) throws Exception {
            builder.append(object).append(delimiter);
            return builder;
        }

        JoinAppender(String delimiter) {
            this.delimiter = delimiter;
        }
    }

    /**
     * Returns the width of the widest '\n'-separated line, rounded up, and never less than 1.
     * Example: widths 10.2 and 7.0 give 11, and an empty string gives 1.
     */
    public static int getTextExtent(TextPaint paint, String s) {
        float result = 1.0f;
        String[] nextStr = s.split("\n");
        for (int i = 0; i < nextStr.length; i++) {
            float w = paint.measureText(nextStr[i]);
            if (w > result) {
                result = w;
            }
        }
        return (int) Math.ceil(result);
    }

    public static String escapeSingleQuote(String value) {
        // Backslashes are doubled first so the backslashes added by the later replacements are not
        // doubled again. Example: it's becomes it\'s.
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r").replace("\t", "\\t");
    }

    public static String unescapeSingleQuote(String value) {
        // Turns each escape sequence from escapeSingleQuote back into its character, reading left
        // to right so that the backslash of a doubled one never starts another.
        final StringBuilder result = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            final int escaped = value.charAt(i) == '\\' && i + 1 < value.length() ? "'nrt\\".indexOf(value.charAt(i + 1)) : -1;
            if (escaped < 0) {
                result.append(value.charAt(i));
            } else {
                result.append("'\n\r\t\\".charAt(escaped));
                i++;
            }
        }
        return result.toString();
    }

    /**
     * A null str gives null, and a zero or negative count gives "". Example: repeat("ab", 3) gives
     * "ababab".
     */
    public static String repeat(final String str, final int count) {
        if (str == null) {
            return null;
        }
        if (count > 0) {
            final int len = str.length();
            final int size = len * count;
            final StringBuilder result = new StringBuilder(size);
            for (int i = 0; i < count; i++) {
                result.append(str);
            }
            return result.toString();
        }
        return "";
    }

    /**
     * Nulls sort before any string, and two nulls compare equal.
     */
    private static class CaseSensitiveComparator implements Comparator<String> {
        @Override
        public int compare(String a, String b) {
            return a == null ? (b == null ? 0 : -1) : (b == null ? 1 : a.compareTo(b));
        }
    }

    private static class CaseInsensitiveComparator implements Comparator<String> {
        @Override
        public int compare(String a, String b) {
            return a == null ? (b == null ? 0 : -1) : (b == null ? 1 : a.compareToIgnoreCase(b));
        }
    }

    /**
     * Compares by toString() ignoring case, with nulls first.
     */
    private static class CaseInsensitiveObjectComparator implements Comparator<Object> {
        @Override
        public int compare(Object a, Object b) {
            return a == null ? (b == null ? 0 : -1) : (b == null ? 1 : a.toString().compareToIgnoreCase(b.toString()));
        }
    }

}
