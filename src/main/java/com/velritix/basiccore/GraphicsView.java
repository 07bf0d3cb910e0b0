/*
 * Keeps one process-wide drawing surface. Every field is static, so all instances and all static
 * calls share the same bitmap, canvas, paint, scale and plot settings. The constructor allocates
 * or reuses the screen bitmap and builds the canvas. Each drawing method then checks isReady,
 * converts logical coordinates to pixels with relScaleX and relScaleY, and paints with the shared
 * strokePaint, whose color, XOR mode, style and width the setters change. setDrawingCanvas can
 * redirect drawing into another bitmap, while onDraw always shows the screen bitmap. For charts,
 * setXAxis and setYAxis store ranges, drawAxes lays out plotRect, and the series methods map data
 * into it.
 */
package com.velritix.basiccore;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

/**
 * Only the constructor and onDraw use the instance; a second instance shares the same static state
 * and reinitializes part of it.
 */
@SuppressLint("ViewConstructor")
public final class GraphicsView extends View {

	// Colori e attributi
	private static Paint strokePaint;
	/**
	 * Screen bitmap that onDraw copies to the view; it is kept across instances and reallocated
	 * only when the requested size changes.
	 */
	private static Bitmap bitmap = null;
	private static Canvas canvas = null;
	/**
	 * Bitmap the canvas currently draws into: either bitmap or a target passed to
	 * setDrawingCanvas. getPixelAt and copyRegion read from it.
	 */
	private static Bitmap activeBitmap = null;
	/**
	 * Pixels per logical unit on each axis, set by setScale; for example an 800x600 canvas with a
	 * 400x300 logical size gives 2 and 2.
	 */
	private static float relScaleX = 1;
	private static float relScaleY = 1;
    /**
     * Ratio of the canvas diagonal to the logical diagonal, used for sizes that have no single
     * axis: text size, stroke width, circle radius, and bitmap or path scaling. In the 800x600
     * over 400x300 case it is 1000 / 500 = 2.
     */
    private static float relScale = 1;
	/**
	 * Current color as 0-255 components, kept so a freshly created Paint can be given the same
	 * color again.
	 */
	private static int alpha = 255;
	private static int red = 255;
	private static int green = 255;
	private static int blue = 255;

	// Assi del grafico
	private static double minX = 0.0;
	private static double maxX = 100.0;
	private static String labelX = null;
	private static double minY = 0.0;
	private static double maxY = 100.0;
	private static String labelY = null;
	/**
	 * Plot area read by drawAxes, drawSeries and drawXYSeries and overwritten by setClipRect. The
	 * constructor creates it only when null, so it outlives instances until reset clears it.
	 */
	public static Rect plotRect = null;

	/**
	 * Whether strokePaint currently carries the XOR transfer mode; applyColor compares against it
	 * to decide when to rebuild the paint.
	 */
	private static boolean xorMode = false;
    /**
     * Stroke width in pixels, reapplied whenever the paint is rebuilt; 0 is the Android hairline,
     * one pixel wide whatever the scale.
     */
    private static float strokeWidth = 0;

	/**
	 * Default paint used only by onDraw to copy the screen bitmap.
	 */
	private static final Paint bitmapPaint = new Paint();

	public GraphicsView(Context context, int width, int height) {
		super(context);
		try {
            // Stroke and XOR state are reset for every new instance, while color and scale keep
            // their previous static values.
            strokeWidth = 0;
            xorMode = false;
			strokePaint = new Paint();
			strokePaint.setARGB(alpha, red, green, blue);
			strokePaint.setStrokeWidth(strokeWidth);
			// Reusing a bitmap of the same size keeps what was already drawn. A size change
			// discards it, and System.gc asks the runtime to reclaim the old pixels early.
			if (bitmap == null) {
				bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			} else {
				if ((bitmap.getWidth() != width) || (bitmap.getHeight() != height)) {
					bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
					System.gc();
				}
			}
			activeBitmap = bitmap;
			// Crea la canvas da usare come riferimento per i vari calcoli
			canvas = new Canvas(bitmap);
			// The default plot area spans the whole canvas, with right and bottom at the last
			// pixel index rather than at the size.
			if (plotRect == null)
				plotRect = new Rect(0, 0, canvas.getWidth() - 1,
						canvas.getHeight() - 1);
			setHorizontalFadingEdgeEnabled(false);
			setVerticalFadingEdgeEnabled(false);
		} catch (Exception e) {
			Log.e("GraphicsView", "GraphicsView() - " + e.toString());
			(Toast.makeText(context, getResources().getString(
					R.string.ERR_OUTOFMEMORY), Toast.LENGTH_LONG)).show();
			bitmap = null;
			canvas = null;
			activeBitmap = null;
		} catch (Error e) {
			Log.e("GraphicsView", "GraphicsView() - " + e.toString());
			Toast.makeText(context, getResources().getString(
					R.string.ERR_OUTOFMEMORY), Toast.LENGTH_LONG)
					.show();
			bitmap = null;
			canvas = null;
			activeBitmap = null;
		}
	}

