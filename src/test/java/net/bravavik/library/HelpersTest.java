/*
 * Checks the library's general helpers. These cover string split, join, repeat and escape,
 * key-value parsing, number and hex utilities, the multi-value and soft-value maps, warrants, view
 * and context tools, the filtering adapter, Toaster, Logs, and the Lazy, Late and Union types.
 * Most tests are plain computations. The view test and the Logs test depend on Robolectric
 * qualifiers for hdpi density and the fr locale, and on idling the main looper to run queued work.
 */
package net.bravavik.library;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.googlecode.totallylazy.Sequences;

import java.util.Arrays;
import java.util.List;

import net.bravavik.library.functional.FirmList;
import net.bravavik.library.functional.FirmMap;
import net.bravavik.library.late.Early;
import net.bravavik.library.late.ILate;
import net.bravavik.library.late.Late;
import net.bravavik.library.lazy.Lazy;
import net.bravavik.library.tuple.Tuple;
import net.bravavik.library.tuple.Tuple2;
import net.bravavik.library.union.Union2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** L2: string, collection and number helpers. */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    @Test
    public void stringsSplitJoinAndKeyValuePairs() {
        // From ",a,,b," the expected list is a, b and one empty string. The leading and doubled
        // separators yield no items, while the trailing separator yields a final empty item.
        assertEquals(Arrays.asList("a", "b", ""), Strings.split(",a,,b,", ',').asList());
        assertEquals("a, b", Strings.join(Arrays.asList("a", "b"), ", "));
        // The input is repeated three times end to end.
        assertEquals("ababab", Strings.repeat("ab", 3));
        // Joining nothing leaves what the builder held.
        StringBuilder held = new StringBuilder("ab");
        // An empty list appends nothing to the builder, not even the separator.
        Strings.join(held, java.util.Collections.<String>emptyList(), ", ");
        assertEquals("ab", held.toString());
        // A backslash before n, r or t is text, and comes back as text.
        String text = "it's C:\\new\\table\n";
        // Escaping and then unescaping must round-trip the quote, the literal backslashes before n
        // and t, and the real newline at the end.
        assertEquals(text, Strings.unescapeSingleQuote(Strings.escapeSingleQuote(text)));

        // Each entry is split at its first separator only, so "Remove:Drop:it" keeps "Drop:it" as
        // its value. An entry without a separator uses its whole text as both key and value.
        FirmMap<String, String> options = In.splitKeyValuePairs(new String[] {"View:Open it", "Remove:Drop:it", "Plain"}, ":");
        assertEquals(Arrays.asList("View", "Remove", "Plain"), options.keys().asList());
        assertEquals(Arrays.asList("Open it", "Drop:it", "Plain"), options.values().asList());

        String[] keys = {"c", "a", "b"};
        String[] values = {"3", "1", "2"};
        // Sorts the keys in place and moves the values in step, so each value stays paired with
        // its key.
        In.orderCaseSensitive(keys, values);
        assertArrayEquals(new String[] {"a", "b", "c"}, keys);
        assertArrayEquals(new String[] {"1", "2", "3"}, values);

        // Splits a list of pairs into two lists, the first items and the second items, each in the
        // original order.
        Tuple2<List<String>, List<Integer>> unzipped = In.unzipTuples(Arrays.asList(Tuple.tuple("x", 1), Tuple.tuple("y", 2)));
        assertEquals(Arrays.asList("x", "y"), unzipped.item1);
        assertEquals(Arrays.asList(1, 2), unzipped.item2);
    }

    @Test
    public void numbersAndHex() {
        // sum is variadic and returns 0 when called with no arguments.
        assertEquals(6, Maths.sum(1, 2, 3));
        assertEquals(0, Maths.sum());
        // log2 of 1024 is 10. The long overload handles 1L<<33, which does not fit in an int.
        assertEquals(10, Maths.log2(1024));
        assertEquals(33, Maths.log2(1L << 33));
        // bound clamps 9 into the range 0..5, giving the upper limit.
        assertEquals(5, Maths.bound(9, 0, 5));
        // Upper- and lower-case digits decode alike.
        byte[] bytes = HexCoder.hexToBytes("00ff10AB" + "0123456789abcdefABCDEF0000000000".substring(8));
        assertEquals((byte) 0xff, bytes[1]);
        assertEquals((byte) 0xab, bytes[3]);
        // The same digits in upper and lower case must decode to identical arrays.
        assertArrayEquals(HexCoder.hexToBytes("ABCDEF0123456789ABCDEF0123456789"), HexCoder.hexToBytes("abcdef0123456789abcdef0123456789"));
    }

    @Test
    public void mapsAndWarrants() {
        // Each key holds a list of values in the order they were put.
        HashMultiMap<String, Integer> multi = new HashMultiMap<String, Integer>();
        multi.put("k", 1);
        multi.put("k", 2);
        multi.put("j", 3);
        assertEquals(Arrays.asList(1, 2), multi.get("k"));
        assertTrue(multi.containsValue(3));
        // remove(key, value) drops only that value, leaving 2 under k. valuesFlatterned then
        // counts 2 under k and 3 under j, two values in all.
        multi.remove("k", 1);
        assertEquals(Arrays.asList(2), multi.get("k"));
        assertEquals(2, multi.valuesFlatterned().size());

        SoftValueHashMap<String, String> soft = new SoftValueHashMap<String, String>();
        soft.put("a", "A");
        assertEquals("A", soft.get("a"));
        assertTrue(soft.containsValue("A"));
        // put gives back what it replaced; values compare by equals.
        assertEquals("A", soft.put("a", "B"));
        // new String makes a distinct object, so containsValue must compare by equals, not by
        // identity.
        assertTrue(soft.containsValue(new String("B")));
        assertEquals("B", soft.put("a", "A"));
        // Replacing a value under the same key keeps a single entry.
        assertEquals(1, soft.size());
        assertEquals("A", soft.remove("a"));
        assertTrue(soft.isEmpty());

        HashWarrantProvider provider = new HashWarrantProvider();
        // Two warrants from one provider must differ both in equals and in hashCode.
        HashWarrantProvider.HashWarrant first = provider.create();
        HashWarrantProvider.HashWarrant second = provider.create();
        assertFalse(first.equals(second));
        assertFalse(first.hashCode() == second.hashCode());
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "hdpi")
    public void viewAndContextHelpers() {
        // Robolectric builds and starts a real activity so that views and a content view can be
        // attached to it.
        android.app.Activity activity = org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get();
        android.widget.LinearLayout layout = new android.widget.LinearLayout(activity);
        android.view.View first = new android.view.View(activity);
        android.view.View old = new android.view.View(activity);
        // This is the id that replaceView looks up.
        old.setId(42);
        layout.addView(first);
        layout.addView(old);
        activity.setContentView(layout);
        // The view with id 42 is swapped for one inflated from the layout resource, at the same
        // position. The child count stays 2, and index 1 becomes a TextView.
        ViewHelper.replaceView(activity, 42, android.R.layout.simple_list_item_1);
        assertEquals(2, layout.getChildCount());
        assertTrue(layout.getChildAt(1) instanceof android.widget.TextView);
        // 3 dip at density 1.5 is 4.5, truncated.
        assertEquals(4, new ContextTools(activity).dipToPixel(3));

        // A narrower filter, then none, brings every item back.
        SmartAdapter<String> adapter = new SmartAdapter<String>(activity, android.R.layout.simple_list_item_1) {
            // The bind hooks are left empty because only filtering is checked.
            public void rowBind(android.view.View view, String item) {
            }

            public void initBind() {
            }
        };
        // updateData sets the full list that each filter narrows.
        adapter.updateData(Arrays.asList("apple pie", "banana", "cherry"));
        // Of the three items, only "banana" matches "ba".
        filter(adapter, "ba");
        assertEquals(1, adapter.getCount());
        // An empty filter restores all three items.
        filter(adapter, "");
        assertEquals(3, adapter.getCount());

        // A toast asked for on a thread with no Looper is shown on the UI thread.
        Toaster.setContext(activity);
        // The worker records any throwable here, because an exception on another thread would not
        // fail the test.
        final Throwable[] failed = {null};
        Thread worker = new Thread(new Runnable() {
            public void run() {
                try {
                    // This call is made on a thread that has no Looper.
                    Toaster.show("from a worker");
                } catch (Throwable e) {
                    failed[0] = e;
                }
            }
        });
        worker.start();
        try {
            // join ensures failed[0] is final before it is checked.
            worker.join();
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        assertEquals(null, failed[0]);
        // Runs the work queued on the main looper so the toast is actually shown.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals("from a worker", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    /**
     * Filter work runs off the calling thread and reports back through the main looper. The loop
     * idles that looper until the listener fires, with a ten-second cap so a listener that never
     * fires cannot hang the test.
     */
    private static void filter(SmartAdapter<String> adapter, String prefix) {
        final boolean[] done = {false};
        adapter.getFilter().filter(prefix, new android.widget.Filter.FilterListener() {
            public void onFilterComplete(int count) {
                done[0] = true;
            }
        });
        for (long end = System.currentTimeMillis() + 10000; !done[0] && System.currentTimeMillis() < end; ) {
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            Thread.yield();
        }
        // Fails if the listener did not run within the limit.
        assertTrue(done[0]);
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "fr")
    public void logsByIdLeaveTheAppsLocale() {
        // Under the fr qualifier, this lookup gives the localized cancel text.
        android.content.Context context = org.robolectric.RuntimeEnvironment.getApplication();
        String french = context.getString(android.R.string.cancel);
        // Logs a message by its string resource id.
        new net.bravavik.library.logging.Logs(new net.bravavik.library.logging.LogsContext(context) {
        }).i(android.R.string.cancel);
        // The same lookup after logging must still return the localized text.
        assertEquals(french, context.getString(android.R.string.cancel));
    }

    @Test
    public void lazyLateAndUnion() {
        // Counts evaluate calls across both lazy objects.
        final int[] evaluations = {0};
        Lazy<String> lazy = new Lazy<String>() {
            protected String evaluate() {
                evaluations[0]++;
                return "v";
            }
        };
        assertEquals("v", lazy.get());
        // The second get reuses the cached value, so only one evaluation happens.
        assertEquals("v", lazy.get());
        assertEquals(1, evaluations[0]);
        // reset clears the cached value, so the next get evaluates again and the count reaches 2.
        lazy.reset();
        lazy.get();
        assertEquals(2, evaluations[0]);
        // A failed evaluation is tried again on the next get.
        net.bravavik.library.lazy.Lazier<String> flaky = new net.bravavik.library.lazy.Lazier<String>() {
            protected String evaluate() {
                // The count is already 2, so the first call makes it 3 and throws; the retry makes
                // it 4 and returns.
                if (++evaluations[0] == 3) throw new IllegalStateException("first try");
                return "later";
            }
        };
        try {
            flaky.get();
        } catch (IllegalStateException expected) {
        }
        assertEquals("later", flaky.get());
        // Prop renders null content as the text "null".
        assertEquals("null", new net.bravavik.library.propertytypes.Prop<String>(null).toString());

        // A Late starts unset until set is called.
        ILate<String> late = Late.create();
        assertFalse(late.isSet());
        late.set("set");
        assertEquals("set", late.get());
        // convert wraps each element, and a null element gives an ILate that is unset.
        List<ILate<String>> lates = Early.<String, String>convert(Sequences.sequence("a", null));
        assertTrue(lates.get(0).isSet());
        assertFalse(lates.get(1).isSet());

        // The Class argument names the first type. Given an Integer, the union holds its second
        // alternative.
        Union2<String, Integer> union = new Union2<String, Integer>(String.class, 7);
        assertFalse(union.isT1);
        assertEquals(Integer.valueOf(7), union.getT2());
    }
}
