/*
 * Implements interpreter functions that build matrix decompositions and collection objects, read
 * parts of a decomposition back as numeric arrays, and release a stored object. Each function
 * consumes its keyword and argument tokens with expect, parses its arguments through
 * parseObjectExpr or bitwiseExpression, and only then consults hasError, so a failed argument never
 * stops the remaining token checks. The cursor lives in the static charPos and currentToken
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
import Jama.EigenvalueDecomposition;
import Jama.LUDecomposition;
import Jama.QRDecomposition;
import Jama.SingularValueDecomposition;

public class Run extends Activity implements SensorEventListener, LocationListener, TextToSpeech.OnInitListener,
        View.OnClickListener {
    static DatabaseWrapper[] slots;
    /**
     * Table of stored objects shared by every Run instance; recycleObject indexes it with a token
     * value and clears entries in place.
     */
    static VariableStore memory = null;
    /**
     * Parser cursor, shared statically with currentToken; recycleObject saves both and writes them
     * back to look one token ahead without consuming it.
     */
    private static int charPos = 0;
    private static int currentToken = 0;

    // The decomposition functions below parse "(handle)" and return one part of the decomposition.
    private BinaryOp eigenRealValues() {
        // Accessors run in a fixed order: keyword, argument list, handle tagged 4, then the error
        // check. If any step has flagged an error, the handle is never touched and null is
        // returned.
        expect(40027);
        expect(40);
        ObjectHandle handle = parseObjectExpr(4);
        expect(41);
        BinaryOp result;
        if (hasError()) {
            result = null;
        } else {
            double[] values;
            try {
                // A null handle or value, or a value that is not an EigenvalueDecomposition, throws here and
                // is turned into ERR_MATRIXPARAMERROR with the exception message instead of
                // escaping the interpreter.
                values = ((EigenvalueDecomposition) handle.value).getRealEigenvalues();
            } catch (Exception e) {
                setError(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
                return null;
            }
            // The parts become a one-dimensional array whose single dimension is the number of
            // values, so 3 eigenvalues give dims {3}.
            int[] dims = {values.length};
            result = new BinaryOp(dims, values);
        }
        return result;
    }

    private BinaryOp eigenImagValues() {
        expect(40026);
        expect(40);
        ObjectHandle handle = parseObjectExpr(4);
        expect(41);
        BinaryOp result;
        if (hasError()) {
            result = null;
        } else {
            double[] values;
            try {
                // Mirrors eigenRealValues but reads imagParts; a failed cast or field read is
                // reported under the same error code.
                values = ((EigenvalueDecomposition) handle.value).getImagEigenvalues();
            } catch (Exception e) {
                setError(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
                return null;
            }
            int[] dims = {values.length};
            result = new BinaryOp(dims, values);
        }
        return result;
    }

    private BinaryOp eigenVectors() {
        expect(40028);
        expect(40);
        ObjectHandle handle = parseObjectExpr(4);
        expect(41);
        BinaryOp result;
        if (hasError()) {
            result = null;
        } else {
            Jama.Matrix matrix;
            try {
                EigenvalueDecomposition eig = (EigenvalueDecomposition) handle.value;
                // The vectors are wrapped as a square size-by-size matrix and flattened by
                // getColumnPackedCopy, so the result is two-dimensional, for example dims {3, 3} for a
                // decomposition of size 3.
                matrix = eig.getV();
            } catch (Exception e) {
                setError(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
                return null;
            }
            int[] dims = {matrix.getRowDimension(), matrix.getColumnDimension()};
            result = new BinaryOp(dims, matrix.getColumnPackedCopy());
        }
        return result;
    }

    private ObjectHandle createLu() {
        ObjectHandle result = null;
        // Builders differ from accessors: they parse a numeric array rather than a handle and
        // return a new handle, or null on any failure.
        expect(50011);
        expect(40);
        BinaryOp array = bitwiseExpression();
        expect(41);
        if (!hasError()) {
            // Only two-dimensional arrays are accepted; a vector or a three-dimensional array is
            // rejected before any matrix is built.
            if (array.dimCount != 2) {
                setError(R.string.ERR_MATRIXNOT2D, null);
            } else {
                Jama.Matrix matrix;
                // Building the matrix and factoring it are guarded separately; either failure sets
                // ERR_MATRIXPARAMERROR and returns null, so no half-filled handle is ever
                // returned.
                try {
                    matrix = new Jama.Matrix(array.data, array.dims[0]);
                } catch (Exception e) {
                    setError(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
                    return result;
                }
                // Tag 5 marks an LU handle; every LU accessor below passes the same 5 to
                // parseObjectExpr, so changing it means changing all of them.
                ObjectHandle handle = new ObjectHandle(5);
                try {
                    handle.value = new LUDecomposition(matrix);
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
                result = ((LUDecomposition) handle.value).det();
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
                if (((LUDecomposition) handle.value).isNonsingular()) {
                    return 1.0;
                }
            } catch (Exception e) {
                setError(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
            }
            result = 0.0;
        }
        return result;
    }

    private BinaryOp luPivots() {
        expect(40029);
        expect(40);
        ObjectHandle handle = parseObjectExpr(5);
        expect(41);
        BinaryOp result;
        if (hasError()) {
            result = null;
        } else {
            double[] values;
            try {
                LUDecomposition lu = (LUDecomposition) handle.value;
                // Pivot entries are copied one by one into a double array of length lu.rows,
                // because the BinaryOp constructor takes a double array.
                values = lu.getDoublePivot();
            } catch (Exception e) {
                setError(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
                return null;
            }
            int[] dims = {values.length};
            result = new BinaryOp(dims, values);
        }
        return result;
    }

    private BinaryOp luLower() {
        expect(40030);
        expect(40);
        ObjectHandle handle = parseObjectExpr(5);
        expect(41);
        BinaryOp result;
        if (hasError()) {
            result = null;
        } else {
            Jama.Matrix matrix;
            try {
                LUDecomposition lu = (LUDecomposition) handle.value;
                // L is rebuilt from the combined lu storage as a rows-by-cols matrix: entries
                // below the diagonal come from lu.lu, the diagonal is forced to 1 and the rest is
                // 0. For a 3-by-2 factor, (1,0), (2,0) and (2,1) are copied, (0,0) and (1,1) are 1
                // and (0,1) is 0.
                matrix = lu.getL();
            } catch (Exception e) {
                setError(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
                return null;
            }
            int[] dims = {matrix.getRowDimension(), matrix.getColumnDimension()};
            result = new BinaryOp(dims, matrix.getColumnPackedCopy());
        }
        return result;
    }

    private BinaryOp luUpper() {
        expect(40031);
        expect(40);
        ObjectHandle handle = parseObjectExpr(5);
        expect(41);
        BinaryOp result;
        if (hasError()) {
            result = null;
        } else {
            Jama.Matrix matrix;
            try {
                LUDecomposition lu = (LUDecomposition) handle.value;
                // U is cols-by-cols: lu.lu supplies the diagonal and everything above it, and
                // entries below are 0, so with 2 columns the result is [[lu00, lu01], [0, lu11]].
                matrix = lu.getU();
            } catch (Exception e) {
                setError(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
                return null;
            }
            int[] dims = {matrix.getRowDimension(), matrix.getColumnDimension()};
            result = new BinaryOp(dims, matrix.getColumnPackedCopy());
        }
        return result;
    }

    private BinaryOp luSolve() {
        expect(40032);
        expect(40);
        ObjectHandle handle = parseObjectExpr(5);
        // Token 44 separates the handle argument from the right-hand-side matrix, which is parsed
        // second.
        expect(44);
        BinaryOp array = bitwiseExpression();
        expect(41);
        BinaryOp result;
        // The shape check sits after the error check, so array is only read when neither argument
        // parse flagged an error.
        if (hasError()) {
            result = null;
        } else if (array.dimCount != 2) {
            setError(R.string.ERR_MATRIXNOT2D, null);
            result = null;
        } else {
            Jama.Matrix solution;
            try {
                // Any exception from building the right-hand side or from solve is turned into
                // ERR_MATRIXPARAMERROR carrying its message.
                Jama.Matrix rhs = new Jama.Matrix(array.data, array.dims[0]);
                solution = ((LUDecomposition) handle.value).solve(rhs);
            } catch (Exception e) {
                setError(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
                return null;
            }
            int[] dims = {solution.getRowDimension(), solution.getColumnDimension()};
            result = new BinaryOp(dims, solution.getColumnPackedCopy());
        }
        return result;
    }

    private ObjectHandle createQr() {
        ObjectHandle result = null;
        expect(50012);
        expect(40);
        BinaryOp array = bitwiseExpression();
        expect(41);
        if (!hasError()) {
            if (array.dimCount != 2) {
                setError(R.string.ERR_MATRIXNOT2D, null);
            } else {
                Jama.Matrix matrix;
                try {
                    matrix = new Jama.Matrix(array.data, array.dims[0]);
                } catch (Exception e) {
                    setError(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
                    return result;
                }
                // Tag 6 marks a QR handle and must match the tag used by every QR accessor below.
                ObjectHandle handle = new ObjectHandle(6);
                try {
                    handle.value = new QRDecomposition(matrix);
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
                if (((QRDecomposition) handle.value).isFullRank()) {
                    return 1.0;
                }
            } catch (Exception e) {
                setError(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
            }
            result = 0.0;
        }
        return result;
    }

    private BinaryOp qrHouseholder() {
        expect(40033);
        expect(40);
        ObjectHandle handle = parseObjectExpr(6);
        expect(41);
        BinaryOp result;
        if (hasError()) {
            result = null;
        } else {
            Jama.Matrix matrix;
            try {
                QRDecomposition qr = (QRDecomposition) handle.value;
                // The Householder vectors sit in the lower trapezoid of qr.qr, diagonal included;
                // that part is copied into a rows-by-cols matrix and everything above the diagonal
                // is zeroed. For 3-by-2 storage, (0,0), (1,0), (1,1), (2,0) and (2,1) are kept and
                // (0,1) becomes 0.
                matrix = qr.getH();
            } catch (Exception e) {
                setError(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
                return null;
            }
            int[] dims = {matrix.getRowDimension(), matrix.getColumnDimension()};
            result = new BinaryOp(dims, matrix.getColumnPackedCopy());
        }
        return result;
    }

    private BinaryOp qrQ() {
        expect(40034);
        expect(40);
        ObjectHandle handle = parseObjectExpr(6);
        expect(41);
        BinaryOp result;
        if (hasError()) {
            result = null;
        } else {
            Jama.Matrix matrix;
            try {
                QRDecomposition qr = (QRDecomposition) handle.value;
                // Build Q by applying the Householder reflections in reverse order
                matrix = qr.getQ();
            } catch (Exception e) {
                setError(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
                return null;
            }
            int[] dims = {matrix.getRowDimension(), matrix.getColumnDimension()};
            result = new BinaryOp(dims, matrix.getColumnPackedCopy());
        }
        return result;
    }

    private BinaryOp qrR() {
        expect(40035);
        expect(40);
        ObjectHandle handle = parseObjectExpr(6);
        expect(41);
        BinaryOp result;
        if (hasError()) {
            result = null;
        } else {
            Jama.Matrix matrix;
            try {
                QRDecomposition qr = (QRDecomposition) handle.value;
                // R is cols-by-cols. Entries above the diagonal come from qr.qr, the diagonal
                // comes from rDiag because the diagonal of qr.qr holds Householder data, and
                // entries below are 0. With two columns the result is [[rDiag[0], qr[0][1]], [0,
                // rDiag[1]]].
                matrix = qr.getR();
            } catch (Exception e) {
                setError(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
                return null;
            }
            int[] dims = {matrix.getRowDimension(), matrix.getColumnDimension()};
            result = new BinaryOp(dims, matrix.getColumnPackedCopy());
        }
        return result;
    }

    private BinaryOp qrSolve() {
        expect(40036);
        expect(40);
        ObjectHandle handle = parseObjectExpr(6);
        // Same two-argument form as luSolve: the handle, token 44, then the right-hand-side
        // matrix.
        expect(44);
        BinaryOp array = bitwiseExpression();
        expect(41);
        BinaryOp result;
        if (hasError()) {
            result = null;
        } else if (array.dimCount != 2) {
            setError(R.string.ERR_MATRIXNOT2D, null);
            result = null;
        } else {
            Jama.Matrix solution;
            try {
                Jama.Matrix rhs = new Jama.Matrix(array.data, array.dims[0]);
                solution = ((QRDecomposition) handle.value).solve(rhs);
            } catch (Exception e) {
                setError(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
                return null;
            }
            int[] dims = {solution.getRowDimension(), solution.getColumnDimension()};
            result = new BinaryOp(dims, solution.getColumnPackedCopy());
        }
        return result;
    }

    private ObjectHandle createSvd() {
        ObjectHandle result = null;
        expect(50013);
        expect(40);
        BinaryOp array = bitwiseExpression();
        expect(41);
        if (!hasError()) {
            if (array.dimCount != 2) {
                setError(R.string.ERR_MATRIXNOT2D, null);
            } else {
                Jama.Matrix matrix;
                try {
                    matrix = new Jama.Matrix(array.data, array.dims[0]);
                } catch (Exception e) {
                    setError(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
                    return result;
                }
                // Tag 7 marks an SVD handle and must match the tag used by every SVD accessor
                // below.
                ObjectHandle handle = new ObjectHandle(7);
                try {
                    handle.value = new SingularValueDecomposition(matrix);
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
                result = ((SingularValueDecomposition) handle.value).cond();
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
                result = ((SingularValueDecomposition) handle.value).getSingularValues()[0];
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
                result = ((SingularValueDecomposition) handle.value).rank();
            } catch (Exception e) {
                setError(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
                result = 0.0;
            }
        }
        return result;
    }

    private BinaryOp svdS() {
        expect(40037);
        expect(40);
        ObjectHandle handle = parseObjectExpr(7);
        expect(41);
        BinaryOp result;
        if (hasError()) {
            result = null;
        } else {
            Jama.Matrix matrix;
            try {
                SingularValueDecomposition svd = (SingularValueDecomposition) handle.value;
                // S is a cols-by-cols diagonal matrix. Each row is zeroed, then its diagonal gets
                // the matching singular value, so values {5, 2} give [[5, 0], [0, 2]].
                matrix = svd.getS();
            } catch (Exception e) {
                setError(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
                return null;
            }
            int[] dims = {matrix.getRowDimension(), matrix.getColumnDimension()};
            result = new BinaryOp(dims, matrix.getColumnPackedCopy());
        }
        return result;
    }

    private BinaryOp svdU() {
        expect(40039);
        expect(40);
        ObjectHandle handle = parseObjectExpr(7);
        expect(41);
        BinaryOp result;
        if (hasError()) {
            result = null;
        } else {
            Jama.Matrix matrix;
            try {
                SingularValueDecomposition svd = (SingularValueDecomposition) handle.value;
                // U is wrapped with svd.rows rows and min(rows + 1, cols) columns. For example, 3
                // rows and 5 columns give a 3-by-4 result, while 4 rows and 2 columns give 4-by-2.
                matrix = svd.getU();
            } catch (Exception e) {
                setError(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
                return null;
            }
            int[] dims = {matrix.getRowDimension(), matrix.getColumnDimension()};
            result = new BinaryOp(dims, matrix.getColumnPackedCopy());
        }
        return result;
    }

    private BinaryOp svdV() {
        expect(40040);
        expect(40);
        ObjectHandle handle = parseObjectExpr(7);
        expect(41);
        BinaryOp result;
        if (hasError()) {
            result = null;
        } else {
            Jama.Matrix matrix;
            try {
                SingularValueDecomposition svd = (SingularValueDecomposition) handle.value;
                // V is wrapped as a square cols-by-cols matrix, for example dims {3, 3} for three
                // columns.
                matrix = svd.getV();
            } catch (Exception e) {
                setError(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
                return null;
            }
            int[] dims = {matrix.getRowDimension(), matrix.getColumnDimension()};
            result = new BinaryOp(dims, matrix.getColumnPackedCopy());
        }
        return result;
    }

    private BinaryOp svdSingularValues() {
        expect(40038);
        expect(40);
        ObjectHandle handle = parseObjectExpr(7);
        expect(41);
        BinaryOp result;
        if (hasError()) {
            result = null;
        } else {
            double[] values;
            try {
                // The singular values come back as a one-dimensional array sized by how many
                // values the decomposition holds.
                values = ((SingularValueDecomposition) handle.value).getSingularValues();
            } catch (Exception e) {
                setError(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
                return null;
            }
            int[] dims = {values.length};
            result = new BinaryOp(dims, values);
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
        int savedPos = charPos;
        int savedToken = currentToken;
        expect(currentToken);
        // The index is read from currentToken after that single advance, then the cursor is put
        // back so that parseVariableRef starts from the variable itself.
        int objectIndex = currentToken;
        charPos = savedPos;
        currentToken = savedToken;
        // A fresh VarRef is passed and never read afterwards; only the success result of the call
        // is used.
        if (!parseVariableRef(new VariableAccessor(), false)) {
            setError(R.string.ERR_NOSUCHVARIABLE, null);
        } else if (!hasError()) {
            VariableStore table = Run.memory;
            Variable entry = table.getEntry(objectIndex);
            // An empty slot counts as success, so recycling the same object twice does nothing
            // more. A constant entry leaves recycled at 0 and ends in ERR_CANTRECYCLECONST.
            if (entry != null) {
                if (!entry.constant) {
                    // The entry is recycled before its slot is cleared, and System.gc() then only
                    // requests a collection, so memory may not be freed at once.
                    entry.reset();
                    table.assignEntry(objectIndex, null);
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
