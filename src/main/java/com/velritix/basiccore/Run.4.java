/*
 * Runs statements of an interpreted, line-based program whose state is held in static fields:
 * lineIndex picks the current line, charPos the read position in it, and currentToken the token
 * last read. Each parse method consumes its keyword with expect, reads operands through
 * parseComparison, evalString and parseVariableRef, and reports problems through setError. Each
 * returns a code: -4 after an error, -2 to carry on, -3 once an input, touch or wait request is
 * set up, or a non-negative line index to jump to. Block statements find their partner line by
 * scanning forward with advanceLine and nextChar, recursing on nested openers. FOR and DO frames
 * live in memory.scope. The class also implements the sensor, location, speech and click
 * listener interfaces, whose state is kept in the static fields below.
 */
package com.velritix.basiccore;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.PowerManager;
import android.os.Vibrator;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.Toast;
import java.util.List;
import java.util.Locale;

public class Run extends Activity implements SensorEventListener, LocationListener,
        TextToSpeech.OnInitListener, View.OnClickListener {

    private static PowerManager.WakeLock cpuWakeLock;
    private static PowerManager.WakeLock cpuWakeLock2;
    private static SensorManager sensorManager;
    private static List sensorList;
    static Context context;
    private static String sourceText = null;
    private static int lineCount = 0;
    /**
     * Together, lineIndex, charPos and currentToken form the read cursor; the lookahead code saves
     * and restores charPos and currentToken together so that a failed guess leaves the cursor
     * unchanged.
     */
    private static int lineIndex = 0;
    private static int charPos = 0;
    private static int currentToken = 0;
    static BluetoothConnection[] statements;
    static VariableAccessor buttonLabels = null;
    static VariableAccessor currentTask = null;
    static boolean busyFlag = false;
    static boolean isRunning = false;
    private static VariableAccessor inputCallback = null;
    private static VariableAccessor outputCallback = null;
    private static VariableAccessor leftTask = null;
    private static VariableAccessor loadCallback = null;
    static VariableAccessor activeCallback = null;
    static boolean debugMode = false;
    static long pauseMillis = 0L;

    static VariableStore memory = null;
    static
    float fontSize = 18f;
    /**
     * Fully opaque gray, used as the default for backColor.
     */
    private final static int colorGray = Color.argb(255, 180, 180, 180);
    static int textColor = Run.colorWhite;
    /**
     * Counts block-form IFs that are still open: parseIf raises it, and parseElse and parseEndif
     * lower it, refusing to run when it is zero or less.
     */
    private static int lineNumber = 0;
    /**
     * Raised once each time parseSelectCase starts.
     */
    private static int callDepth = 0;
    /**
     * Records whether parseWakeLock holds a wake lock, so at most one of the two locks is acquired
     * before a release.
     */
    private static boolean paused = false;
    private static Vibrator vibrator = null;
    private static float[] orientationValues = new float[3];
    private static float azimuth = 0.0F;
    private static float pitch = 0.0F;
    private static LocationManager locationManager = null;
    private static boolean gpsEnabled = false;
    private static Location lastLocation = null;

    /**
     * After the condition, a 10001 token means block form: lineNumber is raised, and a false
     * condition scans whole lines until one starts with 10015, 10016 or 10017. A 10016 line
     * re-tests its own condition and either stops the scan or goes on. In single-line form, a true
     * condition dispatches on the token after 1025. A false one ignores the rest of the line by
     * setting 10001 and returning -2.
     */
    private int parseIf() {
        boolean conditionResult;

        expect(10014);
        conditionResult = parseComparison() != 0;
        // The position just after the condition; the default branch below rewinds to it so that
        // runStatement reads the rest of the line.
        int thenPos = charPos;
        expect(1025);
        if (hasError()) return -4;

        if (currentToken == 10001) {
            ++lineNumber;
            while (!conditionResult) {
                while (currentToken != 10015 && currentToken != 10016 && currentToken != 10017) {
                    if (!nextLine()) {
                        setError(R.string.ERR_MISSINGENDIF, null);
                        return -4;
                    }
                    currentToken = nextChar();
                    // A nested 10014 line that passes hasLineContinuation has its whole block
                    // skipped, so the 10015, 10016 or 10017 lines inside it are not taken as this
                    // IF's.
                    if (currentToken == 10014)
                        if (hasLineContinuation())
                            skipToEndif();
                }
                if (currentToken == 10016) {
                    expect(10016);
                    if (!hasLineContinuation()) {
                        setError(R.string.error_syntax_expecting_eol, null);
                        return -4;
                    }

                    // When this re-test is true, the while loop exits and execution carries on in
                    // the lines after this branch; when it is false, the scan resumes.
                    conditionResult = parseComparison() != 0;
                    expect(1025);
                    if (hasError()) return -4;

                } else {
                    break;
                }
            }
        } else if (conditionResult) {
            switch (currentToken) {
                case 1001:
                    return resolveLineTarget();
                case 1002:
                case 1004:
                case 1005:
                case 10000:
                case 10293:
                    return parseAssignment();
                // The saved charPos and token are put back on both paths, so the chosen parser
                // reads the variable from the start.
                case 1003: {
                    // Look ahead: a numeric variable followed by '=' is an assignment, otherwise a line target
                    int savedPos = charPos;
                    int savedToken = currentToken;
                    charAtSafe(charPos++);
                    expect(1003);
                    if (currentToken == 61) {
                        charPos = savedPos;
                        currentToken = savedToken;
                        return parseAssignment();
                    }
                    charPos = savedPos;
                    currentToken = savedToken;
                    return resolveLineTarget();
                }
                // These tokens are rejected after 1025 in single-line form; only the tokens listed
                // above and the runStatement fallback are accepted.
                case 10010:
                case 10014:
                case 10020:
                case 10021:
                case 10022:
                case 10023:
                    setError(R.string.ERR_INVALIDTHENCMD, null);
                    return -4;
                default:
                    charPos = thenPos;
                    return runStatement();
            }
        }
        currentToken = 10001;
        return -2;
    }

    /**
     * Moves line by line until a line starts with 10017 and leaves currentToken as 10001.
     * Recursion on nested 10014 lines consumes each inner 10017 first. Because the inner call also
     * sets currentToken to 10001, the outer loop does not stop on that inner line.
     */
    private void skipToEndif() {
        while (currentToken != 10017) {
            if (!nextLine()) {
                setError(R.string.ERR_MISSINGENDIF, null);
                return;
            }
            currentToken = nextChar();
            if (currentToken == 10014)
                if (hasLineContinuation())
                    skipToEndif();
        }
        currentToken = 10001;
    }

    private int parseElse() {
        expect(10015);

        // An ELSE reached while running a taken branch closes the block: the counter drops and the
        // rest, up to 10017, is skipped.
        if (currentToken == 10001) {
            if (lineNumber <= 0) {
                setError(R.string.ERR_ELSEMISSINGIF, null);
            } else {
                --lineNumber;
                skipToEndif();
                return -2;
            }
        } else {
            setError(R.string.error_syntax_expecting_eol, null);
        }
        return -4;
    }

    private static int parseEndif() {
        expect(10017);

        // Only a bare 10017 at end of line is accepted, and only when an open block IF is counted.
        if (currentToken == 10001) {
            if (lineNumber <= 0) {
                setError(R.string.ERR_ENDIFMISSINGIF, null);
            } else {
                --lineNumber;
                return -2;
            }
        } else {
            setError(R.string.error_syntax_expecting_eol, null);
        }
        return -4;
    }

    /**
     * The selector is evaluated once, as a string when isStringCode accepts the token and as a
     * number otherwise. The method then walks forward to each 10019 line, and the first whose
     * value list matches leaves execution on that line. A 10019 followed by 10015 matches
     * anything. A line starting with 10002 followed by 10018 ends the search with no match.
     * Numbers compare with exact double equality, so a computed 0.30000000000000004 does not match
     * a written 0.3.
     */
    private int parseSelectCase() {
        String select;
        double selectValue;

        expect(10018);
        if (currentToken == 10019) expect(10019);
        ++callDepth;
        if (isStringCode(currentToken)) {
            select = evalString();
            // Only a failed evaluation ends this loop, and the method then returns -4; every match
            // or end returns from inside it.
            while (!hasError()) {
                while (currentToken != 10019) {
                    if (!nextLine()) {
                        setError(R.string.ERR_MISSINGCASE, null);
                        return -4;
                    }
                    currentToken = nextChar();
                    // A nested 10018 line has its whole block passed over, so its 10019 lines are
                    // not tested against this selector.
                    if (currentToken == 10018) {
                        skipSelectCase();
                    } else if (currentToken == 10002) {
                        expect(10002);
                        if (currentToken == 10018) {
                            currentToken = 10001;
                            return -2;
                        }
                    }
                }
                expect(10019);
                if (currentToken == 10015) {
                    expect(10015);
                    return -2;
                }
                if (select.equals(evalString())) {
                    currentToken = 10001;
                    return -2;
                }
                // Further values after a 44 token are tried in order, so a list such as "a", "b"
                // matches either. The first match wins.
                do {
                    if (currentToken == 44) {
                        expect(44);
                        if (select.equals(evalString())) {
                            currentToken = 10001;
                            return -2;
                        }
                    } else {
                        break;
                    }
                } while (true);
            }
        } else {
            selectValue = parseComparison();
            while (!hasError()) {
                while (currentToken != 10019) {
                    if (!nextLine()) {
                        setError(R.string.ERR_MISSINGCASE, null);
                        return -4;
                    }
                    currentToken = nextChar();
                    if (currentToken == 10018) {
                        skipSelectCase();
                    } else if (currentToken == 10002) {
                        expect(10002);
                        if (currentToken == 10018) {
                            currentToken = 10001;
                            return -2;
                        }
                    }
                }
                expect(10019);
                if (currentToken == 10015) {
                    expect(10015);
                    return -2;
                }
                if (selectValue == parseComparison()) {
                    currentToken = 10001;
                    return -2;
                }
                do {
                    if (currentToken == 44) {
                        expect(44);
                        if (selectValue == parseComparison()) {
                            currentToken = 10001;
                            return -2;
                        }
                    } else {
                        break;
                    }
                } while (true);
            }
        }
        return -4;
    }

    /**
     * Consumes lines up to and including the one starting with 10002 followed by 10018, recursing
     * for nested blocks. Running out of lines sets ERR_MISSINGENDSELECT.
     */
    private void skipSelectCase() {
        while (nextLine()) {
            currentToken = nextChar();
            if (currentToken == 10018) {
                skipSelectCase();
            }
            if (currentToken == 10002) {
                expect(10002);
                if (currentToken == 10018) {
                    currentToken = 10001;
                    return;
                }
            }
        }
        setError(R.string.ERR_MISSINGENDSELECT, null);
    }

    /**
     * The loop variable must be of type 1003, and the step defaults to 1.0 when no 1021 clause is
     * given. A loop that would never run is skipped to its matching 10021 line, and that line is
     * checked as its own statement. Otherwise, the variable takes the start value and a frame is
     * pushed whose body starts at lineIndex + 1. A step of 0 never takes the skip path.
     */
    private int parseFor() {
        VariableAccessor forVar;
        double initialValue, finalValue;

        expect(10020);

        forVar = new VariableAccessor();
        if (!parseVariableRef(forVar, true)) {
            return -4;
        }
        if (forVar.value.type != 1003) {
            setError(R.string.ERR_INCORRECTFORVARIABLE, null);
            return -4;
        }
        expect(61);
        initialValue = parseComparison();
        expect(1020);
        finalValue = parseComparison();
        double increment = 1.0;
        if (currentToken == 1021) {
            expect(1021);
            increment = parseComparison();
        }

        // For example, start 5 with limit 1 and step 1 skips, and start 1 with limit 5 and step -1
        // skips. Equal start and limit always run the body once. The variable is left unassigned
        // on this path.
        if ((increment < 0.0 && (initialValue < finalValue)) ||
                (increment > 0.0 && (initialValue > finalValue))) {
            skipToNext();
            // skipToNext stops with lineIndex on the 10021 line, so charPos is reset to re-read
            // that line from its first token.
            charPos = 0;
            currentToken = nextChar();
            if (currentToken == 10021) {
                expect(10021);
                if (currentToken == 1003 || currentToken == 1004) {
                    VariableAccessor nextVar = new VariableAccessor();
                    if (!parseVariableRef(nextVar, true)) {
                        return -4;
                    }
                    if (nextVar.value == null) {
                        setError(R.string.ERR_NEXTNOVARIABLE, null);
                        return -4;
                    }
                    // The variables must share the same value object; an equal name alone is not
                    // enough.
                    if (forVar.value != nextVar.value) {
                        setError(R.string.ERR_NEXTNOVARIABLE, null);
                        return -4;
                    }
                }
                if (currentToken != 10001) {
                    setError(R.string.ERR_NEXTNOVARIABLE, null);
                    return -4;
                }
                return -2;
            } else {
                setError(R.string.ERR_NONEXT, null);
                return -4;
            }
        }
        forVar.setDouble(initialValue);
        // A null scope or a refused push returns -4 without calling setError here.
        if (memory.scope != null && memory.scope.pushCall(forVar, lineIndex + 1, increment, finalValue)) {
            return -2;
        } else {
            return -4;
        }
    }

    /**
     * An optional variable after 10021 must be the same value object as the top frame's variable.
     * The variable is then stepped through roundValue and checked against the limit. A loop that
     * has passed its limit pops its frame and returns -2, so execution goes on after this line;
     * otherwise the frame's body line is returned as the jump target. For example, limit 3 and
     * step 1 with the variable at 3 step it to 4, which is greater than 3, so the loop ends with
     * the variable at 4.
     */
    private int parseNext() {
        VariableAccessor nextVar;

        expect(10021);

        if (!memory.isRootScope()) {
            if (currentToken != 10001) {
                nextVar = new VariableAccessor();
                if (!parseVariableRef(nextVar, true)) {
                    return -4;
                }
                if (nextVar.value == null) {
                    setError(R.string.ERR_NEXTNOVARIABLE, null);
                    return -4;
                }
                ExecContext forLoops = memory.scope;
                if (forLoops == null || forLoops.isCallStackEmpty()
                        || nextVar.value != ((CallFrame) forLoops.callStack.peek()).proc.value) {
                    setError(R.string.ERR_NEXTMISMATCH, null);
                    return -4;
                }
            }

            ExecContext loops = memory.scope;
            if (loops == null || loops.isCallStackEmpty()) {
                return -4;
            }
            loops.currentFrame = (CallFrame) loops.callStack.peek();
            loops.currentProc = loops.currentFrame.proc;
            loops.currentProc.setDouble(roundValue(loops.currentProc.getDouble() + loops.currentFrame.argument1));
            // With a step of 0, neither test can pass, so the loop returns to its body each time.
            if (loops.currentFrame.argument1 < 0.0 && loops.currentProc.getDouble() < loops.currentFrame.argument2) {
                loops.popCall();
                return -2;
            }
            if (loops.currentFrame.argument1 > 0.0 && loops.currentProc.getDouble() > loops.currentFrame.argument2) {
                loops.popCall();
                return -2;
            }
            return loops.currentFrame.line;
        } else {
            setError(R.string.ERR_NOFOR, null);
            return -4;
        }
    }

    /**
     * Leaves lineIndex on the 10021 line that matches the current nesting level and sets
     * currentToken to 10001. Nested 10020 lines recurse first, so their own 10021 lines are
     * consumed and not mistaken for this one.
     */
    private void skipToNext() {
        while (nextLine()) {
            currentToken = nextChar();
            if (currentToken == 10020) {
                skipToNext();
            }
            if (currentToken == 10021) {
                currentToken = 10001;
                return;
            }
        }
        setError(R.string.ERR_MISSINGNEXT, null);
    }

    /**
     * Scans ahead to the matching 10023 line only to learn its index, then restores the full
     * cursor so that execution continues on the line after the DO. The pair of this line and the
     * found line is pushed so that parseLoop and parseExit can use them.
     */
    private void parseDo() {
        int currentLine = Run.lineIndex;
        int savedPos = Run.charPos;
        int savedToken = Run.currentToken;
        skipToLoop();
        int foundIndex = Run.lineIndex;
        Run.lineIndex = currentLine;
        Run.charPos = savedPos;
        Run.currentToken = savedToken;
        if (memory.scope == null || !memory.scope.pushLoop(currentLine, foundIndex)) {
            setError(R.string.ERR_TOOMANYDOS, null);
        }
    }

    /**
     * Same nesting scheme as skipToNext, stopping on the 10023 line that matches the current
     * level.
     */
    private void skipToLoop() {
        while (currentToken != 10023) {
            if (!nextLine()) {
                setError(R.string.ERR_MISSINGLOOP, null);
                return;
            }

            currentToken = nextChar();
            if (currentToken == 10022) {
                skipToLoop();
            }
        }
        currentToken = 10001;
    }

    /**
     * The top DO frame's recorded end line must be this very line, so a LOOP cannot close a DO
     * other than the one it was paired with. A bare LOOP always returns the frame's start line.
     * After 1023, a zero condition ends the loop; after 1024, a nonzero one ends it. Ending pops
     * the frame and returns -2.
     */
    private int parseLoop() {
        expect(10023);
        if (memory.isScopeEmpty()) {
            setError(R.string.ERR_MISSINGDO, null);
            return -4;
        } else if (memory.peekScopeEnd() != lineIndex) {
            setError(R.string.ERR_MISSINGDO, null);
            return -4;
        } else if (currentToken == 10001) {
            return memory.peekScopeStart();
        } else if (currentToken == 1023) {
            expect(1023);

            if (parseComparison() == 0) {
                memory.popScope();
            } else {
                return memory.peekScopeStart();
            }
        } else if (currentToken == 1024) {
            expect(1024);

            if (parseComparison() != 0) {
                memory.popScope();
            } else {
                return memory.peekScopeStart();
            }
        }
        return -2;
    }

    /**
     * Starts at -4 so that every error path, and a bare EXIT that stops the program and finishes
     * the activity, reports -4.
     */
    private int parseExit() {
        int r = -4;

        expect(10024);
        if (currentToken == 10001) {
            stopProgram();
            finish();
        } else if (currentToken == 10022) {
            expect(10022);
            if (memory.isScopeEmpty()) {
                setError(R.string.ERR_EXITNOTDO, null);
            } else {
                // The target is the line after the DO's recorded end; the frame is popped either
                // way, but only a target below lineCount is returned.
                int jumpLine = memory.peekScopeEnd() + 1;
                memory.popScope();
                if (jumpLine < lineCount) {
                    r = jumpLine;
                }
            }
        } else if (currentToken == 10020) {
            expect(10020);
            if (memory.isRootScope()) {
                setError(R.string.ERR_EXITNOTFOR, null);
            } else {
                // Moves lineIndex to the enclosing loop's 10021 line and drops its frame, so the
                // -2 resumes after that line without stepping the variable.
                skipToNext();
                if (memory.scope != null) {
                    memory.scope.popCall();
                }
                r = -2;
            }
        } else {
            setError(R.string.ERR_EXITINVALID, null);
        }
        return r;
    }


    /**
     * An optional prompt is taken only when a string expression is followed by a 44 token. Without
     * the 44, the string was the target variable itself, so the cursor is rewound and the prompt
     * cleared. The target must be writable and numeric or string. The boolean passed to
     * showCallbackDialog is true for numeric input, and the dialog starts with empty text.
     */
    private int parseInput() {
        VariableAccessor destVar;
        String promptString = "";

        expect(10026);
        if (isStringCode(currentToken)) {
            int saveIndex = charPos;
            int saveToken = currentToken;
            promptString = evalString();
            if (currentToken == 44) {
                expect(44);
            } else {
                promptString = "";
                charPos = saveIndex;
                currentToken = saveToken;
            }
        }
        destVar = new VariableAccessor();
        if (!parseVariableRef(destVar, true)) {
            return -4;
        }
        if (destVar.isConstant()) {
            setError(R.string.ERR_CONSTANTVARIABLE, null);
            return -4;
        }
        // Read-only targets are refused with ERR_ARRAYNOTALLOWED.
        if (destVar.readOnly) {
            setError(R.string.ERR_ARRAYNOTALLOWED, null);
            return -4;
        }

        if (destVar.isNumeric()) {
            showInputDialog(destVar, promptString, true, "");
        } else if (destVar.isString()) {
            showInputDialog(destVar, promptString, false, "");
        } else {
            setError(R.string.ERR_TYPEMISMATCH, null);
            return -4;
        }
        return -3;
    }

    /**
     * Same prompt and target rules as parseInput, except that the dialog opens pre-filled with the
     * variable's current value. Types 1002 and 1005 use the string text, while 1003 and 1004 use
     * formatNumber of the number.
     */
    private int parseLineInput() {
        VariableAccessor destVar;
        String promptString = "";

        expect(10027);
        if (isStringCode(currentToken)) {
            int saveIndex = charPos;
            int saveToken = currentToken;
            promptString = evalString();
            if (currentToken == 44) {
                expect(44);
            } else {
                promptString = "";
                charPos = saveIndex;
                currentToken = saveToken;
            }
        }
        destVar = new VariableAccessor();
        if (!parseVariableRef(destVar, true)) {
            return -4;
        }
        if (destVar.isConstant()) {
            setError(R.string.ERR_CONSTANTVARIABLE, null);
            return -4;
        }

        if (destVar.readOnly) {
            setError(R.string.ERR_ARRAYNOTALLOWED, null);
            return -4;
        }

        switch (destVar.value.type) {
            case 1002:
            case 1005:
                showInputDialog(destVar, promptString, false, destVar.getString());
                break;
            case 1003:
            case 1004:
                showInputDialog(destVar, promptString, true, formatNumber(destVar.getDouble()));
                break;
            default:
                setError(R.string.ERR_TYPEMISMATCH, null);
                return -4;
        }
        return -3;
    }


    /**
     * Only string targets are accepted. The system speech recognizer is asked for one free-form
     * result in the default locale, with the prompt shown. If starting it throws, a short toast is
     * shown and the ordinary text dialog is used instead. Both paths return -3.
     */
    private int parseSpeechInput() {
        String promptString = "";
        expect(10185);
        if (isStringCode(currentToken)) {
            int saveIndex = charPos;
            int saveToken = currentToken;
            promptString = evalString();
            if (currentToken == 44) {
                expect(44);
            } else {
                promptString = "";
                charPos = saveIndex;
                currentToken = saveToken;
            }
        }
        VariableAccessor destVar = new VariableAccessor();
        if (!parseVariableRef(destVar, true)) {
            return -4;
        }
        if (destVar.isConstant()) {
            setError(R.string.ERR_CONSTANTVARIABLE, null);
            return -4;
        }

        if (destVar.readOnly) {
            setError(R.string.ERR_ARRAYNOTALLOWED, null);
            return -4;
        }
        if (!destVar.isString()) {
            setError(R.string.ERR_TYPEMISMATCH, null);
            return -4;
        }

        try {
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);

            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                    RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE,
                    Locale.getDefault());
            intent.putExtra(RecognizerIntent.EXTRA_PROMPT,
                    promptString);
            intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS,
                    1);

            // Set before the activity is started, so the target is known when a result comes back
            // for request code 42420007.
            lastVar = destVar;

            startActivityForResult(intent, 42420007);
        } catch (Exception e) {
            lastVar = null;
            Toast.makeText(context, getString(R.string.speech_to_text_not_available), Toast.LENGTH_SHORT).show();

            showInputDialog(destVar, promptString, false, "");
        }

        return -3;
    }

    /**
     * Holds the speech target between the recognizer request and its result; it is set to null
     * again when the request cannot be started.
     */
    private static VariableAccessor lastVar = null;

    /**
     * Clears activeCallback first, so a failed check leaves no target set. The string target is
     * emptied and becomes activeCallback. pauseMillis is reset to 0 and replaced only by a valid
     * optional delay after a 44 token. The delay must be at least 1 and evaluate without error.
     * debugMode is then set and -3 returned.
     */
    private int parseInputKey() {
        VariableAccessor destVar;
        long delay = 0L;

        expect(10028);
        destVar = new VariableAccessor();
        if (!parseVariableRef(destVar, true)) {
            return -4;
        }
        activeCallback = null;
        if (destVar.isConstant()) {
            setError(R.string.ERR_CONSTANTVARIABLE, null);
            return -4;
        }

        if (destVar.readOnly) {
            setError(R.string.ERR_ARRAYNOTALLOWED, null);
            return -4;
        }

        if (destVar.isString()) {
            destVar.setString("");
        } else {
            setError(R.string.ERR_TYPEMISMATCH, null);
            return -4;
        }

        activeCallback = destVar;
        pauseMillis = 0L;
        if (currentToken == 44)
        {
            expect(44);
            delay = toIntChecked(parseComparison());
            if (delay >= 1) {
                if (hasError()) return -4;
                pauseMillis = delay;
            } else {
                setError(R.string.ERR_INPUTKEYDELAYBAD, null);
                return -4;
            }
        }

        debugMode = true;
        return -3;
    }


    /**
     * 1022 releases the held lock, while 10177 acquires cpuWakeLock2 and 10012 acquires
     * cpuWakeLock. The paused flag guards both, so a second acquire without a release is ignored.
     * This method returns -2 even after it reports an invalid option.
     */
    private static int parseWakeLock() {
        expect(10029);
        switch (currentToken) {
            case 1022:
                expect(1022);
                if (paused) {
                    releaseWakeLocks();
                    paused = false;
                }
                break;
            case 10177:
                expect(10177);
                if (!paused) {
                    cpuWakeLock2.acquire();
                    paused = true;
                }
                break;
            case 10012:
                expect(10012);
                if (!paused) {
                    cpuWakeLock.acquire();
                    paused = true;
                }
                break;
            default:
                setError(R.string.ERR_INVALIDWAKELOCK, null);
                break;
        }

        return -2;
    }

    /**
     * A bare statement, or a string expression, fills buttonLabels with a one-element string
     * array: "Continue" in the first case, the string's value in the second. A 1007 token reads a
     * label array straight into the shared buttonLabels, which must have one dimension of at most
     * 10, followed by a numeric or string variable stored in currentTask. Otherwise, the operand
     * is a delay that must be at least 1 and is stored in pauseMillis.
     */
    private int parseWait() {
        long delay = 0L;
        String tmpString;
        VariableAccessor taskVar;

        expect(10099);
        if (currentToken == 10001)
        {
            buttonLabels.setValue(singleStringArray("Continue"));
            showWaitScreen();
        } else if (currentToken == 1007)
        {
            if (!parseVariableRef(buttonLabels, true)) {
                setError(R.string.ERR_NOSUCHVARIABLE, null);
                return -4;
            }
            if (buttonLabels.getDimensionCount() > 1 || buttonLabels.getDimension(0) > 10) {
                setError(R.string.ERR_WAITBUTTONTEXTBAD, null);
                return -4;
            }
            expect(44);
            // Cleared before parsing, so a failure below leaves no stale task from an earlier
            // statement.
            currentTask = null;
            taskVar = new VariableAccessor();
            if (!parseVariableRef(taskVar, true)) {
                return -4;
            }
            if (!(taskVar.isNumeric() || taskVar.isString())) {
                setError(R.string.ERR_TYPEMISMATCH, null);
                return -4;
            }
            currentTask = taskVar;
            showWaitScreen();
        } else if (isStringCode(currentToken)) {
            tmpString = evalString();
            buttonLabels.setValue(singleStringArray(tmpString));
            showWaitScreen();
        } else {
            delay = toIntChecked(parseComparison());
            if (delay >= 1) {
                if (!hasError()) pauseMillis = delay;
            } else {
                setError(R.string.ERR_WAITDELAYBAD, null);
                return -4;
            }
        }
        return -3;
    }


    /**
     * Two writable numeric variables are required, separated by a 44 token; they become leftTask
     * and loadCallback, and both are preset to -1.0. An optional delay of at least 1 after a
     * further 44 goes into pauseMillis, which is otherwise 0. busyFlag is set last, so it is only
     * raised once every check has passed.
     */
    private int parseTouch() {
        VariableAccessor xVar;
        long delay = 0L;

        expect(10100);
        xVar = new VariableAccessor();
        if (!parseVariableRef(xVar, true)) {
            return -4;
        }
        if (xVar.isConstant()) {
            setError(R.string.ERR_CONSTANTVARIABLE, null);
            return -4;
        }

        if (xVar.readOnly) {
            setError(R.string.ERR_ARRAYNOTALLOWED, null);
            return -4;
        }

        leftTask = xVar;
        if (xVar.isNumeric()) {
            leftTask.setDouble(-1.0);
        } else {
            setError(R.string.ERR_TYPEMISMATCH, null);
            return -4;
        }

        expect(44);

        VariableAccessor t = new VariableAccessor();
        if (!parseVariableRef(t, true)) {
            return -4;
        }
        if (t.isConstant()) {
            setError(R.string.ERR_CONSTANTVARIABLE, null);
            return -4;
        }

        if (t.readOnly) {
            setError(R.string.ERR_ARRAYNOTALLOWED, null);
            return -4;
        }

        loadCallback = t;
        if (loadCallback.isNumeric()) {
            loadCallback.setDouble(-1.0);
        } else {
            setError(R.string.ERR_TYPEMISMATCH, null);
            return -4;
        }

        pauseMillis = 0L;
        if (currentToken == 44)
        {
            expect(44);
            delay = toIntChecked(parseComparison());
            if (delay >= 1) {
                if (hasError()) return -4;
                pauseMillis = delay;
            } else {
                setError(R.string.ERR_TOUCHDELAYBAD, null);
                return -4;
            }
        }

        busyFlag = true;
        return -3;
    }

    /**
     * Four writable numeric variables separated by 44 tokens become inputCallback, outputCallback,
     * leftTask and loadCallback, in that order, each preset to -1.0. A failure part way leaves the
     * earlier ones already assigned and reset. An optional fifth delay of at least 1 sets
     * pauseMillis, which is otherwise 0. isRunning is set only after all checks pass.
     */
    private int parseTouchRegion() {
        VariableAccessor xVar, detectionVar;
        long delay = 0L;

        expect(10101);
        xVar = new VariableAccessor();
        if (!parseVariableRef(xVar, true)) {
            return -4;
        }
        if (xVar.isConstant()) {
            setError(R.string.ERR_CONSTANTVARIABLE, null);
            return -4;
        }

        if (xVar.readOnly) {
            setError(R.string.ERR_ARRAYNOTALLOWED, null);
            return -4;
        }

        inputCallback = xVar;
        if (xVar.isNumeric()) {
            inputCallback.setDouble(-1.0);
        } else {
            setError(R.string.ERR_TYPEMISMATCH, null);
            return -4;
        }

        expect(44);

        detectionVar = new VariableAccessor();
        if (!parseVariableRef(detectionVar, true)) {
            return -4;
        }
        if (detectionVar.isConstant()) {
            setError(R.string.ERR_CONSTANTVARIABLE, null);
            return -4;
        }

        if (detectionVar.readOnly) {
            setError(R.string.ERR_ARRAYNOTALLOWED, null);
            return -4;
        }

        outputCallback = detectionVar;
        if (outputCallback.isNumeric()) {
            outputCallback.setDouble(-1.0);
        } else {
            setError(R.string.ERR_TYPEMISMATCH, null);
            return -4;
        }
        expect(44);

        VariableAccessor t = new VariableAccessor();
        if (!parseVariableRef(t, true)) {
            return -4;
        }
        if (t.isConstant()) {
            setError(R.string.ERR_CONSTANTVARIABLE, null);
            return -4;
        }

        if (t.readOnly) {
            setError(R.string.ERR_ARRAYNOTALLOWED, null);
            return -4;
        }

        leftTask = t;
        if (leftTask.isNumeric()) {
            leftTask.setDouble(-1.0);
        } else {
            setError(R.string.ERR_TYPEMISMATCH, null);
            return -4;
        }

        expect(44);

        VariableAccessor t2 = new VariableAccessor();
        if (!parseVariableRef(t2, true)) {
            return -4;
        }
        if (t2.isConstant()) {
            setError(R.string.ERR_CONSTANTVARIABLE, null);
            return -4;
        }

        if (t2.readOnly) {
            setError(R.string.ERR_ARRAYNOTALLOWED, null);
            return -4;
        }

        loadCallback = t2;
        if (loadCallback.isNumeric()) {
            loadCallback.setDouble(-1.0);
        } else {
            setError(R.string.ERR_TYPEMISMATCH, null);
            return -4;
        }

        pauseMillis = 0L;
        if (currentToken == 44)
        {
            expect(44);
            delay = toIntChecked(parseComparison());
            if (delay >= 1) {
                if (hasError()) return -4;
                pauseMillis = delay;
            } else {
                setError(R.string.ERR_TOUCHDELAYBAD, null);
                return -4;
            }
        }

        isRunning = true;
        return -3;
    }
}
