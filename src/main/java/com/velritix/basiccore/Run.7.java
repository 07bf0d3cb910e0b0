/*
 * Parses and runs the graphics, audio-loop and video statements and functions of a BASIC
 * interpreter that runs inside an Android Activity. Each cmd method consumes its own keyword with
 * expect, then reads comma-separated arguments through parseComparison or evalString, using
 * currentToken as the one-token lookahead. A cmd method returns -2 after normal completion and -4
 * after it reports a problem through setError; cmdGraphics returns -3 and sets pauseMillis. The
 * fn methods return a value instead, or null or a negative number on error. Almost every drawing
 * command needs GraphicsView.isReady(), so the graphics statement with token 10012 has to run
 * before them. Font, colour and path settings live in static fields shared with the rest of the
 * class.
 */
package com.velritix.basiccore;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.hardware.SensorEventListener;
import android.location.LocationListener;
import android.media.MediaPlayer;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.VideoView;

public class Run extends Activity implements SensorEventListener, LocationListener, TextToSpeech.OnInitListener, View.OnClickListener {
	/**
	 * Slot array shared across the interpreter; none of the methods below touch it.
	 */
	static DatabaseWrapper[] slots;
	/**
	 * Indexed 0 to 9 by the audio methods below, which subtract one from the channel number. A
	 * null entry means that channel has no player.
	 */
	static MediaPlayer[] mediaPlayers;
	static Variable returnValue = null;
	static String basePath2 = "";
	static String subDir = "";
	private static int currentToken = 0;     // Rappresenta l'intero attualmente analizzato
	/**
	 * Set to 500 by cmdGraphics each time it runs, together with its -3 return.
	 */
	static long pauseMillis = 0L;
	/**
	 * Read by cmdDrawText as a float and by cmdGrid truncated to int, so 18.0 becomes 18.
	 */
	static float fontSize = 18.0F;
	static Typeface typeface = Typeface.DEFAULT;
	static int fontStyle = 3;
	/**
	 * Passed to both cmdDrawText and cmdGrid, so one setting colours text on the graphics screen
	 * and grid labels.
	 */
	static int textColor = Run.colorWhite;
	/**
	 * Only read here by cmdGrid, as the background colour for the grid.
	 */
	private static int backColor = Run.colorGray;
	private BroadcastReceiver receiver = null;

	// Audio channels are numbered 1 to 10
	private int cmdAudioLoop() {
		// expect must consume the keyword before parseComparison reads the channel expression. The same
		// pattern opens every method below.
		expect(10231);
		// A channel of 1 becomes index 0 and 10 becomes index 9; 0 or 11 fail the range test
		// below.
		int channel = toIntChecked(parseComparison()) - 1;
		int result;
		if (channel >= 0 && channel < 10) {
			// A parse error or an empty channel skips the looping change, but the statement still
			// ends with -2.
			if (!hasError() && mediaPlayers[channel] != null) {
				switch (currentToken) {
					// Token 1022 turns looping off and token 10012 turns it on. Any other token
					// reports ERR_GEN_ONOFF, but -2 is still returned.
					case 1022:
						try {
							mediaPlayers[channel].setLooping(false);
							break;
						} catch (Exception e) {
							break;
						}
					case 10012:
						expect(10012);
						try {
							mediaPlayers[channel].setLooping(true);
							break;
						} catch (Exception e) {
							break;
						}
					default:
						setError(R.string.ERR_GEN_ONOFF, null);
						break;
				}
			}
			// -2 is returned whenever the channel is in range, even if the switch above reported
			// an error.
			result = -2;
		} else {
			setError(R.string.ERR_INVALIDAUDIOCHANNEL, null);
			result = -4;
		}
		return result;
	}

