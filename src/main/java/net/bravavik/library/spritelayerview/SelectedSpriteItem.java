/*
 * Immutable pairing of a sprite item with its layer index.
 */
package net.bravavik.library.spritelayerview;

public class SelectedSpriteItem {
	
	public final int LayerIndex;
	public final SpriteItem Item;
	
	public SelectedSpriteItem(int layerIndex, SpriteItem item) {
		LayerIndex = layerIndex;
		Item = item;
	}
}
