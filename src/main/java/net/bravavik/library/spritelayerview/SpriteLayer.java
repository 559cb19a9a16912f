package net.bravavik.library.spritelayerview;

import java.util.ArrayList;
import java.util.List;

import net.bravavik.library.geometry.Vector2i;
import net.bravavik.library.mystore.IMyStore;

/**
 * One layer of a SpriteLayerView: its items in drawing order, and whether it is saved with the
 * view. Its items are saved and restored through the view's handlers, by their position in the
 * layer.
 */
public final class SpriteLayer {

	public final boolean AutoSave;
	private final int mIndex;
	private final List<SpriteItem> mItems = new ArrayList<SpriteItem>();

	public SpriteLayer(final int index, final boolean autoSave) {
		mIndex = index;
		AutoSave = autoSave;
	}

	public int getIndex() {
		return mIndex;
	}

	public List<SpriteItem> getItems() {
		return mItems;
	}

	public void add(final SpriteItem item) {
		item.setLayer(this);
		mItems.add(item);
	}

	public void clearItems() {
		for (final SpriteItem item : mItems) {
			item.setLayer(null);
		}
		mItems.clear();
	}

	/** Hands the store to the saver, then the count, then each item with its position as id. */
	public void saveState(final IMyStore store, final Vector2i size, final ISpriteItemHandler.ISaver saver) {
		saver.getMyStore(store);
		saver.setCount(mItems.size());
		for (int id = 0; id < mItems.size(); id++) {
			saver.saveItem(id, mItems.get(id));
		}
	}

	/** Replaces the items with those the restorer gives for ids 0 to its count; nulls are left out. */
	public void restoreState(final IMyStore store, final Vector2i size, final ISpriteItemHandler.IRestorer restorer) {
		clearItems();
		restorer.setMyStore(store);
		final int count = restorer.getCount();
		for (int id = 0; id < count; id++) {
			final SpriteItem item = restorer.restoreItem(id, mIndex);
			if (item != null) {
				add(item);
			}
		}
	}
}