	private double fnAudioIsPlaying() {
		int notPlaying = 0;
		expect(20276);
		int channel = toIntChecked(parseComparison()) - 1;
		double result;
		if (channel >= 0 && channel < 10) {
			if (!hasError()) {
				try {
					mediaPlayers[channel].setLooping(false);
					// Returns 1.0 while the player is playing and 0.0 otherwise. A null player
					// throws here, is caught, and falls through to 0.0.
					return mediaPlayers[channel].isPlaying() ? 1 : notPlaying;
				} catch (Exception e) {}
			}
			// Reached for a null player, a thrown exception or an earlier parse error; -4.0 is
			// kept for an out-of-range channel.
			result = 0.0;
		} else {
			setError(R.string.ERR_INVALIDAUDIOCHANNEL, null);
			result = -4.0;
		}
		return result;
	}

	private double fnAudioIsLooping() {
		int notLooping = 0;
		expect(20277);
		int channel = toIntChecked(parseComparison()) - 1;
		double result;
		if (channel >= 0 && channel < 10) {
			if (!hasError()) {
				try {
					// A null player throws NullPointerException, which is caught, so an unused
					// channel reads as not looping (0.0).
					return mediaPlayers[channel].isLooping() ? 1 : notLooping;
				} catch (Exception e) {}
			}
			result = 0.0;
		} else {
			setError(R.string.ERR_INVALIDAUDIOCHANNEL, null);
			result = -4.0;
		}
		return result;
	}

	private int cmdPlayVideo() {
		expect(10122);
		String fileName = evalString();
		int autoStart;
		// The second argument is optional. Mode 0 or no mode starts playback at once, mode 1 only
		// loads the video, and any other value is rejected before the screen changes.
		if (currentToken == 44) {
			expect(44);
			int mode = toIntChecked(parseComparison());
			if (mode == 0) {
				autoStart = 1;
			} else {
				if (mode != 1) {
					setError(R.string.ERR_INVALIDAUDIOMODE, null);
					return -4;
				}
				autoStart = 0;
			}
		} else {
			autoStart = 1;
		}
		int result;
		if (!hasError()) {
			// The graphics surface is hidden before the video screen is shown, so findViewById
			// below finds the video view on the visible layout.
			startTextMode();
			showVideoScreen();
			VideoView view = (VideoView) findViewById(R.id.vvVideo);
			// The file is looked up under basePath2 and subDir. For example, root "/sdcard",
			// folder "demo" and file "a.mp4" give "/sdcard/demo/a.mp4" before FileHelper.resolve.
			view.setVideoPath(FileHelper.normalizePath(basePath2 + "/" + subDir + "/" + fileName));
			// New completion and touch listeners replace any from an earlier video on the same
			// view. Both get this Activity.
			view.setOnCompletionListener(new MediaCompletionListener(this));
			view.setOnTouchListener(new TouchRelayThree(this));
			if (autoStart != 0) {
				view.start();
			}
			result = -2;
		} else {
			result = -4;
		}
		return result;
	}

	private int cmdGraphics() {
		expect(10127);
		// Token 1022 hides the graphics screen. Token 10012 shows it and clears it to opaque black
		// (alpha 100, RGB 0), then leaves the drawing colour at opaque white.
		switch (currentToken) {
			case 1022:
				expect(1022);
				startTextMode();
				break;
			case 10012:
				expect(10012);
				startGraphicsMode();
				GraphicsView.setColor(100.0, 0.0, 0.0, 0.0, false);
				GraphicsView.fill();
				GraphicsView.setColor(100.0, 100.0, 100.0, 100.0, false);
				break;
			default:
				setError(R.string.ERR_INVALIDGRAPHICSCMD, null);
				break;
		}
		// The pause and -3 are set even when the default branch reported ERR_INVALIDGRAPHICSCMD.
		pauseMillis = 500L;
		return -3;
	}

	private int cmdDrawTo() {
		expect(10129);
		if (currentToken == 1022) {
			expect(1022);
			// A null canvas hands drawing back from any bitmap chosen earlier.
			GraphicsView.setDrawingCanvas(null);
		} else {
			// Any other argument must be an object variable holding a Bitmap. A missing variable
			// or an empty value leaves the current canvas unchanged.
			ObjectHandle target = parseObjectExpr(2);
			if (target != null && !hasError() && target.value != null) {
				GraphicsView.setDrawingCanvas((Bitmap) target.value);
			}
		}
		return -2;
	}