	/**
	 * Scrive un testo lungo una retta passante per le coordinate indicate,
	 * con il colore, la direzione e l'allineamento indicati
	 *
	 * @param str
	 *            Stringa da stampare
	 * @param x
	 *            Ascissa
	 * @param y
	 *            Ordinata
	 * @param angleDegrees
	 *            direzione del testo in gradi
	 * @param align
	 *            Allineamento (1 centro, 3 sinistra, 5 destra)
	 * @param fontSize
	 *            Dimensione testo
	 * @param style
	 *            Stile stroke (0) o fill (1) del testo
	 * @param color
	 *            Colore
	 */
	public static void drawTextOnPath(String str, float x, float y,
			float angleDegrees, int align, float fontSize, Typeface typeface,
			int color, int style) {
		// Builds a straight path through the converted point in the given direction and lets
		// Canvas lay the text along it; the long segment lengths keep typical strings from running
		// off the end. Angles are in degrees, and since y grows downward, 90 makes the text run
		// down the screen. Any align value other than 1, 3 or 5 draws nothing.
		if (isReady()) {
			float px = toPixelX(x);
			float py = toPixelY(y);
			double angle = Math.toRadians(angleDegrees);
			Paint textPaint = createTextPaint(fontSize, typeface, color, style);
			Path path = new Path();
			switch (align) {
			// The path runs 2500 pixels behind and 2500 ahead of the point, so centered text sits
			// with its middle on the point.
			case 1: // center
				path.moveTo(
						(float) (px + 2500 * Math.cos(angle - Math.PI)),
						(float) (py + 2500 * Math.sin(angle - Math.PI)));
				path.lineTo((float) (px + 2500 * Math.cos(angle)),
						(float) (py + 2500 * Math.sin(angle)));
				textPaint.setTextAlign(Paint.Align.CENTER);
				canvas.drawTextOnPath(str, path, 0, 0, textPaint);
				break;
			// The path starts at the point, so left-aligned text begins there.
			case 3: // left
				path.moveTo(px, py);
				path.lineTo((float) (px + 5000 * Math.cos(angle)),
						(float) (py + 5000 * Math.sin(angle)));
				textPaint.setTextAlign(Paint.Align.LEFT);
				canvas.drawTextOnPath(str, path, 0, 0, textPaint);
				break;
			// The path ends at the point, so right-aligned text finishes there.
			case 5: // right
				path.moveTo(
						(float) (px + 5000 * Math.cos(angle - Math.PI)),
						(float) (py + 5000 * Math.sin(angle - Math.PI)));
				path.lineTo(px, py);
				textPaint.setTextAlign(Paint.Align.RIGHT);
				canvas.drawTextOnPath(str, path, 0, 0, textPaint);
				break;
			}
		}
	}

	/**
	 * calcola la lunghezza di un testo secondo la scala del disegno
	 *
	 * @param text testo da misurare
	 * @param fontsize dimensione del testo
	 * @param tf carattere
	 * @return larghezza del testo in unità di disegno
	 */
	public static double measureTextWidth(String text, float fontsize,
			Typeface tf) {
		// Measures in pixels with a fill paint whose size is scaled by relScale, then divides by
		// relScaleX and rounds to a whole logical unit. Example: with relScale 2 and relScaleX 2,
		// fontsize 10 gives a 20-pixel font, and a 101-pixel string gives 50.5 + 0.5, returned as
		// 51.
		Paint p = createTextPaint(fontsize, tf, Color.WHITE, 1);
		return (int) (p.measureText(text) / relScaleX + 0.5);
	}

	/**
	 * calcola l'altezza di un testo secondo la scala del disegno
	 *
	 * @param text testo da misurare
	 * @param fontsize dimensione del testo
	 * @param tf carattere
	 * @return altezza del testo in unità di disegno
	 */
	public static double measureTextHeight(String text, float fontsize, Typeface tf) {
		Paint p = createTextPaint(fontsize, tf, Color.WHITE, 1);
		Rect textBounds = new Rect();
		// Uses the bounds of the actual glyphs, so the height depends on which characters are
		// measured; it is converted with relScaleY and rounded like measureTextWidth.
		p.getTextBounds(text, 0, text.length(), textBounds);
		return (int)((double)Math.abs(textBounds.height()) / relScaleY + 0.5);
	}

	/**
	 * Rounds to the nearest pixel by adding 0.5 and truncating: relScaleX 2 and x 10.3 give 21.1,
	 * so 21. For negative results the truncation goes toward zero.
	 */
	private static float toPixelX(float x) {
		return (int) (relScaleX * x + 0.5f);
	}

	private static float toPixelY(float y) {
		return (int) (relScaleY * y + 0.5f);
	}

    /**
     * Scales by the diagonal ratio so a size stays the same whatever its direction, rounded the
     * same way as the coordinates.
     */
    private static float scaleStroke(float val) {
        return (int)(val * relScale + 0.5f);
    }

    /**
	 * Restituisce il colore del pixel nel punto passato in formato ARGB
	 *
	 * @param x Ascissa
	 * @param y Ordinata
	 * @return Pixel nella posizione indicata
	 */
	public static int getPixelAt(float x, float y) {
		// Reads from activeBitmap, so after setDrawingCanvas it returns pixels of the target
		// bitmap.
		if (isReady()) {
			try {
				return (activeBitmap.getPixel((int) toPixelX(x),
						(int) toPixelY(y)));
			} catch (Exception e) {
				// NOOP;
			}
		}
		// 0 also comes back when the point lies outside the bitmap, because getPixel then throws
		// and the exception is swallowed.
		return 0;
	}

