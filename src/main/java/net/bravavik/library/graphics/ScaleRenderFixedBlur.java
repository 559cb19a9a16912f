/*
 * Resamples an ARGB pixel array to another size by bilinear blending. Each output pixel mixes the
 * four source pixels whose centres surround it, weighted by its position inside its source pixel's
 * quad, which is the block of output pixels one source pixel covers. fixedBlurRender draws a
 * centre area without index clamping, spread over concurrent row tasks. It then draws top/bottom
 * and left/right bands with clamping, so neighbours past the source edge are mirrored back inside.
 * Column weights are computed once into XParams lists and row weights inside loops; a
 * CalculatePixel per task combines them and writes renderPixels.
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
import net.bravavik.library.thread.Governor;

/**
 * An enum with no constants cannot be instantiated, so it serves only as a holder of static
 * members.
 */
public enum ScaleRenderFixedBlur {
    ;
    private static final Logs log = new Logs(new ScaleRenderLogContext());

    private static class ScaleRenderLogContext extends LogsContext {
    }

    public static final void fixedBlurRender(final int[] sourcePixels, final Vector2i sourceSize, final int[] renderPixels, final Vector2i renderSize) {
        log.d("Begin render bitmap fixed blur.");
        // Gives output pixels per source pixel on each axis; e.g. 40 wide from 10 gives a quad
        // width of 4.0.
        final Vector2d quadSize = renderSize.toVector2d().div(sourceSize);     // Determine quad size
        // The whole-pixel quad size is the width of the border bands drawn separately from the
        // centre.
        final Vector2i quadStep = quadSize.toVector2i();
        log.d("Quad size: " + quadSize.toString());

        // Render centre, split across threads, without clamping
        List<XParams> borderParams = createXLoopParams(quadStep.x, renderSize.x - quadStep.x - 1, renderSize.x, sourceSize.x, quadSize.x);
        // Centre rows run from quadStep.y to the row before the bottom band. The step divides
        // their count by Governor's thread count (at least 1), and each step value starts one
        // task. Each task's span is the full centre height, clipped at yEnd in RowSectionTask.
        renderSection(sourcePixels, renderPixels, borderParams,
                new YParams(quadStep.y, renderSize.y - quadStep.y - 1, renderSize.y - (quadStep.y * 2), Math.max(1, (renderSize.y - (quadStep.y * 2)) / Governor.getNumberOfThreads()), sourceSize, renderSize, quadSize), false);

        // Render top and bottom edges
        List<XParams> edgesParams = createXLoopParams(0, renderSize.x - 1, renderSize.x, sourceSize.x, quadSize.x);
        // A step of renderSize.y - quadStep.y gives only two task starts. With height 100 and
        // quadStep.y 4, tasks start at rows 0 and 96 and cover quadStep.y rows each: 0-3 and
        // 96-99, the second clipped at yEnd 99. These rows can reach source rows above the first
        // or below the last, hence clamping.
        renderSection(sourcePixels, renderPixels, edgesParams,
                new YParams(0, renderSize.y - 1, quadStep.y, renderSize.y - quadStep.y, sourceSize, renderSize, quadSize), true);

        // Render left and right edges
        for (Number xLoop : Numbers.numbers(0, renderSize.x - quadStep.x)) {
            // Numbers.numbers yields just the two start columns 0 and renderSize.x - quadStep.x,
            // so this body runs once for the left band and once for the right.
            int xStart = xLoop.intValue();
            List<XParams> loopParams = createXLoopParams(xStart, xStart + quadStep.x - 1, renderSize.x, sourceSize.x, quadSize.x);
            // Each band covers only the centre rows, since the corners were drawn in the top and
            // bottom pass. ySize and yStep both equal the centre height, so the range yields a
            // single task.
            renderSection(sourcePixels, renderPixels, loopParams,
                    new YParams(quadStep.y, renderSize.y - quadStep.y - 1, renderSize.y - (quadStep.y * 2), renderSize.y - (quadStep.y * 2), sourceSize, renderSize, quadSize), true);
        }

        log.d("Render bitmap fixed blur complete.");
    }

    /**
     * Runs once per chunk start row given by renderSection. It renders rows from that start to
     * start + ySize - 1, capped at yEnd, for every column in xLoopParams.
     */
    private static class RowSectionTask implements Callable1<Number, Void> {
        private final ScaleRenderFixedBlur.YParams yParams;
        private final int[] sourcePixels;
        private final int[] renderPixels;
        private final boolean clampQuads;
        private final List<XParams> xLoopParams;