	private int cmdGraphicsOrigin() {
		expect(10128);
		int result;
		if (!GraphicsView.isReady()) {
			setError(R.string.ERR_NOTINGRAPHICSMODE, null);
			result = -4;
		} else {
			double x = parseComparison();
			// The origin takes exactly two numbers separated by token 44.
			expect(44);
			GraphicsView.setScale(x, parseComparison());
			result = -2;
		}
		return result;
	}

	private int cmdLineWidth() {
		int result = -4;
		expect(10180);
		if (!GraphicsView.isReady()) {
			setError(R.string.ERR_NOTINGRAPHICSMODE, null);
		} else {
			double width = parseComparison();
			// Only negatives are refused, so a width of 0 reaches setStrokeWidth. The error raised
			// is ERR_INVALIDCOLORVALUE.
			if (width < 0.0) {
				setError(R.string.ERR_INVALIDCOLORVALUE, null);
			} else {
				GraphicsView.setStrokeWidth((float) width);
				result = -2;
			}
		}
		return result;
	}

	// Color components as percentages (0 to 100)
	private int cmdColor() {
		expect(10130);
		int result;
		if (!GraphicsView.isReady()) {
			setError(R.string.ERR_NOTINGRAPHICSMODE, null);
			result = -4;
		} else {
			double red = parseComparison();
			// Each component is checked right after it is read, so a bad red value stops parsing
			// before green and blue are read.
			if (!(red < 0.0) && !(red > 100.0)) {
				expect(44);
				double green = parseComparison();
				if (!(green < 0.0) && !(green > 100.0)) {
					expect(44);
					double blue = parseComparison();
					if (!(blue < 0.0) && !(blue > 100.0)) {
						// Alpha defaults to fully opaque (100). A fourth argument replaces it and
						// a fifth, if present, turns into the boolean flag whenever it is
						// non-zero.
						double alpha = 100.0;
						if (currentToken == 44) {
							expect(44);
							alpha = parseComparison();
							if (alpha < 0.0 || alpha > 100.0) {
								setError(R.string.ERR_INVALIDCOLORVALUE, null);
								return -4;
							}
						}
						boolean flag = false;
						if (currentToken == 44) {
							expect(44);
							flag = parseComparison() != 0.0;
						}
						// GraphicsView.setColor takes alpha first, unlike the red, green, blue,
						// alpha order of the statement.
						GraphicsView.setColor(alpha, red, green, blue, flag);
						result = -2;
					} else {
						setError(R.string.ERR_INVALIDCOLORVALUE, null);
						result = -4;
					}
				} else {
					setError(R.string.ERR_INVALIDCOLORVALUE, null);
					result = -4;
				}
			} else {
				setError(R.string.ERR_INVALIDCOLORVALUE, null);
				result = -4;
			}
		}
		return result;
	}

	// Color components from 0 to 255
	private int cmdColorRgb() {
		expect(10131);
		int result;
		if (!GraphicsView.isReady()) {
			setError(R.string.ERR_NOTINGRAPHICSMODE, null);
			result = -4;
		} else {
			double red = parseComparison();
			if (!(red < 0.0) && !(red > 255.0)) {
				expect(44);
				double green = parseComparison();
				if (!(green < 0.0) && !(green > 255.0)) {
					expect(44);
					double blue = parseComparison();
					if (!(blue < 0.0) && !(blue > 255.0)) {
						// Alpha defaults to 255 (opaque) here, matching the 0 to 255 range of the
						// other components. Range errors use ERR_INVALIDCOLORRGBAVALUE instead of
						// the percentage error.
						double alpha = 255.0;
						if (currentToken == 44) {
							expect(44);
							alpha = parseComparison();
							if (alpha < 0.0 || alpha > 255.0) {
								setError(R.string.ERR_INVALIDCOLORRGBAVALUE, null);
								return -4;
							}
						}
						boolean flag = false;
						if (currentToken == 44) {
							expect(44);
							flag = parseComparison() != 0.0;
						}
						// Same argument order as setColor: alpha first, then red, green, blue and
						// the optional flag.
						GraphicsView.applyColor(alpha, red, green, blue, flag);
						result = -2;
					} else {
						setError(R.string.ERR_INVALIDCOLORRGBAVALUE, null);
						result = -4;
					}
				} else {
					setError(R.string.ERR_INVALIDCOLORRGBAVALUE, null);
					result = -4;
				}
			} else {
				setError(R.string.ERR_INVALIDCOLORRGBAVALUE, null);
				result = -4;
			}
		}
		return result;
	}

