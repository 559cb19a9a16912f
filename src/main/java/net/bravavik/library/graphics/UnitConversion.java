/*
 * Converts between pixels and scale-independent pixels using a context's display scaledDensity,
 * and multiplies or divides sizes by a Configuration's fontScale.
 */
package net.bravavik.library.graphics;

import android.content.Context;
import android.content.res.Configuration;

public enum UnitConversion {
    ;

    public interface IPixelSpConverter {
        float pixelsToSp(float pixels);

        float spToPixels(float sp);
    }

    /**
     * Captures scaledDensity once, so later changes to the display metrics are not seen; at 2.0,
     * 14 sp is 28 px and 28 px is 14 sp.
     */
    static class ScaledDensityConverter implements IPixelSpConverter {
        private final float scaledDensity;

        @Override
        public float pixelsToSp(final float pixels) {
            return pixels / scaledDensity;
        }

        @Override
        public float spToPixels(final float sp) {
            return sp * scaledDensity;
        }

        ScaledDensityConverter(final float scaledDensity) {
            this.scaledDensity = scaledDensity;
        }
    }

    public static IPixelSpConverter createPixelSpConverter(final Context context) {
        final float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        return new ScaledDensityConverter(scaledDensity);
    }

    public static float scaleFontSize(final float value, final Configuration configuration) {
        return value * configuration.fontScale;
    }

    public static float unscaleFontSize(final float value, final Configuration configuration) {
        // A fontScale of 0 gives an infinite factor rather than an exception, since this is float
        // division.
        final float fontScaleAdjust = 1 / configuration.fontScale;
        return value * fontScaleAdjust;
    }
}
