/*
 * Converts pixel data between packed ARGB int arrays, Android Bitmaps and image files or streams,
 * draws lines and squares, and fills buffers with random, mottled or checkered patterns. Buffers
 * are row-major, one int per pixel at index x + y * width, and their sizes are passed separately
 * as Vector2i. Line drawing can write a colour straight into a buffer, or it can hand each point
 * to a Proc1 callback as an XY, as square and straight-line drawing do. Those XY objects are
 * static scratch fields shared by every call, so the callback gets the same mutable instance each
 * time. Bitmaps serve as the go-between for scaling, decoding and encoding.
 */
package net.bravavik.library.graphics;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.googlecode.totallylazy.numbers.Numbers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;

import net.bravavik.library.functional.Proc1;
import net.bravavik.library.geometry.Vector2i;
import net.bravavik.library.logging.Logs;
import net.bravavik.library.logging.LogsContext;
import net.bravavik.library.outtypes.Out;

/**
 * An enum with no constants holds static helpers and can never be instantiated.
 */
public enum Pixels {
	;

	private static final Logs log = new Logs(new PixelsLogContext());

	/**
	 * Every pixel starts as 0, fully transparent black in ARGB; a negative product throws
	 * NegativeArraySizeException.
	 */
	public static final int[] createPixelBuffer(int width, int height) {
		final int numPixels = width * height;
		return new int[numPixels];
	}

	public static final int[] createPixelBuffer(Vector2i size) {
		return createPixelBuffer(size.x, size.y);
	}

	/**
	 * Copies a srcSize.x by srcSize.y block, read with a row stride of srcSize.x, into the
	 * top-left corner of destBmp; Android requires that bitmap to be mutable and at least that
	 * large.
	 */
	public static final void blit(Bitmap destBmp, int[] srcPixels, Vector2i srcSize) {
		log.d("Blit pixels to bitmap.");
		destBmp.setPixels(srcPixels, 0, srcSize.x, 0, 0, srcSize.x, srcSize.y);
	}

	public static final int[] fromBitmap(Bitmap srcBmp) {
		final int width = srcBmp.getWidth();
		final int height = srcBmp.getHeight();
		int[] pixels = createPixelBuffer(width, height);
		// A stride equal to the width packs rows with no gaps, giving index x + y * width.
		srcBmp.getPixels(pixels, 0, width, 0, 0, width, height);
		return pixels;
	}

	public static final Bitmap toBitmap(int[] srcPixels, Vector2i srcSize) {
		// Bitmap.createBitmap from an int array returns an immutable bitmap, so the result cannot
		// be the target of blit.
		return Bitmap.createBitmap(srcPixels, srcSize.x, srcSize.y, Bitmap.Config.ARGB_8888);
	}

	public static final void scaledCopy(int[] srcPixels, Vector2i srcSize, int[] dstPixels, Vector2i dstSize) {
		// Equal sizes skip the bitmap round trip; the copy length comes from dstPixels, so
		// srcPixels must be at least as long.
		if (srcSize.equals(dstSize)) {
			log.d("Bitmap is same size, just copying.");
			System.arraycopy(srcPixels, 0, dstPixels, 0, dstPixels.length);
		} else {
			Bitmap srcBmp = Bitmap.createBitmap(srcPixels, srcSize.x, srcSize.y, Bitmap.Config.ARGB_8888);
			// The true flag turns on filtering; the result is read back with stride dstSize.x, so
			// dstPixels needs dstSize.x * dstSize.y ints.
			Bitmap dstBmp = Bitmap.createScaledBitmap(srcBmp, dstSize.x, dstSize.y, true);
			dstBmp.getPixels(dstPixels, 0, dstSize.x, 0, 0, dstSize.x, dstSize.y);
		}
	}

	/**
	 * Scratch points reused by every drawLine call: pos1 walks the line and pos2 carries the extra
	 * points of brush size 2.
	 */
	private static final XY _drawLinePos1 = new XY();
	private static final XY _drawLinePos2 = new XY();

