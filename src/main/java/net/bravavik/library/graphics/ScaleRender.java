/*
 * Scales bitmaps held as packed ARGB int arrays stored row by row, so pixel (x, y) of a width-w
 * image sits at index y * w + x. The fixedBlurRender overloads and xbrzRender hand the work to
 * other scalers and turn any exception into a logged warning. xbrzRender allocates its own output
 * and passes it out through an Out holder, while the other renderers write into a target array
 * that the caller sizes. fudgeBlurRender, insaenoBlurRender and directScaleRender share one
 * pattern: a mapper works out, once per target column, the source column (plus the fraction across
 * it for the blurs), and a row renderer then reuses that list for each target row.
 */
package net.bravavik.library.graphics;

import android.graphics.Color;

import com.googlecode.totallylazy.Callable1;
import com.googlecode.totallylazy.numbers.Numbers;

import java.util.List;

import net.bravavik.library.geometry.Vector2d;
import net.bravavik.library.geometry.Vector2i;
import net.bravavik.library.logging.Logs;
import net.bravavik.library.logging.LogsContext;
import net.bravavik.library.outtypes.Out;
import net.bravavik.library.tuple.Tuple;
import net.bravavik.library.tuple.Tuple2;
import net.bravavik.library.tuple.Tuple3;

/**
 * Having no constants, the enum can never be instantiated, so its members are only reached
 * statically.
 */
public enum ScaleRender {
    ;

    /**
     * An empty subclass that gives this class's log messages their own context type in the Logs
     * instance below.
     */
    private static final class ScaleRenderLogsContext extends LogsContext { }

    private static final Logs log = new Logs(new ScaleRenderLogsContext());

    /**
     * Passes both offsets straight through to ScaleRenderFixedBlur; any exception is caught and
     * logged, so the caller gets no error signal from this void method.
     */
    public static void fixedBlurRender(final int[] sourcePixels,
                                       final Vector2i sourceSize,
                                       final int[] targetPixels,
                                       final Vector2i targetSize,
                                       final Vector2i sourceOffset,
                                       final Vector2i targetOffset) {
        try {
            ScaleRenderFixedBlur.fixedBlurRender(sourcePixels, sourceSize, targetPixels, targetSize, sourceOffset, targetOffset);
        } catch (final Exception e) {
            log.w("Thread interrupted: " + e.getMessage());
        }
    }

    /**
     * Like the offset overload but without offsets; a failure here is likewise only logged.
     */
    public static void fixedBlurRender(final int[] sourcePixels,
                                       final Vector2i sourceSize,
                                       final int[] targetPixels,
                                       final Vector2i targetSize) {
        try {
            ScaleRenderFixedBlur.fixedBlurRender(sourcePixels, sourceSize, targetPixels, targetSize);
        } catch (final Exception e) {
            log.w("Thread interrupted: " + e.getMessage());
        }
    }

    /**
     * Scale the supplied bitmap with the xBRZ scaler by the supplied scalar.
     * <p>
     * The scaled pixel data is handed out through targetOut, which receives
     * null if scaling fails.
     *
     * @param sourcePixels An array of source pixel data.
     * @param sourceSize   The size of the source bitmap.
     * @param targetOut    Receives the scaled pixel data, or null on failure.
     * @param scalar       Multiplier for the source to scale() to.
     * @return The new target size after scaling, or the source size on failure.
     */
    public static Vector2i xbrzRender(final int[] sourcePixels,
                                      final Vector2i sourceSize,
                                      final Out<int[]> targetOut,
                                      final int scalar) {
        // Starts as the source size so that this is the value returned if any step below throws.
        Vector2i targetSize = sourceSize;
        try {
            // Any exception from building the size setting, allocating or scaling lands in the
            // catch below. The target length squares scaleSize.size because each source pixel
            // becomes a size-by-size block: for example, an 80-pixel 10x8 source at size 3 needs
            // 720 entries.
            final xBRZ.ScaleSize scaleSize = xBRZ.ScaleSize.from(scalar);
            // Scaled target length
            final int scaledLength = sourcePixels.length * scaleSize.size * scaleSize.size;
            // Create target array.
            final int[] targetPixels = new int[scaledLength];
            final xBRZ xbrz = new xBRZ();
            // Scales every source row, from 0 up to sourceSize.y, in a single call with default
            // scaler settings, writing into the freshly allocated array.
            xbrz.scaleImage(scaleSize, sourcePixels, targetPixels, sourceSize.x, sourceSize.y, new xBRZ.ScalerCfg(), 0, sourceSize.y);
            // Assigned only after scaleImage returns, so an enlarged size is never reported for a
            // failed scale; both axes are multiplied by scalar.
            targetSize = sourceSize.mulBoth(scalar);
            targetOut.setValue(targetPixels);
        } catch (final Exception e) {
            log.w("Thread interrupted: " + e.getMessage());
            // On failure the holder is set to null and the source size is returned, so callers
            // should check the holder before trusting the size.
            targetOut.setValue(null);
            targetSize = sourceSize;
        }
        return targetSize;
    }

