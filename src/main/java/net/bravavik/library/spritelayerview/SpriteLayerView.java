/*
 * Custom Android view that keeps an ordered list of sprite layers, draws their items, lists the
 * items under a circular selection area, and saves or restores the auto-saving layers through a
 * key-value store. addLayer returns the index that addLayerItem and isEmpty(int) take. The size
 * from onLayout, or from setFallbackSize before any non-zero layout, is passed to each layer on
 * save and restore. Restore does nothing unless the same number of layers has already been added.
 */
package net.bravavik.library.spritelayerview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.googlecode.totallylazy.numbers.Numbers;

import java.util.ArrayList;
import java.util.List;

import net.bravavik.library.In;
import net.bravavik.library.geometry.Circle;
import net.bravavik.library.geometry.Vector2i;
import net.bravavik.library.logging.Logs;
import net.bravavik.library.logging.LogsContext;
import net.bravavik.library.mystore.IMyStore;

public class SpriteLayerView
		extends View
{
	private final static Logs log;
	static
	{
		final LayerViewLogContext context = new LayerViewLogContext();
		log = new Logs(context);
	}


	/**
	 * List order is drawing order, so earlier layers are painted beneath later ones.
	 */
	private final List<SpriteLayer> mLayers;
	private Vector2i mSize;


	public SpriteLayerView(final Context context)
	{
		super(context);
		mLayers = new ArrayList<SpriteLayer>();
		mSize = Vector2i.zero;
	}


	public SpriteLayerView(final Context context, final AttributeSet attrs)
	{
		super(context, attrs);
		mLayers = new ArrayList<SpriteLayer>();
		mSize = Vector2i.zero;
	}


	public SpriteLayerView(final Context context, final AttributeSet attrs, final int defStyle)
	{
		super(context, attrs, defStyle);
		mLayers = new ArrayList<SpriteLayer>();
		mSize = Vector2i.zero;
	}


	/**
	 * Takes effect only while mSize is still the zero constant itself, so neither a laid-out size
	 * nor an earlier fallback is overwritten.
	 */
	public final void setFallbackSize(final Vector2i size)
	{
		if (mSize == Vector2i.zero)
		{
			mSize = size;
		}
	}


	@Override
	protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom)
	{
		final Vector2i size = new Vector2i(right - left, bottom - top);
		log.d("Layout size: " + size.toString() + " - " + (changed ? "changed" : "unchanged"));

		// A zero-sized layout pass keeps the previous size instead of wiping out a fallback or an
		// earlier layout.
		if (!size.equals(Vector2i.zero))
		{
			mSize = size;
		}
	}


	public final Vector2i getSize()
	{
		return mSize;
	}


	/**
	 * True when there are no layers or every layer's item list has size zero; null entries in a
	 * list still count as items.
	 */
	public final boolean isEmpty()
	{
		boolean isEmpty = true;
		for (final SpriteLayer layer : mLayers)
		{
			if (layer.getItems().size() != 0)
			{
				isEmpty = false;
				break;
			}
		}
		return isEmpty;
	}


	public final boolean isEmpty(final int layerIndex)
	{
		log.d("Layer index: " + layerIndex + "; layer size: " + mLayers.size());

		boolean isEmpty = true;
		// An index at or past the layer count is reported as empty rather than failing.
		if (layerIndex < mLayers.size())
		{
			final SpriteLayer layer = mLayers.get(layerIndex);
			isEmpty = layer.getItems().size() == 0;

			log.d("Layer " + (isEmpty ? "is" : "isn't") + " empty");
		}
		else
		{
			log.d("Layer index is out of bounds.");
		}
		return isEmpty;
	}


	public final void saveState(final IMyStore store, final ISpriteItemHandler.ISaver saver)
	{
		final int layerCount = mLayers.size();
		// The count is written even when no layer is auto-saved, because restoreState compares it
		// against its own layer count.
		store.putInt("LayerCount", layerCount);

		for (final Number number : Numbers.range(0, layerCount - 1))
		{
			final int i = number.intValue();
			final SpriteLayer layer = mLayers.get(i);
			if (layer.AutoSave)
			{
				log.d("Save layer " + i);
				// Each saved layer gets its own child store keyed by its position, so restore must
				// see the layers in the same order.
				final IMyStore layerStore = store.createMyStore("Layer " + i);
				layer.saveState(layerStore, mSize, saver);
			}
			else
			{
				log.d("Not saving layer " + i);
			}
		}
	}


	public final void clearAllItems()
	{
		for (final Number number : Numbers.range(0, mLayers.size() - 1))
		{
			final int i = number.intValue();
			mLayers.get(i).clearItems();
		}
	}


	public final void restoreState(final IMyStore store, final ISpriteItemHandler.IRestorer restorer)
	{
		if (store == null)
		{
			return;
		}

		final int expectedLayerCount = mLayers.size();
		final int layerCount = store.getInt("LayerCount", 0);
		// A missing count reads as 0, so with any layers present nothing is restored and existing
		// items are left as they are.
		if (layerCount != expectedLayerCount)
		{
			log.d("Layer count different. Expecting " + expectedLayerCount + " but was " + layerCount + ".");
			return;
		}

		for (final Number number : Numbers.range(0, layerCount - 1))
		{
			final int i = number.intValue();
			final SpriteLayer layer = mLayers.get(i);
			if (layer.AutoSave)
			{
				log.d("Restore layer " + i);
				final IMyStore layerStore = store.getMyStore("Layer " + i);
				layer.restoreState(layerStore, mSize, restorer);
			}
			else
			{
				log.d("Not restoring layer " + i);
			}
		}
	}


	public final int addLayer(final boolean shouldAutoSave)
	{
		final int layerIndex = mLayers.size();
		final SpriteLayer layer = new SpriteLayer(layerIndex, shouldAutoSave);
		mLayers.add(layer);
		return layerIndex;
	}


	public final void addLayerItem(final int layerIndex, final SpriteItem item)
	{
		final SpriteLayer layer = mLayers.get(layerIndex);
		layer.add(item);
	}


	public final List<SelectedSpriteItem> getItemsAtCoordinate(final Circle selectionArea)
	{
		final List<SelectedSpriteItem> items = new ArrayList<SelectedSpriteItem>();
		// Layers and their items are walked in reverse of drawing order, so the topmost hit comes
		// first in the result.
		for (final SpriteLayer layer : In.reverse(mLayers))
		{
			for (final SpriteItem item : In.reverse(layer.getItems()))
			{
				if (item != null)
				{
					final SpriteItem hitItem = item.hasHit(selectionArea);
					if (hitItem != null)
					{
						final SelectedSpriteItem spriteItem = new SelectedSpriteItem(layer.getIndex(), hitItem);
						items.add(spriteItem);
						// When hasHit returns a different item than the one asked, both are
						// listed: the returned item first, then the asked item.
						if (hitItem != item)
						{
							final SelectedSpriteItem spriteItem2 = new SelectedSpriteItem(layer.getIndex(), item);
							items.add(spriteItem2);
						}
					}
				}
			}
		}
		return items;
	}


	@Override
	public void onDraw(final Canvas canvas)
	{
		super.onDraw(canvas);
		for (final SpriteLayer layer : mLayers)
		{
			for (final SpriteItem item : layer.getItems())
			{
				if (item != null)
				{
					item.draw(canvas);
				}
			}
		}
	}


	/**
	 * Empty subclass that gives this view's logger its own context type.
	 */
	@SuppressWarnings("NewClassNamingConvention")
	static class LayerViewLogContext
			extends LogsContext
	{
	}
}
