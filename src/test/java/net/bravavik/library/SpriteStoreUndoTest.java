/*
 * Exercises three library parts under Robolectric: sprite layers in SpriteLayerView with hit
 * testing and saving through a store, UndoManager's undo and redo under a frame limit, and
 * MyJsonStore's round trip through JSON text. The square helper builds a small green bitmap sprite
 * at a given position. PositionHandler writes each saved item's position into the store and
 * rebuilds a square from it, so a restored layer holds fresh squares at the saved spots rather
 * than the original objects.
 */
package net.bravavik.library;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

import net.bravavik.library.geometry.Circle;
import net.bravavik.library.geometry.Vector2d;
import net.bravavik.library.mystore.IMyStore;
import net.bravavik.library.mystore.MyJsonStore;
import net.bravavik.library.spritelayerview.BitmapHandler;
import net.bravavik.library.spritelayerview.BitmapSpriteItem;
import net.bravavik.library.spritelayerview.ISpriteItemHandler;
import net.bravavik.library.spritelayerview.SelectedSpriteItem;
import net.bravavik.library.spritelayerview.SpriteItem;
import net.bravavik.library.spritelayerview.SpriteLayerView;
import net.bravavik.library.spritelayerview.TextSpriteItem;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** L5 sprite layer view, L6 undo and redo, L7 key-value store. */
@RunWith(RobolectricTestRunner.class)
public class SpriteStoreUndoTest {


    /**
     * Each call makes its own bitmap and handler, so no two squares share pixels; the sprite's
     * second constructor argument is left null.
     */
    private BitmapSpriteItem square(double x, double y) {
        Bitmap bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        BitmapHandler handler = new BitmapHandler(bitmap, 10, 5, 10);
        BitmapSpriteItem item = new BitmapSpriteItem(handler, null);
        item.setPosition(x, y);
        return item;
    }

    /** Saves each item's position; restores a square at it. */
    class PositionHandler implements ISpriteItemHandler.ISaver, ISpriteItemHandler.IRestorer {
        /**
         * Must be set through getMyStore or setMyStore before setCount, getCount, saveItem or
         * restoreItem run, as each of them dereferences it.
         */
        IMyStore store;

        /**
         * Both store-taking methods do the same thing, so whichever the view calls, the handler
         * then reads and writes that store.
         */
        public void getMyStore(IMyStore mystore) {
            store = mystore;
        }

        public void setMyStore(IMyStore mystore) {
            store = mystore;
        }

        public void setCount(int count) {
            store.putInt("Count", count);
        }

        public int getCount() {
            // The default of 0 means a store that never had a count gives no items to restore.
            return store.getInt("Count", 0);
        }

        public void saveItem(int id, SpriteItem item) {
            // Narrows x and y to float under "Item " plus the id, e.g. id 0 at (5.0, 5.0) is
            // stored as "Item 0" with [5.0, 5.0].
            store.putFloatArray("Item " + id, new float[] {(float) item.getPosition().x, (float) item.getPosition().y});
        }

        public SpriteItem restoreItem(int id, int layerId) {
            // Reads the pair saveItem wrote for the same id; the layer id is ignored, so every
            // restored item is a new square.
            float[] xy = store.getFloatArray("Item " + id);
            return square(xy[0], xy[1]);
        }
    }

    @Test
    public void layersHitTestSaveAndRestore() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SpriteLayerView view = new SpriteLayerView(activity);
        activity.setContentView(view);
        // The flag passed to addLayer decides whether the layer takes part in saveState: after the
        // restore below the first layer has its item back and the second is empty.
        int saved = view.addLayer(true);
        int unsaved = view.addLayer(false);
        assertTrue(view.isEmpty());

        BitmapSpriteItem low = square(0, 0);
        BitmapSpriteItem high = square(5, 5);
        view.addLayerItem(saved, low);
        view.addLayerItem(unsaved, high);
        TextSpriteItem text = new TextSpriteItem(null);
        text.setText("label");
        // A new width lays the text out again.
        assertTrue(text.getSize().x > 0);
        text.setMaxWidth(200);
        assertTrue(text.getSize().x > 0);
        view.addLayerItem(unsaved, text);
        assertFalse(view.isEmpty(saved));

        // The topmost layer comes first; text never counts as hit.
        List<SelectedSpriteItem> hits = view.getItemsAtCoordinate(new Circle(7, 7, 1));
        assertEquals(2, hits.size());
        assertSame(high, hits.get(0).Item);
        assertEquals(unsaved, hits.get(0).LayerIndex);
        assertSame(low, hits.get(1).Item);
        // A circle at (40, 40) lies outside both squares, so no item is returned.
        assertTrue(view.getItemsAtCoordinate(new Circle(40, 40, 1)).isEmpty());

