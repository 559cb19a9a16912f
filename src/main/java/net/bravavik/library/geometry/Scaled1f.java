/*
 * Pairs a value in unscaled units with the same value times a scalar. The factories take either
 * side and derive the other by multiplying or dividing.
 */
package net.bravavik.library.geometry;

public class Scaled1f {

    public final double normal;
    public final double scaled;
    
    Scaled1f(double normal, double scaled) {
        this.normal = normal;
        this.scaled = scaled;
    } 
    
    public static Scaled1f fromNormal(double value, double scalar) {
        return new Scaled1f(value, value * scalar);
    }
    
    public static Scaled1f fromScaled(double value, double scalar) {
        return new Scaled1f(value / scalar, value);
    }
    
}
