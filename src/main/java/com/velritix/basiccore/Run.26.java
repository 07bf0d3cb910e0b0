/*
 * Implements interpreter functions that build matrix decompositions and collection objects, read
 * parts of a decomposition back as numeric arrays, and release a stored object. Each function
 * consumes its keyword and argument tokens with expect, parses its arguments through
 * parseObjectExpr or parseMatrixExpr, and only then consults hasError, so a failed argument never
 * stops the remaining token checks. The cursor lives in the static tokenPos and currentToken
 * fields, so these calls depend on token order. Objects travel in ObjectHandle wrappers whose
 * integer tag must match the tag the accessors later pass to parseObjectExpr. Library exceptions
 * become setError calls, with null or 0.0 returned.
 */
package com.velritix.basiccore;
import android.app.Activity;
import android.hardware.SensorEventListener;
import android.location.LocationListener;
import android.speech.tts.TextToSpeech;
import android.util.SparseArray;
import android.view.View;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Stack;
import linalg.DenseMatrix;
import linalg.EigenDecomp;
import linalg.LuDecomp;
import linalg.QrDecomp;
import linalg.SvdDecomp;

public class Run extends Activity implements SensorEventListener, LocationListener, TextToSpeech.OnInitListener,
        View.OnClickListener {
    static Slot[] slots;
    private static String pendingMsg = null;
    /**
     * Table of stored objects shared by every Run instance; recycleObject indexes it with a token
     * value and clears entries in place.
     */
    static ObjectTable objectTable = null;
    /**
     * Parser cursor, shared statically with currentToken; recycleObject saves both and writes them
     * back to look one token ahead without consuming it.
     */
    private static int tokenPos = 0;
    private static int currentToken = 0;
    int auxState;
    int runState = 0;

    // The decomposition functions below parse "(handle)" and return one part of the decomposition.
    private NumericArray eigenRealValues() {
        // Accessors run in a fixed order: keyword, argument list, handle tagged 4, then the error
        // check. If any step has flagged an error, the handle is never touched and null is
        // returned.
        expect(40027);
        expect(40);
        ObjectHandle handle = parseObjectExpr(4);
        expect(41);
        NumericArray result;
        if (hasError()) {
            result = null;
        } else {
            double[] values;
            try {
                // A null handle or value, or a value that is not an EigenDecomp, throws here and
                // is turned into ERR_MATRIXPARAMERROR with the exception message instead of
                // escaping the interpreter.
                values = ((EigenDecomp) handle.value).realParts;
            } catch (Exception e) {
                setError(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
                return null;
            }
            // The parts become a one-dimensional array whose single dimension is the number of
            // values, so 3 eigenvalues give dims {3}.
            int[] dims = {values.length};
            result = new NumericArray(dims, values);
        }
        return result;
    }

    private NumericArray eigenImagValues() {
        expect(40026);
        expect(40);
        ObjectHandle handle = parseObjectExpr(4);
        expect(41);
        NumericArray result;
        if (hasError()) {
            result = null;
        } else {
            double[] values;
            try {
                // Mirrors eigenRealValues but reads imagParts; a failed cast or field read is
                // reported under the same error code.
                values = ((EigenDecomp) handle.value).imagParts;
            } catch (Exception e) {
                setError(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
                return null;
            }
            int[] dims = {values.length};
            result = new NumericArray(dims, values);
        }
        return result;
    }

    private NumericArray eigenVectors() {
        expect(40028);
        expect(40);
        ObjectHandle handle = parseObjectExpr(4);
        expect(41);
        NumericArray result;
        if (hasError()) {
            result = null;
        } else {
            DenseMatrix matrix;
            try {
                EigenDecomp eig = (EigenDecomp) handle.value;
                // The vectors are wrapped as a square size-by-size matrix and flattened by
                // toPackedArray, so the result is two-dimensional, for example dims {3, 3} for a
                // decomposition of size 3.
                matrix = new DenseMatrix(eig.vectors, eig.size, eig.size);
            } catch (Exception e) {
                setError(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
                return null;
            }
            int[] dims = {matrix.rows, matrix.cols};
            result = new NumericArray(dims, matrix.toPackedArray());
        }
        return result;
    }

    private ObjectHandle createLu() {
        ObjectHandle result = null;
        // Builders differ from accessors: they parse a numeric array rather than a handle and
        // return a new handle, or null on any failure.
        expect(50011);
        expect(40);
        NumericArray array = parseMatrixExpr();
        expect(41);
        if (!hasError()) {
            // Only two-dimensional arrays are accepted; a vector or a three-dimensional array is
            // rejected before any matrix is built.
            if (array.dimCount != 2) {
                setError(R.string.ERR_MATRIXNOT2D, null);
            } else {
                DenseMatrix matrix;
                // Building the matrix and factoring it are guarded separately; either failure sets
                // ERR_MATRIXPARAMERROR and returns null, so no half-filled handle is ever
                // returned.
                try {
                    matrix = new DenseMatrix(array.data, array.dims[0]);
                } catch (Exception e) {
                    setError(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
                    return result;
                }
                // Tag 5 marks an LU handle; every LU accessor below passes the same 5 to
                // parseObjectExpr, so changing it means changing all of them.
                ObjectHandle handle = new ObjectHandle(5);
                try {
                    handle.value = new LuDecomp(matrix);
                    result = handle;
                } catch (Exception e) {
                    setError(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
                }
            }
        }
        return result;
    }

    private double luDeterminant() {
        expect(20128);
        expect(40);
        ObjectHandle handle = parseObjectExpr(5);
        expect(41);
        double result;
        if (hasError()) {
            // 0.0 doubles as the error result, so callers must check the error state to tell a
            // failure apart from a matrix whose determinant really is zero.
            result = 0.0;
        } else {
            try {
                result = ((LuDecomp) handle.value).determinant();
            } catch (Exception e) {
                setError(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
                result = 0.0;
            }
        }
        return result;
    }

    private double luIsNonsingular() {
        expect(20129);
        expect(40);
        ObjectHandle handle = parseObjectExpr(5);
        expect(41);
        double result;
        if (hasError()) {
            result = 0.0;
        } else {
            try {
                // The boolean is returned as 1.0 or 0.0; when the call throws, the error is set
                // and the method also falls through to 0.0.
                if (((LuDecomp) handle.value).isNonsingular()) {
                    return 1.0;
                }
            } catch (Exception e) {
                setError(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
            }
            result = 0.0;
        }
        return result;
    }

    private NumericArray luPivots() {
        expect(40029);
        expect(40);
        ObjectHandle handle = parseObjectExpr(5);
        expect(41);
        NumericArray result;
        if (hasError()) {
            result = null;
        } else {
            double[] values;
            try {
                LuDecomp lu = (LuDecomp) handle.value;
                // Pivot entries are copied one by one into a double array of length lu.rows,
                // because the NumericArray constructor takes a double array.
                values = new double[lu.rows];
                for (int i = 0; i < lu.rows; i++) {
                    values[i] = lu.pivots[i];
                }
            } catch (Exception e) {
                setError(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
                return null;
            }
            int[] dims = {values.length};
            result = new NumericArray(dims, values);
        }
        return result;
    }

    private NumericArray luLower() {
        expect(40030);
        expect(40);
        ObjectHandle handle = parseObjectExpr(5);
        expect(41);
        NumericArray result;
        if (hasError()) {
            result = null;
        } else {
            DenseMatrix matrix;
            try {
                LuDecomp lu = (LuDecomp) handle.value;
                // L is rebuilt from the combined lu storage as a rows-by-cols matrix: entries
                // below the diagonal come from lu.lu, the diagonal is forced to 1 and the rest is
                // 0. For a 3-by-2 factor, (1,0), (2,0) and (2,1) are copied, (0,0) and (1,1) are 1
                // and (0,1) is 0.
                matrix = new DenseMatrix(lu.rows, lu.cols);
                double[][] values = matrix.values;
                for (int i = 0; i < lu.rows; i++) {
                    for (int j = 0; j < lu.cols; j++) {
                        if (i > j) {
                            values[i][j] = lu.lu[i][j];
                        } else if (i == j) {
                            values[i][j] = 1.0;
                        } else {
                            values[i][j] = 0.0;
                        }
                    }
                }
            } catch (Exception e) {
                setError(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
                return null;
            }
            int[] dims = {matrix.rows, matrix.cols};
            result = new NumericArray(dims, matrix.toPackedArray());
        }
        return result;
    }

    private NumericArray luUpper() {
        expect(40031);
        expect(40);
        ObjectHandle handle = parseObjectExpr(5);
        expect(41);
        NumericArray result;
        if (hasError()) {
            result = null;
        } else {
            DenseMatrix matrix;
            try {
                LuDecomp lu = (LuDecomp) handle.value;
                // U is cols-by-cols: lu.lu supplies the diagonal and everything above it, and
                // entries below are 0, so with 2 columns the result is [[lu00, lu01], [0, lu11]].
                matrix = new DenseMatrix(lu.cols, lu.cols);
                double[][] values = matrix.values;
                for (int i = 0; i < lu.cols; i++) {
                    for (int j = 0; j < lu.cols; j++) {
                        if (i <= j) {
                            values[i][j] = lu.lu[i][j];
                        } else {
                            values[i][j] = 0.0;
                        }
                    }
                }
            } catch (Exception e) {
                setError(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
                return null;
            }
            int[] dims = {matrix.rows, matrix.cols};
            result = new NumericArray(dims, matrix.toPackedArray());
        }
        return result;
    }

    private NumericArray luSolve() {
        expect(40032);
        expect(40);
        ObjectHandle handle = parseObjectExpr(5);
        // Token 44 separates the handle argument from the right-hand-side matrix, which is parsed
        // second.
        expect(44);
        NumericArray array = parseMatrixExpr();
        expect(41);
        NumericArray result;
        // The shape check sits after the error check, so array is only read when neither argument
        // parse flagged an error.
        if (hasError()) {
            result = null;
        } else if (array.dimCount != 2) {
            setError(R.string.ERR_MATRIXNOT2D, null);
            result = null;
        } else {
            DenseMatrix solution;
            try {
                // Any exception from building the right-hand side or from solve is turned into
                // ERR_MATRIXPARAMERROR carrying its message.
                DenseMatrix rhs = new DenseMatrix(array.data, array.dims[0]);
                solution = ((LuDecomp) handle.value).solve(rhs);
            } catch (Exception e) {
                setError(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
                return null;
            }
            int[] dims = {solution.rows, solution.cols};
            result = new NumericArray(dims, solution.toPackedArray());
        }
        return result;
    }

    private ObjectHandle createQr() {
        ObjectHandle result = null;
        expect(50012);
        expect(40);
        NumericArray array = parseMatrixExpr();
        expect(41);
        if (!hasError()) {
            if (array.dimCount != 2) {
                setError(R.string.ERR_MATRIXNOT2D, null);
            } else {
                DenseMatrix matrix;
                try {
                    matrix = new DenseMatrix(array.data, array.dims[0]);
                } catch (Exception e) {
                    setError(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
                    return result;
                }
                // Tag 6 marks a QR handle and must match the tag used by every QR accessor below.
                ObjectHandle handle = new ObjectHandle(6);
                try {
                    handle.value = new QrDecomp(matrix);
                    result = handle;
                } catch (Exception e) {
                    setError(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
                }
            }
        }
        return result;
    }

    private double qrIsFullRank() {
        expect(20130);
        expect(40);
        ObjectHandle handle = parseObjectExpr(6);
        expect(41);
        double result;
        if (hasError()) {
            result = 0.0;
        } else {
            try {
                // Full rank maps to 1.0; otherwise, or when the call throws, 0.0 is returned, with
                // the error set only in the throwing case.
                if (((QrDecomp) handle.value).isFullRank()) {
                    return 1.0;
                }
            } catch (Exception e) {
                setError(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
            }
            result = 0.0;
        }
        return result;
    }

    private NumericArray qrHouseholder() {
        expect(40033);
        expect(40);
        ObjectHandle handle = parseObjectExpr(6);
        expect(41);
        NumericArray result;
        if (hasError()) {
            result = null;
        } else {
            DenseMatrix matrix;
            try {
                QrDecomp qr = (QrDecomp) handle.value;
                // The Householder vectors sit in the lower trapezoid of qr.qr, diagonal included;
                // that part is copied into a rows-by-cols matrix and everything above the diagonal
                // is zeroed. For 3-by-2 storage, (0,0), (1,0), (1,1), (2,0) and (2,1) are kept and
                // (0,1) becomes 0.
                matrix = new DenseMatrix(qr.rows, qr.cols);
                double[][] values = matrix.values;
                for (int i = 0; i < qr.rows; i++) {
                    for (int j = 0; j < qr.cols; j++) {
                        if (i >= j) {
                            values[i][j] = qr.qr[i][j];
                        } else {
                            values[i][j] = 0.0;
                        }
                    }
                }
            } catch (Exception e) {
                setError(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
                return null;
            }
            int[] dims = {matrix.rows, matrix.cols};
            result = new NumericArray(dims, matrix.toPackedArray());
        }
        return result;
    }

    private NumericArray qrQ() {
        expect(40034);
        expect(40);
        ObjectHandle handle = parseObjectExpr(6);
        expect(41);
        NumericArray result;
        if (hasError()) {
            result = null;
        } else {
            DenseMatrix matrix;
            try {
                QrDecomp qr = (QrDecomp) handle.value;
                matrix = new DenseMatrix(qr.rows, qr.cols);
                double[][] values = matrix.values;
                // Build Q by applying the Householder reflections in reverse order
                for (int k = qr.cols - 1; k >= 0; k--) {
                    // Column k starts as the unit vector e_k. Going from the last column down
                    // means the columns to its right already hold the product of the later
                    // reflections when reflection k is applied to them.
                    for (int i = 0; i < qr.rows; i++) {
                        values[i][k] = 0.0;
                    }
                    values[k][k] = 1.0;
                    for (int j = k; j < qr.cols; j++) {
                        // A zero diagonal entry would divide by zero, so that reflection is
                        // skipped and the columns keep their current values.
                        if (qr.qr[k][k] != 0.0) {
                            double sum = 0.0;
                            // Only rows k onward are touched: sum is the dot product of
                            // Householder vector k with column j, and factor scales that vector
                            // before adding it back. With one column and qr[0][0] = 2, sum = 2,
                            // factor = -1 and Q[0][0] becomes 1 - 2 = -1.
                            for (int i = k; i < qr.rows; i++) {
                                sum += qr.qr[i][k] * values[i][j];
                            }
                            double factor = -sum / qr.qr[k][k];
                            for (int i = k; i < qr.rows; i++) {
                                values[i][j] += qr.qr[i][k] * factor;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                setError(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
                return null;
            }
            int[] dims = {matrix.rows, matrix.cols};
            result = new NumericArray(dims, matrix.toPackedArray());
        }
        return result;
    }

    private NumericArray qrR() {
        expect(40035);
        expect(40);
        ObjectHandle handle = parseObjectExpr(6);
        expect(41);
        NumericArray result;
        if (hasError()) {
            result = null;
        } else {
            DenseMatrix matrix;
            try {
                QrDecomp qr = (QrDecomp) handle.value;
                // R is cols-by-cols. Entries above the diagonal come from qr.qr, the diagonal
                // comes from rDiag because the diagonal of qr.qr holds Householder data, and
                // entries below are 0. With two columns the result is [[rDiag[0], qr[0][1]], [0,
                // rDiag[1]]].
                matrix = new DenseMatrix(qr.cols, qr.cols);
                double[][] values = matrix.values;
                for (int i = 0; i < qr.cols; i++) {
                    for (int j = 0; j < qr.cols; j++) {
                        if (i < j) {
                            values[i][j] = qr.qr[i][j];
                        } else if (i == j) {
                            values[i][j] = qr.rDiag[i];
                        } else {
                            values[i][j] = 0.0;
                        }
                    }
                }
            } catch (Exception e) {
                setError(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
                return null;
            }
            int[] dims = {matrix.rows, matrix.cols};
            result = new NumericArray(dims, matrix.toPackedArray());
        }
        return result;
    }

    private NumericArray qrSolve() {
        expect(40036);
        expect(40);
        ObjectHandle handle = parseObjectExpr(6);
        // Same two-argument form as luSolve: the handle, token 44, then the right-hand-side
        // matrix.
        expect(44);
        NumericArray array = parseMatrixExpr();
        expect(41);
        NumericArray result;
        if (hasError()) {
            result = null;
        } else if (array.dimCount != 2) {
            setError(R.string.ERR_MATRIXNOT2D, null);
            result = null;
        } else {
            DenseMatrix solution;
            try {
                DenseMatrix rhs = new DenseMatrix(array.data, array.dims[0]);
                solution = ((QrDecomp) handle.value).solve(rhs);
            } catch (Exception e) {
                setError(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
                return null;
            }
            int[] dims = {solution.rows, solution.cols};
            result = new NumericArray(dims, solution.toPackedArray());
        }
        return result;
    }

    private ObjectHandle createSvd() {
        ObjectHandle result = null;
        expect(50013);
        expect(40);
        NumericArray array = parseMatrixExpr();
        expect(41);
        if (!hasError()) {
            if (array.dimCount != 2) {
                setError(R.string.ERR_MATRIXNOT2D, null);
            } else {
                DenseMatrix matrix;
                try {
                    matrix = new DenseMatrix(array.data, array.dims[0]);
                } catch (Exception e) {
                    setError(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
                    return result;
                }
                // Tag 7 marks an SVD handle and must match the tag used by every SVD accessor
                // below.
                ObjectHandle handle = new ObjectHandle(7);
                try {
                    handle.value = new SvdDecomp(matrix);
                    result = handle;
                } catch (Exception e) {
                    setError(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
                }
            }
        }
        return result;
    }

    private double svdCondition() {
        expect(20131);
        expect(40);
        ObjectHandle handle = parseObjectExpr(7);
        expect(41);
        double result;
        if (hasError()) {
            result = 0.0;
        } else {
            try {
                // The condition number comes straight from the decomposition; 0.0 is returned when
                // an error is already set or when the call throws.
                result = ((SvdDecomp) handle.value).condition();
            } catch (Exception e) {
                setError(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
                result = 0.0;
            }
        }
        return result;
    }

    private double svdNorm2() {
        expect(20132);
        expect(40);
        ObjectHandle handle = parseObjectExpr(7);
        expect(41);
        double result;
        if (hasError()) {
            result = 0.0;
        } else {
            try {
                // The result is whatever sits first in singularValues; an empty array throws and
                // is reported as ERR_MATRIXPARAMERROR.
                result = ((SvdDecomp) handle.value).singularValues[0];
            } catch (Exception e) {
                setError(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
                result = 0.0;
            }
        }
        return result;
    }

    private double svdRank() {
        expect(20133);
        expect(40);
        ObjectHandle handle = parseObjectExpr(7);
        expect(41);
        double result;
        if (hasError()) {
            result = 0.0;
        } else {
            try {
                // rank() is returned as a double so that it fits the numeric result of the
                // expression.
                result = ((SvdDecomp) handle.value).rank();
            } catch (Exception e) {
                setError(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
                result = 0.0;
            }
        }
        return result;
    }

    private NumericArray svdS() {
        expect(40037);
        expect(40);
        ObjectHandle handle = parseObjectExpr(7);
        expect(41);
        NumericArray result;
        if (hasError()) {
            result = null;
        } else {
            DenseMatrix matrix;
            try {
                SvdDecomp svd = (SvdDecomp) handle.value;
                // S is a cols-by-cols diagonal matrix. Each row is zeroed, then its diagonal gets
                // the matching singular value, so values {5, 2} give [[5, 0], [0, 2]].
                matrix = new DenseMatrix(svd.cols, svd.cols);
                double[][] values = matrix.values;
                for (int i = 0; i < svd.cols; i++) {
                    for (int j = 0; j < svd.cols; j++) {
                        values[i][j] = 0.0;
                    }
                    values[i][i] = svd.singularValues[i];
                }
            } catch (Exception e) {
                setError(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
                return null;
            }
            int[] dims = {matrix.rows, matrix.cols};
            result = new NumericArray(dims, matrix.toPackedArray());
        }
        return result;
    }

    private NumericArray svdU() {
        expect(40039);
        expect(40);
        ObjectHandle handle = parseObjectExpr(7);
        expect(41);
        NumericArray result;
        if (hasError()) {
            result = null;
        } else {
            DenseMatrix matrix;
            try {
                SvdDecomp svd = (SvdDecomp) handle.value;
                // U is wrapped with svd.rows rows and min(rows + 1, cols) columns. For example, 3
                // rows and 5 columns give a 3-by-4 result, while 4 rows and 2 columns give 4-by-2.
                matrix = new DenseMatrix(svd.u, svd.rows, Math.min(svd.rows + 1, svd.cols));
            } catch (Exception e) {
                setError(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
                return null;
            }
            int[] dims = {matrix.rows, matrix.cols};
            result = new NumericArray(dims, matrix.toPackedArray());
        }
        return result;
    }

    private NumericArray svdV() {
        expect(40040);
        expect(40);
        ObjectHandle handle = parseObjectExpr(7);
        expect(41);
        NumericArray result;
        if (hasError()) {
            result = null;
        } else {
            DenseMatrix matrix;
            try {
                SvdDecomp svd = (SvdDecomp) handle.value;
                // V is wrapped as a square cols-by-cols matrix, for example dims {3, 3} for three
                // columns.
                matrix = new DenseMatrix(svd.v, svd.cols, svd.cols);
            } catch (Exception e) {
                setError(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
                return null;
            }
            int[] dims = {matrix.rows, matrix.cols};
            result = new NumericArray(dims, matrix.toPackedArray());
        }
        return result;
    }

    private NumericArray svdSingularValues() {
        expect(40038);
        expect(40);
        ObjectHandle handle = parseObjectExpr(7);
        expect(41);
        NumericArray result;
        if (hasError()) {
            result = null;
        } else {
            double[] values;
            try {
                // The singular values come back as a one-dimensional array sized by how many
                // values the decomposition holds.
                values = ((SvdDecomp) handle.value).singularValues;
            } catch (Exception e) {
                setError(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
                return null;
            }
            int[] dims = {values.length};
            result = new NumericArray(dims, values);
        }
        return result;
    }

    // The collection constructors create an empty collection, or copy the one given in brackets.
    private ObjectHandle createArrayList() {
        ObjectHandle result = null;
        expect(50016);
        expect(40);
        ObjectHandle source;
        // The source argument is optional: when the next token is already 41, the closing token,
        // no object is parsed and an empty list is created.
        if (currentToken != 41) {
            // Tag 8 restricts the source to another list handle, the same tag the new handle
            // receives.
            source = parseObjectExpr(8);
        } else {
            source = null;
        }
        expect(41);
        if (!hasError()) {
            ObjectHandle handle = new ObjectHandle(8);
            try {
                if (source == null) {
                    handle.value = new ArrayList<>();
                } else {
                    // The source handle is copied, and only the copy's value is moved into the
                    // fresh tag-8 handle.
                    handle.value = ((ObjectHandle) source.copy()).value;
                }
            } catch (Exception e) {
                setError(R.string.ERR_ERRORCREATINGARRAYLIST, e.getMessage());
                return result;
            }
            // A null value, whether it comes from the copy or from a source that held nothing, is
            // treated as a creation failure rather than yielding an empty handle.
            if (handle.value == null) {
                setError(R.string.ERR_ERRORCREATINGARRAYLIST, null);
            } else {
                result = handle;
            }
        }
        return result;
    }

    private ObjectHandle createHashMap() {
        ObjectHandle result = null;
        expect(50018);
        expect(40);
        ObjectHandle source;
        if (currentToken != 41) {
            source = parseObjectExpr(9);
        } else {
            source = null;
        }
        expect(41);
        if (!hasError()) {
            // Same pattern as createArrayList, with tag 9 and a HashMap for the empty case; errors
            // use the hash table code.
            ObjectHandle handle = new ObjectHandle(9);
            try {
                if (source == null) {
                    handle.value = new HashMap<>();
                } else {
                    handle.value = ((ObjectHandle) source.copy()).value;
                }
            } catch (Exception e) {
                setError(R.string.ERR_ERRORCREATINGHASHTABLE, e.getMessage());
                return result;
            }
            if (handle.value == null) {
                setError(R.string.ERR_ERRORCREATINGHASHTABLE, null);
            } else {
                result = handle;
            }
        }
        return result;
    }

    private ObjectHandle createQueue() {
        ObjectHandle result = null;
        expect(50015);
        expect(40);
        ObjectHandle source;
        if (currentToken != 41) {
            source = parseObjectExpr(10);
        } else {
            source = null;
        }
        expect(41);
        if (!hasError()) {
            // Tag 10 handles are backed by a LinkedList when created empty, and a copied source
            // must carry the same tag.
            ObjectHandle handle = new ObjectHandle(10);
            try {
                if (source == null) {
                    handle.value = new LinkedList<>();
                } else {
                    handle.value = ((ObjectHandle) source.copy()).value;
                }
            } catch (Exception e) {
                setError(R.string.ERR_ERRORCREATINGQUEUE, e.getMessage());
                return result;
            }
            if (handle.value == null) {
                setError(R.string.ERR_ERRORCREATINGQUEUE, null);
            } else {
                result = handle;
            }
        }
        return result;
    }

    private ObjectHandle createSparseArray() {
        ObjectHandle result = null;
        expect(50017);
        expect(40);
        ObjectHandle source;
        if (currentToken != 41) {
            source = parseObjectExpr(11);
        } else {
            source = null;
        }
        expect(41);
        if (!hasError()) {
            // Tag 11 handles are backed by a SparseArray when created empty, and a copied source
            // must carry the same tag.
            ObjectHandle handle = new ObjectHandle(11);
            try {
                if (source == null) {
                    handle.value = new SparseArray<>();
                } else {
                    handle.value = ((ObjectHandle) source.copy()).value;
                }
            } catch (Exception e) {
                setError(R.string.ERR_ERRORCREATINGSPARSEARRAY, e.getMessage());
                return result;
            }
            if (handle.value == null) {
                setError(R.string.ERR_ERRORCREATINGSPARSEARRAY, null);
            } else {
                result = handle;
            }
        }
        return result;
    }

    private ObjectHandle createStack() {
        ObjectHandle result = null;
        expect(50014);
        expect(40);
        ObjectHandle source;
        if (currentToken != 41) {
            source = parseObjectExpr(12);
        } else {
            source = null;
        }
        expect(41);
        if (!hasError()) {
            // Tag 12 handles are backed by a Stack when created empty, and a copied source must
            // carry the same tag.
            ObjectHandle handle = new ObjectHandle(12);
            try {
                if (source == null) {
                    handle.value = new Stack<>();
                } else {
                    handle.value = ((ObjectHandle) source.copy()).value;
                }
            } catch (Exception e) {
                setError(R.string.ERR_ERRORCREATINGSTACK, e.getMessage());
                return result;
            }
            if (handle.value == null) {
                setError(R.string.ERR_ERRORCREATINGSTACK, null);
            } else {
                result = handle;
            }
        }
        return result;
    }

    private int recycleObject() {
        // recycled records whether the slot ends up empty. status stays -4 unless the whole
        // statement succeeds, in which case it becomes -2.
        int recycled = 0;
        int status = -4;
        expect(10294);
        // Peek at the token after the variable, then rewind to parse the variable itself
        int savedPos = tokenPos;
        int savedToken = currentToken;
        expect(currentToken);
        // The index is read from currentToken after that single advance, then the cursor is put
        // back so that parseVariableRef starts from the variable itself.
        int objectIndex = currentToken;
        tokenPos = savedPos;
        currentToken = savedToken;
        // A fresh VarRef is passed and never read afterwards; only the success result of the call
        // is used.
        if (!parseVariableRef(new VarRef(), false)) {
            setError(R.string.ERR_NOSUCHVARIABLE, null);
        } else if (!hasError()) {
            ObjectTable table = Run.objectTable;
            StoredObject entry = table.get(objectIndex);
            // An empty slot counts as success, so recycling the same object twice does nothing
            // more. A constant entry leaves recycled at 0 and ends in ERR_CANTRECYCLECONST.
            if (entry != null) {
                if (!entry.isConstant) {
                    // The entry is recycled before its slot is cleared, and System.gc() then only
                    // requests a collection, so memory may not be freed at once.
                    entry.recycle();
                    table.set(objectIndex, null);
                    System.gc();
                    recycled = 1;
                }
            } else {
                recycled = 1;
            }
            if (recycled == 0) {
                setError(R.string.ERR_CANTRECYCLECONST, null);
            } else {
                status = -2;
            }
        }
        return status;
    }
}
