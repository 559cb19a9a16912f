/*
 * Tests overlaps between rectangles, circles and sprites, from cheap bounds checks up to per-pixel
 * tests, and each finer test runs a bounds check first and returns early when it fails. For
 * sprite-to-sprite tests, each sprite is wrapped in a SpriteWrapper. The wrapper lazily supplies
 * its pixel size, its world-to-pixel scale, its flip flags and a pixel lookup backed by a bitmap,
 * a CollisionGrid or a solid rectangle. The shared loop then walks the overlap region in both
 * sprites' pixel spaces at once using CoordPair. A pixel counts as solid when its alpha is above
 * 8.
 */
package net.bravavik.library.geometry;

import android.graphics.Bitmap;

import net.bravavik.library.logging.Logs;
import net.bravavik.library.logging.LogsContext;
import net.bravavik.library.outtypes.Out;
import net.bravavik.library.spritelayerview.BitmapSpriteItem;
import net.bravavik.library.spritelayerview.SpriteItem;

public class CollisionDetection {
    private static final Logs log;

    static {
        LogsContext context = new DetectionLogContext();
        log = new Logs( context );
    }

    /**
     * The rectangles are apart only when one lies wholly above, below, right or left of the other.
     * The comparisons are strict, so rectangles that only share an edge count as intersecting, for
     * example one ending at x=10 and another starting at x=10.
     */
    public static boolean intersect ( Rectangle rect1, Rectangle rect2 ) {
        boolean no;
        no = rect2.pos.y > rect1.pos.y + rect1.size.y ||
             rect2.pos.y + rect2.size.y < rect1.pos.y ||
             rect2.pos.x > rect1.pos.x + rect1.size.x ||
             rect2.pos.x + rect2.size.x < rect1.pos.x;
        return !no;
    }

    /**
     * Runs the same bounds test as the public overload. On success it also reports, through
     * offset, the absolute distance on each axis between the circle centre and the rectangle
     * centre, and it sets offset to null on failure. This lets intersectComplex reuse the
     * distance.
     */
    private static boolean intersectSimple ( Rectangle rectangle, Circle circle, Out<Vector2d> offset ) {
        double yDiff = Math.abs( circle.pos.y - rectangle.pos.y - rectangle.halfSize.y );

        if ( yDiff > rectangle.halfSize.y + circle.radius ) {
            offset.setValue( null );
            return false;
        }

        double xDiff = Math.abs( circle.pos.x - rectangle.pos.x - rectangle.halfSize.x );

        if ( xDiff > rectangle.halfSize.x + circle.radius ) {
            offset.setValue( null );
            return false;
        }

        offset.setValue( new Vector2d( xDiff, yDiff ) );
        return true;
    }

    /**
     * Compares the centre distance on each axis with the half size plus the radius, so this tests
     * the circle's bounding square. It can therefore return true for a circle lying just off a
     * corner. Example: a rectangle at (0,0) of size 10x10 and a circle at (17,5) with radius 3
     * give xDiff 12, which is more than 5+3, so the result is false.
     */
    public static boolean intersectSimple ( Rectangle rectangle, Circle circle ) {
        double yDiff = Math.abs( circle.pos.y - rectangle.pos.y - rectangle.halfSize.y );

        if ( yDiff > rectangle.halfSize.y + circle.radius ) {
            return false;
        }

        double xDiff = Math.abs( circle.pos.x - rectangle.pos.x - rectangle.halfSize.x );

        return !( xDiff > rectangle.halfSize.x + circle.radius );
    }

    /**
     * Exact test: the circle touches when the squared length of the gap between its centre and the
     * rectangle is within the squared radius. Example: a rectangle at (0,0) of size 10x10 and a
     * circle at (13,14) with radius 5 give offset (8,9) and gap (3,4), and 9+16=25 is not above
     * 25, so the result is true.
     */
    public static boolean intersectComplex ( Rectangle rectangle, Circle circle ) {
        Out<Vector2d> offset = new Out<>();

        if ( !intersectSimple( rectangle, circle, offset ) ) {
            return false;
        }

        // Distance from the circle centre to the nearest point of the rectangle, per axis.
        Vector2d difference = Vector2d.max( offset.getValue().sub( rectangle.halfSize ), Vector2d.zero );

        Vector2d pixelCoord = difference.mul( difference );
        double mag_circle = circle.radius * circle.radius;

        return !( pixelCoord.x + pixelCoord.y > mag_circle );
    }

