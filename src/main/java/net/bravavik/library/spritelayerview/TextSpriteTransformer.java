package net.bravavik.library.spritelayerview;

import android.text.TextPaint;

/**
 * A SpriteTransformer that is specialized for use with a TextSpriteItem.
 */
public abstract class TextSpriteTransformer
		extends SpriteTransformer<TextSpriteItem>
{
	public TextPaint textPaint;


	/**
	 * Must set Position before returning, because TextSpriteItem.draw reads it directly
	 * afterwards.
	 */
	@Override
	public abstract void setItem(final TextSpriteItem item);
}
