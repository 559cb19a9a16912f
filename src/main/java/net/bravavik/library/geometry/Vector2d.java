/*
 * Immutable double-precision 2D vector: every arithmetic method returns a new instance and never
 * changes the receiver. Overloads accept a Vector2i, whose int components widen to double, so the
 * two vector types mix freely. Lengths and distances go through Android's PointF after narrowing
 * to float.
 */
package net.bravavik.library.geometry;

import android.graphics.PointF;

import java.util.Random;

import net.bravavik.library.outtypes.Out;

/**
 * strictfp forces strict IEEE 754 evaluation, so floating-point results match across platforms.
 */
public final strictfp class Vector2d {
    
    public final double x, y;

    private static final Random random = 
        new Random();
    
    /**
     * The float literals widen to double exactly, so this equals (0,0).
     */
    public final static Vector2d zero = new Vector2d(0.0f, 0.0f);

    public final static Vector2d one = new Vector2d(1.0f, 1.0f);
    
    public final static Vector2d infinite = new Vector2d(Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY);
    
    /**
     * nextDouble is in [0,1), so for positive maxima each component lies in [0, max); a negative
     * maximum gives the mirrored range.
     */
    public final static Vector2d random(double maxX, double maxY) {
        return new Vector2d(
            random.nextDouble() * maxX, 
            random.nextDouble() * maxY);
    }

    public final static Vector2d max(Vector2d a, Vector2d b) {
        return new Vector2d(
            a.x > b.x ? a.x : b.x, 
            a.y > b.y ? a.y : b.y);
    }
    
    public final static Vector2d min(Vector2d a, Vector2d b) {
        return new Vector2d(
            a.x < b.x ? a.x : b.x, 
            a.y < b.y ? a.y : b.y);
    }
    
    /**
     * Orders the two corners per axis so topLeft gets the smaller x and y and bottomRight the
     * larger. For example a=(5,1) and b=(2,7) give (2,1) and (5,7); equal coordinates pass through
     * unchanged.
     */
    public static void makeTopLeftBottomRight(
        Vector2d a, 
        Vector2d b, 
        Out<Vector2d> topLeft,
        Out<Vector2d> bottomRight) {
        
        double smallX = a.x;
        double largeX = b.x;
        if (smallX > largeX) {
            smallX = b.x;
            largeX = a.x;
        }
        
        double smallY = a.y;
        double largeY = b.y;
        if (smallY > largeY) {
            smallY = b.y;
            largeY = a.y;
        }
        
        topLeft.setValue(new Vector2d(smallX, smallY));
        bottomRight.setValue(new Vector2d(largeX, largeY));
        
    }
    
    public Vector2d(Vector2i vector2i) {
        this.x = vector2i.x;
        this.y = vector2i.y;
    }
    
    public Vector2d(double x, double y) {
        this.x = x;
        this.y = y;
    }
    
    @Override public String toString() {
        return "(" + x + "," + y + ")";
    }
    
    /**
     * The casts truncate toward zero, so (2.9,-2.9) becomes (2,-2); NaN becomes 0 and out-of-range
     * values clamp to the int limits.
     */
    public final Vector2i toVector2i() { 
        return new Vector2i((int)x, (int)y); 
    }
    
    /**
     * Components narrow to float before the square root, so large or very precise values lose
     * precision.
     */
    public final float length() {
        return PointF.length((float)x, (float)y);
    }

    /**
     * Forms the difference vector and measures it the same way as length.
     */
    public final float dist(Vector2d other) {
        Vector2d self = sub(other);
        return PointF.length((float)self.x, (float)self.y);
    }
    
    public final float dist(Vector2i other) {
        Vector2d self = sub(other);
        return PointF.length((float)self.x, (float)self.y);
    }
    
    public final Vector2d add(Vector2d other) { 
        return new Vector2d(
            x + other.x, 
            y + other.y); 
    }
    
    public final Vector2d add(Vector2i other) { 
        return new Vector2d(
            x + other.x, 
            y + other.y); 
    }
    
    public final Vector2d addBoth(double other) { 
        return new Vector2d(
            x + other, 
            y + other);
    }
    
    public final Vector2d sub(Vector2d other) { 
        return new Vector2d(
            x - other.x, 
            y - other.y);
    }
    
    public final Vector2d sub(Vector2i other) { 
        return new Vector2d(
            x - other.x, 
            y - other.y);
    }
    
    public final Vector2d subBoth(double other) { 
        return new Vector2d(
            x - other, 
            y - other);
    }
    
    public final Vector2d mul(Vector2d other) { 
        return new Vector2d(
            x * other.x, 
            y * other.y);
    }
    
    public final Vector2d mul(Vector2i other) { 
        return new Vector2d(
            x * other.x, 
            y * other.y);
    }
    
    public final Vector2d mulBoth(double other) { 
        return new Vector2d(
            x * other, 
            y * other);
    }
    
    /**
     * Double division by a zero component yields infinity or NaN rather than an exception.
     */
    public final Vector2d div(Vector2d other) { 
        return new Vector2d(
            x / other.x, 
            y / other.y);
    }
    
    public final Vector2d div(Vector2i other) { 
        return new Vector2d(
            x / other.x, 
            y / other.y);
    }
    
    public final Vector2d divBoth(double other) { 
        return new Vector2d(
            x / other, 
            y / other);
    }
    
}