	/**
	 * returns a new Paint with the passed attributes.
	 *
	 * @param fontSize
	 *            the desired font size
	 * @param typeface
	 *            the desired typeface
	 * @param color
	 *            the desired color
	 * @param style
	 *            if style is STROKE, only the text contour is drawn,
	 *            otherwise it is full. Default is STROKE.
	 * @return the new Paint
	 */
    private static Paint createTextPaint(float fontSize, Typeface typeface,
                                         int color, int style) {
        // Each call builds a separate Paint, so drawing text never changes the style or color of
        // strokePaint.
        Paint textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTypeface(typeface);
        // The font size is in logical units and becomes pixels through relScale.
        textPaint.setTextSize(scaleStroke(fontSize));
        textPaint.setColor(color);
        switch (style) {
            case 0:
                textPaint.setStyle(Paint.Style.STROKE);
                break;
            case 1:
                textPaint.setStyle(Paint.Style.FILL);
                break;
            default:
                textPaint.setStyle(Paint.Style.STROKE);
                break;
        }
        return textPaint;
    }

	/**
	 * Clears the bitmaps, scale, color, axes and plot area; afterwards isReady is false until a
	 * new instance, or setDrawingCanvas with a bitmap, supplies a canvas. strokePaint, strokeWidth
	 * and xorMode are left as they are.
	 */
	public static void reset() {
		bitmap = null;
		canvas = null;
		activeBitmap = null;
		relScaleX = 1;
		relScaleY = 1;
		relScale = 1;
		alpha = 255;
		red = 255;
		green = 255;
		blue = 255;

		minX = 0.0;
		maxX = 100.0;
		labelX = null;
		minY = 0.0;
		maxY = 100.0;
		labelY = null;
		plotRect = null;
	}

	/**
	 * Imposta la scala tra le dimensioni logiche e quelle della canvas
	 *
	 * @param fullWidth larghezza logica
	 * @param fullHeight altezza logica
	 */
	public static void setScale(final double fullWidth, final double fullHeight) {
		if (!isReady())
			return;
		// fullWidth and fullHeight are the logical size that should span the canvas; a zero size
		// yields infinite scale factors. Nothing happens before a canvas exists.
		relScaleX = (float) canvas.getWidth() / (float) fullWidth;
		relScaleY = (float) canvas.getHeight() / (float) fullHeight;
        relScale = (float) (distance(canvas.getWidth(), (double)canvas.getHeight()) / distance(fullWidth, fullHeight));
	}

	/**
	 * Imposta il colore corrente
	 *
	 * @param cA
	 *            Alpha (0-100; trasparente fino ad opaco)
	 * @param cR
	 *            Rosso (0-100)
	 * @param cG
	 *            Verde (0-100)
	 * @param cB
	 *            Blu (0-100)
	 * @param xor
	 *            vero se bit-wise XOR con lo sfondo
	 */
	public static void setColor(double cA, double cR, double cG, double cB,
			boolean xor) {
		// Maps 0-100 to 0-255 with rounding: 50 becomes 127.5 + 0.5 = 128, and 100 becomes 255.5,
		// truncated to 255 (255 * c / 100 is exact where 2.55 * c is not).
		applyColor((int) (255d * cA / 100d + 0.5d), (int) (255d * cR / 100d + 0.5d),
				(int) (255d * cG / 100d + 0.5d), (int) (255d * cB / 100d + 0.5d), xor);
	}

