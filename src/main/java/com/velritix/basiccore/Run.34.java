/*
 * Run is an Activity that runs BASIC program text. It reads a source file into lines and scans
 * tokens from the current line, and it evaluates built-in functions and switches between text,
 * wait-button and video layouts. Interpreter state lives in static fields that all methods share.
 * The scanner helpers read programLines[lineIndex].text at charPos and move charPos past whatever
 * they consume, so callers must set both first. Every layout change goes through refreshScreen2,
 * which applies the orientation and then picks a layout from screenMode; each show method records
 * its own mode.
 */
package com.velritix.basiccore;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.hardware.SensorEventListener;
import android.location.LocationListener;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;

public class Run extends Activity implements View.OnClickListener, TextToSpeech.OnInitListener, SensorEventListener, LocationListener {
	static DatabaseWrapper[] slots;
	static VariableStore memory = null;
	private static String sourcePath = null;
	private static ProgramLine[] programLines = null;
	private static int lineIndex = 0;
	private static int charPos = 0;
	private static int currentToken = 0;
	private static String outputText = null;
	private static int screenMode = 0;
	private static int orientation = 0;
	private static boolean autoSave = true;
	/**
	 * Which scroll view and text view these point at depends on whether showWrapScreen or
	 * showNoWrapScreen ran last; until one of them runs, they are null and the show methods do
	 * nothing.
	 */
	static ScrollView outputScroll = null;
	private static TextView outputView = null;
	static VariableAccessor buttonLabels = null;
	private static boolean dirtyFlag = false;
	private static int delayCounter = 0;
	static float fontSize = 18.0F;
	static Typeface typeface = Typeface.DEFAULT;
	/**
	 * Passed to TextView.setGravity as gravity flags, not as a typeface style.
	 */
	static int fontStyle = 3;
	static int textColor = Run.colorWhite;
	static boolean fullScreen = false;
	static boolean browserMode = false;
	private static boolean engineRunning = false;
	private static String foundLine = "";
	static String foundFile = null;
	static int counter = 0;

//---------------------------------------------------------------------

	private double parseHexValue() {
			// Consumes the function token, then a parenthesised string expression, in that order.
			expect(20085);
			expect('(');
			String hex = evalString();
			expect(')');
			// An empty string gives 0 without parsing. Hex digits in either case are accepted, so
			// "ff" gives 255 and "-1A" gives -26. Any parse failure, including a value beyond 64
			// bits, is swallowed and also gives 0.
			if (hex.length() > 0) {
				try {
					return (double) Long.parseLong(hex, 16);
				} catch (Exception e) {
				}
			}
			return 0.0;
	}

	private double parseCharValue() {
			expect(20086);
			expect('(');
			String s = evalString();
			expect(')');
			// Returns the UTF-16 code of the first character, so "A" gives 65; an empty string
			// gives 0.
			return (s.length() > 0) ? ((double) s.charAt(0)) : 0;
	}

	private double parseLengthValue() {
			expect(20087);
			expect('(');
			String s = evalString();
			expect(')');
			return (double) s.length();
	}

	private double parseStringLengthValue() {
			expect(20088);
			expect('(');
			String s = evalString();
			expect(')');
			// Parses the text as a number and formats it again, then returns the length of the
			// formatted text, which can differ from the input length; an empty string gives 0.
			return (s.length() > 0) ? (formatNumber(parseNumber(s))).length() : 0;
	}

	private static String parseQuotedString()
	{
		String strValue = null;
		// Acts only when the current token is a double quote; otherwise it returns null and
		// consumes nothing.
		if (currentToken == (int)'"')  { strValue = unescape( readQuotedString() );  expect('"'); }
		return strValue;
	}

	private static StringValue createValue(int nameIndex)
	{
		// Registers a new StringValue under nameIndex and returns that same object, so the caller
		// fills in the entry the symbol table now holds.
		StringValue varExp = new StringValue(false, "");
		memory.assignEntry(nameIndex, varExp);
		return varExp;
	}