	// Returns the pixel color as percentages (red, green, blue, alpha)
	private BinaryOp fnGetPixel() {
		expect(40010);
		// Unlike the commands, this function needs its arguments inside tokens 40 and 41.
		expect(40);
		ObjectHandle source = parseObjectExpr(2);
		expect(44);
		double x = parseComparison();
		expect(44);
		double y = parseComparison();
		expect(41);
		BinaryOp rgba;
		if (!hasError()) {
			int pixel;
			// A missing variable, an empty value or a coordinate that makes getPixel throw all
			// leave pixel at 0, so the function returns four zeros rather than an error.
			if (source == null) {
				pixel = 0;
			} else if (source.value == null) {
				pixel = 0;
			} else {
				pixel = 0;
				try {
					// Coordinates are truncated by the int cast, so 3.9 reads column 3.
					pixel = ((Bitmap) source.value).getPixel((int) x, (int) y);
				} catch (Exception e) {}
			}
			// The result is a new one-dimensional array of four elements, filled in red, green,
			// blue, alpha order.
			int[] sizes = {4};
			rgba = new BinaryOp(false, 1, sizes);
			// Dividing by 2.55 maps 0 to 255 onto 0 to 100: 255 gives 100.0 and 128 gives about
			// 50.2, matching the percentages accepted by cmdColor.
			double red = Color.red(pixel) / 2.55;
			rgba.data[0] = red;
			double green = Color.green(pixel) / 2.55;
			rgba.data[1] = green;
			double blue = Color.blue(pixel) / 2.55;
			rgba.data[2] = blue;
			double alpha = Color.alpha(pixel) / 2.55;
			rgba.data[3] = alpha;
		} else {
			// A null array tells the caller an error was already recorded while parsing.
			rgba = null;
		}
		return rgba;
	}

	// Returns the pixel color as values from 0 to 255 (red, green, blue, alpha)
	private BinaryOp fnGetPixelRgb() {
		expect(40012);
		expect(40);
		ObjectHandle source = parseObjectExpr(2);
		expect(44);
		double x = parseComparison();
		expect(44);
		double y = parseComparison();
		expect(41);
		BinaryOp rgba;
		if (!hasError()) {
			int pixel;
			if (source == null) {
				pixel = 0;
			} else if (source.value == null) {
				pixel = 0;
			} else {
				pixel = 0;
				try {
					pixel = ((Bitmap) source.value).getPixel((int) x, (int) y);
				} catch (Exception e) {}
			}
			int[] sizes = {4};
			rgba = new BinaryOp(false, 1, sizes);
			// Components are copied unscaled, so this pairs with cmdColorRgb just as fnGetPixel
			// pairs with cmdColor.
			double red = Color.red(pixel);
			rgba.data[0] = red;
			double green = Color.green(pixel);
			rgba.data[1] = green;
			double blue = Color.blue(pixel);
			rgba.data[2] = blue;
			double alpha = Color.alpha(pixel);
			rgba.data[3] = alpha;
		} else {
			rgba = null;
		}
		return rgba;
	}

	private int cmdPoint() {
		expect(10132);
		int result;
		if (!GraphicsView.isReady()) {
			setError(R.string.ERR_NOTINGRAPHICSMODE, null);
			result = -4;
		} else {
			double x = parseComparison();
			expect(44);
			double y = parseComparison();
			// Arguments are always parsed in full. Only the drawing is skipped when an error was
			// recorded, and -2 is returned either way.
			if (!hasError()) {
				GraphicsView.drawPoint((float) x, (float) y);
			}
			result = -2;
		}
		return result;
	}