        @Override
        public Void call(final Number yLoop) throws Exception {
            int yStart;
            int yEnd;

            yStart = yLoop.intValue();
            yEnd = yStart + yParams.ySize - 1;
            if (yEnd > yParams.yEnd)
                yEnd = yParams.yEnd;

            // Each call gets its own CalculatePixel because its quads and colour sums are mutable
            // scratch state; one shared across concurrent tasks would mix their values.
            final CalculatePixel pixel = new CalculatePixel(yParams.sourceSize, sourcePixels, renderPixels, clampQuads);

            loops(xLoopParams, yParams, yStart, yEnd, pixel);
            return null;
        }

        private RowSectionTask(final YParams yParams, final int[] sourcePixels, final int[] renderPixels, final boolean clampQuads, final List<XParams> xLoopParams) {
            this.yParams = yParams;
            this.sourcePixels = sourcePixels;
            this.renderPixels = renderPixels;
            this.clampQuads = clampQuads;
            this.xLoopParams = xLoopParams;
        }
    }


    public static void fixedBlurRender(final int[] sourcePixels, final Vector2i sourceSize, final int[] renderPixels, final Vector2i renderSize, final Vector2i topLeft, final Vector2i bottomRight) {
        log.d("Begin render bitmap fixed blur region.");


        log.d("Render bitmap fixed blur region complete.");
        // Not implemented
        throw new RuntimeException("Not implemented.");
    }

    private static void renderSection(final int[] sourcePixels, final int[] renderPixels, final List<XParams> xLoopParams, final YParams yParams, final boolean clampQuads) {
        // Each value of the stepped range from yStart to yEnd becomes one RowSectionTask call on
        // Governor's executor.
        Numbers.range(yParams.yStart, yParams.yEnd, yParams.yStep).forEachConcurrently(new RowSectionTask(yParams, sourcePixels, renderPixels, clampQuads, xLoopParams), Governor.getExecutor());
    }

    /**
     * Maps an output column to its source column and horizontal weights. These depend only on the
     * column, so one list serves every row of a pass.
     */
    private static final class XParamsMapper implements Callable1<Number, ScaleRenderFixedBlur.XParams> {
        private final int sourceSize;
        private final int renderSize;
        private final double quadSizeX;

        @Override
        public final XParams call(final Number outX) throws Exception {
            int resultSourceX;
            float resultLeftRatio;
            float resultRightRatio;
            double resultXRatio;

            final int x = outX.intValue();
            // Integer division floors: with source 10 and render 40, column 9 maps to source
            // column 2.
            resultSourceX = (x * sourceSize) / renderSize;
            // This is the position inside that source pixel's quad, 0 at its left edge; for column
            // 9 with quad width 4.0 it is (9 - 8) / 4 = 0.25.
            resultXRatio = (x - (resultSourceX * quadSizeX)) / quadSizeX;
            // Left of the quad centre, the blend is between the previous source column and this
            // one; right of it, between this one and the next. The weights sum to 1: 0.25 gives
            // left 0.25 and right 0.75, and 0.75 gives left 0.75 (this column) and right 0.25
            // (next).
            if (resultXRatio < 0.5) {
                resultRightRatio = 0.5F + (float) resultXRatio;
                resultLeftRatio = 1 - resultRightRatio;
            } else {
                resultLeftRatio = 1.5F - (float) resultXRatio;
                resultRightRatio = 1 - resultLeftRatio;
            }

            return new XParams(x, resultSourceX, resultXRatio, resultLeftRatio, resultRightRatio);
        }

        private XParamsMapper(final int sourceSize, final int renderSize, final double quadSizeX) {
            this.sourceSize = sourceSize;
            this.renderSize = renderSize;
            this.quadSizeX = quadSizeX;
        }
    }

    /**
     * Horizontal data for one output column: outX is an offset within an output row and sourceX an
     * offset within a source row.
     */
    private static final class XParams {
        public final int outX;
        public final int sourceX;
        public final double xRatio;
        public final float leftRatio;
        public final float rightRatio;

        public XParams(final int outX, final int sourceX, final double xRatio, final float leftRatio, final float rightRatio) {
            this.outX = outX;
            this.sourceX = sourceX;
            this.xRatio = xRatio;
            this.leftRatio = leftRatio;
            this.rightRatio = rightRatio;
        }
    }