	private int parseNextValue()
	{
		expect(10176);
		// The element value is truncated toward zero by the int cast.
		return (int) takeElement(true);
	}
	
	// "X.Y.Z" -> X*10000 + Y*100 + Z; 0 if a part is not a number
	private static int parseVersion(String version)
	{
		// Null or empty text gives 0.
		if ( (version == null) || (version.length() <= 0) ) return 0;
		int ver = 0;
		String sVersion;
		int iVersion;
		// First number
		sVersion = DelimitedText.getField(version, 0, '.');
		// A missing part counts as 0, so "2" gives 20000 and "1.2" gives 10200.
		if ( sVersion.length() <= 0 )  sVersion = "0";
		try
		{
			iVersion = Integer.parseInt(sVersion);
		}
		catch(Exception e)
		{
			// ver is still 0 here, so any non-numeric part makes the whole result 0.
			return ver;
		}
		int total = iVersion*100;
		// Second number
		sVersion = DelimitedText.getField(version, 1, '.');
		if ( sVersion.length() <= 0 )  sVersion = "0";
		try
		{
			iVersion = Integer.parseInt(sVersion);
		}
		catch(Exception e)
		{
			return ver;
		}
		// Each step multiplies by 100, so a part above 99 carries into the next place: "1.100.0"
		// gives (100+100)*100 = 20000, the same as "2.0.0".
		total = (total + iVersion)*100;
		// Third number
		sVersion = DelimitedText.getField(version, 2, '.');
		if ( sVersion.length() <= 0 )  sVersion = "0";
		try
		{
			iVersion = Integer.parseInt(sVersion);
		}
		catch(Exception e)
		{
			return ver;
		}
		ver = total + iVersion;
		return ver;
	}

	private static BinaryOp newSymbol(int nameIndex)
	{
		// Works like createValue, but for a BinaryOp entry.
		BinaryOp arrayObj = new BinaryOp(false, false);
		memory.assignEntry(nameIndex, arrayObj);
		return arrayObj;
	}

	private static int parseValKeyword()
	{
		String code = programLines[lineIndex].text;
		int keyword;
		// Matching ignores case and needs the next character not to be an identifier character, so
		// VAL and VALLEN, which share a prefix, are told apart by that boundary test. If nothing
		// matches, it returns 999 and charPos is left unchanged.
		if ( code.regionMatches(true, charPos, "VAL", 0, 3) && (!(isIdentifierChar3(charAtSafe(charPos + 3)))) )  { charPos += 3;  keyword = 20082; }
		else if ( code.regionMatches(true, charPos, "VALLEN", 0, 6) && !isIdentifierChar3(charAtSafe(charPos + 6)) )	{ charPos += 6; keyword = 20088; }
		else if ( code.regionMatches(true, charPos, "VIBRATE", 0, 7) && !isIdentifierChar3(charAtSafe(charPos + 7)) )	{ charPos += 7; keyword = 10146; }
		else keyword = 999;
		return keyword;
	}
	
