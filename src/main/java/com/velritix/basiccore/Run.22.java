/*
 * Evaluates the built-in functions of a line-oriented scripting language inside an Android
 * Activity, using a recursive-descent parser over a shared token stream. Each function helper
 * checks for its own token code and an opening parenthesis with expect(), reads its arguments
 * through parseComparison() for numbers or evalString() for text, then closes the call. All parser
 * position is held in static fields (programLines, lineIndex, charPos, currentToken, tokenPos), so
 * helpers must be called exactly when the current token is their keyword, and they leave the
 * stream just past their closing parenthesis. Errors are recorded with setError() and the helper
 * returns a neutral value (0 or "") instead of throwing, so callers check hasError(). File queries
 * resolve names under basePath2 and subDir.
 */
package com.velritix.basiccore;

import android.app.Activity;
import android.app.PendingIntent;
import android.hardware.SensorEventListener;
import android.location.Criteria;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.text.ClipboardManager;
import android.view.View;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class Run extends Activity implements SensorEventListener, LocationListener, TextToSpeech.OnInitListener,
		View.OnClickListener {
	/**
	 * Indexed by zero-based channel; isFileOpen maps the program's channel numbers 1..10 onto
	 * slots 0..9.
	 */
	static FileHelper fileHandles[];
	private static String currentName=null;
	/**
	 * Filled in by runSubroutine and read by evalString after a function call; evalString sets
	 * it back to null after reading so a later call that returns nothing is reported as an error
	 * instead of reusing a stale result.
	 */
	static Variable returnValue=null;
	/**
	 * Prefix of every path that fileExists and dirExists build, in the order basePath2, "/",
	 * subDir, "/", name, before normalizePath cleans up the separators.
	 */
	static String basePath2="";
	static String subDir="";
	/**
	 * Together with lineIndex, charPos, currentToken and tokenPos this is the shared parser
	 * cursor; code that parses foreign text, such as the text-expression case in evalString, must
	 * save and restore it.
	 */
	private static ProgramLine programLines[]=null;
	private static int lineIndex=0;
	private static int charPos=0;
	private static int currentToken=0;
	static int tokenPos=0;

	// Colors, default values...

	private static int backColor=colorGray;
	/**
	 * Passed to parseVariableRef so that a reference to an unknown name can be accepted or
	 * rejected depending on this flag.
	 */
	private static boolean allowNewVariables=true;
	/**
	 * When null, the location-provider function in evalString returns "Unavailable" instead of
	 * querying the system.
	 */
	private static LocationManager locationManager=null;
	private static VariableAccessor currentVariable=null;
	String sourceText;
	String sourcePath;
	PendingIntent pendingIntent;
	private boolean paused2=false;

	private double buildDateTime() {
		int year, month, day, hour, min, sec;
		double valueToReturn;

		// With no arguments this returns the current time; otherwise it takes year, month, day,
		// hour, minute and second and returns their epoch milliseconds in the device's default
		// time zone, as a double.
		expect(20031);
		expect('(');
		// An immediate ')' means the empty argument list, so the current time in milliseconds is
		// returned.
		if (currentToken==')') {
			expect(')');
			valueToReturn=System.currentTimeMillis();
		} else {
			year=toIntChecked(parseComparison());
			expect(',');

			// Script months run 1..12, but GregorianCalendar counts months from 0, so 1 is
			// subtracted; a script month of 12 becomes 11 and passes the 0..11 check.
			month=toIntChecked(parseComparison())-1;
			if (month < 0 || month > 11) {
				setError(R.string.ERR_TIMEINVALIDMONTH, null);
				return 0;
			}
			expect(',');

			day=Run.toIntChecked(parseComparison());
			// The day is only range-checked to 1..31 here; it is not compared with the length of
			// the given month.
			if ((day<=0) || (day>31)) {
				setError(R.string.ERR_TIMEINVALIDDAY, null);
				return 0;
			}
			expect(',');

			hour=Run.toIntChecked(parseComparison());
			if ((hour<0) || (hour>23)) {
				setError(R.string.ERR_TIMEINVALIDHOUR, null);
				return 0;
			}
			expect(',');

			min=Run.toIntChecked(parseComparison());
			if ((min<0) || (min>59)) {
				setError(R.string.ERR_TIMEINVALIDMINUTE, null);
				return 0;
			}
			expect(',');

			sec=Run.toIntChecked(parseComparison());
			if ((sec<0) || (sec>59)) {
				setError(R.string.ERR_TIMEINVALIDSECOND, null);
				return 0;
			}
			expect(')');

			// The calendar starts at the current instant in the default zone, and set() then
			// overwrites the six date and time fields.
			GregorianCalendar calendar = new GregorianCalendar(TimeZone.getDefault());
			calendar.set(year, month, day, hour, min, sec);
			valueToReturn=(double)calendar.getTime().getTime();
		}
		return valueToReturn;
	}
	
	private double isFileOpen() {
		double valueToReturn;
		int channel;

		expect(20034);
		expect('(');
		// Script channels are 1-based; channel 1 becomes slot 0, and anything outside 1..10 is
		// rejected before fileHandles is indexed.
		channel=Run.toIntChecked(parseComparison())-1;
		if ((channel<0) || (channel>=10)) {
			setError(R.string.ERR_INVALIDFILENUMBER, null);
			valueToReturn=-4.0;
		} else {
			expect(')');
			// If evaluating the argument already failed, 0 is returned without touching
			// fileHandles.
			if (hasError()) valueToReturn=0; else
				valueToReturn=fileHandles[channel].isEof()?1.0:0.0;
		}
		return valueToReturn;
	}

	private double fileExists() {
		double valueToReturn=0;
		String fileName;

		expect(20037);
		expect('(');
		fileName=evalString();
		expect(')');
		// The name is validated before it is joined to the base path; a rejected name sets
		// ERR_INVALIDFILENAME and leaves the result at 0.
		if (!isSafePath(fileName)) {
			setError(R.string.ERR_INVALIDFILENAME, null);
		} else {
			if (hasError()) valueToReturn=0; else
				valueToReturn=FileHelper.isFile2(FileHelper.normalizePath(basePath2+"/"+subDir+"/"+fileName))?1.0:0.0;
		}
		return valueToReturn;
	}

	private double dirExists() {
		double valueToReturn=0;
		String dirName;

		expect(20038);
		expect('(');
		dirName=evalString();
		expect(')');
		// Same checks as fileExists, but the result reports whether the path is an existing
		// directory.
		if (!isSafePath(dirName)) {
			setError(R.string.ERR_INVALIDDIRNAME, null);
		} else {
			if (hasError()) valueToReturn=0; else
				valueToReturn=FileHelper.isDirectory2(FileHelper.normalizePath(
					Run.basePath2+"/"+Run.subDir+"/"+dirName))?1.0:0.0;
		}
		return valueToReturn;
	}

	private double countItems() {
		String s;
		char delimiter=',';

		expect(20079);
		expect('(');
		s=evalString();
		// The delimiter argument is optional; it must be a string of exactly one character,
		// otherwise ERR_INVALIDITEMDELIMITER is set and 0 is returned.
		if (currentToken==',') {
			expect(',');
			String dString=evalString();
			if (dString.length()!=1) {
				setError(R.string.ERR_INVALIDITEMDELIMITER, null);
				return 0;
			} else if (dString.length()>0) {
				delimiter=dString.charAt(0);
			}
		}
		expect(')');
		// Field counting itself is done by DelimitedText using the chosen delimiter, which
		// defaults to a comma.
		return DelimitedText.countFields(s, delimiter);
	}

	private double findItemIndex() {
		char delimiter=',';

		expect(20080);
		expect('(');
		String stringList=evalString();
		expect(',');
		String searchString=evalString();
		if (currentToken==',') {
			expect(',');
			String dString=evalString();
			if (dString.length()!=1) {
				setError(R.string.ERR_INVALIDITEMDELIMITER, null);
				return 0;
			} else if (dString.length()>0) {
				delimiter=dString.charAt(0);
			}
		}
		expect(')');

		// The search is a plain substring match over the whole list, so a match may start in the
		// middle of a field or span a delimiter.
		int pos=stringList.indexOf(searchString);
		int count;
		// A result of -1 means the search text does not occur anywhere in the list.
		if (pos<0) {           // Not found
			count=-1;
		} else {               // Count the field number which contains the match
			count=0;
			// The zero-based field index is the number of delimiters before the match; for "a,b,c"
			// and "c", the match is at 4, commas sit at 1 and 3, and the result is 2.
			for (int i=0;i<pos;) {
				if (stringList.charAt(i++)==delimiter) {
					count++;
				}
			}
		}
		return count;
	}

	/**
	 * Evaluate a string expression
	 * 
	 * @return The string
	 */
	private String evalString() {
		int type;
		String string=null;

		// Once an error is pending nothing further is parsed, and "" is returned so callers can
		// keep unwinding without null checks.
		if (hasError()) return "";

		switch (currentToken) {
		case '"':
			string=parseQuotedString();
			break;
		// A plain string variable; a missing or empty value yields "" rather than null.
		case 1002:
			VariableAccessor variable=new VariableAccessor();
			if (!parseVariableRef(variable, allowNewVariables)) {
				setError(R.string.ERR_NOSUCHVARIABLE, null);
				string="";
			} else if (variable.value.type!=1002) {
				setError(R.string.ERR_TYPEMISMATCH, null);
				string="";
			} else {
				if (variable.getString()==null) string=""; else
					string=variable.getString();
			}
			break;
        case 1005:
        case 1007:
                // The token type is saved before parseVariableRef moves past it, because it
                // decides later whether a whole array, or only a sparse or scalar view, is
                // acceptable.
                type=currentToken;                     // Function or subroutine?
                variable=new VariableAccessor();
                if (!parseVariableRef(variable, allowNewVariables)) {
                        setError(R.string.ERR_NOSUCHVARIABLE, null);
                        string="";
                } else {
                        if (!variable.isNullType()) {           // Yes, it's a variable
                                if (variable.value.type==1005 && type==1005) {
                                        string=variable.getString();
                                } else if (variable.value.type==1005 && type==1007) {
                                        if (variable.isSparse() || variable.isScalarView()) string=variable.getString();
                                        else {
                                                setError(R.string.ERR_ARRAYNOTALLOWED, null);
                                                string="";
                                        }
                                } else {
                                        setError(R.string.ERR_TYPEMISMATCH, null);
                                        string="";
                                }
                        } else {                           // No, it's a function or subroutine
                                // A null-typed variable carries a Token describing a callable
                                // routine; its arguments are parsed only if it declares
                                // parameters, and under token 1005 a routine without parameters is
                                // rejected with ERR_SUBNOPARMS.
                                ArrayRef scriptElement=(ArrayRef)(variable.value);
                                ExecContext parms=null;
                                if (scriptElement.chars!=null) {    // Parse function arguments
                                        parms=parseSubCall(scriptElement);
                                        if (parms==null) {
                                                string="";
                                                break;
                                        }
                                } else if (type!=1007) {
                                        setError(R.string.ERR_SUBNOPARMS, null);
                                        string="";
                                        break;
                                }
                                // The routine runs with 1002 as its expected result type, and its
                                // result comes back through the static returnValue.
                                runSubroutine(parms, scriptElement.number, 1002);
                                if (returnValue==null) {
                                        setError(R.string.ERR_SUBNORETURNVALUE, null);
                                        string="";
                                } else {
                                        string=((StringValue)returnValue).content;
                                        returnValue=null;
                                }
                        }
                }
                break;
		case 10001:
			setError(R.string.ERR_EXPECTINGSTRING, null);
			return "";
		case 30009:
			expect(30009);
			expect('(');
			String uString=evalString();
			expect(')');
			if (uString==null) string=null; else
				string=uString.toUpperCase(Locale.US);
			break;
		case 30010:
			expect(30010);
			expect('(');
			String lString=evalString();
			expect(')');
			if (lString==null) string=null; else
				string=lString.toLowerCase(Locale.US);
			break;
		case 30011:
			expect(30011);
			expect('(');
			String tString=evalString();
			expect(')');
			if (tString==null) string=null; else
				string=tString.trim();
			break;
		case 30012:
			expect(30012);
			expect('(');
			// Formats a number in scientific notation, with an optional digit count from 0 to 15;
			// -1, the default, uses "%e" and then removes trailing zeros.
			double v=parseComparison();
			int decimals=-1; 	// Default
			if (currentToken==',') {  // Decimal precision in chars
				expect(',');
				decimals=toIntChecked(parseComparison());
				if (decimals<-1 || decimals>15) {
					setError(R.string.ERR_ILLEGALFIXDECIMAL, null);
					string="";
					break;
				}
			}
			expect(')');
			// For example 1234.5 with 2 decimals formats as "1.23e+03".
			if (decimals<0) string=trimTrailingZeros(String.format("%e", v)); else
				string=String.format("%."+Integer.toString(decimals)+"e", v);
			break;
        case 30016:
                expect(30016);
                expect('(');
                v=parseComparison();
                expect(')');
                // The value is truncated to a long before formatting, so 255.9 becomes 255 and
                // gives "FF".
                string=String.format("%X", (long)v);
                break;
		case 30015:
			expect(30015);
			expect('(');
			v=parseComparison();
			expect(')');
			// Also truncated to a long first; 8 gives "10" in octal.
			string=String.format("%o", (long)v);
			break;
		case 30014:
			string=tensorToString();
			break;
        case 30018:
                string=formatNumber();
                break;
		case 30003:
			string=left();
			break;
		case 30004:
			string=right();
			break;
		case 30005:
			string=midString();
			break;
		case 30000:
			expect(30000);
			expect('(');
			int value=toIntChecked(parseComparison());
			expect(')');
			// The integer is taken as a character code, so 65 gives "A".
			string=""+(char)value;
			break;
		case 30001:
			expect(30001);
			expect('(');
			// Inline conditional written as (condition ? a : b); only the chosen branch is
			// evaluated, and the other is passed over with runUntil, so calls inside it never run.
			double condition=parseComparison();
			expect('?');
			if (condition!=0.0) {    // Evaluate the first branch, skip the second
				string=evalString();
				expect(':');
				runUntil(')');
				expect(')');
			} else {                 // Skip the first branch, evaluate the second
				runUntil(':');
				expect(':');
				string=evalString();
				expect(')');
			}
			break;
		case 30002:
			expect(30002);
			expect('(');
			double number=parseComparison();
			expect(')');
			string=formatNumber(number);
			break;
		case 30007:
			string=replace();
			break;
		case 30008:
			string=repeatString();
			break;
		case 30006:
			expect(30006);
			expect('(');
			String matches=evalString();
			if (matches==null) {
				string=null;
				break;
			}
			expect(',');
			String oldString=evalString();
			if (oldString==null) {
				string=null;
				break;
			}
			expect(',');
			String newString=evalString();
			if (newString==null) {
				string=null;
				break;
			}
			expect(')');
			// String.replace swaps every literal occurrence; the search text is not treated as a
			// pattern.
			string=matches.replace(oldString, newString);
			break;
		case 30013:
			string=toBinaryFromHex();
			break;
		case 30017:
			expect(30017);
			expect('(');
			long date=toLongChecked(parseComparison());
			expect(',');
			String mask=evalString();
			expect(')');
			string=formatDate(date, mask);
			break;
		case 30019:
			string=bigAdd();
			break;
		case 30020:
			string=bigSubtract();
			break;
		case 30021:
			string=bigMultiply();
			break;
		case 30022:
			string=bigDivide();
			break;
		case 30023:
			string=bigMod();
			break;
		case 30024:
			string=bigPower();
			break;
		case 30025:
			string=bigRound();
			break;
		case 30026:
			string=bigTruncate();
			break;
		case 30027:
			string=bigNegate();
			break;
		case 30028:
			string=bigScale();
			break;
		case 30029:
			string=bigPowerInt();
			break;
		case 30030:
			string=bigSqrt();
			break;
		case 30031:
			string=bigFactorial();
			break;
		case 30032:
			string=bigToDecimalString();
			break;
		case 30033:
			string=bigToHexString();
			break;
		case 30034:
			string=bigToRadixString();
			break;
		case 30035:
			string=bigToBaseString();
			break;
		case 30036:
			string=bigPowMod();
			break;
		case 30037:
			string=bigAddMod();
			break;
		case 30038:
			string=bigSubMod();
			break;
		case 30039:
			string=bigNegate2();
			break;
		case 30040:
			string=bigShiftLeft();
			break;
		case 30041:
			string=bigShiftRight();
			break;
		case 30042:
			string=bigAnd();
			break;
		case 30043:
			string=bigOr();
			break;
		case 30044:
			string=bigXor();
			break;
		case 30045:
			string=bigNot();
			break;
		case 30046:
			string=bigModInverse();
			break;
		case 30047:
			string=bigSqrt2();
			break;
		case 30048:
			string=bigGcd();
			break;
		case 30049:
			string=bigLcm();
			break;
		case 30050:
			string=bigIsPrime();
			break;
		case 30051:
			string=bigFromIntString();
			break;
		case 30052:
			string=bigFromStringA();
			break;
		case 30053:
			string=bigFromStringB();
			break;
		case 30054:
			string=bigFromStringC();
			break;
		case 30055:
			string=bigCompareA();
			break;
		case 30056:
			string=bigCompareB();
			break;
		case 30057:
			// Evaluate a numeric expression given as text
			expect(30057);
			expect('(');
			// Evaluates text as a numeric expression by putting it in place of the current line's
			// text, tokenizing it, and parsing from the start of that line.
			String expression=evalString();
			expect(')');
			string="Error";
			if (!hasError()) {
				int savedPos=charPos;
				int savedToken=currentToken;
				String savedLineText=programLines[lineIndex].text;
				programLines[lineIndex].text=expression;
				tokenize(lineIndex);
				charPos=0;
				tokenPos=0;
				currentToken=nextChar();
				double result=parseComparison();
				// The result is used only if parsing used up the whole text (current token 10001
				// afterwards) without error; otherwise the result stays "Error".
				if (currentToken==10001 && !hasError()) {
					string=formatNumber(result);
				}
				// The original text, character position and token are put back so parsing of the
				// surrounding statement can continue.
				programLines[lineIndex].text=savedLineText;
				charPos=savedPos;
				currentToken=savedToken;
				// Any error from the inner parse is cleared, so a bad expression gives "Error"
				// instead of stopping the program.
				setError(0, null);
			}
			break;
		case 30058:
            expect(30058);
            expect('(');
            expect(')');
            // The platform's Secure.ANDROID_ID setting; a null reply is changed to "" so it
            // doesn't trigger the null check below.
            string=android.provider.Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
            if (string==null) string="";
            break;
		case 30059:
			expect(30059);
			expect('(');
			expect(')');
			Criteria myCriteria=new Criteria();
			// Asks the location manager for the best enabled provider that meets fine accuracy
			// with altitude, bearing and speed, and returns that provider's name.
			myCriteria.setAccuracy(Criteria.ACCURACY_FINE);
			myCriteria.setAltitudeRequired(true);
			myCriteria.setBearingRequired(true);
			myCriteria.setSpeedRequired(true);
			myCriteria.setCostAllowed(false);
			myCriteria.setPowerRequirement(Criteria.POWER_HIGH);
			string=locationManager!=null?
					locationManager.getBestProvider(myCriteria, true):"Unavailable";
			break;
		case 30060:
			expect(30060);
			expect('(');
			expect(')');
			ClipboardManager clipboard2=(ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
			// With no clipboard service, or no text on the clipboard, the result is "".
			if (clipboard2==null || clipboard2.hasText()==false) string="";
			else string=clipboard2.getText().toString();
			break;
		case 30061:
			expect(30061);
			expect('(');
			string=evalString();
			expect(',');
			String pasteString=evalString();
			expect(',');
			int position=toIntChecked(parseComparison());
			char delimiter=',';
			// Same optional one-character delimiter rule as countItems; on a bad delimiter the
			// first argument is kept as the result and the closing parenthesis is not read.
			if (currentToken==',') {
				expect(',');
				String dString=evalString();
				if (dString.length()!=1) {
					setError(R.string.ERR_INVALIDITEMDELIMITER, null);
					break;
				} else if (dString.length()>0) {
					delimiter=dString.charAt(0);
				}
			}
			expect(')');
			string=DelimitedText.insertField(string, pasteString, position, delimiter);
			break;
		case 30062:
			expect(30062);
			expect('(');
			string=evalString();
			expect(',');
			position=toIntChecked(parseComparison());
			delimiter=',';
			if (currentToken==',') {
				expect(',');
				String dString=evalString();
				if (dString.length()!=1) {
					setError(R.string.ERR_INVALIDITEMDELIMITER, null);
					break;
				} else if (dString.length()>0) {
					delimiter=dString.charAt(0);
				}
			}
			expect(')');
			string=DelimitedText.getField(string, position, delimiter);
			break;
		case 30063:
			expect(30063);
			expect('(');
			string=evalString();
			expect(',');
			position=toIntChecked(parseComparison());
			delimiter=',';
			if (currentToken==',') {
				expect(',');
				String dString=evalString();
				if (dString.length()!=1) {
					setError(R.string.ERR_INVALIDITEMDELIMITER, null);
					break;
				} else if (dString.length()>0) {
					delimiter=dString.charAt(0);
				}
			}
			expect(')');
			string=DelimitedText.removeField(string, position, delimiter);
			break;
		case 30064:
			expect(30064);
			expect('(');
			string=evalString();
			expect(',');
			String insertString=evalString();
			expect(',');
			position=toIntChecked(parseComparison());
			delimiter=',';
			if (currentToken==',') {
				expect(',');
				String dString=evalString();
				if (dString.length()!=1) {
					setError(R.string.ERR_INVALIDITEMDELIMITER, null);
					break;
				} else if (dString.length()>0) {
					delimiter=dString.charAt(0);
				}
			}
			expect(')');
			// Replacing a field is done as a removal followed by an insertion at the same
			// position, so the new text takes the old field's place.
			string=DelimitedText.insertField(DelimitedText.removeField(string, position, delimiter), insertString, position, delimiter);
			break;
		case 30065:
			string=join();
			break;
		case 30066:
			string=cursorColumnName();
			break;
		case 30067:
			string=cursorGetString();
			break;
		case 30068:
			string=cursorJoinRow();
			break;
		case 30069:
			string=btChannelStatus();
			break;
		case 30070:
			string=btLocalName();
			break;
		case 30071:
			string=btLocalAddress();
			break;
		case 30072:
			string=btReadAll();
			break;
		case 30073:
			string=tcpReadString();
			break;
		case 30074:
			string=tcpRemoteAddress();
			break;
		case 30075:
			setError(R.string.ERR_OBSOLETE_FUNCTION, null);
			string="";
			break;
		case 30076:
			setError(R.string.ERR_OBSOLETE_FUNCTION, null);
			string="";
			break;
		case 30077:
			setError(R.string.ERR_OBSOLETE_FUNCTION, null);
			string="";
			break;
		case 30078:
			string=ftpGetMessage();
			break;
		case 30079:
			string=ftpGetCurrentDir();
			break;
		case 30080:
			string=ftpGetServerName();
			break;
		case 30081:
			string=readFileText();
			break;
		case 30082:
			setError(R.string.ERR_OBSOLETE_FUNCTION, null);
			string=null;
			break;
		case 30083:
			setError(R.string.ERR_OBSOLETE_FUNCTION, null);
			string=null;
			break;
		case 30084:
			string=getExternalPath();
			break;
		case 30085:
			string=encodeText();
			break;
		case 30086:
			string=decodeText();
			break;
		case 30087:
			string=getStoragePath();
			break;
		case 30088:
			expect(30088);
			expect('(');
			String name=evalString();
			expect(',');
			String searchedName=evalString();
			// The delimiter defaults to a comma; a bad delimiter sets an error and returns the
			// first argument unchanged.
			delimiter=',';
			if (currentToken==',') {
				expect(',');
				String dString=evalString();
				if (dString.length()!=1) {
					setError(R.string.ERR_INVALIDITEMDELIMITER, null);
					string=name;
					break;
				} else if (dString.length()>0) {
					delimiter=dString.charAt(0);
				}
			}
			expect(')');
			string=DelimitedText.joinField(name, searchedName, delimiter);
			break;
		case 30089:
			expect(30089);
			expect('(');
			expect(')');
			string=Build.VERSION.RELEASE;
			break;
		case 30090:
			expect(30090);
			expect('(');
			expect(')');
			string=currentName;
			break;
		case 30091:
			string=getUsbDeviceName();
			break;
		case 30092:
			string=usbGetString();
			break;
		case 30093:
			string=usbReadLine();
			break;
		case 30094:
			expect(30094);
			expect('(');
			String lString2=evalString();
			expect(')');
			string=lString2;
			if (string==null) break;
		    int start2=0;
	    	while (start2<lString2.length() && Character.isWhitespace(lString2.charAt(start2))) start2++;
	    	string=lString2.substring(start2);
			break;
		case 30095:
			expect(30095);
			expect('(');
			String rString=evalString();
			expect(')');
			string=rString;
			if (string==null) break;
			// end2 walks back to the last non-whitespace character; if every character is
			// whitespace it reaches -1, the increment makes it 0, and the result is "".
			int end2=rString.length()-1;
			while (end2>=0 && Character.isWhitespace(rString.charAt(end2))) end2--;
			end2++;
			string=rString.substring(0, end2);
			break;
		case 30096:
			string=func_GetText();
			break;
		case 30097:
			string=base64EncodeLatin1();
			break;
		case 30098:
			string=base64EncodeUtf8();
			break;
		case 30099:
			string=base64DecodeLatin1();
			break;
		case 30100:
			string=base64DecodeUtf8();
			break;
		case 30101:
			string=urlEncode();
			break;
		case 30102:
			string=urlDecode();
			break;
		case 30103:
			expect(30103);
			expect('(');
			variable=new VariableAccessor();
			// readVariable fills the variable; an optional second argument, "" by default, is
			// then passed to that value's encodeText.
			if (!readVariable(variable)) {
				setError(R.string.ERR_NOSUCHVARIABLE, null);
				string="";
			} else {
				string="";
				if (currentToken==',') {
					expect(',');
					string=evalString();
				}
				expect(')');
				if (!hasError()) {
	                string=variable.value.encodeText(string);
				}
			}
			break;
		case 30104:
			string=loadStringCode();
			break;
		default:
			// Any other token ends the expression: device-object tokens report an object type
			// mismatch, string tokens not handled above are a syntax error, and anything else is a
			// plain type mismatch.
			if (isDeviceCode(currentToken)) {
				setError(R.string.ERR_TYPEMISMATCHOBJECT, null);
			} else if (isStringCode(currentToken)) {
				setError(R.string.ERR_SYNTAX, null);
			} else {
				setError(R.string.ERR_TYPEMISMATCH, null);
			}
			return "";
		}
		// Every branch above sets a result, so null here means a helper failed to produce one; it
		// is reported as out of memory and replaced with "".
		if (string==null) {
			setError(R.string.ERR_OUTOFMEMORY, null);
			string="";
		} else {

			// Continue with concatenation

			switch (currentToken) {
			// Concatenation recurses through evalString, so "a"+"b"+"c" is evaluated as
			// "a"+("b"+"c"); the parts are joined from right to left.
			case '+':
				expect('+');
				String nextString=evalString();
				if (nextString!=null) {
					try {
						string=new String(string+nextString);
						break;
					} catch (OutOfMemoryError e) {
						setError(R.string.ERR_OUTOFMEMORY, null);
						string="";
						break;
					}
				}
				setError(R.string.ERR_OUTOFMEMORY, null);
				string="";
				break;
			default: 
				break;
			}
		}
		return string;
	}

}
