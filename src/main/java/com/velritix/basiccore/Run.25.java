/*
 * Implements built-in functions of the interpreter that take or return numeric arrays: string and
 * array conversion, element sums, matrix norms, trace, arithmetic, transpose, solve, and factor
 * objects stored in TypedSaveItem values. Every method follows the same order: call expect with
 * its own numeric code and the punctuation of the call, parse the arguments with
 * bitwiseExpression, parseComparison or parseObjectExpr, then compute only if hasError() is false.
 * Rank-2 inputs are rebuilt into a.d_2 values from their flat data and first dimension, and
 * results go back into a BinaryOp with the row and column counts as its two dimensions. Failures
 * are recorded through setErrorCode instead of thrown, so callers get 0 or null and must check the
 * error state.
 */
package com.velritix.basiccore;

import android.app.Activity;
import android.hardware.SensorEventListener;
import android.location.LocationListener;
import android.speech.tts.TextToSpeech;
import android.view.View;

public class Run extends Activity implements SensorEventListener, LocationListener, TextToSpeech.OnInitListener, View.OnClickListener {

    /**
     * Static, so one array is shared by every Run instance.
     */
    static Slot[] slots;
    /**
     * Static like slots, so its value is shared across instances rather than held per activity.
     */
    private static String currentName = null;
    private static int lineNumber = 0;
    int pendingCount = 0;
    int pendingCount2;

    /**
     * Adds every element of the array argument, whatever its rank, and returns 0 when no array is
     * parsed or an error is pending.
     */
    private double sumElements() {
        double total = 0;

        expect(20094);
        expect('(');

        BinaryOp array = bitwiseExpression();
        if (array != null) {

            expect(')');

            // Runs only after the closing parenthesis has been accepted, so a syntax error there
            // leaves the total at 0.
            if (array != null && !hasError()) {
                // size() covers all elements, so a 2x3 array sums six values in storage order.
                int size = array.size();

                for (int i = 0; i < size; i++) {
                    total += array.data[i];
                }
            }
        }

        return total;
    }

    /**
     * Turns a string argument into a one-dimensional numeric array holding one element per
     * character, or returns null with an error set.
     */
    private BinaryOp stringToTensor() {
        BinaryOp result = null;

        expect(40003);
        expect('(');

        String str = evalString();

        expect(')');

        if (!hasError()) {

            // An empty string is an error rather than a zero-length array, so a BinaryOp is never
            // built with a dimension of 0 here.
            if (str.length() <= 0) {
                setErrorCode(R.string.ERR_ARRAYSTRINGNULL, null);
            } else {

                int len = str.length();

                int[] dims = new int[1];
                dims[0] = len;

                // Built with rank 1 and a single dimension equal to the string length; the error
                // check after it lets a failed allocation stop the fill.
                BinaryOp chars = new BinaryOp(false, 1, dims);
                if (!hasError()) {

                    for (int i = 0; i < len; i++) {
                        try {
                            // Each element holds the character's numeric code, so "AB" becomes
                            // [65, 66].
                            chars.data[i] = str.charAt(i);
                        } catch (Exception e) {
                            chars.data[i] = 0;
                        }
                    }

                    result = chars;
                }
            }
        }

        return result;
    }

    /**
     * Reverse of stringToTensor: reads a rank-1 array and builds a string with one character per
     * element.
     */
    private String tensorToString() {
        String result = null;

        expect(30014);

        expect('(');

        BinaryOp array = bitwiseExpression();
        // When no array is returned the result is an empty string, and the closing parenthesis is
        // not expected on this path.
        if (array == null) {
            result = "";
        } else {

            expect(')');

            // Only rank 1 is accepted; a 2x2 array sets ERR_ARRAYCHRMULTIDIM and the method
            // returns null.
            if (array.rank != 1) {
                setErrorCode(R.string.ERR_ARRAYCHRMULTIDIM, null);
            } else {

                StringBuffer buffer = new StringBuffer();

                if (array != null && !hasError()) {
                    int size = array.size();

                    for (int i = 0; i < size; i++) {
                        // The double is cut to an int before the char cast, so 72.9 becomes 72 and
                        // appends 'H'.
                        buffer.append((char) (int) array.data[i]);
                    }
                }

                result = buffer.toString();
            }
        }

        return result;
    }

