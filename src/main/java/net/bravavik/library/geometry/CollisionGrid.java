/*
 * Builds and stores a coarse collision mask from a bitmap. The grid has resolution columns and
 * enough rows to keep the bitmap's aspect ratio, and each cell is set when more than 20 percent of
 * the bitmap pixels it covers have alpha above 8. The builder maps each cell index to a filled
 * flag through CellSampler and counts opaque pixels with nested folds over rows and columns. It
 * then collects the set cells into a row-major BitSet. The finished grid answers cell lookups for
 * collision tests and can print itself, row by row, to the debug log.
 */
package net.bravavik.library.geometry;

import android.graphics.Bitmap;

import com.googlecode.totallylazy.Callable1;
import com.googlecode.totallylazy.Callable2;
import com.googlecode.totallylazy.numbers.Numbers;

import java.util.BitSet;

import net.bravavik.library.functional.NumberReducer;
import net.bravavik.library.logging.Logs;
import net.bravavik.library.logging.LogsContext;
import net.bravavik.library.tuple.Tuple;
import net.bravavik.library.tuple.Tuple2;

public class CollisionGrid {
    private static Logs log;
    /**
     * Row-major: cell (x,y) is bit y*width + x, and any bit never set reads as empty.
     */
    private final BitSet  mBitGrid;
    private final Vector2i mSize;

    static {
        LogsContext context = new GridLogContext();
        log = new Logs( context );
    }

    CollisionGrid ( BitSet bitGrid, Vector2i size ) {
        mBitGrid = bitGrid;
        mSize = size;
    }

    public Vector2i getSize () {
        return mSize;
    }

    /**
     * x must stay below the width, since a larger x reads a cell in a following row.
     */
    public boolean getCell ( int x, int y ) {
        int position = y * mSize.x + x;
        return mBitGrid.get( position );
    }

    /**
     * Shared thresholds read by the builder: a pixel is opaque when its alpha is above this value,
     * and a cell is filled when its opaque share exceeds the coverage value.
     */
    private static int mAlphaThreshold = 8;

    private static double mCoverageThreshold = 0.2;

    /**
     * Returns null when the builder rejects the resolution; otherwise it logs the grid and returns
     * it. Interrupting the building thread ends the build with an InterruptedException.
     */
    public static CollisionGrid create ( Bitmap bitmap, int resolution ) throws Exception {
        CollisionGrid grid = new Builder().create( bitmap, resolution );
        if ( grid != null ) {
            grid.log();
        }
        return grid;
    }

    public void log () {
        // Writes one debug line per row, with 'x' for a filled cell and '-' for an empty one.
        Numbers.range( 0, mSize.y - 1 ).forEach( new RowLogger() );
    }

    class RowLogger implements Callable1<Number, Void> {
        @Override
        public Void call ( Number row ) throws Exception {
            int y = row.intValue();
            StringBuilder sb = Numbers.range( 0, mSize.x - 1 ).foldLeft( new StringBuilder(), new CellRowAppender( y ) );
            log.d( sb.toString() );
            return null;
        }

        class CellRowAppender implements Callable2<StringBuilder, Number, StringBuilder> {
            private final int row;

            CellRowAppender ( int row ) {
                this.row = row;
            }

            @Override
            public StringBuilder call ( StringBuilder stringBuilder, Number column ) throws Exception {
                int x = column.intValue();
                stringBuilder.append( getCell( x, row ) ? 'x' : '-' );
                return stringBuilder;
            }
        }
    }

    static class GridLogContext extends LogsContext {
    }

    private static class Builder {
        private static Logs log;
        private BitSet  mBitGrid;
        private Vector2i mSize;
        private Vector2i mBitmapSize;
        private Bitmap  mBitmap;

        static {
            LogsContext context = new BuilderLogContext();
            log = new Logs( context );
        }

        /**
         * The row count follows the bitmap's aspect ratio and is rounded to the nearest whole
         * number by adding half the width before dividing. Example: a 100x50 bitmap at resolution
         * 10 gives (500+50)/100 = 5 rows. Null is returned for a resolution below 1, for zero
         * rows, or for a bitmap narrower than the resolution, so a cell is never less than one
         * pixel wide.
         */
        private CollisionGrid create ( Bitmap bitmap, int resolution ) throws Exception {
            mBitmap = bitmap;
            mBitmapSize = new Vector2i( bitmap.getWidth(), bitmap.getHeight() );
            log.d( "Building CollisionGrid." );
            log.d( "Bitmap size: " + mBitmapSize.toString() );
            int height = ( resolution * mBitmapSize.y + mBitmapSize.x / 2 ) / mBitmapSize.x;

            if ( resolution < 1 || height < 1 || mBitmapSize.x < resolution ) {
                return null;
            }

            mSize = new Vector2i( resolution, height );
            generateBitGridFromBitmap();
            return new CollisionGrid( mBitGrid, mSize );
        }

