/*
 * A text sprite that builds an Android StaticLayout lazily on first getSize or draw, and caches it
 * until a text, size, colour or width setter discards it. Drawing translates the canvas to a
 * position taken from the transformer when one is set, else from the item's own position. The item
 * never reports a hit, so selection passes over it.
 */
package net.bravavik.library.spritelayerview;

import android.graphics.Canvas;
import android.graphics.Color;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import net.bravavik.library.Strings;
import net.bravavik.library.geometry.Circle;
import net.bravavik.library.geometry.Vector2d;
import net.bravavik.library.logging.Logs;
import net.bravavik.library.logging.LogsContext;

public class TextSpriteItem
		extends SpriteItem
{
	private final static Logs log;


	static
	{
		final TextItemLogContext context = new TextItemLogContext();
		log = new Logs(context);
	}


	private String mText;
	private int mTextSizeInPixels;
	private int mTextColour;
	private int mMaxWidth;

	protected TextSpriteTransformer mSpriteTransformer;
	/**
	 * The layout and mHaveLaidOut form a cache pair: disposeLayout clears both, and getSize or
	 * draw rebuilds on next use.
	 */
	protected StaticLayout mLayout = null;
	protected boolean mHaveLaidOut = false;


	public TextSpriteItem(final TextSpriteTransformer spriteTransformer)
	{
		mText = "";
		mTextSizeInPixels = 12;
		mTextColour = Color.WHITE;
		// With no width limit, the layout is as wide as the measured text.
		mMaxWidth = Integer.MAX_VALUE;

		mSpriteTransformer = spriteTransformer;
	}


	public String getText()
	{
		return mText;
	}


	public void setText(final String value)
	{
		// Null becomes an empty string so createLayout can always measure the text.
		mText = value != null ? value : "";
		disposeLayout();
	}


	public int getTextSizeInPixels()
	{
		return mTextSizeInPixels;
	}


	public void setTextSizeInPixels(final int value)
	{
		mTextSizeInPixels = value;
		disposeLayout();
	}


	public int getTextColour()
	{
		return mTextColour;
	}


	public void setTextColour(final int value)
	{
		mTextColour = value;
		disposeLayout();
	}


	@Override
	public Vector2d getSize()
	{
		if (!mHaveLaidOut)
		{
			createLayout(mText);
		}
		final Vector2d size = mLayout == null ? Vector2d.zero : new Vector2d(mLayout.getWidth(), mLayout.getHeight());
		return size;
	}


	@Override
	public SpriteItem hasHit(final Circle selectionArea)
	{
		// No interaction with the text item.
		return null;
	}


	@Override
	public void draw(final Canvas canvas)
	{
		if (!mHaveLaidOut)
		{
			createLayout(mText);
		}

		if (mLayout != null)
		{
			final Vector2d position;
			if (mSpriteTransformer != null)
			{
				// The transformer is handed this item on every draw, and its Position is read only
				// after setItem.
				mSpriteTransformer.DoLogging = false;
				mSpriteTransformer.setItem(this);
				position = mSpriteTransformer.Position;
			}
			else
			{
				position = getPosition();
			}

			// Saving and restoring around the translate keeps the offset from shifting items drawn
			// later on the same canvas.
			canvas.save();
			canvas.translate((float)position.x, (float)position.y);
			mLayout.draw(canvas);
			canvas.restore();
		}
	}


	public void setMaxWidth(final int maxWidth)
	{
		mMaxWidth = maxWidth;
		disposeLayout();
	}


	/**
	 * Shortens long text to logTextLength - 1 characters plus an ellipsis, e.g. 30 characters with
	 * a limit of 23 become 22 characters and the ellipsis.
	 */
	private String niceLogText(final String text, final int logTextLength)
	{
		final String logText = text.length() > logTextLength
				? mText.substring(0, Math.min(mText.length(), logTextLength - 1)) + "\u2026"
				: text;
		return logText;
	}


	protected void createLayout(final String text)
	{
		log.d("Create layout for caption.");
		log.d("Text: " + niceLogText(text, 23));
		log.d("Text length: " + text.length());

		final TextPaint paint = new TextPaint();
		paint.setColor(getTextColour());
		paint.setTextSize(getTextSizeInPixels());

		final int captionTextLength = Strings.getTextExtent(paint, text);
		// The layout is one pixel wider than the measured extent, capped at mMaxWidth: an extent
		// of 80 gives 81, but with a max width of 50 the width is 50 and the text wraps.
		final int captionDisplayLength = Math.min(mMaxWidth, captionTextLength + 1);
		log.d("Caption width: " + captionDisplayLength);

		mLayout = new StaticLayout(text, paint, captionDisplayLength, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0, false);
		mHaveLaidOut = true;

		log.d("Caption layout width: " + mLayout.getWidth());
		log.d("Caption layout height: " + mLayout.getHeight());
	}


	protected void disposeLayout()
	{
		mLayout = null;
		mHaveLaidOut = false;
	}


	@SuppressWarnings("NewClassNamingConvention")
	static class TextItemLogContext
			extends LogsContext
	{
	}
}