    /**
     * Holds the row range and chunking for one renderSection pass: yStep is the distance between
     * task start rows and ySize the rows one task renders.
     */
    private static final class YParams {
        public final int yStart;
        public final int yEnd;
        public final int ySize;
        public final int yStep;
        public final Vector2i sourceSize;
        public final Vector2i renderSize;
        public final Vector2d quadSize;

        public YParams(final int yStart, final int yEnd, final int ySize, final int yStep, final Vector2i sourceSize, final Vector2i renderSize, final Vector2d quadSize) {
            this.yStart = yStart;
            this.yEnd = yEnd;
            this.ySize = ySize;
            this.yStep = yStep;
            this.sourceSize = sourceSize;
            this.renderSize = renderSize;
            this.quadSize = quadSize;
        }
    }

    /**
     * One of the four samples: an index into sourcePixels and its blend weight.
     */
    private static final class Quad {
        int index;
        float ratio;
    }

    /**
     * Blends four source pixels into one output pixel, keeping per-pixel state in its quads and
     * colour sums.
     */
    private static final class CalculatePixel {
        private final Vector2i sourceSize;
        private final int[] sourcePixels;
        private final int[] renderPixels;
        private final boolean clampQuads;
        public final Quad quad1 = new Quad();
        public final Quad quad2 = new Quad();
        public final Quad quad3 = new Quad();
        public final Quad quad4 = new Quad();
        private float mAlpha;
        private float mRed;
        private float mGreen;
        private float mBlue;

        public CalculatePixel(final Vector2i sourceSize, final int[] sourcePixels, final int[] renderPixels, final boolean clampQuads) {
            this.sourceSize = sourceSize;
            this.sourcePixels = sourcePixels;
            this.renderPixels = renderPixels;
            this.clampQuads = clampQuads;
        }

        /**
         * originIndex is the source pixel under the output pixel and outX the absolute index into
         * renderPixels. Steps run in order: indices, then clamping (which adjusts them), then
         * weights, then a reset of the sums before accumulating.
         */
        public final void call(final int originIndex, final int outX, final double xRatio, final float leftRatio, final float rightRatio, final double yRatio, final float upperRatio, final float lowerRatio) {
            // Determine quad index
            calculateQuadIndices(yRatio, xRatio, originIndex, sourceSize);
            if (clampQuads) {
                // The left quads lie one column left of the origin when xRatio < 0.5, else on it;
                // the right quads one column further.
                final int leftX = originIndex % sourceSize.x - (xRatio < 0.5 ? 1 : 0);
                // E.g. origin column 0 with xRatio 0.25 gives leftX -1, so quad1 and quad3 move
                // two columns right to column 1 while quad2 and quad4 stay on column 0.
                clampQuad(quad1, leftX);
                clampQuad(quad2, leftX + 1);
                clampQuad(quad3, leftX);
                clampQuad(quad4, leftX + 1);
            }

            // Calculate quad ratios
            quad1.ratio = leftRatio * upperRatio;
            quad2.ratio = rightRatio * upperRatio;
            quad3.ratio = leftRatio * lowerRatio;
            quad4.ratio = rightRatio * lowerRatio;

            // Reset colours
            mAlpha = mRed = mGreen = mBlue = 0;

            // Accumulate colours
            addRgb(quad1);
            addRgb(quad2);
            addRgb(quad3);
            addRgb(quad4);

            // Set new colour
            final int colour = Color.argb((int) mAlpha, (int) mRed, (int) mGreen, (int) mBlue);
            // The four weights sum to 1, so each channel packed above stays within 0..255 up to
            // float rounding; the casts truncate, e.g. 127.9 becomes 127.
            renderPixels[outX] = colour;
        }

        private final void addRgb(final Quad quad) {
            // Alpha is weighted and summed the same way as the three colour channels.
            final int colour = sourcePixels[quad.index];
            mAlpha += Color.alpha(colour) * quad.ratio;
            mRed += Color.red(colour) * quad.ratio;
            mGreen += Color.green(colour) * quad.ratio;
            mBlue += Color.blue(colour) * quad.ratio;
        }