    /**
     * Draw a source bitmap to a target bitmap, scaling and blending each inner
     * target pixel from the nearest 2x2 source pixels.
     */
    public static void fudgeBlurRender(final int[] sourcePixels,
                                       final Vector2i sourceSize,
                                       final int[] targetPixels,
                                       final Vector2i targetSize) {
        // Turns a target column into the tuple (target column, source column, fraction across that
        // source pixel), so each row avoids repeating this math.
        class FudgeXRangeMapper implements Callable1<Number, Tuple3<Integer, Integer, Double>> {
            private final Vector2i sourceSize;
            private final Vector2i targetSize;
            private final Vector2d pixelSize;

            public Tuple3<Integer, Integer, Double> call(Number _x) throws Exception  {
                final int x = _x.intValue();
                // Calculate minX and pixelX offset within source image.
                final int minX = x * sourceSize.x / targetSize.x;
                // The fraction is measured in source-pixel units and lies from 0 up to below 1.
                // Example: source width 4 and target width 10 give pixelSize.x 2.5; column 6 gives
                // minX 24 / 10 = 2 and pixelX (6 - 5) / 2.5 = 0.4.
                final double pixelX = (x - (minX * pixelSize.x)) / pixelSize.x;
                return Tuple.tuple(x,minX,pixelX);
            }

            FudgeXRangeMapper(final Vector2i sourceSize, final Vector2i targetSize, final Vector2d pixelSize) {
                this.sourceSize = sourceSize;
                this.targetSize = targetSize;
                this.pixelSize = pixelSize;
            }
        }
        // Renders one target row per call. quadIndex and quadRatio are scratch arrays shared by
        // all rows and overwritten for each pixel, so calls must run one after another.
        class FudgeBlurRowRenderer implements Callable1<Number, Void> {
            private final Vector2i sourceSize;
            private final Vector2i targetSize;
            private final Vector2d pixelSize;
            private final List<Tuple3<Integer, Integer, Double>> xRange;
            /**
             * Holds the four source indexes in the order top-left, top-right, bottom-left,
             * bottom-right in every branch below.
             */
            private final int[] quadIndex;
            private final double[] quadRatio;
            private final int[] range0to3;
            private final int[] sourcePixels;
            private final int[] targetPixels;

            public Void call(Number _y) throws Exception  {
                final int y = _y.intValue();
                // Calculate minY and pixelY offset within source image.
                final int minY = y * sourceSize.y / targetSize.y;
                final double pixelY = (y - (minY * pixelSize.y)) / pixelSize.y;
                // yy is the index of this row's first target pixel, and m is the index of the
                // first pixel in the matching source row.
                final int yy = y * targetSize.x;
                final int m = minY * sourceSize.x;
                for (final Tuple3<Integer, Integer, Double> xtuple : this.xRange) {
                    final int x = xtuple.item1;
                    final int minX = xtuple.item2;
                    final double pixelX = xtuple.item3;
                    // mm is the source pixel that the target pixel falls inside; it is always one
                    // of the four quad members chosen below.
                    final int mm = m + minX;
                    double a = 0;
                    double r = a;
                    double g = a;
                    double b = a;
                    // The half of the source pixel chooses the neighbours: pixelY below 0.5 takes
                    // the row above and otherwise the row below, and pixelX below 0.5 takes the
                    // left column and otherwise the right.
                    if (pixelY < 0.5) {
                        if (pixelX < 0.5) {
                            quadIndex[1] = mm - sourceSize.x;
                            quadIndex[0] = quadIndex[1] - 1;
                            quadIndex[2] = mm - 1;
                            quadIndex[3] = mm;
                            // Each weight is an x factor times a y factor. For example, pixelX =
                            // pixelY = 0.25 gives 0.5625, 0.1875, 0.1875 and 0.0625; here mm is
                            // index 3 and receives pixelX * pixelY.
                            quadRatio[0] = (pixelX + 0.5) * (pixelY + 0.5);
                            quadRatio[1] = pixelX * (pixelY + 0.5);
                            quadRatio[2] = (pixelX + 0.5) * pixelY;
                            quadRatio[3] = pixelX * pixelY;
                        } else {
                            quadIndex[0] = mm - sourceSize.x;
                            quadIndex[1] = quadIndex[0] + 1;
                            quadIndex[2] = mm;
                            quadIndex[3] = mm + 1;
                            // On the right-hand side the x factors are pixelX - 0.5 for the left
                            // column and 1.5 - pixelX for the right, so pixelX 0.75 gives 0.25 and
                            // 0.75.
                            quadRatio[0] = (pixelX - 0.5) * (pixelY + 0.5);
                            quadRatio[1] = (1.5 - pixelX) * (pixelY + 0.5);
                            quadRatio[2] = (pixelX - 0.5) * pixelY;
                            quadRatio[3] = (1.5 - pixelX) * pixelY;
                        }
                    } else {
                        if (pixelX < 0.5) {
                            // Lower-left case: the pairs are mm-1, mm on this row and the same two
                            // columns on the next row, which is one sourceSize.x further on.
                            quadIndex[0] = mm - 1;
                            quadIndex[1] = mm;
                            quadIndex[3] = mm + sourceSize.x;
                            quadIndex[2] = quadIndex[3] - 1;
                            quadRatio[0] = (pixelX + 0.5) * (pixelY - 0.5);
                            quadRatio[1] = pixelX * (pixelY - 0.5);
                            quadRatio[2] = (pixelX + 0.5) * (1.5 - pixelY);
                            quadRatio[3] = pixelX * (1.5 - pixelY);
                        } else {
                            // Lower-right case: mm is the top-left of the quad, and the y factors
                            // become pixelY - 0.5 and 1.5 - pixelY.
                            quadIndex[0] = mm;
                            quadIndex[1] = mm + 1;
                            quadIndex[2] = mm + sourceSize.x;
                            quadIndex[3] = quadIndex[2] + 1;
                            quadRatio[0] = (pixelX - 0.5) * (pixelY - 0.5);
                            quadRatio[1] = (1.5 - pixelX) * (pixelY - 0.5);
                            quadRatio[2] = (pixelX - 0.5) * (1.5 - pixelY);
                            quadRatio[3] = (1.5 - pixelX) * (1.5 - pixelY);
                        }
                    }
                    // Each channel accumulates as a weighted sum of the four source pixels, which
                    // are read through the Android Color accessors.
                    for (int k=0; k<range0to3.length; k++) {
                        final int i = range0to3[k];
                        final int p = sourcePixels[quadIndex[i]];
                        a += (Color.alpha(p) * quadRatio[i]);
                        r += (Color.red(p) * quadRatio[i]);
                        g += (Color.green(p) * quadRatio[i]);
                        b += (Color.blue(p) * quadRatio[i]);
                    }
                    // The (int) casts truncate each channel sum toward zero before the channels
                    // are packed back into one ARGB int.
                    int color = Color.argb((int) a, (int) r, (int) g, (int) b);
                    // Only the columns in xRange are written, so the target pixels in the border
                    // margin keep whatever the caller put there.
                    targetPixels[yy + x] = color;
                }
                return null;
            }

            FudgeBlurRowRenderer(final Vector2i sourceSize,
                                 final Vector2i targetSize,
                                 final Vector2d pixelSize,
                                 final List<Tuple3<Integer, Integer, Double>> xRange,
                                 final int[] quadIndex,
                                 final double[] quadRatio,
                                 final int[] range0to3,
                                 final int[] sourcePixels,
                                 final int[] targetPixels) {
                this.sourceSize = sourceSize;
                this.targetSize = targetSize;
                this.pixelSize = pixelSize;
                this.xRange = xRange;
                this.quadIndex = quadIndex;
                this.quadRatio = quadRatio;
                this.range0to3 = range0to3;
                this.sourcePixels = sourcePixels;
                this.targetPixels = targetPixels;
            }
        }

        log.d("Begin render bitmap fudge blur.");

        // pixelSize is how many target pixels one source pixel covers on each axis; for example, a
        // target width of 10 over a source width of 4 gives 2.5.
        final Vector2d pixelSize = targetSize.toVector2d().div(sourceSize);
        // The same ratio is used as a border margin. Ranges start one source pixel's width in and
        // stop the same distance before the far edge: with 10 and 4, the column bounds are 2.5 and
        // 10 - 2.5 - 1 = 6.5, and the mapper truncates each element with intValue.
        final Vector2d offset = targetSize.toVector2d().div(sourceSize);

        log.d("Source pixel size:" + pixelSize.toString());

        // Fixes the order in which the accumulation loop visits the four quad slots.
        final int[] range0to3 = {0, 1, 2, 3};
        // Lookup table of surrounding source colorPixels (ie. a 2x2 grid).
        final int[] quadIndex = new int[4];
        // Lookup table of the ratio between source colorPixels and target bitmap colorPixels.
        final double[] quadRatio = new double[4];

        // The column tuples are built once into a list, and every row rendered below iterates that
        // same list.
        final List<Tuple3<Integer, Integer, Double>> xRange = Numbers.range(offset.x, targetSize.x - offset.x - 1).map(new FudgeXRangeMapper(sourceSize, targetSize, pixelSize)).toList();
        // Iterate over the inner rows of the target bitmap.
        Numbers.range(offset.y, targetSize.y - offset.y - 1).forEach(new FudgeBlurRowRenderer(sourceSize, targetSize, pixelSize, xRange, quadIndex, quadRatio, range0to3, sourcePixels, targetPixels));
        log.d("Render bitmap fudge blur complete.");
    }