    /**
     * Returns the b() value of an a.c_2 built over the rank-2 argument, or 0 with an error set.
     */
    private double determinant() {
        double result = 0;

        expect(20119);
        expect('(');

        BinaryOp array = bitwiseExpression();

        expect(')');

        if (!hasError()) {

            // Any rank other than 2 stops here with ERR_MATRIXNOT2D and leaves the result at 0.
            if (array.rank != 2) {
                setErrorCode(R.string.ERR_MATRIXNOT2D, null);
            } else {
                try {
                    // The matrix is rebuilt from the flat data and the first dimension, dims[0]; a
                    // construction failure falls to the catch below.
                    a.d_2 m1 = new a.d_2(array.data, array.dims[0]);
                    a.c_2 lu = new a.c_2(m1);

                    result = lu.b();

                } catch (Exception e) {
                    // The exception's message is passed along, so the reported error carries the
                    // library's own text.
                    setErrorCode(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
                }
            }
        }

        return result;
    }

    /**
     * Same parse and rank check as determinant, but returns the a() value of an a.f built over the
     * matrix.
     */
    private double matrixRank() {
        double result = 0;

        expect(20120);
        expect('(');

        BinaryOp array = bitwiseExpression();

        expect(')');

        if (!hasError()) {

            if (array.rank != 2) {
                setErrorCode(R.string.ERR_MATRIXNOT2D, null);
            } else {

                try {
                    a.d_2 m1 = new a.d_2(array.data, array.dims[0]);
                    a.f decomposition = new a.f(m1);

                    result = decomposition.a();
                } catch (Exception e) {
                    setErrorCode(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
                }
            }
        }

        return result;
    }

    /**
     * Builds the same a.f as matrixRank and returns its b() value instead.
     */
    private double matrixNormTwo() {
        double result = 0;

        expect(20121);
        expect('(');

        BinaryOp array = bitwiseExpression();

        expect(')');

        if (!hasError()) {

            if (array.rank != 2) {
                setErrorCode(R.string.ERR_MATRIXNOT2D, null);
            } else {

                try {
                    a.d_2 m1 = new a.d_2(array.data, array.dims[0]);
                    a.f decomposition = new a.f(m1);

                    result = decomposition.b();
                } catch (Exception e) {
                    setErrorCode(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
                }
            }
        }

        return result;
    }

    /**
     * Returns the largest sum of absolute values down any column of a rank-2 array.
     */
    private double matrixNormOne() {
        double result = 0;

        expect(20122);
        expect('(');

        BinaryOp array = bitwiseExpression();

        expect(')');

        if (!hasError()) {

            if (array.rank != 2) {
                setErrorCode(R.string.ERR_MATRIXNOT2D, null);
            } else {

                try {
                    a.d_2 m1 = new a.d_2(array.data, array.dims[0]);

                    // Starting at 0 is enough because every column sum is non-negative; with
                    // [[1,-2],[3,4]] the column sums are 4 and 6, giving 6.
                    double maxSum = 0;

                    // largest absolute column sum
                    for (int j = 0; j < m1.c; j++) {
                        double sum = 0;
                        for (int i = 0; i < m1.b; i++) {
                            sum += Math.abs(m1.a[i][j]);
                        }
                        maxSum = Math.max(maxSum, sum);
                    }

                    result = maxSum;

                } catch (Exception e) {
                    setErrorCode(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
                }
            }
        }

        return result;
    }

    /**
     * Builds an a.f like matrixRank and returns the first element of its c array; an index failure
     * is caught and reported as a parameter error.
     */
    private double qrFirstDiagonal() {

        double result = 0;

        expect(20123);
        expect('(');

        BinaryOp array = bitwiseExpression();

        expect(')');

        if (!hasError()) {

            if (array.rank != 2) {
                setErrorCode(R.string.ERR_MATRIXNOT2D, null);
            } else {

                try {
                    a.d_2 m1 = new a.d_2(array.data, array.dims[0]);
                    a.f decomposition = new a.f(m1);

                    result = decomposition.c[0];
                } catch (Exception e) {
                    setErrorCode(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
                }
            }
        }

        return result;
    }

    /**
     * Folds every element into a running value by calling a.a.a_2.a(sum, element), walking the
     * matrix row by row.
     */
    private double matrixSumAbsolute() {
        double result = 0;

        expect(20124);
        expect('(');

        BinaryOp array = bitwiseExpression();

        expect(')');

        if (!hasError()) {

            if (array.rank != 2) {
                setErrorCode(R.string.ERR_MATRIXNOT2D, null);
            } else {

                try {
                    a.d_2 m1 = new a.d_2(array.data, array.dims[0]);

                    double sum = 0;

                    // Loops i over m1.b and j over m1.c, the same bounds the other methods use for
                    // the first and second index of m1.a.
                    for (int i = 0; i < m1.b; i++) {
                        for (int j = 0; j < m1.c; j++) {
                            sum = a.a.a_2.a(sum, m1.a[i][j]);
                        }

                    }

                    result = sum;
                } catch (Exception e) {
                    setErrorCode(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
                }
            }
        }

        return result;
    }

    /**
     * Returns the largest sum of absolute values across any row; with [[1,-2],[3,4]] the row sums
     * are 3 and 7, giving 7.
     */
    private double matrixNormInfinity() {
        double result = 0;

        expect(20125);
        expect('(');

        BinaryOp array = bitwiseExpression();

        expect(')');

        if (!hasError()) {

            if (array.rank != 2) {
                setErrorCode(R.string.ERR_MATRIXNOT2D, null);
            } else {

                try {
                    a.d_2 m1 = new a.d_2(array.data, array.dims[0]);
                    double maxSum = 0;

                    // largest absolute row sum
                    for (int i = 0; i < m1.b; i++) {
                        double sum = 0;

                        for (int j = 0; j < m1.c; j++) {
                            sum += Math.abs(m1.a[i][j]);
                        }
                        maxSum = Math.max(maxSum, sum);
                    }

                    result = maxSum;

                } catch (Exception e) {
                    setErrorCode(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
                }
            }
        }

        return result;

    }

    /**
     * Adds the diagonal elements of a rank-2 array, stopping at the smaller dimension so
     * non-square input works.
     */
    private double trace() {
        double result = 0;

        expect(20126);
        expect('(');

        BinaryOp array = bitwiseExpression();

        expect(')');

        if (!hasError()) {

            if (array.rank != 2) {
                setErrorCode(R.string.ERR_MATRIXNOT2D, null);
            } else {

                try {
                    a.d_2 m1 = new a.d_2(array.data, array.dims[0]);

                    double sum = 0;

                    // For a 2x3 matrix only m1.a[0][0] and m1.a[1][1] are added.
                    for (int i = 0; i < Math.min(m1.b, m1.c); i++) {
                        sum += m1.a[i][i];
                    }

                    result = sum;

                } catch (Exception e) {
                    setErrorCode(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
                }
            }
        }

        return result;
    }

    /**
     * Adds two rank-2 arrays element by element into a new matrix sized like the first one.
     */
    private BinaryOp matrixAdd() {
        BinaryOp result = null;

        expect(40013);
        expect('(');

        BinaryOp array1 = bitwiseExpression();

        expect(',');

        BinaryOp array2 = bitwiseExpression();

        expect(')');

        if (!hasError()) {

            if (array1.rank != 2) {
                setErrorCode(R.string.ERR_MATRIXNOT2D, null);
            } else {
                if (array2.rank != 2) {
                    setErrorCode(R.string.ERR_MATRIXNOT2D, null);
                } else {

                    a.d_2 out = null;

                    try {
                        a.d_2 m1 = new a.d_2(array1.data, array1.dims[0]);
                        a.d_2 m2 = new a.d_2(array2.data, array2.dims[0]);

                        // m1.b(m2) runs before any output is built, so an exception it throws
                        // aborts the add through the catch.
                        m1.b(m2);

                        out = new a.d_2(m1.b, m1.c);

                        double[][] ptr = out.a;

                        for (int i = 0; i < m1.b; i++) {
                            for (int j = 0; j < m1.c; j++) {
                                ptr[i][j] = m1.a[i][j] + m2.a[i][j];
                            }
                        }
                    } catch (Exception e) {
                        setErrorCode(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
                        // out is still null here, so the early return is required before the dims
                        // are read below.
                        return result;
                    }

                    // The result's two dimensions come from out's b and c, matching the row and
                    // column bounds used in the loops.
                    int[] dims = new int[2];
                    dims[0] = out.b;
                    dims[1] = out.c;

                    result = new BinaryOp(dims, out.b());
                }
            }
        }

        return result;
    }

    /**
     * Same flow as matrixAdd, but stores m1 minus m2 for each element.
     */
    private BinaryOp matrixSubtract() {
        BinaryOp result = null;

        expect(40014);
        expect('(');

        BinaryOp array1 = bitwiseExpression();

        expect(',');

        BinaryOp array2 = bitwiseExpression();

        expect(')');

        if (!hasError()) {

            if (array1.rank != 2) {
                setErrorCode(R.string.ERR_MATRIXNOT2D, null);
            } else {

                if (array2.rank != 2) {
                    setErrorCode(R.string.ERR_MATRIXNOT2D, null);
                } else {

                    a.d_2 out = null;

                    try {
                        a.d_2 m1 = new a.d_2(array1.data, array1.dims[0]);
                        a.d_2 m2 = new a.d_2(array2.data, array2.dims[0]);

                        m1.b(m2);

                        out = new a.d_2(m1.b, m1.c);

                        double[][] ptr = out.a;

                        for (int i = 0; i < m1.b; i++) {
                            for (int j = 0; j < m1.c; j++) {
                                ptr[i][j] = m1.a[i][j] - m2.a[i][j];
                            }
                        }
                    } catch (Exception e) {
                        setErrorCode(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
                        return result;
                    }

                    int[] dims = new int[2];
                    dims[0] = out.b;
                    dims[1] = out.c;

                    result = new BinaryOp(dims, out.b());

                }

            }
        }

        return result;
    }

    /**
     * Multiplies two rank-2 arrays; a 2x3 first argument times a 3x2 second gives a 2x2 result.
     */
    private BinaryOp matrixMultiply() {
        BinaryOp result = null;

        expect(40015);
        expect('(');

        BinaryOp array1 = bitwiseExpression();

        expect(',');

        BinaryOp array2 = bitwiseExpression();

        expect(')');

        if (!hasError()) {

            if (array1.rank != 2) {
                setErrorCode(R.string.ERR_MATRIXNOT2D, null);
            } else {
                if (array2.rank != 2) {
                    setErrorCode(R.string.ERR_MATRIXNOT2D, null);
                } else {

                    a.d_2 out = null;

                    try {
                        a.d_2 m1 = new a.d_2(array1.data, array1.dims[0]);
                        a.d_2 m2 = new a.d_2(array2.data, array2.dims[0]);

                        // The column count of the first matrix must equal the row count of the
                        // second; the thrown message ends up in ERR_MATRIXPARAMERROR.
                        if (m2.b != m1.c) {
                            throw new IllegalArgumentException("Matrix inner dimensions must agree.");
                        }

                        out = new a.d_2(m1.b, m2.c);

                        double[][] ptr = out.a;
                        // Column j of the second matrix is copied once into this buffer, then
                        // reused for every row of the first, so the inner loop reads two plain
                        // arrays.
                        double[] column = new double[m1.c];

                        for (int j = 0; j < m2.c; j++) {
                            for (int k = 0; k < m1.c; k++) {
                                column[k] = m2.a[k][j];
                            }

                            for (int i = 0; i < m1.b; i++) {
                                double[] row = m1.a[i];
                                double s = 0;

                                // Each output cell is the dot product of row i of m1 and the
                                // cached column, summed over m1.c terms.
                                for (int k = 0; k < m1.c; k++) {
                                    s += row[k] * column[k];
                                }

                                ptr[i][j] = s;
                            }
                        }

                    } catch (Exception e) {
                        setErrorCode(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
                        return result;
                    }

                    int[] dims = new int[2];
                    dims[0] = out.b;
                    dims[1] = out.c;

                    result = new BinaryOp(dims, out.b());
                }

            }
        }

        return result;
    }

    /**
     * Passes both matrices to m1.a(m2) and wraps whatever matrix it returns; any exception becomes
     * a parameter error and a null result.
     */
    private BinaryOp matrixSolve() {
        BinaryOp result = null;

        expect(40016);
        expect('(');

        BinaryOp array1 = bitwiseExpression();

        expect(',');

        BinaryOp array2 = bitwiseExpression();

        expect(')');

        if (!hasError()) {

            if (array1.rank != 2) {
                setErrorCode(R.string.ERR_MATRIXNOT2D, null);
            } else {
                if (array2.rank != 2) {
                    setErrorCode(R.string.ERR_MATRIXNOT2D, null);
                } else {

                    a.d_2 out = null;

                    try {
                        a.d_2 m1 = new a.d_2(array1.data, array1.dims[0]);
                        a.d_2 m2 = new a.d_2(array2.data, array2.dims[0]);

                        out = m1.a(m2);
                    } catch (Exception e) {
                        setErrorCode(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
                        return result;
                    }

                    int[] dims = new int[2];
                    dims[0] = out.b;
                    dims[1] = out.c;

                    result = new BinaryOp(dims, out.b());
                }
            }
        }

        return result;
    }

    /**
     * Builds a new matrix of the same shape holding the negative of every element.
     */
    private BinaryOp matrixNegate() {
        BinaryOp result = null;

        expect(40017);
        expect('(');

        BinaryOp array1 = bitwiseExpression();

        expect(')');

        if (!hasError()) {

            if (array1.rank != 2) {
                setErrorCode(R.string.ERR_MATRIXNOT2D, null);
            } else {

                a.d_2 out = null;

                try {
                    a.d_2 m1 = new a.d_2(array1.data, array1.dims[0]);

                    out = new a.d_2(m1.b, m1.c);

                    double[][] ptr = out.a;

                    for (int i = 0; i < m1.b; i++) {
                        for (int j = 0; j < m1.c; j++) {
                            ptr[i][j] = -m1.a[i][j];
                        }
                    }
                } catch (Exception e) {
                    setErrorCode(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
                    return result;
                }

                int[] dims = new int[2];
                dims[0] = out.b;
                dims[1] = out.c;

                result = new BinaryOp(dims, out.b());
            }
        }

        return result;
    }

    /**
     * Takes two scalar arguments, converts them with toIntChecked, and builds the matrix through
     * the static a.d_2.b(m, n).
     */
    private BinaryOp zeroMatrix() {
        BinaryOp result = null;

        expect(40018);
        expect('(');

        int m = toIntChecked(parseComparison());

        expect(',');

        int n = toIntChecked(parseComparison());

        expect(')');

        // A conversion error from either size argument shows up through hasError, so no matrix is
        // built from a bad size.
        if (!hasError()) {

            a.d_2 out = null;

            try {
                out = a.d_2.b(m, n);
            } catch (Exception e) {
                setErrorCode(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
                return result;
            }

            int[] dims = new int[2];
            dims[0] = out.b;
            dims[1] = out.c;

            result = new BinaryOp(dims, out.b());
        }

        return result;
    }

    /**
     * Passes m1 to its own a() method together with a.d_2.c(m1.b, m1.b), a square value sized by
     * the row count.
     */
    private BinaryOp matrixTimesIdentity() {
        BinaryOp result = null;

        expect(40019);
        expect('(');

        BinaryOp array1 = bitwiseExpression();

        expect(')');

        if (!hasError()) {

            if (array1.rank != 2) {
                setErrorCode(R.string.ERR_MATRIXNOT2D, null);
            } else {

                a.d_2 out = null;

                try {
                    a.d_2 m1 = new a.d_2(array1.data, array1.dims[0]);

                    out = m1.a(a.d_2.c(m1.b, m1.b));
                } catch (Exception e) {
                    setErrorCode(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
                    return result;
                }

                int[] dims = new int[2];
                dims[0] = out.b;
                dims[1] = out.c;

                result = new BinaryOp(dims, out.b());
            }
        }

        return result;
    }

    /**
     * Builds the matrix through the static a.d_2.c(m, n), the same call matrixTimesIdentity uses
     * with a square size.
     */
    private BinaryOp identityMatrix() {
        BinaryOp result = null;

        expect(40020);
        expect('(');

        int m = toIntChecked(parseComparison());

        expect(',');

        int n = toIntChecked(parseComparison());

        expect(')');

        if (!hasError()) {

            a.d_2 out = null;

            try {
                out = a.d_2.c(m, n);
            } catch (Exception e) {
                setErrorCode(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
                return result;
            }

            int[] dims = new int[2];
            dims[0] = out.b;
            dims[1] = out.c;

            result = new BinaryOp(dims, out.b());
        }

        return result;
    }

    /**
     * Returns the result of m1.c() wrapped with that matrix's own row and column counts, which may
     * differ from the input's.
     */
    private BinaryOp matrixTranspose() {
        BinaryOp result = null;

        expect(40021);
        expect('(');

        BinaryOp array1 = bitwiseExpression();

        expect(')');

        if (!hasError()) {

            if (array1.rank != 2) {
                setErrorCode(R.string.ERR_MATRIXNOT2D, null);
            } else {

                a.d_2 out = null;

                try {
                    a.d_2 m1 = new a.d_2(array1.data, array1.dims[0]);

                    out = m1.c();
                } catch (Exception e) {
                    setErrorCode(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
                    return result;
                }

                int[] dims = new int[2];
                dims[0] = out.b;
                dims[1] = out.c;

                result = new BinaryOp(dims, out.b());
            }
        }

        return result;
    }

    /**
     * Applies c() to both matrices and then combines them with a(), the method used in matrixSolve
     * and matrixTimesIdentity.
     */
    private BinaryOp transposedProduct() {
        BinaryOp result = null;

        expect(40022);
        expect('(');

        BinaryOp array1 = bitwiseExpression();

        expect(',');

        BinaryOp array2 = bitwiseExpression();

        expect(')');

        if (!hasError()) {

            if (array1.rank != 2) {
                setErrorCode(R.string.ERR_MATRIXNOT2D, null);
            } else {
                if (array2.rank != 2) {
                    setErrorCode(R.string.ERR_MATRIXNOT2D, null);
                } else {

                    a.d_2 out = null;

                    try {
                        a.d_2 m1 = new a.d_2(array1.data, array1.dims[0]);
                        a.d_2 m2 = new a.d_2(array2.data, array2.dims[0]);

                        out = m1.c().a(m2.c());
                    } catch (Exception e) {
                        setErrorCode(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
                        return result;
                    }

                    int[] dims = new int[2];
                    dims[0] = out.b;
                    dims[1] = out.c;

                    result = new BinaryOp(dims, out.b());
                }
            }
        }

        return result;

    }

    /**
     * Builds an a.a_2 from the matrix and returns it inside a TypedSaveItem tagged 3, the tag the
     * readers below pass to parseObjectExpr.
     */
    private TypedSaveItem luDecompose() {
        TypedSaveItem result = null;

        expect(50009);
        expect('(');

        BinaryOp array1 = bitwiseExpression();

        expect(')');

        if (!hasError()) {

            if (array1.rank != 2) {
                setErrorCode(R.string.ERR_MATRIXNOT2D, null);
            } else {

                a.d_2 m1 = null;

                try {
                    m1 = new a.d_2(array1.data, array1.dims[0]);
                } catch (Exception e) {
                    setErrorCode(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
                    return result;
                }

                // The item is returned only if the a.a_2 constructor succeeds; otherwise the error
                // is set and the result stays null.
                TypedSaveItem item = new TypedSaveItem(3);

                try {
                    a.a_2 chol = new a.a_2(m1);
                    item.value = chol;
                    result = item;
                } catch (Exception e) {
                    setErrorCode(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
                }
            }

        }

        return result;
    }

    /**
     * Reads the c flag of a tag-3 object and returns 1 when it is true, otherwise 0.
     */
    private double isPositiveDefinite() {

        double result = 0;

        expect(20127);
        expect('(');

        TypedSaveItem chol = parseObjectExpr(3);

        expect(')');

        if (!hasError()) {

            try {
                // The cast sits inside the try, so a value of another type throws
                // ClassCastException and becomes ERR_MATRIXPARAMERROR.
                a.a_2 decomposition = (a.a_2) chol.value;
                if (decomposition.c) {
                    result = 1;
                }
            } catch (Exception e) {
                setErrorCode(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
            }
        }

        return result;
    }

    /**
     * Copies the object's a array into a square matrix whose row and column counts are both
     * decomposition.b.
     */
    private BinaryOp choleskyFactor() {
        BinaryOp result = null;

        expect(40023);
        expect('(');

        TypedSaveItem chol = parseObjectExpr(3);

        expect(')');

        if (!hasError()) {

            a.d_2 out = null;

            try {
                a.a_2 decomposition = (a.a_2) chol.value;

                out = new a.d_2(decomposition.a, decomposition.b, decomposition.b);
            } catch (Exception e) {
                setErrorCode(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
                return result;
            }

            int[] dims = new int[2];
            dims[0] = out.b;
            dims[1] = out.c;

            result = new BinaryOp(dims, out.b());
        }

        return result;
    }

    /**
     * Solves a system for each column of the matrix argument using the lower triangle of a tag-3
     * object: forward substitution, then backward substitution with its transpose.
     */
    private BinaryOp choleskySolve() {
        BinaryOp result = null;

        expect(40024);
        expect('(');

        TypedSaveItem chol = parseObjectExpr(3);

        expect(',');

        BinaryOp array1 = bitwiseExpression();

        expect(')');

        if (!hasError()) {

            if (array1.rank != 2) {
                setErrorCode(R.string.ERR_MATRIXNOT2D, null);
            } else {

                a.d_2 out = null;

                try {

                    a.d_2 m1 = new a.d_2(array1.data, array1.dims[0]);

                    a.a_2 decomposition = (a.a_2) chol.value;

                    // The right-hand matrix needs exactly decomposition.b rows, one per row of the
                    // triangular factor.
                    if (m1.b != decomposition.b) {
                        throw new IllegalArgumentException("Matrix row dimensions must agree.");
                    }

                    // A false c flag stops the solve before any division, using the thrown message
                    // as the error text.
                    if (!decomposition.c) {
                        throw new RuntimeException("Matrix is not symmetric positive definite.");
                    }

                    double[][] x = m1.a();

                    // Each of the nx columns is solved independently but in the same pass over k.
                    int nx = m1.c;

                    // Solve L*Y = B;
                    for (int k = 0; k < decomposition.b; k++) {
                        // With factor [[2,0],[1,1]] and column [4,5], row 0 becomes 4/2 = 2 and
                        // row 1 becomes (5 - 2*1)/1 = 3.
                        for (int i = 0; i < nx; i++) {
                            for (int j = 0; j < k; j++) {
                                x[k][i] -= x[j][i] * decomposition.a[k][j];
                            }
                            x[k][i] /= decomposition.a[k][k];
                        }
                    }

                    // Solve L'*X = Y;
                    for (int k = decomposition.b - 1; k >= 0; k--) {
                        // Reading decomposition.a[j][k] walks the factor transposed; continuing
                        // the example, row 1 stays 3 and row 0 becomes (2 - 3*1)/2 = -0.5.
                        for (int i = 0; i < nx; i++) {
                            for (int j = k + 1; j < decomposition.b; j++) {
                                x[k][i] -= x[j][i] * decomposition.a[j][k];
                            }
                            x[k][i] /= decomposition.a[k][k];
                        }
                    }

                    // The working array x is wrapped with decomposition.b rows and nx columns, the
                    // same shape as the right-hand side.
                    out = new a.d_2(x, decomposition.b, nx);

                } catch (Exception e) {
                    setErrorCode(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
                    return result;
                }

                int[] dims = new int[2];
                dims[0] = out.b;
                dims[1] = out.c;

                result = new BinaryOp(dims, out.b());

            }

        }

        return result;

    }

    /**
     * Same two-step build as luDecompose, but stores an a.b_2 under tag 4, the tag
     * bidiagonalMatrix reads.
     */
    private TypedSaveItem qrDecompose() {

        TypedSaveItem result = null;

        expect(50010);
        expect('(');

        BinaryOp array1 = bitwiseExpression();

        expect(')');

        if (!hasError()) {

            if (array1.rank != 2) {
                setErrorCode(R.string.ERR_MATRIXNOT2D, null);
            } else {

                a.d_2 m1 = null;

                try {
                    m1 = new a.d_2(array1.data, array1.dims[0]);
                } catch (Exception e) {
                    setErrorCode(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
                    return result;
                }

                TypedSaveItem item = new TypedSaveItem(4);

                try {
                    a.b_2 decomposition = new a.b_2(m1);
                    item.value = decomposition;
                    result = item;
                } catch (Exception e) {
                    setErrorCode(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
                }
            }

        }

        return result;

    }

    /**
     * Builds a square matrix of size a_3 from a tag-4 object, with b on the diagonal and each
     * nonzero c value placed beside it.
     */
    private BinaryOp bidiagonalMatrix() {
        BinaryOp result = null;

        expect(40025);
        expect('(');

        TypedSaveItem qr = parseObjectExpr(4);

        expect(')');

        if (!hasError()) {

            a.d_2 out = null;

            try {

                a.b_2 decomposition = (a.b_2) qr.value;

                out = new a.d_2(decomposition.a_3, decomposition.a_3);

                double[][] m = out.a;

                for (int i = 0; i < decomposition.a_3; i++) {
                    for (int j = 0; j < decomposition.a_3; j++) {
                        // Each row is cleared before its entries are set, so cells that no c value
                        // reaches stay 0.
                        m[i][j] = 0;
                    }

                    m[i][i] = decomposition.b[i];

                    // The sign of c[i] picks the side: a positive value goes right of the
                    // diagonal, a negative one left, and 0 adds nothing.
                    if (decomposition.c[i] > 0) {
                        m[i][i + 1] = decomposition.c[i];
                    } else {
                        if (decomposition.c[i] < 0) {
                            m[i][i - 1] = decomposition.c[i];
                        }
                    }
                }
            } catch (Exception e) {
                // Positions past either edge of the matrix throw and land here, giving a null
                // result with ERR_MATRIXPARAMERROR.
                setErrorCode(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
                return result;
            }

            int[] dims = new int[2];
            dims[0] = out.b;
            dims[1] = out.c;

            result = new BinaryOp(dims, out.b());
        }

        return result;
    }

}
