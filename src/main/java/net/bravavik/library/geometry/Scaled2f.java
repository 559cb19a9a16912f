/*
 * Holds a vector in both unscaled and scaled form. fromNormal multiplies both components by the
 * scalar and fromScaled divides them, so (2,4) with scalar 2 gives scaled (4,8).
 */
package net.bravavik.library.geometry;

public class Scaled2f {

    public static final Scaled2f zero = new Scaled2f(Vector2d.zero, Vector2d.zero);
    
    public final Vector2d normal;
    public final Vector2d scaled;
    
    Scaled2f(Vector2d normal, Vector2d scaled) {
        this.normal = normal;
        this.scaled = scaled;
    } 
    
    public static Scaled2f fromNormal(Vector2d value, double scalar) {
        return new Scaled2f(value, value.mulBoth(scalar));
    }
    
    public static Scaled2f fromScaled(Vector2d value, double scalar) {
        return new Scaled2f(value.divBoth(scalar), value);
    }
    
}