    /**
     * Draw a source bitmap to a target bitmap, scaling and blending each target pixel
     * from the surrounding 2x2 source pixels, clamped at the edges of the source.
     */
    public static void insaenoBlurRender(final int[] sourcePixels,
                                         final Vector2i sourceSize,
                                         final int[] targetPixels,
                                         final Vector2i targetSize) {

        // Uses the same column mapping as the fudge variant, but here it is applied to every
        // target column starting at 0.
        class InsaenoXRangeMapper implements Callable1<Number, Tuple3<Integer, Integer, Double>> {
            private final Vector2i sourceSize;
            private final Vector2i targetSize;
            private final Vector2d pixelSize;

            public Tuple3<Integer, Integer, Double> call(Number _x) throws Exception  {
                final int x = _x.intValue();
                // Calculate minX and pixelX offset within source image.
                final int minX = x * sourceSize.x / targetSize.x;
                final double pixelX = (x - (minX * pixelSize.x)) / pixelSize.x;
                return Tuple.tuple(x,minX,pixelX);
            }

            InsaenoXRangeMapper(final Vector2i sourceSize, final Vector2i targetSize, final Vector2d pixelSize) {
                this.sourceSize = sourceSize;
                this.targetSize = targetSize;
                this.pixelSize = pixelSize;
            }
        }
        // Renders every column of one row. It starts from a fixed quad (the pixel, right, below,
        // below-right), then flipClamp rewrites it per axis; the shared scratch arrays require
        // rows to run one after another.
        class InsaenoBlurRowRenderer implements Callable1<Number, Void> {
            private final Vector2i sourceSize;
            private final Vector2i targetSize;
            private final Vector2d pixelSize;
            private final List<Tuple3<Integer, Integer, Double>> xRange;
            private final int[] quadIndex;
            private final double[] quadRatio;
            private final int[] range0to3;
            private final int[] sourcePixels;
            private final int[] targetPixels;

            public Void call(Number _y) throws Exception  {
                final int y = _y.intValue();
                // Calculate minY and pixelY offset within source image.
                final int minY = y * sourceSize.y / targetSize.y;
                final double pixelY = (y - (minY * pixelSize.y)) / pixelSize.y;
                final int yy = y * targetSize.x;
                final int m = minY * sourceSize.x;
                for (final Tuple3<Integer, Integer, Double> xtuple : this.xRange) {
                    final int x = xtuple.item1;
                    final int minX = xtuple.item2;
                    final double pixelX = xtuple.item3;
                    final int mm = m + minX;
                    // The base quad is mm, its right neighbour, the pixel one row below, and that
                    // pixel's right neighbour.
                    quadIndex[0] = mm;
                    quadIndex[1] = mm + 1;
                    quadIndex[2] = mm + sourceSize.x;
                    quadIndex[3] = quadIndex[2] + 1;
                    // These weights always sum to 1, because (pX + 1 - pX)(pY + 1 - pY) = 1. For
                    // example, pixelX 0.4 and pixelY 0.5 give 0.2, 0.3, 0.2 and 0.3.
                    quadRatio[0] = (pixelX * pixelY);
                    quadRatio[1] = ((1.0 - pixelX) * pixelY);
                    quadRatio[2] = (pixelX * (1.0 - pixelY));
                    quadRatio[3] = ((1.0 - pixelX) * (1.0 - pixelY));
                    // Horizontal pass: the step is 1 and the slot pairs (0,2) and (1,3) form the
                    // left and right columns, so index1 is 2 and index2 is 1.
                    flipClamp(pixelX, minX, sourceSize.x, 1, 2, 1);
                    // Vertical pass, run after the horizontal one so it shifts indexes already
                    // moved sideways. The step is one source row, and (0,1) is the top pair and
                    // (2,3) the bottom.
                    flipClamp(pixelY, minY, sourceSize.y, sourceSize.x, 1, 2);
                    double a = 0;
                    double r = a;
                    double g = a;
                    double b = a;
                    for (int k=0; k<range0to3.length; k++) {
                        final int i = range0to3[k];
                        final int p = sourcePixels[quadIndex[i]];
                        a += (Color.alpha(p) * quadRatio[i]);
                        r += (Color.red(p) * quadRatio[i]);
                        g += (Color.green(p) * quadRatio[i]);
                        b += (Color.blue(p) * quadRatio[i]);
                    }
                    int color = Color.argb((int) a, (int) r, (int) g, (int) b);
                    targetPixels[yy + x] = color;
                }
                return null;
            }

            /**
             * Adjusts the quad along one axis. Below the midpoint it steps the quad back so that
             * it covers the previous and current pixels, swapping the weight pairs to match. At
             * the first pixel (minN 0) only the far pair moves back, so both pairs read the
             * current pixel. Past the midpoint on the last pixel, the far pair moves back onto the
             * current pixel, so nothing beyond the edge is read.
             */
            private void flipClamp(final double ratio,
                                   final int minN,
                                   final int sourceRowLength,
                                   final int incrementRowLength,
                                   final int index1,
                                   final int index2) {
                // Example on the x axis with minX 0 and pixelX 0.2: slots 1 and 3 drop by 1, which
                // gives indexes mm, mm, mm+w, mm+w.
                if (ratio < 0.5) {
                    if (minN > 0) {
                        quadIndex[0] -= incrementRowLength;
                        quadIndex[index1] -= incrementRowLength;
                    }
                    // Slots index2 and 3 form the far pair along this axis and always step back
                    // here; the near pair only steps back when a previous pixel exists.
                    quadIndex[index2] -= incrementRowLength;
                    quadIndex[3] -= incrementRowLength;
                    switchPositions(quadRatio, 0, index2);
                    switchPositions(quadRatio, index1, 3);
                } else if (minN + 1 == sourceRowLength) {
                    quadIndex[index2] -= incrementRowLength;
                    quadIndex[3] -= incrementRowLength;
                }
            }

            /**
             * Swaps two entries of the weight array in place.
             */
            private void switchPositions(final double[] ratioArray, final int index1, final int index2) {
                final double temp = ratioArray[index1];
                ratioArray[index1] = ratioArray[index2];
                ratioArray[index2] = temp;
            }

            InsaenoBlurRowRenderer(final Vector2i sourceSize,
                                   final Vector2i targetSize,
                                   final Vector2d pixelSize,
                                   final List<Tuple3<Integer, Integer, Double>> xRange,
                                   final int[] quadIndex,
                                   final double[] quadRatio,
                                   final int[] range0to3,
                                   final int[] sourcePixels,
                                   final int[] targetPixels) {
                this.sourceSize = sourceSize;
                this.targetSize = targetSize;
                this.pixelSize = pixelSize;
                this.xRange = xRange;
                this.quadIndex = quadIndex;
                this.quadRatio = quadRatio;
                this.range0to3 = range0to3;
                this.sourcePixels = sourcePixels;
                this.targetPixels = targetPixels;
            }
        }

        log.d("Begin render bitmap insaeno blur.");

        // How many target pixels one source pixel covers on each axis; unlike fudgeBlurRender, no
        // border margin is taken from it.
        final Vector2d pixelSize = targetSize.toVector2d().div(sourceSize);

        log.d("Source pixel size:" + pixelSize.toString());

        final int[] range0to3 = {0, 1, 2, 3};
        // Lookup table of surrounding source colorPixels (ie. a 2x2 grid).
        final int[] quadIndex = new int[4];
        // Lookup table of the ratio between source colorPixels and target bitmap colorPixels.
        final double[] quadRatio = new double[4];

        // Column bounds are 0 and targetSize.x - 1, with no margin, because flipClamp keeps the
        // reads at the edges inside the source.
        final List<Tuple3<Integer, Integer, Double>> xRange = Numbers.range(0, targetSize.x - 1).map(new InsaenoXRangeMapper(sourceSize, targetSize, pixelSize)).toList();
        // Iterate over every row of the target bitmap.
        Numbers.range(0,targetSize.y -1).forEach(new InsaenoBlurRowRenderer(sourceSize, targetSize, pixelSize, xRange, quadIndex, quadRatio, range0to3, sourcePixels, targetPixels));
        log.d("Render bitmap insaeno blur complete.");
    }