	private int cmdLine() {
		expect(10133);
		int result;
		if (!GraphicsView.isReady()) {
			setError(R.string.ERR_NOTINGRAPHICSMODE, null);
			result = -4;
		} else {
			double x1 = parseComparison();
			expect(44);
			double y1 = parseComparison();
			expect(44);
			double x2 = parseComparison();
			expect(44);
			double y2 = parseComparison();
			if (!hasError()) {
				// Coordinates are narrowed from double to float for GraphicsView.
				GraphicsView.drawLine((float) x1, (float) y1, (float) x2, (float) y2);
			}
			result = -2;
		}
		return result;
	}

	private int cmdCircle() {
		expect(10134);
		int result;
		if (!GraphicsView.isReady()) {
			setError(R.string.ERR_NOTINGRAPHICSMODE, null);
			result = -4;
		} else {
			double x = parseComparison();
			expect(44);
			double y = parseComparison();
			expect(44);
			double radius = parseComparison();
			int fill = 0;
			// The optional fill must be 0 or 1 after toIntChecked. A bad value returns -4 before anything
			// is drawn.
			if (currentToken == 44) {
				expect(44);
				fill = toIntChecked(parseComparison());
				if (fill < 0 || fill > 1) {
					setError(R.string.ERR_INVALIDFILLVALUE, null);
					return -4;
				}
			}
			if (!hasError()) {
				GraphicsView.drawCircle((float) x, (float) y, (float) radius, fill);
			}
			result = -2;
		}
		return result;
	}

	private int cmdRect() {
		expect(10135);
		int result;
		if (!GraphicsView.isReady()) {
			setError(R.string.ERR_NOTINGRAPHICSMODE, null);
			result = -4;
		} else {
			double x1 = parseComparison();
			expect(44);
			double y1 = parseComparison();
			expect(44);
			double x2 = parseComparison();
			expect(44);
			double y2 = parseComparison();
			int fill = 0;
			// Same optional fill rule as cmdCircle: 0 or 1, anything else returns -4 before
			// drawing.
			if (currentToken == 44) {
				expect(44);
				fill = toIntChecked(parseComparison());
				if (fill < 0 || fill > 1) {
					setError(R.string.ERR_INVALIDFILLVALUE, null);
					return -4;
				}
			}
			if (!hasError()) {
				GraphicsView.drawRect((float) x1, (float) y1, (float) x2, (float) y2, fill);
			}
			result = -2;
		}
		return result;
	}

	private int cmdArc() {
		expect(10181);
		int result;
		if (!GraphicsView.isReady()) {
			setError(R.string.ERR_NOTINGRAPHICSMODE, null);
			result = -4;
		} else {
			double x1 = parseComparison();
			expect(44);
			double y1 = parseComparison();
			expect(44);
			double x2 = parseComparison();
			expect(44);
			double y2 = parseComparison();
			expect(44);
			double startAngle = parseComparison();
			expect(44);
			double sweepAngle = parseComparison();
			boolean useCenter = false;
			int fill = 0;
			// The two optional trailing arguments go in order. A non-zero first one sets
			// useCenter, and fill can only be given after it. For example "...,90,1" gives
			// useCenter true with fill 0.
			if (currentToken == 44) {
				expect(44);
				if (parseComparison() != 0.0) {
					useCenter = true;
				}
				if (currentToken == 44) {
					expect(44);
					fill = toIntChecked(parseComparison());
					if (fill < 0 || fill > 1) {
						setError(R.string.ERR_INVALIDFILLVALUE, null);
						return -4;
					}
				}
			}
			if (!hasError()) {
				GraphicsView.drawArc((float) x1, (float) y1, (float) x2, (float) y2, (float) startAngle, (float) sweepAngle, useCenter, fill);
			}
			result = -2;
		}
		return result;
	}

