/*
 * Base class for sprites that can be drawn and hit-tested. It stores the parent layer, position,
 * scale, flip flags and an optional collision grid, while subclasses supply size, drawing and hit
 * testing. The bounding rectangle is built lazily from position and getSize, and the position and
 * scale setters reset it so the next getRectangle call rebuilds it.
 */
package net.bravavik.library.spritelayerview;

import android.graphics.Canvas;

import net.bravavik.library.geometry.Circle;
import net.bravavik.library.geometry.CollisionGrid;
import net.bravavik.library.geometry.Rectangle;
import net.bravavik.library.geometry.Vector2d;
import net.bravavik.library.lazy.Lazy;

abstract public class SpriteItem {

	private SpriteLayer mParentLayer;

	/**
	 * A new sprite starts at the origin with scale 1 and no flips.
	 */
	private Vector2d mPosition = Vector2d.zero;

	private double mScale = 1.0;

	private boolean mHorizontalFlip = false;

	private boolean mVerticalFlip = false;

	// Bounding rectangle, evaluated lazily and reset when position or scale change
	class SpriteItemBounds extends Lazy<Rectangle> {
		
		@Override
		protected Rectangle evaluate() {
			return new Rectangle(getPosition(), getSize());
		}
	}
	/**
	 * Caches the result of evaluate until it is reset, so getRectangle does not build a new
	 * Rectangle on every call.
	 */
	private Lazy<Rectangle> mRectangle = new SpriteItemBounds();
	
	private CollisionGrid mCollisionGrid;

	public SpriteItem() {

	}

	public SpriteItem(CollisionGrid cg) {
		mCollisionGrid = cg;
	}

	public abstract Vector2d getSize();

	public abstract void draw(Canvas canvas);

	public abstract SpriteItem hasHit(Circle hitCircle);

	public final void setLayer(SpriteLayer layer) {
		mParentLayer = layer;
	}

	public final SpriteLayer getLayer() {
		return mParentLayer;
	}

	public final Vector2d getPosition() {
		return mPosition;
	}

	public void setPosition(Vector2d position) {
		// Every position change passes through here, including the x-only and y-only setters, so
		// the cached bounds never hold a stale position; an override must keep this reset.
		mRectangle.reset();
		mPosition = position;
	}

	public final void setPosition(double x, double y) {
		setPosition(new Vector2d(x, y));
	}

	public final void setPositionX(double x) {
		setPosition(new Vector2d(x, mPosition.y));
	}

	public final void setPositionY(double y) {
		setPosition(new Vector2d(mPosition.x, y));
	}

	public final double getScale() {
		return mScale;
	}

	public void setScale(double scale) {
		// The reset is needed because subclasses such as BitmapSpriteItem multiply their size by
		// this scale.
		mRectangle.reset();
		mScale = scale;
	}

	public final boolean getHorizontalFlip() {
		return mHorizontalFlip;
	}

	public final void setHorizontalFlip(boolean isFlipped) {
		// The flip setters leave the cached rectangle alone, because evaluate reads only the
		// position and getSize.
		mHorizontalFlip = isFlipped;
	}
	
	public final void flipHorizontal() {
		mHorizontalFlip = !mHorizontalFlip;
	}
	
	public final boolean getVerticalFlip() {
		return mVerticalFlip;
	}

	public final void setVerticalFlip(boolean isFlipped) {
		mVerticalFlip = isFlipped;
	}
	
	public final void flipVertical() {
		mVerticalFlip = !mVerticalFlip;
	}

	public Rectangle getRectangle() {
		return mRectangle.get();
	}

	/**
	 * Returns the grid given to the constructor, or null when the no-argument constructor was
	 * used; subclasses may override this to supply their own grid.
	 */
	public CollisionGrid getCollisionGrid() {
		return mCollisionGrid;
	}
}