	private static int parseWriteKeyword()
	{
		String code = programLines[lineIndex].text;
		int keyword;
		// Same scheme as parseValKeyword: a case-insensitive match plus a boundary test, charPos
		// advanced by the keyword length, and 999 with no movement when no keyword matches.
		if (code.regionMatches(true, charPos, "WHILE", 0, 5) 		      && (!isIdentifierChar3(charAtSafe(charPos + 5)))) { charPos += 5;  keyword = 1023; }
		else if (code.regionMatches(true, charPos, "WRITE", 0, 5) 		  && (!isIdentifierChar3(charAtSafe(charPos + 5)))) { charPos += 5;  keyword = 10037; }
		else if (code.regionMatches(true, charPos, "WRITEBYTES", 0, 10)   && (!isIdentifierChar3(charAtSafe(charPos + 10))))	{ charPos += 10; keyword = 10296; }
		else if (code.regionMatches(true, charPos, "WRITELN", 0, 7) 	  && (!isIdentifierChar3(charAtSafe(charPos + 7)))) { charPos += 7;  keyword = 10038; }
		else if (code.regionMatches(true, charPos, "WRITEFILEI", 0, 10)  && (!isIdentifierChar3(charAtSafe(charPos + 10)))) { charPos += 10; keyword = 10039; }
		else if (code.regionMatches(true, charPos, "WRITEFILEA", 0, 10)  && (!isIdentifierChar3(charAtSafe(charPos + 10)))) { charPos += 10; keyword = 10040; }
		else if (code.regionMatches(true, charPos, "WAIT", 0, 4) 		  && (!isIdentifierChar3(charAtSafe(charPos + 4)))) { charPos += 4;  keyword = 10099; }
		else if (code.regionMatches(true, charPos, "WAKELOCK", 0, 8)      && (!isIdentifierChar3(charAtSafe(charPos + 8)))) { charPos += 8;  keyword = 10029; }
		else keyword = 999;
		return keyword;
	}
	
	private static int parseZipKeyword()
	{
		String code = programLines[lineIndex].text;
		int keyword;
		// ZIPDIR$ has no boundary test; its trailing '$' ends the match.
		if (code.regionMatches(true, charPos, "ZIPDIR$", 0, 7)) 							{ charPos += 7; keyword = 45015; }
		else if (code.regionMatches(true, charPos, "ZIP", 0, 3) && !isIdentifierChar3(charAtSafe(charPos + 3))) 	{ charPos += 3; keyword = 10048; }
		else keyword = 999;
		return keyword;
	}

	// show Wrap screen

	private void showWrapScreen()
	{
		// Points the shared output views at the wrapping pair and copies the current text into it
		// before hiding the other pair.
		outputScroll = (ScrollView) findViewById(R.id.svScreenWrap);
		outputView = (TextView) findViewById(R.id.tvScreenWrap);
		outputView.setText(outputText);
		((ScrollView) findViewById(R.id.svScreenNoWrap)).setVisibility(View.GONE);
		Run.autoSave = true;
		refreshScreen2();
	}

	// show NoWrap screen

	private void showNoWrapScreen()
	{
		outputScroll = (ScrollView) findViewById(R.id.svScreenNoWrap);
		outputView = (TextView) findViewById(R.id.tvScreenNoWrap);
		outputView.setText(outputText);
		((ScrollView) findViewById(R.id.svScreenWrap)).setVisibility(View.GONE);
		// The no-wrap layout sets autoSave to false, while the wrap layout sets it to true.
		Run.autoSave = false;
		refreshScreen2();
	}

	private static boolean isBusy()
	{
		// Any one of these three flags blocks all layout switching.
		return fullScreen || browserMode || engineRunning;
	}

	// Go to current screen
	private void refreshScreen2()
	{
		// Orientation is applied before the busy check, so in full-screen or browser mode it can
		// still change even though the layout stays the same.
		applyOrientation();
		if (isBusy()) return;
		switch (screenMode)
		{
			case 0:		showTextScreen(); break;
			case 3:		showWaitScreen(); break;
			case 5:		showVideoScreen(); break;
			// Unknown modes fall back to the text layout.
			default: showTextScreen();
		}
	}

	final void showTextScreen()
	{
		if (isBusy() || (outputScroll == null)) return;
		findViewById(R.id.llVideo).setVisibility(View.GONE);
		// The progress bar is shown only while dirtyFlag is set, with delayCounter as its value.
		if  ( Run.dirtyFlag )
		{
			findViewById(R.id.llProgress).setVisibility(View.VISIBLE);
			ProgressBar mProgressbarTray = (ProgressBar)findViewById(R.id.pbProgress);
			mProgressbarTray.setProgress(Run.delayCounter);
		}
  else  findViewById(R.id.llProgress).setVisibility(View.GONE);
		findViewById(R.id.llWait).setVisibility(View.GONE);
		outputScroll.setVisibility(View.VISIBLE);
		outputScroll.setVerticalScrollBarEnabled(false);
		outputView.setTextSize(fontSize);
		outputView.setTypeface(typeface);
		outputView.setGravity(fontStyle);
		outputView.setTextColor(textColor);
		// Recording the mode lets refreshScreen2 restore this layout later.
		screenMode = 0;
	}