        /**
         * Picks the 2x2 source block around the output pixel. The upper pair is the row above the
         * origin when yRatio < 0.5, else the origin's row; the left pair is the column left of the
         * origin when xRatio < 0.5, else the origin's column. quad1 to quad4 are upper-left,
         * upper-right, lower-left and lower-right. At the source's edges, indices can leave the
         * array or wrap into a neighbouring row; clampQuad moves them back when clamping is on.
         */
        public final void calculateQuadIndices(final double yRatio, final double xRatio, final int originIndex, final Vector2i sourceSize) {
            if (yRatio < 0.5) {
                if (xRatio < 0.5) {
                    quad2.index = originIndex - sourceSize.x;
                    quad1.index = quad2.index - 1;
                    quad3.index = originIndex - 1;
                    quad4.index = originIndex;
                } else {
                    quad1.index = originIndex - sourceSize.x;
                    quad2.index = quad1.index + 1;
                    quad3.index = originIndex;
                    quad4.index = originIndex + 1;
                }
            } else {
                if (xRatio < 0.5) {
                    quad1.index = originIndex - 1;
                    quad2.index = originIndex;
                    quad4.index = originIndex + sourceSize.x;
                    quad3.index = quad4.index - 1;
                } else {
                    quad1.index = originIndex;
                    quad2.index = originIndex + 1;
                    quad3.index = originIndex + sourceSize.x;
                    quad4.index = quad3.index + 1;
                }
            }
        }

        /**
         * An index that falls off the array is moved back two rows. A column x left or right of
         * the source moves it two columns. The sample is then taken from the opposite side of the
         * origin.
         */
        private final void clampQuad(final Quad quad, final int x) {
            // Example for width 10: column -1 at index 19 becomes 21 (column 1, same row); an
            // index of -9 (row -1, column 1) becomes 11 (row 1).
            if (x < 0)
                quad.index += 2;
            else if (x >= sourceSize.x)
                quad.index -= 2;

            if (quad.index < 0)
                quad.index += sourceSize.x * 2;
            else if (quad.index >= sourcePixels.length)
                quad.index -= sourceSize.x * 2;
        }
    }

    private static final List<XParams> createXLoopParams(int startX, int endX, final int destSizeX, final int sourceSizeX, final double quadSizeX) {
        return Numbers.range(startX, endX).map(new XParamsMapper(sourceSizeX, destSizeX, quadSizeX)).toList();
    }

    /**
     * For each output row from yStart to yEnd, derives the source row yA and vertical weights as
     * XParamsMapper does for columns. It then calls pixel for each precomputed column.
     */
    private static final void loops(final List<XParams> xLoopParams, final YParams yParams, final int yStart, final int yEnd, final CalculatePixel pixel) throws InterruptedException {
        double yRatio;
        int yA;
        float upperRatio;
        float lowerRatio;

        for (final Number yLoop : Numbers.range(yStart, yEnd)) {
            final int outY = yLoop.intValue();
            // Integer division floors: height 10 to 40 maps output row 6 to source row 1. yRatio
            // is (6 - 4) / 4 = 0.5, giving upper weight 1.0 on row 1 and lower weight 0.0 on row
            // 2.
            yA = (((outY * yParams.sourceSize.y) / yParams.renderSize.y));
            yRatio = (outY - (yA * yParams.quadSize.y)) / yParams.quadSize.y;
            if (yRatio < 0.5) {
                lowerRatio = 0.5F + (float) yRatio;
                upperRatio = 1 - lowerRatio;
            } else {
                upperRatio = 1.5F - (float) yRatio;
                lowerRatio = 1 - upperRatio;
            }

            // Row starts in the flat row-major arrays: output rows are renderSize.x wide and
            // source rows sourceSize.x wide.
            final int destRowIndex = (outY * yParams.renderSize.x);
            final int originRowIndex = (yA * yParams.sourceSize.x);

            for (final XParams xParams : xLoopParams) {
                pixel.call(originRowIndex + xParams.sourceX, destRowIndex + xParams.outX, xParams.xRatio, xParams.leftRatio, xParams.rightRatio, yRatio, upperRatio, lowerRatio);
            }

            // Abort if interrupted
            if (Thread.interrupted()) {
                ScaleRenderFixedBlur.log.w("Thread interrupted: render fixed blur.");
                // Thread.interrupted has cleared the flag; the exception carries the cancellation
                // out through RowSectionTask.call, and later rows stay unwritten.
                throw new InterruptedException();
            }
        }
    }

}
