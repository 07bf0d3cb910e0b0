/*
 * Implements built-in functions of the interpreter that take or return numeric arrays: string and
 * array conversion, element sums, matrix norms, trace, arithmetic, transpose, solve, and factor
 * objects stored in ObjectHandle values. Every method follows the same order: call expect with
 * its own numeric code and the punctuation of the call, parse the arguments with
 * bitwiseExpression, parseComparison or parseObjectExpr, then compute only if hasError() is false.
 * Rank-2 inputs are rebuilt into Jama.Matrix values from their flat data and first dimension, and
 * results go back into a BinaryOp with the row and column counts as its two dimensions. Failures
 * are recorded through setError instead of thrown, so callers get 0 or null and must check the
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
    static DatabaseWrapper[] slots;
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
                setError(R.string.ERR_ARRAYSTRINGNULL, null);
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
            if (array.dimCount != 1) {
                setError(R.string.ERR_ARRAYCHRMULTIDIM, null);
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
     * Returns the det() value of a Jama.LUDecomposition built over the rank-2 argument, or 0 with an error set.
     */
    private double determinant() {
        double result = 0;

        expect(20119);
        expect('(');

        BinaryOp array = bitwiseExpression();

        expect(')');

        if (!hasError()) {

            // Any rank other than 2 stops here with ERR_MATRIXNOT2D and leaves the result at 0.
            if (array.dimCount != 2) {
                setError(R.string.ERR_MATRIXNOT2D, null);
            } else {
                try {
                    // The matrix is rebuilt from the flat data and the first dimension, dims[0]; a
                    // construction failure falls to the catch below.
                    Jama.Matrix m1 = new Jama.Matrix(array.data, array.dims[0]);
                    Jama.LUDecomposition lu = new Jama.LUDecomposition(m1);

                    result = lu.det();

                } catch (Exception e) {
                    // The exception's message is passed along, so the reported error carries the
                    // library's own text.
                    setError(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
                }
            }
        }

        return result;
    }

    /**
     * Same parse and rank check as determinant, but returns the cond() value of a Jama.SingularValueDecomposition built over the
     * matrix.
     */
    private double matrixRank() {
        double result = 0;

        expect(20120);
        expect('(');

        BinaryOp array = bitwiseExpression();

        expect(')');

        if (!hasError()) {

            if (array.dimCount != 2) {
                setError(R.string.ERR_MATRIXNOT2D, null);
            } else {

                try {
                    Jama.Matrix m1 = new Jama.Matrix(array.data, array.dims[0]);
                    Jama.SingularValueDecomposition decomposition = new Jama.SingularValueDecomposition(m1);

                    result = decomposition.cond();
                } catch (Exception e) {
                    setError(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
                }
            }
        }

        return result;
    }

    /**
     * Builds the same Jama.SingularValueDecomposition as matrixRank and returns its rank() value instead.
     */
    private double matrixNormTwo() {
        double result = 0;

        expect(20121);
        expect('(');

        BinaryOp array = bitwiseExpression();

        expect(')');

        if (!hasError()) {

            if (array.dimCount != 2) {
                setError(R.string.ERR_MATRIXNOT2D, null);
            } else {

                try {
                    Jama.Matrix m1 = new Jama.Matrix(array.data, array.dims[0]);
                    Jama.SingularValueDecomposition decomposition = new Jama.SingularValueDecomposition(m1);

                    result = decomposition.rank();
                } catch (Exception e) {
                    setError(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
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

            if (array.dimCount != 2) {
                setError(R.string.ERR_MATRIXNOT2D, null);
            } else {

                try {
                    Jama.Matrix m1 = new Jama.Matrix(array.data, array.dims[0]);

                    // Starting at 0 is enough because every column sum is non-negative; with
                    // [[1,-2],[3,4]] the column sums are 4 and 6, giving 6.
                    double maxSum = 0;

                    // largest absolute column sum
                    for (int j = 0; j < m1.getColumnDimension(); j++) {
                        double sum = 0;
                        for (int i = 0; i < m1.getRowDimension(); i++) {
                            sum += Math.abs(m1.getArray()[i][j]);
                        }
                        maxSum = Math.max(maxSum, sum);
                    }

                    result = maxSum;

                } catch (Exception e) {
                    setError(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
                }
            }
        }

        return result;
    }

    /**
     * Builds a Jama.SingularValueDecomposition like matrixRank and returns the first element of its c array; an index failure
     * is caught and reported as a parameter error.
     */
    private double qrFirstDiagonal() {

        double result = 0;

        expect(20123);
        expect('(');

        BinaryOp array = bitwiseExpression();

        expect(')');

        if (!hasError()) {

            if (array.dimCount != 2) {
                setError(R.string.ERR_MATRIXNOT2D, null);
            } else {

                try {
                    Jama.Matrix m1 = new Jama.Matrix(array.data, array.dims[0]);
                    Jama.SingularValueDecomposition decomposition = new Jama.SingularValueDecomposition(m1);

                    result = decomposition.getSingularValues()[0];
                } catch (Exception e) {
                    setError(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
                }
            }
        }

        return result;
    }

    /**
     * Folds every element into a running value by calling Jama.util.Maths.hypot(sum, element), walking the
     * matrix row by row.
     */
    private double matrixSumAbsolute() {
        double result = 0;

        expect(20124);
        expect('(');

        BinaryOp array = bitwiseExpression();

        expect(')');

        if (!hasError()) {

            if (array.dimCount != 2) {
                setError(R.string.ERR_MATRIXNOT2D, null);
            } else {

                try {
                    Jama.Matrix m1 = new Jama.Matrix(array.data, array.dims[0]);

                    double sum = 0;

                    // Loops i over m1.getRowDimension() and j over m1.getColumnDimension(), the same bounds the other methods use for
                    // the first and second index of m1.getArray().
                    for (int i = 0; i < m1.getRowDimension(); i++) {
                        for (int j = 0; j < m1.getColumnDimension(); j++) {
                            sum = Jama.util.Maths.hypot(sum, m1.getArray()[i][j]);
                        }

                    }

                    result = sum;
                } catch (Exception e) {
                    setError(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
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

            if (array.dimCount != 2) {
                setError(R.string.ERR_MATRIXNOT2D, null);
            } else {

                try {
                    Jama.Matrix m1 = new Jama.Matrix(array.data, array.dims[0]);
                    double maxSum = 0;

                    // largest absolute row sum
                    for (int i = 0; i < m1.getRowDimension(); i++) {
                        double sum = 0;

                        for (int j = 0; j < m1.getColumnDimension(); j++) {
                            sum += Math.abs(m1.getArray()[i][j]);
                        }
                        maxSum = Math.max(maxSum, sum);
                    }

                    result = maxSum;

                } catch (Exception e) {
                    setError(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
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

            if (array.dimCount != 2) {
                setError(R.string.ERR_MATRIXNOT2D, null);
            } else {

                try {
                    Jama.Matrix m1 = new Jama.Matrix(array.data, array.dims[0]);

                    double sum = 0;

                    // For a 2x3 matrix only m1.getArray()[0][0] and m1.getArray()[1][1] are added.
                    for (int i = 0; i < Math.min(m1.getRowDimension(), m1.getColumnDimension()); i++) {
                        sum += m1.getArray()[i][i];
                    }

                    result = sum;

                } catch (Exception e) {
                    setError(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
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

            if (array1.dimCount != 2) {
                setError(R.string.ERR_MATRIXNOT2D, null);
            } else {
                if (array2.dimCount != 2) {
                    setError(R.string.ERR_MATRIXNOT2D, null);
                } else {

                    Jama.Matrix out = null;

                    try {
                        Jama.Matrix m1 = new Jama.Matrix(array1.data, array1.dims[0]);
                        Jama.Matrix m2 = new Jama.Matrix(array2.data, array2.dims[0]);

                        // The dimension check runs before any output is built, so an exception it throws
                        // aborts the add through the catch.
                        if (m2.getRowDimension() != m1.getRowDimension() || m2.getColumnDimension() != m1.getColumnDimension()) throw new IllegalArgumentException("Matrix dimensions must agree.");

                        out = new Jama.Matrix(m1.getRowDimension(), m1.getColumnDimension());

                        double[][] ptr = out.getArray();

                        for (int i = 0; i < m1.getRowDimension(); i++) {
                            for (int j = 0; j < m1.getColumnDimension(); j++) {
                                ptr[i][j] = m1.getArray()[i][j] + m2.getArray()[i][j];
                            }
                        }
                    } catch (Exception e) {
                        setError(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
                        // out is still null here, so the early return is required before the dims
                        // are read below.
                        return result;
                    }

                    // The result's two dimensions come from out's b and c, matching the row and
                    // column bounds used in the loops.
                    int[] dims = new int[2];
                    dims[0] = out.getRowDimension();
                    dims[1] = out.getColumnDimension();

                    result = new BinaryOp(dims, out.getColumnPackedCopy());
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

            if (array1.dimCount != 2) {
                setError(R.string.ERR_MATRIXNOT2D, null);
            } else {

                if (array2.dimCount != 2) {
                    setError(R.string.ERR_MATRIXNOT2D, null);
                } else {

                    Jama.Matrix out = null;

                    try {
                        Jama.Matrix m1 = new Jama.Matrix(array1.data, array1.dims[0]);
                        Jama.Matrix m2 = new Jama.Matrix(array2.data, array2.dims[0]);

                        if (m2.getRowDimension() != m1.getRowDimension() || m2.getColumnDimension() != m1.getColumnDimension()) throw new IllegalArgumentException("Matrix dimensions must agree.");

                        out = new Jama.Matrix(m1.getRowDimension(), m1.getColumnDimension());

                        double[][] ptr = out.getArray();

                        for (int i = 0; i < m1.getRowDimension(); i++) {
                            for (int j = 0; j < m1.getColumnDimension(); j++) {
                                ptr[i][j] = m1.getArray()[i][j] - m2.getArray()[i][j];
                            }
                        }
                    } catch (Exception e) {
                        setError(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
                        return result;
                    }

                    int[] dims = new int[2];
                    dims[0] = out.getRowDimension();
                    dims[1] = out.getColumnDimension();

                    result = new BinaryOp(dims, out.getColumnPackedCopy());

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

            if (array1.dimCount != 2) {
                setError(R.string.ERR_MATRIXNOT2D, null);
            } else {
                if (array2.dimCount != 2) {
                    setError(R.string.ERR_MATRIXNOT2D, null);
                } else {

                    Jama.Matrix out = null;

                    try {
                        Jama.Matrix m1 = new Jama.Matrix(array1.data, array1.dims[0]);
                        Jama.Matrix m2 = new Jama.Matrix(array2.data, array2.dims[0]);

                        // The column count of the first matrix must equal the row count of the
                        // second; the thrown message ends up in ERR_MATRIXPARAMERROR.
                        if (m2.getRowDimension() != m1.getColumnDimension()) {
                            throw new IllegalArgumentException("Matrix inner dimensions must agree.");
                        }

                        out = new Jama.Matrix(m1.getRowDimension(), m2.getColumnDimension());

                        double[][] ptr = out.getArray();
                        // Column j of the second matrix is copied once into this buffer, then
                        // reused for every row of the first, so the inner loop reads two plain
                        // arrays.
                        double[] column = new double[m1.getColumnDimension()];

                        for (int j = 0; j < m2.getColumnDimension(); j++) {
                            for (int k = 0; k < m1.getColumnDimension(); k++) {
                                column[k] = m2.getArray()[k][j];
                            }

                            for (int i = 0; i < m1.getRowDimension(); i++) {
                                double[] row = m1.getArray()[i];
                                double s = 0;

                                // Each output cell is the dot product of row i of m1 and the
                                // cached column, summed over m1.getColumnDimension() terms.
                                for (int k = 0; k < m1.getColumnDimension(); k++) {
                                    s += row[k] * column[k];
                                }

                                ptr[i][j] = s;
                            }
                        }

                    } catch (Exception e) {
                        setError(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
                        return result;
                    }

                    int[] dims = new int[2];
                    dims[0] = out.getRowDimension();
                    dims[1] = out.getColumnDimension();

                    result = new BinaryOp(dims, out.getColumnPackedCopy());
                }

            }
        }

        return result;
    }

    /**
     * Passes both matrices to m1.solve(m2) and wraps whatever matrix it returns; any exception becomes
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

            if (array1.dimCount != 2) {
                setError(R.string.ERR_MATRIXNOT2D, null);
            } else {
                if (array2.dimCount != 2) {
                    setError(R.string.ERR_MATRIXNOT2D, null);
                } else {

                    Jama.Matrix out = null;

                    try {
                        Jama.Matrix m1 = new Jama.Matrix(array1.data, array1.dims[0]);
                        Jama.Matrix m2 = new Jama.Matrix(array2.data, array2.dims[0]);

                        out = m1.solve(m2);
                    } catch (Exception e) {
                        setError(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
                        return result;
                    }

                    int[] dims = new int[2];
                    dims[0] = out.getRowDimension();
                    dims[1] = out.getColumnDimension();

                    result = new BinaryOp(dims, out.getColumnPackedCopy());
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

            if (array1.dimCount != 2) {
                setError(R.string.ERR_MATRIXNOT2D, null);
            } else {

                Jama.Matrix out = null;

                try {
                    Jama.Matrix m1 = new Jama.Matrix(array1.data, array1.dims[0]);

                    out = new Jama.Matrix(m1.getRowDimension(), m1.getColumnDimension());

                    double[][] ptr = out.getArray();

                    for (int i = 0; i < m1.getRowDimension(); i++) {
                        for (int j = 0; j < m1.getColumnDimension(); j++) {
                            ptr[i][j] = -m1.getArray()[i][j];
                        }
                    }
                } catch (Exception e) {
                    setError(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
                    return result;
                }

                int[] dims = new int[2];
                dims[0] = out.getRowDimension();
                dims[1] = out.getColumnDimension();

                result = new BinaryOp(dims, out.getColumnPackedCopy());
            }
        }

        return result;
    }

    /**
     * Takes two scalar arguments, converts them with toIntChecked, and builds the matrix through
     * the static Jama.Matrix.random(m, n).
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

            Jama.Matrix out = null;

            try {
                out = Jama.Matrix.random(m, n);
            } catch (Exception e) {
                setError(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
                return result;
            }

            int[] dims = new int[2];
            dims[0] = out.getRowDimension();
            dims[1] = out.getColumnDimension();

            result = new BinaryOp(dims, out.getColumnPackedCopy());
        }

        return result;
    }

    /**
     * Passes m1 to its own solve() method together with Jama.Matrix.identity(m1.getRowDimension(), m1.getRowDimension()), a square value sized by
     * the row count.
     */
    private BinaryOp matrixTimesIdentity() {
        BinaryOp result = null;

        expect(40019);
        expect('(');

        BinaryOp array1 = bitwiseExpression();

        expect(')');

        if (!hasError()) {

            if (array1.dimCount != 2) {
                setError(R.string.ERR_MATRIXNOT2D, null);
            } else {

                Jama.Matrix out = null;

                try {
                    Jama.Matrix m1 = new Jama.Matrix(array1.data, array1.dims[0]);

                    out = m1.solve(Jama.Matrix.identity(m1.getRowDimension(), m1.getRowDimension()));
                } catch (Exception e) {
                    setError(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
                    return result;
                }

                int[] dims = new int[2];
                dims[0] = out.getRowDimension();
                dims[1] = out.getColumnDimension();

                result = new BinaryOp(dims, out.getColumnPackedCopy());
            }
        }

        return result;
    }

    /**
     * Builds the matrix through the static Jama.Matrix.identity(m, n), the same call matrixTimesIdentity uses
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

            Jama.Matrix out = null;

            try {
                out = Jama.Matrix.identity(m, n);
            } catch (Exception e) {
                setError(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
                return result;
            }

            int[] dims = new int[2];
            dims[0] = out.getRowDimension();
            dims[1] = out.getColumnDimension();

            result = new BinaryOp(dims, out.getColumnPackedCopy());
        }

        return result;
    }

    /**
     * Returns the result of m1.transpose() wrapped with that matrix's own row and column counts, which may
     * differ from the input's.
     */
    private BinaryOp matrixTranspose() {
        BinaryOp result = null;

        expect(40021);
        expect('(');

        BinaryOp array1 = bitwiseExpression();

        expect(')');

        if (!hasError()) {

            if (array1.dimCount != 2) {
                setError(R.string.ERR_MATRIXNOT2D, null);
            } else {

                Jama.Matrix out = null;

                try {
                    Jama.Matrix m1 = new Jama.Matrix(array1.data, array1.dims[0]);

                    out = m1.transpose();
                } catch (Exception e) {
                    setError(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
                    return result;
                }

                int[] dims = new int[2];
                dims[0] = out.getRowDimension();
                dims[1] = out.getColumnDimension();

                result = new BinaryOp(dims, out.getColumnPackedCopy());
            }
        }

        return result;
    }

    /**
     * Applies transpose() to both matrices and then combines them with solve(), the method used in matrixSolve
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

            if (array1.dimCount != 2) {
                setError(R.string.ERR_MATRIXNOT2D, null);
            } else {
                if (array2.dimCount != 2) {
                    setError(R.string.ERR_MATRIXNOT2D, null);
                } else {

                    Jama.Matrix out = null;

                    try {
                        Jama.Matrix m1 = new Jama.Matrix(array1.data, array1.dims[0]);
                        Jama.Matrix m2 = new Jama.Matrix(array2.data, array2.dims[0]);

                        out = m1.transpose().solve(m2.transpose());
                    } catch (Exception e) {
                        setError(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
                        return result;
                    }

                    int[] dims = new int[2];
                    dims[0] = out.getRowDimension();
                    dims[1] = out.getColumnDimension();

                    result = new BinaryOp(dims, out.getColumnPackedCopy());
                }
            }
        }

        return result;

    }

    /**
     * Builds a Jama.CholeskyDecomposition from the matrix and returns it inside a ObjectHandle tagged 3, the tag the
     * readers below pass to parseObjectExpr.
     */
    private ObjectHandle luDecompose() {
        ObjectHandle result = null;

        expect(50009);
        expect('(');

        BinaryOp array1 = bitwiseExpression();

        expect(')');

        if (!hasError()) {

            if (array1.dimCount != 2) {
                setError(R.string.ERR_MATRIXNOT2D, null);
            } else {

                Jama.Matrix m1 = null;

                try {
                    m1 = new Jama.Matrix(array1.data, array1.dims[0]);
                } catch (Exception e) {
                    setError(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
                    return result;
                }

                // The item is returned only if the Jama.CholeskyDecomposition constructor succeeds; otherwise the error
                // is set and the result stays null.
                ObjectHandle item = new ObjectHandle(3);

                try {
                    Jama.CholeskyDecomposition chol = new Jama.CholeskyDecomposition(m1);
                    item.value = chol;
                    result = item;
                } catch (Exception e) {
                    setError(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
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

        ObjectHandle chol = parseObjectExpr(3);

        expect(')');

        if (!hasError()) {

            try {
                // The cast sits inside the try, so a value of another type throws
                // ClassCastException and becomes ERR_MATRIXPARAMERROR.
                Jama.CholeskyDecomposition decomposition = (Jama.CholeskyDecomposition) chol.value;
                if (decomposition.isSPD()) {
                    result = 1;
                }
            } catch (Exception e) {
                setError(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
            }
        }

        return result;
    }

    /**
     * Copies the object's a array into a square matrix whose row and column counts are both
     * decomposition.getL().getRowDimension().
     */
    private BinaryOp choleskyFactor() {
        BinaryOp result = null;

        expect(40023);
        expect('(');

        ObjectHandle chol = parseObjectExpr(3);

        expect(')');

        if (!hasError()) {

            Jama.Matrix out = null;

            try {
                Jama.CholeskyDecomposition decomposition = (Jama.CholeskyDecomposition) chol.value;

                out = decomposition.getL();
            } catch (Exception e) {
                setError(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
                return result;
            }

            int[] dims = new int[2];
            dims[0] = out.getRowDimension();
            dims[1] = out.getColumnDimension();

            result = new BinaryOp(dims, out.getColumnPackedCopy());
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

        ObjectHandle chol = parseObjectExpr(3);

        expect(',');

        BinaryOp array1 = bitwiseExpression();

        expect(')');

        if (!hasError()) {

            if (array1.dimCount != 2) {
                setError(R.string.ERR_MATRIXNOT2D, null);
            } else {

                Jama.Matrix out = null;

                try {

                    Jama.Matrix m1 = new Jama.Matrix(array1.data, array1.dims[0]);

                    Jama.CholeskyDecomposition decomposition = (Jama.CholeskyDecomposition) chol.value;

                    // The right-hand matrix needs exactly decomposition.getL().getRowDimension() rows, one per row of the
                    // triangular factor.
                    if (m1.getRowDimension() != decomposition.getL().getRowDimension()) {
                        throw new IllegalArgumentException("Matrix row dimensions must agree.");
                    }

                    // A false c flag stops the solve before any division, using the thrown message
                    // as the error text.
                    if (!decomposition.isSPD()) {
                        throw new RuntimeException("Matrix is not symmetric positive definite.");
                    }

                    double[][] x = m1.getArrayCopy();

                    // Each of the nx columns is solved independently but in the same pass over k.
                    int nx = m1.getColumnDimension();

                    // Solve L*Y = B;
                    for (int k = 0; k < decomposition.getL().getRowDimension(); k++) {
                        // With factor [[2,0],[1,1]] and column [4,5], row 0 becomes 4/2 = 2 and
                        // row 1 becomes (5 - 2*1)/1 = 3.
                        for (int i = 0; i < nx; i++) {
                            for (int j = 0; j < k; j++) {
                                x[k][i] -= x[j][i] * decomposition.getL().getArray()[k][j];
                            }
                            x[k][i] /= decomposition.getL().getArray()[k][k];
                        }
                    }

                    // Solve L'*X = Y;
                    for (int k = decomposition.getL().getRowDimension() - 1; k >= 0; k--) {
                        // Reading decomposition.getL().getArray()[j][k] walks the factor transposed; continuing
                        // the example, row 1 stays 3 and row 0 becomes (2 - 3*1)/2 = -0.5.
                        for (int i = 0; i < nx; i++) {
                            for (int j = k + 1; j < decomposition.getL().getRowDimension(); j++) {
                                x[k][i] -= x[j][i] * decomposition.getL().getArray()[j][k];
                            }
                            x[k][i] /= decomposition.getL().getArray()[k][k];
                        }
                    }

                    // The working array x is wrapped with decomposition.getL().getRowDimension() rows and nx columns, the
                    // same shape as the right-hand side.
                    out = new Jama.Matrix(x, decomposition.getL().getRowDimension(), nx);

                } catch (Exception e) {
                    setError(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
                    return result;
                }

                int[] dims = new int[2];
                dims[0] = out.getRowDimension();
                dims[1] = out.getColumnDimension();

                result = new BinaryOp(dims, out.getColumnPackedCopy());

            }

        }

        return result;

    }

    /**
     * Same two-step build as luDecompose, but stores a Jama.EigenvalueDecomposition under tag 4, the tag
     * bidiagonalMatrix reads.
     */
    private ObjectHandle qrDecompose() {

        ObjectHandle result = null;

        expect(50010);
        expect('(');

        BinaryOp array1 = bitwiseExpression();

        expect(')');

        if (!hasError()) {

            if (array1.dimCount != 2) {
                setError(R.string.ERR_MATRIXNOT2D, null);
            } else {

                Jama.Matrix m1 = null;

                try {
                    m1 = new Jama.Matrix(array1.data, array1.dims[0]);
                } catch (Exception e) {
                    setError(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
                    return result;
                }

                ObjectHandle item = new ObjectHandle(4);

                try {
                    Jama.EigenvalueDecomposition decomposition = new Jama.EigenvalueDecomposition(m1);
                    item.value = decomposition;
                    result = item;
                } catch (Exception e) {
                    setError(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
                }
            }

        }

        return result;

    }

    /**
     * Builds a square matrix of size getRealEigenvalues().length from a tag-4 object, with getRealEigenvalues() on the diagonal and each
     * nonzero c value placed beside it.
     */
    private BinaryOp bidiagonalMatrix() {
        BinaryOp result = null;

        expect(40025);
        expect('(');

        ObjectHandle qr = parseObjectExpr(4);

        expect(')');

        if (!hasError()) {

            Jama.Matrix out = null;

            try {

                Jama.EigenvalueDecomposition decomposition = (Jama.EigenvalueDecomposition) qr.value;

                out = new Jama.Matrix(decomposition.getRealEigenvalues().length, decomposition.getRealEigenvalues().length);

                double[][] m = out.getArray();

                for (int i = 0; i < decomposition.getRealEigenvalues().length; i++) {
                    for (int j = 0; j < decomposition.getRealEigenvalues().length; j++) {
                        // Each row is cleared before its entries are set, so cells that no c value
                        // reaches stay 0.
                        m[i][j] = 0;
                    }

                    m[i][i] = decomposition.getRealEigenvalues()[i];

                    // The sign of c[i] picks the side: a positive value goes right of the
                    // diagonal, a negative one left, and 0 adds nothing.
                    if (decomposition.getImagEigenvalues()[i] > 0) {
                        m[i][i + 1] = decomposition.getImagEigenvalues()[i];
                    } else {
                        if (decomposition.getImagEigenvalues()[i] < 0) {
                            m[i][i - 1] = decomposition.getImagEigenvalues()[i];
                        }
                    }
                }
            } catch (Exception e) {
                // Positions past either edge of the matrix throw and land here, giving a null
                // result with ERR_MATRIXPARAMERROR.
                setError(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
                return result;
            }

            int[] dims = new int[2];
            dims[0] = out.getRowDimension();
            dims[1] = out.getColumnDimension();

            result = new BinaryOp(dims, out.getColumnPackedCopy());
        }

        return result;
    }

}