        private void generateBitGridFromBitmap () throws Exception {
            log.d( "Generate bit grid: " + mSize.toString() );
            int cellCount = mSize.x * mSize.y;
            // Bitmap pixels per cell on each axis; for example, a 100x50 bitmap in a 10x5 grid
            // gives (10,10).
            Vector2d scale = mBitmapSize.toVector2d().div( mSize );
            log.d( "Total points to create: " + cellCount );
            // Each cell index is sampled into a (filled, index) pair, and the pairs are folded
            // into one BitSet sized for all the cells.
            mBitGrid = Numbers.range( 0, cellCount - 1 ).map( new CellSampler( scale ) ).foldLeft( new BitSet( cellCount ), new BitSetCollector() );
        }

        class BitSetCollector implements Callable2<BitSet, Tuple2<Boolean, Integer>, BitSet> {
            @Override
            public BitSet call ( BitSet bitSet, Tuple2<Boolean, Integer> tuple2 ) throws Exception {
                if ( tuple2.item1 ) {
                    bitSet.set( tuple2.item2.intValue() );
                }

                return bitSet;
            }
        }

        class CellSampler implements Callable1<Number, Tuple2<Boolean, Integer>> {
            private final Vector2d scale;

            CellSampler ( Vector2d scale ) {
                this.scale = scale;
            }

            @Override
            public Tuple2<Boolean, Integer> call ( Number value ) throws Exception {
                int intValue = value.intValue();
                // Turns the index into row-major cell coordinates.
                int y = intValue / mSize.x;
                int x = intValue - y * mSize.x;
                Vector2d start = new Vector2d( x, y );
                Vector2i coordStart = CollisionDetection.rescaleCoords( start, scale ).toVector2i();
                // The cell covers the pixels from start up to but not including end, with both
                // truncated to whole pixels.
                Vector2i coordEnd = CollisionDetection.rescaleCoords( start.addBoth( 1.0 ), scale ).toVector2i();
                int area = ( coordEnd.x - coordStart.x ) * ( coordEnd.y - coordStart.y );
                int filled = Numbers.range( coordStart.y, coordEnd.y - 1 ).foldLeft( 0, new ColumnReducer( coordStart, coordEnd ) ).intValue();
                double coverage = (double) filled / (double) area;
                // Coverage exactly at the threshold leaves the cell empty. In a 10x10 cell, 20
                // opaque pixels give 0.2 and the cell stays empty, while 21 give 0.21 and fill it.
                boolean cellFilled = !( coverage <= CollisionGrid.mCoverageThreshold );

                // Checked once per cell so that a long build can be cancelled. Thread.interrupted
                // also clears the thread's interrupt flag.
                if ( Thread.interrupted() ) {
                    log.w( "Thread interrupted: create collision grid." );
                    throw new InterruptedException();
                }

                return Tuple.tuple( cellFilled, intValue );
            }

            class ColumnReducer extends NumberReducer {
                private final Vector2i coordStart;
                private final Vector2i coordEnd;

                ColumnReducer ( Vector2i coordStart, Vector2i coordEnd ) {
                    this.coordStart = coordStart;
                    this.coordEnd = coordEnd;
                }

                /**
                 * Adds this row's opaque pixels, over columns start to end minus one, to the
                 * running count.
                 */
                public Number call ( Number count, Number row ) throws Exception {
                    return Numbers.range( coordStart.x, coordEnd.x - 1 ).foldLeft( count, new PixelCounter( row ) );
                }

                class PixelCounter extends NumberReducer {
                    private final Number row;

                    PixelCounter ( Number row ) {
                        this.row = row;
                    }

                    public Number call ( Number count, Number column ) throws Exception {
                        int pixelValue = mBitmap.getPixel( column.intValue(), row.intValue() );

                        if ( pixelValue >>> 24 > CollisionGrid.mAlphaThreshold ) {
                            count = count.intValue() + 1;
                        }

                        return count;
                    }
                }
            }
        }

        static class BuilderLogContext extends LogsContext {
        }
    }
}