	/**
	 * applica il colore passato
	 *
	 * @param cA
	 *            Alpha (trasparente fino ad opaco)
	 * @param cR
	 *            Rosso
	 * @param cG
	 *            Verde
	 * @param cB
	 *            Blu
	 * @param xor
	 *            vero se bit-wise XOR con lo sfondo
	 */
	public static void applyColor(double cA, double cR, double cG, double cB,
			boolean xor) {
		// Without a canvas the call is ignored, so the stored components keep their old values.
		if (!isReady())
			return;
		alpha = (int) cA;
		red = (int) cR;
		green = (int) cG;
		blue = (int) cB;
		// A new Paint is needed to switch XOR on or off. It also drops any style set by setFill,
		// which every shape method sets again before drawing, and the stroke width is restored
		// from strokeWidth just below.
		if ((strokePaint == null) || (xor != xorMode)) {
			// crea un nuovo paint e imposta la modalità XOR
			strokePaint = new Paint();
			if (xor)
				strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.XOR));
			xorMode = xor;
		}
		strokePaint.setARGB(alpha, red, green, blue);
		strokePaint.setStrokeWidth(strokeWidth);
	}

	/**
	 * Imposta la scala dell'asse X
	 *
	 * @param min
	 *            Valore min
	 * @param max
	 *            Valore Max
	 * @param label
	 *            Etichetta
	 */
	public static void setXAxis(double min, double max, String label) {
		// Only stores the range; nothing is redrawn until drawAxes or a series method runs. Equal
		// min and max make the series scale factors infinite.
		minX = min;
		maxX = max;
		labelX = label;
	}

	/**
	 * Imposta la scala dell'asse Y
	 *
	 * @param min
	 *            Valore min
	 * @param max
	 *            Valore Max
	 * @param label
	 *            Etichetta
	 */
	public static void setYAxis(double min, double max, String label) {
		minY = min;
		maxY = max;
		labelY = label;
	}

	/**
	 * Uses the current stroke width, so with width 0 it marks a single pixel.
	 */
	public static void drawPoint(float x, float y) {
		if (isReady()) {
			canvas.drawPoint(toPixelX(x), toPixelY(y), strokePaint);
		}
	}

	/**
	 * Traccia una linea dalla coordinata indicata a quella indicata
	 *
	 * @param x1
	 *            Ascissa 1
	 * @param y1
	 *            Ordinata 1
	 * @param x2
	 *            Ascissa 2
	 * @param y2
	 *            Ordinata 2
	 */
	public static void drawLine(float x1, float y1, float x2, float y2) {
		// Both ends are converted and rounded separately, so the line always starts and ends on
		// whole pixels.
		if (isReady()) {
			canvas.drawLine(toPixelX(x1), toPixelY(y1), toPixelX(x2),
					toPixelY(y2), strokePaint);
		}
	}

    /**
     * Traccia un rettangolo dalla coordinata indicata a quella indicata
     *
     * @param x1 Ascissa 1
     * @param y1 Ordinata 1
     * @param x2 Ascissa 2
     * @param y2 Ordinata 2
     * @param style	1 per rettangolo pieno, altrimenti contorno
     */
	public static void drawRect(float x1, float y1, float x2, float y2, int style) {
		if (isReady()) {
		    setFill(style);
            RectF rect;
            // A filled rectangle is extended by one pixel on the right and bottom so it covers the
            // same pixels as the outline drawn through both corners: with x1 0 and x2 9 the fill
            // spans 0 to 10, which paints columns 0 to 9.
            if (style == 1)
                rect = new RectF(toPixelX(x1), toPixelY(y1), toPixelX(x2) + 1, toPixelY(y2) + 1);
            else
                rect = new RectF(toPixelX(x1), toPixelY(y1), toPixelX(x2), toPixelY(y2));
            canvas.drawRect(rect, strokePaint);
		}
	}

    /**
     * Traccia un triangolo dalle coordinate indicate
     *
     * @param x1 Ascissa 1
     * @param y1 Ordinata 1
     * @param x2 Ascissa 2
     * @param y2 Ordinata 2
     * @param x3 Ascissa 3
     * @param y3 Ordinata 3
     * @param style	1 per triangolo pieno, altrimenti contorno
     */
    public static void drawTriangle(float x1, float y1, float x2, float y2, float x3, float y3, int style) {
        if (isReady()) {
            setFill(style);
            Path path = new Path();
            // The last segment returns to the first vertex, so the outline is closed and a filled
            // triangle covers the enclosed area.
            path.moveTo(toPixelX(x1), toPixelY(y1));
            path.lineTo(toPixelX(x2), toPixelY(y2));
            path.lineTo(toPixelX(x3), toPixelY(y3));
            path.lineTo(toPixelX(x1), toPixelY(y1));
            canvas.drawPath(path, strokePaint);
        }
    }

    /**
     * Traccia un arco inscritto nel rettangolo indicato
     *
     * @param x1 Ascissa 1
     * @param y1 Ordinata 1
     * @param x2 Ascissa 2
     * @param y2 Ordinata 2
     * @param fromAngle angolo di partenza in gradi
     * @param forAngle angolo per cui si svolge l'arco in gradi
     * @param oval se true, l'arco viene chiuso verso il centro
     * @param style 1 per arco pieno, altrimenti contorno
     */
    public static void drawArc(float x1, float y1, float x2, float y2, float fromAngle,
                               float forAngle, boolean oval, int style) {
        if (isReady()) {
            setFill(style);
            // Angles follow Canvas.drawArc: degrees, 0 at the right, positive clockwise. oval is
            // passed as useCenter, so true draws a wedge back to the center.
            RectF rect = new RectF(toPixelX(x1), toPixelY(y1), toPixelX(x2), toPixelY(y2));
            canvas.drawArc(rect, fromAngle, forAngle, oval, strokePaint);
        }
    }

    /**
     * Traccia un arco centrato nella coordinata indicata
     *
     * @param x  Ascissa
     * @param y  Ordinata
     * @param r  raggio
     * @param fromAngle angolo di partenza in gradi
     * @param forAngle angolo per cui si svolge l'arco in gradi
     * @param oval se true, l'arco viene chiuso verso il centro
     * @param style 1 per arco pieno, altrimenti contorno
     */
    public static void drawCenteredArc(float x, float y, float r, float fromAngle,
                                       float forAngle, boolean oval, int style) {
        if (isReady()) {
            setFill(style);
            // Each side of the bounding square is converted with its own axis scale, so with
            // unequal relScaleX and relScaleY the arc comes out elliptical, unlike drawCircle.
            RectF rect = new RectF(toPixelX(x - r), toPixelY(y - r),
                    toPixelX(x + r), toPixelY(y + r));
            canvas.drawArc(rect, fromAngle, forAngle, oval, strokePaint);
        }
    }

	public static void drawOval(float x1, float y1, float x2, float y2, int style) {
		if (isReady()) {
			setFill(style);
			// The oval is inscribed in the rectangle between the two converted corners.
			RectF rect = new RectF(toPixelX(x1), toPixelY(y1), toPixelX(x2), toPixelY(y2));
			canvas.drawOval(rect, strokePaint);
		}
	}

	public static void drawCircle(float x, float y, float r, int style) {
		if (isReady()) {
			setFill(style);
			// The center uses the per-axis scales but the radius uses relScale, so the shape stays
			// a circle when the axes scale differently.
			canvas.drawCircle(toPixelX(x), toPixelY(y), scaleStroke(r), strokePaint);
		}
	}

	/**
	 * disegna un bitmap alle coordinate indicate
	 *
	 * @param bmp
	 *            Il bitmap da disegnare
	 * @param x
	 *            Ascissa
	 * @param y
	 *            Ordinata
	 * @param angle
	 *            angle in degrees
	 * @param xScale
	 *            scala delle x
	 * @param yScale
	 *            scala delle y
	 */
	public static void drawBitmap(Bitmap bmp, float x, float y, float angle,
			float xScale, float yScale) {
		if (!isReady())
			return;
		// The matrix first moves the bitmap so its center sits on the converted point, then scales
		// and rotates around that point, so x and y give the image center. For example, a 100x50
		// bitmap at pixel (200, 100) has its top-left at (150, 75) before scaling. Drawing with
		// strokePaint means the current alpha and XOR mode apply.
		float px = toPixelX(x);
		float py = toPixelY(y);
		Matrix matrix = new Matrix();
		matrix.reset();
		matrix.postTranslate(px - bmp.getWidth() / 2.0f, py - bmp.getHeight() / 2.0f);
		matrix.postScale(relScale * xScale, relScale * yScale, px, py);
		matrix.postRotate(angle, px, py);
		canvas.drawBitmap(bmp, matrix, strokePaint);
	}

	public static void setClipRect(float x1, float y1, float x2, float y2) {
		// Only records the converted rectangle in plotRect for the series methods; the canvas
		// itself is not clipped.
		plotRect.set((int) toPixelX(x1), (int) toPixelY(y1), (int) toPixelX(x2),
				(int) toPixelY(y2));
	}

    /**
     * Traccia i due array passati sugli assi di riferimento
     * @param x valori riportati in verticale
     * @param y valori riportati in orizzontale
     * @param len	numero di punti da unire
     */
	public static void drawXYSeries(double[] x, double[] y, int len) {
		// Despite the names, x values run vertically across the height of plotRect and y values
		// horizontally across its width. Each point is offset into plotRect, and drawLine then
		// converts it from logical units to pixels, so plotRect is read here in logical units, as
		// drawAxes sets it. Example: height 400 with X range 0-100 gives scaleX 4, so x 25 lands
		// 100.5 down, truncated to 100. len points give len - 1 segments, and both arrays need at
		// least len entries.
		double leftX = minX;
		double rightX = maxX;
		double leftY = minY;
		double rightY = maxY;
		double scaleX = plotRect.height() / (rightX - leftX);
		double startY = 0.5 + (x[0] - leftX) * scaleX;
		double scaleY = plotRect.width() / (rightY - leftY);
		double startX = 0.5 + (y[0] - leftY) * scaleY;
		for (int i = 1; i < len; i++) {
			double endY = 0.5 + (x[i] - leftX) * scaleX;
			double endX = 0.5 + (y[i] - leftY) * scaleY;
			drawLine((float) (int) (plotRect.left + startX), (float) (int) (plotRect.top + startY), (float) (int) (plotRect.left + endX), (float) (int) (plotRect.top + endY));
			startX = endX;
			startY = endY;
		}
	}

    /**
     * Traccia un array sugli assi di riferimento
     * @param y i primi len valori sono riportati in verticale, i successivi len in orizzontale
     * @param len	numero di punti da unire
     */
	public static void drawSeries(final double[] y, int len) {
		// Same mapping as drawXYSeries but with one array: the first len entries are the vertical
		// values and the next len the horizontal ones. For len 3 the layout is v0, v1, v2, h0, h1,
		// h2, so the array needs 2 * len entries.
		double leftX = minX;
		double rightX = maxX;
		double leftY = minY;
		double rightY = maxY;
		double scaleX = plotRect.height() / (rightX - leftX);
		double startY = 0.5 + (y[0] - leftX) * scaleX;
		double scaleY = plotRect.width() / (rightY - leftY);
		double startX = 0.5 + (y[len] - leftY) * scaleY;
		int offset = len;
		for (int i = 1; i < len; i++) {
			double endY = 0.5 + (y[i] - leftX) * scaleX;
			double endX = 0.5 + (y[i + offset] - leftY) * scaleY;
			drawLine((float) (int) (plotRect.left + startX), (float) (int) (plotRect.top + startY), (float) (int) (plotRect.left + endX), (float) (int) (plotRect.top + endY));
			startX = endX;
			startY = endY;
		}
	}

	/**
	 * Disegna un path con il colore corrente
	 *
	 * @param datax
	 *            array di ascisse.
	 * @param datay
	 *            array di ordinate.
	 * @param x
	 *            Ascissa.
	 * @param y
	 *            Ordinata.
	 * @param xScale
	 *            scala della coordinata x.
	 * @param yScale
	 *            scala della coordinata y.
	 * @param cx
	 *            ascissa del punto del path portato in (x, y).
	 * @param cy
	 *            ordinata del punto del path portato in (x, y).
	 * @param angle
	 *            angle
	 * @param style
	 *            stile.
	 */
	public static void drawPath(double[] datax, double[] datay, float x,
			float y, float xScale, float yScale, float cx, float cy,
			float angle, int style) {
		// Needs at least two points; extra entries in the longer array are ignored.
		if (!isReady() || (Math.min(datax.length, datay.length) < 2))
			return;
		Path path = new Path();
		int len = Math.min(datax.length, datay.length);
		// Points stay in path units and are not passed through toPixelX or toPixelY; only the
		// matrix below places them.
		path.moveTo((float) datax[0], (float) datay[0]);
		for (int i = 1; i < len; i++)
			path.lineTo((float) datax[i], (float) datay[i]);
		float px = toPixelX(x);
		float py = toPixelY(y);
		Matrix m = new Matrix();
		m.reset();
		// (cx, cy) is moved onto the converted point, then the path is scaled by relScale times
		// the given factors and rotated around that point. Example: with cx and cy 0, path point
		// (10, 0), factor 1, relScale 2 and angle 90, the point goes to px + 10, then to px + 20,
		// then rotates to (px, py + 20).
		m.postTranslate(px - cx, py - cy);
		m.postScale(relScale * xScale, relScale * yScale, px, py);
		m.postRotate(angle, px, py);
		path.transform(m);
		setFill(style);
		canvas.drawPath(path, strokePaint);
	}

	/**
	 * Draws the axes of the plane
	 *
	 * @param axes which grid lines to draw (1 horizontal, 2 vertical, 3 both)
	 * @param title a string printed vertically inside the plane
	 * @param sColor the color of the title
	 * @param lblColor the color of the labels
	 * @param fontSize the size of the font
	 * @param f the typeface
	 */
	public static void drawAxes(int axes, String title, int sColor, int lblColor, int fontSize, Typeface f) {
		// Lays out plotRect, then draws the left edge with the X range and the top edge with the Y
		// range, with ticks at 0, 25, 50, 75 and 100 percent, the optional labels and title, and
		// half-transparent grid lines. Lines use the current color; text uses lblColor or sColor.
		// All positions are logical units converted by the drawing calls.
		double deltaX = maxX - minX;
		double deltaY = maxY - minY;

		Paint oldStrokePaint;
		// A copy of the paint is kept so the alpha halving for the grid can be undone afterwards.
		oldStrokePaint = new Paint(strokePaint);

		// getScaledMaxX and getScaledMaxY give the last logical coordinate, so plotRect holds
		// logical units here.
		plotRect.set(0, 0, (int)getScaledMaxX(), (int)getScaledMaxY());

		if ((labelX != null) && (labelX.length() > 0))
			plotRect.left = plotRect.left + fontSize;

		if ((labelY != null) && (labelY.length() > 0))
			plotRect.top = plotRect.top + fontSize;

		// Two font sizes always go to the tick values, plus one more for each axis label present:
		// with fontSize 10 and both labels, left and top both become 30.
		plotRect.top = plotRect.top + 2 * fontSize;
		plotRect.left = plotRect.left + 2 * fontSize;

		// linea orizzontale superiore
		drawLine((int) (plotRect.left - fontSize * 0.5), plotRect.top,
				plotRect.right, plotRect.top);

		// linea verticale sinistra
		drawLine(plotRect.left, (int) (plotRect.top - fontSize * 0.5),
				plotRect.left, plotRect.bottom);

		// valori di x lungo il lato sinistro
		drawTextOnPath(Run.formatNumber(minX), (int) (plotRect.left - fontSize * 1.5), plotRect.top, 90,
				3, fontSize, f, lblColor, 1);

		// Ticks cross the edge by half a font size on each side, at fractions of the plot height
		// measured from the top.
		drawLine((int) (plotRect.left - fontSize * .5), (int) (plotRect.top + plotRect.height() * .25),
				(int) (plotRect.left + fontSize * .5), (int) (plotRect.top + plotRect.height() * .25));
		drawTextOnPath(Run.formatNumber(minX + deltaX * .25),
				(int) (plotRect.left - fontSize * 1.5), (int) (plotRect.top + plotRect.height() * .25), 90, 1,
				fontSize, f, lblColor, 1);

		drawLine((int) (plotRect.left - fontSize * .5), (int) (plotRect.top + plotRect.height() * .50),
				(int) (plotRect.left + fontSize * .5), (int) (plotRect.top + plotRect.height() * .50));
		drawTextOnPath(Run.formatNumber(minX + deltaX * .50),
				(int) (plotRect.left - fontSize * 1.5), (int) (plotRect.top + plotRect.height() * .50), 90, 1,
				fontSize, f, lblColor, 1);

		drawLine((int) (plotRect.left - fontSize * .5), (int) (plotRect.top + plotRect.height() * .75),
				(int) (plotRect.left + fontSize * .5), (int) (plotRect.top + plotRect.height() * .75));
		drawTextOnPath(Run.formatNumber(minX + deltaX * .75),
				(int) (plotRect.left - fontSize * 1.5), (int) (plotRect.top + plotRect.height() * .75), 90, 1,
				fontSize, f, lblColor, 1);

		drawLine((int) (plotRect.left - fontSize * .5), plotRect.bottom,
				(int) (plotRect.left + fontSize * .5), plotRect.bottom);
		// Right alignment makes the last value end at the bottom corner, mirroring the
		// left-aligned first value, so neither runs past the axis; the top edge repeats this
		// pattern.
		drawTextOnPath((Run.formatNumber(maxX)),
				(int) (plotRect.left - fontSize * 1.5), plotRect.bottom, 90, 5, fontSize, f,
				lblColor, 1);

		// The X label is drawn rotated at the far left, inside the extra margin added for it.
		if ((labelX != null) && (labelX.length() > 0))
			drawTextOnPath(labelX, 0, (int) (plotRect.top + plotRect.height() * .50), 90, 1, fontSize, f, lblColor, 1);

		// griglia orizzontale semitrasparente
		strokePaint.setAlpha((int) (strokePaint.getAlpha() * .5));
		// The grid is drawn at half the current alpha; the bottom edge line after it uses that
		// alpha whatever the value of axes.
		if (axes == 1 || axes == 3) {
			drawLine((int) (plotRect.left + fontSize * .5), (int) (plotRect.top + plotRect.height() * .25),
					plotRect.right, (int) (plotRect.top + plotRect.height() * .25));

			drawLine((int) (plotRect.left + fontSize * .5), (int) (plotRect.top + plotRect.height() * .50),
					plotRect.right, (int) (plotRect.top + plotRect.height() * .50));

			drawLine((int) (plotRect.left + fontSize * .5), (int) (plotRect.top + plotRect.height() * .75),
					plotRect.right, (int) (plotRect.top + plotRect.height() * .75));
		}
		drawLine((int) (plotRect.left + fontSize * .5), plotRect.bottom,
				plotRect.right, plotRect.bottom);
		// Restoring the saved paint brings back full alpha before the labels, so the second
		// halving below again gives half, not a quarter.
		strokePaint.set(oldStrokePaint);

		// valori di y lungo il lato superiore
		drawTextOnPath(Run.formatNumber(minY), plotRect.left, plotRect.top - fontSize, 0, 3, fontSize,
				f, lblColor, 1);

		drawLine((int) (plotRect.left + plotRect.width() * .25),
				(int) (plotRect.top - fontSize * .5),
				(int) (plotRect.left + plotRect.width() * .25),
				(int) (plotRect.top + fontSize * .5));
		drawTextOnPath(Run.formatNumber(minY + deltaY * .25),
				(int) (plotRect.left + plotRect.width() * .25),
				plotRect.top - fontSize, 0, 1, fontSize, f, lblColor, 1);

		drawLine((int) (plotRect.left + plotRect.width() * .5),
				(int) (plotRect.top - fontSize * .5),
				(int) (plotRect.left + plotRect.width() * .5),
				(int) (plotRect.top + fontSize * .5));
		drawTextOnPath(Run.formatNumber(minY + deltaY * .50),
				(int) (plotRect.left + plotRect.width() * .50),
				plotRect.top - fontSize, 0, 1, fontSize, f, lblColor, 1);

		drawLine((int) (plotRect.left + plotRect.width() * .75),
				(int) (plotRect.top - fontSize * .5),
				(int) (plotRect.left + plotRect.width() * .75),
				(int) (plotRect.top + fontSize * .5));
		drawTextOnPath(Run.formatNumber(minY + deltaY * .75),
				(int) (plotRect.left + plotRect.width() * .75),
				plotRect.top - fontSize, 0, 1, fontSize, f, lblColor, 1);

		drawLine(plotRect.right, (int) (plotRect.top - fontSize * .5),
				plotRect.right, (int) (plotRect.top + fontSize * .5));
		drawTextOnPath(Run.formatNumber(maxY), plotRect.right, plotRect.top - fontSize,
				0, 5, fontSize, f, lblColor, 1);

		// The Y label sits at y = fontSize, in the extra top margin.
		if ((labelY != null) && (labelY.length() > 0))
			drawTextOnPath(labelY, (int) (plotRect.left + plotRect.width() * .50),
					fontSize, 0, 1, fontSize, f, lblColor, 1);

		// griglia verticale semitrasparente
		strokePaint.setAlpha((int) (strokePaint.getAlpha() * .5));
		if (axes == 2 || axes == 3) {
			drawLine((int) (plotRect.left + plotRect.width() * .25),
					(int) (plotRect.top + fontSize * .5),
					(int) (plotRect.left + plotRect.width() * .25),
					plotRect.bottom);
			drawLine((int) (plotRect.left + plotRect.width() * .50),
					(int) (plotRect.top + fontSize * .5),
					(int) (plotRect.left + plotRect.width() * .50),
					plotRect.bottom);
			drawLine((int) (plotRect.left + plotRect.width() * .75),
					(int) (plotRect.top + fontSize * .5),
					(int) (plotRect.left + plotRect.width() * .75),
					plotRect.bottom);
		}
		drawLine(plotRect.right, (int) (plotRect.top + fontSize * .5),
				plotRect.right, plotRect.bottom);
		strokePaint.set(oldStrokePaint);

		// The title is drawn rotated at 80 percent of the plot width, at twice the font size, in
		// sColor.
		if ((title != null) && (title.length() > 0)) {
			drawTextOnPath(title, (int) (plotRect.left + plotRect.width() * .8),
					(int) (plotRect.top + plotRect.height() * .50), 90, 1, fontSize * 2, f, sColor, 1);
		}
	}

	/**
	 * Length of the vector from the origin to (ax, ay); setScale uses it for the canvas and
	 * logical diagonals.
	 */
	public static double distance(double ax, double ay) {
		double dx = 0.0 - ax;
		double dy = 0.0 - ay;
		return Math.sqrt(dx * dx + dy * dy);
	}

	/**
	 * Ultima ascissa della canvas nella scala del disegno
	 */
	public static double getScaledMaxX() {
		if (!isReady())
			return 0;
        // Converts the last pixel index, not the width, and rounds: width 800 and relScaleX 2 give
        // 799 / 2 + 0.5 = 400.
        return (int) (((canvas.getWidth() - 1) / relScaleX) + 0.5);
	}

	/**
	 * Ultima ordinata della canvas nella scala del disegno
	 */
	public static double getScaledMaxY() {
		if (!isReady())
			return 0;
		return (int) (((canvas.getHeight() - 1) / relScaleY) + 0.5);
	}

	/**
	 * Altezza della canvas nella scala del disegno
	 */
	public static double getScaledHeight() {
		if (!isReady())
			return 0;
		// Uses the full height rather than the last index, unlike getScaledMaxY.
		return (int) ((canvas.getHeight() / relScaleY) + 0.5);
	}

	/**
	 * Altezza della canvas in pixel
	 */
	public static double getUnscaledHeight() {
		if (!isReady())
			return 0;
		return canvas.getHeight();
	}

	/**
	 * Larghezza della canvas nella scala del disegno
	 */
	public static double getScaledWidth() {
		if (!isReady())
			return 0;
		return (int) ((canvas.getWidth() / relScaleX) + 0.5);
	}

	/**
	 * Larghezza della canvas in pixel
	 */
	public static double getUnscaledWidth() {
		if (!isReady())
			return 0;
		return canvas.getWidth();
	}

	/**
	 * Fattore di scala orizzontale corrente
	 */
	public static double getRelScaleX() {
		return relScaleX;
	}

	/**
	 * Fattore di scala verticale corrente
	 */
	public static double getRelScaleY() {
		return relScaleY;
	}

	/**
	 * copia un'area del bitmap specificato da "x1, y1, x2, y2"
	 *
	 * @param x1 Ascissa 1
	 * @param y1 Ordinata 1
	 * @param x2 Ascissa 2
	 * @param y2 Ordinata 2
	 * @return il nuovo bitmap, oppure null
	 */
	public static Bitmap copyRegion(float x1, float y1, float x2, float y2) {
		if (!isReady())
			return null;
		// The far corner gets one extra pixel so that (x2, y2) is included: corners 0 and 9 at
		// scale 1 give a copy 10 pixels wide. Empty or inverted regions return null.
		Rect source = new Rect((int) (toPixelX(x1)), (int) (toPixelY(y1)),
				(int) toPixelX(x2) + 1, (int) toPixelY(y2) + 1);
		if ((source.width() <= 0) || (source.height() <= 0))
			return null;
		Bitmap b;
		// Returns null when the new bitmap cannot be created with the source configuration.
		try {
			b = Bitmap.createBitmap(source.width(), source.height(),
					activeBitmap.getConfig());
			if (b == null)
				return null;
		} catch (Exception e) {
			return null;
		}
		Canvas tmp = new Canvas(b);
		Rect destination = new Rect(0, 0, source.width(), source.height());
		// Drawing through strokePaint means the current alpha and XOR mode affect the copy.
		tmp.drawBitmap(activeBitmap, source, destination, strokePaint);
		return b;
	}

	/**
	 * Imposta un bitmap come disegno corrente, oppure ripristina il
	 * disegno normale della videata
	 *
	 * @param targetBitmap il bitmap su cui disegnare, oppure null
	 */
	public static void setDrawingCanvas(Bitmap targetBitmap) {
        // Scale goes back to 1, so coordinates on the new target are pixels until setScale is
        // called again; the paint is rebuilt without XOR and with a hairline stroke.
        relScaleX = 1;
        relScaleY = 1;
        relScale = 1;
        strokeWidth = 0;
        xorMode = false;
        strokePaint = new Paint();
        applyColor(alpha, red, green, blue, false);
        // With no target, drawing goes back to the screen bitmap, or stops entirely if none
        // exists.
        if (targetBitmap == null) {
            if (bitmap == null) {
                canvas = null;
                activeBitmap = null;
            } else {
                canvas = new Canvas(bitmap);
                activeBitmap = bitmap;
            }
		} else {
			// The target must be mutable, since Canvas rejects immutable bitmaps; meanwhile onDraw
			// keeps showing the screen bitmap.
			activeBitmap = targetBitmap;
			canvas = new Canvas(targetBitmap);
			if (plotRect == null)
				plotRect = new Rect(0, 0, canvas.getWidth() - 1,
						canvas.getHeight() - 1);
		}
	}

	/**
	 * check if the graphics view is ready for drawing
	 *
	 * @return true if ready, false if not
	 */
	public static boolean isReady() {
		// False after reset or a failed allocation; nearly every drawing call checks it first and
		// quietly does nothing.
		return ((activeBitmap != null) && (canvas != null) && (strokePaint != null));
	}

    /**
     * riempie un'area con il colore corrente
     */
	public static void fill() {
		// drawPaint covers the whole canvas with the current color, honoring alpha and XOR.
		if (isReady())
			canvas.drawPaint(strokePaint);
	}

    /**
     * set stroke style
     *
     * @param style 1 for FILL, otherwise STROKE
     */
    private static void setFill(int style) {
	    // The style stays on the shared paint, so each shape method sets it first; drawPoint and
	    // drawLine inherit whatever the last shape left.
	    if (isReady()) {
			switch (style) {
				case 0:
					strokePaint.setStyle(Paint.Style.STROKE);
					break;
				case 1:
					strokePaint.setStyle(Paint.Style.FILL);
					break;
				default:
					strokePaint.setStyle(Paint.Style.STROKE);
					break;
			}
		}
	}

	public static void setStrokeWidth(final float width) {
        if (isReady()) {
            // The width is scaled by relScale and rounded, and anything that comes out at 1 pixel
            // or less becomes the 0 hairline. With relScale 2, width 0.6 gives 1.7, truncated to
            // 1, so a hairline; width 2 gives 4.
            float w = scaleStroke(width);
            if (w <= 1.0)
                strokeWidth = 0;
            else
                strokeWidth = w;
            strokePaint.setStrokeWidth(strokeWidth);
        }
    }

	@Override
	protected final void onDraw(Canvas canvas) {
		// The parameter shadows the static canvas field. Only the screen bitmap is shown, so
		// drawing redirected by setDrawingCanvas stays off screen.
		if ((canvas == null) || (bitmap == null))
			return;
		canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
	}
}
