/*
 * Immutable integer 2D vector with the same operations as Vector2d: arithmetic returns new
 * instances, and toVector2d widens to doubles. equals and hashCode compare both components, so
 * instances can serve as map keys.
 */
package net.bravavik.library.geometry;

import android.graphics.PointF;

import java.util.Random;

import net.bravavik.library.outtypes.Out;

public final class Vector2i {
    
    public final int x, y;
    private static final Random random = 
        new Random();
    
    public final static Vector2i zero = new Vector2i(0, 0);

    public final static Vector2i one = new Vector2i(1, 1);
    
    public final static Vector2i max_value = new Vector2i(Integer.MAX_VALUE, Integer.MAX_VALUE);
    
    public final static Vector2i min_value = new Vector2i(Integer.MIN_VALUE, Integer.MIN_VALUE);
    
    /**
     * nextInt returns values in [0, max) and throws IllegalArgumentException unless both maxima
     * are positive.
     */
    public final static Vector2i random(int maxX, int maxY) {
        return new Vector2i(
            random.nextInt(maxX), 
            random.nextInt(maxY));
    }

    public final static Vector2i max(Vector2i a, Vector2i b) {
        return new Vector2i(
            a.x > b.x ? a.x : b.x, 
            a.y > b.y ? a.y : b.y);
    }
    
    public final static Vector2i min(Vector2i a, Vector2i b) {
        return new Vector2i(
            a.x < b.x ? a.x : b.x, 
            a.y < b.y ? a.y : b.y);
    }
    
    /**
     * Uses the same per-axis ordering as the Vector2d version: a=(5,1) and b=(2,7) yield topLeft
     * (2,1) and bottomRight (5,7).
     */
    public static void makeTopLeftBottomRight(
        Vector2i a, 
        Vector2i b, 
        Out<Vector2i> topLeft,
        Out<Vector2i> bottomRight) {
        
        int smallX = a.x;
        int largeX = b.x;
        if (smallX > largeX) {
            smallX = b.x;
            largeX = a.x;
        }
        
        int smallY = a.y;
        int largeY = b.y;
        if (smallY > largeY) {
            smallY = b.y;
            largeY = a.y;
        }
        
        topLeft.setValue(new Vector2i(smallX, smallY));
        bottomRight.setValue(new Vector2i(largeX, largeY));
        
    }
    
    public Vector2i(int x, int y) {
        this.x = x;
        this.y = y;
    }
    
    @Override public String toString() {
        return "(" + x + "," + y + ")";
    }
    
    /**
     * Matches only other Vector2i instances, so a Vector2d with the same coordinates is never
     * equal; instanceof also rejects null.
     */
    @Override public final boolean equals(Object other) {
        return other instanceof Vector2i && equals((Vector2i)other);
    }

    /**
     * Equal vectors give equal hash codes, so they work as keys.
     */
    @Override public final int hashCode() {
        // For example (1,2) hashes to 33. Distinct vectors such as (0,33) can share a hash, which
        // equals then separates, and the multiply wraps on overflow without error.
        return 31 * x + y;
    }
    
    /**
     * Throws NullPointerException when other is null, unlike the Object overload.
     */
    public final boolean equals(Vector2i other) {
        return x == other.x && y == other.y;
    }
    
    /**
     * Returns length. 
     * @return The square root of x^2 + y^2 
     */
    public final float length() {
        return PointF.length(x, y);
    }
    
    /**
     * Returns product of width and height. 
     * @return x * y
     */
    public final int area() {
        // Int multiplication wraps on overflow, so (65536,65536) gives 0.
        return x * y;
    }

    /**
     * The difference is computed in int, so it can wrap for far-apart points before PointF widens
     * it to float.
     */
    public final float dist(Vector2i other) {
        Vector2i self = sub(other);
        return PointF.length(self.x, self.y);
    }
    
    public final Vector2i add(Vector2i other) { 
        return new Vector2i(
            x + other.x, 
            y + other.y); 
    }
    
    public final Vector2i addBoth(int other) { 
        return new Vector2i(
            x + other, 
            y + other);
    }
    
    public final Vector2i sub(Vector2i other) { 
        return new Vector2i(
            x - other.x, 
            y - other.y);
    }
    
    public final Vector2i subBoth(int other) { 
        return new Vector2i(
            x - other, 
            y - other);
    }
    
    public final Vector2i mul(Vector2i other) { 
        return new Vector2i(
            x * other.x, 
            y * other.y);
    }
    
    public final Vector2i mulBoth(int other) { 
        return new Vector2i(
            x * other, 
            y * other);
    }
    
    /**
     * Integer division truncates toward zero, so (7,-7)/(2,2) is (3,-3); a zero divisor throws
     * ArithmeticException.
     */
    public final Vector2i div(Vector2i other) { 
        return new Vector2i(
            x / other.x, 
            y / other.y);
    }
    
    public final Vector2i divBoth(int other) { 
        return new Vector2i(
            x / other, 
            y / other);
    }
    
    public final Vector2d toVector2d() { 
        return new Vector2d(x, y);
    }
    
}