	private int cmdArcCentered() {
		expect(10182);
		int result;
		if (!GraphicsView.isReady()) {
			setError(R.string.ERR_NOTINGRAPHICSMODE, null);
			result = -4;
		} else {
			double x = parseComparison();
			expect(44);
			double y = parseComparison();
			expect(44);
			double radius = parseComparison();
			expect(44);
			double startAngle = parseComparison();
			expect(44);
			double sweepAngle = parseComparison();
			boolean useCenter = false;
			int fill = 0;
			// Same optional useCenter and fill tail as cmdArc, but the shape is given as centre
			// and radius instead of two corner points.
			if (currentToken == 44) {
				expect(44);
				if (parseComparison() != 0.0) {
					useCenter = true;
				}
				if (currentToken == 44) {
					expect(44);
					fill = toIntChecked(parseComparison());
					if (fill < 0 || fill > 1) {
						setError(R.string.ERR_INVALIDFILLVALUE, null);
						return -4;
					}
				}
			}
			if (!hasError()) {
				GraphicsView.drawCenteredArc((float) x, (float) y, (float) radius, (float) startAngle, (float) sweepAngle, useCenter, fill);
			}
			result = -2;
		}
		return result;
	}

	private int cmdOval() {
		expect(10136);
		int result;
		if (!GraphicsView.isReady()) {
			setError(R.string.ERR_NOTINGRAPHICSMODE, null);
			result = -4;
		} else {
			double x1 = parseComparison();
			expect(44);
			double y1 = parseComparison();
			expect(44);
			double x2 = parseComparison();
			expect(44);
			double y2 = parseComparison();
			int fill = 0;
			// Optional fill of 0 or 1, checked the same way as the other shape commands.
			if (currentToken == 44) {
				expect(44);
				fill = toIntChecked(parseComparison());
				if (fill < 0 || fill > 1) {
					setError(R.string.ERR_INVALIDFILLVALUE, null);
					return -4;
				}
			}
			if (!hasError()) {
				GraphicsView.drawOval((float) x1, (float) y1, (float) x2, (float) y2, fill);
			}
			result = -2;
		}
		return result;
	}

	private int cmdTriangle() {
		expect(10137);
		int result;
		if (!GraphicsView.isReady()) {
			setError(R.string.ERR_NOTINGRAPHICSMODE, null);
			result = -4;
		} else {
			double x1 = parseComparison();
			expect(44);
			double y1 = parseComparison();
			expect(44);
			double x2 = parseComparison();
			expect(44);
			double y2 = parseComparison();
			expect(44);
			double x3 = parseComparison();
			expect(44);
			double y3 = parseComparison();
			int fill = 0;
			// Six coordinates are required. The optional seventh argument is fill and must be 0 or
			// 1.
			if (currentToken == 44) {
				expect(44);
				fill = toIntChecked(parseComparison());
				if (fill < 0 || fill > 1) {
					setError(R.string.ERR_INVALIDFILLVALUE, null);
					return -4;
				}
			}
			if (!hasError()) {
				GraphicsView.drawTriangle((float) x1, (float) y1, (float) x2, (float) y2, (float) x3, (float) y3, fill);
			}
			result = -2;
		}
		return result;
	}

