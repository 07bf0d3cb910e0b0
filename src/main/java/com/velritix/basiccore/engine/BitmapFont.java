package com.velritix.basiccore.engine;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

/**
 * A Tileset holding one rendered glyph per character of its charset, laid
 * out in a grid with a fixed number of columns.
 */
public final class BitmapFont extends Tileset {
	private float[] glyphWidths;
	private int columns = 10;
	private String charset = " 0123456789"
			+ "ABCDEFGHIJKLMNOPQRSTUVWXYZ" + "abcdefghijklmnopqrstuvwxyz"
			+ ",.;:?!@#$%^&*()-+=" + "<>{}[]\\\"'`~" + "|";

	/** Size of one glyph cell in pixels. */
	public float cellWidth;

	/**
	 * Width in pixels of the glyph for a character, or 0 if it is not in the
	 * charset.
	 * 
	 * @param label
	 *            character to measure
	 */
	public final float measureWidth(String label) {
		int position = indexOfChar(label);
		// indexOfChar returns -1 for characters not in the charset, and those measure 0.
		if ((position >= 0) && (position < charset.length())) {
			return glyphWidths[position];
		}
		return (float) 0.0;
	}

	private boolean buildGlyphs(String face, int size, int style) {
		cellWidth = size;

		boolean result = false;

		// Rounds up so a partial last row still gets cells; 95 characters in 10 columns take 10
		// rows.
		int rowCount = (int) Math.ceil(charset.length() / (float) columns);

		Typeface typeface;
		Bitmap source;
		int s = 0;
		// style: 1 normal, 2 bold, 3 italic, 4 bold italic
		switch (style) {
		case 1:
			s = Typeface.NORMAL;
			break;
		case 2:
			s = Typeface.BOLD;
			break;
		case 3:
			s = Typeface.ITALIC;
			break;
		case 4:
			s = Typeface.BOLD_ITALIC;
			break;
		}

		if (face == null) {
			typeface = Typeface.defaultFromStyle(s);
		} else {
			try {
				typeface = Typeface.createFromFile(face);
			} catch (Exception e) {
				// If the font file cannot be loaded, the default typeface is used, with the
				// requested style.
				typeface = Typeface.defaultFromStyle(s);
			}
		}

		try {
			source = Bitmap.createBitmap((int) cellWidth * columns,
					(int) cellWidth * rowCount, Bitmap.Config.ARGB_8888);
		} catch (Exception e) {
			// Bitmap allocation failures, including OutOfMemoryError, return false and leave the
			// font without glyphs.
			return result;
		} catch (Error e) {
			return result;
		}
		source.setDensity(Bitmap.DENSITY_NONE);

		Canvas canvas = new Canvas(source);
		Paint paint = new Paint();
		paint.setTypeface(typeface);
		paint.setTextSize(size);
		paint.setTextAlign(Paint.Align.LEFT);
		paint.setAntiAlias(true);
		paint.setSubpixelText(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setARGB(0xff, 0xff, 0xff, 0xff);

		glyphWidths = new float[charset.length()];
		String t;
		Rect bounds = new Rect();
		int x = (((int) (cellWidth - size)) / 2);
		// The baseline sits a quarter of a cell above the cell bottom; for a 32px cell, y is 24.
		int y = (int) cellWidth - (((int) cellWidth) / 4);
		int column = 0;
		int maxHeight = 0;
		for (int i = 0; i < charset.length(); i++) {
			t = charset.substring(i, i + 1);
			if (t.equals(" ")) {
				// A space has empty bounds, so it gets a fixed width of a quarter cell.
				glyphWidths[i] = cellWidth / 4;
			} else {
				paint.getTextBounds(t, 0, 1, bounds);
				// The width is the right edge of the glyph bounds, measured from the drawing
				// origin.
				glyphWidths[i] = bounds.right;
			}
			if (bounds.bottom - bounds.top > maxHeight) {
				maxHeight = bounds.bottom - bounds.top;
			}
			canvas.drawText(t, x, y, paint);
			x += cellWidth;
			column++;
			// Wraps to the next row after the given number of columns, matching the tile grid set
			// below.
			if (column >= columns) {
				column = 0;
				x = ((int) (cellWidth - size)) / 2;
				y += cellWidth;
			}
		}
		canvas.save();
		
		this.source = new TilesetSource(source);
		this.width = source.getWidth();
		this.height = source.getHeight();
		this.vertices = new TileTexCoords(this);
		this.tilesWide = 1;
		this.tilesHigh = 1;
		this.dirty = false;
		this.tilesWide = columns;
		this.tilesHigh = rowCount;
		// The tile size comes from the bitmap size divided by the grid, so each tile is one cell.
		this.offsetX = this.width / this.tilesWide;
		this.offsetY = this.height / this.tilesHigh;
		vertices.updateBuffer();
		result = true;
		return result;
	}

	/**
	 * Create a new font with a set of glyphs.
	 * 
	 * @param size
	 *            text size and size of each character cell, in pixels.
	 * @param columns
	 *            the width, in characters, of the created font.
	 */
	public BitmapFont(String face, int size, int style, int columns,
			String charset) {
		this.columns = columns;
		this.charset = charset;
		// The build result is ignored; if allocation fails, glyphWidths stays null and
		// measureWidth fails on any character in the charset.
		this.buildGlyphs(face, size, style);		
	}

	public static String defaultCharset() {
		String s = "";
		s += "0123456789";
		s += "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
		s += "abcdefghijklmnopqrstuvwxyz";
		s += ",.;:?!@#$%^&*()-+=";
		s += "<>{}[]\\\"'`~";
		s += "|";
		// The space comes last here, but first in the field's initial charset, so glyph indices
		// differ between the two.
		s += " ";
		return s;
	}
	
	/**
	 * Find the index of the specified character.
	 * 
	 * @param character
	 *            Single character to look for in the charset.
	 */
	public final int indexOfChar(String character) {
		// indexOf matches a substring, so a multi-character argument returns the position of its
		// first character.
		int index = charset.indexOf(character);
		if (index < 0) {
			GameLog.logVerbose("CHARACTER NOT FOUND " + character);
		}
		return index;
	}

}