  /**
     * Draw a source bitmap to a target bitmap, scaling, but no blurring.
     */
    public static void directScaleRender(final int[] sourcePixels,
                                         final Vector2i sourceSize,
                                         final int[] targetPixels,
                                         final Vector2i targetSize) {
        // Nearest-pixel mapping using the floor of x * sourceWidth / targetWidth. With source 3
        // and target 7, columns 0-2 map to 0, 3-4 map to 1, and 5-6 map to 2.
        class DirectScaleXRangeMapper implements Callable1<Number, Tuple2<Integer, Integer>> {
            private final Vector2i sourceSize;
            private final Vector2i targetSize;

            /**
             * Only whole source columns are needed here, so the tuple carries no fraction, unlike
             * the blur mappers.
             */
            public Tuple2<Integer, Integer> call(Number _x) throws Exception  {
                final int x = _x.intValue();
                // Calculate minX offset within source image.
                final int minX = x * sourceSize.x / targetSize.x;
                return Tuple.tuple(x, minX);
            }

            DirectScaleXRangeMapper(final Vector2i sourceSize, final Vector2i targetSize) {
                this.sourceSize = sourceSize;
                this.targetSize = targetSize;
            }
        }
        // Copies one target row per call from a single source row, with no blending.
        class DirectScaleRowRenderer implements Callable1<Number, Void> {
            private final Vector2i sourceSize;
            private final Vector2i targetSize;
            private final List<Tuple2<Integer, Integer>> xRange;
            private final int[] targetPixels;
            private final int[] sourcePixels;

            /**
             * Enlarging repeats source pixels and shrinking skips some, because several target
             * indexes floor to the same source index.
             */
            public Void call(Number _y) throws Exception  {
                final int y = _y.intValue();
                // Calculate minY offset within source image.
                final int minY = y * sourceSize.y / targetSize.y;
                // my is the index of the first pixel of the chosen source row, and yy is the index
                // of the first pixel of the target row.
                final int my = minY * sourceSize.x;
                final int yy = y * targetSize.x;
                for (final Tuple2<Integer, Integer> xtuple : this.xRange) {
                    final int x = xtuple.item1;
                    final int minX = xtuple.item2;
                    // One lookup per pixel: the colour is copied unchanged, including its alpha.
                    targetPixels[yy + x] = sourcePixels[my + minX];
                }
                return null;
            }

            DirectScaleRowRenderer(final Vector2i sourceSize,
                                   final Vector2i targetSize,
                                   final List<Tuple2<Integer, Integer>> xRange,
                                   final int[] targetPixels,
                                   final int[] sourcePixels) {
                this.sourceSize = sourceSize;
                this.targetSize = targetSize;
                this.xRange = xRange;
                this.targetPixels = targetPixels;
                this.sourcePixels = sourcePixels;
            }
        }

        log.d("Begin render bitmap direct scale.");

        // The target must hold at least targetSize.x * targetSize.y entries and the source at
        // least sourceSize.x * sourceSize.y, since indexes are derived from those sizes without
        // bounds checks.
        final List<Tuple2<Integer, Integer>> xRange = Numbers.range(0, targetSize.x - 1).map(new DirectScaleXRangeMapper(sourceSize, targetSize)).toList();
        // Iterate over every row of the target bitmap.
        Numbers.range(0, targetSize.y - 1).forEach(new DirectScaleRowRenderer(sourceSize, targetSize, xRange, targetPixels, sourcePixels));
        log.d("Render bitmap direct scale complete.");
    }


}
