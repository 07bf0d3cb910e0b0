/*
 * Evaluates numeric array expressions for a BASIC-style interpreter that runs inside an Android
 * activity. parseMultiplicative2 reads factors joined by operator tokens and combines them element
 * by element. parseFactor builds each operand from one of several sources: a parenthesised
 * expression, negation, complement, an array constant, a variable or subroutine result, a sensor
 * or pixel reading, or a matrix function. It then applies an optional power. All methods share
 * static scanner state (currentToken, lineIndex, charPos) and report failure through setError
 * rather than exceptions, usually by returning null, so callers must test hasError after each
 * call. parseArrayConstant turns nested literal lists into typed arrays.
 */
package com.velritix.basiccore;
import android.app.Activity;
import android.app.PendingIntent;
import android.graphics.Color;
import android.hardware.SensorEventListener;
import android.location.LocationListener;
import android.speech.tts.TextToSpeech;
import android.view.View;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Nearly all interpreter state below is static, so every instance of this activity shares it; only
 * pendingIntent, the two counters and currentValue belong to an instance.
 */
public class Run extends Activity implements SensorEventListener, LocationListener, TextToSpeech.OnInitListener,
        View.OnClickListener {
    static DatabaseWrapper[] slots;
    private static String currentName = null;
    private static int lineNumber = 0;
    /**
     * Hand-off slot for values crossing call boundaries. Subroutines leave their result here, and
     * parseFactor leaves a copy of an object or object-array value here alongside a type-mismatch
     * error so that an outer caller can still use it.
     */
    static Variable returnValue = null;
    /**
     * Scanner position; parseArrayConstant saves and restores lineIndex, charPos and currentToken
     * together to re-read the same text.
     */
    private static int lineIndex = 0;
    private static int charPos = 0;
    private static int currentToken = 0;
    /**
     * Zero means no error; parseArrayConstant compares this against ERR_TYPEMISMATCHOBJECT and
     * clears it with setError(0, null).
     */
    static int errorCode = 0;
    /**
     * Passed to parseVariableRef whenever a factor names a variable.
     */
    private static boolean allowNewVariables = true;
    /**
     * When false, the sensor reads in parseFactor still return the last stored values but also
     * raise ERR_SENSORSNOTON.
     */
    private static boolean sensorsActive = false;
    /**
     * Three-element buffers copied into a new 3-element BinaryOp by tokens 40004 to 40007, one
     * buffer per token.
     */
    private static float[] accelValues = new float[3];
    private static float[] gyroValues = new float[3];
    private static float[] accelValues2 = new float[3];
    private static float[] orientationValues = new float[3];
    static boolean debugMode2 = false;
    private static String foundLine = "";
    static String foundFile = null;
    PendingIntent pendingIntent;
    int pendingCount2;
    VariableAccessor currentValue;
    int pendingCount = 0;

    /**
     * Parses factor (operator factor)* from left to right, folding every right operand into the
     * first factor val2 in place, so the returned object is the mutated left operand. An error
     * before the loop returns null; an error inside the loop only breaks out of the switch, so
     * parsing continues and the partly combined val2 is still returned, and callers must check
     * hasError.
     */
    private BinaryOp parseMultiplicative2() {
        BinaryOp val;
        BinaryOp val2 = parseFactor();
        if (hasError()) {
            return null;
        }
        if (val2 == null) {
            return null;
        }
        // The loop ends only when currentToken is not one of the four operator tokens handled
        // below.
        while (true) {
            switch (currentToken) {
                case 42:
                    expect(42);
                    val = parseFactor();
                    // The combining rules, including any shape checks, belong to
                    // BinaryOp.multiplyBy.
                    val2.multiplyBy(val);
                    break;
                case 47:
                    expect(47);
                    val = parseFactor();
                    if (val == null) {
                        setError(R.string.ERR_ARRAYDIMENSIONS, null);
                        break;
                    }
                    int i;
                    int num_elems2;
                    // A scalar divisor is applied to every element, for example [6, 9] with
                    // divisor 3 gives [2, 3] after roundValue; a zero scalar raises the error and
                    // leaves val2 untouched.
                    if (val.scalar) {
                        num_elems2 = val2.size();
                        if (val.data[0] == 0.0d) {
                            setError(R.string.ERR_ARRAYDIVIDEBYZERO, null);
                            break;
                        }
                        for (i = 0; i < num_elems2; i++) {
                            val2.data[i] = roundValue(val2.data[i] / val.data[0]);
                        }
                        break;
                    }
                    // An array divisor must match the left operand's shape exactly, then divides
                    // pairwise: [6, 9] by [2, 3] gives [3, 3].
                    if (!val2.sameShape((ArrayBase) val)) {
                        setError(R.string.ERR_ARRAYDIMENSIONS, null);
                        break;
                    }
                    num_elems2 = val2.size();
                    for (i = 0; i < num_elems2; i++) {
                        // A zero divisor at index i sets the error and stops the loop, so earlier
                        // elements are already divided while the rest stay as they were: [6, 9, 4]
                        // by [2, 0, 1] leaves [3, 9, 4].
                        if (val.data[i] == 0.0d) {
                            setError(R.string.ERR_ARRAYDIVIDEBYZERO, null);
                            break;
                        }
                        val2.data[i] = roundValue(val2.data[i] / val.data[i]);
                    }
                    break;
                // Token 1017 uses the helper modulo, whereas token 1018 below uses Java's %
                // operator; both accept a scalar or a same-shaped right operand.
                case 1017:
                    expect(1017);
                    val = parseFactor();
                    if (val != null) {
                        if (val.scalar) {
                            num_elems2 = val2.size();
                            for (i = 0; i < num_elems2; i++) {
                                val2.data[i] = roundValue(modulo(val2.data[i], val.data[0]));
                            }
                            break;
                        }
                        if (!val2.sameShape((ArrayBase) val)) {
                            setError(R.string.ERR_ARRAYDIMENSIONS, null);
                            break;
                        }
                        num_elems2 = val2.size();
                        for (i = 0; i < num_elems2; i++) {
                            val2.data[i] = roundValue(modulo(val2.data[i], val.data[i]));
                        }
                        break;
                    }
                    // A null right operand here is reported as ERR_ARRAYDIMENSIONS, the same as
                    // after division.
                    setError(R.string.ERR_ARRAYDIMENSIONS, null);
                    break;
                case 1018:
                    expect(1018);
                    val = parseFactor();
                    if (val != null) {
                        if (val.scalar) {
                            num_elems2 = val2.size();
                            for (i = 0; i < num_elems2; i++) {
                                // Java's % on doubles keeps the sign of the dividend, so -7 % 3
                                // gives -1, and a zero divisor yields NaN instead of raising an
                                // error.
                                val2.data[i] = roundValue(val2.data[i] % val.data[0]);
                            }
                            break;
                        } else if (val2.sameShape((ArrayBase) val)) {
                            num_elems2 = val2.size();
                            for (i = 0; i < num_elems2; i++) {
                                val2.data[i] = roundValue(val2.data[i] % val.data[i]);
                            }
                            break;
                        } else {
                            setError(R.string.ERR_ARRAYDIMENSIONS, null);
                            break;
                        }
                    }
                    setError(R.string.ERR_ARRAYDIMENSIONS, null);
                    break;
                default:
                    // Any other token ends the chain and is left unconsumed for the caller.
                    return val2;
            }
        }
    }

    /**
     * Dispatches on currentToken to produce one operand, leaving a BinaryOp or null in
     * simpleValue, then applies a trailing power operator. Array variables go through duplicate()
     * because parseMultiplicative2 and the power step write into the returned operand's data.
     * Branches that return early skip the power step.
     */
    private BinaryOp parseFactor() {
        // Index for the element-wise power loop at the end; it starts at 0 and is only advanced
        // there.
        int m = 0;
        BinaryOp ra = null;
        BinaryOp simpleValue;
        switch (currentToken) {
            case 40:
                expect(40);
                // The inner expression goes to bitwiseExpression, and token 41 must follow it.
                simpleValue = bitwiseExpression();
                expect(41);
                break;
            case 45:
                // Negation recurses into parseFactor and multiplies by a scalar -1. Repeated signs
                // nest, so a doubled sign restores the value, and a power binds tighter: the
                // negation of 2^2 gives -4.
                expect(45);
                simpleValue = parseFactor();
                if (simpleValue != null) {
                    simpleValue.multiplyBy(wrapScalar(-1.0d));
                    break;
                }
                return ra;
            case 91:
            case 123: {
                // Only a numeric array (type 1004) becomes an operand. An object array (1010) is
                // parked in returnValue with ERR_TYPEMISMATCHOBJECTARRAY, and any other kind is a
                // plain type mismatch.
                Variable arrayConst = parseArrayConstant();
                if (!hasError() && arrayConst != null) {
                    if (arrayConst.type == 1004) {
                        simpleValue = (BinaryOp) arrayConst;
                        break;
                    }
                    if (arrayConst.type == 1010) {
                        returnValue = (IntArrayResult) arrayConst;
                        setError(R.string.ERR_TYPEMISMATCHOBJECTARRAY, null);
                        simpleValue = null;
                        break;
                    }
                    setError(R.string.ERR_TYPEMISMATCH, null);
                    simpleValue = null;
                    break;
                }
                simpleValue = null;
                break;
            }
            case 126:
                expect(126);
                simpleValue = parseFactor();
                if (simpleValue != null) {
                    int numElems = simpleValue.size();
                    for (int i = 0; i < numElems; i++) {
                        // Each element is truncated to int before the complement: 5.7 becomes 5,
                        // and ~5 is -6.
                        simpleValue.data[i] = ~(int) simpleValue.data[i];
                    }
                    break;
                }
                return ra;
            case 1004:
            case 1006: {
                // The token is saved before parseVariableRef advances. With item 1004 a numeric
                // variable is read as a single scalar; with item 1006 the whole array is taken.
                int item = currentToken;
                VariableAccessor var1 = new VariableAccessor();
                if (!parseVariableRef(var1, allowNewVariables)) {
                    setError(R.string.ERR_NOSUCHVARIABLE, null);
                    simpleValue = null;
                    break;
                }
                // In this branch the accessor holds an ArrayRef to a subroutine, which is run
                // here, and its result is taken from returnValue.
                if (var1.isNullType()) {
                    ArrayRef ref = (ArrayRef) var1.value;
                    Variable result;
                    subCall: {
                        ExecContext newParms;
                        // A reference without chars takes no parameter list and is only allowed
                        // with item 1006; otherwise parseSubCall builds the parameters, and a null
                        // return means it has already failed.
                        if (ref.chars == null) {
                            if (item != 1006) {
                                setError(R.string.ERR_SUBNOPARMS, null);
                                result = null;
                                break subCall;
                            }
                            newParms = null;
                        } else {
                            newParms = parseSubCall(ref);
                            if (newParms == null) {
                                result = null;
                                break subCall;
                            }
                        }
                        // The result arrives in returnValue, which is cleared once taken so a
                        // later reader does not pick up a stale value.
                        runSubroutine(newParms, ref.number, 1006);
                        if (hasError()) {
                            result = null;
                        } else if (returnValue == null) {
                            setError(R.string.ERR_SUBNORETURNVALUE, null);
                            result = null;
                        } else {
                            result = (ArrayBase) returnValue;
                            returnValue = null;
                        }
                    }
                    if (result == null) {
                        simpleValue = null;
                        break;
                    }
                    if (result.type == 1004) {
                        simpleValue = (BinaryOp) result;
                        break;
                    }
                    // An object-array result is put back into returnValue as a duplicate next to
                    // the error so an outer caller can recover it.
                    if (result.type == 1010) {
                        returnValue = ((IntArrayResult) result).duplicate();
                        setError(R.string.ERR_TYPEMISMATCHOBJECTARRAY, null);
                    }
                    simpleValue = null;
                    break;
                }
                // An object variable never becomes a numeric operand. With item 1006 the whole
                // array goes to returnValue; a sparse accessor is duplicated itself rather than
                // its value. With item 1004 the element is wrapped in a ObjectHandle with its int
                // kind, which parseArrayConstant relies on when probing element types.
                if (var1.value.type == 1010) {
                    if (item == 1006) {
                        if (var1.sparse) {
                            returnValue = var1.duplicate();
                        } else {
                            returnValue = ((IntArrayResult) var1.value).duplicate();
                        }
                        setError(R.string.ERR_TYPEMISMATCHOBJECTARRAY, null);
                        simpleValue = null;
                        break;
                    }
                    if (item == 1004) {
                        returnValue = new ObjectHandle(var1.getInt(), var1.getObject());
                        setError(R.string.ERR_TYPEMISMATCHOBJECT, null);
                        simpleValue = null;
                        break;
                    }
                    setError(R.string.ERR_TYPEMISMATCH, null);
                    simpleValue = null;
                    break;
                }
                if (var1.value.type == 1004) {
                    if (item == 1004) {
                        // A single numeric element is wrapped as a fresh scalar, so in-place
                        // arithmetic never reaches the variable.
                        simpleValue = wrapScalar(var1.getDouble());
                        break;
                    }
                    if (item == 1006) {
                        if (var1.sparse) {
                            simpleValue = (BinaryOp) var1.duplicate();
                            break;
                        }
                        simpleValue = ((BinaryOp) var1.value).duplicate();
                        break;
                    }
                }
                setError(R.string.ERR_TYPEMISMATCH, null);
                simpleValue = null;
                break;
            }
            case 1005:
            case 1007:
                // Tokens 1005 and 1007 are rejected as a type mismatch without being consumed.
                setError(R.string.ERR_TYPEMISMATCH, null);
                simpleValue = null;
                break;
            case 40000: {
                expect(40000);
                expect(40);
                // The argument is parsed with factor(). The result is a 1-D vector holding the
                // dimension count followed by each dimension minus one, so a 3 by 4 array gives
                // [2, 2, 3].
                ArrayBase arg = factor();
                expect(41);
                if (arg != null && !hasError()) {
                    int[] dims2 = new int[]{arg.dimCount + 1};
                    simpleValue = new BinaryOp(false, 1, dims2);
                    simpleValue.data[0] = (double) arg.dimCount;
                    for (int i2 = 0; i2 < arg.dimCount; i2++) {
                        simpleValue.data[i2 + 1] = (double) (arg.dims[i2] - 1);
                    }
                    break;
                }
                simpleValue = null;
                break;
            }
            case 40001: {
                expect(40001);
                expect(40);
                BinaryOp ra2 = bitwiseExpression();
                if (ra2 != null) {
                    // Sorting accepts only one-dimensional arrays.
                    if (ra2.dimCount != 1) {
                        setError(R.string.ERR_ARRAYSORTONEDIM, null);
                    } else {
                        // The range is half-open, as in Arrays.sort. The start defaults to 0 and
                        // the end to the length, and either can be given after a 44 token. With
                        // length 5, start 1 and end 4, elements 1 to 3 are sorted.
                        int end = ra2.dims[0];
                        int start;
                        if (currentToken == 44) {
                            expect(44);
                            start = toIntChecked(parseComparison());
                            if (currentToken == 44) {
                                expect(44);
                                end = toIntChecked(parseComparison());
                            }
                        } else {
                            start = 0;
                        }
                        if (!hasError()) {
                            if (start < 0) {
                                setError(R.string.ERR_ARRAYSORTSTART, null);
                            } else if (end > ra2.dims[0]) {
                                setError(R.string.ERR_ARRAYSORTEND, null);
                            } else if (start >= end) {
                                setError(R.string.ERR_ARRAYSORTWRONGENDS, null);
                            } else {
                                expect(41);
                                if (ra2 != null && !hasError()) {
                                    // The sort runs on a duplicate, so the argument array keeps
                                    // its order.
                                    simpleValue = ra2.duplicate();
                                    if (simpleValue != null && !hasError()) {
                                        try {
                                            Arrays.sort(simpleValue.data, start, end);
                                        } catch (Exception e) {
                                            setError(R.string.ERR_SORTING, e.toString());
                                        }
                                        // This break is the only successful exit; every failed
                                        // check falls through to the null assignment below.
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
                simpleValue = null;
                break;
            }
            case 40002: {
                expect(40002);
                expect(40);
                // The argument is a string array, and each element is converted with parseNumber
                // into a new numeric array of the same dimensions.
                ArrayValue val2 = parseArrayExpr();
                if (val2 == null) {
                    simpleValue = null;
                    break;
                }
                expect(41);
                if (hasError()) {
                    simpleValue = null;
                    break;
                }
                simpleValue = new BinaryOp(false, val2.dimCount, val2.getDims());
                if (hasError()) {
                    simpleValue = null;
                    break;
                }
                int num_elems2 = val2.size();
                for (int i2 = 0; i2 < num_elems2; i2++) {
                    simpleValue.data[i2] = parseNumber(val2.getString(i2));
                }
                break;
            }
            case 40003:
                simpleValue = stringToTensor();
                break;
            case 40004:
                expect(40004);
                expect(40);
                expect(41);
                simpleValue = new BinaryOp(false, 1, new int[]{3});
                simpleValue.data[0] = (double) accelValues[0];
                simpleValue.data[1] = (double) accelValues[1];
                simpleValue.data[2] = (double) accelValues[2];
                // The stored readings are returned even when sensors are off, but the error is
                // raised as well.
                if (!sensorsActive) {
                    setError(R.string.ERR_SENSORSNOTON, null);
                }
                break;
            case 40005:
                expect(40005);
                expect(40);
                expect(41);
                simpleValue = new BinaryOp(false, 1, new int[]{3});
                simpleValue.data[0] = (double) gyroValues[0];
                simpleValue.data[1] = (double) gyroValues[1];
                simpleValue.data[2] = (double) gyroValues[2];
                if (!sensorsActive) {
                    setError(R.string.ERR_SENSORSNOTON, null);
                }
                break;
            case 40006:
                expect(40006);
                expect(40);
                expect(41);
                simpleValue = new BinaryOp(false, 1, new int[]{3});
                simpleValue.data[0] = (double) accelValues2[0];
                simpleValue.data[1] = (double) accelValues2[1];
                simpleValue.data[2] = (double) accelValues2[2];
                if (!sensorsActive) {
                    setError(R.string.ERR_SENSORSNOTON, null);
                }
                break;
            case 40007:
                expect(40007);
                expect(40);
                expect(41);
                simpleValue = new BinaryOp(false, 1, new int[]{3});
                simpleValue.data[0] = (double) orientationValues[0];
                simpleValue.data[1] = (double) orientationValues[1];
                simpleValue.data[2] = (double) orientationValues[2];
                if (!sensorsActive) {
                    setError(R.string.ERR_SENSORSNOTON, null);
                }
                break;
            case 40008:
                expect(40008);
                expect(40);
                expect(41);
                simpleValue = new BinaryOp(false, 1, new int[]{4});
                // Yields left, top, right and bottom of canvasView.plotRect; with no rectangle set,
                // the four elements stay as the constructor left them.
                if (canvasView.plotRect != null) {
                    simpleValue.data[0] = (double) canvasView.plotRect.left;
                    simpleValue.data[1] = (double) canvasView.plotRect.top;
                    simpleValue.data[2] = (double) canvasView.plotRect.right;
                    simpleValue.data[3] = (double) canvasView.plotRect.bottom;
                }
                break;
            case 40009:
                // Graphics mode is checked before any token is consumed, so on failure token 40009
                // stays current.
                if (!canvasView.isReady()) {
                    setError(R.string.ERR_NOTINGRAPHICSMODE, null);
                } else {
                    expect(40009);
                    expect(40);
                    double x = parseComparison();
                    expect(44);
                    double y = parseComparison();
                    expect(41);
                    if (!hasError()) {
                        simpleValue = new BinaryOp(false, 1, new int[]{4});
                        int col = canvasView.getPixelAt((float) x, (float) y);
                        // Channels in the range 0 to 255 are scaled to percent by dividing by
                        // 2.55, in red, green, blue, alpha order: 255 gives 100 and 128 gives
                        // about 50.2.
                        simpleValue.data[0] = ((double) Color.red(col)) / 2.55d;
                        simpleValue.data[1] = ((double) Color.green(col)) / 2.55d;
                        simpleValue.data[2] = ((double) Color.blue(col)) / 2.55d;
                        simpleValue.data[3] = ((double) Color.alpha(col)) / 2.55d;
                        break;
                    }
                }
                simpleValue = null;
                break;
            case 40010:
                simpleValue = fnGetPixel();
                break;
            case 40011:
                if (!canvasView.isReady()) {
                    setError(R.string.ERR_NOTINGRAPHICSMODE, null);
                } else {
                    expect(40011);
                    expect(40);
                    double xpos = parseComparison();
                    expect(44);
                    double ypos = parseComparison();
                    expect(41);
                    if (!hasError()) {
                        simpleValue = new BinaryOp(false, 1, new int[]{4});
                        int coli = canvasView.getPixelAt((float) xpos, (float) ypos);
                        // Same reading as token 40009 but with the raw channel values from 0 to
                        // 255.
                        simpleValue.data[0] = (double) Color.red(coli);
                        simpleValue.data[1] = (double) Color.green(coli);
                        simpleValue.data[2] = (double) Color.blue(coli);
                        simpleValue.data[3] = (double) Color.alpha(coli);
                        break;
                    }
                }
                simpleValue = null;
                break;
            case 40012:
                simpleValue = fnGetPixelRgb();
                break;
            case 40013:
                // Each matrix helper consumes its own token and arguments and returns a BinaryOp
                // or null.
                simpleValue = matrixAdd();
                break;
            case 40014:
                simpleValue = matrixSubtract();
                break;
            case 40015:
                simpleValue = matrixMultiply();
                break;
            case 40016:
                simpleValue = matrixSolve();
                break;
            case 40017:
                simpleValue = matrixNegate();
                break;
            case 40018:
                simpleValue = zeroMatrix();
                break;
            case 40019:
                simpleValue = matrixTimesIdentity();
                break;
            case 40020:
                simpleValue = identityMatrix();
                break;
            case 40021:
                simpleValue = matrixTranspose();
                break;
            case 40022:
                simpleValue = transposedProduct();
                break;
            case 40023:
                simpleValue = choleskyFactor();
                break;
            case 40024:
                simpleValue = choleskySolve();
                break;
            case 40025:
                simpleValue = bidiagonalMatrix();
                break;
            case 40026:
                simpleValue = eigenImagValues();
                break;
            case 40027:
                simpleValue = eigenRealValues();
                break;
            case 40028:
                simpleValue = eigenVectors();
                break;
            case 40029:
                simpleValue = luPivots();
                break;
            case 40030:
                simpleValue = luLower();
                break;
            case 40031:
                simpleValue = luUpper();
                break;
            case 40032:
                simpleValue = luSolve();
                break;
            case 40033:
                simpleValue = qrHouseholder();
                break;
            case 40034:
                simpleValue = qrQ();
                break;
            case 40035:
                simpleValue = qrR();
                break;
            case 40036:
                simpleValue = qrSolve();
                break;
            case 40037:
                simpleValue = svdS();
                break;
            case 40038:
                simpleValue = svdSingularValues();
                break;
            case 40039:
                simpleValue = svdU();
                break;
            case 40040:
                simpleValue = svdV();
                break;
            default:
                // Any other token is read as a scalar expression by parseComparison and wrapped as
                // a one-element operand.
                simpleValue = wrapScalar(parseComparison());
                break;
        }
        // Element-wise power: a scalar exponent applies to every element
        if (currentToken == 94) {
            expect(94);
            if (simpleValue != null) {
                // The exponent is itself a factor, so further powers group to the right: 2^3^2 is
                // 2^9, which is 512.
                BinaryOp r3 = parseFactor();
                if (r3 == null) {
                    setError(R.string.ERR_ARRAYDIMENSIONS, null);
                } else if (r3.scalar) {
                    int numElems = simpleValue.size();
                    for (int j = 0; j < numElems; j++) {
                        // A scalar exponent applies to each element, so [2, 3] with exponent 2
                        // gives [4, 9]; an array exponent must have the same shape and is applied
                        // pairwise.
                        simpleValue.data[j] = roundValue(Math.pow(simpleValue.data[j], r3.data[0]));
                    }
                } else if (!simpleValue.sameShape((ArrayBase) r3)) {
                    setError(R.string.ERR_ARRAYDIMENSIONS, null);
                } else {
                    int nElems = simpleValue.size();
                    for (; m < nElems; m++) {
                        simpleValue.data[m] = roundValue(Math.pow(simpleValue.data[m], r3.data[m]));
                    }
                }
            }
        }
        ra = simpleValue;
        return ra;
    }

    /**
     * parseMultiplicative2 and the power step test the scalar flag of such a value to apply
     * data[0] across every element of the other operand.
     */
    private static BinaryOp wrapScalar(double value) {
        BinaryOp ra = new BinaryOp(false, true);
        ra.data[0] = value;
        return ra;
    }

    // Parses an array constant in [...] or {...} form; braces list the dimensions in reverse order
    private ArrayBase parseArrayConstant() {
        int check;
        int check2;
        boolean direct;
        // check and check2 are the opening and closing tokens of this form; direct marks the brace
        // form, which reverses the dimension order at the end and is passed to the element
        // setters.
        if (currentToken == 91) {
            check = 91;
            check2 = 93;
            direct = false;
        } else {
            if (currentToken != 123) {
                setError(R.string.ERR_SYNTAX, null);
                return null;
            }
            check = 123;
            check2 = 125;
            direct = true;
        }
        // The break state is on while inside the brackets, is switched off around each element
        // parse, and is switched off again on every exit path.
        setBreakState(true);
        int num_dims = 0;
        // The run of leading opening tokens fixes the number of dimensions, so two openers in a
        // row make a two-dimensional constant.
        while (currentToken == check) {
            expect(check);
            num_dims++;
        }
        ArrayBase val;
        if (num_dims <= 0) {
            setError(R.string.ERR_EXPECTINGARRAYCONST, null);
            setBreakState(false);
            val = null;
        } else if (hasError()) {
            setBreakState(false);
            val = null;
        } else {
            int typeId = 0;
            int kind;
            // The first element decides the kind for the whole constant: a string token gives
            // 1002, and anything else is probed by a trial numeric parse.
            if (isStringCode(currentToken)) {
                kind = 1002;
            } else {
                // Trial parse to find the element type, then rewind
                int sx = lineIndex;
                int cx = charPos;
                int token = currentToken;
                // After the scanner is rewound, the real parse starts again at the first element.
                // Only an ERR_TYPEMISMATCHOBJECT error with a ObjectHandle (type 1009) in
                // returnValue is accepted: it marks object elements, supplies typeId and is
                // cleared. Any other error aborts.
                parseComparison();
                lineIndex = sx;
                charPos = cx;
                currentToken = token;
                kind = 1003;
                if (hasError()) {
                    if (errorCode != R.string.ERR_TYPEMISMATCHOBJECT) {
                        setBreakState(false);
                        return null;
                    }
                    if (returnValue == null) {
                        setBreakState(false);
                        return null;
                    }
                    if (returnValue.type != 1009) {
                        setBreakState(false);
                        return null;
                    }
                    setError(0, null);
                    typeId = ((ObjectHandle) returnValue).kind;
                    returnValue = null;
                    kind = 1009;
                }
            }
            // n is the nesting level being counted, with 0 as the innermost list of elements.
            // dims[n] counts items at that level, and folds[n] records the length every list at
            // that level must have.
            int n = 0;
            int[] dims = new int[num_dims];
            int[] folds = new int[num_dims];
            ArrayList numbers = new ArrayList<>();
            ArrayList strings = new ArrayList<>();
            ArrayList objects = new ArrayList<>();
            int num_braces = num_dims;
            // Trace for [[1,2],[3,4],[5,6]]: each inner list counts dims[0] up to 2, and each
            // closer moves to n = 1 and adds one to dims[1]. The final closer records folds[1] =
            // 3, giving folds [2, 3] and num_braces 0.
            do {
                if (n == 0) {
                    dims[n] = 0;
                    do {
                        switch (kind) {
                            case 1002: {
                                setBreakState(false);
                                String strval = evalString();
                                if (hasError()) {
                                    return null;
                                }
                                setBreakState(true);
                                strings.add(strval);
                                break;
                            }
                            case 1003: {
                                setBreakState(false);
                                double number = parseComparison();
                                if (hasError()) {
                                    return null;
                                }
                                setBreakState(true);
                                numbers.add(Double.valueOf(number));
                                break;
                            }
                            case 1009: {
                                setBreakState(false);
                                ObjectHandle tsi = parseObjectExpr(typeId);
                                if (hasError()) {
                                    return null;
                                }
                                setBreakState(true);
                                objects.add(tsi.value);
                                break;
                            }
                            default:
                                break;
                        }
                        // A comma is required after each element unless the closing token follows;
                        // the element loop also stops at token 10001.
                        dims[n]++;
                        if (currentToken != check2) {
                            expect(44);
                        }
                        if (hasError()) {
                            setBreakState(false);
                            return null;
                        }
                    } while (currentToken != check2 && currentToken != 10001);
                }
                if (currentToken == check) {
                    // An opening token descends one level; more open lists than num_dims, or a
                    // level below 0, is a bracket error.
                    expect(check);
                    if (++num_braces > num_dims) {
                        setError(R.string.ERR_ARRAYCONSTBRACKETS, null);
                        setBreakState(false);
                        return null;
                    }
                    if (--n < 0) {
                        setError(R.string.ERR_ARRAYCONSTBRACKETS, null);
                        setBreakState(false);
                        return null;
                    }
                } else if (currentToken == check2) {
                    if (num_braces == 1) {
                        setBreakState(false);
                    }
                    expect(check2);
                    if (--num_braces < 0) {
                        setError(R.string.ERR_ARRAYCONSTBRACKETS, null);
                        setBreakState(false);
                        return null;
                    }
                    // The first list at a level fixes its length and every later sibling must
                    // match, so [[1,2],[3]] raises ERR_ARRAYCONSTSIZES.
                    if (folds[n] == 0) {
                        folds[n] = dims[n];
                    } else if (folds[n] != dims[n]) {
                        setError(R.string.ERR_ARRAYCONSTSIZES, null);
                        setBreakState(false);
                        return null;
                    }
                    dims[n] = 0;
                    // After an inner list closes, control moves up one level and counts that list
                    // as one item there. The next token must be either the parent's closer or a
                    // comma followed by another opener.
                    if (num_braces > 0) {
                        if (++n >= num_dims) {
                            setError(R.string.ERR_ARRAYCONSTBRACKETS, null);
                            setBreakState(false);
                            return null;
                        }
                        dims[n]++;
                        if (currentToken != check2) {
                            expect(44);
                            if (currentToken != check) {
                                setError(R.string.ERR_ARRAYCONSTBRACKETS, null);
                                setBreakState(false);
                                return null;
                            }
                        }
                    }
                }
                if (hasError()) {
                    setBreakState(false);
                    return null;
                }
            } while (num_braces > 0 && currentToken != 10001);
            setBreakState(false);
            int[] expected;
            // The brace form reverses the lengths so the outermost count comes first:
            // {{1,2},{3,4},{5,6}} yields folds [2, 3] and dimensions [3, 2], while the bracket
            // form keeps [2, 3].
            if (direct) {
                expected = new int[folds.length];
                int f = folds.length - 1;
                int i = 0;
                while (i < folds.length) {
                    expected[i] = folds[f];
                    i++;
                    f--;
                }
            } else {
                expected = folds;
            }
            // Each kind builds its array from the final dimensions and requires the collected
            // element count to equal the array size; a mismatch is reported as a bracket error.
            switch (kind) {
                case 1002: {
                    ArrayValue strArray = new ArrayValue(false, num_dims, expected);
                    val = strArray;
                    if (strings.size() != strArray.size()) {
                        setError(R.string.ERR_ARRAYCONSTBRACKETS, null);
                        val = null;
                        break;
                    }
                    new VariableAccessor(val).setStrings(strings, direct);
                    break;
                }
                case 1003: {
                    BinaryOp numArray = new BinaryOp(false, num_dims, expected);
                    val = numArray;
                    if (numbers.size() != numArray.size()) {
                        setError(R.string.ERR_ARRAYCONSTBRACKETS, null);
                        val = null;
                        break;
                    }
                    new VariableAccessor(val).setDoubles(numbers, direct);
                    break;
                }
                case 1009: {
                    // Object arrays take the typeId found by the trial parse; every element was
                    // parsed with parseObjectExpr against that same type.
                    IntArrayResult objArray = new IntArrayResult(false, typeId, num_dims, expected);
                    if (objects.size() != objArray.size()) {
                        setError(R.string.ERR_ARRAYCONSTBRACKETS, null);
                        val = null;
                        break;
                    }
                    new VariableAccessor(objArray).setObjects(objects, direct);
                    val = objArray;
                    break;
                }
                default:
                    setError(R.string.ERR_EXPECTINGARRAYCONST, null);
                    val = null;
                    break;
            }
        }
        return val;
    }
}