	/**
	 * Walks from v1 to v2 inclusive with an integer error term, one step per unit of the longer
	 * axis, stamping a brush at each point. Tracing (0,0) to (4,2): longest 4, shortest 2,
	 * fraction starts at 2 and the points are (0,0), (1,1), (2,1), (3,2), (4,2). Equal endpoints
	 * draw one point.
	 */
	public static final void drawLine(Vector2i v1, Vector2i v2, int brushSize, Proc1<XY> drawXY) {
		XY pos1 = _drawLinePos1;
		XY pos2 = _drawLinePos2;
		pos1.x = v1.x;
		pos1.y = v1.y;
		int width  = v2.x - pos1.x;
		int height = v2.y - pos1.y;
		int x_inc  = 0;
		int y_inc  = 0;
		int x_inc2 = 0;
		int y_inc2 = 0;
		// x_inc and y_inc form the diagonal step taken when the error term overflows; x_inc2 and
		// y_inc2 form the straight step along the major axis, set here for an x-major line.
		if (width  < 0) x_inc  = -1;
		else if (width  > 0) x_inc  = +1;
		if (height < 0) y_inc  = -1;
		else if (height > 0) y_inc  = +1;
		if (width  < 0) x_inc2 = -1;
		else if (width  > 0) x_inc2 = +1;
		int longestStepCount  = Math.abs(width);
		int shortestStepCount = Math.abs(height);
		// For steep lines, and for exact diagonals where the counts tie, y becomes the major axis
		// and the straight step moves only in y.
		if (longestStepCount <= shortestStepCount) {
			int temp;
			temp = longestStepCount;
			longestStepCount = shortestStepCount;
			shortestStepCount = temp;
			if (height < 0) y_inc2 = -1;
			else if (height > 0) y_inc2 = +1;
			x_inc2 = 0;
		}
		// Starting the error at half the major count centres the minor-axis steps along the line.
		int fraction = longestStepCount >> 1;
		for (int i = 0; i <= longestStepCount; i++) {
			// Brush 1 is one pixel, 2 adds the pixels left of and above it, 3 a 3x3 square, and
			// any other value, zero and negatives included, a 5x5 square with three-pixel caps one
			// step out on each side.
			switch (brushSize) {
				case 1: {
					drawXY.__(pos1);
					break;
				}
				case 2: {
					drawXY.__(pos1);
					// Add extra
					pos2.x = pos1.x - 1;
					pos2.y = pos1.y    ;
					drawXY.__(pos2);
					pos2.x = pos1.x    ;
					pos2.y = pos1.y - 1;
					drawXY.__(pos2);
					break;
				}
				case 3: {
					fillSquare(pos1.x, pos1.y, 2, drawXY);
					break;
				}
				default: {
					fillSquare(pos1.x, pos1.y, 3, drawXY);
					// Add extra... this is hacky.
					drawHorizontalLine(pos1.x - 1, pos1.y - 3, 3, drawXY);
					drawHorizontalLine(pos1.x - 1, pos1.y + 3, 3, drawXY);
					drawVerticalLine  (pos1.x - 3, pos1.y - 1, 3, drawXY);
					drawVerticalLine  (pos1.x + 3, pos1.y - 1, 3, drawXY);
					break;
				}
			}
			// Update loop for drawing.
			fraction += shortestStepCount;
			if (fraction >= longestStepCount) {
				fraction -= longestStepCount;
				pos1.x += x_inc;
				pos1.y += y_inc;
			} else {
				pos1.x += x_inc2;
				pos1.y += y_inc2;
			}
		}
	}

	/**
	 * Shared by both straight-line helpers; the default brush calls them while pos1 lives in a
	 * different field, so the line walk is not disturbed.
	 */
	private static final XY _drawVertiHoriLine = new XY();