  private void showWaitScreen()
	{
		if (isBusy() || (outputScroll == null)) return;
		findViewById(R.id.llVideo).setVisibility(View.GONE);
		if  (Run.dirtyFlag)
		{
			findViewById(R.id.llProgress).setVisibility(View.VISIBLE);
			ProgressBar mProgressbarTray = (ProgressBar)findViewById(R.id.pbProgress);
			mProgressbarTray.setProgress(Run.delayCounter);
		}
		else  findViewById(R.id.llProgress).setVisibility(View.GONE);
		findViewById(R.id.llWait).setVisibility(View.VISIBLE);
		outputScroll.setVisibility(View.VISIBLE);
		outputScroll.setVerticalScrollBarEnabled(false);
		outputView.setTextSize(fontSize);
		outputView.setTypeface(typeface);
		outputView.setGravity(fontStyle);
		outputView.setTextColor(textColor);
		((Button)findViewById(R.id.pbWait0)).setVisibility(View.GONE);
		((Button)findViewById(R.id.pbWait1)).setVisibility(View.GONE);
		((Button)findViewById(R.id.pbWait2)).setVisibility(View.GONE);
		((Button)findViewById(R.id.pbWait3)).setVisibility(View.GONE);
		((Button)findViewById(R.id.pbWait4)).setVisibility(View.GONE);
		((Button)findViewById(R.id.pbWait5)).setVisibility(View.GONE);
		((Button)findViewById(R.id.pbWait6)).setVisibility(View.GONE);
		((Button)findViewById(R.id.pbWait7)).setVisibility(View.GONE);
		((Button)findViewById(R.id.pbWait8)).setVisibility(View.GONE);
		((Button)findViewById(R.id.pbWait9)).setVisibility(View.GONE);
		// show one button per label, falling through to the first one
		switch (buttonLabels.getDimension(0))
		{
		// With three labels, for example, control enters at case 3 and falls through to cases 2
		// and 1, showing pbWait2, pbWait1 and pbWait0. A count of 0 or above 10 matches no case
		// and leaves every button hidden. buttonLabels must not be null.
		case 10:
			((Button)findViewById(R.id.pbWait9)).setVisibility(View.VISIBLE);
			((Button)findViewById(R.id.pbWait9)).setText(buttonLabels.getStringAt(9));
		case 9:
			((Button)findViewById(R.id.pbWait8)).setVisibility(View.VISIBLE);
			((Button)findViewById(R.id.pbWait8)).setText(buttonLabels.getStringAt(8));
		case 8:
			((Button)findViewById(R.id.pbWait7)).setVisibility(View.VISIBLE);
			((Button)findViewById(R.id.pbWait7)).setText(buttonLabels.getStringAt(7));
		case 7:
			((Button)findViewById(R.id.pbWait6)).setVisibility(View.VISIBLE);
			((Button)findViewById(R.id.pbWait6)).setText(buttonLabels.getStringAt(6));
		case 6:
			((Button)findViewById(R.id.pbWait5)).setVisibility(View.VISIBLE);
			((Button)findViewById(R.id.pbWait5)).setText(buttonLabels.getStringAt(5));
		case 5:
			((Button)findViewById(R.id.pbWait4)).setVisibility(View.VISIBLE);
			((Button)findViewById(R.id.pbWait4)).setText(buttonLabels.getStringAt(4));
		case 4:
			((Button)findViewById(R.id.pbWait3)).setVisibility(View.VISIBLE);
			((Button)findViewById(R.id.pbWait3)).setText(buttonLabels.getStringAt(3));
		case 3:
			((Button)findViewById(R.id.pbWait2)).setVisibility(View.VISIBLE);
			((Button)findViewById(R.id.pbWait2)).setText(buttonLabels.getStringAt(2));
		case 2:
			((Button)findViewById(R.id.pbWait1)).setVisibility(View.VISIBLE);
			((Button)findViewById(R.id.pbWait1)).setText(buttonLabels.getStringAt(1));
		case 1:
			((Button)findViewById(R.id.pbWait0)).setVisibility(View.VISIBLE);
			((Button)findViewById(R.id.pbWait0)).setText(buttonLabels.getStringAt(0));
		}
		findViewById(R.id.pbWait0).requestFocus();
		screenMode = 3;
	}

