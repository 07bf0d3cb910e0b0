/*
 * Executes statements read from a shared token stream, one method per statement or function,
 * inside the Activity that also shows the program's output. Each method first checks for its own
 * keyword token with expect, reads its arguments through evalString or parseComparison with token
 * 44 between them, and checks their ranges. A bad value is reported through setError and the
 * method returns -4, or an empty string, 0.0 or null for functions. Results go into static fields
 * that the text view, dialogs and number formatting share. The big-number functions pass decimal
 * strings to DecimalMath, and handleTouchEvent sends touches to waiting program variables.
 */
package com.velritix.basiccore;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.graphics.Color;
import android.graphics.Typeface;
import android.hardware.SensorEventListener;
import android.location.LocationListener;
import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

/**
 * One Activity that is also the sensor, location, text-to-speech init and click listener. Nearly
 * all interpreter state is static, so it is shared by every Run instance and outlives any single
 * one.
 */
public class Run extends Activity implements
        SensorEventListener,
        LocationListener,
        TextToSpeech.OnInitListener,
        View.OnClickListener {
    /**
     * Every statement method compares this token with literal codes to decide whether optional
     * arguments follow; a value other than 10001 means more input comes after the required
     * arguments.
     */
    private static int currentToken = 0;
    /**
     * Holds the value last accepted by setOrientation, which is always in 0..4 and, before API 9,
     * in 0..2.
     */
    private static int orientation = 0;
    private static TextView outputView = null;

    // Dialog buttons and the variable receiving the dialog result
    static VariableAccessor buttonLabels = null;
    /**
     * Null means the open dialog has no result variable. showInputDialog and showListDialog set it
     * before calling showDialog.
     */
    static VariableAccessor currentTask = null;

    // Number formatting
    private static int cursorRow = -1;
    /**
     * Like cursorRow above, it is -1 when no value was given and otherwise 0..15; setPadDigits and
     * setFixDecimal reject anything outside that range.
     */
    private static int colorIndex = -1;
    /**
     * Cleared by every fix decimal statement, so the flag lasts only while later statements give
     * it again.
     */
    private static boolean forceSignFlag = false;

    // Display and touchscreen state
    static boolean running = false;
    /**
     * setOrientation sets this to 250 when it changes orientation.
     */
    static long pauseMillis = 0L;
    /**
     * While set, the first finger going down clears the flag, stops the timer and returns true
     * from handleTouchEvent before any listening check.
     */
    static boolean busyFlag = false;
    /**
     * While set, the next touch writes its action and pointer index into inputCallback and
     * outputCallback and clears the flag.
     */
    static boolean isRunning = false;
    /**
     * Both this and outputCallback must be non-null for a touch to be stored. Each is nulled after
     * one write, so a variable receives at most one touch.
     */
    private static VariableAccessor inputCallback = null;
    private static VariableAccessor outputCallback = null;

    // Text style settings
    static float fontSize = 18.0F;
    static Typeface typeface = Typeface.DEFAULT;
    /**
     * Holds a Gravity constant that setTextAlign chooses, not a typeface style.
     */
    static int fontStyle = Gravity.LEFT;
    private static final int colorWhite = Color.argb(255, 255, 255, 255);
    static int textColor = Run.colorWhite;
    private static int backColor = Run.colorGray;

    // Battery state
    static int batteryLevel = 0;
    static int batteryPlugged = 0;
    static int batteryTemp = 0;

    // Dialog command
    private static String dialogTitle = null;
    static String dialogMessage = null;
    static String dialogMessage2 = null;

    private static String[] menuItems = {"Edit", "Restart", "Exit"};
    private static final float logScale = (float) Math.log10(4444.4443359375);

    static ArrayRef editAction = null;
    static ArrayRef exitAction = null;
    static ArrayRef listenerSlot3 = null;
    static ArrayRef irq1Handler = null;
    static ArrayRef irq2Handler = null;
    private BroadcastReceiver batteryReceiver = null;

    /**
     * Sends each pointer to postPointerEvent in program coordinates through unscaleX and unscaleY
     * and ORs together whether any post changed state. It then serves a pending busy wait or touch
     * wait. Returns true when something was consumed.
     */
    boolean handleTouchEvent(MotionEvent event) {
        boolean changed = false;

        // Without listeners nothing is posted, and the busy and listening waits below are skipped
        // as well.
        if (!running) {
            return changed;
        }

        int action = event.getActionMasked();
        int count = event.getPointerCount();

        // With one pointer the action index is passed as the pointer number. With several, each
        // pointer's id is passed, so ids stay stable across events.
        if (count < 2) {
            // A single pointer is reported by its action index
            int i = event.getActionIndex();
            double x = event.getX(i);
            double y = event.getY(i);

            changed |= postPointerEvent(action, i, unscaleX(x), unscaleY(y));
        } else {
            // Several pointers are reported by their pointer ids
            for (int i = 0; i < count; i++) {
                int index;
                double x, y;

                // If reading a pointer throws, the touches posted so far are kept and the method
                // returns at once, skipping the busy and listening handling for this event.
                try {
                    index = event.getPointerId(i);
                    x = event.getX(i);
                    y = event.getY(i);
                } catch (Exception e) {
                    return changed;
                }

                changed |= postPointerEvent(action, index, unscaleX(x), unscaleY(y));
            }
        }

        // Only an ACTION_DOWN of pointer index 0 ends the busy wait. Later fingers or other
        // actions fall through to the listening check.
        if (busyFlag) {
            int i = event.getActionIndex();
            if (action == MotionEvent.ACTION_DOWN && i == 0) {
                stopTimer();
                busyFlag = false;
                // Screen-absolute raw coordinates are stored here, while the listening branch
                // stores view-local coordinates.
                setAxisValues(event.getRawX(), event.getRawY());

                if (running) {
                    schedulePost();
                }

                // Returns true whatever the pointer loop reported, because the touch ended the
                // wait.
                return true;
            }
        }
        // The timer is stopped and the flag cleared before the variables are written, so a second
        // touch cannot write again.
        if (isRunning) {
            stopTimer();
            isRunning = false;

            int index = event.getActionIndex();
            if (inputCallback != null && outputCallback != null) {
                // Store the action and the pointer index in the waiting variables
                inputCallback.setDouble((double) action);
                inputCallback = null;
                outputCallback.setDouble((double) index);
                outputCallback = null;
            }

            // Uses the action index, not the pointer id, so with several fingers this is the
            // finger that triggered the event.
            setAxisValues(event.getX(index), event.getY(index));

            if (running) {
                schedulePost();
            }
            changed = true;
        }
        return changed;
    }

    /**
     * Reads the title, the message and an optional third part. Token 1007 there starts a
     * button-label array variable followed by a result variable. A string expression gives one
     * button label instead. With no third part, a single "Ok" button is used.
     */
    private int showInputDialog() { // This handles the DIALOG statement
        expect(10103);

        dialogTitle = evalString();
        expect(44);
        dialogMessage = evalString();

        // By default the dialog has a single "Ok" button
        buttonLabels.setValue(singleStringArray("Ok"));

        // Cleared before parsing so that a dialog without a result variable never writes into one
        // left from an earlier dialog.
        currentTask = null;

        // 10001 after the message means the statement ends there and the default button stays.
        if (currentToken != 10001) {
            expect(44);
            if (currentToken == 1007) {
                if (!parseVariableRef(buttonLabels, true)) {
                    setError(R.string.ERR_NOSUCHVARIABLE, null);
                    return -4;
                }

                // Labels must be one-dimensional with at most three entries. An array of 3 is
                // accepted, while a size of 4 or any two-dimensional array is rejected.
                if ((buttonLabels.getDimensionCount() > 1) || (buttonLabels.getDimension(0) > 3)) {
                    setError(R.string.ERR_DIALOGBUTTONTEXTBAD, null);
                    return -4;
                }

                // Variable that receives the pressed button
                expect(44);
                VariableAccessor callbackTask = new VariableAccessor();
                if (!parseVariableRef(callbackTask, true)) {
                    return -4;
                }

                // The result variable must be writable, not read-only, and numeric or string,
                // since the pressed button is stored there later.
                if (callbackTask.isConstant()) {
                    setError(R.string.ERR_CONSTANTVARIABLE, null);
                    return -4;
                }
                if (callbackTask.readOnly) {
                    setError(R.string.ERR_ARRAYNOTALLOWED, null);
                    return -4;
                }
                if (!callbackTask.isNumeric() && !callbackTask.isString()) {
                    setError(R.string.ERR_TYPEMISMATCH, null);
                    return -4;
                }
                currentTask = callbackTask;
            } else if (isStringCode(currentToken)) {
                buttonLabels.setValue(singleStringArray(evalString()));
            }
        }

        // The dialog opens only if none of the argument parsing above raised an error.
        if (!hasError()) {
            showDialog(2);
        }
        // Returns -3 rather than the -2 that the plain statements return.
        return -3;
    }

    /**
     * Shows a toast with the evaluated text. An optional second argument picks the length: 0
     * short, 1 long, and any other value is an error.
     */
    private int showPopup() {
        expect(10104);
        String text = evalString();
        int displaySize = 0;

        if (currentToken == 44) {
            expect(44);
            displaySize = toIntChecked(parseComparison()); // 0 short, 1 long
        }

        Toast toast = null;
        if (displaySize == 0) {
            toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
        } else if (displaySize == 1) {
            toast = Toast.makeText(this, text, Toast.LENGTH_LONG);
        } else {
            setError(R.string.ERR_POPUPDELAYBAD, null);
            return -4;
        }

        // An error from evaluating the text suppresses the toast, even though the length was
        // valid.
        if ((toast != null) && !hasError()) {
            toast.show();
        }
        return -2;
    }

    /**
     * Takes a one-dimensional array of type 1005 as the list items, then a result variable that
     * receives the chosen item. It checks the variable the same way as the DIALOG result variable
     * before opening dialog 3.
     */
    private int showListDialog() {
        expect(10105);
        ArrayValue value = parseArrayExpr();
        buttonLabels.setValue(value);

        // A null value means the array expression produced nothing usable.
        if (buttonLabels.value == null) {
            setError(R.string.ERR_LISTTEXTBAD, null);
            return -4;
        }

        if ((buttonLabels.value.type != 1005)
                || ((buttonLabels.getDimensionCount() > 1))) {
            setError(R.string.ERR_LISTTEXTBAD, null);
            return -4;
        }

        // Variable that receives the chosen item
        expect(44);
        // Cleared before the variable is parsed, so a failed parse leaves no stale result variable
        // for the dialog.
        currentTask = null;
        VariableAccessor tempVar = new VariableAccessor();
        if (!parseVariableRef(tempVar, true)) {
            return -4;
        }

        if (tempVar.isConstant()) {
            setError(R.string.ERR_CONSTANTVARIABLE, null);
            return -4;
        }
        if (tempVar.readOnly) {
            setError(R.string.ERR_ARRAYNOTALLOWED, null);
            return -4;
        }
        if (!tempVar.isNumeric() && !tempVar.isString()) {
            setError(R.string.ERR_TYPEMISMATCH, null);
            return -4;
        }
        currentTask = tempVar;

        // Unlike showInputDialog, the dialog opens here without checking hasError.
        showDialog(3);

        return -3;
    }

    /**
     * Sets cursorRow to a fixed decimal count in -1..15 and forceSignFlag from an optional 0/1
     * second argument. For example, arguments 2 and 1 give cursorRow 2 and forceSignFlag true.
     */
    private int setFixDecimal() {
        expect(10106);
        // Reset first, so the statement with no arguments restores -1.
        cursorRow = -1;

        if (currentToken != 10001) {
            // Read fix decimal format
            cursorRow = toIntChecked(parseComparison());
            // -1 is allowed explicitly and means the same as giving no value.
            if ((cursorRow < -1) || (cursorRow > 15)) {
                setError(R.string.ERR_ILLEGALFIXDECIMAL, null);
                return -4;
            }
        }

        // Reset on every call, so leaving out the second argument turns forced signs off again.
        forceSignFlag = false;
        if (currentToken == 44) {
            // Parse the force sign flag
            expect(44);

            int val = toIntChecked(parseComparison());
            if (val == 0) {
                forceSignFlag = false;
            } else if (val == 1) {
                forceSignFlag = true;
            } else {
                setError(R.string.ERR_ILLEGALFORCESNFLAG, null);
                return -4;

            }
        }
        return -2;
    }

    /**
     * Sets colorIndex from an optional argument in -1..15. With no argument it returns to -1.
     */
    private int setPadDigits() {
        expect(10107);
        colorIndex = -1;
        if (currentToken != 10001) {
            // Read pad digits
            colorIndex = toIntChecked(parseComparison());
            if ((colorIndex < -1) || (colorIndex > 15)) {
                setError(R.string.ERR_ILLEGALPADDIGITS, null);
                return -4;
            }
        }
        return -2;
    }

    /**
     * Sets fontSize from one argument in 1..500 and applies it to outputView when not busy.
     */
    private int setTextSize() {
        expect(10108);
        // The value is truncated to an int before the range check, so 12.7 becomes 12 and 0.9
        // becomes 0, which is rejected.
        final float tempSize = (int) parseComparison();
        if (tempSize < 1 || tempSize > 500) {
            setError(R.string.ERR_INVALIDTEXTSIZE, null);
            return -4;
        }

        fontSize = tempSize;
        // When busy, only fontSize is stored and outputView is left unchanged.
        if (!isBusy()) {
            outputView.setTextSize(fontSize);
        }
        return -2;
    }

    /**
     * Static because it touches only static state. Token 1022 selects the default typeface and
     * 10012 monospace.
     */
    private static int setTextFont() {
        expect(10109);
        // On an unknown token the error is set but typeface keeps its previous value, and that
        // value is still applied below.
        switch (currentToken) {
            case 1022: // proportional
                expect(1022);
                typeface = Typeface.DEFAULT;
                break;
            case 10012: // monospace
                expect(10012);
                typeface = Typeface.MONOSPACE;
                break;
            default:
                setError(R.string.ERR_INVALIDTEXTMONO, null);
        }
        if (!isBusy()) {
            outputView.setTypeface(typeface);
        }
        return -2;
    }

    /**
     * Rejected outright while busy. Otherwise it uses the same two tokens as setTextFont: 1022
     * switches to the no-wrap screen and 10012 to the wrap screen.
     */
    private int setTextWrap() {
        expect(10110);
        if (isBusy()) {
            setError(R.string.ERR_INVALIDTEXTWRAPNORMAL, null);
            return -4;
        }

        switch (currentToken) {
            case 1022:
                expect(1022);
                showNoWrapScreen();
                break;
            case 10012:
                expect(10012);
                showWrapScreen();
                break;
            default:
                setError(R.string.ERR_INVALIDTEXTWRAP, null);
        }
        return -2;
    }

    /**
     * Maps -1 to left, 0 to centred and 1 to right alignment. Anything outside -1..1 is an error.
     */
    private int setTextAlign() {
        expect(10111);
        final int j = toIntChecked(parseComparison());

        if ((j < -1) || (j > 1)) {
            setError(R.string.ERR_INVALIDTEXTALIGN, null);
            return -4;
        }

        if (j == -1) {
            fontStyle = Gravity.LEFT;
        } else if (j == 1) {
            fontStyle = Gravity.RIGHT;
        } else {
            fontStyle = Gravity.CENTER_HORIZONTAL; // default
        }
        if (!isBusy()) {
            outputView.setGravity(fontStyle);
        }
        return -2;
    }

    /**
     * Reads red, green and blue as percentages 0..100 plus an optional alpha percentage that
     * defaults to 100. Each is scaled by 2.55 and truncated into a channel.
     */
    private int setTextColor() {
        expect(10112);
        double red = parseComparison();
        if (red < 0.0 || red > 100.0) {
            setError(R.string.ERR_INVALIDTEXTCOLORVALUE, null);
            return -4;
        }
        // Scaling is done after the range check. For example, 50 gives 127.5 and then channel 127
        // after the int cast below.
        red = 2.55 * red;

        expect(44);
        double green = parseComparison();
        if (green < 0.0 || green > 100.0) {
            setError(R.string.ERR_INVALIDTEXTCOLORVALUE, null);
            return -4;
        }
        green = 2.55 * green;

        expect(44);
        double blue = parseComparison();
        if (blue < 0.0 || blue > 100.0) {
            setError(R.string.ERR_INVALIDTEXTCOLORVALUE, null);
            return -4;
        }
        blue = 2.55 * blue;

        // Alpha is kept as a percentage here and scaled only inside the argb call.
        double alpha = 100.0;
        if (currentToken == 44) {
            expect(44);
            alpha = parseComparison();
            if (alpha < 0.0 || alpha > 100.0) {
                setError(R.string.ERR_INVALIDTEXTCOLORVALUE, null);
                return -4;
            }
        }

        // Each scaled value is truncated toward zero by the int cast rather than rounded.
        textColor = Color.argb((int) (2.55 * alpha), (int) red, (int) green, (int) blue);
        if (!isBusy()) {
            outputView.setTextColor(textColor);
        }
        return -2;
    }

    /**
     * Same percentage parsing and scaling as setTextColor, but the result only goes into backColor
     * and is not pushed to outputView here.
     */
    private int setBackColor() {
        expect(10113);
        double red = parseComparison();
        if (red < 0.0 || red > 100.0) {
            setError(R.string.ERR_INVALIDTEXTCOLORVALUE, null);
            return -4;
        }
        red = 2.55 * red;

        expect(44);
        double green = parseComparison();
        if (green < 0.0 || green > 100.0) {
            setError(R.string.ERR_INVALIDTEXTCOLORVALUE, null);
            return -4;
        }
        green = 2.55 * green;

        expect(44);
        double blue = parseComparison();
        if (blue < 0.0 || blue > 100.0) {
            setError(R.string.ERR_INVALIDTEXTCOLORVALUE, null);
            return -4;
        }
        blue = 2.55 * blue;

        double alpha = 100.0;   // full opacity
        if (currentToken == 44) {
            expect(44);
            alpha = parseComparison();
            if (alpha < 0.0 || alpha > 100.0) {
                setError(R.string.ERR_INVALIDTEXTCOLORVALUE, null);
                return -4;
            }
        }

        backColor = Color.argb((int) (2.55 * alpha), (int) red, (int) green, (int) blue);
        return -2;
    }

    /**
     * Takes channels directly in 0..255 with an optional alpha that defaults to 255. Fractional
     * values are truncated by the int casts, so 127.9 becomes 127.
     */
    private int setTextColorRgba() {
        expect(10114);
        double red = parseComparison();
        if (red < 0 || red > 255) {
            setError(R.string.ERR_INVALIDTEXTCOLORRGBAVALUE, null);
            return -4;
        }

        expect(44);
        double green = parseComparison();
        if (green < 0 || green > 255) {
            setError(R.string.ERR_INVALIDTEXTCOLORRGBAVALUE, null);
            return -4;
        }

        expect(44);
        double blue = parseComparison();
        if (blue < 0 || blue > 255) {
            setError(R.string.ERR_INVALIDTEXTCOLORRGBAVALUE, null);
            return -4;
        }

        double alpha = 255;
        if (currentToken == 44) {
            expect(44);
            alpha = parseComparison();
            if (alpha < 0 || alpha > 255) {
                setError(R.string.ERR_INVALIDTEXTCOLORRGBAVALUE, null);
                return -4;
            }
        }

        textColor = Color.argb((int) alpha, (int) red, (int) green, (int) blue);
        if (!isBusy()) {
            outputView.setTextColor(textColor);
        }
        return -2;
    }

    /**
     * Same 0..255 channel parsing as setTextColorRgba, but it only stores backColor.
     */
    private int setBackColorRgba() {
        expect(10115);
        double red = parseComparison();
        if (red < 0 || red > 255) {
            setError(R.string.ERR_INVALIDTEXTCOLORRGBAVALUE, null);
            return -4;
        }

        expect(44);
        double green = parseComparison();
        if (green < 0 || green > 255) {
            setError(R.string.ERR_INVALIDTEXTCOLORRGBAVALUE, null);
            return -4;
        }

        expect(44);
        double blue = parseComparison();
        if (blue < 0 || blue > 255) {
            setError(R.string.ERR_INVALIDTEXTCOLORRGBAVALUE, null);
            return -4;
        }

        double alpha = 255.0;
        if (currentToken == 44) {
            expect(44);
            alpha = parseComparison();
            if (alpha < 0 || alpha > 255) {
                setError(R.string.ERR_INVALIDTEXTCOLORRGBAVALUE, null);
                return -4;
            }
        }

        backColor = Color.argb((int) alpha, (int) red, (int) green, (int) blue);
        return -2;
    }

    /**
     * Accepts 0..4, stores the value in orientation and sets pauseMillis to 250.
     */
    private int setOrientation() {
        expect(10116);
        final int desO = toIntChecked(parseComparison());
        if ((desO < 0) || (desO > 4)) {
            setError(R.string.ERR_INVALIDORIENTATIONVALUE, null);
            return -4;
        }

        // Before API 9 the values 3 and 4 are mapped back onto 1 and 2
        orientation = (Build.VERSION.SDK_INT < 9) ? ((desO > 2) ? (desO - 2) : desO) : desO;
        pauseMillis = 250;
        // Returns -3, like the dialog statements, rather than -2.
        return -3;
    }

    /**
     * Every big-number function reads its arguments in parentheses (tokens 40 and 41) with 44
     * between them. It stops with an empty result if parsing set an error, and turns a
     * NumberFormatException from DecimalMath into ERR_INVALIDNUMERICFORMAT. This one returns
     * DecimalMath.add2 of the two strings.
     */
    private String bigAdd() {
        expect(30019);
        expect(40);
        String string1 = evalString();
        expect(44);
        String string2 = evalString();
        expect(41);

        // The check comes after all tokens are read, so an error in the first argument still lets
        // the parser pass the closing token.
        if (hasError()) {
            return "";
        }

        String back = null;
        try {
            back = DecimalMath.add2(string1, string2);
        } catch (NumberFormatException e) {
            setError(R.string.ERR_INVALIDNUMERICFORMAT, null);
            return "";
        }

        return back;
    }

    /**
     * Returns DecimalMath.subtract2 of the first and second strings, in that order.
     */
    private String bigSubtract() {
        expect(30020);
        expect(40);
        String string1 = evalString();
        expect(44);
        String string2 = evalString();
        expect(41);

        if (hasError()) {
            return "";
        }

        String back = null;
        try {
            back = DecimalMath.subtract2(string1, string2);
        } catch (NumberFormatException e) {
            setError(R.string.ERR_INVALIDNUMERICFORMAT, null);
            return "";
        }

        return back;
    }

    /**
     * Returns DecimalMath.multiply2 of the two strings.
     */
    private String bigMultiply() {
        expect(30021);
        expect(40);
        String string1 = evalString();
        expect(44);
        String string2 = evalString();
        expect(41);
        if (hasError()) {
            return "";
        }

        String back = null;
        try {
            back = DecimalMath.multiply2(string1, string2);
        } catch (NumberFormatException e) {
            setError(R.string.ERR_INVALIDNUMERICFORMAT, null);
            return "";
        }

        return back;
    }

    /**
     * Divides the first string by the second with DecimalMath.divide2. The digit count comes from
     * an optional third argument, or from DecimalMath.getDigits when it is left out.
     */
    private String bigDivide() {
        expect(30022);
        expect(40);
        String string1 = evalString();
        expect(44);
        String string2 = evalString();

        int back = DecimalMath.getDigits();
        if (currentToken == 44) {
            expect(44);
            back = toIntChecked(parseComparison());
        }
        expect(41);

        if (hasError()) {
            return "";
        }

        // A digit count of 0 is allowed and only negative counts are rejected.
        if (back < 0) {
            setError(R.string.ERR_ILLEGALBIGMAXDIGITS, null);
            return "";
        }

        String result = null;
        try {
            // isZero runs inside the try, so a NumberFormatException it raises for a malformed
            // divisor is reported the same way as one from divide2.
            if (DecimalMath.isZero(string2)) {
                setError(R.string.ERR_DIVIDEBYZERO, null);
                return "";
            }
            result = DecimalMath.divide2(string1, string2, back);
        } catch (NumberFormatException e) {
            setError(R.string.ERR_INVALIDNUMERICFORMAT, null);
            return "";
        }

        return result;
    }

    /**
     * Same arguments and checks as bigDivide, but returns a FlagValue whose data comes from
     * DecimalMath.divRem, or null on any error.
     */
    private ArrayValue bigDivideArray() {
        expect(45007);
        expect(40);
        String string1 = evalString();
        expect(44);
        String string2 = evalString();

        int back = DecimalMath.getDigits();
        if (currentToken == 44) {
            expect(44);
            back = toIntChecked(parseComparison());
        }
        expect(41);

        if (hasError()) {
            return null;
        }

        if (back < 0) {
            setError(R.string.ERR_ILLEGALBIGMAXDIGITS, null);
            return null;
        }

        ArrayValue result = new ArrayValue(false, 1, new int[]{2});
        try {
            if (DecimalMath.isZero(string2)) {
                setError(R.string.ERR_DIVIDEBYZERO, null);
                return null;
            }
            // The data built by the constructor is replaced with divRem's result.
            result.data = DecimalMath.divRem(string1, string2, back);
        } catch (NumberFormatException e) {
            setError(R.string.ERR_INVALIDNUMERICFORMAT, null);
            return null;
        }

        return result;
    }

    /**
     * Returns DecimalMath.compare of the two strings as a double, and 0.0 after any error.
     */
    private double bigRatio() {
        expect(20092);
        expect(40);
        String string1 = evalString();
        expect(44);
        String string2 = evalString();
        expect(41);

        if (hasError()) {
            return 0.0;
        }

        try {
            return DecimalMath.compare(string1, string2);
        } catch (NumberFormatException e) {
            setError(R.string.ERR_INVALIDNUMERICFORMAT, null);
            return 0.0;
        }
    }

    /**
     * Returns DecimalMath.max of the two strings.
     */
    private String bigMod() {
        expect(30023);
        expect(40);
        String string1 = evalString();
        expect(44);
        String string2 = evalString();
        expect(41);
        if (hasError()) {
            return "";
        }

        try {
            return DecimalMath.max(string1, string2);
        } catch (NumberFormatException e) {
            setError(R.string.ERR_INVALIDNUMERICFORMAT, null);
            return "";
        }
    }

    /**
     * Returns DecimalMath.min of the two strings.
     */
    private String bigPower() {
        expect(30024);
        expect(40);
        String string1 = evalString();
        expect(44);
        String string2 = evalString();
        expect(41);
        if (hasError()) {
            return "";
        }
        try {
            return DecimalMath.min(string1, string2);
        } catch (NumberFormatException e) {
            setError(R.string.ERR_INVALIDNUMERICFORMAT, null);
            return "";
        }
    }

    /**
     * Returns DecimalMath.signum2 of the string as a double, and 0.0 on error.
     */
    private double bigToDouble() {
        expect(20093);
        expect(40);
        String string = evalString();
        expect(41);

        if (hasError()) {
            return 0.0;
        }

        try {
            return DecimalMath.signum2(string);
        } catch (NumberFormatException e) {
            setError(R.string.ERR_INVALIDNUMERICFORMAT, null);
            return 0.0;
        }

    }

    /**
     * Returns DecimalMath.divideByPowerOfTen of the string and the integer second argument.
     */
    private String bigRound() {
        expect(30025);
        expect(40);
        String string1 = evalString();
        expect(44);
        int i = toIntChecked(parseComparison());
        expect(41);

        if (hasError()) {
            return "";
        }

        try {
            return DecimalMath.divideByPowerOfTen(string1, i);
        } catch (NumberFormatException e) {
            setError(R.string.ERR_INVALIDNUMERICFORMAT, null);
            return "";
        }
    }

    /**
     * Returns DecimalMath.multiplyByPowerOfTen of the string and the integer second argument.
     */
    private String bigTruncate() {
        expect(30026);
        expect(40);
        String string1 = evalString();
        expect(44);
        int i = toIntChecked(parseComparison());
        expect(41);
        if (hasError()) {
            return "";
        }
        try {
            return DecimalMath.multiplyByPowerOfTen(string1, i);
        } catch (NumberFormatException e) {
            setError(R.string.ERR_INVALIDNUMERICFORMAT, null);
            return "";
        }
    }


    /**
     * Returns DecimalMath.abs2 of the single string argument.
     */
    private String bigNegate() {
        expect(30027);
        expect(40);
        String string = evalString();
        expect(41);

        if (hasError()) {
            return "";
        }

        try {
            return DecimalMath.abs2(string);
        } catch (NumberFormatException e) {
            setError(R.string.ERR_INVALIDNUMERICFORMAT, null);
            return "";
        }
    }

    /**
     * Returns DecimalMath.round of the string and the integer second argument.
     */
    private String bigScale() {
        expect(30028);
        expect(40);
        String string1 = evalString();
        expect(44);
        int i = toIntChecked(parseComparison());
        expect(41);
        if (hasError()) {
            return "";
        }
        try {
            return DecimalMath.round(string1, i);
        } catch (NumberFormatException e) {
            setError(R.string.ERR_INVALIDNUMERICFORMAT, null);
            return "";
        }
    }

    /**
     * Raises the string to an integer power with DecimalMath.power.
     */
    private String bigPowerInt() {
        expect(30029);
        expect(40);
        String string1 = evalString();
        expect(44);
        int i = toIntChecked(parseComparison());
        expect(41);

        if (hasError()) {
            return "";
        }

        // The exponent must be in 0..999999999. For example, -1 and 1000000000 are both rejected
        // before power is called.
        if ((i < 0) || (i > 999999999)) {
            setError(R.string.ERR_ILLEGALBIGPOWER, null);
            return "";
        }

        try {
            return DecimalMath.power(string1, i);
        } catch (NumberFormatException e) {
            setError(R.string.ERR_INVALIDNUMERICFORMAT, null);
            return "";
        }

    }

    /**
     * Takes a string, an optional digit count that defaults to DecimalMath.getDigits, and an
     * optional third argument that defaults to 50. It returns DecimalMath.sqrt of the string at
     * that digit count.
     */
    private String bigSqrt() {
        expect(30030);
        expect(40);
        String string1 = evalString();
        int j = DecimalMath.getDigits();
        int i = 50;
        if (currentToken == 44) {
            expect(44);
            j = toIntChecked(parseComparison());
            if (currentToken == 44) {
                expect(44);
                i = toIntChecked(parseComparison());
            }
        }
        expect(41);

        if (hasError()) {
            return "";
        }

        if (j < 0) {
            setError(R.string.ERR_ILLEGALBIGMAXDIGITS, null);
            return "";
        }

        // The third argument must be at least 10. The default of 50 passes, while an explicit 9 is
        // rejected.
        if (i < 10) {
            setError(R.string.ERR_ILLEGALBIGMAXITERATIONS, null);
            return "";
        }

        try {

            return DecimalMath.sqrt(string1, j);
        } catch (NumberFormatException e) {
            setError(R.string.ERR_INVALIDNUMERICFORMAT, null);
            return "";
        }
    }

    /**
     * Returns DecimalMath.formatValue of the single string argument.
     */
    private String bigFactorial() {
        expect(30031);
        expect(40);
        String string1 = evalString();
        expect(41);

        if (hasError()) {
            return "";
        }

        try {
            return DecimalMath.formatValue(string1);
        } catch (NumberFormatException e) {
            setError(R.string.ERR_INVALIDNUMERICFORMAT, null);
            return "";
        }
    }
}
