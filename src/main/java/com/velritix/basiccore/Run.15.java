/*
 * Implements the interpreter statements for file input and output, directories, zip archives and
 * databases. Each handler consumes its keyword token with expect, parses its arguments from the
 * token stream and checks them, then calls FileHelper, a DatabaseWrapper slot or a background
 * task. Open files live in fileHandles and databases in slots, both indexed by the user's number
 * minus one. Every path is built from basePath2, subDir and the user's name, so setRootDirectory
 * and changeDirectory decide where all later file and database operations land. Optional arguments
 * are detected by peeking at currentToken for token 44 before consuming it.
 */
package com.velritix.basiccore;

import android.app.Activity;
import android.content.ContentValues;
import android.hardware.SensorEventListener;
import android.location.LocationListener;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.View;
import java.util.ArrayList;

// Command handlers of Run for file input and output, directories, zip archives and database
// access. Members used here but declared elsewhere in the class:
//   private static void expect(int code)
//   private boolean parseVariableRef(VariableAccessor variable, boolean flag)
//   private double parseComparison()
//   private static int toIntChecked(double value)
//   private ArrayValue parseArrayExpr()
//   private String evalString()
//   private static boolean isSafePath(String path)
//   public static boolean hasError()
//   private void setError(int code, String detail)
//   private void setError(ErrorCodes.ErrorCode code, String detail)
// Handlers return -2 to continue, -3 while a background task runs and -4 on error.
public class Run extends Activity
    implements SensorEventListener, LocationListener, TextToSpeech.OnInitListener, View.OnClickListener {

    /**
     * Absolute directory that setRootDirectory copies into basePath2 for token 10012, but only
     * when the root-data setting is enabled or executableExtras is set.
     */
    private static String storageRoot;
    /**
     * Copied into basePath2 when setRootDirectory sees token 1022.
     */
    private static String sourceText;
    /**
     * Ten file handles indexed by user file number minus one; after each read the handlers consult
     * the handle's lastError, where 0 means success and any other value is passed to setError as
     * the code.
     */
    static FileHelper[] fileHandles;
    /**
     * Ten database wrappers addressed like fileHandles; a nonzero result from any of their calls
     * is reported together with getError() as the detail text.
     */
    static DatabaseWrapper[] slots;
    /**
     * Root of every path built here; names are joined as basePath2 + "/" + subDir + "/" + name, so
     * with an empty subDir the joined path holds two slashes in a row.
     */
    static String basePath2 = "";
    /**
     * Working directory below basePath2, set by changeDirectory and cleared to "" by
     * setRootDirectory.
     */
    static String subDir = "";
    /**
     * When non-null, setRootDirectory may switch to storageRoot even with the root-data setting
     * off.
     */
    static Bundle executableExtras = null;
    /**
     * Lookahead token; handlers test it for 44 to learn whether an optional argument follows, and
     * only then consume it with expect(44).
     */
    private static int currentToken = 0;
    static boolean isRunning = false;

    /**
     * Reads up to a character count from a file into a writable string variable. The count
     * defaults to 1000000 when no third argument is given, and the variable is assigned only if
     * the handle reports lastError 0 afterwards.
     */
    private int readFileString() {
        expect(10033);
        // User file numbers start at 1, so 1 maps to index 0 and 10 to index 9; inputs 0 and 11
        // become -1 and 10 and fail the range test.
        int fileNum = toIntChecked(parseComparison()) - 1;
        if (fileNum >= 0 && fileNum < 10) {
            expect(44);
            VariableAccessor vi = new VariableAccessor();
            // When parseVariableRef returns false, no error code is set here and the handler falls
            // through to -4.
            if (parseVariableRef(vi, true)) {
                // The checks run in the order type, constant, readOnly, each with its own error
                // code, so a constant string reports ERR_CONSTANTVARIABLE before readOnly is
                // looked at.
                if (vi.isString()) {
                    if (!vi.isConstant()) {
                        if (!vi.readOnly) {
                            int readCount = 1000000;
                            // An optional third argument overrides the default read count.
                            if (currentToken == 44) {
                                expect(44);
                                readCount = toIntChecked(parseComparison());
                            }
                            // If parsing the count recorded an error, the read is skipped and -2
                            // is returned, leaving that recorded error for hasError to report.
                            if (!hasError()) {
                                // This handler reads through readChars, while readFileRecord uses
                                // readBytes with the same argument shape.
                                String temp = fileHandles[fileNum].readChars(readCount);
                                if (fileHandles[fileNum].lastError == 0)
                                    vi.setString(temp);
                                else {
                                    setError(fileHandles[fileNum].lastError, null);
                                    return -4;
                                }
                            }
                            return -2;
                        } else
                            setError(R.string.ERR_ARRAYNOTALLOWED, null);
                    } else
                        setError(R.string.ERR_CONSTANTVARIABLE, null);
                } else
                    setError(R.string.ERR_TYPEMISMATCH, null);
            }
        } else
            setError(R.string.ERR_INVALIDFILENUMBER, null);
        return -4;
    }

    /**
     * Same parsing and variable checks as readFileString, but reads through readBytes with a size
     * that defaults to 1000000.
     */
    private int readFileRecord() {
        expect(10295);
        int fileNum = toIntChecked(parseComparison()) - 1;
        if (fileNum >= 0 && fileNum < 10) {
            expect(44);
            VariableAccessor vi = new VariableAccessor();
            if (parseVariableRef(vi, true)) {
                if (vi.isString()) {
                    if (!vi.isConstant()) {
                        if (!vi.readOnly) {
                            int recordSize = 1000000;
                            if (currentToken == 44) {
                                expect(44);
                                recordSize = toIntChecked(parseComparison());
                            }
                            if (!hasError()) {
                                String temp = fileHandles[fileNum].readBytes(recordSize);
                                if (fileHandles[fileNum].lastError == 0)
                                    vi.setString(temp);
                                else {
                                    setError(fileHandles[fileNum].lastError, null);
                                    return -4;
                                }
                            }
                            return -2;
                        } else
                            setError(R.string.ERR_ARRAYNOTALLOWED, null);
                    } else
                        setError(R.string.ERR_CONSTANTVARIABLE, null);
                } else
                    setError(R.string.ERR_TYPEMISMATCH, null);
            }
        } else
            setError(R.string.ERR_INVALIDFILENUMBER, null);
        return -4;
    }

    /**
     * Reads every remaining line of the file and joins them into one delimited string, field ix
     * holding line ix. The default delimiter is 0x0A (line feed), and an optional third argument
     * replaces it with its first character.
     */
    private int readFileSplit() {
        expect(10035);
        int fileNum = toIntChecked(parseComparison()) - 1;
        if (fileNum >= 0 && fileNum < 10) {
            expect(44);
            VariableAccessor vi = new VariableAccessor();
            if (parseVariableRef(vi, true)) {
                if (vi.isString()) {
                    if (!vi.isConstant()) {
                        if (!vi.readOnly) {
                            char delim = 0x0A;
                            if (currentToken == 44) {
                                expect(44);
                                String temp = evalString();
                                // An empty delimiter argument keeps the default instead of
                                // failing.
                                if (temp.length() > 0)
                                    delim = temp.charAt(0);
                            }
                            if (!hasError()) {
                                String temp = "";
                                // Unlike the single reads, this one checks isOpen first and
                                // reports ERR_FILENOTREAD for a handle that is not open.
                                if (fileHandles[fileNum].isOpen()) {
                                    int ix = 0;
                                    while (fileHandles[fileNum].isEof() == false) {
                                        String t1 = fileHandles[fileNum].readLine();
                                        // Example: lines "a" then "b" with delimiter ',' are
                                        // placed as fields 0 and 1 of the growing string. The line
                                        // is merged before lastError is checked, but a failing
                                        // read still ends the handler before the variable is
                                        // assigned.
                                        temp = DelimitedText.insertField(temp, t1, ix++, delim);
                                        if (fileHandles[fileNum].lastError != 0) {
                                            setError(fileHandles[fileNum].lastError, null);
                                            return -4;
                                        }
                                    }
                                    // The variable is assigned only after end of file; if the file
                                    // is already at its end, it receives the starting empty
                                    // string.
                                    vi.setString(temp);
                                } else {
                                    setError(R.string.ERR_FILENOTREAD, null);
                                    return -4;
                                }
                            }
                            return -2;
                        } else
                            setError(R.string.ERR_ARRAYNOTALLOWED, null);
                    } else
                        setError(R.string.ERR_CONSTANTVARIABLE, null);
                } else
                    setError(R.string.ERR_TYPEMISMATCH, null);
            }
        } else
            setError(R.string.ERR_INVALIDFILENUMBER, null);
        return -4;
    }

    /**
     * Fills a string array with the lines of a file. A sparse reference is filled in place,
     * element by element; any other reference has its whole array reallocated to the line count.
     */
    private int readFileLines() {
        expect(10036);
        int fileNum = toIntChecked(parseComparison()) - 1;
        if (fileNum >= 0 && fileNum < 10) {
            expect(44);
            VariableAccessor vi = new VariableAccessor();
            if (parseVariableRef(vi, true)) {
                if (!hasError()) {
                    if (!vi.isConstant()) {
                        // string array
                        if (vi.value.type == 1005) {
                            // A reference without readOnly set is rejected here with
                            // ERR_ARRAYONLYALLOWED.
                            if (vi.readOnly) {
                                if (fileHandles[fileNum].isOpen()) {
                                    // A sparse reference keeps its existing size: exactly
                                    // getDimension(0) lines are read, and running out of lines
                                    // first is an error rather than a short fill.
                                    if (vi.sparse) {
                                        int dim = vi.getDimensionCount();
                                        // Only a reference with at most one dimension is accepted,
                                        // so the single index set by setIndex(0, i) is enough to
                                        // address each element.
                                        if (dim <= 1) {
                                            int n1 = vi.getDimension(0);
                                            for (int i = 0; i < n1; i++) {
                                                if (fileHandles[fileNum].isEof() == false) {
                                                    String temp = fileHandles[fileNum].readLine();
                                                    if (fileHandles[fileNum].lastError == 0) {
                                                        // The index is set before setString, so the string
                                                        // lands in element i of the slice.
                                                        vi.setIndex(0, i);
                                                        vi.setString(temp);
                                                    } else {
                                                        setError(fileHandles[fileNum].lastError, null);
                                                        return -4;
                                                    }
                                                } else {
                                                    // Elements filled before the end of file was reached
                                                    // keep their new values; only the error is added.
                                                    setError(R.string.ERR_ENDOFFILEFILLINGSUBARRAY, null);
                                                    return -4;
                                                }
                                            }
                                        } else {
                                            setError(R.string.ERR_SUBARRAY_MUSTCOLAPSETOONE, null);
                                            return -4;
                                        }
                                    } else {
                                        // Lines are gathered first so that the array size can be
                                        // set to the exact count before any element is written.
                                        ArrayList<String> cs = new ArrayList<>();
                                        while (fileHandles[fileNum].isEof() == false) {
                                            String temp = fileHandles[fileNum].readLine();
                                            if (fileHandles[fileNum].lastError == 0)
                                                cs.add(temp);
                                            else {
                                                setError(fileHandles[fileNum].lastError, null);
                                                return -4;
                                            }
                                        }
                                        int arraySize = cs.size();
                                        if (arraySize <= 0) {
                                            ((ArrayValue) vi.value).allocate(1, new int[]{1});
                                        } else {
                                            ((ArrayValue) vi.value).allocate(1, new int[]{arraySize});
                                            for (int i = 0; i < arraySize; i++)
                                                vi.setStringAt(i, cs.get(i));
                                        }
                                    }
                                    return -2;
                                } else
                                    setError(R.string.ERR_FILENOTREAD, null);
                            } else
                                setError(R.string.ERR_ARRAYONLYALLOWED, null);
                        } else
                            setError(R.string.ERR_TYPEMISMATCH, null);
                    } else
                        setError(R.string.ERR_CONSTANTVARIABLE, null);
                }
            }
        } else
            setError(R.string.ERR_INVALIDFILENUMBER, null);
        return -4;
    }

    /**
     * Evaluates a string and passes it to write. The return value is the error code itself, unlike
     * the reads, which check lastError after the call.
     */
    private int writeFileString() {
        expect(10037);
        int fileNum = toIntChecked(parseComparison()) - 1;
        if (fileNum >= 0 && fileNum < 10) {
            expect(44);
            String text = evalString();
            if (!hasError()) {
                int r = fileHandles[fileNum].write(text);
                if (r != 0) {
                    setError(r, null);
                    return -4;
                }
            }
            return -2;
        } else
            setError(R.string.ERR_INVALIDFILENUMBER, null);
        return -4;
    }

    /**
     * Same shape as writeFileString, but writes through writeBytes.
     */
    private int writeFileLine() {
        expect(10296);
        int fileNum = toIntChecked(parseComparison()) - 1;
        if (fileNum >= 0 && fileNum < 10) {
            expect(44);
            String text = evalString();
            if (!hasError()) {
                int r = fileHandles[fileNum].writeBytes(text);
                if (r != 0) {
                    setError(r, null);
                    return -4;
                }
            }
            return -2;
        } else
            setError(R.string.ERR_INVALIDFILENUMBER, null);
        return -4;
    }

    /**
     * Writes the evaluated string through writeLine on the selected handle; the handler itself
     * neither opens nor positions the file.
     */
    private int appendFile() {
        expect(10038);
        int fileNum = toIntChecked(parseComparison()) - 1;
        if (fileNum >= 0 && fileNum < 10) {
            expect(44);
            String text = evalString();
            if (!hasError()) {
                int r = fileHandles[fileNum].writeLine(text);
                if (r != 0) {
                    setError(r, null);
                    return -4;
                }
            }
            return -2;
        } else
            setError(R.string.ERR_INVALIDFILENUMBER, null);
        return -4;
    }

    /**
     * Splits a delimited string and writes each field as its own line through writeLine, the
     * reverse of readFileSplit. The delimiter defaults to 0x0A, and only the first character of an
     * optional third argument is used.
     */
    private int writeFileSplit() {
        expect(10039);
        int fileNum = toIntChecked(parseComparison()) - 1;
        if (fileNum >= 0 && fileNum < 10) {
            expect(44);
            String s1 = evalString();
            char delim = 0x0A;
            if (currentToken == 44) {
                expect(44);
                String temp = evalString();
                if (temp.length() > 0)
                    delim = temp.charAt(0);
            }
            // countFields runs even when parsing recorded an error; its result then goes unused,
            // because the write loop is skipped.
            int t = DelimitedText.countFields(s1, delim);
            if (!hasError()) {
                for (int i = 0; i < t; i++) {
                    String t1 = DelimitedText.getField(s1, i, delim);
                    int r = fileHandles[fileNum].writeLine(t1);
                    // Fields before a failing write have already been written; the loop stops at
                    // the first nonzero result.
                    if (r != 0) {
                        setError(r, null);
                        return -4;
                    }
                }
            }
            return -2;
        } else
            setError(R.string.ERR_INVALIDFILENUMBER, null);
        return -4;
    }

    /**
     * Writes each element of a one-dimensional array as one line, in flat index order from 0 to
     * size() - 1.
     */
    private int writeFileArray() {
        expect(10040);
        int fileNum = toIntChecked(parseComparison()) - 1;
        if (fileNum >= 0 && fileNum < 10) {
            expect(44);
            ArrayValue vi = parseArrayExpr();
            // An array with any other dimension count is rejected before a single line is written.
            if (vi.dimCount != 1)
                setError(R.string.ERR_NOTONEDIMENSIONALSTRING, null);
            else {
                int length = vi.size();
                if (!hasError()) {
                    for (int i = 0; i < length; i++) {
                        int r = fileHandles[fileNum].writeLine(vi.getString(i));
                        if (r != 0) {
                            setError(r, null);
                            return -4;
                        }
                    }
                }
                return -2;
            }
        } else
            setError(R.string.ERR_INVALIDFILENUMBER, null);
        return -4;
    }

    /**
     * Copies a file within the current directory. Both names must pass isSafePath before any path
     * is built, and the source is checked first.
     */
    private int copyFile() {
        expect(10041);
        String srcFile = evalString();
        expect(44);
        String outFile = evalString();
        if (!isSafePath(srcFile))
            setError(R.string.ERR_INVALIDFILENAME, null);
        else if (!isSafePath(outFile))
            setError(R.string.ERR_INVALIDFILENAME, null);
        else {
            if (!hasError()) {
                // Both names are resolved under the same basePath2 and subDir; a nonzero result
                // from FileHelper.copy becomes the error code.
                int r = FileHelper.copy(basePath2 + "/" + subDir + "/" + srcFile, basePath2 + "/" + subDir + "/" + outFile);
                if (r != 0) {
                    setError(r, null);
                    return -4;
                }
            }
            return -2;
        }
        return -4;
    }

    /**
     * Deletes one file under the current directory once the name passes isSafePath; a nonzero
     * FileHelper result becomes the error code.
     */
    private int deleteFile() {
        expect(10042);
        String filename = evalString();
        if (!isSafePath(filename))
            setError(R.string.ERR_INVALIDFILENAME, null);
        else {
            if (!hasError()) {
                int r = FileHelper.deleteFile(basePath2 + "/" + subDir + "/" + filename);
                if (r != 0) {
                    setError(r, null);
                    return -4;
                }
            }
            return -2;
        }
        return -4;
    }

    /**
     * Renames within the current directory, with the same two-name checks and path joining as
     * copyFile.
     */
    private int renameFile() {
        expect(10043);
        String srcFile = evalString();
        expect(44);
        String outFile = evalString();
        if (!isSafePath(srcFile))
            setError(R.string.ERR_INVALIDFILENAME, null);
        else if (!isSafePath(outFile))
            setError(R.string.ERR_INVALIDFILENAME, null);
        else {
            if (!hasError()) {
                int r = FileHelper.rename(basePath2 + "/" + subDir + "/" + srcFile, basePath2 + "/" + subDir + "/" + outFile);
                if (r != 0) {
                    setError(r, null);
                    return -4;
                }
            }
            return -2;
        }
        return -4;
    }

    /**
     * Creates a directory under the current one; the name goes through isSafePath, and a nonzero
     * FileHelper result becomes the error code.
     */
    private int makeDirectory() {
        expect(10044);
        String dir = evalString();
        if (!isSafePath(dir))
            setError(R.string.ERR_INVALIDDIRNAME, null);
        else {
            if (!hasError()) {
                int r = FileHelper.makeDirectory(basePath2 + "/" + subDir + "/" + dir);
                if (r != 0) {
                    setError(r, null);
                    return -4;
                }
            }
            return -2;
        }
        return -4;
    }

    private int removeDirectory() {
        expect(10045);
        String dir = evalString();
        // An empty name is rejected because it would join to basePath2 + "/" + subDir + "/", the
        // current directory itself.
        if (!isSafePath(dir) || dir.length() <= 0)
            setError(R.string.ERR_INVALIDDIRNAME, null);
        else {
            if (!hasError()) {
                int r = FileHelper.deleteDirectory(basePath2 + "/" + subDir + "/" + dir);
                if (r != 0) {
                    setError(r, null);
                    return -4;
                }
            }
            return -2;
        }
        return -4;
    }

    /**
     * Changes subDir after normalizing the argument; a parse error skips the change and returns
     * -2.
     */
    private int changeDirectory() {
        expect(10046);
        String dir = evalString();
        if (!hasError()) {
            dir = FileHelper.normalizePath(dir);
            // Example: "/" becomes "", which selects basePath2 itself, and "data/" is trimmed to
            // "data".
            if (dir.equals("/"))
                dir = "";
            if (dir.endsWith("/"))
                dir = dir.substring(0, dir.length() - 1);
            // An empty result skips isSafePath, so a return to the root is always allowed.
            if (dir.length() > 0 && !isSafePath(dir)) {
                setError(R.string.ERR_INVALIDDIRNAME, null);
                return -4;
            }
            // Existence is tested with the new name joined under the current subDir, while the
            // assignment below replaces subDir with that name rather than appending it.
            if (!FileHelper.isDirectory2(basePath2 + "/" + subDir + "/" + dir)) {
                setError(R.string.ERR_FILENOTDIRECTORY, null);
                return -4;
            }
            // subDir changes only after both checks pass, so a failed change leaves the previous
            // directory in force.
            subDir = dir;
        }
        return -2;
    }

    /**
     * Selects basePath2 by the token after the keyword: 1022 takes sourceText, 10012 takes
     * storageRoot when that is allowed, and any other token is an error.
     */
    private int setRootDirectory() {
        expect(10047);
        switch (currentToken) {
            case 1022:
                expect(1022);
                basePath2 = sourceText;
                break;
            case 10012:
                expect(10012);
                if (Settings.isRootDataEnabled(getBaseContext()) || executableExtras != null)
                    basePath2 = storageRoot;
                else
                    setError(R.string.ERR_ROOTDIRNOTENABLED, null);
                break;
            default:
                setError(R.string.ERR_INVALIDROOTDIRCMD, null);
                break;
        }
        // subDir is cleared on every branch, the error branches included, and -2 is returned even
        // when an error was recorded.
        subDir = "";
        return -2;
    }

    /**
     * These are instance fields, not locals, because the task threads started by loadArrayFromFile
     * and unzipFile are handed this Run and run after the handler has returned.
     */
    String bodyText;
    ArrayValue arrayData;
    String fileName;

    /**
     * Resolves a path and a one-dimensional array and stores them in bodyText and arrayData. It
     * then starts ZipCreateTask on a new thread and returns -3 at once.
     */
    private int loadArrayFromFile() {
        expect(10048);
        // The path is built and normalized before the array argument is parsed, so the arguments
        // are evaluated in source order.
        bodyText = FileHelper.normalizePath(basePath2 + "/" + subDir + "/" + evalString());
        expect(44);
        arrayData = parseArrayExpr();
        // A null array records no error here and falls through to -4.
        if (arrayData != null) {
            if (arrayData.dimCount != 1)
                setError(R.string.ERR_NOTONEDIMENSIONAL, null);
            else {
                if (!hasError()) {
                    new Thread(new ZipCreateTask(this)).start();
                    return -3;
                }
            }
        }
        return -4;
    }

    /**
     * Prepares an extraction. bodyText gets the normalized archive path and fileName the
     * destination directory, which defaults to the current directory when no second argument
     * follows.
     */
    private int unzipFile() {
        expect(10049);
        bodyText = FileHelper.normalizePath(basePath2 + "/" + subDir + "/" + evalString());
        fileName = basePath2 + "/" + subDir;
        if (currentToken == 44) {
            expect(44);
            fileName = FileHelper.normalizePath(basePath2 + "/" + subDir + "/" + evalString());
        }
        if (!hasError()) {
            // The archive must be an existing file and the destination an existing directory. Both
            // are checked on this thread, so these errors are recorded before UnzipTask starts.
            if (!FileHelper.isFile2(bodyText))
                setError(R.string.ERR_ZIPNOEXIST, null);
            else if (!FileHelper.isDirectory2(fileName))
                setError(R.string.ERR_ZIPBADPATH, null);
            else {
                new Thread(new UnzipTask(this)).start();
                return -3;
            }
        } else
            return -2;
        return -4;
    }

    /**
     * Opens database slot num on a file under the current directory by calling open on the wrapper
     * already stored in slots[num].
     */
    private int openDatabase() {
        expect(10050);
        // Same 1-to-10 mapping as for file numbers, but into the separate slots table.
        int num = toIntChecked(parseComparison()) - 1;
        if (num >= 0 && num < 10) {
            if (!hasError()) {
                expect(44);
                String filename = evalString();
                if (!isSafePath(filename)) {
                    setError(R.string.ERR_INVALIDFILENAME, null);
                    return -4;
                } else {
                    filename = basePath2 + "/" + subDir + "/" + filename;
                    if (!hasError()) {
                        int result = slots[num].open(filename);
                        if (result != 0) {
                            // getError supplies the detail text, so the wrapper's message
                            // accompanies the numeric code.
                            setError(result, slots[num].getError());
                            return -4;
                        }
                    }
                }
            }
            return -2;
        } else
            setError(R.string.ERR_INVALIDFILENUMBER, null);
        return -4;
    }

    /**
     * Closes slot num; a nonzero result is reported with the wrapper's getError() detail.
     */
    private int closeDatabase() {
        expect(10051);
        int num = toIntChecked(parseComparison()) - 1;
        if (num >= 0 && num < 10) {
            if (!hasError()) {
                int result = slots[num].close();
                if (result != 0) {
                    setError(result, slots[num].getError());
                    return -4;
                }
            }
            return -2;
        } else
            setError(R.string.ERR_INVALIDFILENUMBER, null);
        return -4;
    }

    /**
     * Passes the evaluated text unchanged to execute on slot num.
     */
    private int executeSql() {
        expect(10052);
        int num = toIntChecked(parseComparison()) - 1;
        if (num >= 0 && num < 10) {
            if (!hasError()) {
                expect(44);
                String sql = evalString();
                if (!hasError()) {
                    int result = slots[num].execute(sql);
                    if (result != 0) {
                        setError(result, slots[num].getError());
                        return -4;
                    }
                }
            }
            return -2;
        } else
            setError(R.string.ERR_INVALIDFILENUMBER, null);
        return -4;
    }

    /**
     * Creates a table from a name and one or more column-name arguments. The loop takes a column
     * after each token 44 and stops at the first other token or once an error is recorded.
     */
    private int createTable() {
        expect(10053);
        int num = toIntChecked(parseComparison()) - 1;
        if (num >= 0 && num < 10) {
            expect(44);
            String tableName = evalString();
            ArrayList<String> columns = new ArrayList<>();
            while ((currentToken == 44) && !hasError()) {
                expect(44);
                String columnName = evalString();
                // Example: table "t" with columns "a" and "b" collects [a, b]; an empty name
                // anywhere aborts before createTable is called.
                if (columnName.length() > 0)
                    columns.add(columnName);
                else {
                    setError(R.string.ERR_SQLNULLCOLUMN, null);
                    return -4;
                }
            }
            // At least one column is required, so a call with only a table name reports
            // ERR_SQLNULLCOLUMN.
            if (columns.size() > 0) {
                if (!hasError()) {
                    int result = slots[num].createTable(tableName, columns);
                    if (result != 0) {
                        setError(result, slots[num].getError());
                        return -4;
                    }
                }
            } else {
                setError(R.string.ERR_SQLNULLCOLUMN, null);
                return -4;
            }
            return -2;
        } else
            setError(R.string.ERR_INVALIDFILENUMBER, null);
        return -4;
    }

    /**
     * Takes the column names from an array of at most one dimension, in flat index order.
     */
    private int createTableFromArray() {
        expect(10054);
        int num = toIntChecked(parseComparison()) - 1;
        if (num >= 0 && num < 10) {
            expect(44);
            String tableName = evalString();
            expect(44);
            ArrayValue vi = parseArrayExpr();
            if (!hasError()) {
                if (vi.dimCount <= 1) {
                    ArrayList<String> columns = new ArrayList<>();
                    // An empty array is not rejected here: the loop adds nothing, and createTable
                    // receives an empty list.
                    int size = vi.size();
                    for (int i = 0; i < size; i++) {
                        String s1 = vi.getString(i);
                        if (s1.length() > 0)
                            columns.add(vi.getString(i));
                        else {
                            setError(R.string.ERR_SQLNULLCOLUMN, null);
                            return -4;
                        }
                    }
                    int result = slots[num].createTable(tableName, columns);
                    if (result != 0) {
                        setError(result, slots[num].getError());
                        return -4;
                    }
                } else {
                    setError(R.string.ERR_SQLBADARRAY, null);
                    return -4;
                }
            }
            return -2;
        } else
            setError(R.string.ERR_INVALIDFILENUMBER, null);
        return -4;
    }

    /**
     * Takes the column names from one delimited string, with ',' as the default delimiter and an
     * optional fourth argument whose first character replaces it.
     */
    private int createTableFromString() {
        expect(10055);
        int num = toIntChecked(parseComparison()) - 1;
        if (num >= 0 && num < 10) {
            expect(44);
            String tableName = evalString();
            expect(44);
            String s1 = evalString();
            char delim = ',';
            if (currentToken == 44) {
                expect(44);
                String temp = evalString();
                if (temp.length() > 0)
                    delim = temp.charAt(0);
            }
            if (!hasError()) {
                int size = DelimitedText.countFields(s1, delim);
                // A string with no fields gives ERR_SQLNOCOLUMNNAMES, while an empty field between
                // delimiters gives ERR_SQLNULLCOLUMN.
                if (size > 0) {
                    ArrayList<String> columns = new ArrayList<>();
                    for (int i = 0; i < size; i++) {
                        String s2 = DelimitedText.getField(s1, i, delim);
                        if (s2.length() > 0)
                            columns.add(s2);
                        else {
                            setError(R.string.ERR_SQLNULLCOLUMN, null);
                            return -4;
                        }
                    }
                    int result = slots[num].createTable(tableName, columns);
                    if (result != 0) {
                        setError(result, slots[num].getError());
                        return -4;
                    }
                } else {
                    setError(R.string.ERR_SQLNOCOLUMNNAMES, null);
                    return -4;
                }
            }
            return -2;
        } else
            setError(R.string.ERR_INVALIDFILENUMBER, null);
        return -4;
    }

    private int dropTable() {
        expect(10056);
        int num = toIntChecked(parseComparison()) - 1;
        if (num >= 0 && num < 10) {
            expect(44);
            String tableName = evalString();
            if (!hasError()) {
                // The evaluated name is appended to the statement text, and IF EXISTS means a
                // missing table does not make execute fail.
                int result = slots[num].execute("DROP TABLE IF EXISTS " + tableName);
                if (result != 0) {
                    setError(result, slots[num].getError());
                    return -4;
                }
            }
            return -2;
        } else
            setError(R.string.ERR_INVALIDFILENUMBER, null);
        return -4;
    }

    /**
     * Inserts one row built from alternating column-name and value arguments after the table name;
     * every value is stored in ContentValues as a string.
     */
    private int insertRow() {
        expect(10057);
        int num = toIntChecked(parseComparison()) - 1;
        if (num >= 0 && num < 10) {
            expect(44);
            String tableName = evalString();
            ContentValues cv = new ContentValues();
            while ((currentToken == 44) && !hasError()) {
                expect(44);
                String columnName = evalString();
                if (columnName.length() > 0) {
                    expect(44);
                    String s1 = evalString();
                    // A repeated column name overwrites its earlier value, since ContentValues
                    // holds one value per key.
                    cv.put(columnName, s1);
                } else {
                    setError(R.string.ERR_SQLNULLCOLUMN, null);
                    return -4;
                }
            }
            // With no pairs at all, insert receives an empty ContentValues.
            if (!hasError()) {
                int result = slots[num].insert(tableName, cv);
                if (result != 0) {
                    setError(result, slots[num].getError());
                    return -4;
                }
            }
            return -2;
        } else
            setError(R.string.ERR_INVALIDFILENUMBER, null);
        return -4;
    }

    /**
     * Inserts rows from a one-dimensional array of column names and an array of values. The values
     * array is either one-dimensional (one row) or two-dimensional (several rows).
     */
    private int insertRows() {
        expect(10058);
        int num = toIntChecked(parseComparison()) - 1;
        if (num >= 0 && num < 10) {
            expect(44);
            String tableName = evalString();
            expect(44);
            ArrayValue vi = parseArrayExpr();
            if (vi == null)
                setError(R.string.ERR_SQLNULLCOLUMN, null);
            else {
                if (vi.dimCount == 1) {
                    expect(44);
                    ArrayValue vi2 = parseArrayExpr();
                    if (vi2 == null)
                        setError(R.string.ERR_SQLCOLUMNSNOMATCHVALUES, null);
                    else {
                        if (!hasError()) {
                            ContentValues cv = new ContentValues();
                            int dim1 = vi.size();
                            if (vi2.dimCount == 1) {
                                // Example: columns {"a","b"} need exactly two values; three values
                                // give ERR_SQLCOLUMNSNOMATCHVALUES.
                                if (dim1 == vi2.size()) {
                                    for (int i = 0; i < dim1; i++) {
                                        if (vi.getString(i).length() > 0)
                                            cv.put(vi.getString(i), vi2.getString(i));
                                        else {
                                            setError(R.string.ERR_SQLNULLCOLUMN, null);
                                            return -4;
                                        }
                                    }
                                    int result = slots[num].insert(tableName, cv);
                                    if (result != 0) {
                                        setError(result, slots[num].getError());
                                        return -4;
                                    }
                                    return -2;
                                } else
                                    setError(R.string.ERR_SQLCOLUMNSNOMATCHVALUES, null);
                            } else if (vi2.dimCount == 2) {
                                // one row per index of the first dimension
                                int dim2 = vi2.dims[0];
                                // sizes[1] must equal the column count. Element (row i, column j)
                                // sits at flat index j * dim2 + i, so the first index varies
                                // fastest. Example: 3 rows and 2 columns give dim2 = 3, and row 1,
                                // column 1 is read from index 4.
                                if (dim1 == vi2.dims[1]) {
                                    // One ContentValues object is reused for every row. This works
                                    // because each row puts all dim1 columns again, replacing
                                    // every value from the previous row.
                                    for (int i = 0; i < dim2; i++) {
                                        for (int j = 0; j < dim1; j++) {
                                            if (vi.getString(j).length() > 0)
                                                cv.put(vi.getString(j), vi2.getString(j * dim2 + i));
                                            else {
                                                setError(R.string.ERR_SQLNULLCOLUMN, null);
                                                return -4;
                                            }
                                        }
                                        // Each row is a separate insert and no transaction is
                                        // opened here, so an error stops the loop after the
                                        // earlier rows were already submitted.
                                        int result = slots[num].insert(tableName, cv);
                                        if (result != 0) {
                                            setError(result, slots[num].getError());
                                            return -4;
                                        }
                                    }
                                    return -2;
                                } else
                                    setError(R.string.ERR_SQLCOLUMNSNOMATCHVALUES, null);
                            } else
                                setError(R.string.ERR_SQLINVALIDDIMENSIONS, null);
                        }
                    }
                } else
                    setError(R.string.ERR_SQLINVALIDCOLUMNARRAY, null);
            }
        } else
            setError(R.string.ERR_INVALIDFILENUMBER, null);
        // Shared exit for every check that recorded an error and did not return on its own.
        return -4;
    }

}