	private void showVideoScreen()
	{
		if (isBusy() || (outputScroll == null)) return;
		findViewById(R.id.llProgress).setVisibility(View.GONE);
		findViewById(R.id.llWait).setVisibility(View.GONE);
		// The text output is hidden so that only the video area shows.
		outputScroll.setVisibility(View.GONE);
		findViewById(R.id.llVideo).setVisibility(View.VISIBLE);
		screenMode = 5;
	}

	// Update Orientation

	@SuppressLint("InlinedApi")
	private void applyOrientation()
	{
		// While the engine is running, the requested orientation is left as it is.
		if (engineRunning) return;
		try
		{
		switch (orientation)
		{
			case 0:
					// Mode 0 locks portrait in full screen and otherwise lets the system decide.
					// Values outside 0 to 4 change nothing, and any exception from the request is
					// ignored.
					if (fullScreen) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					else setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
					break;
			case 1:
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				break;
			case 2:
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				break;
			case 3:
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
				break;
			case 4:
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
				break;
		}
		}
		catch(Exception e){}
	}

	private static void skipSpaces()
	{
		int n = programLines[lineIndex].text.length();
		// Stops at the end of the line text, so charPos never moves past its length here.
		while ((charPos < n) && isBlankChar(charAtSafe(charPos)))
			charPos++;
	}

	//-----------------------------------------------------------------
	private boolean loadProgramFile()
    {
	    ArrayList lineList = new ArrayList();
        try
        {
            File sourceFile = new File(sourcePath);
            // A path that is not a regular file leaves the list empty, which is then reported with
            // the same error as a read failure.
            if (sourceFile.isFile())
            {
	            BufferedReader inputStream = new BufferedReader( new FileReader(sourceFile), 8 * 1024 );
	            String line;
	            while ( (line=inputStream.readLine()) != null ) { lineList.add(line); }
	            inputStream.close();
            }
        }
	    catch (Exception e)
        {
	        showErrorResource(R.string.error_reading_program);
            return false;
        }
        if (lineList.size() <= 0)  { showErrorResource(R.string.error_reading_program); return false; }
	    String[] lines = (String[]) lineList.toArray(new String[lineList.size()]);
	    // The lines are handed to loadICode, and its result decides success.
	    return loadICode(lines);
    }
	
	//-----------------------------------------------------------------

	private static void resetPending()
	{
		foundLine = "";
		foundFile = null;
		counter = 0;
	}

