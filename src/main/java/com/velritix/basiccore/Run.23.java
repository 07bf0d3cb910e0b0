/*
 * Implements the string built-ins, Base64 and URL conversions, number formatting and element-wise
 * array arithmetic of a token-driven expression interpreter. Parsing state is held in static
 * fields: the current line, character position, lookahead token, error code and a returnValue side
 * channel, so every instance reads and advances one shared cursor. Each built-in consumes its own
 * keyword token, then token 40, comma-separated arguments (token 44) and token 41 through expect,
 * evaluating arguments with evalString or parseComparison. Failures are recorded through setError
 * and polled with hasError rather than thrown, so callers must check the error state after each
 * call.
 */
package com.velritix.basiccore;
import android.app.Activity;
import android.hardware.SensorEventListener;
import android.location.LocationListener;
import android.speech.tts.TextToSpeech;
import android.util.Base64;
import android.view.View;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * An Activity that also implements sensor, location, text-to-speech init and click listener
 * interfaces; the members below evaluate expressions against the static parser state.
 */
public class Run
extends Activity
implements SensorEventListener,
LocationListener,
TextToSpeech.OnInitListener,
View.OnClickListener {
    static BluetoothConnection[] statements;
    /**
     * Side channel read and cleared by factor: an object value (type 1009) or object array (type
     * 1010) left here when a lower parse level signals a type-mismatch error.
     */
    static Variable returnValue = null;
    /**
     * Symbol storage keyed by symbol id; the array helpers look up entries with getEntry and store
     * new ones with assignEntry.
     */
    static VariableStore memory = null;
    /**
     * Scanner state: readQuotedString reads programLines[lineIndex].text starting at charPos and
     * leaves charPos past the closing quote.
     */
    private static ProgramLine[] programLines = null;
    private static int lineIndex = 0;
    private static int charPos = 0;
    /**
     * Lookahead token; methods compare it before calling expect, as with the optional comma in
     * mid, midString and join.
     */
    private static int currentToken = 0;
    /**
     * Checked directly by factor to tell object and object-array mismatches apart from other
     * errors.
     */
    static int errorCode = 0;
    /**
     * Used by formatNumber as the number of digits after the point; a negative value selects 15
     * digits followed by trimTrailingZeros.
     */
    private static int cursorRow = -1;
    /**
     * Used by formatNumber as a minimum zero-padded width; zero or negative means no padding.
     */
    private static int colorIndex = -1;
    /**
     * When set, formatNumber uses exponent form for every nonzero value and ignores autoScroll.
     */
    private static boolean forceSignFlag = false;
    /**
     * When true and forceSignFlag is clear, formatNumber always uses fixed-point, even for very
     * large or very small values.
     */
    private static boolean autoScroll = true;
    VariableAccessor currentValue;
    int pendingCount = 0;
    int pendingCount2;

    /**
     * Returns the raw characters between charPos and the next unescaped quote; escapes are not
     * resolved here. For the text ab\"c" it returns ab\"c. If charPos already sits on a quote, the
     * result is empty.
     */
    private static String readQuotedString() {
        String result = "";
        int startPos = charPos;
        int len = programLines[lineIndex].text.length();
        while (charPos < len) {
            char c = Run.charAtSafe(charPos);
            if (c == '\"') break;
            charPos++;
            // A backslash makes the loop skip the next character, so an escaped quote does not end
            // the string.
            if (c != '\\') continue;
            // This skip can push charPos one past the end when the line ends in a backslash, which
            // is why the substring bound below checks charPos <= len.
            charPos++;
        }
        if (charPos > startPos && charPos <= len) {
            result = programLines[lineIndex].text.substring(startPos, charPos);
        }
        // Consumes the closing quote; when the line ends first, the text read so far is still
        // returned along with the missing-quote error.
        if (Run.charAtSafe(charPos) == '\"') {
            charPos++;
        } else {
            Run.setError(R.string.ERR_MISSINGQUOTE, null);
        }
        return result;
    }

    // Resolves backslash escape sequences: control characters, hex, unicode and octal codes.
    public static String unescape(String s) {
        // Single pass over the characters; escaped marks that the previous character was a lone
        // backslash.
        char[] inputChars = s.toCharArray();
        StringBuffer result = new StringBuffer();
        boolean escaped = false;
        for (int i = 0; i < inputChars.length; ++i) {
            char ch = inputChars[i];
            if (escaped) {
                if (inputChars[i] == 'b') {
                    ch = '\b';
                } else if (inputChars[i] == 't') {
                    ch = '\t';
                } else if (inputChars[i] == 'n') {
                    ch = '\n';
                } else if (inputChars[i] == 'r') {
                    ch = '\r';
                } else if (inputChars[i] == 'f') {
                    ch = '\f';
                } else if (inputChars[i] == 'x') {
                    // \x must be followed by exactly two hex digits, so \x41 gives 65 and skips
                    // two more characters; fewer digits or non-hex characters set an error and
                    // return only the text decoded so far.
                    try {
                        String tmp = s.substring(i + 1, i + 3);
                        ch = (char)Integer.parseInt(tmp, 16);
                        i += 2;
                    }
                    catch (Exception e) {
                        Run.setError(R.string.ERR_STRINGBADHEX, null);
                        return result.toString();
                    }
                } else if (inputChars[i] == 'u') {
                    try {
                        String hexStr = s.substring(i + 1, i + 5);
                        ch = (char)Integer.parseInt(hexStr, 16);
                        i += 4;
                    }
                    catch (Exception e) {
                        Run.setError(R.string.ERR_STRINGBADUNICODE, null);
                        return result.toString();
                    }
                } else if (Character.isDigit(inputChars[i])) {
                    String tmp;
                    int digits = 1;
                    while (digits < 2 && i + 1 < inputChars.length && Character.isDigit(inputChars[i + 1])) {
                        ++digits;
                    }
                    try {
                        tmp = s.substring(i, i + digits + 1);
                        ch = (char)Integer.parseInt(tmp, 8);
                        i += digits;
                    }
                    catch (Exception e) {
                        Run.setError(R.string.ERR_STRINGBADOCTALESCAPE, null);
                        return result.toString();
                    }
                } else {
                    // Any other escaped character, such as a quote or a second backslash, is kept
                    // literally without its backslash.
                    ch = inputChars[i];
                }
                result.append(ch);
                escaped = false;
                continue;
            }
            // The backslash itself is never appended; a backslash at the very end of the input is
            // dropped.
            if (inputChars[i] == '\\') {
                escaped = true;
                continue;
            }
            result.append(inputChars[i]);
        }
        String unescaped = result.toString();
        return unescaped;
    }

    /**
     * Function form returning the first count characters; a null first argument returns null. LEFT
     * of hello with 3 gives hel, with 9 gives hello.
     */
    private String left() {
        Run.expect(30003);
        Run.expect(40);
        String source = this.evalString();
        if (source != null) {
            Run.expect(44);
            int count = Run.toIntChecked(this.parseComparison());
            Run.expect(41);
            // A count longer than the string returns the whole string rather than failing.
            if (count > source.length()) {
                return source;
            }
            String prefix = "";
            try {
                prefix = source.substring(0, count);
            }
            catch (Exception e) {
                Run.setError(R.string.ERR_ILLEGALOFFSET, null);
            }
            return prefix;
        }
        return null;
    }

    /**
     * Returns the last count characters: for hello and 2, substring(3, 5) gives lo. A count of 0
     * gives an empty string.
     */
    private String right() {
        Run.expect(30004);
        Run.expect(40);
        String source = this.evalString();
        if (source != null) {
            Run.expect(44);
            int count = Run.toIntChecked(this.parseComparison());
            Run.expect(41);
            String suffix = "";
            try {
                // A count larger than the length, or a negative one, makes a start index outside
                // the string; the exception becomes ERR_ILLEGALOFFSET and an empty result.
                suffix = source.substring(source.length() - count, source.length());
            }
            catch (Exception e) {
                Run.setError(R.string.ERR_ILLEGALOFFSET, null);
            }
            return suffix;
        }
        return null;
    }

    /**
     * Statement form that rewrites part of a string variable in place; returns -2 on success and
     * -4 on any failure, leaving the variable unchanged when it fails. The target must be a string
     * variable that is neither constant nor readOnly.
     */
    private int mid() {
        Run.expect(30005);
        Run.expect(40);
        VariableAccessor var = new VariableAccessor();
        if (!this.parseVariableRef(var,
                true)) {
            return -4;
        }
        if (!var.isString()) {
            Run.setError(R.string.ERR_TYPEMISMATCH, null);
            return -4;
        }
        if (var.isConstant()) {
            Run.setError(R.string.ERR_CONSTANTVARIABLE, null);
            return -4;
        }
        if (var.readOnly) {
            Run.setError(R.string.ERR_ARRAYNOTALLOWED, null);
            return -4;
        }
        String source = var.getString();
        Run.expect(44);
        // The script gives a 1-based position; subtracting 1 makes it a Java index.
        int start = Run.toIntChecked(this.parseComparison()) - 1;
        int len = 0;
        boolean insert = false;
        // Without a length argument the statement truncates at start and appends the replacement:
        // abcdef with start 3 and XY gives abXY.
        if (currentToken == 44) {
            Run.expect(44);
            len = Run.toIntChecked(this.parseComparison());
        } else {
            insert = true;
        }
        Run.expect(41);
        Run.expect(61);
        String replacement = this.evalString();
        // Checked before any change so a failed replacement expression never alters the variable.
        if (Run.hasError()) {
            return -4;
        }
        try {
            if (insert) {
                source = source.substring(0, start) + replacement;
            } else if (len > 0) {
                // Replaces len characters at start: abcdef, start 2, len 3, XY gives a + XY + ef =
                // aXYef. An empty replacement deletes those characters; a len of zero or less
                // leaves the string as it was.
                source = replacement.length() > 0 ? source.substring(0, start) + replacement + source.substring(len + start) : source.substring(0, start) + source.substring(len + start);
            }
        }
        catch (Exception e) {
            Run.setError(R.string.ERR_ILLEGALOFFSET, null);
            return -4;
        }
        // Reached only when the substring calls succeed, so setString never receives a partial
        // result.
        var.setString(source);
        return -2;
    }

    /**
     * Function form with a 1-based start and an optional length.
     */
    private String midString() {
        Run.expect(30005);
        Run.expect(40);
        String source = this.evalString();
        Run.expect(44);
        int start = Run.toIntChecked(this.parseComparison());
        // Without a length argument the default takes everything from start to the end: for hello
        // and 2, len is 5 - 2 + 1 = 4 and the result is ello.
        int len = source.length() - start + 1;
        if (currentToken == 44) {
            Run.expect(44);
            len = Run.toIntChecked(this.parseComparison());
        }
        Run.expect(41);
        try {
            // A negative length also means the rest of the string; a length of exactly zero falls
            // through to an empty result.
            if (len < 0) {
                return source.substring(start - 1, source.length());
            }
            // Start or length beyond the string throws and is reported as ERR_ILLEGALOFFSET with
            // an empty result.
            if (len > 0) return source.substring(start - 1, start - 1 + len);
        }
        catch (Exception e) {
            Run.setError(R.string.ERR_ILLEGALOFFSET, null);
        }
        return "";
    }

    /**
     * Returns null as soon as any argument evaluates to null, before the closing token is
     * consumed.
     */
    private String replace() {
        String result = null;
        Run.expect(30007);
        Run.expect(40);
        String text = this.evalString();
        if (text == null) return null;
        Run.expect(44);
        String pat = this.evalString();
        if (pat == null) return null;
        Run.expect(44);
        String with = this.evalString();
        if (with == null) return null;
        Run.expect(41);
        try {
            // replaceAll treats pat as a regular expression and with as a replacement template, so
            // $ and backslash in with are special; a bad pattern or template sets
            // ERR_ILLEGALREPLACE and returns null.
            result = text.replaceAll(pat, with);
        }
        catch (Exception e) {
            Run.setError(R.string.ERR_ILLEGALREPLACE, null);
            return result;
        }
        return result;
    }

    /**
     * Encodes the string as one byte per character.
     */
    private String base64EncodeLatin1() {
        String ret = "";
        Run.expect(30097);
        Run.expect(40);
        String text = this.evalString();
        Run.expect(41);
        if (Run.hasError()) {
            return "";
        }
        try {
            int len = text.length();
            byte[] array = new byte[len];
            for (int i = 0; i < len; ++i) {
                // Keeps only the low 8 bits of each character, so characters above 255 lose their
                // high bits; U+00E9 becomes the single byte 0xE9.
                array[i] = (byte)(text.charAt(i) & 255);
            }
            // Flag 0 is Android's default Base64 mode, which pads the output and breaks it into
            // lines.
            ret = Base64.encodeToString(array, 0);
        }
        catch (Exception e) {
        }
        catch (Error error) {
            // Exceptions are swallowed and give an empty result; only an Error, such as running
            // out of memory, sets ERR_OUTOFMEMORY.
            Run.setError(R.string.ERR_OUTOFMEMORY, null);
            return "";
        }
        return ret;
    }

    /**
     * Same as the single-byte encoder but encodes UTF-8 bytes, so any character survives; U+00E9
     * becomes two bytes.
     */
    private String base64EncodeUtf8() {
        String ret;
        Run.expect(30098);
        Run.expect(40);
        String text = this.evalString();
        Run.expect(41);
        if (Run.hasError()) {
            return "";
        }
        ret = "";
        try {
            // Encoding exceptions fall to the empty catch and return an empty string without an
            // error code.
            byte[] array = text.getBytes("UTF-8");
            if (array == null) {
                Run.setError(R.string.ERR_OUTOFMEMORY, null);
                return "";
            }
            ret = Base64.encodeToString(array, 0);
        }
        catch (Exception e) {
        }
        catch (Error error) {
            Run.setError(R.string.ERR_OUTOFMEMORY, null);
            return "";
        }
        return ret;
    }

    /**
     * Decodes Base64 and maps each byte to one character.
     */
    private String base64DecodeLatin1() {
        String ret;
        Run.expect(30099);
        Run.expect(40);
        String text = this.evalString();
        Run.expect(41);
        if (Run.hasError()) {
            return "";
        }
        ret = "";
        try {
            byte[] array = Base64.decode(text, 0);
            if (array == null) {
                Run.setError(R.string.ERR_OUTOFMEMORY, null);
                return "";
            }
            StringBuilder str = new StringBuilder();
            for (int i = 0; i < array.length; ++i) {
                // Builds one character per decoded byte, giving one character for each byte rather
                // than decoding a multi-byte sequence.
                str.append((char)array[i]);
            }
            if (str.length() <= 0) return ret;
            ret = str.toString();
            return ret;
        }
        catch (Exception e) {
            // Malformed Base64 makes decode throw, which returns an empty string without setting
            // an error.
            return ret;
        }
        catch (Error error) {
            Run.setError(R.string.ERR_OUTOFMEMORY, null);
            return "";
        }
    }

    /**
     * Decodes Base64 and interprets the bytes as UTF-8; malformed input returns an empty string
     * without an error code.
     */
    private String base64DecodeUtf8() {
        String ret;
        Run.expect(30100);
        Run.expect(40);
        String text = this.evalString();
        Run.expect(41);
        if (Run.hasError()) {
            return "";
        }
        ret = "";
        try {
            byte[] array = Base64.decode(text, 0);
            if (array == null) {
                Run.setError(R.string.ERR_OUTOFMEMORY, null);
                return "";
            }
            ret = new String(array, "UTF-8");
        }
        catch (Exception e) {
        }
        catch (Error error) {
            Run.setError(R.string.ERR_OUTOFMEMORY, null);
            return "";
        }
        return ret;
    }

    /**
     * Form-style URL encoding: spaces become + and other reserved characters become percent
     * escapes of their UTF-8 bytes.
     */
    private String urlEncode() {
        String ret;
        Run.expect(30101);
        Run.expect(40);
        String text = this.evalString();
        Run.expect(41);
        if (Run.hasError()) {
            return "";
        }
        ret = "";
        try {
            ret = URLEncoder.encode(text, "utf-8");
        }
        catch (Exception e) {
        }
        catch (Error error) {
            Run.setError(R.string.ERR_OUTOFMEMORY, null);
            return "";
        }
        return ret;
    }

    /**
     * Reverses urlEncode: + becomes a space and percent escapes are read as UTF-8.
     */
    private String urlDecode() {
        String ret;
        Run.expect(30102);
        Run.expect(40);
        String text = this.evalString();
        Run.expect(41);
        if (Run.hasError()) {
            return "";
        }
        ret = "";
        try {
            // A malformed percent sequence makes decode throw; the empty catch leaves the result
            // empty and sets no error.
            ret = URLDecoder.decode(text, "UTF-8");
        }
        catch (Exception e) {
        }
        catch (Error error) {
            Run.setError(R.string.ERR_OUTOFMEMORY, null);
            return "";
        }
        return ret;
    }

    /**
     * Builds one delimited string from a one-dimensional array, comma by default.
     */
    private String join() {
        char delimiter = ',';
        Run.expect(30065);
        Run.expect(40);
        String result = "";
        ArrayValue array = this.parseArrayExpr();
        if (array == null) {
            return result;
        }
        // Multi-dimensional arrays are rejected before the delimiter argument is parsed.
        if (array.dimCount != 1) {
            Run.setError(R.string.ERR_NOTONEDIMENSIONAL, null);
            return result;
        }
        if (currentToken == 44) {
            Run.expect(44);
            String str = this.evalString();
            // The optional delimiter must be exactly one character; an empty or longer string sets
            // ERR_INVALIDITEMDELIMITER.
            if (str.length() != 1) {
                Run.setError(R.string.ERR_INVALIDITEMDELIMITER, null);
                return result;
            }
            if (str.length() > 0) {
                delimiter = str.charAt(0);
            }
        }
        Run.expect(41);
        if (Run.hasError()) {
            return result;
        }
        result = "";
        // Element i is added as field i through DelimitedText.insertField, so fields keep the
        // array's order.
        for (int i = 0; i < array.dims[0]; i++) {
            result = DelimitedText.insertField(result, array.getString(i), i, delimiter);
        }
        return result;
    }

    /**
     * Returns the numeric array for a symbol, creating and registering it when the symbol has no
     * entry yet. An existing entry of type 1008 is refused with ERR_ARRAYISSUB and null; any other
     * existing entry is reallocated to the requested rank and dims rather than replaced.
     */
    private static BinaryOp getOrCreateArray(int symbolId, int requiredRank, int[] requiredDims) {
        BinaryOp ref = (BinaryOp)Run.memory.getEntry(symbolId);
        if (ref != null) {
            if (ref.type == 1008) {
                Run.setError(R.string.ERR_ARRAYISSUB, null);
                ref = null;
            } else {
                ref.allocate(requiredRank, requiredDims);
            }
        } else {
            ref = new BinaryOp(false, requiredRank, requiredDims);
            Run.memory.assignEntry(symbolId, ref);
        }
        return ref;
    }

    /**
     * Object-array counterpart of getOrCreateArray: a missing entry is created from row, col and
     * requiredDims and stored; type 1008 sets ERR_ARRAYISSUB and returns null.
     */
    private static IntArrayResult getOrCreateArray2D(int symbolId, int row, int col, int[] requiredDims) {
        Variable ref = (ArrayBase)Run.memory.getEntry(symbolId);
        if (ref == null) {
            ref = new IntArrayResult(false, row, col, requiredDims);
            Run.memory.assignEntry(symbolId, ref);
        } else {
            if (ref.type == 1008) {
                Run.setError(R.string.ERR_ARRAYISSUB, null);
                return null;
            }
            // An entry of any other type is replaced by a new array, while an existing type 1010
            // array is reallocated using only col and requiredDims.
            if (ref.type != 1010) {
                ref = new IntArrayResult(false, row, col, requiredDims);
                Run.memory.assignEntry(symbolId, ref);
            } else {
                ((IntArrayResult)ref).allocate(col, requiredDims);
            }
        }
        return (IntArrayResult)ref;
    }

    // Fixed-point output unless the value is very large, very small or forced to exponent form; optionally zero-padded.
    public static String formatNumber(double val) {
        String result;
        // A positive colorIndex adds a zero flag and width: colorIndex 5 gives %05 before the
        // precision.
        String fmtStr = colorIndex > 0 ? "%0" + Integer.toString(colorIndex) : "%";
        // With autoScroll set and forceSignFlag clear, output is always fixed-point. Otherwise
        // exponent form is used when the magnitude exceeds 9999999999, is nonzero below 1e-10, or
        // forceSignFlag is set for a nonzero value. Example: 3.5 with cursorRow 2, colorIndex 0
        // and fixed-point uses %.2f and gives 3.50. Only the cursorRow < 0 branches pass through
        // trimTrailingZeros.
        result = autoScroll && !forceSignFlag ? (cursorRow < 0 ? Run.trimTrailingZeros(String.format(new StringBuilder(String.valueOf(fmtStr)).append(".15f").toString(), Run.roundValue(val))) : String.format(new StringBuilder(String.valueOf(fmtStr)).append(".").append(Integer.toString(cursorRow)).append("f").toString(), Run.roundValue(val))) : (cursorRow < 0 ? (Math.abs(val) > 9999999999.0 || Math.abs(val) < 1.0E-10 && val != 0.0 || forceSignFlag && val != 0.0 ? Run.trimTrailingZeros(String.format(new StringBuilder(String.valueOf(fmtStr)).append("e").toString(), Run.roundValue(val))) : Run.trimTrailingZeros(String.format(new StringBuilder(String.valueOf(fmtStr)).append(".15f").toString(), Run.roundValue(val)))) : (Math.abs(val) > 9999999999.0 || Math.abs(val) < 1.0E-10 && val != 0.0 || forceSignFlag && val != 0.0 ? String.format(new StringBuilder(String.valueOf(fmtStr)).append(".").append(Integer.toString(cursorRow)).append("e").toString(), Run.roundValue(val)) : String.format(new StringBuilder(String.valueOf(fmtStr)).append(".").append(Integer.toString(cursorRow)).append("f").toString(), Run.roundValue(val))));
        if (colorIndex <= 0 || result.length() >= colorIndex) return result;
        // Pads on the left from a run of fifteen zeros, then keeps the last colorIndex characters:
        // 42 with width 5 becomes 00042.
        String sZero = "000000000000000" + result;
        result = sZero.substring(sZero.length() - colorIndex);
        return result;
    }

    /**
     * Parses one operand of an array expression and returns it as an array.
     */
    private ArrayBase factor() {
        int tok = currentToken;
        // Tokens 1005, 1007 and the range 45000 to 49999 start an array expression, which
        // parseArrayExpr handles directly.
        boolean isArrayExpr = tok == 1005 || tok == 1007 || tok >= 45000 && tok <= 49999;
        if (isArrayExpr) {
            return this.parseArrayExpr();
        }
        ArrayBase result = this.bitwiseExpression();
        // These two mismatch codes come with an object value in returnValue; the code is cleared
        // and the value becomes the operand, so the mismatch is not reported to the caller.
        if (Run.errorCode == R.string.ERR_TYPEMISMATCHOBJECT) {
            // A single object value is wrapped into a one-element object array.
            if (returnValue != null && returnValue.type == 1009) {
                Run.setError(0, null);
                int valType = ((ObjectHandle)returnValue).kind;
                Object val = ((ObjectHandle)returnValue).value;
                IntArrayResult wrapped = new IntArrayResult(true, valType);
                result = wrapped;
                wrapped.data[0] = val;
                returnValue = null;
            }
        } else if (Run.errorCode == R.string.ERR_TYPEMISMATCHOBJECTARRAY && returnValue != null && returnValue.type == 1010) {
            // An object array already is an ArrayBase, so it is returned as is.
            Run.setError(0, null);
            result = (ArrayBase)returnValue;
            // Clearing returnValue means a later parse cannot pick up the same value a second
            // time.
            returnValue = null;
        }
        return result;
    }

    // Applies arithmetic and bitwise operators element by element; a scalar operand applies to every element.
    private BinaryOp bitwiseExpression() {
        // Returns null when an error is already pending or the left operand fails, so callers must
        // handle a null result.
        if (!Run.hasError()) {
            BinaryOp result = this.parseMultiplicative2();
            if (!Run.hasError() && result != null) {
                // Left-associative loop: each operator is consumed and its right operand parsed by
                // parseMultiplicative2, so that level binds tighter. The left array is updated in
                // place and becomes the running result; any other token ends the loop.
                operators : while (true) {
                    int tok = currentToken;
                    switch (tok) {
                        case 43: {
                            Run.expect(43);
                            BinaryOp right = this.parseMultiplicative2();
                            if (right == null) {
                                Run.setError(R.string.ERR_ARRAYDIMENSIONS, null);
                                continue operators;
                            }
                            // A scalar right operand uses its single value for every element: [1,
                            // 2, 3] + 10 gives [11, 12, 13].
                            if (right.scalar) {
                                int size = result.size();
                                for (int i = 0; i < size; ++i) {
                                    result.data[i] = Run.roundValue(result.data[i] + right.data[0]);
                                }
                                continue operators;
                            }
                            // Two arrays must have the same shape; otherwise ERR_ARRAYDIMENSIONS
                            // is set, the result stays unchanged and the loop moves on to the next
                            // token.
                            if (!result.sameShape((ArrayBase)right)) {
                                Run.setError(R.string.ERR_ARRAYDIMENSIONS, null);
                                continue operators;
                            }
                            int size = result.size();
                            for (int i = 0; i < size; ++i) {
                                result.data[i] = Run.roundValue(result.data[i] + right.data[i]);
                            }
                            continue operators;
                        }
                        case 45: {
                            Run.expect(45);
                            BinaryOp right = this.parseMultiplicative2();
                            if (right == null) {
                                Run.setError(R.string.ERR_ARRAYDIMENSIONS, null);
                                continue operators;
                            }
                            if (right.scalar) {
                                int size = result.size();
                                for (int i = 0; i < size; ++i) {
                                    result.data[i] = Run.roundValue(result.data[i] - right.data[0]);
                                }
                                continue operators;
                            }
                            if (!result.sameShape((ArrayBase)right)) {
                                Run.setError(R.string.ERR_ARRAYDIMENSIONS, null);
                                continue operators;
                            }
                            int size = result.size();
                            for (int i = 0; i < size; ++i) {
                                result.data[i] = Run.roundValue(result.data[i] - right.data[i]);
                            }
                            continue operators;
                        }
                        case 38: {
                            Run.expect(38);
                            BinaryOp right = this.parseMultiplicative2();
                            if (right == null) {
                                Run.setError(R.string.ERR_ARRAYDIMENSIONS, null);
                                continue operators;
                            }
                            if (right.scalar) {
                                int size = result.size();
                                for (int i = 0; i < size; ++i) {
                                    // Bitwise operators cast both values to int, dropping
                                    // fractions: 5.7 and 3 give 5 & 3 = 1. Unlike + and -, these
                                    // results are not passed through roundValue.
                                    result.data[i] = (int)result.data[i] & (int)right.data[0];
                                }
                                continue operators;
                            }
                            if (!result.sameShape((ArrayBase)right)) {
                                Run.setError(R.string.ERR_ARRAYDIMENSIONS, null);
                                continue operators;
                            }
                            int size = result.size();
                            for (int i = 0; i < size; ++i) {
                                result.data[i] = (int)result.data[i] & (int)right.data[i];
                            }
                            continue operators;
                        }
                        case 124: {
                            Run.expect(124);
                            BinaryOp right = this.parseMultiplicative2();
                            if (right == null) {
                                Run.setError(R.string.ERR_ARRAYDIMENSIONS, null);
                                continue operators;
                            }
                            if (right.scalar) {
                                int size = result.size();
                                for (int i = 0; i < size; ++i) {
                                    result.data[i] = (int)result.data[i] | (int)right.data[0];
                                }
                                continue operators;
                            }
                            if (!result.sameShape((ArrayBase)right)) {
                                Run.setError(R.string.ERR_ARRAYDIMENSIONS, null);
                                continue operators;
                            }
                            int size = result.size();
                            for (int i = 0; i < size; ++i) {
                                result.data[i] = (int)result.data[i] | (int)right.data[i];
                            }
                            continue operators;
                        }
                        case 1019: {
                            Run.expect(1019);
                            BinaryOp right = this.parseMultiplicative2();
                            if (right == null) {
                                Run.setError(R.string.ERR_ARRAYDIMENSIONS, null);
                                continue operators;
                            }
                            if (right.scalar) {
                                int size = result.size();
                                for (int i = 0; i < size; ++i) {
                                    result.data[i] = (int)result.data[i] ^ (int)right.data[0];
                                }
                                continue operators;
                            }
                            if (!result.sameShape((ArrayBase)right)) {
                                Run.setError(R.string.ERR_ARRAYDIMENSIONS, null);
                                continue operators;
                            }
                            int size = result.size();
                            for (int i = 0; i < size; ++i) {
                                result.data[i] = (int)result.data[i] ^ (int)right.data[i];
                            }
                            continue operators;
                        }
                        case 1011: {
                            Run.expect(1011);
                            BinaryOp right = this.parseMultiplicative2();
                            if (right == null) {
                                Run.setError(R.string.ERR_ARRAYDIMENSIONS, null);
                                continue operators;
                            }
                            if (right.scalar) {
                                int size = result.size();
                                for (int i = 0; i < size; ++i) {
                                    // Java int shifts use only the low five bits of the count, so
                                    // shifting by 33 is the same as shifting by 1.
                                    result.data[i] = (int)result.data[i] << (int)right.data[0];
                                }
                                continue operators;
                            }
                            if (!result.sameShape((ArrayBase)right)) {
                                Run.setError(R.string.ERR_ARRAYDIMENSIONS, null);
                                continue operators;
                            }
                            int size = result.size();
                            for (int i = 0; i < size; ++i) {
                                result.data[i] = (int)result.data[i] << (int)right.data[i];
                            }
                            continue operators;
                        }
                        case 1012: {
                            Run.expect(1012);
                            BinaryOp right = this.parseMultiplicative2();
                            if (right == null) {
                                Run.setError(R.string.ERR_ARRAYDIMENSIONS, null);
                                continue operators;
                            }
                            if (right.scalar) {
                                int size = result.size();
                                for (int i = 0; i < size; ++i) {
                                    result.data[i] = (int)result.data[i] >> (int)right.data[0];
                                }
                                continue operators;
                            }
                            if (!result.sameShape((ArrayBase)right)) {
                                Run.setError(R.string.ERR_ARRAYDIMENSIONS, null);
                                continue operators;
                            }
                            int size = result.size();
                            for (int i = 0; i < size; ++i) {
                                result.data[i] = (int)result.data[i] >> (int)right.data[i];
                            }
                            continue operators;
                        }
                        case 1013: {
                            Run.expect(1013);
                            BinaryOp right = this.parseMultiplicative2();
                            if (right == null) {
                                Run.setError(R.string.ERR_ARRAYDIMENSIONS, null);
                                continue operators;
                            }
                            if (right.scalar) {
                                int size = result.size();
                                for (int i = 0; i < size; ++i) {
                                    // Unsigned right shift fills with zeros: -8 shifted by 1 gives
                                    // 2147483644.
                                    result.data[i] = (int)result.data[i] >>> (int)right.data[0];
                                }
                                continue operators;
                            }
                            if (!result.sameShape((ArrayBase)right)) {
                                Run.setError(R.string.ERR_ARRAYDIMENSIONS, null);
                                continue operators;
                            }
                            int size = result.size();
                            for (int i = 0; i < size; ++i) {
                                result.data[i] = (int)result.data[i] >>> (int)right.data[i];
                            }
                            continue operators;
                        }
                    }
                    // Reached for any token that is not one of these operators, ending the
                    // expression.
                    break;
                }
                return result;
            }
        }
        return null;
    }

}
