/*
 * Immutable circle given by its centre and radius, with the diameter worked out once when it is
 * built. Translate and resize return new circles and leave this one unchanged.
 */
package net.bravavik.library.geometry;

public class Circle {

    public final Vector2d pos;
    public final double   radius;
    public final double   diameter;

    public Circle ( Vector2d pos, double radius ) {
        this.pos = pos;
        this.radius = radius;
        this.diameter = 2 * radius;
    }

    public Circle ( double x, double y, double radius ) {
        this( new Vector2d( x, y ), radius );
    }

    /**
     * Takes the diameter as given, so translate can carry it over without working it out again.
     */
    Circle ( Vector2d pos, double radius, double diameter ) {
        this.pos = pos;
        this.radius = radius;
        this.diameter = diameter;
    }

    public Circle translate ( Vector2d newPos ) {
        return new Circle( newPos, radius, diameter );
    }

    public Circle translate ( double x, double y ) {
        return new Circle( new Vector2d( x, y ), radius, diameter );
    }

    public Circle resize ( double radius ) {
        return new Circle( pos, radius );
    }
}
