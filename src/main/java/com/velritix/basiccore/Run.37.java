/*
 * Turns the BASIC keyword that starts with R or S at the current scan position into a numeric
 * token code. Both matchers read the text of programLines[lineIndex] at column charPos and test
 * candidate keywords in a fixed order with case-insensitive regionMatches. On the first hit they
 * move charPos past the keyword and return its code. With no hit they return 999 and leave charPos
 * where it was. The cursor and the line table are static, so every caller shares one scan position
 * and must set lineIndex and charPos before calling either matcher.
 */
package com.velritix.basiccore;

import android.app.Activity;
import android.hardware.SensorEventListener;
import android.location.LocationListener;
import android.speech.tts.TextToSpeech;
import android.view.View;

/**
 * The tokenizer members below are static, so their scan state belongs to the class and is shared
 * by every Run instance that calls them, not owned by one Activity.
 */
public class Run  extends Activity implements SensorEventListener, LocationListener, TextToSpeech.OnInitListener, View.OnClickListener {

    static BluetoothConnection[] statements;
    /**
     * Program source, one entry per line; the matchers read only the text of the entry at
     * lineIndex. It starts null, so a matcher called before it is assigned throws
     * NullPointerException when it reads the line.
     */
    private static ProgramLine []programLines = null;
	
	/**
	 * Scan cursor: lineIndex picks the line in programLines and charPos is the zero-based column
	 * within that line's text. The matchers never change lineIndex and advance charPos only when a
	 * keyword is recognized.
	 */
	private static int lineIndex = 0;
	/**
	 * regionMatches reports no match instead of throwing when charPos plus a keyword's length runs
	 * past the end of the text, or when charPos is negative, so a cursor near the line end simply
	 * yields 999 from the comparisons.
	 */
	private static int charPos   = 0;
	
