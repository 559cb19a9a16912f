/*
 * Transformer for bitmap sprites: the generic setItem casts the item to BitmapSpriteItem and
 * delegates, and subclasses fill Bitmap and Paint there.
 */
package net.bravavik.library.spritelayerview;

import android.graphics.Bitmap;
import android.graphics.Paint;

public abstract class BitmapSpriteTransformer extends SpriteTransformer {

	// Members setup in setItem().
	public Bitmap Bitmap;
	public Paint Paint;
	
	abstract public void setItem(BitmapSpriteItem item);

	@Override
	public void setItem(SpriteItem item) {
		BitmapSpriteTransformer.this.setItem((BitmapSpriteItem)item);
	}
}
