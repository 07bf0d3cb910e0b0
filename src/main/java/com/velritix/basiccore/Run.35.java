/*
 * Turns a keyword that starts with G, at the current scan position of the current program line,
 * into an integer token code. The scan position is kept in two static fields: lineIndex picks an
 * entry of programLines and charPos is an offset into that entry's text. Whatever calls
 * matchKeyword must load programLines and set both fields first. Each candidate is compared
 * case-insensitively with String.regionMatches, and most must also pass a boundary test on the
 * character just after the name. The first hit moves charPos past the word and returns its code; a
 * miss leaves charPos alone and returns 999.
 */
package com.velritix.basiccore;
import android.app.Activity;
import android.hardware.SensorEventListener;
import android.location.LocationListener;
import android.speech.tts.TextToSpeech;
import android.view.View;

/**
 * An Android Activity that also registers as the listener for sensor events, location updates,
 * text-to-speech start-up and view clicks, so those platform callbacks reach the same object. The
 * keyword state below is static, so every Run instance and every static helper shares one loaded
 * program and one scan position.
 */
public class Run extends Activity implements SensorEventListener, LocationListener, TextToSpeech.OnInitListener,
        View.OnClickListener {

	/**
	 * The program's lines, indexed by lineIndex; each entry's text field is the string
	 * matchKeyword scans. The array starts as null, so calling matchKeyword before it is assigned
	 * throws NullPointerException, and a lineIndex outside its bounds throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private static ProgramLine[] programLines = null;

    /**
     * Selects the line being scanned. matchKeyword reads it but never changes it, so moving to
     * another line is the caller's job.
     */
    private static int          lineIndex   = 0;
	/**
	 * Offset in the current line's text where the next token starts. matchKeyword adds exactly the
	 * matched name's length to it on a hit and leaves it unchanged on a miss. After a 999 result
	 * the caller can therefore try another kind of token at the same offset.
	 */
	private static int          charPos     = 0;




    /**
     * Matches a keyword starting with G at the current position of the current line,
     * advances past it and returns its token code, or 999 when nothing matches.
     */
    private static int matchKeyword()
    {
        // The result starts at 0, but every return path assigns a non-zero code first, so a caller
        // never gets 0. A miss always ends at the final assignment of 999.
        int token = 0;
        // The text is read once. Every check below compares from the same charPos until one
        // succeeds and returns. String.regionMatches returns false rather than throwing when the
        // region would run past the end of the string, so a name longer than the rest of the line
        // just fails its test and the chain moves on.
        String currentLine = programLines[lineIndex].text;
        // GOTO
        if ( currentLine.regionMatches( true, charPos, "GOTO", 0, 4) && !isIdentifierChar3( charAtSafe(charPos + 4) ) )
        {
            // Example: for text "goto 100" at charPos 0, the case-insensitive compare matches four
            // letters and the boundary test looks at the space at offset 4. If isIdentifierChar3
            // rejects that space, charPos becomes 4 and 10010 is returned, leaving " 100" for the
            // caller. For "GOTOX" the boundary character is X, and when isIdentifierChar3 accepts
            // it this test fails.
            charPos += 4;
            token = 10010;
            return token;
        }
        // GOSUB
        if ( currentLine.regionMatches( true, charPos, "GOSUB", 0, 5) && !isIdentifierChar3( charAtSafe(charPos + 5) ) )
        {
            // GOSUB fails the GOTO test at its fourth letter (S against T) before any boundary
            // test runs, so the order of these two checks does not matter. The three 5s here
            // (region length, boundary offset and cursor advance) must all equal the literal's
            // length. A shorter region length would accept any word that begins with that prefix.
            charPos += 5;
            token = 10011;
            return token;
        }
        // GAMEENGINE
        if ( currentLine.regionMatches( true, charPos, "GAMEENGINE", 0, 10) && !isIdentifierChar3( charAtSafe(charPos + 10) ) )
        {
            // GAMEENGINE starts with GA, so it sits outside the GEN block below, whose guard would
            // skip it. The 10 in each of its three places equals the literal's length.
            charPos += 10;
            token = 10186;
            return token;
        }
        // GEN...
        if ( currentLine.regionMatches( true, charPos, "GEN", 0, 3) )   {
            // GENSPLASHSCREEN
            if ( currentLine.regionMatches( true, charPos, "GENSPLASHSCREEN", 0, 15) && !isIdentifierChar3( charAtSafe(charPos + 15) ) )
            {
                // Everything from here to the end of this block runs only when the text at charPos
                // starts with GEN in any letter case. The guard has no boundary test and never
                // returns; it only saves comparisons for other text. If no name inside matches,
                // control leaves the block and runs the GRAPHICS and later tests, none of which
                // can match text that starts with GEN, and ends at 999.
                charPos += 15;
                token = 10187;
                return token;
            }
            // GENCAMERAFEED
            if ( currentLine.regionMatches( true, charPos, "GENCAMERAFEED", 0, 13) && !isIdentifierChar3( charAtSafe(charPos + 13) ) )
            {
                // GENCAMERAFEED is 13 letters. With text "GenCameraFeed(" the 13-letter compare
                // succeeds and the boundary character is "(". When isIdentifierChar3 rejects it,
                // charPos advances by 13 and 10329 is returned.
                charPos += 13;
                token = 10329;
                return token;
            }
            // GENTILEATLAS
            if ( currentLine.regionMatches( true, charPos, "GENTILEATLAS", 0, 12) && !isIdentifierChar3( charAtSafe(charPos + 12) ) )
            {
                charPos += 12;
                // GENTILEATLAS is tried before GENTILESET, although both start with GENTILE. They
                // differ at the eighth letter (A against S), so neither test can accept the
                // other's text, and their order is free.
                token = 50020;
                return token;
            }
            // GENTILESET
            if ( currentLine.regionMatches( true, charPos, "GENTILESET", 0, 10) && !isIdentifierChar3( charAtSafe(charPos + 10) ) )
            {
                charPos += 10;
                // Codes are not assigned in test order: GENTILESET returns 50019 and the
                // GENTILEATLAS test above it returns 50020. A test's place in the chain says
                // nothing about its code, so a new code must be checked against the whole list,
                // not only its neighbours.
                token = 50019;
                return token;
            }
            // GENMAPTOATLAS
            if ( currentLine.regionMatches( true, charPos, "GENMAPTOATLAS", 0, 13) && !isIdentifierChar3( charAtSafe(charPos + 13) ) )
            {
                charPos += 13;
                // GENMAPTOATLAS and GENCAMERAFEED have the same length, 13, but differ at the
                // fourth letter, so the shared length has no effect on which one matches.
                token = 10189;
                return token;
            }

            // GENLOADATLAS
            if ( currentLine.regionMatches( true, charPos, "GENLOADATLAS", 0, 12) && !isIdentifierChar3( charAtSafe(charPos + 12) ) )
            {
                // GENLOADATLAS is 12 letters. It differs from GENRELOADATLAS at the fourth letter
                // (L against R), so text for the longer name never passes this test, whatever the
                // boundary test would say.
                charPos += 12;
                token = 10190;
                return token;
            }
            // GENREMOVEFROMATLAS
            if ( currentLine.regionMatches( true, charPos, "GENREMOVEFROMATLAS", 0, 18) && !isIdentifierChar3( charAtSafe(charPos + 18) ) )
            {
                // GENREMOVEFROMATLAS and GENREMOVEATLAS further down share GENREMOVE and differ at
                // the tenth letter (F against A). Either test can run first without taking the
                // other's text.
                charPos += 18;
                token = 10260;
                return token;
            }
            // GENRELOADATLAS
            if ( currentLine.regionMatches( true, charPos, "GENRELOADATLAS", 0, 14) && !isIdentifierChar3( charAtSafe(charPos + 14) ) )
            {
                // GENRELOADATLAS (14) and GENRELOADALLATLASES (19) share the first ten letters and
                // differ at the eleventh (T against L). For "GENRELOADALLATLASES" this test fails
                // at the compare itself, not at the boundary.
                charPos += 14;
                token = 10261;
                return token;
            }
            // GENREMOVEATLAS
            if ( currentLine.regionMatches( true, charPos, "GENREMOVEATLAS", 0, 14) && !isIdentifierChar3( charAtSafe(charPos + 14) ) )
            {
                // The fourteenth character of GENREMOVEATLAS is S. Text such as "GENREMOVEATLASES"
                // would match these 14 letters, and only a boundary test that accepts E would turn
                // it away, after which the chain ends at 999.
                charPos += 14;
                token = 10262;
                return token;
            }
            // GENRELOADALLATLASES
            if ( currentLine.regionMatches( true, charPos, "GENRELOADALLATLASES", 0, 19) && !isIdentifierChar3( charAtSafe(charPos + 19) ) )
            {
                // At 19 letters, GENRELOADALLATLASES needs charPos plus 19 to be within the line
                // for regionMatches to succeed. On a line that ends earlier the test returns false
                // with no exception.
                charPos += 19;
                token = 10263;
                return token;
            }
            // GENSPRITE
            if ( currentLine.regionMatches( true, charPos, "GENSPRITE", 0, 9) && !isIdentifierChar3( charAtSafe(charPos + 9) ) )
            {
                // GENSPRITE is 9 letters and no other GEN name tested here starts with it.
                // Example: for "genSprite 3" the compare succeeds and the boundary character is
                // the space at charPos+9. If isIdentifierChar3 rejects it, charPos goes from 0 to
                // 9 and 50021 is returned.
                charPos += 9;
                token = 50021;
                return token;
            }
            // GENCLONESPRITE
            if ( currentLine.regionMatches( true, charPos, "GENCLONESPRITE", 0, 14) && !isIdentifierChar3( charAtSafe(charPos + 14) ) )
            {
                // GENCLONESPRITE is 14 letters and returns 50032, the highest code in the 50000s,
                // though it is tested near the start of the block.
                charPos += 14;
                token = 50032;
                return token;
            }
            // GENADDSPRITE
            if ( currentLine.regionMatches( true, charPos, "GENADDSPRITE", 0, 12) && !isIdentifierChar3( charAtSafe(charPos + 12) ) )
            {
                // Here the shorter name is tried before the longer one that starts with it, which
                // works only because of the boundary test. For "GENADDSPRITETOEND" the 12-letter
                // compare succeeds but the character at charPos+12 is T. When isIdentifierChar3
                // accepts T this test fails and the 17-letter test below takes the text. Without
                // the boundary test the longer keyword could never match.
                charPos += 12;
                token = 10191;
                return token;
            }
            // GENADDSPRITETOEND
            if ( currentLine.regionMatches( true, charPos, "GENADDSPRITETOEND", 0, 17) && !isIdentifierChar3( charAtSafe(charPos + 17) ) )
            {
                // Reached for "GENADDSPRITETOEND" after the GENADDSPRITE test was turned away by
                // its boundary. charPos advances by the full 17, not by 12.
                charPos += 17;
                token = 10256;
                return token;
            }
            // GENCHANGESPRITELAYER
            if ( currentLine.regionMatches( true, charPos, "GENCHANGESPRITELAYER", 0, 20) && !isIdentifierChar3( charAtSafe(charPos + 20) ) )
            {
                // Same prefix pattern as the GENADDSPRITE pair. For "GENCHANGESPRITELAYERTOEND 1"
                // at charPos 0, the 20-letter compare succeeds and sees T at offset 20. If
                // isIdentifierChar3 accepts T, the test fails. The next test compares 25 letters,
                // checks the space at offset 25, sets charPos to 25 and returns 10258.
                charPos += 20;
                token = 10257;
                return token;
            }
            // GENCHANGESPRITELAYERTOEND
            if ( currentLine.regionMatches( true, charPos, "GENCHANGESPRITELAYERTOEND", 0, 25) && !isIdentifierChar3( charAtSafe(charPos + 25) ) )
            {
                // Tried only after the 20-letter GENCHANGESPRITELAYER test has either failed its
                // compare or been turned away at the boundary. The cursor advance of 25 must equal
                // the literal's length.
                charPos += 25;
                token = 10258;
                return token;
            }
            // GENSETSPRITETYPE
            if ( currentLine.regionMatches( true, charPos, "GENSETSPRITETYPE", 0, 16) && !isIdentifierChar3( charAtSafe(charPos + 16) ) )
            {
                // GENSETSPRITETYPE and GENSETSPRITETILE are both 16 letters and differ at the
                // fourteenth (Y against I), so only one of the two can ever match a given text.
                charPos += 16;
                token = 10192;
                return token;
            }
            // GENSETSPRITETILE
            if ( currentLine.regionMatches( true, charPos, "GENSETSPRITETILE", 0, 16) && !isIdentifierChar3( charAtSafe(charPos + 16) ) )
            {
                // GENSETSPRITETILESET, tested much further down, also matches these 16 letters. It
                // reaches its own test only because the boundary test here sees the S at
                // charPos+16; if isIdentifierChar3 rejected S, the longer name would be taken as
                // this one with charPos left before "SET".
                charPos += 16;
                token = 10193;
                return token;
            }
            // GENSETSPRITERED
            if ( currentLine.regionMatches( true, charPos, "GENSETSPRITERED", 0, 15) && !isIdentifierChar3( charAtSafe(charPos + 15) ) )
            {
                // The four channel setters and GENSETSPRITECOLOR share GENSETSPRITE and differ
                // from the thirteenth letter on, so at most one can match. Their lengths differ
                // (RED 15, GREEN 17, BLUE 16, ALPHA 17, COLOR 17), so each check carries its own
                // number in all three places.
                charPos += 15;
                token = 10194;
                return token;
            }
            // GENSETSPRITEGREEN
            if ( currentLine.regionMatches( true, charPos, "GENSETSPRITEGREEN", 0, 17) && !isIdentifierChar3( charAtSafe(charPos + 17) ) )
            {
                charPos += 17;
                token = 10195;
                return token;
            }
            // GENSETSPRITEBLUE
            if ( currentLine.regionMatches( true, charPos, "GENSETSPRITEBLUE", 0, 16) && !isIdentifierChar3( charAtSafe(charPos + 16) ) )
            {
                charPos += 16;
                token = 10196;
                return token;
            }
            // GENSETSPRITEALPHA
            if ( currentLine.regionMatches( true, charPos, "GENSETSPRITEALPHA", 0, 17) && !isIdentifierChar3( charAtSafe(charPos + 17) ) )
            {
                charPos += 17;
                token = 10197;
                return token;
            }
            // GENSETSPRITECOLOR
            if ( currentLine.regionMatches( true, charPos, "GENSETSPRITECOLOR", 0, 17) && !isIdentifierChar3( charAtSafe(charPos + 17) ) )
            {
                // GENSETSPRITECOLOR and GENSETSPRITEALPHA are both 17 letters. Equal lengths alone
                // never cause a clash, because regionMatches compares every one of the 17
                // characters.
                charPos += 17;
                token = 10198;
                return token;
            }
            // GENROTATESPRITE
            if ( currentLine.regionMatches( true, charPos, "GENROTATESPRITE", 0, 15) && !isIdentifierChar3( charAtSafe(charPos + 15) ) )
            {
                // GENROTATESPRITE (15) comes before GENROTATESPRITETO (17). For
                // "GENROTATESPRITETO" this test matches 15 letters and sees T at charPos+15. Only
                // a boundary test that accepts T lets the text reach the 17-letter test below.
                charPos += 15;
                token = 10199;
                return token;
            }
            // GENROTATESPRITETO
            if ( currentLine.regionMatches( true, charPos, "GENROTATESPRITETO", 0, 17) && !isIdentifierChar3( charAtSafe(charPos + 17) ) )
            {
                charPos += 17;
                token = 10200;
                return token;
            }
            // GENSETSPRITEPIVOTPOINT
            if ( currentLine.regionMatches( true, charPos, "GENSETSPRITEPIVOTPOINT", 0, 22) && !isIdentifierChar3( charAtSafe(charPos + 22) ) )
            {
                // GENSETSPRITEPIVOTPOINT is tested long before GENSETSPRITEPIVOTX, PIVOTY and
                // PIVOTXY. Text for those fails this 22-letter compare at the eighteenth letter (P
                // against X or Y), so this earlier placement does not hide them.
                charPos += 22;
                token = 10201;
                return token;
            }
            // GENSETSPRITEROTATEBYDIR
            if ( currentLine.regionMatches( true, charPos, "GENSETSPRITEROTATEBYDIR", 0, 23) && !isIdentifierChar3( charAtSafe(charPos + 23) ) )
            {
                // At 23 letters GENSETSPRITEROTATEBYDIR shares only GENSETSPRITE with the other
                // names and fails on their text at the thirteenth letter, R against any other
                // letter.
                charPos += 23;
                token = 10202;
                return token;
            }
            // GENSETSPRITESCALE
            if ( currentLine.regionMatches( true, charPos, "GENSETSPRITESCALE", 0, 17) && !isIdentifierChar3( charAtSafe(charPos + 17) ) )
            {
                // GENSETSPRITESCALE (17) comes before its X and Y forms (18). For
                // "GENSETSPRITESCALEY" the compare succeeds and the boundary character at
                // charPos+17 is Y. If isIdentifierChar3 accepts Y the test fails; the SCALEX test
                // then fails at the eighteenth letter and the SCALEY test takes the text.
                charPos += 17;
                token = 10203;
                return token;
            }
            // GENSETSPRITESCALEX
            if ( currentLine.regionMatches( true, charPos, "GENSETSPRITESCALEX", 0, 18) && !isIdentifierChar3( charAtSafe(charPos + 18) ) )
            {
                charPos += 18;
                token = 10204;
                return token;
            }
            // GENSETSPRITESCALEY
            if ( currentLine.regionMatches( true, charPos, "GENSETSPRITESCALEY", 0, 18) && !isIdentifierChar3( charAtSafe(charPos + 18) ) )
            {
                charPos += 18;
                token = 10205;
                return token;
            }
            // GENSETSPRITEX
            if ( currentLine.regionMatches( true, charPos, "GENSETSPRITEX", 0, 13) && !isIdentifierChar3( charAtSafe(charPos + 13) ) )
            {
                // Example trace for "GENSETSPRITEXY" at charPos 0. This 13-letter test matches and
                // sees Y at offset 13. If isIdentifierChar3 accepts Y, the test fails. The
                // GENSETSPRITEY test then fails at the thirteenth letter (X against Y). The
                // 14-letter GENSETSPRITEXY test matches, sets charPos to 14 and returns 10208.
                charPos += 13;
                token = 10206;
                return token;
            }
            // GENSETSPRITEY
            if ( currentLine.regionMatches( true, charPos, "GENSETSPRITEY", 0, 13) && !isIdentifierChar3( charAtSafe(charPos + 13) ) )
            {
                charPos += 13;
                token = 10207;
                return token;
            }
            // GENSETSPRITEXY
            if ( currentLine.regionMatches( true, charPos, "GENSETSPRITEXY", 0, 14) && !isIdentifierChar3( charAtSafe(charPos + 14) ) )
            {
                // GENSETSPRITEXY is one letter longer than GENSETSPRITEX and GENSETSPRITEY. Text
                // for either shorter name never passes this compare, because its fourteenth
                // character is a boundary character, or the region runs past the line's end.
                charPos += 14;
                token = 10208;
                return token;
            }
            // GENSETSPRITECENTERX
            if ( currentLine.regionMatches( true, charPos, "GENSETSPRITECENTERX", 0, 19) && !isIdentifierChar3( charAtSafe(charPos + 19) ) )
            {
                // The CENTER group repeats the X, Y, XY pattern at 19, 19 and 20 letters.
                // GENSETSPRITECENTER takes up the first 18 characters, so the name is decided by
                // the nineteenth and twentieth.
                charPos += 19;
                token = 10209;
                return token;
            }
            // GENSETSPRITECENTERY
            if ( currentLine.regionMatches( true, charPos, "GENSETSPRITECENTERY", 0, 19) && !isIdentifierChar3( charAtSafe(charPos + 19) ) )
            {
                charPos += 19;
                token = 10210;
                return token;
            }
            // GENSETSPRITECENTERXY
            if ( currentLine.regionMatches( true, charPos, "GENSETSPRITECENTERXY", 0, 20) && !isIdentifierChar3( charAtSafe(charPos + 20) ) )
            {
                // GENSETSPRITECENTERXY and GENSETSPRITECENTERON, tested further down, are both 20
                // letters and differ at the nineteenth (X against O). Neither can shadow the
                // other, whatever their order.
                charPos += 20;
                token = 10211;
                return token;
            }
            // GENSETSPRITEPIVOTX
            if ( currentLine.regionMatches( true, charPos, "GENSETSPRITEPIVOTX", 0, 18) && !isIdentifierChar3( charAtSafe(charPos + 18) ) )
            {
                // The PIVOT group is 18, 18 and 19 letters: GENSETSPRITEPIVOT is 17, plus X, Y or
                // XY. Its text reaches here only after the 22-letter GENSETSPRITEPIVOTPOINT test
                // failed at the eighteenth letter.
                charPos += 18;
                token = 10212;
                return token;
            }
            // GENSETSPRITEPIVOTY
            if ( currentLine.regionMatches( true, charPos, "GENSETSPRITEPIVOTY", 0, 18) && !isIdentifierChar3( charAtSafe(charPos + 18) ) )
            {
                charPos += 18;
                token = 10213;
                return token;
            }
            // GENSETSPRITEPIVOTXY
            if ( currentLine.regionMatches( true, charPos, "GENSETSPRITEPIVOTXY", 0, 19) && !isIdentifierChar3( charAtSafe(charPos + 19) ) )
            {
                // GENSETSPRITEPIVOTXY is 19 letters. "GENSETSPRITEPIVOTXY" first passes the
                // 18-letter PIVOTX compare and gets past that test only through its boundary test
                // on Y, then fails the PIVOTY compare at the eighteenth letter, and is taken here.
                charPos += 19;
                token = 10214;
                return token;
            }
            // GENSETSPRITECENTERON
            if ( currentLine.regionMatches( true, charPos, "GENSETSPRITECENTERON", 0, 20) && !isIdentifierChar3( charAtSafe(charPos + 20) ) )
            {
                charPos += 20;
                token = 10215;
                return token;
            }
            // GENSETSPRITEVELOCITYX
            if ( currentLine.regionMatches( true, charPos, "GENSETSPRITEVELOCITYX", 0, 21) && !isIdentifierChar3( charAtSafe(charPos + 21) ) )
            {
                // Here the longer VELOCITYX, VELOCITYY and VELOCITYXY forms come before the
                // 20-letter base name, the reverse of the SCALE group. Both orders give the same
                // results, because every test needs either a matching next letter or a passing
                // boundary test.
                charPos += 21;
                token = 10220;
                return token;
            }
            // GENSETSPRITEVELOCITYY
            if ( currentLine.regionMatches( true, charPos, "GENSETSPRITEVELOCITYY", 0, 21) && !isIdentifierChar3( charAtSafe(charPos + 21) ) )
            {
                charPos += 21;
                token = 10221;
                return token;
            }
            // GENSETSPRITEVELOCITYXY
            if ( currentLine.regionMatches( true, charPos, "GENSETSPRITEVELOCITYXY", 0, 22) && !isIdentifierChar3( charAtSafe(charPos + 22) ) )
            {
                charPos += 22;
                token = 10222;
                return token;
            }
            // GENSETSPRITEVELOCITY
            if ( currentLine.regionMatches( true, charPos, "GENSETSPRITEVELOCITY", 0, 20) && !isIdentifierChar3( charAtSafe(charPos + 20) ) )
            {
                // For "GENSETSPRITEVELOCITY(1)" the three tests above fail: their 21st character X
                // or Y does not match "(", or the region runs past the line's end. This 20-letter
                // test then matches, and the boundary test sees "(".
                charPos += 20;
                token = 10223;
                return token;
            }
            // GENSETSPRITEACCELERATIONXY
            if ( currentLine.regionMatches( true, charPos, "GENSETSPRITEACCELERATIONXY", 0, 26) && !isIdentifierChar3( charAtSafe(charPos + 26) ) )
            {
                // GENSETSPRITEACCELERATIONXY (26) comes before GENSETSPRITEACCELERATION (24).
                // Base-name text fails this compare at the 25th character, or because the region
                // runs past the line's end, and falls to the next test.
                charPos += 26;
                token = 10224;
                return token;
            }
            // GENSETSPRITEACCELERATION
            if ( currentLine.regionMatches( true, charPos, "GENSETSPRITEACCELERATION", 0, 24) && !isIdentifierChar3( charAtSafe(charPos + 24) ) )
            {
                charPos += 24;
                token = 10225;
                return token;
            }
            // GENACCELERATESPRITEXY
            if ( currentLine.regionMatches( true, charPos, "GENACCELERATESPRITEXY", 0, 21) && !isIdentifierChar3( charAtSafe(charPos + 21) ) )
            {
                // GENACCELERATESPRITEXY (21) comes before GENACCELERATESPRITE (19), and for the
                // same reason as the ACCELERATION pair the order between them is free.
                charPos += 21;
                token = 10226;
                return token;
            }
            // GENACCELERATESPRITE
            if ( currentLine.regionMatches( true, charPos, "GENACCELERATESPRITE", 0, 19) && !isIdentifierChar3( charAtSafe(charPos + 19) ) )
            {
                charPos += 19;
                token = 10227;
                return token;
            }
            // GENSETSPRITETERMINALVELOCITY
            if ( currentLine.regionMatches( true, charPos, "GENSETSPRITETERMINALVELOCITY", 0, 28) && !isIdentifierChar3( charAtSafe(charPos + 28) ) )
            {
                // At 28 letters this name and GENGETSPRITETERMINALVELOCITY are the longest tested.
                // The region length, the boundary offset and the cursor advance must all read 28.
                charPos += 28;
                token = 10228;
                return token;
            }
            // GENSETSPRITETILESET
            if ( currentLine.regionMatches( true, charPos, "GENSETSPRITETILESET", 0, 19) && !isIdentifierChar3( charAtSafe(charPos + 19) ) )
            {
                // Text "GENSETSPRITETILESET" already passed the 16-letter GENSETSPRITETILE compare
                // far above and got past that test only through the boundary test on the S at
                // charPos+16. A prefix keyword can sit anywhere above its longer form, as long as
                // the prefix test keeps its boundary test.
                charPos += 19;
                token = 10229;
                return token;
            }
            // GENKILLSPRITE
            if ( currentLine.regionMatches( true, charPos, "GENKILLSPRITE", 0, 13) && !isIdentifierChar3( charAtSafe(charPos + 13) ) )
            {
                // GENKILLSPRITE is 13 letters, the same length as GENMOVESPRITE, GENSPINSPRITE and
                // others; these differ at the fourth letter, so only one of them can match a given
                // text.
                charPos += 13;
                token = 10230;
                return token;
            }
            // GENRESETSPRITE
            if ( currentLine.regionMatches( true, charPos, "GENRESETSPRITE", 0, 14) && !isIdentifierChar3( charAtSafe(charPos + 14) ) )
            {
                // Codes can skip values: GENKILLSPRITE returns 10230 and GENRESETSPRITE 10232, and
                // no test in this chain returns 10231.
                charPos += 14;
                token = 10232;
                return token;
            }
            // GENSETSPRITEVISIBLE
            if ( currentLine.regionMatches( true, charPos, "GENSETSPRITEVISIBLE", 0, 19) && !isIdentifierChar3( charAtSafe(charPos + 19) ) )
            {
                charPos += 19;
                token = 10233;
                return token;
            }
            // GENANIMATESPRITE
            if ( currentLine.regionMatches( true, charPos, "GENANIMATESPRITE", 0, 16) && !isIdentifierChar3( charAtSafe(charPos + 16) ) )
            {
                // GENANIMATESPRITE (16) comes before its RANDOM and CUSTOM forms (22 each). For
                // "GENANIMATESPRITECUSTOM", this test matches 16 letters and sees C at charPos+16.
                // If isIdentifierChar3 accepts C, the text goes on to the RANDOM test, fails at
                // the seventeenth letter (R against C), and is taken by the CUSTOM test.
                charPos += 16;
                token = 10234;
                return token;
            }
            // GENANIMATESPRITERANDOM
            if ( currentLine.regionMatches( true, charPos, "GENANIMATESPRITERANDOM", 0, 22) && !isIdentifierChar3( charAtSafe(charPos + 22) ) )
            {
                charPos += 22;
                token = 10235;
                return token;
            }
            // GENANIMATESPRITECUSTOM
            if ( currentLine.regionMatches( true, charPos, "GENANIMATESPRITECUSTOM", 0, 22) && !isIdentifierChar3( charAtSafe(charPos + 22) ) )
            {
                charPos += 22;
                token = 10236;
                return token;
            }
            // GENSTOPSPRITEANIMATION
            if ( currentLine.regionMatches( true, charPos, "GENSTOPSPRITEANIMATION", 0, 22) && !isIdentifierChar3( charAtSafe(charPos + 22) ) )
            {
                // GENSTOPSPRITEANIMATION (22) is tested here, well before GENSTOPSPRITE (13)
                // further down. Plain "GENSTOPSPRITE" fails this compare at its fourteenth
                // character, or because the region runs past the line's end, and falls through to
                // the shorter test.
                charPos += 22;
                token = 10237;
                return token;
            }
            // GENGETSPRITETYPE
            if ( currentLine.regionMatches( true, charPos, "GENGETSPRITETYPE", 0, 16) && !isIdentifierChar3( charAtSafe(charPos + 16) ) )
            {
                // The getters start here. Each GENGET name differs from its GENSET partner at the
                // fourth letter, G against S, so a setter and its getter never share a match.
                charPos += 16;
                token = 20143;
                return token;
            }
            // GENGETSPRITETILE
            if ( currentLine.regionMatches( true, charPos, "GENGETSPRITETILE", 0, 16) && !isIdentifierChar3( charAtSafe(charPos + 16) ) )
            {
                // GENGETSPRITETILE (16) and GENGETSPRITETILESET (19) repeat the setter pair's
                // prefix pattern. "GENGETSPRITETILESET" reaches its own test only after this one
                // is turned away by the boundary test on S.
                charPos += 16;
                token = 20144;
                return token;
            }
            // GENGETSPRITELAYER
            if ( currentLine.regionMatches( true, charPos, "GENGETSPRITELAYER", 0, 17) && !isIdentifierChar3( charAtSafe(charPos + 17) ) )
            {
                charPos += 17;
                token = 20145;
                return token;
            }
            // GENGETSPRITETILESET
            if ( currentLine.regionMatches( true, charPos, "GENGETSPRITETILESET", 0, 19) && !isIdentifierChar3( charAtSafe(charPos + 19) ) )
            {
                charPos += 19;
                token = 50022;
                return token;
            }
            // GENGETSPRITERED
            if ( currentLine.regionMatches( true, charPos, "GENGETSPRITERED", 0, 15) && !isIdentifierChar3( charAtSafe(charPos + 15) ) )
            {
                // The getter channel names mirror the setters at the same lengths: RED 15, GREEN
                // 17, BLUE 16, ALPHA 17. Each carries its own length in all three places.
                charPos += 15;
                token = 20146;
                return token;
            }
            // GENGETSPRITEGREEN
            if ( currentLine.regionMatches( true, charPos, "GENGETSPRITEGREEN", 0, 17) && !isIdentifierChar3( charAtSafe(charPos + 17) ) )
            {
                charPos += 17;
                token = 20147;
                return token;
            }
            // GENGETSPRITEBLUE
            if ( currentLine.regionMatches( true, charPos, "GENGETSPRITEBLUE", 0, 16) && !isIdentifierChar3( charAtSafe(charPos + 16) ) )
            {
                charPos += 16;
                token = 20148;
                return token;
            }
            // GENGETSPRITEALPHA
            if ( currentLine.regionMatches( true, charPos, "GENGETSPRITEALPHA", 0, 17) && !isIdentifierChar3( charAtSafe(charPos + 17) ) )
            {
                charPos += 17;
                token = 20149;
                return token;
            }
            // GENGETSPRITEROTATION
            if ( currentLine.regionMatches( true, charPos, "GENGETSPRITEROTATION", 0, 20) && !isIdentifierChar3( charAtSafe(charPos + 20) ) )
            {
                // GENGETSPRITEROTATION is 20 letters. It shares GENGETSPRITERO with nothing else
                // tested here, so its place in the chain is free.
                charPos += 20;
                token = 20150;
                return token;
            }
            // GENGETSPRITEPIVOTPOINTX
            if ( currentLine.regionMatches( true, charPos, "GENGETSPRITEPIVOTPOINTX", 0, 23) && !isIdentifierChar3( charAtSafe(charPos + 23) ) )
            {
                // GENGETSPRITEPIVOTPOINTX and GENGETSPRITEPIVOTPOINTY are 23 letters each and
                // differ only at the last one. GENGETSPRITEPIVOTX and GENGETSPRITEPIVOTY, further
                // down, fail these compares at the eighteenth letter.
                charPos += 23;
                token = 20151;
                return token;
            }
            // GENGETSPRITEPIVOTPOINTY
            if ( currentLine.regionMatches( true, charPos, "GENGETSPRITEPIVOTPOINTY", 0, 23) && !isIdentifierChar3( charAtSafe(charPos + 23) ) )
            {
                charPos += 23;
                token = 20152;
                return token;
            }
            // GENGETSPRITESCALEX
            if ( currentLine.regionMatches( true, charPos, "GENGETSPRITESCALEX", 0, 18) && !isIdentifierChar3( charAtSafe(charPos + 18) ) )
            {
                charPos += 18;
                token = 20153;
                return token;
            }
            // GENGETSPRITESCALEY
            if ( currentLine.regionMatches( true, charPos, "GENGETSPRITESCALEY", 0, 18) && !isIdentifierChar3( charAtSafe(charPos + 18) ) )
            {
                charPos += 18;
                token = 20154;
                return token;
            }
            // GENGETSPRITEX
            if ( currentLine.regionMatches( true, charPos, "GENGETSPRITEX", 0, 13) && !isIdentifierChar3( charAtSafe(charPos + 13) ) )
            {
                // GENGETSPRITEX and GENGETSPRITEY are 13 letters, the shortest GENGETSPRITE names.
                // Longer names that start with them, such as GENGETSPRITEXY, do not appear in the
                // getters, so text like "GENGETSPRITEXY" depends only on the boundary test on Y
                // here and, if that test accepts Y, ends at 999.
                charPos += 13;
                token = 20155;
                return token;
            }
            // GENGETSPRITEY
            if ( currentLine.regionMatches( true, charPos, "GENGETSPRITEY", 0, 13) && !isIdentifierChar3( charAtSafe(charPos + 13) ) )
            {
                charPos += 13;
                token = 20156;
                return token;
            }
            // GENGETSPRITECENTERX
            if ( currentLine.regionMatches( true, charPos, "GENGETSPRITECENTERX", 0, 19) && !isIdentifierChar3( charAtSafe(charPos + 19) ) )
            {
                charPos += 19;
                token = 20157;
                return token;
            }
            // GENGETSPRITECENTERY
            if ( currentLine.regionMatches( true, charPos, "GENGETSPRITECENTERY", 0, 19) && !isIdentifierChar3( charAtSafe(charPos + 19) ) )
            {
                charPos += 19;
                token = 20158;
                return token;
            }
            // GENGETSPRITEPIVOTX
            if ( currentLine.regionMatches( true, charPos, "GENGETSPRITEPIVOTX", 0, 18) && !isIdentifierChar3( charAtSafe(charPos + 18) ) )
            {
                charPos += 18;
                token = 20159;
                return token;
            }
            // GENGETSPRITEPIVOTY
            if ( currentLine.regionMatches( true, charPos, "GENGETSPRITEPIVOTY", 0, 18) && !isIdentifierChar3( charAtSafe(charPos + 18) ) )
            {
                charPos += 18;
                token = 20160;
                return token;
            }
            // GENGETSPRITEWIDTH
            if ( currentLine.regionMatches( true, charPos, "GENGETSPRITEWIDTH", 0, 17) && !isIdentifierChar3( charAtSafe(charPos + 17) ) )
            {
                // GENGETSPRITEWIDTH (17) and GENGETSPRITEUNSCALEDWIDTH (25) differ at the
                // thirteenth letter (W against U), so the scaled and unscaled forms never take
                // each other's text.
                charPos += 17;
                token = 20161;
                return token;
            }
            // GENGETSPRITEHEIGHT
            if ( currentLine.regionMatches( true, charPos, "GENGETSPRITEHEIGHT", 0, 18) && !isIdentifierChar3( charAtSafe(charPos + 18) ) )
            {
                charPos += 18;
                token = 20162;
                return token;
            }
            // GENGETSPRITEUNSCALEDWIDTH
            if ( currentLine.regionMatches( true, charPos, "GENGETSPRITEUNSCALEDWIDTH", 0, 25) && !isIdentifierChar3( charAtSafe(charPos + 25) ) )
            {
                charPos += 25;
                token = 20163;
                return token;
            }
            // GENGETSPRITEUNSCALEDHEIGHT
            if ( currentLine.regionMatches( true, charPos, "GENGETSPRITEUNSCALEDHEIGHT", 0, 26) && !isIdentifierChar3( charAtSafe(charPos + 26) ) )
            {
                charPos += 26;
                token = 20164;
                return token;
            }
            // GENGETSPRITEVELOCITY
            if ( currentLine.regionMatches( true, charPos, "GENGETSPRITEVELOCITY", 0, 20) && !isIdentifierChar3( charAtSafe(charPos + 20) ) )
            {
                // In the getters the base GENGETSPRITEVELOCITY (20) comes before its X and Y forms
                // (21), the reverse of the setter order. For "GENGETSPRITEVELOCITYX" this test
                // matches 20 letters and sees X at charPos+20, and the text goes on only if
                // isIdentifierChar3 accepts X.
                charPos += 20;
                token = 20165;
                return token;
            }
            // GENGETSPRITEVELOCITYX
            if ( currentLine.regionMatches( true, charPos, "GENGETSPRITEVELOCITYX", 0, 21) && !isIdentifierChar3( charAtSafe(charPos + 21) ) )
            {
                charPos += 21;
                token = 20166;
                return token;
            }
            // GENGETSPRITEVELOCITYY
            if ( currentLine.regionMatches( true, charPos, "GENGETSPRITEVELOCITYY", 0, 21) && !isIdentifierChar3( charAtSafe(charPos + 21) ) )
            {
                charPos += 21;
                token = 20167;
                return token;
            }
            // GENGETSPRITEACCELERATION
            if ( currentLine.regionMatches( true, charPos, "GENGETSPRITEACCELERATION", 0, 24) && !isIdentifierChar3( charAtSafe(charPos + 24) ) )
            {
                // GENGETSPRITEACCELERATION (24) is tried before its X and Y forms (25).
                // "GENGETSPRITEACCELERATIONY" passes this compare and depends on the boundary test
                // on Y to reach the Y test, after failing the X test at the 25th letter.
                charPos += 24;
                token = 20168;
                return token;
            }
            // GENGETSPRITEACCELERATIONX
            if ( currentLine.regionMatches( true, charPos, "GENGETSPRITEACCELERATIONX", 0, 25) && !isIdentifierChar3( charAtSafe(charPos + 25) ) )
            {
                charPos += 25;
                token = 20169;
                return token;
            }
            // GENGETSPRITEACCELERATIONY
            if ( currentLine.regionMatches( true, charPos, "GENGETSPRITEACCELERATIONY", 0, 25) && !isIdentifierChar3( charAtSafe(charPos + 25) ) )
            {
                charPos += 25;
                token = 20170;
                return token;
            }
            // GENGETSPRITETERMINALVELOCITY
            if ( currentLine.regionMatches( true, charPos, "GENGETSPRITETERMINALVELOCITY", 0, 28) && !isIdentifierChar3( charAtSafe(charPos + 28) ) )
            {
                charPos += 28;
                token = 20171;
                return token;
            }
            // GENGETSPRITEANGLETO
            if ( currentLine.regionMatches( true, charPos, "GENGETSPRITEANGLETO", 0, 19) && !isIdentifierChar3( charAtSafe(charPos + 19) ) )
            {
                // GENGETSPRITEANGLETO (19) comes before GENGETSPRITEANGLETOXY (21). The longer
                // name is reached only when the boundary test at charPos+19 accepts its X.
                charPos += 19;
                token = 20172;
                return token;
            }
            // GENGETSPRITEANGLETOXY
            if ( currentLine.regionMatches( true, charPos, "GENGETSPRITEANGLETOXY", 0, 21) && !isIdentifierChar3( charAtSafe(charPos + 21) ) )
            {
                charPos += 21;
                token = 20173;
                return token;
            }
            // GENGETSPRITEDIRECTIONANGLE
            if ( currentLine.regionMatches( true, charPos, "GENGETSPRITEDIRECTIONANGLE", 0, 26) && !isIdentifierChar3( charAtSafe(charPos + 26) ) )
            {
                // GENGETSPRITEDIRECTIONANGLE is 26 letters and differs from the ANGLETO names at
                // the thirteenth letter (D against A).
                charPos += 26;
                token = 20174;
                return token;
            }
            // GENSETGLOBALBOUNDS
            if ( currentLine.regionMatches( true, charPos, "GENSETGLOBALBOUNDS", 0, 18) && !isIdentifierChar3( charAtSafe(charPos + 18) ) )
            {
                // GENSETGLOBALBOUNDS and GENSETSPRITEBOUNDS are both 18 letters and differ at the
                // seventh (G against S).
                charPos += 18;
                token = 10244;
                return token;
            }
            // GENSETSPRITEBOUNDS
            if ( currentLine.regionMatches( true, charPos, "GENSETSPRITEBOUNDS", 0, 18) && !isIdentifierChar3( charAtSafe(charPos + 18) ) )
            {
                charPos += 18;
                token = 10311;
                return token;
            }
            // GENPAUSE
            if ( currentLine.regionMatches( true, charPos, "GENPAUSE", 0, 8) && !isIdentifierChar3( charAtSafe(charPos + 8) ) )
            {
                // GENPAUSE is only 8 letters. "GENPAUSED" would match these 8 letters and would
                // then be turned away only by the boundary test on D, after which the chain ends
                // at 999.
                charPos += 8;
                token = 10245;
                return token;
            }
            // GENSETPLAYEDTIME
            if ( currentLine.regionMatches( true, charPos, "GENSETPLAYEDTIME", 0, 16) && !isIdentifierChar3( charAtSafe(charPos + 16) ) )
            {
                charPos += 16;
                token = 10246;
                return token;
            }
            // GENGETPLAYEDTIME
            if ( currentLine.regionMatches( true, charPos, "GENGETPLAYEDTIME", 0, 16) && !isIdentifierChar3( charAtSafe(charPos + 16) ) )
            {
                // GENSETPLAYEDTIME and GENGETPLAYEDTIME differ only at the fourth letter and
                // return 10246 and 20185, unrelated codes from different thousands.
                charPos += 16;
                token = 20185;
                return token;
            }
            // GENGETFPS
            if ( currentLine.regionMatches( true, charPos, "GENGETFPS", 0, 9) && !isIdentifierChar3( charAtSafe(charPos + 9) ) )
            {
                // GENGETFPS is 9 letters. Its text shares only GENGET with the getters above and
                // fails each of their compares by the seventh letter.
                charPos += 9;
                token = 20192;
                return token;
            }
            // GENGETWIDTH
            if ( currentLine.regionMatches( true, charPos, "GENGETWIDTH", 0, 11) && !isIdentifierChar3( charAtSafe(charPos + 11) ) )
            {
                // GENGETWIDTH (11) and GENGETSPRITEWIDTH differ at the seventh letter (W against
                // S), so their order is free despite the shared ending.
                charPos += 11;
                token = 20193;
                return token;
            }
            // GENGETHEIGHT
            if ( currentLine.regionMatches( true, charPos, "GENGETHEIGHT", 0, 12) && !isIdentifierChar3( charAtSafe(charPos + 12) ) )
            {
                charPos += 12;
                token = 20194;
                return token;
            }
            // GENDIST
            if ( currentLine.regionMatches( true, charPos, "GENDIST", 0, 7) && !isIdentifierChar3( charAtSafe(charPos + 7) ) )
            {
                // GENDIST (7) and GENDOT (6) differ at the fifth letter. Each is short enough that
                // the boundary test carries most of the work of separating it from longer words.
                charPos += 7;
                token = 20195;
                return token;
            }
            // GENDOT
            if ( currentLine.regionMatches( true, charPos, "GENDOT", 0, 6) && !isIdentifierChar3( charAtSafe(charPos + 6) ) )
            {
                charPos += 6;
                token = 20196;
                return token;
            }
            // GENSTOPSPRITE
            if ( currentLine.regionMatches( true, charPos, "GENSTOPSPRITE", 0, 13) && !isIdentifierChar3( charAtSafe(charPos + 13) ) )
            {
                // Reached for "GENSTOPSPRITE" only after the 22-letter GENSTOPSPRITEANIMATION test
                // above has failed. "GENSTOPSPRITEANIMATION" itself never gets here, because that
                // earlier test returns first.
                charPos += 13;
                token = 10247;
                return token;
            }
            // GENSETSPRITECOLLISION
            if ( currentLine.regionMatches( true, charPos, "GENSETSPRITECOLLISION", 0, 21) && !isIdentifierChar3( charAtSafe(charPos + 21) ) )
            {
                // GENSETSPRITECOLLISION (21) is a prefix of GENSETSPRITECOLLISIONRADIUS (27),
                // tested two checks down. The longer name gets past this test only through the
                // boundary test on the R at charPos+21.
                charPos += 21;
                token = 10248;
                return token;
            }
            // GENSETSPRITEOMNICOLLIDE
            if ( currentLine.regionMatches( true, charPos, "GENSETSPRITEOMNICOLLIDE", 0, 23) && !isIdentifierChar3( charAtSafe(charPos + 23) ) )
            {
                // GENSETSPRITEOMNICOLLIDE sits between the two COLLISION tests. It shares only
                // GENSETSPRITE with them, so it neither blocks nor depends on either.
                charPos += 23;
                token = 10255;
                return token;
            }
            // GENSETSPRITECOLLISIONRADIUS
            if ( currentLine.regionMatches( true, charPos, "GENSETSPRITECOLLISIONRADIUS", 0, 27) && !isIdentifierChar3( charAtSafe(charPos + 27) ) )
            {
                charPos += 27;
                token = 10249;
                return token;
            }
            // GENGETSPRITECOLLISIONRADIUS
            if ( currentLine.regionMatches( true, charPos, "GENGETSPRITECOLLISIONRADIUS", 0, 27) && !isIdentifierChar3( charAtSafe(charPos + 27) ) )
            {
                // GENGETSPRITECOLLISIONRADIUS has no shorter GENGETSPRITECOLLISION test above it,
                // so its text reaches this test without depending on any earlier boundary test.
                charPos += 27;
                token = 20186;
                return token;
            }
            // GENSETSPRITEREBOUND
            if ( currentLine.regionMatches( true, charPos, "GENSETSPRITEREBOUND", 0, 19) && !isIdentifierChar3( charAtSafe(charPos + 19) ) )
            {
                charPos += 19;
                token = 10250;
                return token;
            }
            // GENSETSPRITEDOESDAMAGE
            if ( currentLine.regionMatches( true, charPos, "GENSETSPRITEDOESDAMAGE", 0, 22) && !isIdentifierChar3( charAtSafe(charPos + 22) ) )
            {
                charPos += 22;
                token = 10238;
                return token;
            }
            // GENGETLIMITLEFT
            if ( currentLine.regionMatches( true, charPos, "GENGETLIMITLEFT", 0, 15) && !isIdentifierChar3( charAtSafe(charPos + 15) ) )
            {
                // The four GENGETLIMIT names are tested in the order LEFT, TOP, RIGHT, BOTTOM but
                // return 20181, 20183, 20182, 20184. The codes follow no order in the chain, so
                // reordering the tests leaves every result the same.
                charPos += 15;
                token = 20181;
                return token;
            }
            // GENGETLIMITTOP
            if ( currentLine.regionMatches( true, charPos, "GENGETLIMITTOP", 0, 14) && !isIdentifierChar3( charAtSafe(charPos + 14) ) )
            {
                charPos += 14;
                token = 20183;
                return token;
            }
            // GENGETLIMITRIGHT
            if ( currentLine.regionMatches( true, charPos, "GENGETLIMITRIGHT", 0, 16) && !isIdentifierChar3( charAtSafe(charPos + 16) ) )
            {
                charPos += 16;
                token = 20182;
                return token;
            }
            // GENGETLIMITBOTTOM
            if ( currentLine.regionMatches( true, charPos, "GENGETLIMITBOTTOM", 0, 17) && !isIdentifierChar3( charAtSafe(charPos + 17) ) )
            {
                charPos += 17;
                token = 20184;
                return token;
            }
            // GENGETSPRITELIMITLEFT
            if ( currentLine.regionMatches( true, charPos, "GENGETSPRITELIMITLEFT", 0, 21) && !isIdentifierChar3( charAtSafe(charPos + 21) ) )
            {
                // The sprite limit getters (21, 20, 22, 23 letters) use the same out-of-order
                // codes, 20265, 20267, 20266, 20268. They differ from the GENGETLIMIT names at the
                // seventh letter (S against L).
                charPos += 21;
                token = 20265;
                return token;
            }
            // GENGETSPRITELIMITTOP
            if ( currentLine.regionMatches( true, charPos, "GENGETSPRITELIMITTOP", 0, 20) && !isIdentifierChar3( charAtSafe(charPos + 20) ) )
            {
                charPos += 20;
                token = 20267;
                return token;
            }
            // GENGETSPRITELIMITRIGHT
            if ( currentLine.regionMatches( true, charPos, "GENGETSPRITELIMITRIGHT", 0, 22) && !isIdentifierChar3( charAtSafe(charPos + 22) ) )
            {
                charPos += 22;
                token = 20266;
                return token;
            }
            // GENGETSPRITELIMITBOTTOM
            if ( currentLine.regionMatches( true, charPos, "GENGETSPRITELIMITBOTTOM", 0, 23) && !isIdentifierChar3( charAtSafe(charPos + 23) ) )
            {
                charPos += 23;
                token = 20268;
                return token;
            }
            // GENGETSPRITEMASS
            if ( currentLine.regionMatches( true, charPos, "GENGETSPRITEMASS", 0, 16) && !isIdentifierChar3( charAtSafe(charPos + 16) ) )
            {
                charPos += 16;
                token = 20269;
                return token;
            }
            // GENGETSPRITEMAXHITPOINTS
            if ( currentLine.regionMatches( true, charPos, "GENGETSPRITEMAXHITPOINTS", 0, 24) && !isIdentifierChar3( charAtSafe(charPos + 24) ) )
            {
                // GENGETSPRITEMAXHITPOINTS (24) comes before GENGETSPRITEHITPOINTS (21). They
                // differ at the thirteenth letter (M against H), so neither is a prefix of the
                // other.
                charPos += 24;
                token = 20270;
                return token;
            }
            // GENGETSPRITEHITPOINTS
            if ( currentLine.regionMatches( true, charPos, "GENGETSPRITEHITPOINTS", 0, 21) && !isIdentifierChar3( charAtSafe(charPos + 21) ) )
            {
                charPos += 21;
                token = 20271;
                return token;
            }
            // GENGETSPRITEMAXSHIELDS
            if ( currentLine.regionMatches( true, charPos, "GENGETSPRITEMAXSHIELDS", 0, 22) && !isIdentifierChar3( charAtSafe(charPos + 22) ) )
            {
                charPos += 22;
                token = 20272;
                return token;
            }
            // GENGETSPRITESHIELDS
            if ( currentLine.regionMatches( true, charPos, "GENGETSPRITESHIELDS", 0, 19) && !isIdentifierChar3( charAtSafe(charPos + 19) ) )
            {
                charPos += 19;
                token = 20273;
                return token;
            }
            // GENGETMAXATLASSIZE
            if ( currentLine.regionMatches( true, charPos, "GENGETMAXATLASSIZE", 0, 18) && !isIdentifierChar3( charAtSafe(charPos + 18) ) )
            {
                // GENGETMAXATLASSIZE (18) and GENGETMAXATLASES (16) share GENGETMAXATLAS and
                // differ at the fifteenth letter (S against E), so each test accepts only its own
                // name.
                charPos += 18;
                token = 20197;
                return token;
            }
            // GENGETMAXATLASES
            if ( currentLine.regionMatches( true, charPos, "GENGETMAXATLASES", 0, 16) && !isIdentifierChar3( charAtSafe(charPos + 16) ) )
            {
                charPos += 16;
                token = 20198;
                return token;
            }
            // GENSPINSPRITE
            if ( currentLine.regionMatches( true, charPos, "GENSPINSPRITE", 0, 13) && !isIdentifierChar3( charAtSafe(charPos + 13) ) )
            {
                // GENSPINSPRITE, GENFADESPRITE, GENGROWSPRITE and GENMOVESPRITE are all 13 letters
                // and differ at the fourth letter. Of these, only GENMOVESPRITE has longer forms
                // tested after it.
                charPos += 13;
                token = 10264;
                return token;
            }
            // GENFADESPRITE
            if ( currentLine.regionMatches( true, charPos, "GENFADESPRITE", 0, 13) && !isIdentifierChar3( charAtSafe(charPos + 13) ) )
            {
                charPos += 13;
                token = 10265;
                return token;
            }
            // GENGROWSPRITE
            if ( currentLine.regionMatches( true, charPos, "GENGROWSPRITE", 0, 13) && !isIdentifierChar3( charAtSafe(charPos + 13) ) )
            {
                charPos += 13;
                token = 10266;
                return token;
            }
            // GENMOVESPRITE
            if ( currentLine.regionMatches( true, charPos, "GENMOVESPRITE", 0, 13) && !isIdentifierChar3( charAtSafe(charPos + 13) ) )
            {
                charPos += 13;
                token = 10219;
                return token;
            }
            // GENMOVESPRITEX
            if ( currentLine.regionMatches( true, charPos, "GENMOVESPRITEX", 0, 14) && !isIdentifierChar3( charAtSafe(charPos + 14) ) )
            {
                // Trace for "GENMOVESPRITETOXY" through this group. The 13-letter GENMOVESPRITE
                // test matches but sees T at the boundary. The X, Y and XY tests fail at the
                // fourteenth letter. The TOX test matches 16 letters but sees Y at the boundary.
                // The TOY test fails at the sixteenth letter. The 17-letter TOXY test then
                // matches. Each step away from a prefix test assumes isIdentifierChar3 accepts the
                // letter it sees.
                charPos += 14;
                token = 10216;
                return token;
            }
            // GENMOVESPRITEY
            if ( currentLine.regionMatches( true, charPos, "GENMOVESPRITEY", 0, 14) && !isIdentifierChar3( charAtSafe(charPos + 14) ) )
            {
                charPos += 14;
                token = 10217;
                return token;
            }
            // GENMOVESPRITEXY
            if ( currentLine.regionMatches( true, charPos, "GENMOVESPRITEXY", 0, 15) && !isIdentifierChar3( charAtSafe(charPos + 15) ) )
            {
                charPos += 15;
                token = 10218;
                return token;
            }
            // GENMOVESPRITETOX
            if ( currentLine.regionMatches( true, charPos, "GENMOVESPRITETOX", 0, 16) && !isIdentifierChar3( charAtSafe(charPos + 16) ) )
            {
                charPos += 16;
                token = 10312;
                return token;
            }
            // GENMOVESPRITETOY
            if ( currentLine.regionMatches( true, charPos, "GENMOVESPRITETOY", 0, 16) && !isIdentifierChar3( charAtSafe(charPos + 16) ) )
            {
                charPos += 16;
                token = 10313;
                return token;
            }
            // GENMOVESPRITETOXY
            if ( currentLine.regionMatches( true, charPos, "GENMOVESPRITETOXY", 0, 17) && !isIdentifierChar3( charAtSafe(charPos + 17) ) )
            {
                // The last and longest of the GENMOVESPRITE forms. It sets charPos to the start
                // offset plus 17 and returns 10314.
                charPos += 17;
                token = 10314;
                return token;
            }
            // GENSETSPRITEMASS
            if ( currentLine.regionMatches( true, charPos, "GENSETSPRITEMASS", 0, 16) && !isIdentifierChar3( charAtSafe(charPos + 16) ) )
            {
                charPos += 16;
                token = 10315;
                return token;
            }
            // GENSETSPRITEINVULNERABLE
            if ( currentLine.regionMatches( true, charPos, "GENSETSPRITEINVULNERABLE", 0, 24) && !isIdentifierChar3( charAtSafe(charPos + 24) ) )
            {
                charPos += 24;
                token = 10316;
                return token;
            }
            // GENSETSPRITEMAXHITPOINTS
            if ( currentLine.regionMatches( true, charPos, "GENSETSPRITEMAXHITPOINTS", 0, 24) && !isIdentifierChar3( charAtSafe(charPos + 24) ) )
            {
                // GENSETSPRITEMAXHITPOINTS (24) and GENSETSPRITEHITPOINTS (21) differ at the
                // thirteenth letter. GENINCSPRITEHITPOINTS differs from both at the fourth.
                charPos += 24;
                token = 10317;
                return token;
            }
            // GENSETSPRITEHITPOINTS
            if ( currentLine.regionMatches( true, charPos, "GENSETSPRITEHITPOINTS", 0, 21) && !isIdentifierChar3( charAtSafe(charPos + 21) ) )
            {
                charPos += 21;
                token = 10318;
                return token;
            }
            // GENINCSPRITEHITPOINTS
            if ( currentLine.regionMatches( true, charPos, "GENINCSPRITEHITPOINTS", 0, 21) && !isIdentifierChar3( charAtSafe(charPos + 21) ) )
            {
                charPos += 21;
                token = 10319;
                return token;
            }
            // GENSETSPRITESHIELDS
            if ( currentLine.regionMatches( true, charPos, "GENSETSPRITESHIELDS", 0, 19) && !isIdentifierChar3( charAtSafe(charPos + 19) ) )
            {
                // GENSETSPRITESHIELDS (19) and GENSETSPRITESHIELDPOINTS (24) share
                // GENSETSPRITESHIELD and differ at the nineteenth letter (S against P), so their
                // order is free.
                charPos += 19;
                token = 10320;
                return token;
            }
            // GENSETSPRITEMAXSHIELDS
            if ( currentLine.regionMatches( true, charPos, "GENSETSPRITEMAXSHIELDS", 0, 22) && !isIdentifierChar3( charAtSafe(charPos + 22) ) )
            {
                charPos += 22;
                token = 10321;
                return token;
            }
            // GENSETSPRITESHIELDPOINTS
            if ( currentLine.regionMatches( true, charPos, "GENSETSPRITESHIELDPOINTS", 0, 24) && !isIdentifierChar3( charAtSafe(charPos + 24) ) )
            {
                charPos += 24;
                token = 10322;
                return token;
            }
            // GENINCSPRITESHIELDPOINTS
            if ( currentLine.regionMatches( true, charPos, "GENINCSPRITESHIELDPOINTS", 0, 24) && !isIdentifierChar3( charAtSafe(charPos + 24) ) )
            {
                charPos += 24;
                token = 10323;
                return token;
            }
            // GENSHOWOFFSCREENICON
            if ( currentLine.regionMatches( true, charPos, "GENSHOWOFFSCREENICON", 0, 20) && !isIdentifierChar3( charAtSafe(charPos + 20) ) )
            {
                // GENSHOWOFFSCREENICON (20) and GENHIGHLIGHTOFFSCREENICON (25) differ at the
                // fourth letter and do not interact.
                charPos += 20;
                token = 10324;
                return token;
            }
            // GENHIGHLIGHTOFFSCREENICON
            if ( currentLine.regionMatches( true, charPos, "GENHIGHLIGHTOFFSCREENICON", 0, 25) && !isIdentifierChar3( charAtSafe(charPos + 25) ) )
            {
                charPos += 25;
                token = 10325;
                return token;
            }
            // GENSHOWSCORETRAILERS
            if ( currentLine.regionMatches( true, charPos, "GENSHOWSCORETRAILERS", 0, 20) && !isIdentifierChar3( charAtSafe(charPos + 20) ) )
            {
                charPos += 20;
                token = 10326;
                return token;
            }
            // GENSETSYSTEMFONT
            if ( currentLine.regionMatches( true, charPos, "GENSETSYSTEMFONT", 0, 16) && !isIdentifierChar3( charAtSafe(charPos + 16) ) )
            {
                // GENSETSYSTEMFONT and GENGETSYSTEMFONT are both 16 letters and differ at the
                // fourth. The setter returns 10327 and the getter 50031.
                charPos += 16;
                token = 10327;
                return token;
            }
            // GENGETSYSTEMFONT
            if ( currentLine.regionMatches( true, charPos, "GENGETSYSTEMFONT", 0, 16) && !isIdentifierChar3( charAtSafe(charPos + 16) ) )
            {
                charPos += 16;
                token = 50031;
                return token;
            }
            // GENGETSPRITEHASHTABLE
            if ( currentLine.regionMatches( true, charPos, "GENGETSPRITEHASHTABLE", 0, 21) && !isIdentifierChar3( charAtSafe(charPos + 21) ) )
            {
                // GENGETSPRITEHASHTABLE (21) and GENCLEARSPRITEHASHTABLE (23) differ at the fourth
                // letter. Neither is a prefix of another name tested here.
                charPos += 21;
                token = 50025;
                return token;
            }
            // GENCLEARSPRITEHASHTABLE
            if ( currentLine.regionMatches( true, charPos, "GENCLEARSPRITEHASHTABLE", 0, 23) && !isIdentifierChar3( charAtSafe(charPos + 23) ) )
            {
                charPos += 23;
                token = 10271;
                return token;
            }
            // GENSETSPRITETIMERA
            if ( currentLine.regionMatches( true, charPos, "GENSETSPRITETIMERA", 0, 18) && !isIdentifierChar3( charAtSafe(charPos + 18) ) )
            {
                // GENSETSPRITETIMERA (18) has no longer setter starting with it, so its text
                // depends only on its own compare and boundary test.
                charPos += 18;
                token = 10269;
                return token;
            }
            // GENGETSPRITETIMERA
            if ( currentLine.regionMatches( true, charPos, "GENGETSPRITETIMERA", 0, 18) && !isIdentifierChar3( charAtSafe(charPos + 18) ) )
            {
                // GENGETSPRITETIMERA (18) is a prefix of the MS (20), FADE (22) and GROW (22)
                // forms below. For "GENGETSPRITETIMERAMS" this test matches and sees M at
                // charPos+18, and the text goes on only if isIdentifierChar3 accepts M.
                charPos += 18;
                token = 20200;
                return token;
            }
            // GENGETSPRITETIMERAMS
            if ( currentLine.regionMatches( true, charPos, "GENGETSPRITETIMERAMS", 0, 20) && !isIdentifierChar3( charAtSafe(charPos + 20) ) )
            {
                charPos += 20;
                token = 20201;
                return token;
            }
            // GENGETSPRITETIMERAFADE
            if ( currentLine.regionMatches( true, charPos, "GENGETSPRITETIMERAFADE", 0, 22) && !isIdentifierChar3( charAtSafe(charPos + 22) ) )
            {
                // GENGETSPRITETIMERAFADE and GENGETSPRITETIMERAGROW are both 22 letters and differ
                // at the nineteenth (F against G).
                charPos += 22;
                token = 20202;
                return token;
            }
            // GENGETSPRITETIMERAGROW
            if ( currentLine.regionMatches( true, charPos, "GENGETSPRITETIMERAGROW", 0, 22) && !isIdentifierChar3( charAtSafe(charPos + 22) ) )
            {
                charPos += 22;
                token = 20203;
                return token;
            }
            // GENSETSPRITETIMERB
            if ( currentLine.regionMatches( true, charPos, "GENSETSPRITETIMERB", 0, 18) && !isIdentifierChar3( charAtSafe(charPos + 18) ) )
            {
                charPos += 18;
                token = 10270;
                return token;
            }
            // GENGETSPRITETIMERB
            if ( currentLine.regionMatches( true, charPos, "GENGETSPRITETIMERB", 0, 18) && !isIdentifierChar3( charAtSafe(charPos + 18) ) )
            {
                // The TIMERB getters repeat the TIMERA pattern. They differ from it at the
                // eighteenth letter (B against A), so no TIMERA test can take TIMERB text.
                charPos += 18;
                token = 20206;
                return token;
            }
            // GENGETSPRITETIMERBMS
            if ( currentLine.regionMatches( true, charPos, "GENGETSPRITETIMERBMS", 0, 20) && !isIdentifierChar3( charAtSafe(charPos + 20) ) )
            {
                charPos += 20;
                token = 20207;
                return token;
            }
            // GENGETSPRITETIMERBFADE
            if ( currentLine.regionMatches( true, charPos, "GENGETSPRITETIMERBFADE", 0, 22) && !isIdentifierChar3( charAtSafe(charPos + 22) ) )
            {
                charPos += 22;
                token = 20208;
                return token;
            }
            // GENGETSPRITETIMERBGROW
            if ( currentLine.regionMatches( true, charPos, "GENGETSPRITETIMERBGROW", 0, 22) && !isIdentifierChar3( charAtSafe(charPos + 22) ) )
            {
                charPos += 22;
                token = 20209;
                return token;
            }
            // GENFONT
            if ( currentLine.regionMatches( true, charPos, "GENFONT", 0, 7) && !isIdentifierChar3( charAtSafe(charPos + 7) ) )
            {
                // GENFONT is 7 letters and differs from GENFADETEXT and GENFADESPRITE at the fifth
                // letter (O against A), so it never takes their text.
                charPos += 7;
                token = 50023;
                return token;
            }
            // GENDEFAULTFONT
            if ( currentLine.regionMatches( true, charPos, "GENDEFAULTFONT", 0, 14) && !isIdentifierChar3( charAtSafe(charPos + 14) ) )
            {
                charPos += 14;
                token = 50024;
                return token;
            }
            // GENGETBITMAP
            if ( currentLine.regionMatches( true, charPos, "GENGETBITMAP", 0, 12) && !isIdentifierChar3( charAtSafe(charPos + 12) ) )
            {
                charPos += 12;
                token = 50026;
                return token;
            }
            // GENTEXT
            if ( currentLine.regionMatches( true, charPos, "GENTEXT", 0, 7) && !isIdentifierChar3( charAtSafe(charPos + 7) ) )
            {
                // GENTEXT is 7 letters and is a prefix of no other name tested here. It differs
                // from GENTILESET and GENTILEATLAS at the fifth letter.
                charPos += 7;
                token = 50027;
                return token;
            }
            // GENADDTEXT
            if ( currentLine.regionMatches( true, charPos, "GENADDTEXT", 0, 10) && !isIdentifierChar3( charAtSafe(charPos + 10) ) )
            {
                charPos += 10;
                token = 10272;
                return token;
            }
            // GENKILLTEXT
            if ( currentLine.regionMatches( true, charPos, "GENKILLTEXT", 0, 11) && !isIdentifierChar3( charAtSafe(charPos + 11) ) )
            {
                charPos += 11;
                token = 10273;
                return token;
            }
            // GENSETTEXT
            if ( currentLine.regionMatches( true, charPos, "GENSETTEXT", 0, 10) && !isIdentifierChar3( charAtSafe(charPos + 10) ) )
            {
                // GENSETTEXT (10) is a prefix of VISIBLE, X, Y, XY, COLOR, SCALE and, much further
                // down, TIMERA and TIMERB. Each of those longer names gets past this test only
                // through the boundary test at charPos+10.
                charPos += 10;
                token = 10274;
                return token;
            }
            // GENSETTEXTVISIBLE
            if ( currentLine.regionMatches( true, charPos, "GENSETTEXTVISIBLE", 0, 17) && !isIdentifierChar3( charAtSafe(charPos + 17) ) )
            {
                charPos += 17;
                token = 10275;
                return token;
            }
            // GENSETTEXTX
            if ( currentLine.regionMatches( true, charPos, "GENSETTEXTX", 0, 11) && !isIdentifierChar3( charAtSafe(charPos + 11) ) )
            {
                charPos += 11;
                token = 10276;
                return token;
            }
            // GENSETTEXTY
            if ( currentLine.regionMatches( true, charPos, "GENSETTEXTY", 0, 11) && !isIdentifierChar3( charAtSafe(charPos + 11) ) )
            {
                // For "GENSETTEXTXY", the GENSETTEXTX test above matches and sees Y at the
                // boundary. This Y test then fails at the eleventh letter (X against Y), and the
                // 12-letter test below takes the text.
                charPos += 11;
                token = 10277;
                return token;
            }
            // GENSETTEXTXY
            if ( currentLine.regionMatches( true, charPos, "GENSETTEXTXY", 0, 12) && !isIdentifierChar3( charAtSafe(charPos + 12) ) )
            {
                charPos += 12;
                token = 10278;
                return token;
            }
            // GENSETTEXTCOLOR
            if ( currentLine.regionMatches( true, charPos, "GENSETTEXTCOLOR", 0, 15) && !isIdentifierChar3( charAtSafe(charPos + 15) ) )
            {
                charPos += 15;
                token = 10279;
                return token;
            }
            // GENSETTEXTSCALE
            if ( currentLine.regionMatches( true, charPos, "GENSETTEXTSCALE", 0, 15) && !isIdentifierChar3( charAtSafe(charPos + 15) ) )
            {
                charPos += 15;
                token = 10280;
                return token;
            }
            // GENROTATETEXTTO
            if ( currentLine.regionMatches( true, charPos, "GENROTATETEXTTO", 0, 15) && !isIdentifierChar3( charAtSafe(charPos + 15) ) )
            {
                // GENROTATETEXTTO (15) is tried before GENROTATETEXT (13), the reverse of the
                // GENROTATESPRITE pair. Plain "GENROTATETEXT" fails this compare at the fourteenth
                // character, or because the region runs past the line's end, and falls to the next
                // test.
                charPos += 15;
                token = 10281;
                return token;
            }
            // GENROTATETEXT
            if ( currentLine.regionMatches( true, charPos, "GENROTATETEXT", 0, 13) && !isIdentifierChar3( charAtSafe(charPos + 13) ) )
            {
                charPos += 13;
                token = 10282;
                return token;
            }
            // GENGETTEXTX
            if ( currentLine.regionMatches( true, charPos, "GENGETTEXTX", 0, 11) && !isIdentifierChar3( charAtSafe(charPos + 11) ) )
            {
                // The text getters start here. All share GENGETTEXT (10 letters) and differ from
                // the eleventh character on, so none can take another's text.
                charPos += 11;
                token = 20212;
                return token;
            }
            // GENGETTEXTY
            if ( currentLine.regionMatches( true, charPos, "GENGETTEXTY", 0, 11) && !isIdentifierChar3( charAtSafe(charPos + 11) ) )
            {
                charPos += 11;
                token = 20213;
                return token;
            }
            // GENGETTEXTWIDTH
            if ( currentLine.regionMatches( true, charPos, "GENGETTEXTWIDTH", 0, 15) && !isIdentifierChar3( charAtSafe(charPos + 15) ) )
            {
                charPos += 15;
                token = 20214;
                return token;
            }
            // GENGETTEXTHEIGHT
            if ( currentLine.regionMatches( true, charPos, "GENGETTEXTHEIGHT", 0, 16) && !isIdentifierChar3( charAtSafe(charPos + 16) ) )
            {
                charPos += 16;
                token = 20215;
                return token;
            }
            // GENGETTEXTSIZE
            if ( currentLine.regionMatches( true, charPos, "GENGETTEXTSIZE", 0, 14) && !isIdentifierChar3( charAtSafe(charPos + 14) ) )
            {
                charPos += 14;
                token = 20216;
                return token;
            }
            // GENGETTEXTSCALE
            if ( currentLine.regionMatches( true, charPos, "GENGETTEXTSCALE", 0, 15) && !isIdentifierChar3( charAtSafe(charPos + 15) ) )
            {
                charPos += 15;
                token = 20217;
                return token;
            }
            // GENGETTEXTRED
            if ( currentLine.regionMatches( true, charPos, "GENGETTEXTRED", 0, 13) && !isIdentifierChar3( charAtSafe(charPos + 13) ) )
            {
                charPos += 13;
                token = 20218;
                return token;
            }
            // GENGETTEXTGREEN
            if ( currentLine.regionMatches( true, charPos, "GENGETTEXTGREEN", 0, 15) && !isIdentifierChar3( charAtSafe(charPos + 15) ) )
            {
                charPos += 15;
                token = 20219;
                return token;
            }
            // GENGETTEXTBLUE
            if ( currentLine.regionMatches( true, charPos, "GENGETTEXTBLUE", 0, 14) && !isIdentifierChar3( charAtSafe(charPos + 14) ) )
            {
                charPos += 14;
                token = 20220;
                return token;
            }
            // GENGETTEXTALPHA
            if ( currentLine.regionMatches( true, charPos, "GENGETTEXTALPHA", 0, 15) && !isIdentifierChar3( charAtSafe(charPos + 15) ) )
            {
                charPos += 15;
                token = 20221;
                return token;
            }
            // GENGETTEXT$
            if ( currentLine.regionMatches( true, charPos, "GENGETTEXT$", 0, 11) )
            {
                // Unlike the others, this test has no boundary check, so "GENGETTEXT$X" would
                // still match these 11 characters and leave charPos on the X. The $ is part of the
                // compared region, and every other GENGETTEXT name has a letter in that eleventh
                // place, so none of them can take this text or lose theirs to it.
                charPos += 11;
                token = 30096;
                return token;
            }
            // GENSETTEXTTIMERA
            if ( currentLine.regionMatches( true, charPos, "GENSETTEXTTIMERA", 0, 16) && !isIdentifierChar3( charAtSafe(charPos + 16) ) )
            {
                // GENSETTEXTTIMERA (16) passed the 10-letter GENSETTEXT compare far above and got
                // past that test only through its boundary test on T.
                charPos += 16;
                token = 10283;
                return token;
            }
            // GENGETTEXTTIMERA
            if ( currentLine.regionMatches( true, charPos, "GENGETTEXTTIMERA", 0, 16) && !isIdentifierChar3( charAtSafe(charPos + 16) ) )
            {
                // GENGETTEXTTIMERA (16) is a prefix of the MS (18), FADE (20) and GROW (20) forms,
                // in the same pattern as the sprite timers, at lengths 2 shorter than the sprite
                // forms.
                charPos += 16;
                token = 20224;
                return token;
            }
            // GENGETTEXTTIMERAMS
            if ( currentLine.regionMatches( true, charPos, "GENGETTEXTTIMERAMS", 0, 18) && !isIdentifierChar3( charAtSafe(charPos + 18) ) )
            {
                charPos += 18;
                token = 20225;
                return token;
            }
            // GENGETTEXTTIMERAFADE
            if ( currentLine.regionMatches( true, charPos, "GENGETTEXTTIMERAFADE", 0, 20) && !isIdentifierChar3( charAtSafe(charPos + 20) ) )
            {
                charPos += 20;
                token = 20226;
                return token;
            }
            // GENGETTEXTTIMERAGROW
            if ( currentLine.regionMatches( true, charPos, "GENGETTEXTTIMERAGROW", 0, 20) && !isIdentifierChar3( charAtSafe(charPos + 20) ) )
            {
                charPos += 20;
                token = 20227;
                return token;
            }
            // GENSETTEXTTIMERB
            if ( currentLine.regionMatches( true, charPos, "GENSETTEXTTIMERB", 0, 16) && !isIdentifierChar3( charAtSafe(charPos + 16) ) )
            {
                charPos += 16;
                token = 10284;
                return token;
            }
            // GENGETTEXTTIMERB
            if ( currentLine.regionMatches( true, charPos, "GENGETTEXTTIMERB", 0, 16) && !isIdentifierChar3( charAtSafe(charPos + 16) ) )
            {
                // GENGETTEXTTIMERB starts its four-name group, which repeats the TIMERA lengths
                // 16, 18, 20 and 20 with B in place of A.
                charPos += 16;
                token = 20230;
                return token;
            }
            // GENGETTEXTTIMERBMS
            if ( currentLine.regionMatches( true, charPos, "GENGETTEXTTIMERBMS", 0, 18) && !isIdentifierChar3( charAtSafe(charPos + 18) ) )
            {
                charPos += 18;
                token = 20231;
                return token;
            }
            // GENGETTEXTTIMERBFADE
            if ( currentLine.regionMatches( true, charPos, "GENGETTEXTTIMERBFADE", 0, 20) && !isIdentifierChar3( charAtSafe(charPos + 20) ) )
            {
                charPos += 20;
                token = 20232;
                return token;
            }
            // GENGETTEXTTIMERBGROW
            if ( currentLine.regionMatches( true, charPos, "GENGETTEXTTIMERBGROW", 0, 20) && !isIdentifierChar3( charAtSafe(charPos + 20) ) )
            {
                charPos += 20;
                token = 20233;
                return token;
            }
            // GENSPINTEXT
            if ( currentLine.regionMatches( true, charPos, "GENSPINTEXT", 0, 11) && !isIdentifierChar3( charAtSafe(charPos + 11) ) )
            {
                // GENSPINTEXT, GENFADETEXT and GENGROWTEXT are all 11 letters. Their codes run
                // 10287, 10285, 10286, out of step with the order of the tests.
                charPos += 11;
                token = 10287;
                return token;
            }
            // GENFADETEXT
            if ( currentLine.regionMatches( true, charPos, "GENFADETEXT", 0, 11) && !isIdentifierChar3( charAtSafe(charPos + 11) ) )
            {
                charPos += 11;
                token = 10285;
                return token;
            }
            // GENGROWTEXT
            if ( currentLine.regionMatches( true, charPos, "GENGROWTEXT", 0, 11) && !isIdentifierChar3( charAtSafe(charPos + 11) ) )
            {
                charPos += 11;
                token = 10286;
                return token;
            }
            // GENBACKGROUND
            if ( currentLine.regionMatches( true, charPos, "GENBACKGROUND", 0, 13) && !isIdentifierChar3( charAtSafe(charPos + 13) ) )
            {
                // GENBACKGROUND (13) differs from GENSETBACKGROUND and GENGETBACKGROUND at the
                // fourth letter, so it never takes their text.
                charPos += 13;
                token = 50028;
                return token;
            }
            // GENSETBACKGROUND
            if ( currentLine.regionMatches( true, charPos, "GENSETBACKGROUND", 0, 16) && !isIdentifierChar3( charAtSafe(charPos + 16) ) )
            {
                // GENSETBACKGROUND (16) is a prefix of every GENSETBACKGROUND name below. Each of
                // those reaches its own test only after this one is turned away by the boundary
                // test at charPos+16.
                charPos += 16;
                token = 10289;
                return token;
            }
            // GENGETBACKGROUND
            if ( currentLine.regionMatches( true, charPos, "GENGETBACKGROUND", 0, 16) && !isIdentifierChar3( charAtSafe(charPos + 16) ) )
            {
                // GENGETBACKGROUND (16) plays the same prefix role for the getter names. For
                // "GENGETBACKGROUNDSCROLLX" this test matches and sees S at charPos+16. If
                // isIdentifierChar3 accepts S, the text goes on; the SCROLLX test returns 20236
                // with charPos advanced by 23.
                charPos += 16;
                token = 50029;
                return token;
            }
            // GENGETPARALLAXLAYER
            if ( currentLine.regionMatches( true, charPos, "GENGETPARALLAXLAYER", 0, 19) && !isIdentifierChar3( charAtSafe(charPos + 19) ) )
            {
                // GENGETPARALLAXLAYER and GENSETPARALLAXLAYER are both 19 letters and differ at
                // the fourth.
                charPos += 19;
                token = 50030;
                return token;
            }
            // GENSETBACKGROUNDSCROLL
            if ( currentLine.regionMatches( true, charPos, "GENSETBACKGROUNDSCROLL", 0, 22) && !isIdentifierChar3( charAtSafe(charPos + 22) ) )
            {
                charPos += 22;
                token = 10290;
                return token;
            }
            // GENGETBACKGROUNDSCROLLX
            if ( currentLine.regionMatches( true, charPos, "GENGETBACKGROUNDSCROLLX", 0, 23) && !isIdentifierChar3( charAtSafe(charPos + 23) ) )
            {
                charPos += 23;
                token = 20236;
                return token;
            }
            // GENGETBACKGROUNDSCROLLY
            if ( currentLine.regionMatches( true, charPos, "GENGETBACKGROUNDSCROLLY", 0, 23) && !isIdentifierChar3( charAtSafe(charPos + 23) ) )
            {
                charPos += 23;
                token = 20237;
                return token;
            }
            // GENSETBACKGROUNDSCALE
            if ( currentLine.regionMatches( true, charPos, "GENSETBACKGROUNDSCALE", 0, 21) && !isIdentifierChar3( charAtSafe(charPos + 21) ) )
            {
                // GENSETBACKGROUNDSCALE (21) and GENSETBACKGROUNDROTPIVOT (24) differ at the
                // seventeenth letter (S against R), once the shared GENSETBACKGROUND is past.
                charPos += 21;
                token = 10301;
                return token;
            }
            // GENSETBACKGROUNDROTPIVOT
            if ( currentLine.regionMatches( true, charPos, "GENSETBACKGROUNDROTPIVOT", 0, 24) && !isIdentifierChar3( charAtSafe(charPos + 24) ) )
            {
                charPos += 24;
                token = 10302;
                return token;
            }
            // GENGETBACKGROUNDSCALEX
            if ( currentLine.regionMatches( true, charPos, "GENGETBACKGROUNDSCALEX", 0, 22) && !isIdentifierChar3( charAtSafe(charPos + 22) ) )
            {
                charPos += 22;
                token = 20244;
                return token;
            }
            // GENGETBACKGROUNDSCALEY
            if ( currentLine.regionMatches( true, charPos, "GENGETBACKGROUNDSCALEY", 0, 22) && !isIdentifierChar3( charAtSafe(charPos + 22) ) )
            {
                charPos += 22;
                token = 20245;
                return token;
            }
            // GENGETBACKGROUNDROTPIVOTX
            if ( currentLine.regionMatches( true, charPos, "GENGETBACKGROUNDROTPIVOTX", 0, 25) && !isIdentifierChar3( charAtSafe(charPos + 25) ) )
            {
                // GENGETBACKGROUNDROTPIVOTX and GENGETBACKGROUNDROTPIVOTY are 25 letters each and
                // differ only at the last letter. Text that stops at ROTPIVOT, or goes on with
                // another letter, fails both and ends at 999.
                charPos += 25;
                token = 20249;
                return token;
            }
            // GENGETBACKGROUNDROTPIVOTY
            if ( currentLine.regionMatches( true, charPos, "GENGETBACKGROUNDROTPIVOTY", 0, 25) && !isIdentifierChar3( charAtSafe(charPos + 25) ) )
            {
                charPos += 25;
                token = 20250;
                return token;
            }
            // GENSETPARALLAXLAYER
            if ( currentLine.regionMatches( true, charPos, "GENSETPARALLAXLAYER", 0, 19) && !isIdentifierChar3( charAtSafe(charPos + 19) ) )
            {
                charPos += 19;
                token = 10291;
                return token;
            }
            // GENGETBACKGROUNDRED
            if ( currentLine.regionMatches( true, charPos, "GENGETBACKGROUNDRED", 0, 19) && !isIdentifierChar3( charAtSafe(charPos + 19) ) )
            {
                // The background colour getters follow the sprite pattern: RED 19, GREEN 21, BLUE
                // 20, ALPHA 21.
                charPos += 19;
                token = 20238;
                return token;
            }
            // GENGETBACKGROUNDGREEN
            if ( currentLine.regionMatches( true, charPos, "GENGETBACKGROUNDGREEN", 0, 21) && !isIdentifierChar3( charAtSafe(charPos + 21) ) )
            {
                charPos += 21;
                token = 20239;
                return token;
            }
            // GENGETBACKGROUNDBLUE
            if ( currentLine.regionMatches( true, charPos, "GENGETBACKGROUNDBLUE", 0, 20) && !isIdentifierChar3( charAtSafe(charPos + 20) ) )
            {
                charPos += 20;
                token = 20240;
                return token;
            }
            // GENGETBACKGROUNDALPHA
            if ( currentLine.regionMatches( true, charPos, "GENGETBACKGROUNDALPHA", 0, 21) && !isIdentifierChar3( charAtSafe(charPos + 21) ) )
            {
                charPos += 21;
                token = 20241;
                return token;
            }
            // GENSETBACKGROUNDCOLOR
            if ( currentLine.regionMatches( true, charPos, "GENSETBACKGROUNDCOLOR", 0, 21) && !isIdentifierChar3( charAtSafe(charPos + 21) ) )
            {
                // GENSETBACKGROUNDCOLOR returns 10188, next to GAMEENGINE's 10186 and
                // GENSPLASHSCREEN's 10187, while the channel setters just below return 10297 to
                // 10300. The code never depends on where a test sits in the chain.
                charPos += 21;
                token = 10188;
                return token;
            }
            // GENSETBACKGROUNDRED
            if ( currentLine.regionMatches( true, charPos, "GENSETBACKGROUNDRED", 0, 19) && !isIdentifierChar3( charAtSafe(charPos + 19) ) )
            {
                charPos += 19;
                token = 10297;
                return token;
            }
            // GENSETBACKGROUNDGREEN
            if ( currentLine.regionMatches( true, charPos, "GENSETBACKGROUNDGREEN", 0, 21) && !isIdentifierChar3( charAtSafe(charPos + 21) ) )
            {
                charPos += 21;
                token = 10298;
                return token;
            }
            // GENSETBACKGROUNDBLUE
            if ( currentLine.regionMatches( true, charPos, "GENSETBACKGROUNDBLUE", 0, 20) && !isIdentifierChar3( charAtSafe(charPos + 20) ) )
            {
                charPos += 20;
                token = 10299;
                return token;
            }
            // GENSETBACKGROUNDALPHA
            if ( currentLine.regionMatches( true, charPos, "GENSETBACKGROUNDALPHA", 0, 21) && !isIdentifierChar3( charAtSafe(charPos + 21) ) )
            {
                charPos += 21;
                token = 10300;
                return token;
            }
            // GENGETBACKGROUNDTYPE
            if ( currentLine.regionMatches( true, charPos, "GENGETBACKGROUNDTYPE", 0, 20) && !isIdentifierChar3( charAtSafe(charPos + 20) ) )
            {
                // GENGETBACKGROUNDTYPE, WIDTH, HEIGHT and ROTATION differ from the seventeenth
                // letter on. Their lengths are 20, 21, 22 and 24.
                charPos += 20;
                token = 20246;
                return token;
            }
            // GENGETBACKGROUNDWIDTH
            if ( currentLine.regionMatches( true, charPos, "GENGETBACKGROUNDWIDTH", 0, 21) && !isIdentifierChar3( charAtSafe(charPos + 21) ) )
            {
                charPos += 21;
                token = 20247;
                return token;
            }
            // GENGETBACKGROUNDHEIGHT
            if ( currentLine.regionMatches( true, charPos, "GENGETBACKGROUNDHEIGHT", 0, 22) && !isIdentifierChar3( charAtSafe(charPos + 22) ) )
            {
                charPos += 22;
                token = 20248;
                return token;
            }
            // GENGETBACKGROUNDROTATION
            if ( currentLine.regionMatches( true, charPos, "GENGETBACKGROUNDROTATION", 0, 24) && !isIdentifierChar3( charAtSafe(charPos + 24) ) )
            {
                charPos += 24;
                token = 20251;
                return token;
            }
            // GENROTATEBACKGROUNDTO
            if ( currentLine.regionMatches( true, charPos, "GENROTATEBACKGROUNDTO", 0, 21) && !isIdentifierChar3( charAtSafe(charPos + 21) ) )
            {
                // GENROTATEBACKGROUNDTO (21) is tried before GENROTATEBACKGROUND (19), matching
                // the text pair. Plain "GENROTATEBACKGROUND" fails this compare at the twentieth
                // character, or because the region runs past the line's end.
                charPos += 21;
                token = 10303;
                return token;
            }
            // GENROTATEBACKGROUND
            if ( currentLine.regionMatches( true, charPos, "GENROTATEBACKGROUND", 0, 19) && !isIdentifierChar3( charAtSafe(charPos + 19) ) )
            {
                charPos += 19;
                token = 10304;
                return token;
            }
            // GENSETBACKGROUNDVISIBLE
            if ( currentLine.regionMatches( true, charPos, "GENSETBACKGROUNDVISIBLE", 0, 23) && !isIdentifierChar3( charAtSafe(charPos + 23) ) )
            {
                charPos += 23;
                token = 10305;
                return token;
            }
            // GENSETBACKGROUNDTIMERA
            if ( currentLine.regionMatches( true, charPos, "GENSETBACKGROUNDTIMERA", 0, 22) && !isIdentifierChar3( charAtSafe(charPos + 22) ) )
            {
                // GENSETBACKGROUNDTIMERA is 22 letters. It gets past the 16-letter
                // GENSETBACKGROUND test above only through that test's boundary check on T.
                charPos += 22;
                token = 10306;
                return token;
            }
            // GENGETBACKGROUNDTIMERA
            if ( currentLine.regionMatches( true, charPos, "GENGETBACKGROUNDTIMERA", 0, 22) && !isIdentifierChar3( charAtSafe(charPos + 22) ) )
            {
                charPos += 22;
                token = 20253;
                return token;
            }
            // GENGETBACKGROUNDTIMERAMS
            if ( currentLine.regionMatches( true, charPos, "GENGETBACKGROUNDTIMERAMS", 0, 24) && !isIdentifierChar3( charAtSafe(charPos + 24) ) )
            {
                charPos += 24;
                token = 20254;
                return token;
            }
            // GENGETBACKGROUNDTIMERAFADE
            if ( currentLine.regionMatches( true, charPos, "GENGETBACKGROUNDTIMERAFADE", 0, 26) && !isIdentifierChar3( charAtSafe(charPos + 26) ) )
            {
                // GENGETBACKGROUNDTIMERAFADE and GENGETBACKGROUNDTIMERAGROW are 26 letters and
                // differ at the 23rd (F against G). Both sit behind the 22-letter
                // GENGETBACKGROUNDTIMERA test, which they pass only through its boundary test.
                charPos += 26;
                token = 20255;
                return token;
            }
            // GENGETBACKGROUNDTIMERAGROW
            if ( currentLine.regionMatches( true, charPos, "GENGETBACKGROUNDTIMERAGROW", 0, 26) && !isIdentifierChar3( charAtSafe(charPos + 26) ) )
            {
                charPos += 26;
                token = 20256;
                return token;
            }
            // GENSETBACKGROUNDTIMERB
            if ( currentLine.regionMatches( true, charPos, "GENSETBACKGROUNDTIMERB", 0, 22) && !isIdentifierChar3( charAtSafe(charPos + 22) ) )
            {
                charPos += 22;
                token = 10307;
                return token;
            }
            // GENGETBACKGROUNDTIMERB
            if ( currentLine.regionMatches( true, charPos, "GENGETBACKGROUNDTIMERB", 0, 22) && !isIdentifierChar3( charAtSafe(charPos + 22) ) )
            {
                charPos += 22;
                token = 20259;
                return token;
            }
            // GENGETBACKGROUNDTIMERBMS
            if ( currentLine.regionMatches( true, charPos, "GENGETBACKGROUNDTIMERBMS", 0, 24) && !isIdentifierChar3( charAtSafe(charPos + 24) ) )
            {
                charPos += 24;
                token = 20260;
                return token;
            }
            // GENGETBACKGROUNDTIMERBFADE
            if ( currentLine.regionMatches( true, charPos, "GENGETBACKGROUNDTIMERBFADE", 0, 26) && !isIdentifierChar3( charAtSafe(charPos + 26) ) )
            {
                charPos += 26;
                token = 20261;
                return token;
            }
            // GENGETBACKGROUNDTIMERBGROW
            if ( currentLine.regionMatches( true, charPos, "GENGETBACKGROUNDTIMERBGROW", 0, 26) && !isIdentifierChar3( charAtSafe(charPos + 26) ) )
            {
                charPos += 26;
                // This is the last test inside the GEN block. If it fails, control leaves the
                // block and goes through the remaining checks, which cannot match text that starts
                // with GEN, and reaches 999.
                token = 20262;
                return token;
            }
        }
        // GRAPHICS
        if ( currentLine.regionMatches( true, charPos, "GRAPHICS", 0, 8) && !isIdentifierChar3( charAtSafe(charPos + 8) ) )
        {
            // The tests from here on run both when the GEN guard failed and when it passed with no
            // match. GRAPHICS, GRAPHAREA and GRAPHXY share GRAPH and differ at the sixth letter,
            // so each accepts only its own name.
            charPos += 8;
            token = 10127;
            return token;
        }
        // GRAPHAREA
        if ( currentLine.regionMatches( true, charPos, "GRAPHAREA", 0, 9) && !isIdentifierChar3( charAtSafe(charPos + 9) ) )
        {
            charPos += 9;
            token = 10142;
            return token;
        }
        // GETGRAPHAREA
        if ( currentLine.regionMatches( true, charPos, "GETGRAPHAREA", 0, 12) && !isIdentifierChar3( charAtSafe(charPos + 12) ) )
        {
            // GETGRAPHAREA starts with GET but is tested here, before and outside the GET block.
            // Its text is taken here, so it never reaches the bare GET test inside that block.
            charPos += 12;
            token = 40008;
            return token;
        }
        // GRID
        if ( currentLine.regionMatches( true, charPos, "GRID", 0, 4) && !isIdentifierChar3( charAtSafe(charPos + 4) ) )
        {
            // GRID is 4 letters, so the boundary test does most of the work: "GRIDS" matches these
            // four letters and is turned away only if isIdentifierChar3 accepts S.
            charPos += 4;
            token = 10143;
            return token;
        }
        // GRAPHXY
        if ( currentLine.regionMatches( true, charPos, "GRAPHXY", 0, 7) && !isIdentifierChar3( charAtSafe(charPos + 7) ) )
        {
            charPos += 7;
            token = 10144;
            return token;
        }
        // GPS
        if ( currentLine.regionMatches( true, charPos, "GPS", 0, 3) && !isIdentifierChar3( charAtSafe(charPos + 3) ) )
        {
            // GPS is 3 letters. Names such as GETGPSSTATUS contain GPS but start with GET, so at a
            // given charPos they never match here; only text that starts with GPS reaches this
            // compare.
            charPos += 3;
            token = 10148;
            return token;
        }
        // GLOBAL
        if ( currentLine.regionMatches( true, charPos, "GLOBAL", 0, 6) && !isIdentifierChar3( charAtSafe(charPos + 6) ) )
        {
            charPos += 6;
            token = 10151;
            return token;
        }
        // GET...
        if ( currentLine.regionMatches( true, charPos, "GET", 0, 3) )   {
            // GET
            if ( currentLine.regionMatches( true, charPos, "GET", 0, 3) && !isIdentifierChar3( charAtSafe(charPos + 3) ) )
            {
                // The guard above admits any text that starts with GET, in any letter case. This
                // first inner test takes bare GET. For "GETPIXEL" it matches three letters and
                // sees P at charPos+3; when isIdentifierChar3 accepts P, the text goes on to the
                // specific tests below. Without this boundary test, bare GET would take every GET
                // name.
                charPos += 3;
                token = 10174;
                return token;
            }
            // GETPIXEL
            if ( currentLine.regionMatches( true, charPos, "GETPIXEL", 0, 8) && !isIdentifierChar3( charAtSafe(charPos + 8) ) )
            {
                // GETPIXEL (8) comes before GETPIXELRGBA (12). "GETPIXELRGBA" passes this compare
                // and sees R at charPos+8, then fails the GETBITMAPPIXEL compare at the fourth
                // letter, and is taken by the 12-letter test.
                charPos += 8;
                token = 40009;
                return token;
            }
            // GETBITMAPPIXEL
            if ( currentLine.regionMatches( true, charPos, "GETBITMAPPIXEL", 0, 14) && !isIdentifierChar3( charAtSafe(charPos + 14) ) )
            {
                // GETBITMAPPIXEL (14) and GETBITMAPPIXELRGBA (18) follow the same prefix pattern
                // as GETPIXEL, with BITMAP inserted after GET.
                charPos += 14;
                token = 40010;
                return token;
            }
            // GETPIXELRGBA
            if ( currentLine.regionMatches( true, charPos, "GETPIXELRGBA", 0, 12) && !isIdentifierChar3( charAtSafe(charPos + 12) ) )
            {
                charPos += 12;
                token = 40011;
                return token;
            }
            // GETBITMAPPIXELRGBA
            if ( currentLine.regionMatches( true, charPos, "GETBITMAPPIXELRGBA", 0, 18) && !isIdentifierChar3( charAtSafe(charPos + 18) ) )
            {
                charPos += 18;
                token = 40012;
                return token;
            }
            // GETDIM
            if ( currentLine.regionMatches( true, charPos, "GETDIM", 0, 6) && !isIdentifierChar3( charAtSafe(charPos + 6) ) )
            {
                // GETDIM is 6 letters, one of the shortest GET names. Longer words that start with
                // it are kept out only by the boundary test at charPos+6.
                charPos += 6;
                token = 40000;
                return token;
            }
            // GETFREEMEM
            if ( currentLine.regionMatches( true, charPos, "GETFREEMEM", 0, 10) && !isIdentifierChar3( charAtSafe(charPos + 10) ) )
            {
                charPos += 10;
                token = 20033;
                return token;
            }
            // GETSENSORS
            if ( currentLine.regionMatches( true, charPos, "GETSENSORS", 0, 10) && !isIdentifierChar3( charAtSafe(charPos + 10) ) )
            {
                // GETSENSORS returns 45002, the only code in the 45000s in this chain. As
                // elsewhere, the value has no tie to the test's place in the chain.
                charPos += 10;
                token = 45002;
                return token;
            }
            // GETACCELEROMETER
            if ( currentLine.regionMatches( true, charPos, "GETACCELEROMETER", 0, 16) && !isIdentifierChar3( charAtSafe(charPos + 16) ) )
            {
                // The sensor getters (GETACCELEROMETER 16, GETGYROSCOPE 12, GETLIGHT 8,
                // GETMAGNETICFIELD 16, GETORIENTATION 14) share only GET. Each is separated from
                // the others by its fourth letter or soon after.
                charPos += 16;
                token = 40004;
                return token;
            }
            // GETGYROSCOPE
            if ( currentLine.regionMatches( true, charPos, "GETGYROSCOPE", 0, 12) && !isIdentifierChar3( charAtSafe(charPos + 12) ) )
            {
                charPos += 12;
                token = 40005;
                return token;
            }
            // GETLIGHT
            if ( currentLine.regionMatches( true, charPos, "GETLIGHT", 0, 8) && !isIdentifierChar3( charAtSafe(charPos + 8) ) )
            {
                charPos += 8;
                token = 20095;
                return token;
            }
            // GETMAGNETICFIELD
            if ( currentLine.regionMatches( true, charPos, "GETMAGNETICFIELD", 0, 16) && !isIdentifierChar3( charAtSafe(charPos + 16) ) )
            {
                charPos += 16;
                token = 40006;
                return token;
            }
            // GETORIENTATION
            if ( currentLine.regionMatches( true, charPos, "GETORIENTATION", 0, 14) && !isIdentifierChar3( charAtSafe(charPos + 14) ) )
            {
                charPos += 14;
                token = 40007;
                return token;
            }
            // GETPRESSURE
            if ( currentLine.regionMatches( true, charPos, "GETPRESSURE", 0, 11) && !isIdentifierChar3( charAtSafe(charPos + 11) ) )
            {
                charPos += 11;
                token = 20096;
                return token;
            }
            // GETPROXIMITY
            if ( currentLine.regionMatches( true, charPos, "GETPROXIMITY", 0, 12) && !isIdentifierChar3( charAtSafe(charPos + 12) ) )
            {
                charPos += 12;
                token = 20097;
                return token;
            }
            // GETTEMPERATURE
            if ( currentLine.regionMatches( true, charPos, "GETTEMPERATURE", 0, 14) && !isIdentifierChar3( charAtSafe(charPos + 14) ) )
            {
                charPos += 14;
                token = 20098;
                return token;
            }
            // GETGPSPROVIDER$
            if ( currentLine.regionMatches( true, charPos, "GETGPSPROVIDER$", 0, 15) )
            {
                // Like GENGETTEXT$, this test has no boundary check. The $ ends the name inside
                // the compared region, so what follows it on the line is left for the caller, with
                // charPos advanced by 15.
                charPos += 15;
                token = 30059;
                return token;
            }
            // GETGPSACCURACY
            if ( currentLine.regionMatches( true, charPos, "GETGPSACCURACY", 0, 14) && !isIdentifierChar3( charAtSafe(charPos + 14) ) )
            {
                // GETGPSACCURACY, GETGPSSTATUS and GETGPSTIME share GETGPS and differ at the
                // seventh letter. The $ form above also differs there (P), so no two of these can
                // take the same text.
                charPos += 14;
                token = 20099;
                return token;
            }
            // GETGPSSTATUS
            if ( currentLine.regionMatches( true, charPos, "GETGPSSTATUS", 0, 12) && !isIdentifierChar3( charAtSafe(charPos + 12) ) )
            {
                charPos += 12;
                token = 20100;
                return token;
            }
            // GETGPSTIME
            if ( currentLine.regionMatches( true, charPos, "GETGPSTIME", 0, 10) && !isIdentifierChar3( charAtSafe(charPos + 10) ) )
            {
                charPos += 10;
                token = 20101;
                return token;
            }
            // GETALTITUDE
            if ( currentLine.regionMatches( true, charPos, "GETALTITUDE", 0, 11) && !isIdentifierChar3( charAtSafe(charPos + 11) ) )
            {
                // The location getters GETALTITUDE, GETBEARING, GETLATITUDE, GETLONGITUDE and
                // GETSPEED differ at the fourth or fifth letter, so their order is free.
                charPos += 11;
                token = 20102;
                return token;
            }
            // GETBEARING
            if ( currentLine.regionMatches( true, charPos, "GETBEARING", 0, 10) && !isIdentifierChar3( charAtSafe(charPos + 10) ) )
            {
                charPos += 10;
                token = 20103;
                return token;
            }
            // GETLATITUDE
            if ( currentLine.regionMatches( true, charPos, "GETLATITUDE", 0, 11) && !isIdentifierChar3( charAtSafe(charPos + 11) ) )
            {
                charPos += 11;
                token = 20104;
                return token;
            }
            // GETLONGITUDE
            if ( currentLine.regionMatches( true, charPos, "GETLONGITUDE", 0, 12) && !isIdentifierChar3( charAtSafe(charPos + 12) ) )
            {
                charPos += 12;
                token = 20105;
                return token;
            }
            // GETSPEED
            if ( currentLine.regionMatches( true, charPos, "GETSPEED", 0, 8) && !isIdentifierChar3( charAtSafe(charPos + 8) ) )
            {
                charPos += 8;
                token = 20106;
                return token;
            }
            // GETAUDIODURATION
            if ( currentLine.regionMatches( true, charPos, "GETAUDIODURATION", 0, 16) && !isIdentifierChar3( charAtSafe(charPos + 16) ) )
            {
                // The audio and video getters are all 16 letters. Pairs differ at the fourth
                // letter (A against V) or the ninth (D against P).
                charPos += 16;
                token = 20042;
                return token;
            }
            // GETAUDIOPOSITION
            if ( currentLine.regionMatches( true, charPos, "GETAUDIOPOSITION", 0, 16) && !isIdentifierChar3( charAtSafe(charPos + 16) ) )
            {
                charPos += 16;
                token = 20043;
                return token;
            }
            // GETVIDEODURATION
            if ( currentLine.regionMatches( true, charPos, "GETVIDEODURATION", 0, 16) && !isIdentifierChar3( charAtSafe(charPos + 16) ) )
            {
                charPos += 16;
                token = 20044;
                return token;
            }
            // GETVIDEOPOSITION
            if ( currentLine.regionMatches( true, charPos, "GETVIDEOPOSITION", 0, 16) && !isIdentifierChar3( charAtSafe(charPos + 16) ) )
            {
                charPos += 16;
                token = 20045;
                return token;
            }
            // GETBITMAPWIDTH
            if ( currentLine.regionMatches( true, charPos, "GETBITMAPWIDTH", 0, 14) && !isIdentifierChar3( charAtSafe(charPos + 14) ) )
            {
                // GETBITMAPWIDTH (14) and GETBITMAPHEIGHT (15) differ from GETBITMAPPIXEL at the
                // tenth letter, so the bitmap size and pixel names never take each other's text.
                charPos += 14;
                token = 20046;
                return token;
            }
            // GETBITMAPHEIGHT
            if ( currentLine.regionMatches( true, charPos, "GETBITMAPHEIGHT", 0, 15) && !isIdentifierChar3( charAtSafe(charPos + 15) ) )
            {
                charPos += 15;
                token = 20047;
                return token;
            }
            // GETTEXTWIDTH
            if ( currentLine.regionMatches( true, charPos, "GETTEXTWIDTH", 0, 12) && !isIdentifierChar3( charAtSafe(charPos + 12) ) )
            {
                // GETTEXTWIDTH and GETTEXTHEIGHT start with GET, not GEN, so they differ at the
                // third letter from GENGETTEXTWIDTH and GENGETTEXTHEIGHT in the GEN block.
                charPos += 12;
                token = 20048;
                return token;
            }
            // GETTEXTHEIGHT
            if ( currentLine.regionMatches( true, charPos, "GETTEXTHEIGHT", 0, 13) && !isIdentifierChar3( charAtSafe(charPos + 13) ) )
            {
                charPos += 13;
                token = 20049;
                return token;
            }
            // GETCLIPBOARD$
            if ( currentLine.regionMatches( true, charPos, "GETCLIPBOARD$", 0, 13) )
            {
                // GETCLIPBOARD$ is the third name tested without a boundary check. Text right
                // after the $ is left for the caller to scan from the new charPos.
                charPos += 13;
                token = 30060;
                return token;
            }
            // GETBATTERYSTATUS
            if ( currentLine.regionMatches( true, charPos, "GETBATTERYSTATUS", 0, 16) && !isIdentifierChar3( charAtSafe(charPos + 16) ) )
            {
                // The battery getters share GETBATTERY (10 letters) and differ at the eleventh.
                // Their lengths are STATUS 16, LEVEL 15, SCALE 15, TEMP 14 and VOLTS 15.
                charPos += 16;
                token = 20107;
                return token;
            }
            // GETBATTERYLEVEL
            if ( currentLine.regionMatches( true, charPos, "GETBATTERYLEVEL", 0, 15) && !isIdentifierChar3( charAtSafe(charPos + 15) ) )
            {
                charPos += 15;
                token = 20108;
                return token;
            }
            // GETBATTERYSCALE
            if ( currentLine.regionMatches( true, charPos, "GETBATTERYSCALE", 0, 15) && !isIdentifierChar3( charAtSafe(charPos + 15) ) )
            {
                charPos += 15;
                token = 20109;
                return token;
            }
            // GETBATTERYTEMP
            if ( currentLine.regionMatches( true, charPos, "GETBATTERYTEMP", 0, 14) && !isIdentifierChar3( charAtSafe(charPos + 14) ) )
            {
                charPos += 14;
                token = 20110;
                return token;
            }
            // GETBATTERYVOLTS
            if ( currentLine.regionMatches( true, charPos, "GETBATTERYVOLTS", 0, 15) && !isIdentifierChar3( charAtSafe(charPos + 15) ) )
            {
                charPos += 15;
                token = 20111;
                return token;
            }
            // GETFILETIME
            if ( currentLine.regionMatches( true, charPos, "GETFILETIME", 0, 11) && !isIdentifierChar3( charAtSafe(charPos + 11) ) )
            {
                // GETFILETIME and GETFILESIZE are both 11 letters and differ at the eighth. The
                // codes run backwards to the test order: 20113 and then 20112.
                charPos += 11;
                token = 20113;
                return token;
            }
            // GETFILESIZE
            if ( currentLine.regionMatches( true, charPos, "GETFILESIZE", 0, 11) && !isIdentifierChar3( charAtSafe(charPos + 11) ) )
            {
                charPos += 11;
                token = 20112;
                return token;
            }
            // GETSIZE
            if ( currentLine.regionMatches( true, charPos, "GETSIZE", 0, 7) && !isIdentifierChar3( charAtSafe(charPos + 7) ) )
            {
                // GETSIZE and GETTYPE are 7 letters. GETOBJTYPE differs from GETTYPE at the fourth
                // letter, so neither name is a prefix of the other.
                charPos += 7;
                token = 20134;
                return token;
            }
            // GETTYPE
            if ( currentLine.regionMatches( true, charPos, "GETTYPE", 0, 7) && !isIdentifierChar3( charAtSafe(charPos + 7) ) )
            {
                charPos += 7;
                token = 20135;
                return token;
            }
            // GETOBJTYPE
            if ( currentLine.regionMatches( true, charPos, "GETOBJTYPE", 0, 10) && !isIdentifierChar3( charAtSafe(charPos + 10) ) )
            {
                charPos += 10;
                token = 20136;
                return token;
            }
        }
        // Reached only when no test returned, including when the GEN or GET guard matched but none
        // of its inner names did. charPos still holds its value on entry. 999 is below every code
        // returned above, the smallest being 10010, so a caller can tell a miss from a hit.
        token = 999;
        return token;
    }
}