	// Matches a keyword starting with R at the current position; returns its token code or 999.
	private static int matchRToken()
	{
		// 999 is the no-match result; it survives only if every test below fails, and in that case
		// charPos is never touched.
		int token = 999; 
		String t = programLines[lineIndex].text;
		
		// Every test is case-insensitive, because the first argument is true. Most tests also
		// require the character after the keyword to fail isIdentifierChar3, so a keyword followed
		// directly by such a character is not taken. The chain stops at the first success, so the
		// order of the tests settles overlaps between keywords.
		if (t.regionMatches(true, charPos, "RECYCLE", 0, 7) && !isIdentifierChar3(charAtSafe(charPos + 7))) {
			charPos += 7; token = 10294;
		}
		else
		if (t.regionMatches(true, charPos, "RAD", 0, 3) && !isIdentifierChar3(charAtSafe(charPos + 3))) {
			charPos += 3; token = 20012;
		}
		else
		if (t.regionMatches(true, charPos, "RADIAN", 0, 6) && !isIdentifierChar3(charAtSafe(charPos + 6))) {
			charPos += 6; token = 10004;
		}
		else
		if (t.regionMatches(true, charPos, "READ", 0, 4) && !isIdentifierChar3(charAtSafe(charPos + 4))) {
			charPos += 4; token = 10033;
		}		
		else
		if (t.regionMatches(true, charPos, "READBYTES", 0, 9) && !isIdentifierChar3(charAtSafe(charPos + 9))) {
			charPos += 9; token = 10295;
		}
		else
		if (t.regionMatches(true, charPos, "READFILEA", 0, 9) && !isIdentifierChar3(charAtSafe(charPos + 9))) {
			charPos += 9; token = 10036;
		}
		else	
		if (t.regionMatches(true, charPos, "READFILEI", 0, 9) && !isIdentifierChar3(charAtSafe(charPos + 9))) {
			charPos += 9; token = 10035;
		}
		else
		if (t.regionMatches(true, charPos, "READLN", 0, 6) && !isIdentifierChar3(charAtSafe(charPos + 6))) {
			charPos += 6; token = 10034;
		}
		else
		if (t.regionMatches(true, charPos, "RECT", 0, 4) && !isIdentifierChar3(charAtSafe(charPos + 4))) {
			charPos += 4; token = 10136;
		}		
		else
		if (t.regionMatches(true, charPos, "REDIM", 0, 5) && !isIdentifierChar3(charAtSafe(charPos + 5))) {
			charPos += 5; token = 10173;
		}
		else
		if (t.regionMatches(true, charPos, "REGEXREPLACE$", 0, 13)) {
			charPos += 13; token = 30007;
		}		
		else
		if (t.regionMatches(true, charPos, "REMOVE", 0, 6) && !isIdentifierChar3(charAtSafe(charPos + 6))) {
			charPos += 6; token = 10176;
		}
		else
		if (isRemAt(t, charPos)) {
			charPos += 3; token = 10001;
		}
		else
		if (t.regionMatches(true, charPos, "RENAME", 0, 6) && !isIdentifierChar3(charAtSafe(charPos + 6))) {
			charPos += 6; token = 10041;
		}			
		else
		if (t.regionMatches(true, charPos, "REPLACE$", 0, 8)) {
			charPos += 8; token = 30006;
		}
		else
		if (t.regionMatches(true, charPos, "RESUMEAUDIO", 0, 11) && !isIdentifierChar3(charAtSafe(charPos + 11))) {
			charPos += 11; token = 10120;
		}
		else
		if (t.regionMatches(true, charPos, "RESUMEVIDEO", 0, 11) && !isIdentifierChar3(charAtSafe(charPos + 11))) {
			charPos += 11; token = 10125;
		}
		else
		if (t.regionMatches(true, charPos, "RETURN", 0, 6) && !isIdentifierChar3(charAtSafe(charPos + 6))) {
			charPos += 6; token = 10013;
		}		
		else
		if (t.regionMatches(true, charPos, "RIGHT$", 0, 6)) {
			charPos += 6; token = 30004;
		}
		else
		if (t.regionMatches(true, charPos, "RMDIR", 0, 5) && !isIdentifierChar3(charAtSafe(charPos + 5))) {
			charPos += 5; token = 10045;
		}		
		else
		if (t.regionMatches(true, charPos, "RND", 0, 3) && !isIdentifierChar3(charAtSafe(charPos + 3))) {
			charPos += 3; token = 20081;
		}
		else		
		if (t.regionMatches(true, charPos, "ROOTDIR", 0, 7) && !isIdentifierChar3(charAtSafe(charPos + 7))) {
			charPos += 7; token = 10047;
		}
		else
		if (t.regionMatches(true, charPos, "ROUND", 0, 5) && !isIdentifierChar3(charAtSafe(charPos + 5))) {
			charPos += 5; token = 20025;
		}
		else				
		if (t.regionMatches(true, charPos, "ROUNDING", 0, 8) && !isIdentifierChar3(charAtSafe(charPos + 8))) {
			charPos += 8; token = 10003;
		}				
		else
		if (t.regionMatches(true, charPos, "RUN", 0, 3) && !isIdentifierChar3(charAtSafe(charPos + 3))) {
			charPos += 3; token = 10172;
		}					
		// The caller gets either a token code with charPos just past the keyword, or 999 with
		// charPos unchanged. For example, RETURN at column 4 yields 10013 and leaves charPos at
		// 10.
		return token;
	}			
	
