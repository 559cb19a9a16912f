package net.bravavik.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.Arrays;
import java.util.HashSet;

import net.bravavik.library.geometry.Circle;
import net.bravavik.library.geometry.CollisionDetection;
import net.bravavik.library.geometry.CollisionGrid;
import net.bravavik.library.geometry.Rectangle;
import net.bravavik.library.geometry.Vector2i;
import net.bravavik.library.graphics.Colour;
import net.bravavik.library.graphics.Pixels;
import net.bravavik.library.graphics.ScaleRender;
import net.bravavik.library.outtypes.Out;
import net.bravavik.library.spritelayerview.BitmapHandler;
import net.bravavik.library.spritelayerview.BitmapSpriteItem;
import net.bravavik.library.thread.Governor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** L3 geometry and collision; L4 image scaling and colour. */
@RunWith(RobolectricTestRunner.class)
public class GeometryGraphicsTest {

    @Test
    public void rectanglesCirclesAndGrid() throws Exception {
        assertTrue(CollisionDetection.intersect(new Rectangle(0, 0, 10, 10), new Rectangle(10, 0, 5, 5)));
        assertFalse(CollisionDetection.intersect(new Rectangle(0, 0, 10, 10), new Rectangle(11, 0, 5, 5)));
        // Near a corner the box test hits where the exact test does not.
        Circle corner = new Circle(12, 12, 2.5);
        assertTrue(CollisionDetection.intersectSimple(new Rectangle(0, 0, 10, 10), corner));
        assertFalse(CollisionDetection.intersectComplex(new Rectangle(0, 0, 10, 10), corner));
        assertTrue(CollisionDetection.intersectComplex(new Rectangle(0, 0, 10, 10), new Circle(13, 14, 5)));

        // The left half of the bitmap is opaque, so only the left cells are filled.
        Bitmap bitmap = Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 4; y++)
            for (int x = 0; x < 4; x++)
                bitmap.setPixel(x, y, Color.BLACK);
        CollisionGrid grid = CollisionGrid.create(bitmap, 4);
        assertEquals(new Vector2i(4, 2), grid.getSize());
        assertTrue(grid.getCell(0, 1));
        assertTrue(grid.getCell(1, 0));
        assertFalse(grid.getCell(2, 0));
        assertFalse(grid.getCell(3, 1));
        assertNull(CollisionGrid.create(bitmap, 9));

        // Sprites overlapping by one pixel collide.
        Bitmap solid = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        solid.eraseColor(Color.BLACK);
        CollisionGrid filled = CollisionGrid.create(solid, 4);
        assertTrue(CollisionDetection.intersectGrid(filled, new Rectangle(0, 0, 4, 4), false, false,
            filled, new Rectangle(3, 3, 4, 4), false, false));

        // A circle's pixel test reads the pixels inside it, mirrored as the sprite is.
        Bitmap dot = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        dot.setPixel(2, 2, Color.BLACK);
        BitmapSpriteItem sprite = new BitmapSpriteItem(new BitmapHandler(dot, 10, 5, 10), null);
        Rectangle at = sprite.getRectangle();
        // The dot lies in the circle's box but 4.2 from its centre, past the radius of 3.
        assertFalse(CollisionDetection.intersectPixels(sprite, new Circle(at.pos.x + 5, at.pos.y + 5, 3)));
        assertTrue(CollisionDetection.intersectPixels(sprite, new Circle(at.pos.x + 2.5, at.pos.y + 2.5, 1)));
        sprite.setHorizontalFlip(true);
        assertTrue(CollisionDetection.intersectPixels(sprite, new Circle(at.pos.x + 7.5, at.pos.y + 2.5, 1)));
        assertFalse(CollisionDetection.intersectPixels(sprite, new Circle(at.pos.x + 2.5, at.pos.y + 2.5, 1)));