	/**
	 * Visits length points from x1 to x1 + length - 1; a zero or negative length visits none.
	 */
	public static final void drawHorizontalLine(int x1, int y1, int length, Proc1<XY> drawXY) {
		final int x2 = x1 + length;
		XY pos = _drawVertiHoriLine;
		pos.y = y1;
		pos.x = x1;
		while (pos.x < x2) {
			drawXY.__(pos);
			pos.x++;
		}
	}

	/**
	 * Visits length points from y1 to y1 + length - 1 along increasing y; a zero or negative
	 * length visits none.
	 */
	public static final void drawVerticalLine(int x1, int y1, int length, Proc1<XY> drawXY) {
		final int y2 = y1 + length;
		XY pos = _drawVertiHoriLine;
		pos.x = x1;
		pos.y = y1;
		while (pos.y < y2) {
			drawXY.__(pos);
			pos.y++;
		}
	}

	/**
	 * Same stepping as the callback version, but writes colour straight into the buffer with no
	 * clipping: an x outside 0..width-1 lands in a neighbouring row, and an index past either end
	 * throws ArrayIndexOutOfBoundsException.
	 */
	public static final void drawLine(int[] pixels, int width, Vector2i v1, Vector2i v2, int colour) {
		int x1 = v1.x;
		int y1 = v1.y;
		int x2 = v2.x;
		int y2 = v2.y;
		// Bresenham's line algorithm.
		int width2  = x2 - x1;
		int height2 = y2 - y1;
		int x_inc  = 0;
		int y_inc  = 0;
		int x_inc2 = 0;
		int y_inc2 = 0;
		if (width2  < 0) x_inc  = -1;
		else if (width2  > 0) x_inc  = +1;
		if (height2 < 0) y_inc  = -1;
		else if (height2 > 0) y_inc  = +1;
		if (width2  < 0) x_inc2 = -1;
		else if (width2  > 0) x_inc2 = +1;
		int longestStepCount  = Math.abs(width2);
		int shortestStepCount = Math.abs(height2);
		if (longestStepCount <= shortestStepCount) {
			int temp;
			temp = longestStepCount;
			longestStepCount = shortestStepCount;
			shortestStepCount = temp;
			if (height2 < 0) y_inc2 = -1;
			else if (height2 > 0) y_inc2 = +1;
			x_inc2 = 0;
		}
		int fraction = longestStepCount >> 1;
		for (int i = 0; i <= longestStepCount; i++) {
			int pos = x1 + y1 * width;
			pixels[pos] = colour;
			// Update loop for drawing.
			fraction += shortestStepCount;
			if (fraction >= longestStepCount) {
				fraction -= longestStepCount;
				x1 += x_inc;
				y1 += y_inc;
			} else {
				x1 += x_inc2;
				y1 += y_inc2;
			}
		}
	}

	private static final XY _fillSquarePos = new XY();

	/**
	 * Visits rows and columns from the centre minus halfSize to the centre plus size - 1, where
	 * halfSize is (size + 1) / 2. Size 2 gives a 3x3 block centred on (x, y); size 3 gives a 5x5
	 * block from x - 2 to x + 2.
	 */
	public static final void fillSquare(int x, int y, int size, Proc1<XY> drawXY) {
		int halfSize = (size + 1) / 2;
		int yEnd = y + size;
		int xStart = x - halfSize;
		int xEnd   = x + size;
		XY pos = _fillSquarePos;
		pos.y = y - halfSize;
		while (pos.y < yEnd) {
			pos.x = xStart;
			while (pos.x < xEnd) {
				drawXY.__(pos);
				pos.x++;
			}
			pos.y++;
		}
	}

	/**
	 * Create a simple pattern of random pixels.
	 *
	 * @param pixels The pixel buffer to randomly fill.
	 */
	public static final void createRandomPattern(int[] pixels) {
		log.d("Create random backdrop pattern");
		final Random rand = new Random();
		// The range runs from 0 to pixels.length - 1, one step per pixel.
		for (Number offset : Numbers.range(0, pixels.length - 1)) {
			// Forcing the top byte to 0xFF makes each pixel opaque; the low 24 random bits give
			// red, green and blue.
			pixels[offset.intValue()] = (0xFF << 24) | rand.nextInt();
		}
	}

