/*
 * Callbacks for saving and restoring sprite items by integer id, each side also exchanging an item
 * count and an IMyStore.
 */
package net.bravavik.library.spritelayerview;

import net.bravavik.library.mystore.IMyStore;

public interface ISpriteItemHandler {
	
	interface ISaver {
		void saveItem(int id, SpriteItem item);
		void setCount(int count);
		void getMyStore(IMyStore mystore);
	}

	interface IRestorer {
		SpriteItem restoreItem(int id, int layerId);
		int getCount();
		void setMyStore(IMyStore mystore);
	}
	
}
