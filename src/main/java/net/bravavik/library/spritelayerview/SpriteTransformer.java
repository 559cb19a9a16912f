/*
 * Subclasses receive an item through setItem and publish its Position and Size for callers to
 * read.
 */
package net.bravavik.library.spritelayerview;

import net.bravavik.library.geometry.Vector2d;

public abstract class SpriteTransformer<T extends SpriteItem>
{
	public Vector2d Position;
	public Vector2d Size;

	public boolean DoLogging = false;


	public abstract void setItem(final T item);
}
