/*
 * Parses and runs two groups of BASIC built-ins. The string-returning functions each read a fixed
 * token code and a parenthesised argument list of string operands, often with an optional
 * precision. Each then passes the text to one DecimalMath routine and returns its text, or an
 * empty string after recording an error. The audio statements and functions take a one-based
 * channel, map it onto the shared mediaPlayers array and drive the MediaPlayer stored there. All
 * of them read arguments through expect, evalString and parseComparison, which move the shared
 * currentToken forward, so the order of these calls must match the source syntax exactly.
 */
package com.velritix.basiccore;
import android.app.Activity;
import android.app.PendingIntent;
import android.hardware.SensorEventListener;
import android.location.LocationListener;
import android.media.MediaPlayer;
import android.speech.tts.TextToSpeech;
import android.view.View;
import java.io.IOException;

// Big-number text functions and audio playback controls of the BASIC interpreter.
// Token codes passed to expect(): 40 is '(', 41 is ')', 44 is ','.
public class Run extends Activity implements SensorEventListener, LocationListener, TextToSpeech.OnInitListener,
		View.OnClickListener {
	/**
	 * One MediaPlayer slot per audio channel, indexed by channel minus one; a null entry means
	 * nothing is loaded on that channel. The audio methods index it with no null check on the
	 * array itself, so it must hold at least ten slots before any audio statement runs.
	 */
	static MediaPlayer mediaPlayers[] = null;

	/**
	 * First part of every audio file path built in playAudioFile, followed by subDir and the
	 * user's file name.
	 */
	static String basePath2 = "";

	static String subDir = "";

	/**
	 * Lookahead token compared against 41 and 44 to decide whether an optional argument follows
	 * before anything is consumed.
	 */
	private static int currentToken = 0;

	static boolean debugMode2 = false;
	private static VariableAccessor browserVarOne = null;
	private static VariableAccessor browserVarTwo = null;
	private static VariableAccessor pendingValue = null;
	PendingIntent pendingIntent;

	/**
	 * Returns DecimalMath.piDigits at a precision that may be left out entirely. If the token
	 * right after '(' is already ')', no expression is parsed and DecimalMath.getDigits() is used.
	 * Otherwise the expression is parsed and converted to an int.
	 */
	private String bigToDecimalString() {
		int precision;

		expect(30032);
		expect(40);
		if (currentToken == 41) {
			precision = DecimalMath.getDigits();
		} else {
			precision = toIntChecked(parseComparison());
		}
		expect(41);

		// The error check runs only after the whole argument list has been read, so a failure
		// inside the argument still returns an empty string here.
		if (hasError()) {
			return "";
		}
		// Zero is accepted and only negatives are rejected: a precision of -1 sets
		// ERR_ILLEGALBIGMAXDIGITS and yields an empty string.
		if (precision < 0) {
			setError(R.string.ERR_ILLEGALBIGMAXDIGITS, null);
			return "";
		}

		// Only NumberFormatException is turned into ERR_INVALIDNUMERICFORMAT here; other exception
		// types from DecimalMath are not caught in this method.
		try {
			return DecimalMath.piDigits(precision);
		} catch (NumberFormatException e) {
			setError(R.string.ERR_INVALIDNUMERICFORMAT, null);
		}

		return "";
	}

	/**
	 * Same argument shape and checks as bigToDecimalString, but the result comes from
	 * DecimalMath.constantE.
	 */
	private String bigToHexString() {
		int precision;

		expect(30033);
		expect(40);
		if (currentToken == 41) {
			precision = DecimalMath.getDigits();
		} else {
			precision = toIntChecked(parseComparison());
		}
		expect(41);

		if (hasError()) {
			return "";
		}
		if (precision < 0) {
			setError(R.string.ERR_ILLEGALBIGMAXDIGITS, null);
			return "";
		}

		try {
			return DecimalMath.constantE(precision);
		} catch (NumberFormatException e) {
			setError(R.string.ERR_INVALIDNUMERICFORMAT, null);
		}

		return "";
	}

	/**
	 * Reads one string operand and an optional comma-separated precision, and returns
	 * DecimalMath.exp of the operand. When only the operand is given, the token after it is ')',
	 * so the precision falls back to DecimalMath.getDigits().
	 */
	private String bigToRadixString() {
		int precision;

		expect(30034);
		expect(40);
		String operand = evalString();
		// This comma is optional, so it is detected by peeking at currentToken before it is
		// consumed; without the peek a call with only one argument would fail on expect(44).
		if (currentToken == 44) {
			expect(44);
			precision = toIntChecked(parseComparison());
		} else {
			precision = DecimalMath.getDigits();
		}
		expect(41);

		if (hasError()) {
			return "";
		} else if (precision < 0) {
			setError(R.string.ERR_ILLEGALBIGMAXDIGITS, null);
			return "";
		}
		try {
			return DecimalMath.exp(operand, precision);
		} catch (NumberFormatException e) {
			setError(R.string.ERR_INVALIDNUMERICFORMAT, null);
		}

		return "";
	}

	/**
	 * Same shape as bigToRadixString; returns DecimalMath.ln of the operand at the chosen
	 * precision.
	 */
	private String bigToBaseString() {
		int precision;

		expect(30035);
		expect(40);
		String operand = evalString();
		if (currentToken == 44) {
			expect(44);
			precision = toIntChecked(parseComparison());
		} else {
			precision = DecimalMath.getDigits();
		}
		expect(41);

		if (hasError()) {
			return "";
		} else if (precision < 0) {
			setError(R.string.ERR_ILLEGALBIGMAXDIGITS, null);
			return "";
		}
		try {
			return DecimalMath.ln(operand, precision);
		} catch (NumberFormatException e) {
			setError(R.string.ERR_INVALIDNUMERICFORMAT, null);
		}

		return "";
	}

	/**
	 * Reads two string operands with a required comma between them, then an optional precision,
	 * and returns DecimalMath.logBase(value, exponent, precision).
	 */
	private String bigPowMod() {
		int precision;

		expect(30036);
		expect(40);
		String value = evalString();
		// This comma is expected unconditionally; only the later comma, after the second operand,
		// is looked ahead for.
		expect(44);
		String exponent = evalString();
		if (currentToken == 44) {
			expect(44);
			precision = toIntChecked(parseComparison());
		} else {
			precision = DecimalMath.getDigits();
		}
		expect(41);

		if (hasError()) {
			return "";
		} else if (precision < 0) {
			setError(R.string.ERR_ILLEGALBIGMAXDIGITS, null);
			return "";
		}
		try {
			return DecimalMath.logBase(value, exponent, precision);
		} catch (NumberFormatException e) {
			setError(R.string.ERR_INVALIDNUMERICFORMAT, null);
		}

		return "";
	}

	/**
	 * Same two-operand shape as bigPowMod; returns DecimalMath.power(value, exponent, precision).
	 */
	private String bigAddMod() {
		int precision;

		expect(30037);
		expect(40);
		String value = evalString();
		expect(44);
		String exponent = evalString();
		if (currentToken == 44) {
			expect(44);
			precision = toIntChecked(parseComparison());
		} else {
			precision = DecimalMath.getDigits();
		}
		expect(41);

		if (hasError()) {
			return "";
		} else if (precision < 0) {
			setError(R.string.ERR_ILLEGALBIGMAXDIGITS, null);
			return "";
		}
		try {
			return DecimalMath.power(value, exponent, precision);
		} catch (NumberFormatException e) {
			setError(R.string.ERR_INVALIDNUMERICFORMAT, null);
		}

		return "";
	}

	/**
	 * Same two-operand shape as bigPowMod; returns DecimalMath.root(value, exponent, precision).
	 */
	private String bigSubMod() {
		int precision;

		expect(30038);
		expect(40);
		String value = evalString();
		expect(44);
		String exponent = evalString();
		if (currentToken == 44) {
			expect(44);
			precision = toIntChecked(parseComparison());
		} else {
			precision = DecimalMath.getDigits();
		}
		expect(41);

		if (hasError()) {
			return "";
		} else if (precision < 0) {
			setError(R.string.ERR_ILLEGALBIGMAXDIGITS, null);
			return "";
		}
		try {
			return DecimalMath.root(value, exponent, precision);
		} catch (NumberFormatException e) {
			setError(R.string.ERR_INVALIDNUMERICFORMAT, null);
		}

		return "";
	}

	/**
	 * One operand plus optional precision, as in bigToRadixString; returns DecimalMath.sin.
	 */
	private String bigNegate2() {
		int precision;

		expect(30039);
		expect(40);
		String operand = evalString();
		if (currentToken == 44) {
			expect(44);
			precision = toIntChecked(parseComparison());
		} else {
			precision = DecimalMath.getDigits();
		}
		expect(41);

		if (hasError()) {
			return "";
		} else if (precision < 0) {
			setError(R.string.ERR_ILLEGALBIGMAXDIGITS, null);
			return "";
		}
		try {
			return DecimalMath.sin(operand, precision);
		} catch (NumberFormatException e) {
			setError(R.string.ERR_INVALIDNUMERICFORMAT, null);
		}

		return "";
	}

	/**
	 * One operand plus optional precision; returns DecimalMath.cos.
	 */
	private String bigShiftLeft() {
		int precision;

		expect(30040);
		expect(40);
		String operand = evalString();
		if (currentToken == 44) {
			expect(44);
			precision = toIntChecked(parseComparison());
		} else {
			precision = DecimalMath.getDigits();
		}
		expect(41);

		if (hasError()) {
			return "";
		} else if (precision < 0) {
			setError(R.string.ERR_ILLEGALBIGMAXDIGITS, null);
			return "";
		}
		try {
			return DecimalMath.cos(operand, precision);
		} catch (NumberFormatException e) {
			setError(R.string.ERR_INVALIDNUMERICFORMAT, null);
		}

		return "";
	}

	/**
	 * One operand plus optional precision; returns DecimalMath.tan.
	 */
	private String bigShiftRight() {
		int precision;

		expect(30041);
		expect(40);
		String operand = evalString();
		if (currentToken == 44) {
			expect(44);
			precision = toIntChecked(parseComparison());
		} else {
			precision = DecimalMath.getDigits();
		}
		expect(41);

		if (hasError()) {
			return "";
		} else if (precision < 0) {
			setError(R.string.ERR_ILLEGALBIGMAXDIGITS, null);
			return "";
		}
		try {
			return DecimalMath.tan(operand, precision);
		} catch (NumberFormatException e) {
			setError(R.string.ERR_INVALIDNUMERICFORMAT, null);
		}

		return "";
	}

	/**
	 * One operand plus optional precision; returns DecimalMath.cot.
	 */
	private String bigAnd() {
		int precision;

		expect(30042);
		expect(40);
		String operand = evalString();
		if (currentToken == 44) {
			expect(44);
			precision = toIntChecked(parseComparison());
		} else {
			precision = DecimalMath.getDigits();
		}
		expect(41);

		if (hasError()) {
			return "";
		} else if (precision < 0) {
			setError(R.string.ERR_ILLEGALBIGMAXDIGITS, null);
			return "";
		}
		try {
			return DecimalMath.cot(operand, precision);
		} catch (NumberFormatException e) {
			setError(R.string.ERR_INVALIDNUMERICFORMAT, null);
		}

		return "";
	}

	/**
	 * One operand plus optional precision; returns DecimalMath.asin.
	 */
	private String bigOr() {
		int precision;

		expect(30043);
		expect(40);
		String operand = evalString();
		if (currentToken == 44) {
			expect(44);
			precision = toIntChecked(parseComparison());
		} else {
			precision = DecimalMath.getDigits();
		}
		expect(41);

		if (hasError()) {
			return "";
		} else if (precision < 0) {
			setError(R.string.ERR_ILLEGALBIGMAXDIGITS, null);
			return "";
		}
		try {
			return DecimalMath.asin(operand, precision);
		} catch (NumberFormatException e) {
			setError(R.string.ERR_INVALIDNUMERICFORMAT, null);
		}

		return "";
	}

	/**
	 * One operand plus optional precision; returns DecimalMath.acos.
	 */
	private String bigXor() {
		int precision;

		expect(30044);
		expect(40);
		String operand = evalString();
		if (currentToken == 44) {
			expect(44);
			precision = toIntChecked(parseComparison());
		} else {
			precision = DecimalMath.getDigits();
		}
		expect(41);

		if (hasError()) {
			return "";
		} else if (precision < 0) {
			setError(R.string.ERR_ILLEGALBIGMAXDIGITS, null);
			return "";
		}
		try {
			return DecimalMath.acos(operand, precision);
		} catch (NumberFormatException e) {
			setError(R.string.ERR_INVALIDNUMERICFORMAT, null);
		}

		return "";
	}

	/**
	 * One operand plus optional precision; returns DecimalMath.atan.
	 */
	private String bigNot() {
		int precision;

		expect(30045);
		expect(40);
		String operand = evalString();
		if (currentToken == 44) {
			expect(44);
			precision = toIntChecked(parseComparison());
		} else {
			precision = DecimalMath.getDigits();
		}
		expect(41);

		if (hasError()) {
			return "";
		} else if (precision < 0) {
			setError(R.string.ERR_ILLEGALBIGMAXDIGITS, null);
			return "";
		}
		try {
			return DecimalMath.atan(operand, precision);
		} catch (NumberFormatException e) {
			setError(R.string.ERR_INVALIDNUMERICFORMAT, null);
		}

		return "";
	}

	/**
	 * Two required operands plus optional precision, as in bigPowMod; returns DecimalMath.hypot of
	 * the two values.
	 */
	private String bigModInverse() {
		int precision;

		expect(30046);
		expect(40);
		String value = evalString();
		expect(44);
		String exponent = evalString();
		if (currentToken == 44) {
			expect(44);
			precision = toIntChecked(parseComparison());
		} else {
			precision = DecimalMath.getDigits();
		}
		expect(41);

		if (hasError()) {
			return "";
		} else if (precision < 0) {
			setError(R.string.ERR_ILLEGALBIGMAXDIGITS, null);
			return "";
		}
		try {
			return DecimalMath.hypot(value, exponent, precision);
		} catch (NumberFormatException e) {
			setError(R.string.ERR_INVALIDNUMERICFORMAT, null);
		}

		return "";
	}

	/**
	 * One operand plus optional precision; returns DecimalMath.reducePiString.
	 */
	private String bigSqrt2() {
		int precision;

		expect(30047);
		expect(40);
		String operand = evalString();
		if (currentToken == 44) {
			expect(44);
			precision = toIntChecked(parseComparison());
		} else {
			precision = DecimalMath.getDigits();
		}
		expect(41);

		if (hasError()) {
			return "";
		} else if (precision < 0) {
			setError(R.string.ERR_ILLEGALBIGMAXDIGITS, null);
			return "";
		}
		try {
			return DecimalMath.reducePiString(operand, precision);
		} catch (NumberFormatException e) {
			setError(R.string.ERR_INVALIDNUMERICFORMAT, null);
		}

		return "";
	}

	/**
	 * One operand plus optional precision; returns DecimalMath.reduceTwoPiString.
	 */
	private String bigGcd() {
		int precision;

		expect(30048);
		expect(40);
		String operand = evalString();
		if (currentToken == 44) {
			expect(44);
			precision = toIntChecked(parseComparison());
		} else {
			precision = DecimalMath.getDigits();
		}
		expect(41);

		if (hasError()) {
			return "";
		} else if (precision < 0) {
			setError(R.string.ERR_ILLEGALBIGMAXDIGITS, null);
			return "";
		}
		try {
			return DecimalMath.reduceTwoPiString(operand, precision);
		} catch (NumberFormatException e) {
			setError(R.string.ERR_INVALIDNUMERICFORMAT, null);
		}

		return "";
	}

	/**
	 * One operand plus optional precision; returns DecimalMath.toDegreesString.
	 */
	private String bigLcm() {
		int precision;

		expect(30049);
		expect(40);
		String operand = evalString();
		if (currentToken == 44) {
			expect(44);
			precision = toIntChecked(parseComparison());
		} else {
			precision = DecimalMath.getDigits();
		}
		expect(41);

		if (hasError()) {
			return "";
		} else if (precision < 0) {
			setError(R.string.ERR_ILLEGALBIGMAXDIGITS, null);
			return "";
		}
		try {
			return DecimalMath.toDegreesString(operand, precision);
		} catch (NumberFormatException e) {
			setError(R.string.ERR_INVALIDNUMERICFORMAT, null);
		}

		return "";
	}

	/**
	 * One operand plus optional precision; returns DecimalMath.toRadiansString.
	 */
	private String bigIsPrime() {
		int precision;

		expect(30050);
		expect(40);
		String operand = evalString();
		if (currentToken == 44) {
			expect(44);
			precision = toIntChecked(parseComparison());
		} else {
			precision = DecimalMath.getDigits();
		}
		expect(41);

		if (hasError()) {
			return "";
		} else if (precision < 0) {
			setError(R.string.ERR_ILLEGALBIGMAXDIGITS, null);
			return "";
		}
		try {
			return DecimalMath.toRadiansString(operand, precision);
		} catch (NumberFormatException e) {
			setError(R.string.ERR_INVALIDNUMERICFORMAT, null);
		}

		return "";
	}

	/**
	 * Takes a single integer expression and no precision, and returns DecimalMath.factorial of it.
	 * Unlike the precision-taking functions there is no sign check here, so a negative value is
	 * passed straight to DecimalMath.
	 */
	private String bigFromIntString() {
		expect(30051);
		expect(40);
		int value = toIntChecked(parseComparison());
		expect(41);

		if (hasError()) {
			return "";
		}
		try {
			return DecimalMath.factorial(value);
		} catch (NumberFormatException e) {
			setError(R.string.ERR_INVALIDNUMERICFORMAT, null);
		}

		return "";
	}

	/**
	 * One string operand and no precision; returns DecimalMath.truncate of it.
	 */
	private String bigFromStringA() {
		expect(30052);
		expect(40);
		String operand = evalString();
		expect(41);

		if (hasError()) {
			return "";
		}
		try {
			return DecimalMath.truncate(operand);
		} catch (NumberFormatException e) {
			setError(R.string.ERR_INVALIDNUMERICFORMAT, null);
		}

		return "";
	}

	/**
	 * One string operand and no precision; returns DecimalMath.floor of it.
	 */
	private String bigFromStringB() {
		expect(30053);
		expect(40);
		String operand = evalString();
		expect(41);

		if (hasError()) {
			return "";
		}
		try {
			return DecimalMath.floor(operand);
		} catch (NumberFormatException e) {
			setError(R.string.ERR_INVALIDNUMERICFORMAT, null);
		}

		return "";
	}

	/**
	 * One string operand and no precision; returns DecimalMath.ceil of it.
	 */
	private String bigFromStringC() {
		expect(30054);
		expect(40);
		String operand = evalString();
		expect(41);

		if (hasError()) {
			return "";
		}
		try {
			return DecimalMath.ceil(operand);
		} catch (NumberFormatException e) {
			setError(R.string.ERR_INVALIDNUMERICFORMAT, null);
		}

		return "";
	}

	/**
	 * Two required string operands and no precision; returns DecimalMath.truncRemainder(left,
	 * right).
	 */
	private String bigCompareA() {
		expect(30055);
		expect(40);
		String left = evalString();
		expect(44);
		String right = evalString();
		expect(41);

		if (hasError()) {
			return "";
		}
		try {
			return DecimalMath.truncRemainder(left, right);
		} catch (NumberFormatException e) {
			setError(R.string.ERR_INVALIDNUMERICFORMAT, null);
		}

		return "";
	}

	/**
	 * Two required string operands and no precision; returns DecimalMath.floorRemainder(left,
	 * right).
	 */
	private String bigCompareB() {
		expect(30056);
		expect(40);
		String left = evalString();
		expect(44);
		String right = evalString();
		expect(41);

		if (hasError()) {
			return "";
		}
		try {
			return DecimalMath.floorRemainder(left, right);
		} catch (NumberFormatException e) {
			setError(R.string.ERR_INVALIDNUMERICFORMAT, null);
		}

		return "";
	}

	/**
	 * Statement form taking a channel and a file, then an optional mode, left volume and right
	 * volume, each reachable only if the previous one was given. Returns -4 after recording an
	 * error and -2 when it finishes.
	 */
	private int playAudioFile() {
		expect(10117);
		// The BASIC channel is one-based: 1 maps to slot 0 and 10 to slot 9. Channel 0 or 11
		// becomes -1 or 10 and is rejected before the comma is read.
		int channel = toIntChecked(parseComparison()) - 1;
		if (channel < 0 || channel >= 10) {
			setError(R.string.ERR_INVALIDAUDIOCHANNEL, null);
			return -4;
		}
		expect(44);
		String rawPath = evalString();
		boolean autoPlay = true;
		float volumeLeft = 1.0f;
		float volumeRight = 1.0f;
		if (currentToken == 44) {
			expect(44);
			int mode = toIntChecked(parseComparison());
			// Mode 0 loads the file and starts playback; mode 1 only loads it, leaving the channel
			// to be started later by audioStart. Any other value is an error.
			if (mode == 0) {
				autoPlay = true;
			} else if (mode == 1) {
				autoPlay = false;
			} else {
				setError(R.string.ERR_INVALIDAUDIOMODE, null);
				return -4;
			}
			if (currentToken == 44) {
				expect(44);
				volumeLeft = (float) parseComparison();
				// The range is checked on the raw value, which must lie in 0..1, before
				// scaleFromLog changes it.
				if (volumeLeft < 0 || volumeLeft > 1) {
					setError(R.string.ERR_INVALIDVOLUME, null);
					return -4;
				}
				if (currentToken == 44) {
					expect(44);
					volumeRight = (float) parseComparison();
					if (volumeRight < 0 || volumeRight > 1) {
						setError(R.string.ERR_INVALIDVOLUME, null);
						return -4;
					}
				}
			}
		}
		// Both volumes pass through scaleFromLog even when they keep their default of 1.0.
		volumeLeft = scaleFromLog(volumeLeft);
		volumeRight = scaleFromLog(volumeRight);

		if (hasError()) {
			return -4;
		}
		// The full path joins basePath2, subDir and the user's text, then normalises the result,
		// so a name such as music/a.mp3 is resolved under those two parts.
		String fullPath = FileHelper.normalizePath(basePath2 + "/" + Run.subDir + "/" + rawPath);
		if (!FileHelper.isFile2(fullPath)) {
			setError(R.string.ERR_INVALIDAUDIOFILE, fullPath);
			return -4;
		}

		MediaPlayer player = new MediaPlayer();
		// Any player already on the channel is stopped, released and its slot cleared first. If
		// the new file then fails to load, the channel is left empty rather than keeping the old
		// sound. Exceptions from stop and release are swallowed so a player in any state can be
		// discarded.
		if (mediaPlayers[channel] != null) {
			try {
				mediaPlayers[channel].stop();
			} catch (Exception e) {
			}
			try {
				mediaPlayers[channel].release();
			} catch (Exception e) {
			}
			mediaPlayers[channel] = null;
		}
		try {
			player.setDataSource(fullPath);
		} catch (IllegalArgumentException e2) {
			setError(R.string.ERR_OPENINGAUDIOFILE, e2.getMessage());
			return -4;
		} catch (IllegalStateException e2) {
			return -2;
		} catch (IOException e2) {
			setError(R.string.ERR_OPENINGAUDIOFILE, e2.getMessage());
			return -4;
		}
		// Volume is set before prepare, and the new player is stored in its slot only after
		// prepare succeeds.
		player.setVolume(volumeLeft, volumeRight);
		try {
			player.prepare();
		} catch (IllegalStateException e3) {
			return -2;
		} catch (IOException e3) {
			setError(R.string.ERR_OPENINGAUDIOFILE, e3.getMessage());
			return -4;
		}
		// The listener is attached before start, so even a very short clip reports its completion
		// to it.
		player.setOnCompletionListener(new SoundCompletionListener(this));
		if (autoPlay) {
			try {
				// A failure to start is ignored; the prepared player is still stored below and can
				// be started again with audioStart.
				player.start();
			} catch (Exception e4) {
			}
		}

		mediaPlayers[channel] = player;

		return -2;
	}

	/**
	 * Function form that returns the duration reported by the channel's MediaPlayer. It returns 0
	 * when the slot is empty, an error is pending or the player throws. An out-of-range channel
	 * returns -4 as the numeric result after setting the error.
	 */
	private double audioDuration() {
		double result;

		expect(20042);
		expect(40);
		int channel = toIntChecked(parseComparison()) - 1;
		if (channel < 0 || channel >= 10) {
			setError(R.string.ERR_INVALIDAUDIOCHANNEL, null);
			return -4;
		}
		expect(41);

		result = 0;
		if (!hasError()) {
			if (mediaPlayers[channel] != null) {
				try {
					result = mediaPlayers[channel].getDuration();
				} catch (Exception e) {
				}
			}
		}

		return result;
	}

	/**
	 * Same shape as audioDuration, but reads the player's current playback position, with 0 for an
	 * empty slot, a pending error or a thrown exception.
	 */
	private double audioPosition() {
		double result;

		expect(20043);
		expect(40);
		int channel = toIntChecked(parseComparison()) - 1;
		if (channel < 0 || channel >= 10) {
			setError(R.string.ERR_INVALIDAUDIOCHANNEL, null);
			return -4;
		}
		expect(41);

		result = 0;
		if (hasError()) {
			return result;
		}
		if (mediaPlayers[channel] != null) {
			try {
				result = mediaPlayers[channel].getCurrentPosition();
			} catch (Exception e) {
			}
		}

		return result;
	}

	/**
	 * Statement taking a channel and a position that is passed to seekTo. The position is
	 * truncated to int, so 1500.9 seeks to 1500. An empty channel is ignored without error.
	 */
	private int audioSeek() {
		expect(10118);
		int channel = toIntChecked(parseComparison()) - 1;
		if (channel < 0 || channel >= 10) {
			setError(R.string.ERR_INVALIDAUDIOCHANNEL, null);
			return -4;
		}
		expect(44);
		int position = (int) parseComparison();
		if (!hasError()) {
			if (mediaPlayers[channel] != null) {
				try {
					mediaPlayers[channel].seekTo(position);
				} catch (Exception e) {
				}
			}
		}

		return -2;
	}

	/**
	 * Both volumes are required here, unlike in playAudioFile. Each must lie in 0..1 and passes
	 * through scaleFromLog before being applied to the player already loaded on the channel.
	 */
	private int audioSetVolume() {
		expect(10184);
		int channel = toIntChecked(parseComparison()) - 1;
		if (channel < 0 || channel >= 10) {
			setError(R.string.ERR_INVALIDAUDIOCHANNEL, null);
			return -4;
		}
		expect(44);
		float volumeLeft = (float) parseComparison();

		// The left value is rejected before the second comma is read, so a bad left volume stops
		// parsing at that point.
		if (volumeLeft < 0 || volumeLeft > 1) {
			setError(R.string.ERR_INVALIDVOLUME, null);
			return -4;
		}
		volumeLeft = scaleFromLog(volumeLeft);
		expect(44);
		float volumeRight = (float) parseComparison();
		if (volumeRight < 0 || volumeRight > 1) {
			setError(R.string.ERR_INVALIDVOLUME, null);
			return -4;
		}
		volumeRight = scaleFromLog(volumeRight);
		if (!hasError()) {
			if (mediaPlayers[channel] != null) {
				try {
					mediaPlayers[channel].setVolume(volumeLeft, volumeRight);
				} catch (Exception e) {
				}
			}
		}

		return -2;

	}

	/**
	 * Pauses the channel's player if there is one. The player stays in its slot, so audioStart can
	 * resume it.
	 */
	private int audioPause() {
		expect(10119);
		int channel = toIntChecked(parseComparison()) - 1;
		if (channel < 0 || channel >= 10) {
			setError(R.string.ERR_INVALIDAUDIOCHANNEL, null);
			return -4;
		}
		if (!hasError()) {
			if (mediaPlayers[channel] != null) {
				try {
					mediaPlayers[channel].pause();
				} catch (Exception e) {
				}
			}
		}
		return -2;

	}

	/**
	 * Starts or resumes whatever player is stored on the channel, such as one loaded with mode 1
	 * or paused earlier. An empty slot does nothing.
	 */
	private int audioStart() {
		expect(10120);
		int channel = toIntChecked(parseComparison()) - 1;
		if (channel < 0 || channel >= 10) {
			setError(R.string.ERR_INVALIDAUDIOCHANNEL, null);
			return -4;
		}
		if (!hasError()) {
			if (mediaPlayers[channel] != null) {
				try {
					mediaPlayers[channel].start();
				} catch (Exception e) {
				}
			}
		}
		return -2;
	}

	/**
	 * Stops and releases the channel's player and clears the slot. After that, audioStart,
	 * audioSeek and audioSetVolume do nothing on that channel, and duration or position return 0,
	 * until playAudioFile loads it again.
	 */
	private int audioStop() {
		expect(10121);
		int channel = toIntChecked(parseComparison()) - 1;
		if (channel < 0 || channel >= 10) {
			setError(R.string.ERR_INVALIDAUDIOCHANNEL, null);
			return -4;
		}
		if (!hasError()) {
			if (mediaPlayers[channel] != null) {
				try {
					mediaPlayers[channel].stop();
				} catch (Exception e) {
				}
				try {
					mediaPlayers[channel].release();
				} catch (Exception e) {
				}
				mediaPlayers[channel] = null;
			}
		}
		return -2;
	}

}
