/*
 * Array encoders write the element count first, then one tab-separated field per element. Decoders
 * read field 0 as that count and the fields after it as elements, via DelimitedText.getField.
 * Scalar decoders read only field 0 and return 0 or false when it doesn't parse. String encoding
 * and decoding report failures through Run.setError, and Errors through Run.executeCommand with
 * the out-of-memory message.
 */
package com.velritix.basiccore.engine;

import com.velritix.basiccore.DelimitedText;
import com.velritix.basiccore.R;
import com.velritix.basiccore.Run;

import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * Tab-separated text codec.
 * Fields are separated with '\t'. Strings are URL-encoded.
 */
public final class StringCodec {

    /**
     * A null array gives an empty string and an empty array gives "0". For example, {3, -1} gives
     * "2\t3\t-1".
     */
    public static String encodeInts(int[] ints) {
        if (ints == null) {
            return "";
        }
        String out = Integer.toString(ints.length);
        for (int v : ints) {
            out += "\t" + Integer.toString(v);
        }
        return out;
    }

    /**
     * Elements go through encodeDouble, so whole values lose their ".0". For example, {1.0, 2.5}
     * gives "2\t1\t2.5".
     */
    public static String encodeDoubles(double[] floats) {
        if (floats == null) {
            return "";
        }
        String out = Integer.toString(floats.length);
        for (double v : floats) {
            out += "\t" + encodeDouble(v);
        }
        return out;
    }

    /**
     * Null elements become empty fields. URL encoding turns a tab inside a string into %09, so it
     * can't split fields.
     */
    public static String encodeStrings(String[] strings) {
        if (strings == null) {
            return "";
        }
        String out = Integer.toString(strings.length);
        for (String s : strings) {
            try {
                // If encoding fails, the error is recorded and the field is left empty, so the count
                // still matches the fields that follow.
                out += "\t" + (s == null ? "" : URLEncoder.encode(s, "utf-8"));
            } catch (Exception e) {
                out += "\t";
                Run.setError(R.string.ERR_SAVECODEFORMATERROR,
                        e.getMessage());
            } catch (Error e) {
                Run.executeCommand(R.string.ERR_OUTOFMEMORY);
            }
        }
        return out;
    }

    /**
     * Only the first field is parsed; missing or unparsable text yields 0.
     */
    public static float decodeFloat(String input) {
        float out = (float) 0.0;
        try {
            out = Float.parseFloat(DelimitedText.getField(input, 0, '\t'));
        } catch (Exception e) {
        }
        return out;
    }

    /**
     * For example, 14.0 casts to 14, and since 14 == 14.0 the result is "14". 2.5 casts to 2,
     * which differs, so it goes through trimNumber as "2.5".
     */
    public static String encodeDouble(double value) {
        // drop 14.0 to 14 etc
        long l = (long) value;
        if ((double) l == value) {
            return Long.toString(l);
        }
        return trimNumber(Double.toString(value));
    }

    /**
     * Float.toString(1.0f) gives "1.0", and trimNumber strips the zero and the dot, leaving "1".
     */
    public static String encodeFloat(float value) {
        return trimNumber(Float.toString(value));
    }

    public static String encodeBoolean(boolean value) {
        return (value ? "1" : "0");
    }

    public static double decodeDouble(String input) {
        double out = 0.0;
        try {
            out = Double.parseDouble(DelimitedText.getField(input, 0, '\t'));
        } catch (Exception e1) {
        }
        return out;
    }

    /**
     * Only the exact field "1" is true, so "true" or " 1" decode as false.
     */
    public static boolean decodeBoolean(String input) {
        return DelimitedText.getField(input, 0, '\t').equals("1");
    }

    public static int decodeInt(String input) {
        int out = 0;
        try {
            out = Integer.parseInt(DelimitedText.getField(input, 0, '\t'));
        } catch (Exception e) {
        }
        return out;
    }

    /**
     * A count that is zero, negative or unparsable gives null, not an empty array. Element fields
     * that are missing or bad decode to 0. For example, "2\t5\t7" gives {5, 7}.
     */
    public static int[] decodeInts(String input) {
        int i;
        int count = decodeInt(input);
        if (count <= 0) {
            return null;
        }
        int[] out = new int[count];
        for (i = 0; i < count; i++) {
            out[i] = decodeInt(DelimitedText.getField(input, i + 1, '\t'));
        }
        return out;
    }

    /**
     * An element that fails to decode stays null in the array after the error is recorded.
     */
    public static String[] decodeStrings(String input) {
        int i;
        String out[];
        int count = decodeInt(input);
        if (count <= 0) {
            return null;
        }
        out = new String[count];
        for (i = 0; i < count; i++) {
            try {
                out[i] = URLDecoder.decode(DelimitedText.getField(input, i + 1, '\t'), "UTF-8");
            } catch (Exception e) {
                Run.setError(R.string.ERR_LOADCODEERROR,
                        e.getMessage());
            } catch (Error e) {
                Run.executeCommand(R.string.ERR_OUTOFMEMORY);
            }
        }
        return out;
    }

    /**
     * Missing or unparsable text yields 0.
     */
    public static long decodeLong(String input) {
        long out = 0;
        try {
            out = Long.parseLong(DelimitedText.getField(input, 0, '\t'));
        } catch (Exception e) {
        }
        return out;
    }

    /** Return the text that follows the count field and the fields it counts. */
    public static String getField(String input) {
        // For example, "2\ta\tb\trest" has count 2, so after the count field and two more fields
        // are removed, "rest" remains.
        int fieldCount = decodeInt(input);
        String out = DelimitedText.removeField(input, 0, '\t');
        // A count of zero or less gives null even though the count field itself was already
        // removed.
        if (fieldCount <= 0) {
            return null;
        } else {
            for (int i = 0; i < fieldCount; i++) {
                out = DelimitedText.removeField(out, 0, '\t');
            }
        }
        return out;
    }

    /**
     * Strips trailing zeros and then a trailing '.' or ',' from the mantissa, keeping any
     * exponent. For example, "1.50E10" splits into "1.50" and "E10", the mantissa becomes "1.5",
     * and the result is "1.5E10".
     */
    private static String trimNumber(String input) {

        // Strings shorter than two characters are returned unchanged.
        if (input.length() < 2) {
            return input;
        }

        String mantissa = input, exponent = "";
        int ePos = input.indexOf('e');
        if (ePos == -1) {
            ePos = input.indexOf('E');
        }
        // The exponent is split off only when at least two characters precede it.
        if (ePos > 1) {
            exponent = input.substring(ePos);
            mantissa = input.substring(0, ePos);
        }

        // remove zeros to the right of the '.'
        int iEnd = mantissa.length() - 1;
        while (iEnd > 0 && mantissa.charAt(iEnd) == '0') {
            iEnd--;
        }
        if (iEnd > 0) {
            // For "3.0", iEnd stops at the '.', which is also dropped, leaving "3". For "3.25"
            // nothing is removed.
            if (mantissa.charAt(iEnd) == '.' || mantissa.charAt(iEnd) == ',') {
                iEnd--;
            }
            iEnd++;
            mantissa = mantissa.substring(0, iEnd);
        }

        return mantissa + exponent;
    }
}
