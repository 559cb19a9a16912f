/*
 * Converts between packed ARGB ints and HSV or per-channel forms using Android's Color helpers.
 * The static facade routes HSV work through one shared Tools instance, whose three-float scratch
 * array each conversion overwrites, so each such call locks that instance. ARGB and HSV are
 * mutable value holders that convert back through the same path.
 */
package net.bravavik.library.graphics;

import android.graphics.Color;

import java.util.Random;

import net.bravavik.library.Maths;

/**
 * An enum with no constants cannot be instantiated, so it only holds static methods and nested
 * types.
 */
public enum Colour { ;

    /**
     * Code that touches this instance's array must hold its monitor, as the HSV class does.
     */
    private static Tools staticTools = new Tools();
    
    public final static int fromRgb(int r, int g, int b) {
        return Color.rgb(r, g, b);
    }
    
    public final static int fromArgb(int a, int r, int g, int b) {
        return Color.argb(a, r, g, b);
    }
    
    public final static int fromArgb(ARGB argb) {
        return fromArgb(argb.alpha, argb.red, argb.green, argb.blue);
    }
    
    public final static int fromHsv(float h, float s, float v) {
        synchronized (staticTools) {
            return staticTools.fromHsv(h, s, v); 
        }
    }
    
    public final static int fromHsvIntegral(int hindex, int hcount, int vindex, int vcount) {
        synchronized (staticTools) {
            return staticTools.fromHsvIntegral(hindex, hcount, vindex, vcount); 
        }
    }
    
    public final static HSV toHsv(int color) {
        synchronized (staticTools) {
            return staticTools.toHsv(color); 
        }
    }
    
    public final static HSV toHsv(int color, boolean justValue) {
        synchronized (staticTools) {
            return staticTools.toHsv(color, justValue); 
        }
    }
    
    public final static ARGB toArgb(int color) {
        return new ARGB(color);
    }
    
    public final static ARGB toArgb(int a, int r, int g, int b) {
        return new ARGB(a, r, g, b);
    }

    public final static int randomHue(float s, float v) {
        synchronized (staticTools) {
            return staticTools.randomHue(s, v);
        }
    }
    
    public final static int rotateHue(int color, float amount) {
        synchronized (staticTools) {
            return staticTools.rotateHue(color, amount);
        }
    }
    
    /**
     * Fields are stored as given, without range checks, and toInt packs them back.
     */
    public final static class ARGB {
        
        public int alpha, red, green, blue;
        
        public ARGB(int color) {
            alpha = Color.alpha(color);
            red = Color.red(color);
            green = Color.green(color);
            blue = Color.blue(color);
        }
        
        public ARGB(int a, int r, int g, int b) {
            alpha = a;
            red = r;
            green = g;
            blue = b;
        }
        
        public ARGB(int r, int g, int b) {
            this(255, r, g, b);
        }
        
        /**
         * Packs the HSV into an int first and then splits it, so the channels come out as 0-255
         * integers.
         */
        public ARGB(HSV hsv) {
            this(hsv.toInt());
        }
        
        public final int toInt() {
            return Colour.fromArgb(alpha, red, green, blue);
        }
        
    }
    
    /**
     * Every method reuses the mHSV array, so concurrent callers of one instance must synchronize,
     * as the static facade does.
     */
    public final static class Tools {

        private final Random random = new Random();
        
        private float[] mHSV = new float[3];

        public final int fromHsv(float h, float s, float v) {
            mHSV[0] = h;
            mHSV[1] = s;
            mHSV[2] = v;
            return Color.HSVToColor(mHSV); 
        }
        
        /**
         * hindex 0 gives grey: saturation 0 makes the leftover hue irrelevant and value runs
         * vindex/(vcount-1), so vcount 5 gives 0, 0.25 up to 1. Any other hindex picks hue
         * (hindex-1)*360/hcount, so hcount 6 and hindex 3 give 120. With middle = vcount/2, which
         * is 2 for vcount 5, vindex 0 and 1 give full saturation at value 0.5 and 1.0. vindex 2 to
         * 4 keep value 1 and drop saturation from 1.0 through 2/3 to 1/3.
         */
        public final int fromHsvIntegral(int hindex, int hcount, int vindex, int vcount) {
            int result;
            if (hindex == 0) {
                mHSV[1] = 0.0f;
                mHSV[2] = (float)vindex / (vcount - 1);
                result = Color.HSVToColor(mHSV);
            } else {
                mHSV[0] = (hindex - 1) * (360.0f / hcount);
                int middle = (vcount / 2);
                if (vindex < middle) {
                    mHSV[1] = 1.0f;
                    mHSV[2] = ((float)(vindex + 1) / middle);
                    result = Color.HSVToColor(mHSV);
                } else {
                    mHSV[1] = (float)(vcount - vindex) / (middle + 1);
                    mHSV[2] = 1;
                    result = Color.HSVToColor(mHSV);
                }
            }
            return result;
        }

        public final HSV toHsv(int color) {
            Color.colorToHSV(color, mHSV);
            return new HSV(
                Color.alpha(color),
                mHSV[0], 
                mHSV[1], 
                mHSV[2]);
        }
        
        /**
         * With justValue false, alpha comes from the colour; with true it is the constructor
         * default 255, whatever the colour's alpha.
         */
        public final HSV toHsv(int color, boolean justValue) {
            if (!justValue)
                return toHsv(color);
            else {
                Color.colorToHSV(color, mHSV);
                return new HSV(
                    mHSV[0], 
                    mHSV[1], 
                    mHSV[2]);
            }
        }
        
        /**
         * OR-ing full alpha over a random 24-bit RGB value gives an opaque colour.
         */
        public final int random() {
            return 0xFF000000 | random.nextInt(0x1000000);
        }
        
        public final int randomHue(float s, float v) {
            return fromHsv(
                random.nextFloat() *  360f, 
                s, 
                v);
        }
        
        public final int rotateHue(int color, float amount) {
            amount = Maths.wrapDegrees(amount);
            Color.colorToHSV(color, mHSV);
            // Adding and then taking % 360 keeps non-negative sums inside the hue range, so 300
            // plus 90 gives 30.
            mHSV[0] = (mHSV[0] + amount) % 360f;
            return Color.HSVToColor(mHSV);
        }
        
        public final int varyValue(int color, float amount) {
            Color.colorToHSV(color, mHSV);
            mHSV[2] += amount;
            return Color.HSVToColor(mHSV);
        }
        
    }
    
    public final static class HSV {
        
        public int alpha;
        public float hue, saturation, value;
        
        public HSV(int a, float h, float s, float v) {
            this.alpha = a;
            this.hue = h;
            this.saturation = s;
            this.value = v;
        }
        
        public HSV(float h, float s, float v) {
            this(255, h, s, v);
        }
        
        /**
         * Locks the shared Tools because its scratch array receives the conversion result before
         * it is copied into these fields.
         */
        public HSV(ARGB argb) {
            this.alpha = argb.alpha;
            synchronized (staticTools) {
                Color.RGBToHSV(argb.red, argb.green, argb.blue, staticTools.mHSV);
                this.hue = staticTools.mHSV[0];
                this.saturation = staticTools.mHSV[1];
                this.value = staticTools.mHSV[2];
            }
        }
        
        public final int toInt() {
            synchronized (staticTools) {
                return staticTools.fromHsv(hue, saturation, value);
            }
        }
        
    }
    
}