        // Equal vectors are one key.
        assertEquals(1, new HashSet<Vector2i>(Arrays.asList(new Vector2i(1, 2), new Vector2i(1, 2))).size());
    }

    private static int[] halves(Vector2i size) {
        int[] pixels = Pixels.createPixelBuffer(size);
        for (int y = 0; y < size.y; y++)
            for (int x = 0; x < size.x; x++)
                pixels[y * size.x + x] = x < size.x / 2 ? Color.RED : Color.BLUE;
        return pixels;
    }

    @Test
    public void eachScalerKeepsFlatAreasAndEdges() {
        Vector2i source = new Vector2i(4, 4);
        Vector2i target = new Vector2i(16, 16);

        int[] fixed = new int[16 * 16];
        ScaleRender.fixedBlurRender(halves(source), source, fixed, target);
        int[] fudge = new int[16 * 16];
        ScaleRender.fudgeBlurRender(halves(source), source, fudge, target);
        Out<int[]> xbrzOut = new Out<int[]>();
        Vector2i xbrzSize = ScaleRender.xbrzRender(halves(source), source, xbrzOut, 4);
        assertEquals(target, xbrzSize);
        assertNotNull(xbrzOut.getValue());

        // Inside the flat areas each scaler keeps the source colour.
        for (int[] scaled : Arrays.asList(fixed, fudge, xbrzOut.getValue())) {
            assertEquals(Color.RED, scaled[6 * 16 + 5]);
            assertEquals(Color.BLUE, scaled[6 * 16 + 10]);
        }
        // Between them the blurs blend; the fudge blur leaves the border it can't sample.
        assertEquals(0x7f, Color.red(fixed[6 * 16 + 8]));
        assertEquals(0x7f, Color.blue(fixed[6 * 16 + 8]));
        assertEquals(0, fudge[0]);
        assertEquals(Color.RED, xbrzOut.getValue()[0]);
        assertEquals(Color.BLUE, xbrzOut.getValue()[15 * 16 + 15]);

        // Each row of the edge strips blends only its own rows, as the inner columns do.
        int[] rows = Pixels.createPixelBuffer(source);
        for (int i = 0; i < 16; i++) rows[i] = (i / 4) % 2 == 0 ? Color.RED : Color.BLUE;
        int[] striped = new int[16 * 16];
        ScaleRender.fixedBlurRender(rows, source, striped, target);
        for (int y = 4; y < 12; y++) {
            assertEquals(Color.red(striped[y * 16 + 5]), Color.red(striped[y * 16]), 1);
            assertEquals(Color.red(striped[y * 16 + 10]), Color.red(striped[y * 16 + 15]), 1);
        }
        // More threads than centre rows still render the centre.
        Governor.setNumberOfThreads(8);
        try {
            int[] small = new int[8 * 8];
            ScaleRender.fixedBlurRender(halves(source), source, small, new Vector2i(8, 8));
            assertEquals(255, Color.red(small[3 * 8 + 2]), 1);
        } finally {
            Governor.setNumberOfThreads(0);
        }

        // An unsupported factor leaves no target and the source size.
        Out<int[]> none = new Out<int[]>();
        assertEquals(source, ScaleRender.xbrzRender(halves(source), source, none, 9));
        assertNull(none.getValue());
    }

    @Test
    public void pixelsAndColour() {
        Vector2i size = new Vector2i(3, 2);
        int[] pixels = halves(size);
        Bitmap bitmap = Pixels.toBitmap(pixels, size);
        assertEquals(Color.BLUE, bitmap.getPixel(2, 1));
        assertEquals(Arrays.toString(pixels), Arrays.toString(Pixels.fromBitmap(bitmap)));

        Colour.ARGB argb = new Colour.ARGB(0x80102030);
        assertEquals(0x80, argb.alpha);
        assertEquals(0x20, argb.green);
        assertEquals(0x80102030, argb.toInt());
        int red = Color.RED;
        assertEquals(red, new Colour.ARGB(new Colour.HSV(new Colour.ARGB(red))).toInt());
    }
}