	/**
	 * Create a mottled pattern of randomly picked and varied colours.
	 *
	 * @param pixels The pixel buffer to randomly fill.
	 * @param light The brighter colour.
	 * @param dark The darker colour.
	 * @param lite The third colour.
	 * @param contrast The chance of a pixel keeping its colour unvaried.
	 * @param regions The amount by which a colour is varied.
	 */
	public static final void createMottledPattern(int[] pixels, final int light,
	final int dark, final int lite, final float contrast, final float regions)
	throws InterruptedException {
		log.d("Create mottled backdrop pattern");

		final float varianceMaximum  =  regions * 2;
		final Random rand = new Random();
		final Colour.Tools tools = new Colour.Tools();
		for (final Number number : Numbers.range(0, pixels.length - 1)) {
			final int offset = number.intValue();

			int colour;

			final float rndFloat = rand.nextFloat();
			// One uniform float picks light above 0.7, dark above 0.3 and lite otherwise: about
			// 30%, 40% and 30% of pixels.
			if (rndFloat > 0.7F) {
				// Boost colour
				colour = light;
			} else
			if (rndFloat > 0.3F) {
				colour = dark ;
			} else {
				colour = lite ;
				// Interruption is polled only on the lite branch; Thread.interrupted clears the
				// flag, and pixels already written keep their values.
				if (Thread.interrupted()) {
					log.w("Thread interrupted: create mottled pattern.");
					throw new InterruptedException();
				}
			}
			pixels[offset] = colourOrVariance(colour, rand, varianceMaximum, regions, contrast, tools);
		}
	}

	private static final int colourOrVariance(final int colour, final Random rand,
	final float varianceMaximum, final float regions, final float contrast, final Colour.Tools tools) {
		// A varied pixel gets an amount of rand * regions - 2 * regions, which lies between -2 *
		// regions and -regions; with regions 0.1 that is -0.2 up to -0.1.
		return rand.nextFloat() < contrast ? colour : tools.varyValue(colour, rand.nextFloat() * regions - varianceMaximum);
	}

	/**
	 * Create a simple pattern of non-random pixels.
	 *
	 * @param pixels The pixel buffer to fill.
	 * @param texSize The size of the pixel buffer.
	 * @param light The brighter color.
	 * @param dark The darker color.
	 */
	public static final void createCheckeredPattern(int[] pixels, Vector2i texSize, int light, int dark)
	throws InterruptedException {
		log.d("Create checkered backdrop pattern");
		// Pass 0 writes light on even columns of even rows and odd columns of odd rows; pass 1
		// writes dark on the rest. For a 4x2 texture, pass 0 sets (0,0), (2,0), (1,1), (3,1) and
		// pass 1 sets (1,0), (3,0), (0,1), (2,1).
		for (Number number : Numbers.range(0, 1)) {
			final int n = number.intValue();
			final int initialColour;
			final int initialHole;
			if (n == 0) {
				initialColour = light;
				initialHole   =  1   ;
			} else {
				initialColour = dark ;
				initialHole   = -1   ;
			}
			// Each step covers a row pair: pos1 sits on the even row and pos2 on the row below,
			// shifted by initialHole. With an odd height the last row is never written.
			for (Number yNumber : Numbers.range(0, texSize.y - 2, 2)) {
				final int yi = yNumber.intValue() * texSize.x;
				for (Number xNumber : Numbers.range(n, texSize.x - 1, 2)) {
					final int x = xNumber.intValue();
					final int pos1 = yi + x;
					final int pos2 = yi + x + texSize.x + initialHole;
					pixels[pos1] = initialColour;
					pixels[pos2] = initialColour;
				}
				// Polled once per row pair; rows already written remain.
				if (Thread.interrupted()) {
					log.w("Thread interrupted: create checkered pattern.");
					throw new InterruptedException();
				}
			}
		}
	}