	// Draws a polygon from two one-dimensional arrays of equal size
	private int cmdPolygon() {
		int fill = 0;
		// pivotY lives outside the argument chain, so it stays 0 unless both pivot values are
		// given.
		float pivotY = 0.0F;
		int result = -4;
		expect(10183);
		if (!GraphicsView.isReady()) {
			setError(R.string.ERR_NOTINGRAPHICSMODE, null);
		} else {
			BinaryOp xs = bitwiseExpression();
			if (xs != null) {
				expect(44);
				BinaryOp ys = bitwiseExpression();
				if (ys != null) {
					expect(44);
					// Both arrays must be one-dimensional with the same length, so point i is
					// (xs[i], ys[i]).
					if (xs.dimCount != 1) {
						setError(R.string.ERR_INVALIDPOLYARRAY, null);
					} else if (ys.dimCount != 1) {
						setError(R.string.ERR_INVALIDPOLYARRAY, null);
					} else if (xs.dims[0] != ys.dims[0]) {
						setError(R.string.ERR_POLYARRAYSDIFFSIZE, null);
					} else {
						// The offset x and y come after the two arrays and are required.
						float x = (float) parseComparison();
						expect(44);
						float y = (float) parseComparison();
						float scaleX = 1.0F;
						float scaleY = 1.0F;
						float angle;
						float pivotX;
						// Optional arguments are read as a chain: fill, scaleX, scaleY, angle,
						// then pivotX and pivotY together. Stopping early leaves scale at 1, angle
						// at 0 and pivot at 0,0; giving pivotX requires pivotY.
						if (currentToken == 44) {
							expect(44);
							fill = toIntChecked(parseComparison());
							if (fill < 0 || fill > 1) {
								setError(R.string.ERR_INVALIDFILLVALUE, null);
								// result is still -4 at this point, so a bad fill value ends the
								// statement with an error.
								return result;
							}
							if (currentToken == 44) {
								expect(44);
								scaleX = (float) parseComparison();
								if (currentToken == 44) {
									expect(44);
									scaleY = (float) parseComparison();
									if (currentToken == 44) {
										expect(44);
										angle = (float) parseComparison();
										if (currentToken == 44) {
											expect(44);
											pivotX = (float) parseComparison();
											expect(44);
											pivotY = (float) parseComparison();
										} else {
											pivotX = 0.0F;
										}
									} else {
										pivotX = 0.0F;
										angle = 0.0F;
									}
								} else {
									pivotX = 0.0F;
									angle = 0.0F;
								}
							} else {
								pivotX = 0.0F;
								angle = 0.0F;
							}
						} else {
							pivotX = 0.0F;
							angle = 0.0F;
						}
						if (!hasError()) {
							// The whole value arrays are passed; their shared length was checked
							// above.
							GraphicsView.drawPath(xs.data, ys.data, x, y, scaleX, scaleY, pivotX, pivotY, angle, fill);
						}
						result = -2;
					}
				}
			}
		}
		return result;
	}

	private int cmdDrawText() {
		expect(10138);
		int result;
		if (!GraphicsView.isReady()) {
			setError(R.string.ERR_NOTINGRAPHICSMODE, null);
			result = -4;
		} else {
			// The lookahead token picks how the first argument is read. A number is turned into
			// text with formatNumber, so numbers can be drawn without conversion in BASIC.
			String text = isStringCode(currentToken) ? evalString() : formatNumber(parseComparison());
			expect(44);
			double x = parseComparison();
			expect(44);
			double y = parseComparison();
			expect(44);
			double angle = parseComparison();
			int fill = 0;
			if (currentToken == 44) {
				expect(44);
				fill = toIntChecked(parseComparison());
				if (fill < 0 || fill > 1) {
					setError(R.string.ERR_INVALIDFILLVALUE, null);
					return -4;
				}
			}
			if (!hasError()) {
				// Text uses the shared static font style, size, typeface and text colour rather
				// than the current drawing colour.
				GraphicsView.drawTextOnPath(text, (float) x, (float) y, (float) angle, fontStyle, fontSize, typeface, textColor, fill);
			}
			result = -2;
		}
		return result;
	}

	private int cmdXAxis() {
		int result = -4;
		expect(10140);
		if (!GraphicsView.isReady()) {
			setError(R.string.ERR_NOTINGRAPHICSMODE, null);
		} else {
			double min = parseComparison();
			expect(44);
			double max = parseComparison();
			// The axis label is optional and defaults to an empty string.
			String label = "";
			if (currentToken == 44) {
				expect(44);
				label = evalString();
			}
			// The range is checked after the label is parsed. Equal bounds such as 5,5 are
			// rejected along with reversed ones.
			if (min >= max) {
				setError(R.string.ERR_INVALIDAXISRANGE, null);
			} else {
				if (!hasError()) {
					GraphicsView.setXAxis(min, max, label);
				}
				result = -2;
			}
		}
		return result;
	}

