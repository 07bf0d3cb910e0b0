/*
 * Turns one line of program text into a compact coded form and writes it back over that line.
 * tokenize reads programLines[lineIndex].text from the static cursor charPos, skips spaces, and
 * picks a numeric code for the next token. Letters go, by their upper-case form, to
 * case-insensitive keyword tests. Punctuation maps mostly to its own character value, and anything
 * unmatched goes to parseIdentifier. Each code is appended to a builder as a single char, while
 * numbers and quoted strings are either copied as text or pooled in memory behind a marker char,
 * depending on running and on earlier codes in the line. The line is replaced only when the scan
 * reaches code 10001, so a failed identifier leaves the original text in place.
 */
package com.velritix.basiccore;
import android.app.Activity;
import android.hardware.SensorEventListener;
import android.location.LocationListener;
import android.speech.tts.TextToSpeech;
import android.view.View;

/**
 * Besides being the Activity and its listener callbacks, the class keeps the scanner's cursor in
 * static fields, so only one line can be tokenized at a time. The argument-free static helpers
 * such as matchFKeyword can only work on those same statics.
 */
public class Run extends Activity implements SensorEventListener, LocationListener, TextToSpeech.OnInitListener,
		View.OnClickListener {

	private static String sourceText;
	static BluetoothConnection[] statements;
	/**
	 * Receives the number and string constants met while tokenizing. It starts as null and
	 * tokenize calls it without a check, so it must be set before a non-running line containing a
	 * number or quoted string is tokenized.
	 */
	static VariableStore memory = null;
	/**
	 * Lines being tokenized; tokenize reads the entry at lineIndex and, on success, overwrites
	 * that entry's text with the coded form.
	 */
	private static ProgramLine[] programLines = null;
	/**
	 * Index into programLines of the line under scan; tokenize never changes it itself, only reads
	 * it after setArgIndex has run.
	 */
	private static int lineIndex = 0;
	/**
	 * Character offset within the current line, moved in place by every branch, so after tokenize
	 * returns it is wherever scanning stopped.
	 */
	private static int charPos = 0;
	/**
	 * When true, tokenize copies numbers and quoted strings into the output as text instead of
	 * adding them to memory's constant pools.
	 */
	static boolean running = false;
	int pendingCount = 0;

	/**
	 * Returns true once the line has been rewritten, and false when parseIdentifier gives null. In
	 * that case the partly built output is dropped and the line text stays as it was, because the
	 * write-back happens only at the end-of-line code.
	 */
	private static boolean tokenize(int arg) {
		// Coded output: keywords and punctuation become one char each, whose value is the code,
		// while identifiers and kept-as-text literals are appended as ordinary characters.
		StringBuilder out = new StringBuilder();
		setArgIndex(arg);
		// Set for the rest of the line once code 10010 or 10011 is emitted and never cleared here;
		// while set, every later number is copied as text rather than pooled.
		boolean expectingValue = false;
		// Only the default branch updates this, so an identifier or literal between a 1025 code
		// and a number does not stop that number from being kept as text.
		int prev = 0;
		// Each pass reads one token; the loop leaves only through a return, at code 10001 or when
		// parseIdentifier fails.
		for (;;) {
			// Spaces are skipped before every token, so they never reach the coded output.
			skipSpaces();
			int lookahead;
			// Running off the end of the text yields 10001, the same code an apostrophe gives, and
			// that code ends the scan below.
			if (charPos >= programLines[lineIndex].text.length())
				lookahead = 10001;
			else if (isDigit(charAtSafe(charPos)) || charAtSafe(charPos) == '.')
				lookahead = 1001;
			else
				switch (Character.toUpperCase(charAtSafe(charPos))) {
				case 'A': {
					String text = programLines[lineIndex].text;
					// Each keyword is followed by a test that rejects the match when the next
					// character passes isIdentifierChar3, and that test decides between
					// overlapping words. ATAN, for example, succeeds only if isIdentifierChar3
					// rejects the '2' of ATAN2, and otherwise the ATAN2 test further down gets its
					// turn.
					if (text.regionMatches(true, charPos, "AND", 0, 3) && !isIdentifierChar3(charAtSafe(charPos + 3))) {
						lookahead = 1015;
						charPos += 3;
					} else if (text.regionMatches(true, charPos, "ABS", 0, 3) && !isIdentifierChar3(charAtSafe(charPos + 3))) {
						lookahead = 20021;
						charPos += 3;
					} else if (text.regionMatches(true, charPos, "ASIN", 0, 4) && !isIdentifierChar3(charAtSafe(charPos + 4))) {
						lookahead = 20007;
						charPos += 4;
					} else if (text.regionMatches(true, charPos, "ACOS", 0, 4) && !isIdentifierChar3(charAtSafe(charPos + 4))) {
						lookahead = 20008;
						charPos += 4;
					} else if (text.regionMatches(true, charPos, "ATAN", 0, 4) && !isIdentifierChar3(charAtSafe(charPos + 4))) {
						lookahead = 20009;
						charPos += 4;
					} else if (text.regionMatches(true, charPos, "ATAN2", 0, 5) && !isIdentifierChar3(charAtSafe(charPos + 5))) {
						lookahead = 20010;
						charPos += 5;
					} else if (text.regionMatches(true, charPos, "ASCII", 0, 5) && !isIdentifierChar3(charAtSafe(charPos + 5))) {
						lookahead = 20086;
						charPos += 5;
					} else if (text.regionMatches(true, charPos, "ARR", 0, 3) && text.regionMatches(true, charPos, "ARRFORMAT$", 0, 10)) {
						lookahead = 45009;
						charPos += 10;
					} else if (text.regionMatches(true, charPos, "ARR", 0, 3) && text.regionMatches(true, charPos, "ARRSTR$", 0, 7)) {
						lookahead = 45008;
						charPos += 7;
					} else if (text.regionMatches(true, charPos, "ARR", 0, 3) && text.regionMatches(true, charPos, "ARRVAL", 0, 6) && !isIdentifierChar3(charAtSafe(charPos + 6))) {
						lookahead = 40002;
						charPos += 6;
					} else if (text.regionMatches(true, charPos, "ARR", 0, 3) && text.regionMatches(true, charPos, "ARRSUM", 0, 6) && !isIdentifierChar3(charAtSafe(charPos + 6))) {
						lookahead = 20094;
						charPos += 6;
					} else if (text.regionMatches(true, charPos, "ARR", 0, 3) && text.regionMatches(true, charPos, "ARRASCII", 0, 8) && !isIdentifierChar3(charAtSafe(charPos + 8))) {
						lookahead = 40003;
						charPos += 8;
					} else if (text.regionMatches(true, charPos, "ARR", 0, 3) && text.regionMatches(true, charPos, "ARRCHR$", 0, 7)) {
						lookahead = 30014;
						charPos += 7;
					} else if (text.regionMatches(true, charPos, "ARCRADIUS", 0, 9) && !isIdentifierChar3(charAtSafe(charPos + 9))) {
						lookahead = 10182;
						charPos += 9;
					} else if (text.regionMatches(true, charPos, "ARCBOUNDED", 0, 10) && !isIdentifierChar3(charAtSafe(charPos + 10))) {
						lookahead = 10181;
						charPos += 10;
					} else if (text.regionMatches(true, charPos, "AXISX", 0, 5) && !isIdentifierChar3(charAtSafe(charPos + 5))) {
						lookahead = 10140;
						charPos += 5;
					} else if (text.regionMatches(true, charPos, "AXISY", 0, 5) && !isIdentifierChar3(charAtSafe(charPos + 5))) {
						lookahead = 10141;
						charPos += 5;
					} else if (text.regionMatches(true, charPos, "ANDROIDVERSION$", 0, 15)) {
						lookahead = 30089;
						charPos += 15;
					} else
						lookahead = 999;
					break;
				}
				case 'B': {
					String text = programLines[lineIndex].text;
					// Every BIG name ending in $ is matched on its full text. BIGLOGB$ cannot be
					// taken by the earlier BIGLOG$ test, because their seventh characters differ.
					if (text.regionMatches(true, charPos, "BIG", 0, 3) && text.regionMatches(true, charPos, "BIGADD$", 0, 7)) {
						lookahead = 30019;
						charPos += 7;
					} else if (text.regionMatches(true, charPos, "BIG", 0, 3) && text.regionMatches(true, charPos, "BIGSUB$", 0, 7)) {
						lookahead = 30020;
						charPos += 7;
					} else if (text.regionMatches(true, charPos, "BIG", 0, 3) && text.regionMatches(true, charPos, "BIGMULT$", 0, 8)) {
						lookahead = 30021;
						charPos += 8;
					} else if (text.regionMatches(true, charPos, "BIG", 0, 3) && text.regionMatches(true, charPos, "BIGDIV$", 0, 7)) {
						lookahead = 30022;
						charPos += 7;
					} else if (text.regionMatches(true, charPos, "BIG", 0, 3) && text.regionMatches(true, charPos, "BIGDIVREM$", 0, 10)) {
						lookahead = 45007;
						charPos += 10;
					} else if (text.regionMatches(true, charPos, "BIG", 0, 3) && text.regionMatches(true, charPos, "BIGCOMPARE", 0, 10) && !isIdentifierChar3(charAtSafe(charPos + 10))) {
						lookahead = 20092;
						charPos += 10;
					} else if (text.regionMatches(true, charPos, "BIG", 0, 3) && text.regionMatches(true, charPos, "BIGMIN$", 0, 7)) {
						lookahead = 30024;
						charPos += 7;
					} else if (text.regionMatches(true, charPos, "BIG", 0, 3) && text.regionMatches(true, charPos, "BIGMAX$", 0, 7)) {
						lookahead = 30023;
						charPos += 7;
					} else if (text.regionMatches(true, charPos, "BIG", 0, 3) && text.regionMatches(true, charPos, "BIGSIGN", 0, 7) && !isIdentifierChar3(charAtSafe(charPos + 7))) {
						lookahead = 20093;
						charPos += 7;
					} else if (text.regionMatches(true, charPos, "BIG", 0, 3) && text.regionMatches(true, charPos, "BIGPOINTLEFT$", 0, 13)) {
						lookahead = 30025;
						charPos += 13;
					} else if (text.regionMatches(true, charPos, "BIG", 0, 3) && text.regionMatches(true, charPos, "BIGPOINTRIGHT$", 0, 14)) {
						lookahead = 30026;
						charPos += 14;
					} else if (text.regionMatches(true, charPos, "BIG", 0, 3) && text.regionMatches(true, charPos, "BIGABS$", 0, 7)) {
						lookahead = 30027;
						charPos += 7;
					} else if (text.regionMatches(true, charPos, "BIG", 0, 3) && text.regionMatches(true, charPos, "BIGROUND$", 0, 9)) {
						lookahead = 30028;
						charPos += 9;
					} else if (text.regionMatches(true, charPos, "BIG", 0, 3) && text.regionMatches(true, charPos, "BIGPOW$", 0, 7)) {
						lookahead = 30029;
						charPos += 7;
					} else if (text.regionMatches(true, charPos, "BIG", 0, 3) && text.regionMatches(true, charPos, "BIGSQRT$", 0, 8)) {
						lookahead = 30030;
						charPos += 8;
					} else if (text.regionMatches(true, charPos, "BIG", 0, 3) && text.regionMatches(true, charPos, "BIGSCINOT$", 0, 10)) {
						lookahead = 30031;
						charPos += 10;
					} else if (text.regionMatches(true, charPos, "BIG", 0, 3) && text.regionMatches(true, charPos, "BIGFIXDECIMAL", 0, 13) && !isIdentifierChar3(charAtSafe(charPos + 13))) {
						lookahead = 10006;
						charPos += 13;
					} else if (text.regionMatches(true, charPos, "BIG", 0, 3) && text.regionMatches(true, charPos, "BIGPADDIGITS", 0, 12) && !isIdentifierChar3(charAtSafe(charPos + 12))) {
						lookahead = 10007;
						charPos += 12;
					} else if (text.regionMatches(true, charPos, "BIG", 0, 3) && text.regionMatches(true, charPos, "BIGMAXDIGITS", 0, 12) && !isIdentifierChar3(charAtSafe(charPos + 12))) {
						lookahead = 10008;
						charPos += 12;
					} else if (text.regionMatches(true, charPos, "BIG", 0, 3) && text.regionMatches(true, charPos, "BIGPI$", 0, 6)) {
						lookahead = 30032;
						charPos += 6;
					} else if (text.regionMatches(true, charPos, "BIG", 0, 3) && text.regionMatches(true, charPos, "BIGE$", 0, 5)) {
						lookahead = 30033;
						charPos += 5;
					} else if (text.regionMatches(true, charPos, "BIG", 0, 3) && text.regionMatches(true, charPos, "BIGEXP$", 0, 7)) {
						lookahead = 30034;
						charPos += 7;
					} else if (text.regionMatches(true, charPos, "BIG", 0, 3) && text.regionMatches(true, charPos, "BIGLN$", 0, 6)) {
						lookahead = 30035;
						charPos += 6;
					} else if (text.regionMatches(true, charPos, "BIG", 0, 3) && text.regionMatches(true, charPos, "BIGLOG$", 0, 7)) {
						lookahead = 30035;
						charPos += 7;
					} else if (text.regionMatches(true, charPos, "BIG", 0, 3) && text.regionMatches(true, charPos, "BIGLOGB$", 0, 8)) {
						lookahead = 30036;
						charPos += 8;
					} else if (text.regionMatches(true, charPos, "BIG", 0, 3) && text.regionMatches(true, charPos, "BIGPOWXY$", 0, 9)) {
						lookahead = 30037;
						charPos += 9;
					} else if (text.regionMatches(true, charPos, "BIG", 0, 3) && text.regionMatches(true, charPos, "BIGROOT$", 0, 8)) {
						lookahead = 30038;
						charPos += 8;
					} else if (text.regionMatches(true, charPos, "BIG", 0, 3) && text.regionMatches(true, charPos, "BIGSIN$", 0, 7)) {
						lookahead = 30039;
						charPos += 7;
					} else if (text.regionMatches(true, charPos, "BIG", 0, 3) && text.regionMatches(true, charPos, "BIGCOS$", 0, 7)) {
						lookahead = 30040;
						charPos += 7;
					} else if (text.regionMatches(true, charPos, "BIG", 0, 3) && text.regionMatches(true, charPos, "BIGTAN$", 0, 7)) {
						lookahead = 30041;
						charPos += 7;
					} else if (text.regionMatches(true, charPos, "BIG", 0, 3) && text.regionMatches(true, charPos, "BIGCOT$", 0, 7)) {
						lookahead = 30042;
						charPos += 7;
					} else if (text.regionMatches(true, charPos, "BIG", 0, 3) && text.regionMatches(true, charPos, "BIGASIN$", 0, 8)) {
						lookahead = 30043;
						charPos += 8;
					} else if (text.regionMatches(true, charPos, "BIG", 0, 3) && text.regionMatches(true, charPos, "BIGACOS$", 0, 8)) {
						lookahead = 30044;
						charPos += 8;
					} else if (text.regionMatches(true, charPos, "BIG", 0, 3) && text.regionMatches(true, charPos, "BIGATAN$", 0, 8)) {
						lookahead = 30045;
						charPos += 8;
					} else if (text.regionMatches(true, charPos, "BIG", 0, 3) && text.regionMatches(true, charPos, "BIGHYPOT$", 0, 9)) {
						lookahead = 30046;
						charPos += 9;
					} else if (text.regionMatches(true, charPos, "BIG", 0, 3) && text.regionMatches(true, charPos, "BIGMODPI$", 0, 9)) {
						lookahead = 30047;
						charPos += 9;
					} else if (text.regionMatches(true, charPos, "BIG", 0, 3) && text.regionMatches(true, charPos, "BIGMOD2PI$", 0, 10)) {
						lookahead = 30048;
						charPos += 10;
					} else if (text.regionMatches(true, charPos, "BIG", 0, 3) && text.regionMatches(true, charPos, "BIGDEG$", 0, 7)) {
						lookahead = 30049;
						charPos += 7;
					} else if (text.regionMatches(true, charPos, "BIG", 0, 3) && text.regionMatches(true, charPos, "BIGRAD$", 0, 7)) {
						lookahead = 30050;
						charPos += 7;
					} else if (text.regionMatches(true, charPos, "BIG", 0, 3) && text.regionMatches(true, charPos, "BIGFACT$", 0, 8)) {
						lookahead = 30051;
						charPos += 8;
					} else if (text.regionMatches(true, charPos, "BIG", 0, 3) && text.regionMatches(true, charPos, "BIGINT$", 0, 7)) {
						lookahead = 30052;
						charPos += 7;
					} else if (text.regionMatches(true, charPos, "BIG", 0, 3) && text.regionMatches(true, charPos, "BIGFLOOR$", 0, 9)) {
						lookahead = 30053;
						charPos += 9;
					} else if (text.regionMatches(true, charPos, "BIG", 0, 3) && text.regionMatches(true, charPos, "BIGCEIL$", 0, 8)) {
						lookahead = 30054;
						charPos += 8;
					} else if (text.regionMatches(true, charPos, "BIG", 0, 3) && text.regionMatches(true, charPos, "BIGREM$", 0, 7)) {
						lookahead = 30055;
						charPos += 7;
					} else if (text.regionMatches(true, charPos, "BIG", 0, 3) && text.regionMatches(true, charPos, "BIGMOD$", 0, 7)) {
						lookahead = 30056;
						charPos += 7;
					} else if (text.regionMatches(true, charPos, "BYTESTOBASE64$", 0, 14)) {
						lookahead = 30097;
						charPos += 14;
					} else if (text.regionMatches(true, charPos, "BASE64TOBYTES$", 0, 14)) {
						lookahead = 30099;
						charPos += 14;
					} else if (text.regionMatches(true, charPos, "BASE64TOSTRING$", 0, 15)) {
						lookahead = 30100;
						charPos += 15;
					} else if (text.regionMatches(true, charPos, "BINDEC", 0, 6) && !isIdentifierChar3(charAtSafe(charPos + 6))) {
						lookahead = 20083;
						charPos += 6;
					} else if (text.regionMatches(true, charPos, "BIN$", 0, 4)) {
						lookahead = 30013;
						charPos += 4;
					} else if (text.regionMatches(true, charPos, "BASICVERSION$", 0, 13)) {
						lookahead = 30090;
						charPos += 13;
					} else if (text.regionMatches(true, charPos, "BLUETOOTH", 0, 9) && !isIdentifierChar3(charAtSafe(charPos + 9))) {
						lookahead = 10065;
						charPos += 9;
					} else if (text.regionMatches(true, charPos, "BT", 0, 2) && text.regionMatches(true, charPos, "BTREAD$", 0, 7)) {
						lookahead = 30072;
						charPos += 7;
					} else if (text.regionMatches(true, charPos, "BT", 0, 2) && text.regionMatches(true, charPos, "BTGETSIZE", 0, 9) && !isIdentifierChar3(charAtSafe(charPos + 9))) {
						lookahead = 20072;
						charPos += 9;
					} else if (text.regionMatches(true, charPos, "BT", 0, 2) && text.regionMatches(true, charPos, "BTGETSTATE", 0, 10) && !isIdentifierChar3(charAtSafe(charPos + 10))) {
						lookahead = 20071;
						charPos += 10;
					} else if (text.regionMatches(true, charPos, "BT", 0, 2) && text.regionMatches(true, charPos, "BTCONNECT", 0, 9) && !isIdentifierChar3(charAtSafe(charPos + 9))) {
						lookahead = 10067;
						charPos += 9;
					} else if (text.regionMatches(true, charPos, "BT", 0, 2) && text.regionMatches(true, charPos, "BTLISTEN", 0, 8) && !isIdentifierChar3(charAtSafe(charPos + 8))) {
						lookahead = 10068;
						charPos += 8;
					} else if (text.regionMatches(true, charPos, "BT", 0, 2) && text.regionMatches(true, charPos, "BTCLOSE", 0, 7) && !isIdentifierChar3(charAtSafe(charPos + 7))) {
						lookahead = 10069;
						charPos += 7;
					} else if (text.regionMatches(true, charPos, "BT", 0, 2) && text.regionMatches(true, charPos, "BTGETPAIRED$", 0, 12)) {
						lookahead = 45010;
						charPos += 12;
					} else if (text.regionMatches(true, charPos, "BT", 0, 2) && text.regionMatches(true, charPos, "BTGETERROR$", 0, 11)) {
						lookahead = 30069;
						charPos += 11;
					} else if (text.regionMatches(true, charPos, "BT", 0, 2) && text.regionMatches(true, charPos, "BTGETNAME$", 0, 10)) {
						lookahead = 30070;
						charPos += 10;
					} else if (text.regionMatches(true, charPos, "BT", 0, 2) && text.regionMatches(true, charPos, "BTGETADDRESS$", 0, 13)) {
						lookahead = 30071;
						charPos += 13;
					} else if (text.regionMatches(true, charPos, "BT", 0, 2) && text.regionMatches(true, charPos, "BTDISCOVERABLE", 0, 14)) {
						// BTDISCOVERABLE has no boundary test, so text such as BTDISCOVERABLEX
						// takes its code and leaves the extra letters for the next pass.
						lookahead = 10066;
						charPos += 14;
					} else if (text.regionMatches(true, charPos, "BT", 0, 2) && text.regionMatches(true, charPos, "BTREAD", 0, 6) && !isIdentifierChar3(charAtSafe(charPos + 6))) {
						lookahead = 10167;
						charPos += 6;
					} else if (text.regionMatches(true, charPos, "BT", 0, 2) && text.regionMatches(true, charPos, "BTREADLN", 0, 8) && !isIdentifierChar3(charAtSafe(charPos + 8))) {
						lookahead = 10168;
						charPos += 8;
					} else if (text.regionMatches(true, charPos, "BT", 0, 2) && text.regionMatches(true, charPos, "BTREADUTF", 0, 9) && !isIdentifierChar3(charAtSafe(charPos + 9))) {
						lookahead = 10169;
						charPos += 9;
					} else if (text.regionMatches(true, charPos, "BT", 0, 2) && text.regionMatches(true, charPos, "BTWRITE", 0, 7) && !isIdentifierChar3(charAtSafe(charPos + 7))) {
						lookahead = 10070;
						charPos += 7;
					} else if (text.regionMatches(true, charPos, "BT", 0, 2) && text.regionMatches(true, charPos, "BTWRITELN", 0, 9) && !isIdentifierChar3(charAtSafe(charPos + 9))) {
						lookahead = 10170;
						charPos += 9;
					} else if (text.regionMatches(true, charPos, "BT", 0, 2) && text.regionMatches(true, charPos, "BTWRITEUTF", 0, 10) && !isIdentifierChar3(charAtSafe(charPos + 10))) {
						lookahead = 10171;
						charPos += 10;
					} else
						lookahead = 999;
					break;
				}
				case 'C': {
					String text = programLines[lineIndex].text;
					// COLOR comes before COLORRGBA, COPY before COPYBITMAP and COPYSURFACE, and
					// COS before COSH; the boundary test is what lets each longer form through.
					if (text.regionMatches(true, charPos, "CONST", 0, 5) && !isIdentifierChar3(charAtSafe(charPos + 5))) {
						lookahead = 10293;
						charPos += 5;
					} else if (text.regionMatches(true, charPos, "CASE", 0, 4) && !isIdentifierChar3(charAtSafe(charPos + 4))) {
						lookahead = 10019;
						charPos += 4;
					} else if (text.regionMatches(true, charPos, "CEIL", 0, 4) && !isIdentifierChar3(charAtSafe(charPos + 4))) {
						lookahead = 20024;
						charPos += 4;
					} else if (text.regionMatches(true, charPos, "CHDIR", 0, 5) && !isIdentifierChar3(charAtSafe(charPos + 5))) {
						lookahead = 10046;
						charPos += 5;
					} else if (text.regionMatches(true, charPos, "CHR$", 0, 4)) {
						lookahead = 30000;
						charPos += 4;
					} else if (text.regionMatches(true, charPos, "CIRCLE", 0, 6) && !isIdentifierChar3(charAtSafe(charPos + 6))) {
						lookahead = 10134;
						charPos += 6;
					} else if (text.regionMatches(true, charPos, "CLOSE", 0, 5) && !isIdentifierChar3(charAtSafe(charPos + 5))) {
						lookahead = 10032;
						charPos += 5;
					} else if (text.regionMatches(true, charPos, "CLS", 0, 3) && !isIdentifierChar3(charAtSafe(charPos + 3))) {
						lookahead = 10098;
						charPos += 3;
					} else if (text.regionMatches(true, charPos, "COLOR", 0, 5) && !isIdentifierChar3(charAtSafe(charPos + 5))) {
						lookahead = 10130;
						charPos += 5;
					} else if (text.regionMatches(true, charPos, "COLORRGBA", 0, 9) && !isIdentifierChar3(charAtSafe(charPos + 9))) {
						lookahead = 10131;
						charPos += 9;
					} else if (text.regionMatches(true, charPos, "COPY", 0, 4) && !isIdentifierChar3(charAtSafe(charPos + 4))) {
						lookahead = 10043;
						charPos += 4;
					} else if (text.regionMatches(true, charPos, "COPYBITMAP", 0, 10) && !isIdentifierChar3(charAtSafe(charPos + 10))) {
						lookahead = 50003;
						charPos += 10;
					} else if (text.regionMatches(true, charPos, "COPYSURFACE", 0, 11) && !isIdentifierChar3(charAtSafe(charPos + 11))) {
						lookahead = 50002;
						charPos += 11;
					} else if (text.regionMatches(true, charPos, "COS", 0, 3) && !isIdentifierChar3(charAtSafe(charPos + 3))) {
						lookahead = 20004;
						charPos += 3;
					} else if (text.regionMatches(true, charPos, "COSH", 0, 4) && !isIdentifierChar3(charAtSafe(charPos + 4))) {
						lookahead = 20005;
						charPos += 4;
					} else if (text.regionMatches(true, charPos, "CREATEARRAYLIST", 0, 15) && !isIdentifierChar3(charAtSafe(charPos + 15))) {
						lookahead = 50016;
						charPos += 15;
					} else if (text.regionMatches(true, charPos, "CREATEBITMAP", 0, 12) && !isIdentifierChar3(charAtSafe(charPos + 12))) {
						lookahead = 50001;
						charPos += 12;
					} else if (text.regionMatches(true, charPos, "CREATEHASHTABLE", 0, 15) && !isIdentifierChar3(charAtSafe(charPos + 15))) {
						lookahead = 50018;
						charPos += 15;
					} else if (text.regionMatches(true, charPos, "CREATEQUEUE", 0, 11) && !isIdentifierChar3(charAtSafe(charPos + 11))) {
						lookahead = 50015;
						charPos += 11;
					} else if (text.regionMatches(true, charPos, "CREATESPARSEARRAY", 0, 17) && !isIdentifierChar3(charAtSafe(charPos + 17))) {
						lookahead = 50017;
						charPos += 17;
					} else if (text.regionMatches(true, charPos, "CREATESTACK", 0, 11) && !isIdentifierChar3(charAtSafe(charPos + 11))) {
						lookahead = 50014;
						charPos += 11;
					} else if (text.regionMatches(true, charPos, "CUBERT", 0, 6) && !isIdentifierChar3(charAtSafe(charPos + 6))) {
						lookahead = 20020;
						charPos += 6;
					} else
						lookahead = 999;
					break;
				}
				case 'D': {
					String text = programLines[lineIndex].text;
					// DO is tested first with a boundary check, so DIM or DRAWTEXT are not cut
					// short to DO as long as isIdentifierChar3 accepts their third letter.
					if (text.regionMatches(true, charPos, "DO", 0, 2) && !isIdentifierChar3(charAtSafe(charPos + 2))) {
						lookahead = 10022;
						charPos += 2;
					} else if (text.regionMatches(true, charPos, "DRAWTEXT", 0, 8) && !isIdentifierChar3(charAtSafe(charPos + 8))) {
						lookahead = 10138;
						charPos += 8;
					} else if (text.regionMatches(true, charPos, "DRAWBITMAP", 0, 10) && !isIdentifierChar3(charAtSafe(charPos + 10))) {
						lookahead = 10139;
						charPos += 10;
					} else if (text.regionMatches(true, charPos, "DELETE", 0, 6) && !isIdentifierChar3(charAtSafe(charPos + 6))) {
						lookahead = 10042;
						charPos += 6;
					} else if (text.regionMatches(true, charPos, "DIALOG", 0, 6) && !isIdentifierChar3(charAtSafe(charPos + 6))) {
						lookahead = 10103;
						charPos += 6;
					} else if (text.regionMatches(true, charPos, "DIR$", 0, 4)) {
						lookahead = 45003;
						charPos += 4;
					} else if (text.regionMatches(true, charPos, "DIR", 0, 3) && !isIdentifierChar3(charAtSafe(charPos + 3))) {
						lookahead = 45003;
						charPos += 3;
					} else if (text.regionMatches(true, charPos, "DIM", 0, 3) && !isIdentifierChar3(charAtSafe(charPos + 3))) {
						lookahead = 10009;
						charPos += 3;
					} else if (text.regionMatches(true, charPos, "DIST3D", 0, 6) && !isIdentifierChar3(charAtSafe(charPos + 6))) {
						lookahead = 20030;
						charPos += 6;
					} else if (text.regionMatches(true, charPos, "DIST", 0, 4) && !isIdentifierChar3(charAtSafe(charPos + 4))) {
						lookahead = 20029;
						charPos += 4;
					} else if (text.regionMatches(true, charPos, "DEGREE", 0, 6) && !isIdentifierChar3(charAtSafe(charPos + 6))) {
						lookahead = 10005;
						charPos += 6;
					} else if (text.regionMatches(true, charPos, "DEG", 0, 3) && !isIdentifierChar3(charAtSafe(charPos + 3))) {
						lookahead = 20011;
						charPos += 3;
					} else if (text.regionMatches(true, charPos, "DEVICEID$", 0, 9)) {
						lookahead = 30058;
						charPos += 9;
					} else
						lookahead = 999;
					break;
				}
				case 'E': {
					String text = programLines[lineIndex].text;
					if (text.regionMatches(true, charPos, "ELSE", 0, 4) && !isIdentifierChar3(charAtSafe(charPos + 4))) {
						lookahead = 10015;
						charPos += 4;
					} else if (text.regionMatches(true, charPos, "ELSEIF", 0, 6) && !isIdentifierChar3(charAtSafe(charPos + 6))) {
						lookahead = 10016;
						charPos += 6;
					} else if (text.regionMatches(true, charPos, "ENDIF", 0, 5) && !isIdentifierChar3(charAtSafe(charPos + 5))) {
						lookahead = 10017;
						charPos += 5;
					} else if (text.regionMatches(true, charPos, "EXIT", 0, 4) && !isIdentifierChar3(charAtSafe(charPos + 4))) {
						lookahead = 10024;
						charPos += 4;
					} else if (text.regionMatches(true, charPos, "EOF", 0, 3) && !isIdentifierChar3(charAtSafe(charPos + 3))) {
						lookahead = 20034;
						charPos += 3;
					} else if (text.regionMatches(true, charPos, "EDIT", 0, 4) && !isIdentifierChar3(charAtSafe(charPos + 4))) {
						lookahead = 10027;
						charPos += 4;
					} else if (text.regionMatches(true, charPos, "EXP", 0, 3) && !isIdentifierChar3(charAtSafe(charPos + 3))) {
						lookahead = 20016;
						charPos += 3;
					} else if (text.regionMatches(true, charPos, "e", 0, 1) && !isIdentifierChar3(charAtSafe(charPos + 1))) {
						lookahead = 20000;
						charPos += 1;
					} else if (text.regionMatches(true, charPos, "END", 0, 3) && !isIdentifierChar3(charAtSafe(charPos + 3))) {
						lookahead = 10002;
						charPos += 3;
					} else
						lookahead = 999;
					break;
				}
				// The other letters, apart from L and N, use helper methods whose returned code
				// goes through the same branches below. For 999 those helpers must leave charPos
				// on the word's start for parseIdentifier.
				case 'F':
					lookahead = matchFKeyword();
					break;
				case 'G':
					lookahead = matchKeyword();
					break;
				case 'H':
					lookahead = matchHKeyword();
					break;
				case 'I':
					lookahead = lookupIKeyword();
					break;
				// J, K, Q, X and Y have no keyword tests, so words starting with them always go to
				// parseIdentifier.
				case 'J':
					lookahead = 999;
					break;
				case 'K':
					lookahead = 999;
					break;
				case 'L': {
					String text = programLines[lineIndex].text;
					// LOG comes before LOG10, so the boundary test on the '1' decides between
					// them. LEFT$, LOWER$ and LOADCODE$ match on full text alone.
					if (text.regionMatches(true, charPos, "LOOP", 0, 4) && !isIdentifierChar3(charAtSafe(charPos + 4))) {
						lookahead = 10023;
						charPos += 4;
					} else if (text.regionMatches(true, charPos, "LINE", 0, 4) && !isIdentifierChar3(charAtSafe(charPos + 4))) {
						lookahead = 10133;
						charPos += 4;
					} else if (text.regionMatches(true, charPos, "LEN", 0, 3) && !isIdentifierChar3(charAtSafe(charPos + 3))) {
						lookahead = 20087;
						charPos += 3;
					} else if (text.regionMatches(true, charPos, "LEFT$", 0, 5)) {
						lookahead = 30003;
						charPos += 5;
					} else if (text.regionMatches(true, charPos, "LOWER$", 0, 6)) {
						lookahead = 30010;
						charPos += 6;
					} else if (text.regionMatches(true, charPos, "LN", 0, 2) && !isIdentifierChar3(charAtSafe(charPos + 2))) {
						lookahead = 20014;
						charPos += 2;
					} else if (text.regionMatches(true, charPos, "LOG", 0, 3) && !isIdentifierChar3(charAtSafe(charPos + 3))) {
						lookahead = 20015;
						charPos += 3;
					} else if (text.regionMatches(true, charPos, "LOG10", 0, 5) && !isIdentifierChar3(charAtSafe(charPos + 5))) {
						lookahead = 20017;
						charPos += 5;
					} else if (text.regionMatches(true, charPos, "LIST", 0, 4) && !isIdentifierChar3(charAtSafe(charPos + 4))) {
						lookahead = 10105;
						charPos += 4;
					} else if (text.regionMatches(true, charPos, "LET", 0, 3) && !isIdentifierChar3(charAtSafe(charPos + 3))) {
						lookahead = 10000;
						charPos += 3;
					} else if (text.regionMatches(true, charPos, "LOADBITMAP", 0, 10) && !isIdentifierChar3(charAtSafe(charPos + 10))) {
						lookahead = 50000;
						charPos += 10;
					} else if (text.regionMatches(true, charPos, "LOADCODE$", 0, 9)) {
						lookahead = 30104;
						charPos += 9;
					} else
						lookahead = 999;
					break;
				}
				case 'M':
					lookahead = lookupMKeyword();
					break;
				case 'N': {
					String text = programLines[lineIndex].text;
					// NOT is checked first. NET works as a prefix filter like ARR and BIG;
					// NETGETIP$ has no boundary test, while NETPING does.
					if (text.regionMatches(true, charPos, "NOT", 0, 3) && !isIdentifierChar3(charAtSafe(charPos + 3))) {
						lookahead = 1014;
						charPos += 3;
					} else if (text.regionMatches(true, charPos, "NEXT", 0, 4) && !isIdentifierChar3(charAtSafe(charPos + 4))) {
						lookahead = 10021;
						charPos += 4;
					} else if (text.regionMatches(true, charPos, "NET", 0, 3) && text.regionMatches(true, charPos, "NETGETIP$", 0, 9)) {
						lookahead = 30087;
						charPos += 9;
					} else if (text.regionMatches(true, charPos, "NET", 0, 3) && text.regionMatches(true, charPos, "NETPING", 0, 7) && !isIdentifierChar3(charAtSafe(charPos + 7))) {
						lookahead = 20073;
						charPos += 7;
					} else
						lookahead = 999;
					break;
				}
				case 'O':
					lookahead = lookupOKeyword();
					break;
				case 'P':
					lookahead = lookupPKeyword();
					break;
				case 'Q':
					lookahead = 999;
					break;
				case 'R':
					lookahead = matchRToken();
					break;
				case 'S':
					lookahead = matchSToken();
					break;
				case 'T':
					lookahead = matchTKeyword();
					break;
				case 'U':
					lookahead = readKeywordCode();
					break;
				case 'V':
					lookahead = parseValKeyword();
					break;
				case 'W':
					lookahead = parseWriteKeyword();
					break;
				case 'X':
					lookahead = 999;
					break;
				case 'Y':
					lookahead = 999;
					break;
				case 'Z':
					lookahead = parseZipKeyword();
					break;
				// Most punctuation maps to its own character value, e.g. '[' gives 0x5b, and
				// consumes one character.
				case '[':
					lookahead = 0x5b;
					charPos++;
					break;
				case '\\':
					lookahead = 0x5c;
					charPos++;
					break;
				case ']':
					lookahead = 0x5d;
					charPos++;
					break;
				case '^':
					lookahead = 0x5e;
					charPos++;
					break;
				case '{':
					lookahead = 0x7b;
					charPos++;
					break;
				case '|':
					// The pre-increment moves past the first '|' before peeking. A single '|'
					// gives 0x7c with charPos already on the next character, and '||' consumes
					// both characters for 1019.
					if (charAtSafe(++charPos) == '|') {
						lookahead = 1019;
						charPos++;
					} else {
						lookahead = 0x7c;
					}
					break;
				case '}':
					lookahead = 0x7d;
					charPos++;
					break;
				case '~':
					lookahead = 0x7e;
					charPos++;
					break;
				// '!' and the double quote keep their own values; 0x22 is the 34 that the string
				// branch below switches on.
				case '!':
					lookahead = 0x21;
					charPos++;
					break;
				case '"':
					lookahead = 0x22;
					charPos++;
					break;
				// '%' is the one single character here that takes a code of 1018 rather than its
				// own value.
				case '%':
					lookahead = 1018;
					charPos++;
					break;
				// An apostrophe gives 10001, the end-of-line code, so nothing after it on the line
				// reaches the output.
				case '\'':
					lookahead = 10001;
					charPos++;
					break;
				case '&':
					lookahead = 0x26;
					charPos++;
					break;
				case '(':
					lookahead = 0x28;
					charPos++;
					break;
				case ')':
					lookahead = 0x29;
					charPos++;
					break;
				case '*':
					lookahead = 0x2a;
					charPos++;
					break;
				case '+':
					lookahead = 0x2b;
					charPos++;
					break;
				case ',':
					lookahead = 0x2c;
					charPos++;
					break;
				case '-':
					lookahead = 0x2d;
					charPos++;
					break;
				case '/':
					lookahead = 0x2f;
					charPos++;
					break;
				case ':':
					lookahead = 0x3a;
					charPos++;
					break;
				case ';':
					lookahead = 0x3b;
					charPos++;
					break;
				case '<':
					// '<<' gives 1011 and '<' alone 0x3c. A pair such as '<=' is not joined here,
					// so it comes out as two codes over two passes.
					if (charAtSafe(++charPos) == '<') {
						lookahead = 1011;
						charPos++;
					} else {
						lookahead = 0x3c;
					}
					break;
				case '=':
					lookahead = 0x3d;
					charPos++;
					break;
				case '>':
					// '>', '>>' and '>>>' give 0x3e, 1012 and 1013. Each pre-increment consumes
					// one character before the next peek, so for '>>=' charPos ends on the '='
					// with code 1012.
					if (charAtSafe(++charPos) == '>') {
						if (charAtSafe(++charPos) == '>') {
							lookahead = 1013;
							charPos++;
						} else {
							lookahead = 1012;
						}
					} else {
						lookahead = 0x3e;
					}
					break;
				case '?':
					lookahead = 0x3f;
					charPos++;
					break;
				// Any other character, such as '_' or '$', is handed to parseIdentifier with
				// charPos unmoved.
				default:
					lookahead = 999;
					break;
				}
			// At the end-of-line code the coded text replaces the source text, and charPos is left
			// wherever scanning stopped.
			if (lookahead == 10001) {
				programLines[lineIndex].text = out.toString();
				return true;
			}
			switch (lookahead) {
			case 999: { // identifier or unknown word
				// parseIdentifier reads from charPos and its returned text is appended as is, so
				// identifiers stay as plain characters among the code chars.
				String text2 = parseIdentifier();
				// A null aborts the whole line; the partial output is simply discarded.
				if (text2 == null)
					return false;
				out.append(text2);
				continue;
			}
			case 1001: { // NUMBER
				// kept as plain text here; otherwise stored as a pooled constant behind marker 1003
				if (running || expectingValue || prev == 1025) {
					boolean expectingExponent = false;
					// Copies characters while isIdentifierChar accepts them or they are e or E. A
					// sign is taken only directly after e or E, so in 2E-5 the minus is copied
					// once the loop reaches the E, while in 2-5 it ends the number.
					for (char c = charAtSafe(charPos); isIdentifierChar(c)
							|| c == 'e'
							|| c == 'E'
							|| (expectingExponent && (c == '+' || c == '-')); c = charAtSafe(++charPos)) {
						// Recomputed on every character, so the allowance for a sign lasts for
						// exactly one position after the exponent letter.
						expectingExponent = c == 'e' || c == 'E';
						out.append(c);
					}
					continue;
				}
				out.append((char) 1003);
				// The pool index returned by internNumberConstant is cast to char, which keeps only
				// its low 16 bits, and occupies exactly one char after the marker.
				out.append((char) memory.internNumberConstant(parseNumber()));
				continue;
			}
			case 34: { // string literal
				// While running, the literal is copied with its quotes and escape sequences
				// untouched, so later code sees the original spelling.
				if (running) {
					out.append('"');
					int len = programLines[lineIndex].text.length();
					char c;
					// charPos already sits past the opening quote. A backslash copies the
					// following character too, so a quote escaped with a backslash does not end
					// the literal.
					while (charPos < len && (c = charAtSafe(charPos)) != '"') {
						out.append(c);
						charPos++;
						if (c == '\\') {
							c = charAtSafe(charPos);
							out.append(c);
							charPos++;
						}
					}
					// If the text ran out before a closing quote, setError is called. If it
					// returns, the loop carries on, and the next pass sees the end of the line and
					// finishes normally.
					if (charAtSafe(charPos) == '"') {
						out.append('"');
						charPos++;
					} else
						setError(R.string.ERR_MISSINGQUOTE, null);
					continue;
				}
				// Pooled form: marker 1002, then the index from internStringConstant as one char,
				// truncated to 16 bits in the same way as the number index.
				out.append((char) 1002);
				String text2 = readQuotedString();
				unescape(text2);
				out.append((char) memory.internStringConstant(text2));
				continue;
			}
			default: {
				// Every other code, whether keyword or punctuation, becomes one char; the largest
				// code written in this method is 50018, inside the char range.
				out.append((char) lookahead);
				// 10010 and 10011 switch later numbers on this line to text form. prev is updated
				// only here, after that check.
				if (lookahead == 10010 || lookahead == 10011)
					expectingValue = true;
				prev = lookahead;
				continue;
			}
			}
		}
	}

}