    /**
     * After the bounds test, the circle is moved into the bitmap's pixel space and mirrored for
     * any flips. Each pixel of its bounding square that lies inside both the bitmap and the circle
     * is then checked, and the first one with alpha above 8 returns true.
     */
    public static boolean intersectPixels ( BitmapSpriteItem spriteItem, Circle circle ) {
        Rectangle rectangle = spriteItem.getRectangle();

        if ( !intersectSimple( rectangle, circle ) ) {
            return false;
        }

        Bitmap bitmap = spriteItem.getBitmapHandler().getBitmap();
        Rectangle bitmapRectangle = new Rectangle( Vector2d.zero, bitmap.getWidth(), bitmap.getHeight() );
        // Bitmap pixels per world unit on each axis; for example, a 200x100 bitmap drawn in a
        // 100x50 rectangle gives (2,2).
        Vector2d scale = bitmapRectangle.size.div( rectangle.size );
        // The centre is made relative to the rectangle's top-left and then scaled into pixels,
        // while the radius uses only the horizontal factor.
        Circle realCircle = new Circle( circle.pos.sub( rectangle.pos ).mul( scale ), circle.radius * scale.x );

        // A flip mirrors the centre about the bitmap's middle, x' = width - x, so a centre at x=30
        // in a 100-pixel-wide bitmap moves to 70. Either axis or both may be mirrored.
        if ( spriteItem.getHorizontalFlip() ) {
            if ( spriteItem.getVerticalFlip() ) {
                realCircle = realCircle.translate( bitmapRectangle.halfSize.sub( realCircle.pos.sub( bitmapRectangle.halfSize ) ) );
            }
            else {
                double xpos = bitmapRectangle.halfSize.x - ( realCircle.pos.x - bitmapRectangle.halfSize.x );
                realCircle = realCircle.translate( xpos, realCircle.pos.y );
            }
        }
        else if ( spriteItem.getVerticalFlip() ) {
            double ypos = bitmapRectangle.halfSize.y - ( realCircle.pos.y - bitmapRectangle.halfSize.y );
            realCircle = realCircle.translate( realCircle.pos.x, ypos );
        }

        // A pixel counts when its squared distance from the circle's centre pixel is within the
        // squared radius.
        int pixelSquaredRadius = (int) ( realCircle.radius * realCircle.radius );
        // Corners of the square around the circle, in whole pixels. Rows and columns outside the
        // bitmap are skipped in the loops below rather than clamped here.
        Vector2i topLeftPixel = realCircle.pos.subBoth( realCircle.radius ).toVector2i();
        Vector2i bottomRightPixel = realCircle.pos.addBoth( realCircle.radius ).toVector2i();
        Vector2i offsetRadius = realCircle.pos.toVector2i();

        for ( int y = topLeftPixel.y; y <= bottomRightPixel.y; y++ ) {
            if ( y < 0 || y >= bitmapRectangle.size.y ) {
                continue;
            }

            int yRow = ( y - offsetRadius.y ) * ( y - offsetRadius.y );

            for ( int x = topLeftPixel.x; x <= bottomRightPixel.x; x++ ) {
                if ( x < 0 || x >= bitmapRectangle.size.x ) {
                    continue;
                }

                if ( yRow + ( x - offsetRadius.x ) * ( x - offsetRadius.x ) > pixelSquaredRadius ) {
                    continue;
                }

                int pixelValue = bitmap.getPixel( x, y );
                // Android's getPixel returns an ARGB int, so the unsigned shift leaves the alpha
                // in the range 0 to 255.
                int alpha = pixelValue >>> 24;

                if ( alpha > 8 ) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Tests two collision grids against each other through the shared sprite loop, each grid
     * placed in its own world rectangle with its own flips.
     */
    public static boolean intersectGrid ( CollisionGrid grid1, Rectangle rectangle1, boolean hFlip1, boolean vFlip1,
                                          CollisionGrid grid2, Rectangle rectangle2, boolean hFlip2, boolean vFlip2 ) {
        return intersectPixels( new GridSpriteWrapper( rectangle1, grid1, hFlip1, vFlip1 ),
                                new GridSpriteWrapper( rectangle2, grid2, hFlip2, vFlip2 ) );
    }

    /**
     * The plain rectangle is wrapped so that every one of its pixels reads as solid.
     */
    public static boolean intersectPixels ( BitmapSpriteWrapper bitmapWrapper, Rectangle rectangle2 ) {
        SpriteWrapper fakeWrapper = new FakeSpriteWrapper( rectangle2 );

        return intersectPixels( bitmapWrapper, fakeWrapper );
    }

    public static boolean intersectPixels ( SpriteWrapper spriteA, SpriteWrapper spriteB ) {
        log.d( "Intersect detect sprite pixels." );

        // The cheap rectangle test comes first, so wrappers are initialised, and bitmaps fetched,
        // only for sprites that can overlap.
        if ( !intersect( spriteA.rectangle, spriteB.rectangle ) ) {
            return false;
        }
        else {
            spriteA.initialise();
            spriteB.initialise();

            // After the swap, spriteA has the larger horizontal scale, that is, the most pixels
            // per world unit. Stepping one of its pixels at a time therefore never skips one of
            // spriteB's on x, because spriteB moves by the ratio of the scales, which is at most
            // one there.
            if ( spriteA.scale.x < spriteB.scale.x ) {
                log.d( "Swapping due to scale." );

                SpriteWrapper temp = spriteA;
                spriteA = spriteB;
                spriteB = temp;
            }

            // Overlap of the two rectangles in world coordinates, which is then converted into
            // each sprite's own pixel coordinates. Only spriteA's end is needed, because both
            // indices advance together and the loop stops on spriteA's index.
            Vector2d topLeft = Vector2d.max( spriteA.rectangle.pos, spriteB.rectangle.pos );
            Vector2d bottomRight = Vector2d.min( spriteA.rectangle.end, spriteB.rectangle.end );
            Vector2d topLeft1 = rescaleCoords( topLeft, spriteA.rectangle.pos, spriteA.scale );
            Vector2d topLeft2 = rescaleCoords( topLeft, spriteB.rectangle.pos, spriteB.scale );
            Vector2i bottomRight1 = rescaleCoords( bottomRight, spriteA.rectangle.pos, spriteA.scale ).toVector2i();
            Vector2d increment = Vector2d.one;
            // Example: with spriteA at 2 pixels per unit and spriteB at 1, this gives 0.5, so
            // spriteB's index moves on every second spriteA pixel.
            Vector2d incrementScale = spriteB.scale.div( spriteA.scale );
            CoordPair xCoords = new CoordPair();
            CoordPair yCoords = new CoordPair();
            yCoords.initialise( topLeft1.y, topLeft2.y, bottomRight1.y );

            while ( yCoords.inc( increment.y, incrementScale.y ) ) {
                // A flipped axis reads from the mirrored index, size-1-index, so index 0 reads row
                // 63 in a sprite 64 pixels high.
                int yValue1 = spriteA.flipY ? spriteA.size.y - 1 - yCoords.index1 : yCoords.index1;
                int yValue2 = spriteB.flipY ? spriteB.size.y - 1 - yCoords.index2 : yCoords.index2;
                // The column pair restarts at the overlap's left edge for each row.
                xCoords.initialise( topLeft1.x, topLeft2.x, bottomRight1.x );

                while ( xCoords.inc( increment.x, incrementScale.x ) ) {
                    int xValue1 = spriteA.flipX ? spriteA.size.x - 1 - xCoords.index1 : xCoords.index1;
                    int alpha1 = spriteA.getPixel( xValue1, yValue1 ) >>> 24;

                    // spriteB is sampled only where spriteA is solid.
                    if ( alpha1 > 8 ) {
                        int xValue2 = spriteB.flipX ? spriteB.size.x - 1 - xCoords.index2 : xCoords.index2;
                        int alpha2 = spriteB.getPixel( xValue2, yValue2 ) >>> 24;

                        if ( alpha2 > 8 ) {
                            log.i( "Collision occurred." );
                            return true;
                        }
                    }
                }
            }

            log.i( "Collision didn't occur." );
            return false;
        }
    }

    /**
     * Scales a vector from world units into pixels without any offset.
     */
    public static Vector2d rescaleCoords ( Vector2d vector, Vector2d scale ) {
        return vector.mul( scale );
    }

    /**
     * Example: the point (15,20) with a rectangle at (10,10) and scale (2,2) gives (10,20).
     */
    public static Vector2d rescaleCoords ( Vector2d vector, Vector2d offset, Vector2d scale ) {
        return vector.sub( offset ).mul( scale );
    }

    /**
     * Size, scale and flips are filled in by initialise, which must run before any of them is
     * read. getPixel returns an int whose top byte is read as alpha.
     */
    public static abstract class SpriteWrapper {
        public CollisionGrid collisionGrid;
        public final Rectangle rectangle;
        public boolean flipX;
        public boolean flipY;
        public Vector2i size;
        public Vector2d scale;
        public boolean intersectFailed = false;

        protected SpriteWrapper ( Rectangle rectangle ) {
            this.rectangle = rectangle;
        }

        /**
         * A bitmap sprite that has a collision grid reads the grid, and one without a grid reads
         * its bitmap. Any other sprite is treated as a fully solid rectangle.
         */
        public static SpriteWrapper create ( SpriteItem spriteItem ) {
            if ( spriteItem instanceof BitmapSpriteItem ) {
                BitmapSpriteItem bmiSpriteItem = (BitmapSpriteItem) spriteItem;
                CollisionGrid grid = bmiSpriteItem.getCollisionGrid();

                if ( grid != null ) {
                    Rectangle rectangle = bmiSpriteItem.getRectangle();
                    boolean flipX = bmiSpriteItem.getHorizontalFlip();
                    boolean flipY = bmiSpriteItem.getVerticalFlip();

                    return new GridSpriteWrapper( rectangle, grid, flipX, flipY );
                }

                return new BitmapSpriteWrapper( bmiSpriteItem );
            }
            else {
                return new FakeSpriteWrapper( spriteItem.getRectangle() );
            }
        }

        protected abstract void initialise ();

        public abstract int getPixel ( int x, int y );
    }

    /**
     * Reads pixels straight from the sprite's bitmap, which is fetched only when initialise runs.
     */
    private static class BitmapSpriteWrapper extends SpriteWrapper {
        private Bitmap               mBitmap;
        private final BitmapSpriteItem mSpriteItem;

        public BitmapSpriteWrapper ( BitmapSpriteItem spriteItem ) {
            super( spriteItem.getRectangle() );
            mSpriteItem = spriteItem;
            collisionGrid = mSpriteItem.getCollisionGrid();
        }

        @Override
        protected void initialise () {
            // The size check makes repeated calls do nothing. The scale is bitmap pixels per world
            // unit.
            if ( size == null ) {
                mBitmap = mSpriteItem.getBitmapHandler().getBitmap();
                size = mSpriteItem.getBitmapSize();
                scale = size.toVector2d().div( rectangle.size );
                flipX = mSpriteItem.getHorizontalFlip();
                flipY = mSpriteItem.getVerticalFlip();
            }
        }

        @Override
        public int getPixel ( int x, int y ) {
            return mBitmap.getPixel( x, y );
        }
    }

    /**
     * Stands in for a solid rectangle at one pixel per world unit.
     */
    private static class FakeSpriteWrapper extends SpriteWrapper {
        public FakeSpriteWrapper ( Rectangle rectangle ) {
            super( rectangle );
        }

        @Override
        protected void initialise () {
            if ( size == null ) {
                size = rectangle.size.toVector2i();
                scale = Vector2d.one;
            }
        }

        @Override
        public int getPixel ( int x, int y ) {
            // -1 has every bit set, so its alpha is 255 and every pixel counts as solid.
            return -1;
        }
    }

    /**
     * Reads a CollisionGrid with one cell per pixel. The flips come from the constructor rather
     * than from initialise.
     */
    private static class GridSpriteWrapper extends SpriteWrapper {
        private final CollisionGrid mGrid;

        public GridSpriteWrapper ( Rectangle rectangle, CollisionGrid grid, boolean hFlip, boolean vFlip ) {
            super( rectangle );
            mGrid = grid;
            flipX = hFlip;
            flipY = vFlip;
        }

        @Override
        protected void initialise () {
            if ( size == null ) {
                size = mGrid.getSize();
                scale = size.toVector2d().div( rectangle.size );
            }
        }

        @Override
        public int getPixel ( int x, int y ) {
            // Filled cells map to -1, which has alpha 255, and empty cells map to 0, which has
            // alpha 0.
            return mGrid.getCell( x, y ) ? -1 : 0;
        }
    }

    // Steps two coordinates together, each at its own rate, tracking their integer pixel indices.
    private static class CoordPair {
        public double position1;
        public double position2;
        /**
         * Whole-pixel indices taken at initialise; fraction1 and fraction2 hold how far each index
         * has moved from them.
         */
        public int    start1;
        public int    start2;
        public int    index1;
        public int    index2;
        public int    fraction1;
        public int    fraction2;
        private int   end;
        private boolean started;

        /**
         * Resets both positions and the exclusive end index for spriteA's axis. It also sets inc
         * so that its next call tests the start without stepping.
         */
        public void initialise ( double pos1, double pos2, int end ) {
            position1 = pos1;
            position2 = pos2;
            this.end = end;
            start1 = (int) position1;
            start2 = (int) position2;
            started = false;
            setInts();
        }

        private void setInts () {
            // Indices truncate the positions, so a position of 3.7 reads pixel 3.
            index1 = (int) position1;
            index2 = (int) position2;
            fraction1 = index1 - start1;
            fraction2 = index2 - start2;
        }

        /**
         * The first call after initialise tests the start; each later one advances both positions
         * before the test. The end is exclusive.
         */
        public boolean inc ( double increment1, double increment2 ) {
            if ( started ) {
                position1 += increment1;
                position2 += increment2;
                setInts();
            }
            started = true;
            return index1 < end;
        }
    }

    /**
     * Empty subclass that serves as the log context for this class's logger.
     */
    static class DetectionLogContext extends LogsContext {
    }
}