        MyJsonStore store = MyJsonStore.create();
        view.saveState(store, new PositionHandler());
        // clearAllItems empties the layers but keeps them, so the saved and unsaved indexes stay
        // valid for restoreState.
        view.clearAllItems();
        assertTrue(view.isEmpty());

        // Restores from a new store built on the first one's JSON object, which shows the saved
        // data lives in that object.
        view.restoreState(MyJsonStore.create(store.getJsonObject()), new PositionHandler());
        assertFalse(view.isEmpty(saved));
        assertTrue(view.isEmpty(unsaved));
        // The restored square sits at (0, 0) as saved, so a circle at (2, 2) finds exactly one
        // item.
        assertEquals(1, view.getItemsAtCoordinate(new Circle(2, 2, 1)).size());

        // A store saved with another number of layers is not restored.
        view.clearAllItems();
        MyJsonStore other = MyJsonStore.create();
        // Only LayerCount is written; the view has two layers, so 5 does not match and nothing is
        // added.
        other.putInt("LayerCount", 5);
        view.restoreState(other, new PositionHandler());
        assertTrue(view.isEmpty());
    }

    @Test
    public void undoRedoAndTheSharedLimit() {
        final StringBuilder state = new StringBuilder();
        // A frame whose enact replaces the shared builder's text with its value, so state shows
        // which frame ran last.
        class Set extends UndoManager.Frame {
            final String value;

            Set(String value) {
                this.value = value;
            }

            public void enact() {
                state.setLength(0);
                state.append(value);
            }
        }
        UndoManager undo = new UndoManager();
        for (int i = 1; i <= 3; i++) {
            // Round i pairs undo frame i - 1 with transition i, e.g. i = 3 pairs "2" with "3",
            // which is why the first undo shows "2".
            undo.registerUndoFrame(new Set(String.valueOf(i - 1)));
            undo.addNewTransition(new Set(String.valueOf(i)));
        }
        undo.undo();
        assertEquals("2", state.toString());
        undo.undo();
        assertEquals("1", state.toString());
        // Redo enacts the transition undone last, taking state from "1" back to "2".
        undo.redo();
        assertEquals("2", state.toString());

        // Lowering the shared limit trims the oldest history.
        UndoManager.MaximumUndoFrames.setValue(1);
        try {
            // With a limit of 1 only one undo step is left: this undo reaches "1" and the next one
            // changes nothing.
            undo.undo();
            assertEquals("1", state.toString());
            undo.undo();
            assertEquals("1", state.toString());
        } finally {
            // MaximumUndoFrames is static, so it is put back to 10 even when an assert fails,
            // keeping later tests from seeing the lowered limit.
            UndoManager.MaximumUndoFrames.setValue(10);
        }
    }

    @Test
    public void jsonStoreKeepsValuesNestedStoresAndBitSets() throws Exception {
        MyJsonStore store = MyJsonStore.create();
        store.putString("name", "n");
        store.putIntArray("ints", new int[] {1, 2});
        IMyStore nested = store.createMyStore("child");
        nested.putBool("flag", true);
        BitSet bits = new BitSet();
        bits.set(3);
        // Bits 3 and 64 fall in different 64-bit words of the BitSet, so the round trip covers
        // more than one word.
        bits.set(64);
        store.putBitSet("bits", bits);

        // The copy is parsed from the JSON text, not the live object, so every value must survive
        // conversion to a string and back.
        MyJsonStore copy = MyJsonStore.create(new JSONObject(store.getJsonObject().toString()));
        assertEquals("n", copy.getString("name"));
        // A missing key returns the given default, here 7.
        assertEquals(7, copy.getInt("missing", 7));
        assertArrayEquals(new int[] {1, 2}, copy.getIntArray("ints"));
        assertTrue(copy.getMyStore("child").getBool("flag"));
        // A nested store that was never created gives null rather than an empty store.
        assertNull(copy.getMyStore("absent"));
        assertEquals(bits, copy.getBitSet("bits"));

        // Data that is not a serialized bit set gives null.
        copy.putString("bad", new String(Base64Coder.encode(SerializationUtils.serialize("text"))));
        assertNull(copy.getBitSet("bad"));
        // Text that is not Base64 at all also gives null instead of an exception.
        copy.putString("garbage", "***");
        assertNull(copy.getBitSet("garbage"));
    }
}
