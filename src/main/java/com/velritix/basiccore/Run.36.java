/*
 * Turns the text of an interpreted program line into numeric token codes, one keyword at a time,
 * through lookup methods that each cover the keywords beginning with one letter. They all share
 * one static cursor: programLines holds the lines, lineIndex selects the current one, and charPos
 * is the offset where the keyword is expected to start. A lookup compares its keywords with the
 * text at charPos, ignoring case, and stops at the first one that matches. It then moves charPos
 * past that keyword and returns the keyword's code; when nothing matches it returns 999 and leaves
 * charPos where it was. The caller must assign programLines and lineIndex, and place charPos on
 * the keyword's first letter, before calling any lookup.
 */
package com.velritix.basiccore;
import android.app.Activity;
import android.hardware.SensorEventListener;
import android.location.LocationListener;
import android.speech.tts.TextToSpeech;
import android.view.View;

/**
 * As an Activity this class also receives sensor, location, text-to-speech initialisation and
 * click callbacks through the interfaces it implements. The scanner state below is static, so
 * every instance of the class shares one cursor instead of each Activity holding its own.
 */
public class Run extends Activity implements SensorEventListener, LocationListener, TextToSpeech.OnInitListener,
		View.OnClickListener {

    //INTERPRETER
	static BluetoothConnection[] statements;
	
	/**
	 * Starts null, and every lookup reads programLines[lineIndex].text on entry, so calling a
	 * lookup before this array is assigned throws NullPointerException.
	 */
	private static ProgramLine[] programLines = null;
	/**
	 * Line currently being scanned; it must be a valid index into programLines whenever a lookup
	 * runs, or the array access throws ArrayIndexOutOfBoundsException.
	 */
	private static int lineIndex = 0;
	/**
	 * The lookups only move this forward, and only by the exact length of the keyword they
	 * matched, so after a match it points at the first character following that keyword.
	 */
	private static int charPos = 0;

	// Matches a keyword starting with 'I' at charPos, advances charPos past it and returns its token code (999 if none).
    private static int lookupIKeyword() {
		// Starting at 999 matters here: inside the IS and ITEM branches, a text whose inner chain
		// finds no keyword never assigns tokenCode again, so it still returns 999.
		int tokenCode = 999;
		String lineText = programLines[lineIndex].text;
		// regionMatches with ignoreCase true compares the letters at charPos regardless of case,
		// and returns false instead of throwing when too few characters remain, so a keyword cut
		// off by the end of the line never matches. The isIdentifierChar3 test on the character
		// just past the keyword must also be false. For example, on "If x" with charPos 0 the two
		// letters match, and when isIdentifierChar3 is false for offset 2 the result is 10014 with
		// charPos 2.
		if ( lineText.regionMatches(true, charPos, "IF", 0, 2) && !isIdentifierChar3(charAtSafe(charPos + 2)) ) { 
			tokenCode = 10014; 		charPos += 2; 
		} else if ( lineText.regionMatches(true, charPos, "IIF$", 0, 4) ) { 
			tokenCode = 30001;		charPos += 4; 
		} else if ( lineText.regionMatches(true, charPos, "IIF", 0, 3) && !isIdentifierChar3(charAtSafe(charPos + 3)) ) { 
			tokenCode = 20078;		charPos += 3; 
		} else if ( lineText.regionMatches(true, charPos, "IS", 0, 2) ) {
			// Each entry is a whole-word test: a run of letters that begins with ISNUMBER is taken
			// as ISNUMBER only when isIdentifierChar3 is false for the character at charPos+8, the
			// ninth of the run. Otherwise the chain moves on to the next entry.
			if ( ( lineText.regionMatches(true, charPos, "ISBIGNUMBER", 0, 11) ) && !isIdentifierChar3(charAtSafe(charPos + 11)) ) { tokenCode = 20035;			charPos += 11; }
			else if ( ( lineText.regionMatches(true, charPos, "ISNUMBER", 0, 8) ) && !isIdentifierChar3(charAtSafe(charPos + 8)) ) { tokenCode = 20036;			charPos += 8; }
			else if ( ( lineText.regionMatches(true, charPos, "ISFILE", 0, 6) ) && !isIdentifierChar3(charAtSafe(charPos + 6)) ) { tokenCode = 20037;				charPos += 6; }
			else if ( ( lineText.regionMatches(true, charPos, "ISDIR", 0, 5) ) && !isIdentifierChar3(charAtSafe(charPos + 5)) ) { tokenCode = 20038;				charPos += 5; }
			else if ( lineText.regionMatches(true, charPos, "ISSQL", 0, 5) ) {
				// The same commitment applies one level down: text beginning with ISSQL never
				// reaches ISGAMEENGINEON or the other IS keywords below, so an ISSQL word that
				// fits none of these six returns 999.
				if ( ( lineText.regionMatches(true, charPos, "ISSQLBEFOREFIRST", 0, 16) ) && !isIdentifierChar3(charAtSafe(charPos + 16)) ) { 	tokenCode = 20051;	charPos += 16; }
				else if ( ( lineText.regionMatches(true, charPos, "ISSQLCURSOROPEN", 0, 15) ) && !isIdentifierChar3(charAtSafe(charPos + 15)) ) { 	tokenCode = 20050;		charPos += 15; }
				else if ( ( lineText.regionMatches(true, charPos, "ISSQLAFTERLAST", 0, 14) ) && !isIdentifierChar3(charAtSafe(charPos + 14)) ) { 	tokenCode = 20052;		charPos += 14; }
				else if ( ( lineText.regionMatches(true, charPos, "ISSQLCOLNULL", 0, 12) ) && !isIdentifierChar3(charAtSafe(charPos + 12)) ) { 		tokenCode = 20053;			charPos += 12; }
				else if ( ( lineText.regionMatches(true, charPos, "ISSQLFIRST", 0, 10) ) && !isIdentifierChar3(charAtSafe(charPos + 10)) ) { 			tokenCode = 20054;			charPos += 10; }
				else if ( ( lineText.regionMatches(true, charPos, "ISSQLLAST", 0, 9) ) && !isIdentifierChar3(charAtSafe(charPos + 9)) ) { 			tokenCode = 20055;				charPos += 9; }
			}
			//GAME: IS* functions
			else if ( ( lineText.regionMatches(true, charPos, "ISGAMEENGINEON", 0, 14) ) && !isIdentifierChar3(charAtSafe(charPos + 14)) ) { tokenCode = 20189;			charPos += 14; }
			else if ( lineText.regionMatches(true, charPos, "ISGEN", 0, 5) ) {
				// No ISGEN keyword is a whole prefix of another, so their order does not change
				// which one matches. Each advance equals the matched keyword's length; for
				// example, ISGENSPRITEATTERMINALVELOCITY gives 20179 and moves charPos by 29, and
				// ISGENSPRITECOLLIDING gives 20191 and moves it by 20.
				if ( ( lineText.regionMatches(true, charPos, "ISGENSPRITEDEAD", 0, 15) )              && !isIdentifierChar3(charAtSafe(charPos + 15)) ) { tokenCode = 20176;              charPos += 15; }
				else if ( ( lineText.regionMatches(true, charPos, "ISGENSPRITEVISIBLE", 0, 18) )       && !isIdentifierChar3(charAtSafe(charPos + 18)) ) { tokenCode = 20177;           charPos += 18; }
				else if ( ( lineText.regionMatches(true, charPos, "ISGENSPRITEONSCREEN", 0, 19) )       && !isIdentifierChar3(charAtSafe(charPos + 19)) ) { tokenCode = 20178;          charPos += 19; }
				else if ( ( lineText.regionMatches(true, charPos, "ISGENSPRITEATTERMINALVELOCITY", 0, 29)) && !isIdentifierChar3(charAtSafe(charPos+ 29))){ tokenCode = 20179; charPos += 29;}
				else if ( ( lineText.regionMatches(true, charPos, "ISGENSPRITESTOPPED", 0, 18) )        && !isIdentifierChar3(charAtSafe(charPos + 18)) ) { tokenCode = 20180;           charPos += 18; }
				else if ( ( lineText.regionMatches(true, charPos, "ISGENSPRITECOLLISIONON", 0, 22) )   && !isIdentifierChar3(charAtSafe(charPos + 22)) ) { tokenCode = 20187;      charPos += 22; }
				else if ( ( lineText.regionMatches(true, charPos, "ISGENSPRITECOLLIDING", 0, 20) )    && !isIdentifierChar3(charAtSafe(charPos + 20)) ) { tokenCode = 20191;		charPos += 20; }
				else if ( ( lineText.regionMatches(true, charPos, "ISGENSPRITEREBOUNDON", 0, 20) )    && !isIdentifierChar3(charAtSafe(charPos + 20)) ) { tokenCode = 20188;		charPos += 20; }
				else if ( ( lineText.regionMatches(true, charPos, "ISGENPAUSED", 0, 11) )             && !isIdentifierChar3(charAtSafe(charPos + 11)) ) { tokenCode = 20190;					charPos += 11; }
				else if ( ( lineText.regionMatches(true, charPos, "ISGENSPRITEOMNICOLLIDE", 0, 22) ) && !isIdentifierChar3(charAtSafe(charPos + 22)) ) { tokenCode = 20199;		charPos += 22; }
				else if ( ( lineText.regionMatches(true, charPos, "ISGENSPRITEDOESDAMAGE", 0, 21) ) && !isIdentifierChar3(charAtSafe(charPos + 21)) ) { tokenCode = 20175;		charPos += 21; }
				else if ( ( lineText.regionMatches(true, charPos, "ISGENSPRITETIMERAACTIVE", 0, 23) )  && !isIdentifierChar3(charAtSafe(charPos + 23)) ) { tokenCode = 20204;  charPos += 23; }
				else if ( ( lineText.regionMatches(true, charPos, "ISGENSPRITETIMERAEXPIRED", 0, 24) ) && !isIdentifierChar3(charAtSafe(charPos + 24)) ) { tokenCode = 20205; charPos += 24; }
				else if ( ( lineText.regionMatches(true, charPos, "ISGENSPRITETIMERBACTIVE", 0, 23) )  && !isIdentifierChar3(charAtSafe(charPos + 23)) ) { tokenCode = 20210;  charPos += 23; }
				else if ( ( lineText.regionMatches(true, charPos, "ISGENSPRITETIMERBEXPIRED", 0, 24) ) && !isIdentifierChar3(charAtSafe(charPos + 24)) ) { tokenCode = 20211; charPos += 24; }
				else if ( ( lineText.regionMatches(true, charPos, "ISGENTEXTDEAD", 0, 13) )             && !isIdentifierChar3(charAtSafe(charPos + 13)) ) { tokenCode = 20222;               charPos += 13; }
				else if ( ( lineText.regionMatches(true, charPos, "ISGENTEXTVISIBLE", 0, 16) )           && !isIdentifierChar3(charAtSafe(charPos + 16)) ) { tokenCode = 20223;             charPos += 16; }
				else if ( ( lineText.regionMatches(true, charPos, "ISGENBACKGROUNDVISIBLE", 0, 22) )   && !isIdentifierChar3(charAtSafe(charPos + 22)) ) { tokenCode = 20252;      charPos += 22; }
				else if ( ( lineText.regionMatches(true, charPos, "ISGENSPRITEINVULNERABLE", 0, 23) ) && !isIdentifierChar3(charAtSafe(charPos + 23)) ) { tokenCode = 20274;  charPos += 23; }
				else if ( ( lineText.regionMatches(true, charPos, "ISGENSPRITESHIELDSON", 0, 20) )    && !isIdentifierChar3(charAtSafe(charPos + 20)) ) { tokenCode = 20275;       charPos += 20; }
			}
			//SOUND: IS* functions
			else if ( ( lineText.regionMatches(true, charPos, "ISAUDIOPLAYING", 0, 14) ) && !isIdentifierChar3(charAtSafe(charPos + 14)) ) { tokenCode = 20276;			charPos += 14; }
			else if ( ( lineText.regionMatches(true, charPos, "ISAUDIOLOOPING", 0, 14) ) && !isIdentifierChar3(charAtSafe(charPos + 14)) ) { tokenCode = 20277;			charPos += 14; }
			//TTS: IS* functions
			else if ( ( lineText.regionMatches(true, charPos, "ISTTSREADY", 0, 10) ) && !isIdentifierChar3(charAtSafe(charPos + 10)) ) { 		tokenCode = 20039;		charPos += 10; }
			else if ( ( lineText.regionMatches(true, charPos, "ISTTSSPEAKING", 0, 13) ) && !isIdentifierChar3(charAtSafe(charPos + 13)) ) { 	tokenCode = 20040;	charPos += 13; }
			//MATRIX: IS* functions
			else if ( lineText.regionMatches(true, charPos, "ISMATCHOLSPD", 0, 12) && !isIdentifierChar3(charAtSafe(charPos + 12)) )       { tokenCode = 20127;        charPos += 12; }
			else if ( lineText.regionMatches(true, charPos, "ISMATLUNONSINGULAR", 0, 18) && !isIdentifierChar3(charAtSafe(charPos + 18)) )     { tokenCode = 20129;  charPos += 18; }
			else if ( lineText.regionMatches(true, charPos, "ISMATQRFULLRANK", 0, 15) && !isIdentifierChar3(charAtSafe(charPos + 15)) )       { tokenCode = 20130;     charPos += 15; }
			
		} else if ( lineText.regionMatches(true, charPos, "ITEM", 0, 4) ) {
			// Text starting with ITEM that fits none of these entries returns 999 with charPos
			// unchanged, and the $ forms carry no trailing test. ITEMSPLIT$ and ITEMSPLIT both
			// give 45001 but advance differently. On "ITEMSPLIT$(s$)" at charPos 0 the $ form
			// matches and charPos becomes 10. "ItemSplit(s$)" fails the $ form, because offset 9
			// holds '(' rather than '$'. It then matches the plain form with charPos 9, provided
			// isIdentifierChar3 is false for that '('.
			if ( lineText.regionMatches(true, charPos, "ITEMCOUNT", 0, 9) && !isIdentifierChar3(charAtSafe(charPos + 9)) ) { 		tokenCode = 20079;		charPos += 9; }
			else if ( lineText.regionMatches(true, charPos, "ITEMLOCATE", 0, 10) && !isIdentifierChar3(charAtSafe(charPos + 10)) ) {	tokenCode = 20080;		charPos += 10; }
			else if ( lineText.regionMatches(true, charPos, "ITEMADD$", 0, 8) ) {					tokenCode = 30088;			charPos += 8; }
			else if ( lineText.regionMatches(true, charPos, "ITEMINSERT$", 0, 11) ) {				tokenCode = 30061;			charPos += 11; }
			else if ( lineText.regionMatches(true, charPos, "ITEMEXTRACT$", 0, 12) ) {				tokenCode = 30062;		charPos += 12; }
			else if ( lineText.regionMatches(true, charPos, "ITEMREMOVE$", 0, 11) ) {				tokenCode = 30063;			charPos += 11; }
			else if ( lineText.regionMatches(true, charPos, "ITEMREPLACE$", 0, 12) ) {				tokenCode = 30064;		charPos += 12; }
			else if ( lineText.regionMatches(true, charPos, "ITEMJOIN$", 0, 9) ) {					tokenCode = 30065;			charPos += 9; }
			else if ( lineText.regionMatches(true, charPos, "ITEMSPLIT$", 0, 10) ) {				tokenCode = 45001;			charPos += 10; }
			else if ( lineText.regionMatches(true, charPos, "ITEMSPLIT", 0, 9) && !isIdentifierChar3(charAtSafe(charPos + 9)) ) { 		tokenCode = 45001;			charPos += 9; }
			
		} else if ( lineText.regionMatches(true, charPos, "INT", 0, 3) && !isIdentifierChar3(charAtSafe(charPos + 3)) ) { 	tokenCode = 20022;		charPos += 3; 
		} else if ( lineText.regionMatches(true, charPos, "INSTR", 0, 5) && !isIdentifierChar3(charAtSafe(charPos + 5)) ) { 	tokenCode = 20091;	charPos += 5; 
		} else if ( lineText.regionMatches(true, charPos, "INPUT", 0, 5) && !isIdentifierChar3(charAtSafe(charPos + 5)) ) { 	tokenCode = 10026;		charPos += 5; 
		} else if ( lineText.regionMatches(true, charPos, "INPUTKEY", 0, 8) && !isIdentifierChar3(charAtSafe(charPos + 8)) ) { tokenCode = 10028;	charPos += 8; 
	    } else { tokenCode = 999; }
		// INT cannot capture INSTR or INPUT because they differ at the third letter. INPUT,
		// however, is tried before INPUTKEY. On INPUTKEY text the result is 10026 with charPos
		// advanced by 5 whenever isIdentifierChar3 is false for the K. INPUTKEY and its 10028 are
		// reached only when that test is true.
		return tokenCode;
	}

	// Matches a keyword starting with 'M' at charPos, advances charPos past it and returns its token code (999 if none).
    private static int lookupMKeyword() {
		int tokenCode = 999;
		String lineText = programLines[lineIndex].text;
		// MID$ matches on its four characters alone. On "mid$(a$,2)" at charPos 0 it returns 30005
		// and sets charPos to 4, since case is ignored.
		if ( lineText.regionMatches(true, charPos, "MID$", 0, 4) ) { 			tokenCode = 30005;		charPos += 4; 
	    } else if ( lineText.regionMatches(true, charPos, "MOD", 0, 3) && !isIdentifierChar3(charAtSafe(charPos + 3)) ) { 			tokenCode = 1017;		charPos += 3; 
		} else if ( lineText.regionMatches(true, charPos, "MAX", 0, 3) && !isIdentifierChar3(charAtSafe(charPos + 3)) ) { 			tokenCode = 20026;		charPos += 3; 
		} else if ( lineText.regionMatches(true, charPos, "MIN", 0, 3) && !isIdentifierChar3(charAtSafe(charPos + 3)) ) { 			tokenCode = 20027;		charPos += 3; 
		} else if ( lineText.regionMatches(true, charPos, "MKDIR", 0, 5) && !isIdentifierChar3(charAtSafe(charPos + 5)) ) { 		tokenCode = 10044;	charPos += 5; 
		} else if ( lineText.regionMatches(true, charPos, "MAT", 0, 3) ) {
			// Here one keyword often begins another: MATCHOL precedes MATCHOLSOLVE and
			// MATCHOLTRIFACTOR, MATEIG its four longer forms, and MATLU, MATQR, MATSVD and
			// MATSOLVE theirs. Because the shorter entry comes first, it is passed over only when
			// isIdentifierChar3 is true for the letter right after it. On MATCHOLSOLVE, the
			// MATCHOL test checks the S at charPos+7. Only when that test rejects the match does
			// the chain reach MATCHOLSOLVE, giving 40024 and advancing charPos by 12.
			if ( ( lineText.regionMatches(true, charPos, "MATDET", 0, 6) ) && !isIdentifierChar3(charAtSafe(charPos + 6)) ) 				{ tokenCode = 20119;	charPos += 6; }
			else if ( ( lineText.regionMatches(true, charPos, "MATCOND", 0, 7) ) && !isIdentifierChar3(charAtSafe(charPos + 7)) ) 				{ tokenCode = 20120;	charPos += 7; }
			else if ( ( lineText.regionMatches(true, charPos, "MATRANK", 0, 7) ) && !isIdentifierChar3(charAtSafe(charPos + 7)) ) 				{ tokenCode = 20121;	charPos += 7; }
			else if ( ( lineText.regionMatches(true, charPos, "MATNORM1", 0, 8) ) && !isIdentifierChar3(charAtSafe(charPos + 8)) ) 				{ tokenCode = 20122;	charPos += 8; }
			else if ( ( lineText.regionMatches(true, charPos, "MATNORM2", 0, 8) ) && !isIdentifierChar3(charAtSafe(charPos + 8)) ) 				{ tokenCode = 20123;	charPos += 8; }
			else if ( ( lineText.regionMatches(true, charPos, "MATNORMF", 0, 8) ) && !isIdentifierChar3(charAtSafe(charPos + 8)) ) 				{ tokenCode = 20124;	charPos += 8; }
			else if ( ( lineText.regionMatches(true, charPos, "MATTRACE", 0, 8) ) && !isIdentifierChar3(charAtSafe(charPos + 8)) ) 				{ tokenCode = 20126;	charPos += 8; }
			else if ( ( lineText.regionMatches(true, charPos, "MATNORMINF", 0, 10) ) && !isIdentifierChar3(charAtSafe(charPos + 10)) ) 				{ tokenCode = 20125;	charPos += 10; }
			else if ( ( lineText.regionMatches(true, charPos, "MATADD", 0, 6) ) && !isIdentifierChar3(charAtSafe(charPos + 6)) ) 				{ tokenCode = 40013;	charPos += 6; }
			else if ( ( lineText.regionMatches(true, charPos, "MATSUB", 0, 6) ) && !isIdentifierChar3(charAtSafe(charPos + 6)) ) 				{ tokenCode = 40014;	charPos += 6; }
			else if ( ( lineText.regionMatches(true, charPos, "MATMULT", 0, 7) ) && !isIdentifierChar3(charAtSafe(charPos + 7)) ) 				{ tokenCode = 40015;	charPos += 7; }
			else if ( ( lineText.regionMatches(true, charPos, "MATSOLVE", 0, 8) ) && !isIdentifierChar3(charAtSafe(charPos + 8)) ) 				{ tokenCode = 40016;	charPos += 8; }
			else if ( ( lineText.regionMatches(true, charPos, "MATUMINUS", 0, 9) ) && !isIdentifierChar3(charAtSafe(charPos + 9)) ) 				{ tokenCode = 40017;	charPos += 9; }
			else if ( ( lineText.regionMatches(true, charPos, "MATRANDOM", 0, 9) ) && !isIdentifierChar3(charAtSafe(charPos + 9)) ) 				{ tokenCode = 40018;	charPos += 9; }
			else if ( ( lineText.regionMatches(true, charPos, "MATINVERSE", 0, 10) ) && !isIdentifierChar3(charAtSafe(charPos + 10)) ) 				{ tokenCode = 40019;	charPos += 10; }
			else if ( ( lineText.regionMatches(true, charPos, "MATIDENTITY", 0, 11) ) && !isIdentifierChar3(charAtSafe(charPos + 11)) ) 				{ tokenCode = 40020;	charPos += 11; }
			else if ( ( lineText.regionMatches(true, charPos, "MATTRANSPOSE", 0, 12) ) && !isIdentifierChar3(charAtSafe(charPos + 12)) ) 				{ tokenCode = 40021;	charPos += 12; }
			else if ( ( lineText.regionMatches(true, charPos, "MATSOLVETRANSPOSE", 0, 17) ) && !isIdentifierChar3(charAtSafe(charPos + 17)) ) 				{ tokenCode = 40022;	charPos += 17; }
			else if ( ( lineText.regionMatches(true, charPos, "MATCHOL", 0, 7) ) && !isIdentifierChar3(charAtSafe(charPos + 7)) ) 				{ tokenCode = 50009;	charPos += 7; }
			else if ( ( lineText.regionMatches(true, charPos, "MATCHOLSOLVE", 0, 12) ) && !isIdentifierChar3(charAtSafe(charPos + 12)) ) 				{ tokenCode = 40024;	charPos += 12; }
			else if ( ( lineText.regionMatches(true, charPos, "MATCHOLTRIFACTOR", 0, 16) ) && !isIdentifierChar3(charAtSafe(charPos + 16)) ) 				{ tokenCode = 40023;	charPos += 16; }
			else if ( ( lineText.regionMatches(true, charPos, "MATEIG", 0, 6) ) && !isIdentifierChar3(charAtSafe(charPos + 6)) ) 				{ tokenCode = 50010;	charPos += 6; }
			else if ( ( lineText.regionMatches(true, charPos, "MATEIGREAL", 0, 10) ) && !isIdentifierChar3(charAtSafe(charPos + 10)) ) 				{ tokenCode = 40027;	charPos += 10; }
			else if ( ( lineText.regionMatches(true, charPos, "MATEIGVECTOR", 0, 12) ) && !isIdentifierChar3(charAtSafe(charPos + 12)) ) 				{ tokenCode = 40028;	charPos += 12; }
			else if ( ( lineText.regionMatches(true, charPos, "MATEIGIMAGINARY", 0, 15) ) && !isIdentifierChar3(charAtSafe(charPos + 15)) ) 				{ tokenCode = 40026;	charPos += 15; }
			else if ( ( lineText.regionMatches(true, charPos, "MATEIGBLOCKDIAGONAL", 0, 19) ) && !isIdentifierChar3(charAtSafe(charPos + 19)) ) 				{ tokenCode = 40025;	charPos += 19; }
			else if ( ( lineText.regionMatches(true, charPos, "MATLU", 0, 5) ) && !isIdentifierChar3(charAtSafe(charPos + 5)) ) 				{ tokenCode = 50011;	charPos += 5; }
			else if ( ( lineText.regionMatches(true, charPos, "MATLUDET", 0, 8) ) && !isIdentifierChar3(charAtSafe(charPos + 8)) ) 				{ tokenCode = 20128;	charPos += 8; }
			else if ( ( lineText.regionMatches(true, charPos, "MATLUPIVOT", 0, 10) ) && !isIdentifierChar3(charAtSafe(charPos + 10)) ) 				{ tokenCode = 40029;	charPos += 10; }
			else if ( ( lineText.regionMatches(true, charPos, "MATLULOWERTRIFACTOR", 0, 19) ) && !isIdentifierChar3(charAtSafe(charPos + 19)) ) 				{ tokenCode = 40030;	charPos += 19; }
			else if ( ( lineText.regionMatches(true, charPos, "MATLUUPPERTRIFACTOR", 0, 19) ) && !isIdentifierChar3(charAtSafe(charPos + 19)) ) 				{ tokenCode = 40031;	charPos += 19; }
			else if ( ( lineText.regionMatches(true, charPos, "MATLUSOLVE", 0, 10) ) && !isIdentifierChar3(charAtSafe(charPos + 10)) ) 				{ tokenCode = 40032;	charPos += 10; }
			else if ( ( lineText.regionMatches(true, charPos, "MATQR", 0, 5) ) && !isIdentifierChar3(charAtSafe(charPos + 5)) ) 				{ tokenCode = 50012;	charPos += 5; }
			else if ( ( lineText.regionMatches(true, charPos, "MATQRHOUSEHOLDERVECTORS", 0, 23) ) && !isIdentifierChar3(charAtSafe(charPos + 23)) ) 				{ tokenCode = 40033;	charPos += 23; }
			else if ( ( lineText.regionMatches(true, charPos, "MATQRORTHOGONALFACTOR", 0, 21) ) && !isIdentifierChar3(charAtSafe(charPos + 21)) ) 				{ tokenCode = 40034;	charPos += 21; }
			else if ( ( lineText.regionMatches(true, charPos, "MATQRTRIFACTOR", 0, 14) ) && !isIdentifierChar3(charAtSafe(charPos + 14)) ) 				{ tokenCode = 40035;	charPos += 14; }
			else if ( ( lineText.regionMatches(true, charPos, "MATQRSOLVE", 0, 10) ) && !isIdentifierChar3(charAtSafe(charPos + 10)) ) 				{ tokenCode = 40036;	charPos += 10; }
			else if ( ( lineText.regionMatches(true, charPos, "MATSVD", 0, 6) ) && !isIdentifierChar3(charAtSafe(charPos + 6)) ) 				{ tokenCode = 50013;	charPos += 6; }
			else if ( ( lineText.regionMatches(true, charPos, "MATSVDCOND", 0, 10) ) && !isIdentifierChar3(charAtSafe(charPos + 10)) ) 				{ tokenCode = 20131;	charPos += 10; }
			else if ( ( lineText.regionMatches(true, charPos, "MATSVDRANK", 0, 10) ) && !isIdentifierChar3(charAtSafe(charPos + 10)) ) 				{ tokenCode = 20133;	charPos += 10; }
			else if ( ( lineText.regionMatches(true, charPos, "MATSVDNORM2", 0, 11) ) && !isIdentifierChar3(charAtSafe(charPos + 11)) ) 				{ tokenCode = 20132;	charPos += 11; }
			else if ( ( lineText.regionMatches(true, charPos, "MATSVDLEFTSINGULAR", 0, 18) ) && !isIdentifierChar3(charAtSafe(charPos + 18)) ) 				{ tokenCode = 40039;	charPos += 18; }
			else if ( ( lineText.regionMatches(true, charPos, "MATSVDRIGHTSINGULAR", 0, 19) ) && !isIdentifierChar3(charAtSafe(charPos + 19)) ) 				{ tokenCode = 40040;	charPos += 19; }
			else if ( ( lineText.regionMatches(true, charPos, "MATSVDSINGULARVALUES", 0, 20) ) && !isIdentifierChar3(charAtSafe(charPos + 20)) ) 				{ tokenCode = 40038;	charPos += 20; }
			else if ( ( lineText.regionMatches(true, charPos, "MATSVDSINGULARDIAGONAL", 0, 22) ) && !isIdentifierChar3(charAtSafe(charPos + 22)) ) 				{ tokenCode = 40037;	charPos += 22; }
		} 
		else { tokenCode = 999; }
		return tokenCode;
	}

	// Matches a keyword starting with 'O' at charPos, advances charPos past it and returns its token code (999 if none).
    private static int lookupOKeyword() {
		// Declared without a value; Java's definite-assignment rule is still met because every
		// branch, including the final else, assigns it.
		int tokenCode;
		String lineText = programLines[lineIndex].text;
		// Every O keyword except OCT$ requires isIdentifierChar3 to be false just past it. OR is
		// listed before ORIENTATION, so ORIENTATION and its 10116 are reached only when the OR
		// test fails, that is, when isIdentifierChar3 is true for the character at charPos+2. OCT$
		// and OCTDEC cannot collide, because OCT$ needs a dollar sign at charPos+3 where OCTDEC
		// has D.
		if ( lineText.regionMatches(true, charPos, "OVAL", 0, 4) && !isIdentifierChar3(charAtSafe(charPos + 4)) ) { 					tokenCode = 10135;			charPos += 4; 
		} else if ( lineText.regionMatches(true, charPos, "OR", 0, 2) && !isIdentifierChar3(charAtSafe(charPos + 2)) ) { 					tokenCode = 1016;			charPos += 2; 
		} else if ( lineText.regionMatches(true, charPos, "ON", 0, 2) && !isIdentifierChar3(charAtSafe(charPos + 2)) ) { 					tokenCode = 10012;			charPos += 2; 
		} else if ( lineText.regionMatches(true, charPos, "OFF", 0, 3) && !isIdentifierChar3(charAtSafe(charPos + 3)) ) { 					tokenCode = 1022;			charPos += 3; 
		} else if ( lineText.regionMatches(true, charPos, "OPEN", 0, 4) && !isIdentifierChar3(charAtSafe(charPos + 4)) ) { 					tokenCode = 10031;			charPos += 4; 
		} else if ( lineText.regionMatches(true, charPos, "OCT$", 0, 4) ) { 										tokenCode = 30015;	charPos += 4; 
		} else if ( lineText.regionMatches(true, charPos, "OCTDEC", 0, 6) && !isIdentifierChar3(charAtSafe(charPos + 6)) ) { 				tokenCode = 20084;	charPos += 6; 
		} else if( lineText.regionMatches(true, charPos, "ORIENTATION", 0, 11) && !isIdentifierChar3(charAtSafe(charPos + 11)) ) { 		tokenCode = 10116;charPos += 11; 
		} else { tokenCode = 999; }
		return tokenCode;
	}

	// Matches a keyword starting with 'P' at charPos, advances charPos past it and returns its token code (999 if none).
    private static int lookupPKeyword() {
		// Assigned on every branch, as in the O lookup, so no initial value is needed.
		int tokenCode;
		String lineText = programLines[lineIndex].text;
		// PARSE$ and PARSETIME differ at charPos+5, where one has '$' and the other 'T', so their
		// order does not matter, and PARSE$ has no trailing test. The PO entries likewise share a
		// start without one being a whole prefix of another. For example, "Print x" at charPos 0
		// gives 10025 with charPos 5 when isIdentifierChar3 is false for the space. "PlayAudio" at
		// the end of a line gives 10117 with charPos 9 when that test is false for the position
		// after it.
		if ( lineText.regionMatches(true, charPos, "PARTIAL", 0, 7) && !isIdentifierChar3(charAtSafe(charPos + 7)) ) {						tokenCode = 10177;			charPos += 7; 
		} else if ( lineText.regionMatches(true, charPos, "PADDIGITS", 0, 9) && !isIdentifierChar3(charAtSafe(charPos + 9)) ) { 			tokenCode = 10107;		charPos += 9; 
		} else if ( lineText.regionMatches(true, charPos, "PARSE$", 0, 6) ) { 													tokenCode = 30057;			charPos += 6; }
		else if ( lineText.regionMatches(true, charPos, "PARSETIME", 0, 9) && !isIdentifierChar3(charAtSafe(charPos + 9)) ) { 			tokenCode = 20032;			charPos += 9; }
		else if ( lineText.regionMatches(true, charPos, "PI", 0, 2) && !isIdentifierChar3(charAtSafe(charPos + 2)) ) { 					tokenCode = 20001;		charPos += 2; 
		} else if ( lineText.regionMatches(true, charPos, "POINT", 0, 5) && !isIdentifierChar3(charAtSafe(charPos + 5)) ) { 				tokenCode = 10132;		charPos += 5; 
		} else if ( lineText.regionMatches(true, charPos, "POLY", 0, 4) && !isIdentifierChar3(charAtSafe(charPos + 4)) ) { 				tokenCode = 10183;		charPos += 4; 
		} else if ( lineText.regionMatches(true, charPos, "POPUP", 0, 5) && !isIdentifierChar3(charAtSafe(charPos + 5)) ) { 				tokenCode = 10104;		charPos += 5; 
		} else if ( lineText.regionMatches(true, charPos, "POW", 0, 3) && !isIdentifierChar3(charAtSafe(charPos + 3)) ) { 				tokenCode = 20018;	charPos += 3; 
		} else if ( lineText.regionMatches(true, charPos, "PRINT", 0, 5) && !isIdentifierChar3(charAtSafe(charPos + 5)) ) { 				tokenCode = 10025;		charPos += 5; 
		} else if ( lineText.regionMatches(true, charPos, "PROGRESS", 0, 8) && !isIdentifierChar3(charAtSafe(charPos + 8)) ) { 			tokenCode = 10102;	charPos += 8; 
		} else if ( lineText.regionMatches(true, charPos, "PUT", 0, 3) && !isIdentifierChar3(charAtSafe(charPos + 3)) ) { 				tokenCode = 10175;		charPos += 3; 
		} else if ( lineText.regionMatches(true, charPos, "PLAYAUDIO", 0, 9) && !isIdentifierChar3(charAtSafe(charPos + 9)) ) { 			tokenCode = 10117;		charPos += 9; 
		} else if ( lineText.regionMatches(true, charPos, "PAUSEAUDIO", 0, 10) && !isIdentifierChar3(charAtSafe(charPos + 10)) ) { 		tokenCode = 10119;		charPos += 10; 
		} else if ( lineText.regionMatches(true, charPos, "PLAYVIDEO", 0, 9) && !isIdentifierChar3(charAtSafe(charPos + 9)) ) { 			tokenCode = 10122;		charPos += 9; 
		} else if ( lineText.regionMatches(true, charPos, "PAUSEVIDEO", 0, 10) && !isIdentifierChar3(charAtSafe(charPos + 10)) ) { 		tokenCode = 10124;		charPos += 10; 
		} else if ( lineText.regionMatches(true, charPos, "PLAYYOUTUBE", 0, 11) && !isIdentifierChar3(charAtSafe(charPos + 11)) ) { 		tokenCode = 10097;	charPos += 11; 
		} else { tokenCode = 999; }
		return tokenCode;
	}

}
