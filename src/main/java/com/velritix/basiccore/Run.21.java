/*
 * Parses and evaluates one numeric factor of a BASIC-style program that has already been turned
 * into integer tokens, inside an Android activity that also receives sensor, location,
 * text-to-speech and click callbacks. The recursive-descent parser keeps its lookahead in
 * currentToken: each branch calls expect to consume the tokens it matched and calls
 * parseComparison for full sub-expressions, while many function tokens go to helper methods.
 * Static fields hold the latest sensor, location and battery readings, which zero-argument
 * functions return directly. Errors go through setError and hasError stops further
 * evaluation. When an operand turns out to be an object rather than a number, it is left in
 * returnValue for the caller.
 */
package com.velritix.basiccore;
import android.app.Activity;
import android.app.PendingIntent;
import android.hardware.SensorEventListener;
import android.location.Location;
import android.location.LocationListener;
import android.speech.tts.TextToSpeech;
import android.view.View;
import com.velritix.basiccore.engine.Engine;
import com.velritix.basiccore.engine.PhysicsSprite;
import java.util.Random;

/*=====================================================================*/
public class Run extends Activity
	implements SensorEventListener, LocationListener, TextToSpeech.OnInitListener, View.OnClickListener
{
	/**
	 * Shared generator for the random function (token 20081), which draws from it and, for a
	 * negative argument, reseeds it; it is used without a null check, so it must exist before a
	 * program calls that function.
	 */
	public static Random random;

	private static String sourceText;

	static DatabaseWrapper [] slots;

	static private long fixedScale = 1000000L;



	/**
	 * Hand-off slot for non-numeric values: object operands are stored here before
	 * ERR_TYPEMISMATCHOBJECT is reported, and a subroutine call leaves its result here to be read
	 * and then cleared.
	 */
	static Variable returnValue = null;

	/// The token that was detected lastly
	private static int currentToken = 0;

	/**
	 * Passed as the second argument of every parseVariableRef call in evalExpression; when that
	 * call returns false the factor fails with ERR_NOSUCHVARIABLE.
	 */
	private static boolean allowNewVariables = true;

	// Sensorwerte
	private static float accelX = 0.0F;
	/**
	 * Returned unscaled by tokens 20096 to 20098 (accelX likewise by 20095); each function yields
	 * 0 until its field has been assigned.
	 */
	private static float azimuth = 0.0F;
	private static float pitch = 0.0F;
	private static float azimuth2 = 0.0F;

	/**
	 * Stays null until a location is stored; every location function checks for null and then
	 * returns 0 rather than failing.
	 */
	private static Location lastLocation = null;
	/**
	 * Returned as-is by token 20100.
	 */
	private static int gpsState = 0;

	/**
	 * Battery readings returned by tokens 20107 to 20111; only temperature and status are rescaled
	 * on the way out.
	 */
	static int batteryLevel = 0;
	static int batteryPlugged = 0;
	/**
	 * Defaults to 100, so the maximum-level function returns 100 even before any battery data
	 * arrives.
	 */
	static int batteryMax = 100;
	/**
	 * Held in tenths of a unit; token 20110 divides by 10, so 253 reads as 25.3.
	 */
	static int batteryTemp = 0;
	/**
	 * Token 20111 divides this by 1000, so 3700 reads as 3.7.
	 */
	static int batteryStatus = 0;


	static ArrayRef listenerSlot3 = null;


	private Engine engine;

	PendingIntent pendingIntent;

	String dataSource;



	int counter = 0;

	/// Evaluates a numeric factor (literal, variable, function call or parenthesised
	/// expression), followed by any factorial and power suffixes.
	private double evalExpression()
	{
		// Every path that reports an error or never assigns result returns 0, so callers must
		// check hasError rather than the returned value.
		double result = 0;

		// Once an error is pending, nothing is consumed and 0 is returned, so a failed parse does
		// not advance further through the tokens.
		if( !hasError() )
		{
			// Tokens in this range are rejected here with ERR_FUNCTIONTYPEMISMATCH before the
			// switch sees them.
			if( currentToken >= 40000 && currentToken <= 44999 )
				setError( R.string.ERR_FUNCTIONTYPEMISMATCH, null );
			else
			{
		// Dispatches on the lookahead token; each branch must consume exactly the tokens of its
		// factor, because the suffix loops after the switch read whatever token comes next.
		switch( currentToken )
		{
		// Token 40 wraps a whole comparison, so a full expression including comparisons can be
		// used where a factor is expected; token 41 must follow it.
		case 40:
			expect( 40 );
			result = parseComparison();
			expect( 41 );
			break;
		// The operand comes from a recursive call, which already applies any suffixes, so -2^2
		// gives -(2^2) = -4 and -3! gives -(3!) = -6.
		case 45:
			expect( 45 );
			result = -evalExpression();
			break;
		// The operand is cast to int before the complement, dropping the fraction: 2.9 becomes 2
		// and ~2 is -3.
		case 126:
			expect( 126 );
			result = ~(int)evalExpression();
			break;
		// parseNumber reads the literal while it is still the lookahead, and only afterwards does
		// expect move past it.
		case 1001:
			result = parseNumber();
			expect( 1001 );
			break;
		// A variable reference must resolve to type 1003; a 1009 variable is passed out through
		// returnValue with an object mismatch, and any other type is a plain mismatch.
		case 1003: {
			VariableAccessor tmp = new VariableAccessor();
			if( !parseVariableRef( tmp, allowNewVariables ) )
				setError( R.string.ERR_NOSUCHVARIABLE, null );
			else if( tmp.value.type == 1009 ) {
				returnValue = tmp.value;
				setError( R.string.ERR_TYPEMISMATCHOBJECT, null );
			}
			else if( tmp.getType() != 1003 )
				setError( R.string.ERR_TYPEMISMATCH, null );
			else
				result = tmp.getDouble();
			break;
		}
		// Tokens 1004 and 1006 share one path that handles objects, subroutine references and
		// values of type 1004.
		case 1004:
		case 1006: {
			// Saved before parsing because parseVariableRef advances currentToken, and the later
			// checks still need to know which of the two tokens started the reference.
			int type = currentToken;
			VariableAccessor var = new VariableAccessor();
			if( !parseVariableRef( var, allowNewVariables ) )
				setError( R.string.ERR_NOSUCHVARIABLE, null );
			else if( var.getType() == 1010 ) {
				ObjectHandle obj = new ObjectHandle( var.getInt(), var.getObject() );
				if( obj.value == null )
					setError( R.string.ERR_OBJECTNOTINIT, null );
				else {
					returnValue = obj;
					setError( R.string.ERR_TYPEMISMATCHOBJECT, null );
				}
			}
			else if( var.isNullType() ) {
				ArrayRef ref = (ArrayRef)var.getValue();
				ExecContext ec = null;
				if( ref.chars == null ) {
					// A subroutine without parameters may only be invoked through token 1006;
					// break here leaves the whole switch, so result stays 0 and the suffix loops
					// still run.
					if( type != 1006 ) {
						setError( R.string.ERR_SUBNOPARMS, null );
						break;
					}
				}
				else
				{
					// parseSubCall reads the arguments and builds the call context; a null result
					// ends the factor without calling the subroutine.
					ec = parseSubCall( ref );
					if( ec == null )
						break;
				}
				// For a parameterless subroutine, ec is still null here; 1003 is passed as the
				// type the call is expected to yield.
				runSubroutine( ec, ref.number, 1003 );
				// A subroutine that set no return value fails with ERR_SUBNORETURNVALUE, and one
				// that returned a 1009 value fails with an object mismatch.
				if( returnValue == null )
					setError( R.string.ERR_SUBNORETURNVALUE, null );
				else if( returnValue.type == 1009 )
					setError( R.string.ERR_TYPEMISMATCHOBJECT, null );
				else {
					// The returned value is read as a BoolHeader and the slot is cleared at once,
					// so a later check of returnValue does not see this stale result.
					result = ((BoolHeader)returnValue).value;
					returnValue = null;
				}
			}
			else if( var.getType() == 1004 ) {
				if( type == 1004 ) {
					result = var.getDouble();
				} 
				else if( type == 1006 ) {
					if( var.isSparse() || var.isScalarView() )
						result = var.getDouble();
					else
						setError( R.string.ERR_ARRAYNOTALLOWED, null );
				}
				else
					setError( R.string.ERR_TYPEMISMATCH, null );
			}
			else
				setError( R.string.ERR_TYPEMISMATCH, null );
			break;
		}
		// This negation covers the entire following comparison, not just one factor: a zero
		// comparison gives 1 and any nonzero one gives 0.
		case 1014:
			expect( 1014 );
			result = parseComparison() == 0 ? 1 : 0;
			break;
		// Token 1022 is consumed and contributes 0.
		case 1022:
			expect( 1022 );
			break;
		// Token 10001 is not consumed; ERR_EXPECTINGNUMERIC is reported with it still as the
		// lookahead.
		case 10001:
			setError( R.string.ERR_EXPECTINGNUMERIC, null );
			break;
		// Token 10012 is consumed and yields the constant 1.
		case 10012:
			expect( 10012 );
			result = 1; 
			break;
			
		// MATH
		case 20000:
			expect( 20000 );
			result = Math.E;
			break;
		case 20001:
			expect( 20001 );
			result = Math.PI;
			break;
		// The sine, hyperbolic, cosine and tangent functions pass their argument through
		// toRadiansIfNeeded before calling Math, whereas the inverse functions below convert their
		// result with toDegreesIfNeeded.
		case 20002:
			expect( 20002 );
			expect( 40 );
			result = toRadiansIfNeeded( parseComparison() );
			expect( 41 );
			result = Math.sin( result );
			break;
		case 20003:
			expect( 20003 );
			expect( 40 );
			result = toRadiansIfNeeded( parseComparison() );
			expect( 41 );
			result = Math.sinh( result );
			break;
		case 20004:
			expect( 20004 );
			expect( 40 );
			result = toRadiansIfNeeded( parseComparison() );
			expect( 41 );
			result = Math.cos( result );
			break;
		case 20005:
			expect( 20005 );
			expect( 40 );
			result = toRadiansIfNeeded( parseComparison() );
			expect( 41 );
			result = Math.cosh( result );
			break;
		case 20006:
			expect( 20006 );
			expect( 40 );
			result = toRadiansIfNeeded( parseComparison() );
			expect( 41 );
			// After conversion, an argument equal to Math.PI / 2 is reported as ERR_BADTAN instead
			// of being passed to Math.tan.
			if( result == (Math.PI / 2.0) )
				setError( R.string.ERR_BADTAN, null );
			else
				result = Math.tan( result );
			break;
		case 20007:
			expect( 20007 );
			expect( 40 );
			result = parseComparison();
			expect( 41 );
			// Arcsine and arccosine accept only [-1, 1]; for example 2 gives ERR_BADARCSIN and 0.5
			// gives asin 0.5 before any degree conversion.
			if( result >= -1 && result <= 1 )
				result = toDegreesIfNeeded( Math.asin( result ) );
			else
				setError( R.string.ERR_BADARCSIN, null );
			break;
		case 20008:
			expect( 20008 );
			expect( 40 );
			result = parseComparison();
			expect( 41 );
			if( result >= -1 && result <= 1 )
				result = toDegreesIfNeeded( Math.acos( result ) );
			else
				setError( R.string.ERR_BADARCCOS, null );
			break;
		case 20009:
			expect( 20009 );
			expect( 40 );
			result = parseComparison();
			expect( 41 );
			result = toDegreesIfNeeded( Math.atan( result ) );
			break;
		case 20010:
			expect( 20010 );
			expect( 40 );
			double p1 = parseComparison();
			expect( 44 );
			result = parseComparison();
			expect( 41 );
			// The first parsed argument is passed to Math.atan2 as y and the second as x, so (1,
			// 1) gives PI/4, or 45 after degree conversion.
			result = toDegreesIfNeeded( Math.atan2( p1, result ) );
			break;
		case 20011:
			expect( 20011 );
			expect( 40 );
			result = parseComparison();
			expect( 41 );
			// Tokens 20011 and 20012 always convert, whatever mode toRadiansIfNeeded and
			// toDegreesIfNeeded follow.
			result = Math.toDegrees( result );
			break;
		case 20012:
			expect( 20012 );
			expect( 40 );
			result = parseComparison();
			expect( 41 );
			result = Math.toRadians( result );
			break;
		case 20013:
			expect( 20013 );
			expect( 40 );
			double p2 = parseComparison();
			expect( 44 );
			result = parseComparison();
			expect( 41 );
			result = Math.hypot( p2, result );
			break;
		case 20014:
		case 20015:
			// Tokens 20014 and 20015 share the natural logarithm, so the whichever token is
			// current is consumed; zero or negative input gives ERR_NEGLOG.
			expect( currentToken );
			expect( 40 );
			result = parseComparison();
			expect( 41 );
			if( result > 0 )
				result = Math.log( result );
			else
				setError( R.string.ERR_NEGLOG, null );
			break;
		case 20016:
			expect( 20016 );
			expect( 40 );
			result = parseComparison();
			expect( 41 );
			result = Math.exp( result );
			break;
		case 20017:
			expect( 20017 );
			expect( 40 );
			result = parseComparison();
			expect( 41 );
			if( result > 0 )
				result = Math.log10( result );
			else
				setError( R.string.ERR_NEGLOG, null );
			break;
		case 20018:
			expect( 20018 );
			expect( 40 );
			p2 = parseComparison();
			expect( 44 );
			result = parseComparison();
			expect( 41 );
			result = Math.pow( p2, result );
			break;
		case 20019:
			expect( 20019 );
			expect( 40 );
			result = parseComparison();
			expect( 41 );
			// Negative input is reported as ERR_NEGSQRT and not passed to Math.sqrt, so NaN never
			// reaches the program this way.
			if( result >= 0 )
				result = Math.sqrt( result );
			else
				setError( R.string.ERR_NEGSQRT, null );
			break;
		case 20020:
			expect( 20020 );
			expect( 40 );
			result = parseComparison();
			expect( 41 );
			result = Math.cbrt( result );
			break;
		case 20021:
			expect( 20021 );
			expect( 40 );
			result = parseComparison();
			expect( 41 );
			result = Math.abs( result );
			break;
		case 20022:
			expect( 20022 );
			expect( 40 );
			result = parseComparison();
			expect( 41 );
			// Together these steps truncate toward zero: 2.7 gives 2 and -2.7 gives -2, unlike
			// 20023, which floors -2.7 to -3.
			if( result >= 0 )
				result = Math.floor( result );
			else
				result = Math.ceil( result );
			break;
		case 20023:
			expect( 20023 );
			expect( 40 );
			result = parseComparison();
			expect( 41 );
			result = Math.floor( result );
			break;
		case 20024:
			expect( 20024 );
			expect( 40 );
			result = parseComparison();
			expect( 41 );
			result = Math.ceil( result );
			break;
		case 20025:
			expect( 20025 );
			expect( 40 );
			result = parseComparison();
			expect( 41 );
			// Math.round returns a long that is widened back to double; halves round upward, so
			// 2.5 gives 3 and -2.5 gives -2.
			result = Math.round( result );
			break;
		case 20026:
			expect( 20026 );
			expect( 40 );
			p2 = parseComparison();
			expect( 44 );
			result = parseComparison();
			expect( 41 );
			result = Math.max( p2, result );
			break;
		case 20027:
			expect( 20027 );
			expect( 40 );
			p2 = parseComparison();
			expect( 44 );
			result = parseComparison();
			expect( 41 );
			result = Math.min( p2, result );
			break;
		case 20028: {
			expect( 20028 );
			expect( 40 );
			double value = parseComparison();
			expect( 41 );
			// Zero leaves result at its initial 0; other values give 1 or -1.
			if( value != 0 )
				result = Math.signum( value );
			break;
		}
		case 20029:
			double p4, p5, p6;
			expect( 20029 );
			expect( 40 );
			double p3 = parseComparison();
			expect( 44 );
			p4 = parseComparison();
			expect( 44 );
			p5 = parseComparison();
			expect( 44 );
			p6 = parseComparison();
			expect( 41 );
			// Distance between the points (p3, p4) and (p5, p6); for example 0, 0, 3, 4 gives
			// sqrt(9 + 16) = 5.
			result = Math.sqrt( (p3 - p5) * (p3 - p5) + (p4 - p6) * (p4 - p6) );
			break;
		case 20030:
			double p7;
			expect( 20030 );
			expect( 40 );
			p2 = parseComparison();
			expect( 44 );
			p3 = parseComparison();
			expect( 44 );
			p4 = parseComparison();
			expect( 44 );
			p5 = parseComparison();
			expect( 44 );
			p6 = parseComparison();
			expect( 44 );
			p7 = parseComparison();
			expect( 41 );
			// Three-dimensional distance between (p2, p3, p4) and (p5, p6, p7); for example 0, 0,
			// 0, 1, 2, 2 gives sqrt(1 + 4 + 4) = 3.
			result = Math.sqrt( (p2 - p5) * (p2 - p5) + (p3 - p6) * (p3 - p6) + (p4 - p7) * (p4 - p7) );
			break;
		case 20031:
			// Delegating cases do not consume the function token here, so each helper is entered
			// with that token still as the lookahead and must read it and its own arguments.
			result = buildDateTime();
			break;
			
		case 20032:
			result = parseDate();
			break;

		case 20033:
			result = getFreeMemory();
			break;
					
		case 20034:
			result = isFileOpen();
			break;
			
		case 20035:
			result = evalStringCheck();
			break;
			
		case 20036:
			result = isNumeric();
			break;

		case 20037:
			result = fileExists();
			break;

		case 20038:
			result = dirExists();
			break;

		case 20039:
			result = setDefaultLanguage();
			break;
			
		case 20040:
			result = isSpeaking();
			break;
					
		case 20041:
			result = setLanguage();
			break;
					
		case 20042:
			result = audioDuration();
			break;
					
		case 20043:
			result = audioPosition();
			break;
					
		case 20044:
			result = getVideoDuration();
			break;
					
		case 20045:
			result = getVideoPosition();
			break;
					
		case 20046:
			result = getImageWidth();
			break;
					
		case 20047:
			result = getImageHeight();
			break;
					
		case 20048:
			result = getTextWidth();
			break;
			
		case 20049:
			result = getTextHeight();
			break;

		case 20050:
			result = isCursorValid();
			break;

		case 20051:
			result = cursorIsBeforeFirst();
			break;

		case 20052:
			result = cursorIsAfterLast();
			break;

		case 20053:
			result = cursorIsNull();
			break;

		case 20054:
			result = cursorIsFirst();
			break;

		case 20055:
			result = cursorIsLast();
			break;

		case 20056:
			result = cursorColumnCount();
			break;

		case 20057:
			result = cursorColumnIndex();
			break;

		case 20058:
			result = cursorCount();
			break;

		case 20059:
			result = cursorGetDouble();
			break;

		case 20060:
			result = cursorGetFloat();
			break;

		case 20061:
			result = cursorGetInt();
			break;

		case 20062:
			result = cursorGetLong();
			break;

		case 20063:
			result = cursorGetShort();
			break;

		case 20064:
			result = cursorPosition();
			break;

		case 20065:
			result = cursorMoveTo();
			break;

		case 20066:
			result = cursorMoveToFirst();
			break;

		case 20067:
			result = cursorMoveToLast();
			break;

		case 20068:
			result = cursorMoveToNext();
			break;

		case 20069:
			result = cursorMoveToPrevious();
			break;

		case 20070:
			result = cursorMoveToPosition();
			break;

		case 20071:
			result = btAvailableBytes();
			break;

		case 20072:
			result = btReadValue();
			break;

		case 20073:
			result = getStorageSize();
			break;

		case 20074:
			result = tcpGetStatus();
			break;

		case 20075:
			result = tcpAvailable();
			break;

		case 20076:
			result = ftpGetResultCode();
			break;

		case 20077:
			// The token is not consumed, so the error points at the function itself.
			setError( R.string.ERR_OBSOLETE_FUNCTION, null );
			break;

		case 20078:
			result = conditional();
			break;
					
		case 20079:
			result = countItems();
			break;

		case 20080:
			result = findItemIndex();
			break;

		case 20081: {
			expect( 20081 );
			expect( 40 );
			double value = parseComparison();
			expect( 41 );
			// The argument is passed through toIntChecked before the branches below test it against 1
			// and 0.
			double limit = toIntChecked( value );
			if( limit > 1 ){
				// A limit above 1 gives a whole number from 0 to limit - 1; for example 6 gives 0
				// to 5.
				result = Math.floor( random.nextDouble() * limit );
				break;
			}
			if( limit == 1 ){
				// A limit of exactly 1 gives a fraction in [0, 1) rather than an integer.
				result = random.nextDouble();
				break;
			}
			if( limit < 0 ){
				// A negative limit reseeds the shared generator from the current time in
				// milliseconds and returns that time; a limit of 0 returns 0 and leaves the
				// generator as it is.
				result = System.currentTimeMillis();
				random.setSeed( (long)result );
			}
			break;
		}

		case 20082:
			result = parseDecimal();
			break;
					
		case 20083:
			result = parseBinary();
			break;
					
		case 20084:
			result = parseOctal();
			break;
					
		case 20085:
			result = parseHexValue();
			break;
					
		case 20086:
			result = parseCharValue();
			break;
					
		case 20087:
			result = parseLengthValue();
			break;
					
		case 20088:
			result = parseStringLengthValue();
			break;
					
		case 20089:
			result = getScreenWidth2();
			break;
					
		case 20090:
			result = getScreenHeight2();
			break;
					
		case 20091:
			result = findSubstring();
			break;
		case 20092:
			result = bigRatio();
			break;
		case 20093:
			result = bigToDouble();
			break;
		case 20094:
			result = sumElements();
			break;

			// Sensorwerte
		case 20095:
			// The sensor, location and battery functions take an empty argument list, tokens 40
			// then 41, and return the stored field; no device is queried at this point.
			expect(20095);
			expect(40);
			expect(41);
			result = accelX;
			break;
		case 20096:
			expect(20096);
			expect(40);
			expect(41);
			result = azimuth;
			break;
		case 20097:
			expect(20097);
			expect(40);
			expect(41);
			result = pitch;
			break;
		case 20098:
			expect(20098);
			expect(40);
			expect(41);
			result = azimuth2;
			break;
		case 20099:
			expect(20099);
			expect(40);
			expect(41);
			// Accuracy, time, altitude, bearing, latitude, longitude and speed are all read from
			// the same stored location, so they describe one reading; with no location each
			// returns 0.
			if (lastLocation != null)
				result = lastLocation.getAccuracy();
			break;
		case 20100:
			expect(20100);
			expect(40);
			expect(41);
			result = gpsState;
			break;
		case 20101:
			expect(20101);
			expect(40);
			expect(41);
			if (lastLocation != null)
				result = lastLocation.getTime();
			break;
		case 20102:
			expect(20102);
			expect(40);
			expect(41);
			if (lastLocation != null)
				result = lastLocation.getAltitude();
			break;
		case 20103:
			expect(20103);
			expect(40);
			expect(41);
			if (lastLocation != null)
				result = lastLocation.getBearing();
			break;
		case 20104:
			expect(20104);
			expect(40);
			expect(41);
			if (lastLocation != null)
				result = lastLocation.getLatitude();
			break;
		case 20105:
			expect(20105);
			expect(40);
			expect(41);
			if (lastLocation != null)
				result = lastLocation.getLongitude();
			break;
		case 20106:
			expect(20106);
			expect(40);
			expect(41);
			if (lastLocation != null)
				result = lastLocation.getSpeed();
			break;
		case 20107:
			expect(20107);
			expect(40);
			expect(41);
			result = batteryLevel;
			break;
		case 20108:
			expect(20108);
			expect(40);
			expect(41);
			result = batteryPlugged;
			break;
		case 20109:
			expect(20109);
			expect(40);
			expect(41);
			result = batteryMax;
			break;
		case 20110:
			expect(20110);
			expect(40);
			expect(41);
			result = batteryTemp / 10.0;
			break;
		case 20111:
			expect(20111);
			expect(40);
			expect(41);
			result = batteryStatus / 1000.0;
			break;
	      
	      case 20112:
	    	  // File, USB and matrix functions are evaluated wholly by their helpers, which
	    	  // consume their own tokens.
	    	  result = fileSize();
	    	  break;
	      case 20113:
	    	  result = fileModified();
	    	  break;
	      case 20114:  
	    	  result = setFileTime();
	    	  break;
	      case 20115:
	          result = usbPingDevice();
	          break;
	      case 20116:
	          result = usbGetValue();
	          break;
	      case 20117:
	          result = usbGetLastValue();
	          break;
	      case 20118:
	          result = usbGetStatus();
	          break;
	      case 20119:
	    	  result = determinant();
	    	  break;
	      case 20120:
	    	  result = matrixRank();
	    	  break;
	      case 20121:
	    	  result = matrixNormTwo();
	    	  break;
	      case 20122:
	    	  result = matrixNormOne();
	    	  break;
	      case 20123:
	    	  result = qrFirstDiagonal();
	    	  break;
	      case 20124:
	    	  result = matrixSumAbsolute();
	    	  break;
	      case 20125:
	    	  result = matrixNormInfinity();
	    	  break;
	      case 20126:
	    	  result = trace();
	    	  break;
	      case 20127:
	    	  result = isPositiveDefinite();
	    	  break;
	      case 20128:
	    	  result = luDeterminant();
	    	  break;
	      case 20129:
	    	  result = luIsNonsingular();
	    	  break;
	      case 20130:
	    	  result = qrIsFullRank();
	    	  break;
	      case 20131:
	    	  result = svdCondition();
	    	  break;
	      case 20132:
	    	  result = svdNorm2();
	    	  break;
	      case 20133:
	    	  result = svdRank();
	    	  break;
	      case 20134:
	    	  result = countElements();
	    	  break;
	      case 20135:
	    	  result = readElementNumber();
	    	  break;
	      case 20136:
	    	  result = readElementValue();
	    	  break;
	      case 20137:
	    	  result = usbIsConnected();
	    	  break;
	      case 20138:
	    	  result = usbIsReady();
	    	  break;
	      case 20139:
	    	  result = usbHasData();
	    	  break;
	      case 20140:
	    	  result = usbIsBusy();
	    	  break;
	      case 20141:
	    	  result = usbHasError();
	    	  break;
	      case 20142:
	    	  result = usbIsEnabled();
	    	  break;
		case 20143:
          expect( 20143 );
          expect(40);
          // 15 is passed to parseObjectExpr for the sprite argument; the sprite is read only if
          // that parse and the token 41 that follows raised no error.
          ObjectHandle typedSprite = parseObjectExpr( 15 );
         expect(41);
         if( !hasError() )
        	 result = ((PhysicsSprite)typedSprite.getValue()).type;
          break;

		case 20144:
          expect(20144);
          expect(40);
          ObjectHandle typedSprite2 = parseObjectExpr( 15 );
         expect(41);
         if( !hasError() )
        	 result = ((PhysicsSprite)typedSprite2.getValue()).getTileIndex();
          break;

		case 20145:
          expect( 20145 );
          expect(40);
          ObjectHandle typedSprite3 = parseObjectExpr( 15 );
         expect(41);
         if( !hasError() )
        	 result = ((PhysicsSprite)typedSprite3.getValue()).group;
          break;

		case 20146:
          expect( 20146 );
          expect(40);
          ObjectHandle typedSprite4 = parseObjectExpr( 15 );
          expect(41);
          if( !hasError() )
        	  result = 100.0 * ((PhysicsSprite)(typedSprite4.value)).tintR;
          break;

		case 20147:
          expect( 20147 );
          expect(40);
          ObjectHandle typedSprite5 = parseObjectExpr( 15 );
          expect(41);
          if( !hasError() )
        	  result = 100.0 * ((PhysicsSprite)(typedSprite5.value)).tintG;
          break;

		case 20148:
          expect( 20148 );
          expect(40);
          ObjectHandle typedSprite6 = parseObjectExpr( 15 );
          expect(41);
          if( !hasError() )
        	  result = 100.0 * ((PhysicsSprite)(typedSprite6.value)).tintB;
          break;

		case 20149:
			// The remaining sprite, fade, area and timing queries are handled by helpers that
			// consume their own tokens.
			result = getAlphaPercent();
			break;

		case 20150:
			result = getScale();
			break;

		case 20151:
			result = getSpriteCenterX();
			break;

		case 20152:
			result = getSpriteCenterY();
			break;

		case 20153:
			result = getSpriteXPos();
			break;

		case 20154:
			result = getSpriteYPos();
			break;
	      case 20155:
	    	  result = getSpriteVelocityX();
	    	  break;
	      case 20156:
	    	  result = getSpriteVelocityY();
	    	  break;
	      case 20157:
	    	  result = getSpriteWidth();
	    	  break;
	      case 20158:
	    	  result = getSpriteHeight();
	    	  break;
	      case 20159:
	    	  result = getSpriteFrame();
	    	  break;
	      case 20160:
	    	  result = getSpriteAngle();
	    	  break;
		case 20161:
			result = getSpriteScaleX();
			break;

		case 20162:
			result = getSpriteScaleY();
			break;

	      case 20163:
	    	  result = getSpriteOriginX();
	    	  break;
	      case 20164:
	    	  result = getSpriteOriginY();
	    	  break;
	      case 20165:
	    	  result = getSpriteCollisionCount();
	    	  break;
	      case 20166:
	    	  result = getSpriteLayer();
	    	  break;
	      case 20167:
	    	  result = getSpriteGroup();
	    	  break;
	      case 20168:
	    	  result = getSpriteDistance();
	    	  break;
	      case 20169:
	    	  result = getSpriteTop2();
	    	  break;
	      case 20170:
	    	  result = getSpriteBottom2();
	    	  break;
	      case 20171:
	    	  result = getSpriteRight2();
	    	  break;
	      case 20172:
	    	  result = getSpriteSpacing();
	    	  break;
	      case 20173:
	    	  result = checkSpritePoint();
	    	  break;
	      case 20174:
	    	  result = getSpriteSpeed();
	    	  break;
	      case 20175:
	    	  result = isSpriteAnimated();
	    	  break;
	      case 20176:
	    	  result = isSpriteLooping();
	    	  break;
	      case 20177:
	    	  result = isSpriteMoving();
	    	  break;
	      case 20178:
	    	  result = isSpriteBlocked();
	    	  break;
	      case 20179:
	    	  result = isSpriteVisibleFlag();
	    	  break;
	      case 20180:
	    	  result = isSpriteCollidable();
	    	  break;
	      case 20181:
	    	  result = getScaleX();
	    	  break;
	      case 20182:
	    	  result = getScaleY();
	    	  break;
	      case 20183:
	    	  result = getOffsetX();
	    	  break;
	      case 20184:
	    	  result = getOffsetY();
	    	  break;
	      case 20185:
	    	  result = getTime2();
	    	  break;
	      case 20186:
	    	  result = getSpriteMass();
	    	  break;
	      case 20187:
	    	  result = isSpriteHidden();
	    	  break;
	      case 20188:
	    	  result = isSpriteFlipped();
	    	  break;
	      case 20189:
	          expect(20189);
	          expect(40);
	          
	          expect(41);

	          // The boolean becomes 1 or 0; this function takes an empty argument list and has no
	          // error case of its own.
	          result = hasDisplayScaler()?1:0;
	          break;
	      case 20190:
	    	  result = isPaused();
	    	  break;
	      case 20191:
	    	  result = isSpriteOverlapping();
	    	  break;
	      case 20192:
	    	  result = getFrameCounter();
	    	  break;
	      case 20193:
	    	  result = getScreenWidth();
	    	  break;
	      case 20194:
	    	  result = getScreenHeight();
	    	  break;
	      case 20195:
	    	  result = getSpriteCollisionDistance();
	    	  break;
	      case 20196:	  
	    	  result = getSpriteCollisionArea();
	    	  break;
          case 20197:
              // Availability is checked before any token is consumed, so when this fails the error
              // is reported with the function token still current.
              if( !hasDisplayScaler() )
            	  setError( R.string.ERR_GEN_GAMEENGINENOTON, null );
              else
              {
                  expect( 20197 );
                  expect( 40 );
                  expect( 41 );
                  // The texture limit is read only when the empty argument list parsed without
                  // error.
                  if( !hasError() )
                      result = (double)Engine.getMaxTextureSize();
              }
              break;
          case 20198:
              if( !hasDisplayScaler() )
            	  setError( R.string.ERR_GEN_GAMEENGINENOTON, null );
              else
              {
                  expect( 20198 );
                  expect( 40 );
                  expect( 41 );
                  if( !hasError() )
                      result = (double)Engine.getMaxTextureUnits();
              }
              break;

	      case 20199:
	    	  result = isSpriteMirrored();
	    	  break;
	      case 20200:
	    	  result = getSpriteTimer();
	    	  break;
	      case 20201:
	    	  result = getSpriteTimeStamp();
	    	  break;
	      case 20202:
	    	  result = getSpriteProgress();
	    	  break;
	      case 20203:
	    	  result = getSpriteRemaining();
	    	  break;
	      case 20204:
	    	  result = isSpriteDone();
	    	  break;
	      case 20205:
	    	  result = isSpriteStarted();
	    	  break;
	      case 20206:
	    	  result = getSpriteDelay();
	    	  break;
	      case 20207:
	    	  result = getSpriteDelayStamp();
	    	  break;
	      case 20208:
	    	  result = getSpriteElapsed();
	    	  break;
	      case 20209:
	    	  result = getSpriteLeft2();
	    	  break;
	      case 20210:
	    	  result = isSpriteReady();
	    	  break;
	      case 20211:
	    	  result = isSpriteFinished();
	    	  break;
	      case 20212:
	    	  result = func_GenGetX();
	    	  break;
	      case 20213:
	    	  result = func_GenGetY();
	    	  break;
	      case 20214:
	    	  result = func_GenGetWidth();
	    	  break;
	      case 20215:
	    	  result = func_GenGetHeight();
	    	  break;
	      case 20216:
	    	  result = func_GetSpacing();
	    	  break;
	      case 20217:
	    	  result = func_GenGetTextScale();
	    	  break;
	      case 20218:
	    	  result = func_GetTextColorRed();
	    	  break;
	      case 20219:
	    	  result = func_GetTextColorGreen();
	    	  break;
	      case 20220:
	    	  result = func_GetTextColorBlue();
	    	  break;
	      case 20221:
	    	  result = func_GetTextColorAlpha();
	    	  break;
	      case 20222:
	    	  result = func_GetTextVisible();
	    	  break;
	      case 20223:
	    	  result = func_GetTextActive();
	    	  break;
	      case 20224:
	    	  result = func_GetFormerTimeRemaining();
	    	  break;
	      case 20225:
	    	  result = func_GetFormerTime();
	    	  break;
	      case 20226:
	    	  result = func_GetFormerTimeProgress();
	    	  break;
	      case 20227:
	    	  result = func_GetFormerTimeRemain2();
	    	  break;
	      case 20228:
	    	  result = func_GetFormerTimeIsSet();
	    	  break;
	      case 20229:
	    	  result = func_GetFormerTimeIsElapsed();
	    	  break;
	      case 20230:
	    	  result = func_GetKillTimeRemaining();
	    	  break;
	      case 20231:
	    	  result = func_GetKillTime();
	    	  break;
	      case 20232:
	    	  result = func_GetKillTimeProgress();
	    	  break;
	      case 20233:
	    	  result = func_GetKillTimeRemain2();
	    	  break;
	      case 20234:
	    	  result = func_GetKillTimeIsSet();
	    	  break;
	      case 20235:
	    	  result = func_GetKillTimeIsElapsed();
	    	  break;
	      case 20236:
	    	  result = getX2();
	    	  break;
	      case 20237:
	    	  result = getY2();
	    	  break;
	      case 20238:
	    	  result = getRed();
	    	  break;
	      case 20239:
	    	  result = getGreen();
	    	  break;
	      case 20240:
	    	  result = getBlue();
	    	  break;
	      case 20241:
	    	  result = getAlpha();
	    	  break;
	      case 20242:
	    	  expect(20242);
	          // Token 20242 is consumed and yields 1, while token 20243 below is consumed and
	          // yields 0.
	          result = 1;
	    	  break;
	      case 20243:
	    	  expect(20243);
	    	  break;
	      case 20244:
	    	  result = getWidth2();
	    	  break;
	      case 20245:
	    	  result = getHeight2();
	    	  break;
	      case 20246:
	    	  result = getRotation();
	    	  break;
	      case 20247:
	    	  result = getScaleX3();
	    	  break;
	      case 20248:
	    	  result = getScaleY2();
	    	  break;
	      case 20249:
	    	  result = getOriginX();
	    	  break;
	      case 20250:
	    	  result = getOriginY();
	    	  break;
	      case 20251:
	    	  result = getOpacity();
	    	  break;
		  case 20252:
			  result = isVisible2();
			  break;
	      case 20253:
	    	  result = getTimeRemaining();
	    	  break;
	      case 20254:
	    	  result = getTimeout();
	    	  break;
	      case 20255:
	    	  result = getProgress();
	    	  break;
	      case 20256:
	    	  result = getInverseProgress();
	    	  break;
	      case 20257:
	    	  result = isComplete();
	    	  break;
	      case 20258:
	    	  result = isLooping2();
	    	  break;
	      case 20259:
	    	  result = getDelay2();
	    	  break;
	      case 20260:
	    	  result = getElapsed2();
	    	  break;
	      case 20261:
	    	  result = getEased();
	    	  break;
	      case 20262:
	    	  result = getEasedInverse();
	    	  break;
	      case 20263:
	    	  result = isPaused3();
	    	  break;
	      case 20264:
	    	  result = isReversed();
	    	  break;
	      case 20265:
	    	  result = getSpriteLeft();
	    	  break;
	      case 20266:
	    	  result = getSpriteRight();
	    	  break;
	      case 20267:
	    	  result = getSpriteTop();
	    	  break;
	      case 20268:
	    	  result = getSpriteBottom();
	    	  break;
	      case 20269:
	    	  result = getAreaX();
	    	  break;
	      case 20270:
	    	  result = getAreaY();
	    	  break;
	      case 20271:
	    	  result = getAreaWidth();
	    	  break;
	      case 20272:
	    	  result = getAreaHeight();
	    	  break;
	      case 20273:
	    	  result = getAreaSize();
	    	  break;
	      case 20274:
	    	  result = isAreaVisible();
	    	  break;
	      case 20275:
	    	  result = isAreaActive();
	    	  break;

	case 20276:
		result = fnAudioIsPlaying();
		break;

	case 20277:
		result = fnAudioIsLooping();
		break;

		default:
			// Tokens that belong to string functions are rejected as a type mismatch without being
			// consumed.
			if(isStringCode(currentToken))
			{
				setError( R.string.ERR_TYPEMISMATCH, null );
				break;
			} 
			else if(isDeviceCode(currentToken))
			{
				// A device token is still parsed as an object expression so that all of its tokens
				// are consumed, and the object goes to returnValue before the object mismatch is
				// reported.
				returnValue = parseObjectExpr(0);
				setError( R.string.ERR_TYPEMISMATCHOBJECT, null );
				break;
			} else {
				// Any other token falls through to ERR_EXPECTINGNUMERIC.
				setError( R.string.ERR_EXPECTINGNUMERIC, null );
				break;
			}
		} // switch

		// Factorial suffixes repeat and apply left to right, so 3!! is (3!)! = 6! = 720.
		while( currentToken == 33 ) {
			expect( 33 );
			result = factorial( result );
		}
		// The exponent is another full factor whose own suffix check runs first, which makes power
		// right-associative: 2^3^2 is 2^9 = 512.
		if( currentToken == 94 ) {
			expect( 94 );
			result = Math.pow( result, evalExpression() );
		}
			}
		}
		
		// On any error path this is the value left from the last assignment, often the initial 0.
		return result;
	}// evalExpression

}
