/*
 * Evaluates array-valued and object-valued expressions for a token-driven interpreter, and writes
 * and checks the header of the compiled program file. The parse methods all read the shared static
 * currentToken, consume tokens through expect, and recurse into each other, for example to
 * evaluate the right side of an array concatenation or the bitmap argument of a tileset. Errors
 * are not thrown: they are recorded with setError and polled with hasError, so each step checks
 * the error flag before it uses a result. A user subroutine hands its result back through the
 * static returnValue, which the caller reads and then clears. saveIcodeFile and parseIcodeHeader
 * share one comma-separated header layout, so a field added to one must also be added to the
 * other.
 */
package com.velritix.basiccore;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.location.LocationListener;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.View;
import com.velritix.basiccore.engine.Tileset;
import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The interpreter state below is almost all static, so it is shared by every instance of this
 * activity and outlives any single one.
 */
public class Run extends Activity
        implements SensorEventListener, LocationListener, TextToSpeech.OnInitListener, View.OnClickListener {
    // --- constants / state ---
    private static int lineCount = 0;
    private static int callDepth = 0;
    private static int blockDepth = 0;
    private static String sourcePath = null;
    private static String compiledPath = null;
    /**
     * Holds one entry per program line. parseIcodeHeader allocates it with one slot more than
     * lineCount, and saveIcodeFile writes entries 0 to lineCount-1.
     */
    private static ProgramLine[] programLines = null;
    private static String currentName = null;
    /**
     * Passed to parseVariableRef when an array expression names a variable, so it decides whether
     * an unknown name may be created there instead of failing with ERR_NOSUCHVARIABLE.
     */
    private static boolean allowNewVariables = true;
    private static final float logScale = (float) Math.log10(4444.4443359375d);
    static Context context;
    /**
     * Set by runSubroutine for a subroutine that returns a value. Callers read it once and
     * reset it to null, so a stale result is never taken for the next call's result.
     */
    static Variable returnValue = null;
    static DatabaseWrapper[] slots;
    static FtpClient[] arrayVars;
    static String basePath2 = "";
    /**
     * The current token code that every parse method switches on; expect moves it forward.
     */
    private static int currentToken = 0;
    private static int lineNumber = 0;
    static String subDir = "";
    /**
     * When this is null, the sensor-name function returns a one-element array instead of failing.
     */
    private static List sensorList;
    static boolean debugMode2 = false;
    /**
     * When this is non-null, loadProgram reads the program from its "icode" string array instead
     * of from sourcePath, and parseIcodeHeader performs the version check only if its
     * "perform_version_check" flag is set.
     */
    static Bundle executableExtras = null;
    int pendingCount = 0;
    int pendingCount2;
    PendingIntent pendingIntent;

    /**
     * Returns a string array for the expression at currentToken, or null with an error set. Each
     * case consumes its own tokens. A non-null result may then be followed by token 43 and another
     * array expression, which is appended, so a chain a + b + c is evaluated as a + (b + c)
     * through recursion.
     */
    private ArrayValue parseArrayExpr() {
        // An earlier error makes this return immediately, without consuming any token.
        if (hasError()) {
            return null;
        }
        ArrayValue result = null;
        switch (currentToken) {
            // Only a constant whose type is 1005 is accepted here. Any other constant type is
            // reported as a type mismatch.
            case 91:
            case 123: {
                // array literal
                Variable literal = parseArrayConstant();
                if (!hasError() && literal != null) {
                    if (literal.type == 1005) {
                        result = (ArrayValue) literal;
                        break;
                    }
                    setError(R.string.ERR_TYPEMISMATCH, (String) null);
                    result = null;
                    break;
                }
                result = null;
                break;
            }
            // targetType keeps the token seen before parseVariableRef consumes it, because the
            // branches below depend on whether the reference was typed 1005 or 1007.
            case 1005:
            case 1007: {
                int targetType = currentToken;
                VariableAccessor acc = new VariableAccessor();
                if (!parseVariableRef(acc, allowNewVariables)) {
                    setError(R.string.ERR_NOSUCHVARIABLE, (String) null);
                    break;
                } else if (acc.isNullType()) {
                    ArrayRef ref = (ArrayRef) acc.value;
                    ExecContext params = null;
                    if (ref.chars == null) {
                        if (targetType != 1007) {
                            setError(R.string.ERR_SUBNOPARMS, (String) null);
                            break;
                        }
                    } else {
                        params = parseSubCall(ref);
                        if (params == null) {
                            break;
                        }
                    }
                    // The subroutine runs synchronously, and its value comes back through the
                    // static returnValue. It is cleared after it is read so that a later call
                    // cannot pick it up again.
                    runSubroutine(params, ref.number, 1007);
                    if (returnValue == null) {
                        setError(R.string.ERR_SUBNORETURNVALUE, (String) null);
                        break;
                    } else {
                        result = (ArrayValue) returnValue;
                        returnValue = null;
                        break;
                    }
                } else if (acc.value.type == 1005) {
                    if (targetType == 1005) {
                        result = singleStringArray(acc.getString());
                        break;
                    } else if (targetType == 1007) {
                        if (acc.sparse) {
                            result = (ArrayValue) acc.duplicate();
                            break;
                        } else {
                            result = ((ArrayValue) acc.value).duplicate();
                            break;
                        }
                    }
                }
                // Reached for every combination not handled above, for example a 1005 token whose
                // variable is not of type 1005.
                setError(R.string.ERR_TYPEMISMATCH, (String) null);
                break;
            }
            // Sort function. Its arguments are an array, then optionally a natural-order flag, a
            // start index and an end index (exclusive). With only the array, or with a flag of 0,
            // the sort ignores case. A nonzero flag uses the strings' natural, case-sensitive
            // order. For example, with arguments (a, 1, 2, 5) the elements at indices 2 to 4 are
            // sorted.
            case 45000: {
                expect(45000);
                expect(40);
                ArrayValue arr1 = parseArrayExpr();
                if (arr1 != null) {
                    // Only one-dimensional arrays can be sorted, because the range is checked
                    // against sizes[0] alone.
                    if (arr1.dimCount != 1) {
                        setError(R.string.ERR_ARRAYSORTONEDIM, (String) null);
                    } else {
                        int endIdx = arr1.dims[0];
                        int startIdx;
                        boolean doNatural = true;
                        if (currentToken == 44) {
                            expect(44);
                            if (parseComparison() == 0.0d) {
                                doNatural = false;
                            }
                            if (currentToken == 44) {
                                expect(44);
                                // toIntChecked still returns a value after it reports an error, so
                                // the hasError check below is what stops a bad index from being
                                // used.
                                startIdx = toIntChecked(parseComparison());
                                if (currentToken == 44) {
                                    expect(44);
                                    endIdx = toIntChecked(parseComparison());
                                }
                            } else {
                                startIdx = 0;
                            }
                        } else {
                            doNatural = false;
                            startIdx = 0;
                        }
                        if (!hasError()) {
                            // The range must satisfy 0 <= start < end <= length. An equal start
                            // and end also fails, so an empty range is an error and not a no-op.
                            if (startIdx < 0) {
                                setError(R.string.ERR_ARRAYSORTSTART, (String) null);
                            } else if (endIdx > arr1.dims[0]) {
                                setError(R.string.ERR_ARRAYSORTEND, (String) null);
                            } else if (startIdx >= endIdx) {
                                setError(R.string.ERR_ARRAYSORTWRONGENDS, (String) null);
                            } else {
                                expect(41);
                                if (arr1 != null && !hasError()) {
                                    // The sort works on a copy, so the source array variable keeps
                                    // its order. Null elements are first replaced with empty
                                    // strings, because the String comparators cannot compare null.
                                    result = arr1.duplicate();
                                    if (result != null && !hasError()) {
                                        int numItems2 = result.size();
                                        for (int i = 0; i < numItems2; i++) {
                                            if (result.data[i] == null) {
                                                result.data[i] = "";
                                            }
                                        }
                                        try {
                                            if (doNatural) {
                                                Arrays.sort(result.data, startIdx, endIdx);
                                            } else {
                                                // Whether or not the sort succeeds, the break below
                                                // skips the reset to null that follows. A sorting
                                                // exception is recorded as ERR_SORTING with the
                                                // exception text.
                                                Arrays.sort(result.data, startIdx, endIdx, String.CASE_INSENSITIVE_ORDER);
                                            }
                                        } catch (Exception e) {
                                            setError(R.string.ERR_SORTING, e.toString());
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
                // Every validation failure above falls through to here, so the result is null.
                result = null;
                break;
            }
            // Splits a string into fields on a delimiter, with ',' as the default. The optional
            // delimiter must be exactly one character long. Longer strings and empty strings are
            // both rejected.
            case 45001: {
                expect(45001);
                expect(40);
                String theString = evalString();
                char delim = ',';
                if (currentToken == 44) {
                    expect(44);
                    String delStr = evalString();
                    if (delStr.length() == 1) {
                        if (delStr.length() > 0) {
                            delim = delStr.charAt(0);
                        }
                    } else {
                        setError(R.string.ERR_INVALIDITEMDELIMITER, (String) null);
                        result = null;
                        break;
                    }
                }
                expect(41);
                if (!hasError()) {
                    int wordCount = DelimitedText.countFields(theString, delim);
                    // When no fields are counted, the result is still a one-element array, whose
                    // single slot is not filled here, so callers never receive a zero-length
                    // array.
                    if (wordCount <= 0) {
                        int[] sizes = {1};
                        result = new ArrayValue(false, 1, sizes);
                        break;
                    } else {
                        int[] sizes2 = {wordCount};
                        result = new ArrayValue(false, 1, sizes2);
                        for (int i2 = 0; i2 < wordCount; i2++) {
                            result.data[i2] = DelimitedText.getField(theString, i2, delim);
                        }
                        break;
                    }
                } else {
                    result = null;
                    break;
                }
            }
            // Returns the names of the sensors in sensorList, in list order.
            case 45002:
                expect(45002);
                expect(40);
                expect(41);
                if (!hasError()) {
                    if (sensorList == null) {
                        result = new ArrayValue(false, 1, new int[]{1});
                        break;
                    } else {
                        int numberOfSensors = sensorList.size();
                        int[] sizes3 = {numberOfSensors};
                        result = new ArrayValue(false, 1, sizes3);
                        for (int i3 = 0; i3 < numberOfSensors; i3++) {
                            result.data[i3] = ((Sensor) sensorList.get(i3)).getName();
                        }
                        break;
                    }
                } else {
                    result = null;
                    break;
                }
            // Lists a directory under basePath2/subDir. With no argument, or an empty string, that
            // directory itself is listed. Otherwise the given name must pass isSafePath and is
            // appended as a subdirectory.
            case 45003: {
                expect(45003);
                expect(40);
                String dirName = "";
                if (isStringCode(currentToken)) {
                    dirName = evalString();
                }
                expect(41);
                if (!hasError()) {
                    String theDir = "";
                    if (dirName.length() <= 0) {
                        theDir = basePath2 + "/" + subDir;
                    } else if (isSafePath(dirName)) {
                        theDir = basePath2 + "/" + subDir + "/" + dirName;
                    } else {
                        setError(R.string.ERR_INVALIDDIRNAME, (String) null);
                        result = null;
                        break;
                    }
                    // A null listing is reported as "not a directory". An existing but empty
                    // directory gives a zero-length array here.
                    String[] files = FileHelper.listFiles(theDir);
                    if (files == null) {
                        setError(R.string.ERR_FILENOTDIRECTORY, (String) null);
                        result = null;
                        break;
                    } else {
                        int numberOfFiles = files.length;
                        int[] sizes4 = {numberOfFiles};
                        result = new ArrayValue(false, 1, sizes4);
                        if (!hasError()) {
                            for (int i4 = 0; i4 < numberOfFiles; i4++) {
                                result.data[i4] = files[i4];
                            }
                            break;
                        } else {
                            result = null;
                            break;
                        }
                    }
                } else {
                    result = null;
                    break;
                }
            }
            case 45004:
                result = ftpListNames();
                break;
            case 45005:
                result = ftpListDetails();
                break;
            case 45006:
                // This function code is still recognised, but it only reports that it is obsolete.
                setError(R.string.ERR_OBSOLETE_FUNCTION, (String) null);
                result = null;
                break;
            case 45007:
                result = bigDivideArray();
                break;
            case 45008:
                result = numberArrayToStrings();
                break;
            case 45009:
                result = formatNumberArray();
                break;
            case 45010:
                result = bluetoothDevices();
                break;
            case 45011:
                result = cursorColumnNames();
                break;
            case 45012:
                result = sqlTableNames();
                break;
            case 45013:
                result = cursorRowValues();
                break;
            case 45014:
                result = cursorAllValues();
                break;
            case 45015:
                result = listZipEntries();
                break;
            case 45016:
                result = listUsbDevices();
                break;
            // Any other token is read as a string expression and wrapped in a one-element array.
            // The return skips the concatenation check below.
            default:
                return singleStringArray(evalString());
        }
        // Any case that leaves result null reaches this point and is reported as ERR_OUTOFMEMORY.
        if (result == null) {
            setError(R.string.ERR_OUTOFMEMORY, (String) null);
        } else {
            switch (currentToken) {
                case 43:
                    expect(43);
                    // The right operand is parsed recursively. The left result is duplicated
                    // before the right operand is appended, so the append works on a private copy.
                    ArrayValue arr2 = parseArrayExpr();
                    if (arr2 != null) {
                        result = result.duplicate();
                        if (result != null) {
                            result.concatenate(arr2);
                            break;
                        } else {
                            setError(R.string.ERR_OUTOFMEMORY, (String) null);
                            return null;
                        }
                    } else {
                        setError(R.string.ERR_OUTOFMEMORY, (String) null);
                        return null;
                    }
            }
        }
        return result;
    }

    /**
     * Wraps a single string as a one-element array, using the ArrayValue constructor that takes
     * two booleans.
     */
    private static ArrayValue singleStringArray(String s) {
        ArrayValue value = new ArrayValue(false, true);
        value.data[0] = s;
        return value;
    }

    /**
     * Lists the entry names of a zip file under basePath2/subDir. The name must pass isSafePath.
     * When ZipUtils returns null, the result is a one-element array whose slot is left unfilled,
     * not an error.
     */
    private ArrayValue listZipEntries() {
        expect(45015);
        expect(40);
        String zipFile = evalString();
        expect(41);
        if (hasError()) {
            return null;
        }
        if (!isSafePath(zipFile)) {
            setError(R.string.ERR_INVALIDZIPNAME, (String) null);
            return null;
        }
        ArrayList<String> fileList = ZipUtils.listZipEntries(basePath2 + "/" + subDir + "/" + zipFile);
        int numberOfFiles = fileList == null ? 1 : fileList.size();
        int[] sizes = {numberOfFiles};
        ArrayValue results = new ArrayValue(false, 1, sizes);
        // The error flag is checked again after the array is allocated and before any slot is
        // written.
        if (hasError()) {
            return null;
        }
        if (fileList != null) {
            for (int i = 0; i < numberOfFiles; i++) {
                results.data[i] = fileList.get(i);
            }
        }
        return results;
    }

    /**
     * Turns every element of a numeric array expression into a string with formatNumber. The
     * result keeps the source's dimensions and sizes, so a 3x4 numeric array gives a 3x4 string
     * array.
     */
    private ArrayValue numberArrayToStrings() {
        expect(45008);
        expect(40);
        BinaryOp arithExpr2 = bitwiseExpression();
        if (arithExpr2 == null) {
            return null;
        }
        expect(41);
        if (hasError()) {
            return null;
        }
        ArrayValue results = new ArrayValue(false, arithExpr2.dimCount, arithExpr2.getDims());
        if (!hasError()) {
            int numItems = arithExpr2.size();
            for (int i = 0; i < numItems; i++) {
                results.data[i] = formatNumber(arithExpr2.data[i]);
            }
            return results;
        }
        return null;
    }

    /**
     * Like numberArrayToStrings, but every element is formatted with a java.text.DecimalFormat
     * pattern given as the second argument. For example, the pattern "0.00" formats 3.14159 as
     * "3.14" in an English locale. A malformed pattern is reported as ERR_INVALIDNUMERICFORMAT
     * with the exception message.
     */
    private ArrayValue formatNumberArray() {
        expect(45009);
        expect(40);
        BinaryOp arithExpr = bitwiseExpression();
        if (arithExpr == null) {
            return null;
        }
        expect(44);
        String fmt = evalString();
        expect(41);
        if (hasError()) {
            return null;
        }
        ArrayValue results = new ArrayValue(false, arithExpr.dimCount, arithExpr.getDims());
        if (!hasError()) {
            DecimalFormat df;
            try {
                df = new DecimalFormat(fmt);
            } catch (IllegalArgumentException e) {
                setError(R.string.ERR_INVALIDNUMERICFORMAT, e.getMessage());
                return null;
            }
            int numItems = arithExpr.size();
            for (int i = 0; i < numItems; i++) {
                results.data[i] = df.format(arithExpr.data[i]);
            }
            return results;
        }
        return null;
    }

    /**
     * Evaluates an object expression and checks its kind. targetType 0 accepts any kind. Any other
     * value must equal the object's kind, or the result is null with ERR_WRONGOBJECT. Kind 2
     * values are Bitmaps and kind 13 values are Tilesets, as the casts and constructors below
     * show.
     */
    private ObjectHandle parseObjectExpr(int targetType) {
        ObjectHandle value = null;
        if (hasError()) {
            return null;
        }
        switch (currentToken) {
            case 1003:
            case 1004:
            case 1006: {
                int targetType2 = currentToken;
                VariableAccessor acc = new VariableAccessor();
                // Unlike parseArrayExpr, this always allows new variables when it resolves the
                // reference.
                if (!parseVariableRef(acc, true)) {
                    setError(R.string.ERR_NOSUCHVARIABLE, (String) null);
                    value = null;
                    break;
                } else {
                    if (acc.isNullType()) {
                        ArrayRef ref = (ArrayRef) acc.value;
                        ExecContext params = null;
                        if (ref.chars == null) {
                            if (targetType2 != 1006) {
                                setError(R.string.ERR_SUBNOPARMS, (String) null);
                                break;
                            }
                        } else {
                            params = parseSubCall(ref);
                            if (params == null) {
                                break;
                            }
                        }
                        // The returned object is copied into a new ObjectHandle before
                        // returnValue is cleared, so the caller does not hold the shared holder
                        // itself.
                        runSubroutine(params, ref.number, 1009);
                        if (returnValue == null) {
                            setError(R.string.ERR_SUBNORETURNVALUE, (String) null);
                            break;
                        } else {
                            value = new ObjectHandle(((ObjectHandle) returnValue).kind, ((ObjectHandle) returnValue).value);
                            returnValue = null;
                            break;
                        }
                    } else if (acc.isObject()) {
                        // The accessor's integer value is used as the object's kind. An object
                        // variable that was never assigned gives ERR_OBJECTNOTINIT, and a recycled
                        // Bitmap is rejected instead of being passed on.
                        value = new ObjectHandle(acc.getInt(), acc.getObject());
                        if (value.value == null) {
                            setError(R.string.ERR_OBJECTNOTINIT, (String) null);
                            value = null;
                            break;
                        } else if (value.kind == 2 && ((Bitmap) value.value).isRecycled()) {
                            setError(R.string.ERR_BITMAPRECYCLED, (String) null);
                            value = null;
                            break;
                        } else {
                            break;
                        }
                    } else {
                        setError(R.string.ERR_EXPECTINGOBJECT, (String) null);
                        value = null;
                        break;
                    }
                }
            }
            case 50000:
                value = loadBitmap();
                break;
            case 50001:
                value = createBitmap();
                break;
            // Copies a region of the graphics screen into a new Bitmap of kind 2. This needs
            // graphics mode. An empty argument list copies the whole scaled screen. Otherwise all
            // four of x, y, width and height must be given.
            case 50002: {
                expect(50002);
                if (!GraphicsView.isReady()) {
                    setError(R.string.ERR_NOTINGRAPHICSMODE, (String) null);
                    value = null;
                    break;
                } else {
                    // without arguments the whole screen is copied
                    double xPos = 0.0d;
                    double yPos = 0.0d;
                    double w = GraphicsView.getScaledMaxX();
                    double h = GraphicsView.getScaledMaxY();
                    expect(40);
                    if (currentToken == 41) {
                        expect(41);
                    } else {
                        xPos = parseComparison();
                        expect(44);
                        yPos = parseComparison();
                        expect(44);
                        w = parseComparison();
                        expect(44);
                        h = parseComparison();
                        expect(41);
                    }
                    if (hasError()) {
                        value = null;
                        break;
                    } else {
                        Bitmap copy = GraphicsView.copyRegion((float) xPos, (float) yPos, (float) w, (float) h);
                        if (copy == null) {
                            setError(R.string.ERR_ERRORCREATINGBITMAP, (String) null);
                            value = null;
                            break;
                        } else {
                            value = new ObjectHandle(2, copy);
                            break;
                        }
                    }
                }
            }
            case 50003:
                value = cropBitmap();
                break;
            case 50004:
                value = rawQuery();
                break;
            case 50005:
                value = queryColumns();
                break;
            case 50006:
                value = emptyResult();
                break;
            case 50007:
                value = queryArrayColumns();
                break;
            case 50008:
                value = queryColumnList();
                break;
            case 50009:
                value = luDecompose();
                break;
            case 50010:
                value = qrDecompose();
                break;
            case 50011:
                value = createLu();
                break;
            case 50012:
                value = createQr();
                break;
            case 50013:
                value = createSvd();
                break;
            case 50014:
                value = createStack();
                break;
            case 50015:
                value = createQueue();
                break;
            case 50016:
                value = createArrayList();
                break;
            case 50017:
                value = createSparseArray();
                break;
            case 50018:
                value = createHashMap();
                break;
            // Builds a Tileset from an image path or from a kind-2 Bitmap. Tiles default to the
            // whole image, so the set has one tile. Optional tile width and height arguments, and
            // then an optional name, may follow. For example, a 256x128 image with 32,32 gives 8
            // tiles across and 4 down.
            case 50019: {
                expect(50019);
                expect(40);
                Tileset tileSet;
                String filename;
                if (isStringCode(currentToken)) {
                    String imagePath = FileHelper.normalizePath(basePath2 + "/" + subDir + "/" + evalString());
                    if (!hasError()) {
                        // The path is resolved under basePath2/subDir and normalised first, and
                        // the error message carries the full resolved path.
                        if (!FileHelper.isFile2(imagePath)) {
                            setError(R.string.ERR_GEN_TEXTUREFILENOTFOUND, imagePath);
                            value = null;
                            break;
                        }
                        tileSet = new Tileset(imagePath);
                    } else {
                        tileSet = null;
                    }
                    filename = FileHelper.getBaseName(imagePath);
                } else {
                    // Passing 2 makes the nested parse reject any object that is not a Bitmap.
                    // When the error flag is set, the && stops before obj is dereferenced.
                    ObjectHandle obj = parseObjectExpr(2);
                    if (!hasError() && obj.value != null) {
                        tileSet = new Tileset((Bitmap) obj.value);
                        filename = "";
                    } else {
                        filename = "";
                        tileSet = null;
                    }
                }
                // tileSet is null on every error path above, so this check must come before its
                // width and height are read.
                if (hasError()) {
                    value = null;
                    break;
                }
                int x = tileSet.width;
                int y = tileSet.height;
                if (currentToken == 44) {
                    expect(44);
                    x = toIntChecked(parseAdditive());
                    expect(44);
                    y = toIntChecked(parseAdditive());
                    if (currentToken == 44) {
                        expect(44);
                        filename = evalString();
                    }
                }
                expect(41);
                if (hasError()) {
                    value = null;
                    break;
                }
                // Both tile dimensions must be positive. This also keeps the divisions below from
                // dividing by zero. Integer division drops any leftover pixels at the right and
                // bottom edges.
                if (x > 0 && y > 0) {
                    tileSet.offsetX = x;
                    tileSet.offsetY = y;
                    tileSet.tilesWide = tileSet.width / x;
                    tileSet.tilesHigh = tileSet.height / y;
                    tileSet.vertices.updateBuffer();
                    // keep the tileset cache keyed by the current name
                    if (filename != null) {
                        if (tileSet.assetPath != null) {
                            if (!tileSet.assetPath.equals(filename)) {
                                Tileset.cache.remove(tileSet.assetPath);
                                tileSet.assetPath = filename;
                                Tileset.cache.put(tileSet.assetPath, tileSet);
                            }
                        } else {
                            tileSet.assetPath = filename;
                            Tileset.cache.put(tileSet.assetPath, tileSet);
                        }
                    }
                    value = new ObjectHandle(13, tileSet);
                    break;
                }
                setError(R.string.ERR_GEN_TILESETTOOSMALL, (String) null);
                value = null;
                break;
            }
            case 50020:
                value = createTextureAtlas();
                break;
            case 50021:
                value = createSpriteFromTile();
                break;
            case 50023:
                value = loadFontFromPath();
                break;
            case 50024:
                value = createDefaultFont();
                break;
            case 50025:
                value = getSpriteMap();
                break;
            case 50026:
                value = getFontHandle();
                break;
            case 50027:
                value = createTextObject();
                break;
            case 50028:
                value = genBackground();
                break;
            case 50029:
                value = genGetBackground();
                break;
            case 50030:
                value = genGetParallaxLayer();
                break;
            case 50031:
                value = loadFont();
                break;
            case 50032:
                value = cloneSprite();
                break;
            default:
                setError(R.string.ERR_TYPEMISMATCHOBJECT, (String) null);
                value = null;
                break;
        }
        // These checks apply to every case above. An error returns null. A missing object, or one
        // whose value is null, gives ERR_NULLOBJECT, and then the kind is compared with
        // targetType.
        if (hasError()) {
            return null;
        }
        if (value == null) {
            setError(R.string.ERR_NULLOBJECT, (String) null);
            return null;
        } else if (value.value == null) {
            setError(R.string.ERR_NULLOBJECT, (String) null);
            return null;
        } else if (targetType == 0 || value.kind == targetType) {
            return value;
        } else {
            setError(R.string.ERR_WRONGOBJECT, (String) null);
            return null;
        }
    }

    /**
     * True for a digit, a letter or an underscore.
     */
    private static boolean isIdentifierChar3(char c) {
        return isDigit(c) || isLetter(c) || c == '_';
    }

    /**
     * Converts a double to an int, reporting ERR_VALUEOUTOFRANGE or ERR_NOTINT, but it always
     * returns the Java cast, so callers must check hasError. For example, 3.5 reports ERR_NOTINT
     * and returns 3. NaN passes the range test, because every comparison with NaN is false, but
     * then fails the whole-number test.
     */
    private static int toIntChecked(double d) {
        if (d < -2.147483648E9d || d > 2.147483647E9d) {
            setError(R.string.ERR_VALUEOUTOFRANGE, (String) null);
        }
        if (d != ((double) ((int) d))) {
            setError(R.string.ERR_NOTINT, (String) null);
        }
        return (int) d;
    }

    /**
     * The long counterpart of toIntChecked. It also reports errors without stopping and returns
     * the Java cast.
     */
    private static long toLongChecked(double d) {
        if (d < -9.223372036854776E18d || d > 9.223372036854776E18d) {
            setError(R.string.ERR_VALUEOUTOFRANGE, (String) null);
        }
        if (d != ((double) ((long) d))) {
            setError(R.string.ERR_NOTINT, (String) null);
        }
        return (long) d;
    }

    /**
     * Writes the compiled program to compiledPath. First comes a comma-separated header: two fixed
     * marker fields, currentName, the source file name, the current time in milliseconds, the
     * symbol count and the line count. The symbol entries follow, then a separator line, then one
     * "timestamp, separator, text" line for each program line. Any exception gives false.
     */
    private static boolean saveIcodeFile() {
        try {
            File iCodeFile = new File(compiledPath);
            FileOutputStream output = new FileOutputStream(iCodeFile);
            output.write(("Velritix,Basic," + currentName + "," + FileHelper.getFileName(sourcePath) + "," + Long.toString(System.currentTimeMillis()) + "," + Integer.toString(memory.entryCount) + "," + Integer.toString(lineCount)).getBytes());
            output.write("\r\n".getBytes());
            memory.saveEntries(output);
            // "\u0384" separates the sections and the fields of each line
            output.write("\u0384".getBytes());
            output.write("\r\n".getBytes());
            for (int i = 0; i < lineCount; i++) {
                output.write((Long.toString(programLines[i].timestamp) + "\u0384" + programLines[i].text).getBytes());
                output.write("\r\n".getBytes());
            }
            // Flushing and syncing the file descriptor ensures the bytes have reached storage
            // before true is returned.
            output.flush();
            output.getFD().sync();
            output.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Chooses how to load the program. Bundle extras take priority. Otherwise the source file's
     * extension, compared without regard to case, selects either preparing a ".bas" source or
     * loading an ".iCode" file. Any other extension gives false.
     */
    private boolean loadProgram() {
        if (executableExtras != null) {
            if (executableExtras != null) {
                String[] icodeLines = executableExtras.getStringArray("icode");
                if (icodeLines != null) {
                    return loadICode(icodeLines);
                }
                return false;
            }
            return false;
        }
        String extension = FileHelper.getExtension(Run.sourcePath);
        if (extension.equalsIgnoreCase("bas")) {
            return prepareProgram();
        }
        if (extension.equalsIgnoreCase("iCode")) {
            return loadProgramFile();
        }
        return false;
    }

    /**
     * Checks the header line written by saveIcodeFile, using the same field positions. It then
     * sets memory.entryCount and lineCount and allocates programLines. Each failure shows an
     * error resource and returns false, and fields read before a failure may already have changed
     * that shared state.
     */
    private boolean parseIcodeHeader(String headerLine) {
        if (headerLine == null) {
            showErrorResource(R.string.compile_invalid_icode_format);
            return false;
        } else if (headerLine.length() <= 0) {
            showErrorResource(R.string.compile_invalid_icode_format);
            return false;
        } else {
            String field = DelimitedText.getField(headerLine, 0, ',');
            if (!field.equalsIgnoreCase("Velritix")) {
                showErrorResource(R.string.compile_invalid_icode_format);
                return false;
            }
            String header = DelimitedText.getField(headerLine, 1, ',');
            if (!header.equalsIgnoreCase("Basic")) {
                showErrorResource(R.string.compile_invalid_icode_format);
                return false;
            }
            // Field 2 holds the version that wrote the file, which saveIcodeFile takes from
            // currentName. A file is rejected only if its version parses higher than the running
            // one, so older files still load.
            String version = DelimitedText.getField(headerLine, 2, ',');
            if (executableExtras == null) {
                if (parseVersion(version) > parseVersion(currentName)) {
                    Log.e("BasicCore", "Runtime version out of date");
                    showErrorResource(R.string.error_basic_out_of_date);
                    return false;
                }
            } else if (executableExtras.getBoolean("perform_version_check") && parseVersion(version) > parseVersion(currentName)) {
                Log.e("BasicCore", "Runtime version out of date");
                showErrorResource(R.string.error_runtime_out_of_date);
                return false;
            }
            // the timestamp and source name fields are read but not used
            DelimitedText.getField(headerLine, 3, ',');
            DelimitedText.getField(headerLine, 4, ',');
            String names = DelimitedText.getField(headerLine, 5, ',');
            try {
                memory.entryCount = Integer.parseInt(names);
            } catch (Exception e3) {
                showErrorResource(R.string.compile_invalid_icode_format);
                return false;
            }
            // Field 6 sizes programLines. One extra slot is allocated beyond the line count, and
            // only an OutOfMemoryError from that allocation is turned into an error message.
            String lines = DelimitedText.getField(headerLine, 6, ',');
            try {
                Run.lineCount = Integer.parseInt(lines);
            } catch (Exception e2) {
                showErrorResource(R.string.compile_invalid_icode_format);
                return false;
            }
            try {
                programLines = new ProgramLine[Run.lineCount + 1];
                return true;
            } catch (OutOfMemoryError e) {
                showErrorResource(R.string.ERR_OUTOFMEMORY);
                return false;
            }
        }
    }
}