	private int cmdYAxis() {
		int result = -4;
		expect(10141);
		if (!GraphicsView.isReady()) {
			setError(R.string.ERR_NOTINGRAPHICSMODE, null);
		} else {
			double min = parseComparison();
			expect(44);
			double max = parseComparison();
			String label = "";
			if (currentToken == 44) {
				expect(44);
				label = evalString();
			}
			// Same rules as cmdXAxis: optional label, and min must be strictly below max.
			if (min >= max) {
				setError(R.string.ERR_INVALIDAXISRANGE, null);
			} else {
				if (!hasError()) {
					GraphicsView.setYAxis(min, max, label);
				}
				result = -2;
			}
		}
		return result;
	}

	private int cmdGraphArea() {
		expect(10142);
		int result;
		if (!GraphicsView.isReady()) {
			setError(R.string.ERR_NOTINGRAPHICSMODE, null);
			result = -4;
		} else {
			double x1 = parseComparison();
			expect(44);
			double y1 = parseComparison();
			expect(44);
			double x2 = parseComparison();
			expect(44);
			double y2 = parseComparison();
			if (!hasError()) {
				// The four corners are narrowed to float and passed as parsed, with no ordering
				// check here.
				GraphicsView.setClipRect((float) x1, (float) y1, (float) x2, (float) y2);
			}
			result = -2;
		}
		return result;
	}

	private int cmdGrid() {
		expect(10143);
		int result;
		if (!GraphicsView.isReady()) {
			setError(R.string.ERR_NOTINGRAPHICSMODE, null);
			result = -4;
		} else {
			int gridMode = toIntChecked(parseComparison());
			// Only grid modes 0 to 3 are accepted. The optional title is parsed only after the
			// mode passes.
			if (gridMode >= 0 && gridMode <= 3) {
				String title = "";
				if (currentToken == 44) {
					expect(44);
					title = evalString();
				}
				if (!hasError()) {
					// Grid text uses the shared text colour, background colour, font size
					// truncated to int, and typeface.
					GraphicsView.drawAxes(gridMode, title, textColor, backColor, (int) fontSize, typeface);
				}
				result = -2;
			} else {
				setError(R.string.ERR_INVALIDGRIDMODE, null);
				result = -4;
			}
		}
		return result;
	}

	// Plots either two one-dimensional arrays (x and y) or one N x 2 array
	private int cmdGraph() {
		int result = -4;
		expect(10144);
		if (!GraphicsView.isReady()) {
			setError(R.string.ERR_NOTINGRAPHICSMODE, null);
		} else {
			BinaryOp first = bitwiseExpression();
			if (first != null) {
				// The dimension count of the first array picks the form. A one-dimensional array
				// needs a second array of the same length after token 44.
				if (first.dimCount == 1) {
					expect(44);
					BinaryOp second = bitwiseExpression();
					if (second == null) {
						return result;
					}
					if (second.dimCount != 1) {
						setError(R.string.ERR_INVALIDGRAPHVAR, null);
						return result;
					}
					if (first.dims[0] != second.dims[0]) {
						setError(R.string.ERR_GRAPHARRAYSDIFFSIZE, null);
						return result;
					}
					if (!hasError()) {
						// The point count comes from the first array. Equal lengths were checked
						// above, so both arrays have that many values.
						GraphicsView.drawXYSeries(first.data, second.data, first.dims[0]);
					}
				} else {
					if (first.dimCount != 2) {
						setError(R.string.ERR_INVALIDGRAPHVAR, null);
						return result;
					}
					// The two-dimensional form must have exactly two columns, so a 50 by 2 array
					// plots 50 points.
					if (first.dims[1] != 2) {
						setError(R.string.ERR_INVALIDGRAPHARRAY, null);
						return result;
					}
					if (!hasError()) {
						GraphicsView.drawSeries(first.data, first.dims[0]);
					}
				}
				// Reached only after a successful plot or a parse error caught by hasError. Every
				// checked failure returns -4 earlier.
				result = -2;
			}
		}
		return result;
	}
}