	public static final int[] loadImageFromFile(File file, Out<Vector2i> bmpSize)
		throws FileNotFoundException
	{
		// The stream is closed whether or not decoding succeeds. FileNotFoundException is an
		// IOException and is caught here, but sneakyThrow rethrows the same object, so callers
		// still see a FileNotFoundException.
		try (InputStream stream = new FileInputStream(file)) {
			return loadImageFromStream(stream, bmpSize);
		} catch (IOException ex) {
			throw Pixels.<RuntimeException>sneakyThrow(ex);
		}
	}

	public static final int[] loadImageFromStream(InputStream bitmapStream, Out<Vector2i> size) {
		// decodeStream returns null for data it cannot decode; then so does this, and size is
		// left unset.
		Bitmap bitmap = BitmapFactory.decodeStream(bitmapStream);
		if (bitmap == null) {
			return null;
		}
		final Vector2i bmpSize = new Vector2i(bitmap.getWidth(), bitmap.getHeight());
		// Size is set only after the pixels are read, so callers see it only on success.
		final int[] pixels = new int[bmpSize.area()];
		bitmap.getPixels(pixels, 0, bmpSize.x, 0, 0, bmpSize.x, bmpSize.y);
		size.setValue(bmpSize);
		return pixels;
	}

	public static final boolean loadImageFromStream(final int[] pixels, final Vector2i size, final InputStream bitmapStream) {
		if (bitmapStream == null) {
			return false;
		}
		final Bitmap bmp = BitmapFactory.decodeStream(bitmapStream);
		// On data that can't be decoded or a size mismatch, pixels is left untouched.
		if (bmp == null || bmp.getWidth() != size.x || bmp.getHeight() != size.y) {
			return false ; 
		}
		// pixels must hold at least size.x * size.y ints and is overwritten row by row with stride
		// size.x.
		bmp.getPixels(pixels, 0, size.x, 0, 0, size.x, size.y);
		return true;
	}

	public static final boolean saveImageToFile(final int[] pixels, final Vector2i size,
	final File file, final Bitmap.CompressFormat compressForm) throws FileNotFoundException {
		// Opening creates or truncates the file before compressing, so a failed compress leaves it
		// empty or partial; the result is compress's own boolean.
		try (final OutputStream strm = new FileOutputStream(file)) {
			return saveImageToStream(pixels, size, strm, compressForm);
		} catch (final IOException e) {
			throw Pixels.<RuntimeException>sneakyThrow(e);
		}
	}

	public static final boolean saveImageToStream(
		final int[] pixels,
		final Vector2i size,
		final OutputStream bitmapStream,
		final Bitmap.CompressFormat compressForm
	) {
		if (bitmapStream == null) return false;
		Bitmap bmp = Bitmap.createBitmap(pixels, size.x, size.y, Bitmap.Config.ARGB_8888);
		// Quality 0 is passed: PNG ignores it, while lossy formats such as JPEG get their lowest
		// quality. The caller still owns and closes the stream.
		return bmp.compress(compressForm, 0, bitmapStream);
	}

	public static final boolean saveImageToStream(
		final Bitmap bitmap,
		final OutputStream bitmapStream,
		final Bitmap.CompressFormat compressForm
	) {
		if (bitmapStream == null) return false;
		// Same quality 0 as the array version, and the stream is left open.
		return bitmap.compress(compressForm, 0, bitmapStream);
	}

	// Rethrows a checked exception without declaring it.
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// T is inferred as RuntimeException at each call, so no throws clause is needed, and the
		// erased cast lets the original exception propagate unchanged. The return type only lets
		// callers write throw before the call; it never returns.
		throw (T) thrown;
	}

	/**
	 * Each drawing method reuses one static instance, so a callback that keeps coordinates must
	 * copy x and y.
	 */
	public static class XY {
		public int x;
		public int y;
	}

	// Logging context for this class.
	static class PixelsLogContext extends LogsContext {
	}

}
