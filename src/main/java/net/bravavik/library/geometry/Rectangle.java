/*
 * Immutable axis-aligned rectangle given by its top-left position and its size. The half size, far
 * corner and centre are worked out once when it is built, and translate, resize and setSize all
 * return new rectangles.
 */
package net.bravavik.library.geometry;

public class Rectangle {
    public final Vector2d pos;
    public final Vector2d size;
    public final Vector2d halfSize;
    public final Vector2d end;
    public final Vector2d mid;

    public Rectangle ( Vector2d pos, Vector2d size ) {
        this.pos = pos;
        this.size = size;
        this.halfSize = this.size.divBoth( 2.0 );
        this.end = this.pos.add( this.size );
        this.mid = this.pos.add( this.halfSize );
    }

    public Rectangle ( double x, double y, double width, double height ) {
        this( new Vector2d( x, y ), new Vector2d( width, height ) );
    }

    public Rectangle ( Vector2d pos, double width, double height ) {
        this( pos, new Vector2d( width, height ) );
    }

    public Rectangle ( double x, double y, Vector2d size ) {
        this( new Vector2d( x, y ), size );
    }

    /**
     * Takes an already-computed half size, so translate and resize can skip dividing again.
     */
    Rectangle ( Vector2d pos, Vector2d size, Vector2d halfSize ) {
        this.pos = pos;
        this.size = size;
        this.halfSize = halfSize;
        this.end = this.pos.add( this.size );
        this.mid = this.pos.add( this.halfSize );
    }

    public Rectangle translate ( Vector2d newPos ) {
        return new Rectangle( newPos, this.size, this.halfSize );
    }

    public Rectangle translate ( double x, double y ) {
        return new Rectangle( new Vector2d( x, y ), this.size, this.halfSize );
    }

    /**
     * Keeps the centre fixed. For example, resizing a 10x10 rectangle at (0,0) to 4x4 moves it to
     * (3,3), still centred on (5,5).
     */
    public Rectangle resize ( Vector2d newSize ) {
        Vector2d newHalfSize = newSize.divBoth( 2.0 );
        double x = pos.x + ( halfSize.x - newHalfSize.x );
        double y = pos.y + ( halfSize.y - newHalfSize.y );
        return new Rectangle( new Vector2d( x, y ), newSize, newHalfSize );
    }

    /**
     * Unlike resize, keeps the top-left corner and grows or shrinks toward the far corner.
     */
    public Rectangle setSize ( Vector2d newSize ) {
        return new Rectangle( pos, newSize );
    }
}
