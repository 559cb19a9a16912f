package net.bravavik.library.graphics;

import io.github.stanio.xbrz.Xbrz;

/**
 * The xBRZ pixel-art scaler, handed on to the xbrz-core library.
 */
public final class xBRZ {

	/** The scale factors the scaler supports, 2 to 6. */
	public enum ScaleSize {
		Times2(2), Times3(3), Times4(4), Times5(5), Times6(6);

		public final int size;

		ScaleSize(final int size) {
			this.size = size;
		}

		/** Throws IllegalArgumentException for a factor outside 2 to 6. */
		public static ScaleSize from(final int scalar) {
			for (final ScaleSize scaleSize : values()) {
				if (scaleSize.size == scalar) {
					return scaleSize;
				}
			}
			throw new IllegalArgumentException("Unsupported xBRZ scale: " + scalar);
		}
	}

	/** The scaler's tuning, at the library's defaults. */
	public static final class ScalerCfg {
		final Xbrz.ScalerCfg cfg = new Xbrz.ScalerCfg();
	}

	/**
	 * Scales the ARGB source into the target, which holds size * size pixels per source pixel,
	 * and keeps the target rows that come from source rows yFirst up to (not including) yLast.
	 */
	public void scaleImage(final ScaleSize scaleSize, final int[] src, final int[] trg, final int srcWidth, final int srcHeight,
			final ScalerCfg cfg, final int yFirst, final int yLast) {
		final int[] scaled = new Xbrz(scaleSize.size, false, cfg.cfg).scaleImage(src, null, srcWidth, srcHeight);
		final int first = Math.max(0, yFirst);
		final int last = Math.min(srcHeight, yLast);
		if (last > first) {
			final int rowLength = srcWidth * scaleSize.size * scaleSize.size;
			System.arraycopy(scaled, first * rowLength, trg, first * rowLength, (last - first) * rowLength);
		}
	}
}