	private static String parseIdentifier()
	{
		// The first character must pass isIdentifierChar2; otherwise a syntax error is reported
		// and null is returned.
		if ( isIdentifierChar2(charAtSafe(charPos)) )
		{
			StringBuilder name = new StringBuilder();
			while ( isIdentifierChar3(charAtSafe(charPos)) ) { name.append(charAtSafe(charPos));  charPos++; }
			// The token depends on the suffix: 1003 for a plain name, 1002 for a '$' suffix, 1005
			// for "$(" and 1004 for "(". The suffix characters are interned as part of the name,
			// so "A", "A$" and "A(" are separate entries.
			int tk = 1003;
			switch (charAtSafe(charPos))
			{
				case '$': { name.append('$');
						if ( charAtSafe(++charPos) == '(' )
						{ name.append('(');  charPos++;  tk = 1005; }
							else { tk = 1002; }
						break;
					}
				case '(': { name.append('(');  charPos++;  tk = 1004; break; }
			}
			String outcode;
			if ((tk == 1004) || (tk == 1005))
			{
				// For names that open a parenthesis, an immediate ")" means empty brackets. That
				// case is consumed and the token is remapped through mapKeyCode.
				skipSpaces();
				if ( charAtSafe(charPos) == ')' )
				{ charPos++;  tk = mapKeyCode( (char)tk );                // map original code
					// The output is two characters, the token and the interned name index, so the
					// index must fit in a char.
					outcode = "" + (char)tk + (char)memory.internName( name.toString() );
					currentToken = tk;
					return outcode;
				}
				// When the parenthesised text looks like a function call, the token is remapped
				// and an extra marker character is appended. charPos stays just after "(" so the
				// arguments can be parsed next.
				if (isFunctionCall())
				{ tk = mapKeyCode( (char)tk );                // map original code
					outcode = "" + (char)tk + (char)memory.internName( name.toString() ) + "\u0402";
					currentToken = tk;
					return outcode;
				}
			}
			// Otherwise, for example "A(1)", the token stays unmapped and charPos stays after the
			// "(".
			outcode = "" + (char)tk + (char)memory.internName( name.toString() );
			currentToken = tk;
			return outcode;
		}
		setError(R.string.ERR_SYNTAXUNEXPECTED, programLines[lineIndex].text);
		return null;
	}

	// Scans the parenthesised text after the current position for a ':' outside of a
	// '?' conditional or a '*' right after '(' or ','
	private static boolean isFunctionCall()
	{
		// Scanning uses offset from charPos and never moves charPos itself. Depth starts at 1
		// because the opening "(" has already been consumed.
		boolean atChar = false;
		boolean istren = false;    // inside a '?' ... ':' conditional
		char ch;
		char lastCh = '(';
		int nestingLevel = 1;
		int offset=0;
		while ( (nestingLevel > 0) )
		{
		// Skips blanks and stops at the sentinel character that marks end of text.
		for (ch = charAtSafe(charPos+offset);  (ch != '\u2711');  ch = charAtSafe(charPos+(++offset)))
			{if (!isBlankChar(ch)) break; }
			if ( ch == '\u2711' ) break;        // end of text
			// String literals are skipped, including backslash-quote escapes, so their contents
			// never count as markers; the closing quote then becomes lastCh.
			if ( ch == '\"' )
			{
				ch = charAtSafe(charPos+(++offset));
				while ( (ch != '\"' ) && (ch != '\u2711') )
				{
					ch = charAtSafe(charPos+(++offset));
					if ( ch == '\\' )
					{
						ch = charAtSafe(charPos+(++offset));
						if ( ch == '\"' ) { ch = charAtSafe(charPos+(++offset)); }
					}
				}
			}
			// A "?" opens a conditional, and the next ":" closes it instead of returning true. So
			// "x?1:2)" gives false while "a:b)" gives true.
			if ( ch == '?' )  { istren = true; }
			if ( ch == ':' )  { if (!istren) return true; else istren = false; }
			// A "*" right after "(" or "," also counts, as in "(*" or "1,*".
			if ( (ch == '*') && ((lastCh == '(') || (lastCh == ',')) ) return true;
			if ( ch == '(' )  { ++nestingLevel; }
			// A ")" also clears any open conditional, so a "?" does not carry past its enclosing
			// parentheses.
			if ( ch == ')' )  { --nestingLevel;  istren = false; }
			lastCh = ch;
			++offset;
		}
		// Reached when depth returns to 0 or the text ends without a marker, and atChar is never
		// set, so the result is false.
		return atChar;
	}
}