	// Matches a keyword starting with S at the current position; returns its token code or 999.
	private static int matchSToken()
	{
		// Same contract as matchRToken: the first keyword that matches sets the code and moves the
		// cursor, and otherwise 999 is returned with the cursor unmoved.
		int token = 999; 
		String t = programLines[lineIndex].text;
		
		if (t.regionMatches(true, charPos, "SHELL", 0, 5) && !isIdentifierChar3(charAtSafe(charPos + 5))) {
			charPos += 5; token = 10155;
		}
		else if (t.regionMatches(true, charPos, "STEP", 0, 4) && !isIdentifierChar3(charAtSafe(charPos + 4))) {
			charPos += 4; token = 1021;
		}		
		else if (t.regionMatches(true, charPos, "SELECT", 0, 6) && !isIdentifierChar3(charAtSafe(charPos + 6))) {
			charPos += 6; token = 10018;
		}		
		else if (t.regionMatches(true, charPos, "STR$", 0, 4)) {
			charPos += 4; token = 30002;
		}
		else if (t.regionMatches(true, charPos, "STRING$", 0, 7)) {
			charPos += 7; token = 30008;		
		}
		else if (t.regionMatches(true, charPos, "SCINOT$", 0, 7)) {
			charPos += 7; token = 30012;		
		}
		else if (t.regionMatches(true, charPos, "SCREENX", 0, 7) && !isIdentifierChar3(charAtSafe(charPos + 7))) {
			charPos += 7; token = 20089;
		}
		else if (t.regionMatches(true, charPos, "SCREENY", 0, 7) && !isIdentifierChar3(charAtSafe(charPos + 7))) {
			charPos += 7; token = 20090;
		}
		else if (t.regionMatches(true, charPos, "SQRT", 0, 4) && !isIdentifierChar3(charAtSafe(charPos + 4))) {
			charPos += 4; token = 20019;
		}
		else if (t.regionMatches(true, charPos, "SIGN", 0, 4) && !isIdentifierChar3(charAtSafe(charPos + 4))) {
			charPos += 4; token = 20028;
		}
		else if (t.regionMatches(true, charPos, "SIN", 0, 3) && !isIdentifierChar3(charAtSafe(charPos + 3))) {
			charPos += 3; token = 20002;
		}
		else if (t.regionMatches(true, charPos, "SINH", 0, 4) && !isIdentifierChar3(charAtSafe(charPos + 4))) {
			charPos += 4; token = 20003;
		}
		else if (t.regionMatches(true, charPos, "SENSORS", 0, 7) && !isIdentifierChar3(charAtSafe(charPos + 7))) {
			charPos += 7; token = 10147;
		}
		else if (t.regionMatches(true, charPos, "SUB", 0, 3) && !isIdentifierChar3(charAtSafe(charPos + 3))) {
			charPos += 3; token = 10150;
		}
		else if (t.regionMatches(true, charPos, "SETAUDIOLOOP", 0, 12) && !isIdentifierChar3(charAtSafe(charPos + 12))) {
			charPos += 12; token = 10231;
		}
		else if (t.regionMatches(true, charPos, "STOPAUDIO", 0, 9) && !isIdentifierChar3(charAtSafe(charPos + 9))) {
			charPos += 9; token = 10121;
		}
		else if (t.regionMatches(true, charPos, "STOPVIDEO", 0, 9) && !isIdentifierChar3(charAtSafe(charPos + 9))) {
			charPos += 9; token = 10126;
		}
		else if (t.regionMatches(true, charPos, "SAVEBITMAP", 0, 10) && !isIdentifierChar3(charAtSafe(charPos + 10))) {
			charPos += 10; token = 10145;
		}
		else if (t.regionMatches(true, charPos, "SCANBARCODE", 0, 11) && !isIdentifierChar3(charAtSafe(charPos + 11))) {
			charPos += 11; token = 10092;
		}
		else if (t.regionMatches(true, charPos, "SENDEMAILAUTO", 0, 13) && !isIdentifierChar3(charAtSafe(charPos + 13))) {
			charPos += 13; token = 10096;
		}
		else if (t.regionMatches(true, charPos, "SENDEMAIL", 0, 9) && !isIdentifierChar3(charAtSafe(charPos + 9))) {
			charPos += 9; token = 10095;
		}
		else if (t.regionMatches(true, charPos, "STTINPUT", 0, 8) && !isIdentifierChar3(charAtSafe(charPos + 8))) {
			charPos += 8; token = 10185;
		}
		else if (t.regionMatches(true, charPos, "STROKEWIDTH", 0, 11) && !isIdentifierChar3(charAtSafe(charPos + 11))) {
			charPos += 11; token = 10180;
		}
		else 			
		if (t.regionMatches(true, charPos, "SET", 0, 3)) {                   // SETxxx
			if (t.regionMatches(true, charPos, "SETAUDIOPOSITION", 0, 16) && !isIdentifierChar3(charAtSafe(charPos + 16))) {
				charPos += 16; token = 10118; 
			}
			else if (t.regionMatches(true, charPos, "SETAUDIOVOLUME", 0, 14) && !isIdentifierChar3(charAtSafe(charPos + 14))) {
				charPos += 14; token = 10184;
			}
			else if (t.regionMatches(true, charPos, "SETVIDEOPOSITION", 0, 16) && !isIdentifierChar3(charAtSafe(charPos + 16))) {
				charPos += 16; token = 10123; 
			}
			else if (t.regionMatches(true, charPos, "SETCLIPBOARD", 0, 12) && !isIdentifierChar3(charAtSafe(charPos + 12))) {                     // SetClipboard
				charPos += 12; token = 10149; 
			}
			else if (t.regionMatches(true, charPos, "SETSCALE", 0, 8) && !isIdentifierChar3(charAtSafe(charPos + 8))) {
				charPos += 8; token = 10128; 
			}
			else if (t.regionMatches(true, charPos, "SETDRAWINGSURFACE", 0, 17) && !isIdentifierChar3(charAtSafe(charPos + 17))) {                // SetDrawingSurface
				charPos += 17; token = 10129; 
			}
			else if (t.regionMatches(true, charPos, "SETFILETIME", 0, 11) && !isIdentifierChar3(charAtSafe(charPos + 11))) {                // SetFileTime
				charPos += 11; token = 20114; 
			}	
			else if (t.regionMatches(true, charPos, "SETONTOUCHSUB", 0, 13) && !isIdentifierChar3(charAtSafe(charPos + 13))) {
				charPos += 13; token = 10239; 
			}
			else if (t.regionMatches(true, charPos, "SETONPAUSESUB", 0, 13) && !isIdentifierChar3(charAtSafe(charPos + 13))) {
				charPos += 13; token = 10240; 
			}		
			else if (t.regionMatches(true, charPos, "SETONRESUMESUB", 0, 14) && !isIdentifierChar3(charAtSafe(charPos + 14))) {
				charPos += 14; token = 10241; 
			}		
			else if (t.regionMatches(true, charPos, "SETONKEYSUB", 0, 11) && !isIdentifierChar3(charAtSafe(charPos + 11))) {
				charPos += 11; token = 10242; 
			}		
			else if (t.regionMatches(true, charPos, "SETONBACKBUTTONSUB", 0, 18) && !isIdentifierChar3(charAtSafe(charPos + 18))) {
				charPos += 18; token = 10243; 
			}
			else if (t.regionMatches(true, charPos, "SETONGENSPRITEANIMLOOPSUB", 0, 25) && !isIdentifierChar3(charAtSafe(charPos + 25))) {
				charPos += 25; token = 10251; 
			}		
			else if (t.regionMatches(true, charPos, "SETONGENSPRITEANIMENDSUB", 0, 24) && !isIdentifierChar3(charAtSafe(charPos + 24))) {
				charPos += 24; token = 10252; 
			}			
			else if (t.regionMatches(true, charPos, "SETONGENSPRITECOLLISIONSUB", 0, 26) && !isIdentifierChar3(charAtSafe(charPos + 26))) {
				charPos += 26; token = 10253; 
			}						
			else if (t.regionMatches(true, charPos, "SETONGENSPRITESTATSSUB", 0, 22) && !isIdentifierChar3(charAtSafe(charPos + 22))) {
				charPos += 22; token = 10328; 
			}			
			else if (t.regionMatches(true, charPos, "SETONGENSPRITETERMVELSUB", 0, 24) && !isIdentifierChar3(charAtSafe(charPos + 24))) {
				charPos += 24; token = 10268; 
			}
			else if (t.regionMatches(true, charPos, "SETONGENSPRITEBOUNDSSUB", 0, 23) && !isIdentifierChar3(charAtSafe(charPos + 23))) {
				charPos += 23; token = 10254; 
			}
			else if (t.regionMatches(true, charPos, "SETONGENSPRITETOUCHSUB", 0, 22) && !isIdentifierChar3(charAtSafe(charPos + 22))) {
				charPos += 22; token = 10259; 
			}									
			else if (t.regionMatches(true, charPos, "SETONGENSPRITEMODIFIERSUB", 0, 25) && !isIdentifierChar3(charAtSafe(charPos + 25))) {
				charPos += 25; token = 10267; 
			}
			else if (t.regionMatches(true, charPos, "SETONGENTEXTMODIFIERSUB", 0, 23) && !isIdentifierChar3(charAtSafe(charPos + 23))) {
				charPos += 23; token = 10288; 
			}
			else if (t.regionMatches(true, charPos, "SETONGENBACKGROUNDMODIFIERSUB", 0, 29) && !isIdentifierChar3(charAtSafe(charPos + 29))) {
				charPos += 29; token = 10292; 
			}												
		}
		else if (t.regionMatches(true, charPos, "SQL", 0, 3)) { 				// SQLxxx

			// Text starting with SQL is settled inside this group. The SQLGET prefix is split off
			// first, and an SQLGET word that matches none of its names returns 999 without trying
			// the other SQL names further down.
			if (t.regionMatches(true, charPos, "SQLGET", 0, 6)) {     // SQLGETxxx
				if (t.regionMatches(true, charPos, "SQLGETPOS", 0, 9) && !isIdentifierChar3(charAtSafe(charPos + 9)))	{	 	
					charPos += 9;  token = 20064;
				}
				else if (t.regionMatches(true, charPos, "SQLGETINT", 0,9) && !isIdentifierChar3(charAtSafe(charPos + 9))) {
					charPos += 9; token = 20061;	
				}
				else if (t.regionMatches(true, charPos, "SQLGETLONG", 0, 10) && !isIdentifierChar3(charAtSafe(charPos + 10))) {                 // SQLGETLONG   
					charPos += 10; token = 20062;	
				}
				else if (t.regionMatches(true, charPos, "SQLGETFLOAT", 0, 11) && !isIdentifierChar3(charAtSafe(charPos + 11))) {                 // SQLGETFLOAT
					charPos += 11; token = 20060;	
				}
				else if (t.regionMatches(true, charPos, "SQLGETSHORT", 0, 11) && !isIdentifierChar3(charAtSafe(charPos + 11))) { 				// SQLGETSHORT   
					charPos += 11; token = 20063;	
				}
				else if (t.regionMatches(true, charPos, "SQLGETDOUBLE", 0, 12) && !isIdentifierChar3(charAtSafe(charPos + 12))) {                 // SQLGETDOUBLE
					charPos += 12; token = 20059;	
				}
				else if (t.regionMatches(true, charPos, "SQLGETSTRING$", 0, 13)) {                // SQLGETSTRING$
					charPos += 13; token = 30067;		
				}
				else if (t.regionMatches(true, charPos, "SQLGETI$", 0, 8)) {                     // SQLGETI$
					charPos += 8; token = 30068;			
				}
				else if (t.regionMatches(true, charPos, "SQLGETA$", 0, 8)) {                     // SQLGETA$
					charPos += 8; token = 45013;			
				}
				else if (t.regionMatches(true, charPos, "SQLGETALL$", 0, 10)) {                  // SQLGETALL$
					charPos += 10; token = 45014;			
				}
				else if (t.regionMatches(true, charPos, "SQLGETCOLINDEX", 0, 14) && !isIdentifierChar3(charAtSafe(charPos + 14))) {               // SQLGETCOLINDEX
					charPos += 14; token = 20057;	
				}
				else if (t.regionMatches(true, charPos, "SQLGETCOLCOUNT", 0, 14) && !isIdentifierChar3(charAtSafe(charPos + 14))) {               // SQLGETCOLCOUNT
					charPos += 14; token = 20056;	
				}
				else if (t.regionMatches(true, charPos, "SQLGETRECCOUNT", 0, 14) && !isIdentifierChar3(charAtSafe(charPos + 14))) {               // SQLGETRECCOUNT
					charPos += 14; token = 20058;	
				}
				else if (t.regionMatches(true, charPos, "SQLGETCOLNAME$", 0, 14)) {                // SQLGETCOLNAME$
					charPos += 14; token = 30066;		
				}
				else if (t.regionMatches(true, charPos, "SQLGETCOLNAMES$", 0, 15)) {               // SQLGETCOLNAMES$
					charPos += 15; token = 45011;		
				}
				else if (t.regionMatches(true, charPos, "SQLGETTABLENAMES$", 0, 17)) {             // SQLGETTABLENAMES$
					charPos += 17; token = 45012;		
				}
			}
			else if (t.regionMatches(true, charPos, "SQLPOS", 0, 6) && !isIdentifierChar3(charAtSafe(charPos + 6))) { 				 	// SQLPOS
				charPos += 6; token = 20070;	
			}
			else if (t.regionMatches(true, charPos, "SQLLAST", 0, 7) && !isIdentifierChar3(charAtSafe(charPos + 7))) { 				 	// SQLLAST
				charPos += 7; token = 20067;	
			}
			else if (t.regionMatches(true, charPos, "SQLNEXT", 0, 7) && !isIdentifierChar3(charAtSafe(charPos + 7))) {                     // SQLNEXT
				charPos += 7; token = 20068;	
			}
			else if (t.regionMatches(true, charPos, "SQLPREV", 0, 7) && !isIdentifierChar3(charAtSafe(charPos + 7))) {                     // SQLPREV
				charPos += 7; token = 20069;	
			}
			else if (t.regionMatches(true, charPos, "SQLMOVE", 0, 7) && !isIdentifierChar3(charAtSafe(charPos + 7))) {                     // SQLMOVE
				charPos += 7; token = 20065;	
			}
			else if (t.regionMatches(true, charPos, "SQLFIRST", 0, 8) && !isIdentifierChar3(charAtSafe(charPos + 8))) {    				// SQLFIRST
				charPos += 8; token = 20066;	
			}
			else if (t.regionMatches(true, charPos, "SQLQUERYRAW", 0, 11) && !isIdentifierChar3(charAtSafe(charPos + 11))) {               	// SQLQUERYRAW
				charPos += 11; token = 50004;	
			}
			else if (t.regionMatches(true, charPos, "SQLQUERYA", 0, 9) && !isIdentifierChar3(charAtSafe(charPos + 9))) {                  	// SQLQUERYA
				charPos += 9; token = 50007;		
			}
			else if (t.regionMatches(true, charPos, "SQLQUERYI", 0, 9) && !isIdentifierChar3(charAtSafe(charPos + 9))) {					// SQLQUERYI
				charPos += 9; token = 50008;		
			}
			else if (t.regionMatches(true, charPos, "SQLQUERY", 0, 8) && !isIdentifierChar3(charAtSafe(charPos + 8))) {                    // SQLQUERY
				charPos += 8; token = 50005;	
			}
			else if (t.regionMatches(true, charPos, "SQLEXEC", 0, 7) && !isIdentifierChar3(charAtSafe(charPos + 7))) {						// SQLEXEC
				charPos += 7; token = 10052;		
			}
			else if (t.regionMatches(true, charPos, "SQLINSERTA", 0, 10) && !isIdentifierChar3(charAtSafe(charPos + 10))) {					// SQLINSERTA
				charPos += 10; token = 10058;	
			}
			else if (t.regionMatches(true, charPos, "SQLINSERTI", 0, 10) && !isIdentifierChar3(charAtSafe(charPos + 10))) {					// SQLINSERTI
				charPos += 10; token = 10059;		
			}
			else if (t.regionMatches(true, charPos, "SQLINSERT", 0, 9) && !isIdentifierChar3(charAtSafe(charPos + 9))) {						// SQLINSERT
				charPos += 9; token = 10057;		
			}
			else if (t.regionMatches(true, charPos, "SQLUPDATEA", 0, 10) && !isIdentifierChar3(charAtSafe(charPos + 10))) {					// SQLUPDATEA
				charPos += 10; token = 10061;	
			}
			else if (t.regionMatches(true, charPos, "SQLUPDATEI", 0, 10) && !isIdentifierChar3(charAtSafe(charPos + 10))) {					// SQLUPDATEI
				charPos += 10; token = 10062;		
			}
			else if (t.regionMatches(true, charPos, "SQLUPDATE", 0, 9) && !isIdentifierChar3(charAtSafe(charPos + 9))) {						// SQLUPDATE
				charPos += 9; token = 10060;		
			}
			else if (t.regionMatches(true, charPos, "SQLDELETE", 0, 9) && !isIdentifierChar3(charAtSafe(charPos + 9))) {                   // SQLDELETE
				charPos += 9; token = 10063;	
			}
			else if (t.regionMatches(true, charPos, "SQLADDTABLEA", 0, 12) && !isIdentifierChar3(charAtSafe(charPos + 12))) {             	// SQLADDTABLEA
				charPos += 12; token = 10054;	
			}
			else if (t.regionMatches(true, charPos, "SQLADDTABLEI", 0, 12) && !isIdentifierChar3(charAtSafe(charPos + 12))) {             	// SQLADDTABLEI
				charPos += 12; token = 10055;	
			}
			else if (t.regionMatches(true, charPos, "SQLADDTABLE", 0, 11) && !isIdentifierChar3(charAtSafe(charPos + 11))) {             	// SQLADDTABLE
				charPos += 11; token = 10053;	
			}
			else if (t.regionMatches(true, charPos, "SQLDELTABLE", 0, 11) && !isIdentifierChar3(charAtSafe(charPos + 11))) {             	// SQLDELTABLE
				charPos += 11; token = 10056;	
			}
			else if (t.regionMatches(true, charPos, "SQLOPEN", 0, 7) && !isIdentifierChar3(charAtSafe(charPos + 7))) {                     // SQLOPEN
				charPos += 7; token = 10050;	
			}
			else if (t.regionMatches(true, charPos, "SQLCLOSE", 0, 8) && !isIdentifierChar3(charAtSafe(charPos + 8))) {                    // SQLCLOSE
				charPos += 8; token = 10051;	
			}
			else if (t.regionMatches(true, charPos, "SQLCURSOR", 0, 9) && !isIdentifierChar3(charAtSafe(charPos + 9))) {                   // SQLCURSOR
				charPos += 9; token = 50006;	
			}
			else if (t.regionMatches(true, charPos, "SQLCLOSECURSOR", 0, 14) && !isIdentifierChar3(charAtSafe(charPos + 14))) { 				// SQLCLOSECURSOR
				charPos += 14; token = 10064;	
			}
		}
		else
		if (t.regionMatches(true, charPos, "STRINGTOBASE64$", 0, 15)) {
			charPos += 15; token = 30098;
		}
		else
		if (t.regionMatches(true, charPos, "STRINGTOUTF8$", 0, 13)) {
			charPos += 13; token = 30101;
		}
		else
		if (t.regionMatches(true, charPos, "SAVECODE$", 0, 9)) {
			charPos += 9; token = 30103;
		}
		else
		if (t.regionMatches(true, charPos, "SORT$", 0, 5)) {
			charPos += 5; token = 45000;
		}
		else
		if (t.regionMatches(true, charPos, "SORT", 0, 4) && !isIdentifierChar3(charAtSafe(charPos + 4))) {
			charPos += 4; token = 40001;
		}		
		// For example, SQLOPEN at column 0 returns 10050 and leaves charPos at 7, while an unknown
		// word such as SQLFOO returns 999 with charPos still at 0.
		return token;
	}
}
