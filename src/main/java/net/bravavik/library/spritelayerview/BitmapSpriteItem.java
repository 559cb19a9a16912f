/*
 * Sprite drawn from a shared BitmapHandler's bitmap, with an optional BitmapSpriteTransformer that
 * supplies the bitmap, position, size and paint to use. Hit tests and drawing both call setItem on
 * the transformer first and then read its fields, so the transformer's output always reflects this
 * item's current state. Without a transformer, the handler's bitmap is used at the item's
 * position.
 */
package net.bravavik.library.spritelayerview;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import net.bravavik.library.geometry.Circle;
import net.bravavik.library.geometry.CollisionDetection;
import net.bravavik.library.geometry.CollisionGrid;
import net.bravavik.library.geometry.Rectangle;
import net.bravavik.library.geometry.Vector2d;
import net.bravavik.library.geometry.Vector2i;
import net.bravavik.library.logging.Logs;
import net.bravavik.library.logging.LogsContext;

public class BitmapSpriteItem extends SpriteItem {

	private static final Logs log = new Logs(new BitmapSpriteItemLogContext());
	
	private final BitmapHandler mBitmapHandler;
	private final BitmapSpriteTransformer mSpriteTransformer;
	
	public BitmapSpriteItem(BitmapHandler bitmapHandler, BitmapSpriteTransformer spriteTransformer) {
		mBitmapHandler = bitmapHandler;
		mSpriteTransformer = spriteTransformer;
	}
	
	@Override
	public CollisionGrid getCollisionGrid() {
		return mBitmapHandler.getCollisionGrid();
	}
	
	public BitmapHandler getBitmapHandler() {
		return mBitmapHandler;
	}
	
	public Vector2i getBitmapSize() {
		Bitmap bitmap = mBitmapHandler.getBitmap();
		return new Vector2i(bitmap.getWidth(), bitmap.getHeight());
	}

	@Override
	public Vector2d getSize() {
		// The handler's scaled size times the item's own scale; a handler size of 64 by 48 with an
		// item scale of 2 gives 128 by 96.
		return mBitmapHandler.getSize().mulBoth(getScale());
	}
	
	@Override
	public SpriteItem hasHit(Circle hitCircle) {
		
		log.d("hit circle pos: " + hitCircle.pos.toString());
		log.d("hit circle radius: " + hitCircle.radius);
		
		Bitmap bitmap;
		Vector2d position;
		Vector2d size;
		
		// The transformer computes its Bitmap, Position and Size fields inside setItem, so they
		// are only read after that call.
		if (mSpriteTransformer != null) {
			log.d("using sprite transformer");
			// enable debug logging in the sprite transformer
			mSpriteTransformer.DoLogging = true;
			
			mSpriteTransformer.setItem(this);
			bitmap = mSpriteTransformer.Bitmap;
			position = mSpriteTransformer.Position;
			size = mSpriteTransformer.Size;
		}
		else {
			log.d("No sprite transformer to use");
			bitmap = getBitmapHandler().getBitmap();
			position = getPosition();
			size = getSize();
		}
		
		log.d("sprite position: " + position.toString());
		log.d("sprite size: " + size.toString());

		// A missing bitmap falls back to a circle-against-rectangle test on the sprite's bounds;
		// otherwise the test is done per pixel.
		if (bitmap == null) {
			// No bitmap - circle against rectangle
			Rectangle spriteRectangle = new Rectangle(position, size);
			if (CollisionDetection.intersectComplex(spriteRectangle, hitCircle))
				return this;
			else 
				return null;
		} 
		else {
			// Pixel check against the bitmap
			if (CollisionDetection.intersectPixels(this, hitCircle))
				return this;
			else
				return null;
		}
    }	

	@Override
	public void draw(Canvas canvas) {
		
		// With no transformer, the bitmap is drawn at its own pixel size at the item's position,
		// with no scale, flip or paint applied.
		if (mSpriteTransformer == null) {
			Vector2d position = getPosition();
			canvas.drawBitmap(getBitmapHandler().getBitmap(), (float)position.x,
					(float)position.y, null);
			return;
		}
		
		mSpriteTransformer.DoLogging = false;
		
		mSpriteTransformer.setItem(this);
		Bitmap bitmap = mSpriteTransformer.Bitmap;
		Vector2d position = mSpriteTransformer.Position;
		Vector2d size = mSpriteTransformer.Size;
		
		Paint paint = mSpriteTransformer.Paint;
				
		// The source rectangle is the whole bitmap, so drawBitmap stretches all of it into dst.
		Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		
		canvas.save();
		// A scale of -1 mirrors the canvas about the origin, which is why the destination edges
		// below are negated on a flipped axis.
		canvas.scale(getHorizontalFlip() ? -1 : 1, getVerticalFlip() ? -1 : 1);
		
		double left, top, right, bottom;
		
		if (getHorizontalFlip()) {
		// With position.x of 10 and size.x of 50, right is -10 and left is -60; after mirroring,
		// these land on x from 10 to 60, the same place an unflipped sprite would occupy.
		right = 0 - position.x;
		left = right - size.x;
		}
		else {
			left = position.x;
			right = position.x + size.x;
		}
		
		if (getVerticalFlip()) {
		// Same mirroring as the horizontal case: bottom is the negated position and top lies
		// size.y further toward negative y.
		bottom = 0 - position.y;
		top = bottom - size.y;
		}
		else {
			top = position.y;
			bottom = position.y + size.y;
		}
		RectF dst = new RectF((float)left, (float)top, (float)right, (float)bottom);
		
		canvas.drawBitmap(bitmap, src, dst, paint);
		
		// Pairs with the save above, so the flip scale does not carry over to anything drawn on
		// the canvas afterwards.
		canvas.restore();
	}

	static class BitmapSpriteItemLogContext extends LogsContext {}
}
