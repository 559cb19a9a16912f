/*
 * Owns one bitmap together with its display scale and a use count, and starts building the
 * bitmap's collision grid as soon as it is constructed. The grid is produced by a task handed to
 * Governor and is fetched later through the Future, so callers of getCollisionGrid wait until it
 * is ready. The reported size is the bitmap's pixel size times the scale.
 */
package net.bravavik.library.spritelayerview;

import android.graphics.Bitmap;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import net.bravavik.library.geometry.CollisionGrid;
import net.bravavik.library.geometry.Vector2d;
import net.bravavik.library.logging.Logs;
import net.bravavik.library.logging.LogsContext;
import net.bravavik.library.thread.Governor;

public class BitmapHandler {

	private static final Logs log = new Logs(new BitmapHandlerLogContext());	
	
	public BitmapHandler(Bitmap bitmap, int desiredSize, int collisionGridResolutionWidth, int currentSize) {
		mBitmap = bitmap;
		mCollisionGridResolutionWidth = collisionGridResolutionWidth;

		// The ints are widened to double, so this is not integer division; a desired size of 64
		// with a current size of 128 gives a scale of 0.5.
		mScale = scaleMultiplier(desiredSize, currentSize);
		
		// Submitted last, because the task reads mBitmap and mCollisionGridResolutionWidth, and
		// both must already be assigned.
		mCollisionGridFuture = Governor.executeFuture(new CollisionGridTask()); 
	}
	
	class CollisionGridTask implements Callable<CollisionGrid> {

		@Override
		public CollisionGrid call() throws Exception {
			return CollisionGrid.create(
					BitmapHandler.this.getBitmap(),
					BitmapHandler.this.mCollisionGridResolutionWidth);
		}
	}
	
	public CollisionGrid getCollisionGrid() {
		CollisionGrid collisionGrid;
		try {
			// Blocks until the grid is built; on interruption or a failure inside the task, a
			// warning is logged and null is returned.
			collisionGrid = mCollisionGridFuture.get();
		} catch (InterruptedException | ExecutionException e) {
			log.w("%s: %s", e.getClass().getName(), e.getMessage());
			collisionGrid = null;
		}
		return collisionGrid;
	}
	
	private final Bitmap mBitmap;
	private final Future<CollisionGrid> mCollisionGridFuture;
	private final int mCollisionGridResolutionWidth;
	private final double mScale;
	/**
	 * Changed only through incrementRefCount and decrementRefCount; callers use it to track how
	 * many users share this bitmap.
	 */
	private int mRefCount = 0;
	
	private static double scaleMultiplier(double desiredSize, double currentSize) {
		return desiredSize / currentSize;
	}
	
	public Bitmap getBitmap() {
		return mBitmap;
	}
	
	public Vector2d getSize() {
		 // With a scale of 0.5, a 128 by 96 bitmap reports a size of 64 by 48.
		 return new Vector2d(mBitmap.getWidth() * mScale, mBitmap.getHeight() * mScale);
	}
	
	public int getRefCount() {
		return mRefCount;
	}
	
	public void incrementRefCount() {
		++mRefCount;
	}
	
	public void decrementRefCount() {
		--mRefCount;
	}
	
	static class BitmapHandlerLogContext extends LogsContext {
		
	}
}
