/*
 * Executes one statement of an interpreted BASIC program: it reads the statement's leading token,
 * sends it to the matching handler, then checks that the statement stopped exactly at the
 * end-of-line token 10001. The result is either a non-negative line index or a negative status: -2
 * when the statement yields no index of its own, -3 after a background thread has been started, -4
 * for END and for every error path, and -6 once another program file has been queued to run.
 * Handlers share static state rather than parameters: currentToken, which nextChar and expect
 * advance, the return-address stack in memory, the block counters callDepth and lineNumber,
 * and the number-format settings held by DecimalMath.
 */
package com.velritix.basiccore;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.res.Resources;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.EditText;
import java.util.List;

public class Run extends Activity implements
        SensorEventListener, LocationListener, TextToSpeech.OnInitListener, View.OnClickListener {

    /**
     * Static state belongs to the class, not to one activity instance, so interpreter settings and
     * positions set here remain visible to every Run instance in the same process.
     */
    private static PowerManager.WakeLock cpuWakeLock;
    static MailSession canvasHolder;
    static VariableAccessor currentVariable;
    private static PowerManager.WakeLock cpuWakeLock2;
    static BluetoothConnection[] statements;
    /**
     * Used as a count of open blocks closed by the 10016 token; that token is rejected with
     * ERR_ELSEMISSINGIF when the count is zero or below and decrements it otherwise.
     */
    private static int lineNumber = 0;
    /**
     * Counts open blocks of the 10018 kind: the 10019 token and END followed by 10018 each consume
     * one, and both report an error instead when the count is already zero.
     */
    private static int callDepth = 0;
    static String subDir = "";
    /**
     * When set, the directory of this path, rather than that of sourcePath, is where the
     * program-chaining statement looks first for the next file.
     */
    static String includeDir = null;
    /**
     * While non-null, the program-chaining statement accepts only files with the iCode extension;
     * chaining clears it and also writes the cleared value into the launching intent.
     */
    static Bundle executableExtras = null;
    static int textColor = Run.colorWhite;
    static boolean fullScreen = false;
    static boolean debugMode2 = false;
    static int counter = 0;
    private static SensorManager sensorManager;
    private static List sensorList;
    private static String baseDir;
    private static String codeDir;
    /**
     * Holds the return-address stack: jump-and-return statements push lineIndex + 1, and END
     * followed by 10150 pops it, with -4 meaning nothing was pushed.
     */
    static VariableStore memory = null;
    /**
     * Path of the program being run; chaining replaces it and copies the new path into the
     * activity's intent.
     */
    private static String sourcePath = null;
    /**
     * Upper bound for a popped return address: an address at or above this value is not used as
     * the next line, and END then yields -4.
     */
    private static int lineCount = 0;
    /**
     * Index of the line being run; return addresses are taken as lineIndex + 1 so that a return
     * resumes at the following line.
     */
    private static int lineIndex = 0;
    /**
     * Position within the source text; the 10151 check looks two characters past it to decide
     * whether the statement is an assignment.
     */
    private static int charPos = 0;
    /**
     * Token currently under the reader; nextChar and expect advance it, and every handler must
     * leave it at 10001 for the statement to succeed.
     */
    private static int currentToken = 0;
    /**
     * Cleared by the 10003 statement when token 1022 follows it and set again when 10012 follows
     * it.
     */
    private static boolean autoScroll = true;
    /**
     * Set by the 10004 statement and cleared by 10005; each of these also switches
     * DecimalMath's degree setting at the same time.
     */
    private static boolean autoRefresh = true;
    private static int backColor = Run.colorGray;
    private static GraphicsView canvasView = null;
    private static BasicWebViewClient graphics = null;
    private static WebChromeClientImpl canvas = null;
    private static boolean elseFlag = false;
    private static Vibrator vibrator = null;
    private static boolean locationReady = false;
    private static float[] accelValues2 = new float[3];
    private static float[] orientationValues = new float[3];
    private static float azimuth = 0, pitch = 0, azimuth2 = 0;
    private static LocationManager locationManager = null;
    private static boolean gpsEnabled = false;
    private static Location lastLocation = null;
    private static int gpsState = 0;
    static Resources resources = null;
    static int batteryLevel = 0;
    static int batteryMax = 100;
    static int batteryStatus = 0;
    private static String dialogTitle = null;
    static String dialogMessage = null;
    static boolean dialogCancelable = false;
    static String dialogMessage2 = null;
    static EditText inputField = null;
    static boolean exitRequested = false;
    /**
     * Held in an instance field rather than a local so the task started by the 10155 statement,
     * which is given this instance, can reach it after runStatement has returned.
     */
    String commandText;
    /**
     * First optional string variable of the 10155 statement; reset to null on every run of that
     * statement, so it stays null when the statement has no comma after its string.
     */
    VariableAccessor firstVar;
    /**
     * Second optional string variable of the 10155 statement; null unless a second comma and a
     * valid variable follow the first variable.
     */
    VariableAccessor endVar;
    String argName;
    PendingIntent pendingIntent;
    int fileCount;
    private String pollName;
    int pendingCount2;
    private BroadcastReceiver batteryReceiver = null;
    private BroadcastReceiver receiver = null;
    private long nextLineNumber = 1;

    // Returns the index of the next statement, or a negative status code.
    private int runStatement() {// Run next statement from the input.
        // -2 is the result for any case that breaks without setting it, such as the display and
        // format switches or functions evaluated only for their side effects.
        int execResult = -2;
        // Returned unchanged whenever the end-of-line check fails and by the cases that return
        // early after reporting an error, so those paths always give -4.
        int response = -4;
        // Only the 10006 case reads this; the other numeric cases keep their parsed values in
        // block-local variables.
        double param = 0;

        // The token read here is stored in currentToken before the switch tests it, because most
        // handlers call expect on it and then test the token that follows.
        switch (currentToken = nextChar()) {
            // Variable-like tokens, and also 10000 and 10293, all begin an assignment, so they
            // share one handler, whose status becomes the result.
            case 1002:
            case 1003:
            case 1004:
            case 1005:
            case 1006:
            case 1007:
            case 10000:
            case 10293:
                execResult = parseAssignment();
                break;
            case 10001:
                // Returns before the end-of-line check, which would be redundant here because the
                // token already is the end-of-line token.
                return -2; // Ignore the rest of the line.
            case 10002: // END, END SELECT or END SUB
                // expect moves currentToken past END, so the test below sees the word that follows
                // it, if any.
                expect(10002);
                if (currentToken == 10018) {
                    expect(10018);
                    // Closing a block only when one is open keeps callDepth from going negative;
                    // with none open, the error below is reported and the result becomes -4.
                    if (callDepth > 0) {
                        callDepth--;
                        break;
                    }
                    setError(R.string.ERR_MISSINGENDSELECT, null);
                } else if (currentToken == 10150) {
                    expect(10150);
                    execResult = memory.popFrame();
                    if (execResult == -4) {
                        setError(R.string.ERR_ENDSUBNOGOSUB, null);
                    } else if (execResult < lineCount) {
                        break;
                    }
                }
                // Reached by a bare END, by a failed block close, by an empty return stack and by
                // an address past the last line, so all of them end with -4.
                execResult = -4;
                break;
            case 10003:
                expect(10003);
                // Only token 1022 or 10012 may follow; either way the following token then has to
                // be the end-of-line token for the statement to succeed.
                switch (currentToken) {
                    case 1022:
                        expect(1022);
                        autoScroll = false;
                        break;
                    case 10012:
                        expect(10012);
                        autoScroll = true;
                        break;
                    default:
                        setError(R.string.ERR_INVALIDROUNDINGCMD, null);
                        break;
                }
                break;
            case 10004:
                expect(10004);
                autoRefresh = true;
                // Turning autoRefresh on and switching degrees off always happen together; the
                // 10005 case below does the opposite pair.
                DecimalMath.disableDegrees();
                break;
            case 10005:
                expect(10005);
                autoRefresh = false;
                DecimalMath.enableDegrees();
                break;
            case 10006:
                expect(10006);
                // The default of -1 is applied before the argument is parsed, so a bare statement
                // leaves -1, and a rejected argument also leaves -1 in effect.
                DecimalMath.setOutputScale(-1);
                if (currentToken != 10001) {
                    param = parseComparison();
                    int p = toIntChecked(param);
                    // -1 itself is accepted, as with the bare form; -2 or anything lower is
                    // rejected and the statement's result becomes -4.
                    if (p < -1) {
                        setError(R.string.ERR_ILLEGALBIGFIXDECIMAL, null);
                        execResult = -4;
                        break;
                    }
                    DecimalMath.setOutputScale(p);
                }
                // Scientific notation is switched off on every run of this statement, so it stays
                // on only when the optional second argument is 1.
                DecimalMath.setScientific(false); // Fixed notation unless requested
                // Token 44 is the comma separating the optional second argument; only 0 and 1 are
                // accepted for it, any other value is an error.
                if (currentToken == 44) {
                    expect(44);
                    param = parseComparison();
                    int p = toIntChecked(param);
                    if (p == 0) {
                        DecimalMath.setScientific(false);
                    } else if (p == 1) {
                        DecimalMath.setScientific(true);
                    } else {
                        setError(R.string.ERR_ILLEGALFORCEENFLAG, null);
                        execResult = -4;
                        break;
                    }
                }
                break;
            case 10007:
                expect(10007);
                // Same pattern as the 10006 case: the default of -1 is set first, then replaced by
                // a parsed value of -1 or more.
                DecimalMath.setPadWidth(-1);
                if (currentToken != 10001) {
                    double param2 = parseComparison();
                    int p = toIntChecked(param2);
                    if (p < -1) {
                        setError(R.string.ERR_ILLEGALBIGPADDIGITS, null);
                        execResult = -4;
                        break;
                    }
                    DecimalMath.setPadWidth(p);
                }
                break;
            case 10008:
                expect(10008);
                // Resets to 50 before reading the optional argument; unlike the two cases above, 0
                // is accepted here and only negative values are rejected.
                DecimalMath.setDigits(50);
                if (currentToken != 10001) {
                    double param2 = parseComparison();
                    int p = toIntChecked(param2);
                    if (p < 0) {
                        setError(R.string.ERR_ILLEGALBIGMAXDIGITS, null);
                        execResult = -4;
                        break;
                    }
                    DecimalMath.setDigits(p);
                }
                break;
            case 10009:
                execResult = parseDim();
                break;
            case 10010:
                expect(10010);
                execResult = resolveLineTarget();
                break;
            case 10011:
                expect(10011);
                // The return address is pushed before the target is resolved, so a later END
                // followed by 10150 resumes at the line after this one.
                memory.pushFrame(lineIndex + 1);
                execResult = resolveLineTarget();
                break;
            case 10012:
                expect(10012);
                {
                    // The parsed value is converted to an int and chooses which target to take; on
                    // a parse error the statement stops with -4.
                    int conditionValue = toIntChecked(parseComparison());

                    if (hasError()) {
                        execResult = -4;
                        break;
                    }
                    // Only the 10010 and 10011 tokens may follow the value; anything else reports
                    // ERR_SYNTAXON.
                    if (currentToken == 10010
                            || currentToken == 10011) {
                        // The keyword is saved before expect moves past it, because after the
                        // target is parsed it decides whether a return address must be pushed.
                        int commandToken = currentToken;
                        expect(currentToken);
                        // A value of zero or below takes no target: currentToken is forced to the
                        // end-of-line token so the remainder of the line passes the final check,
                        // and the result stays -2.
                        if (conditionValue <= 0) {
                            currentToken = 10001;
                            break;
                        }
                        // A 1006 token means the targets come from an array; otherwise the value
                        // itself is passed on to parseArgs.
                        if (currentToken == 1006) {
                            BinaryOp targetArray = bitwiseExpression();

                            if (targetArray == null) {
                                execResult = -4;
                                break;
                            }
                            // The array must have exactly one dimension, and the value indexes it
                            // directly from zero: with a 3-element array, value 2 selects data[2],
                            // while value 3 reports ERR_INVALIDJUMPINDEX.
                            if (targetArray.dimCount != 1) {
                                setError(R.string.ERR_INVALIDJUMPTABLE, null);
                                execResult = -4;
                                break;
                            }
                            if (conditionValue >= targetArray.dims[0]) {
                                setError(R.string.ERR_INVALIDJUMPINDEX, null);
                                execResult = -4;
                                break;
                            }
                            execResult = toIntChecked(targetArray.data[conditionValue]);
                        } else {
                            execResult = parseArgs(conditionValue);
                            // Forcing the end-of-line token means whatever follows on the line is
                            // not examined by the final check.
                            currentToken = 10001;
                        }

                        // Any negative index from parseArgs is turned into -4, so an unresolved
                        // target stops the statement.
                        if (execResult < 0) {
                            execResult = -4;
                            break;
                        }
                        if (commandToken == 10010) {
                            break;
                        }
                        if (commandToken == 10011) {
                            // Unlike the 10011 statement, the return address here is pushed after
                            // the target has been resolved, and only when resolution succeeded.
                            memory.pushFrame(lineIndex + 1);
                            break;
                        }

                        setError(R.string.ERR_SYNTAX, null);
                        execResult = -4;
                    } else {
                        setError(R.string.ERR_SYNTAXON, null);
                        execResult = -4;
                    }
                }
                break;
            case 10013:
                execResult = parseReturn();
                break;
            case 10014:
                execResult = parseIf();
                break;
            case 10015:
                execResult = parseElse();
                break;
            case 10016:
                expect(10016);
                // The token must be followed by what hasLineContinuation accepts, otherwise the
                // end-of-line error is reported.
                if (!hasLineContinuation()) {
                    setError(R.string.error_syntax_expecting_eol, null);
                    execResult = -4;
                } else if (lineNumber <= 0) {
                    setError(R.string.ERR_ELSEMISSINGIF, null);
                    execResult = -4;
                } else {
                    lineNumber--;
                    // After the open-block count is decremented, skipToEndif moves past the rest
                    // of the block instead of running it.
                    skipToEndif();
                }
                break;
            case 10017:
                execResult = parseEndif();
                break;
            case 10018:
                execResult = parseSelectCase();
                break;
            case 10019:
                // Mirrors the END 10018 handling: the count of open blocks must be positive before
                // one is closed and skipSelectCase moves past the remaining part.
                if (callDepth <= 0) {
                    setError(R.string.ERR_CASEMISSINGSELECT, null);
                    execResult = -4;
                } else {
                    callDepth--;
                    skipSelectCase();
                }
                break;
            case 10020:
                execResult = parseFor();
                break;
            case 10021:
                execResult = parseNext();
                break;
            case 10022:
                execResult = handleIfThen();
                break;
            case 10023:
                execResult = parseLoop();
                break;
            case 10024:
                execResult = parseExit();
                break;
            case 10025:
                execResult = printStatement();
                break;
            case 10026:
                execResult = parseInput();
                break;
            case 10027:
                execResult = parseLineInput();
                break;
            case 10028:
                execResult = parseInputKey();
                break;
            case 10029:
                execResult = parseWakeLock();
                break;
            case 10030:
                // Consumes the token and does nothing else, so the statement succeeds with -2 when
                // the end-of-line token follows.
                expect(10030);
                break;
            case 10031:
                // From here on most cases are one-line dispatches for file, database, sensor,
                // network, media and graphics statements; each handler parses its own arguments
                // and its status becomes the result, subject to the end-of-line check.
                execResult = openFile();
                break;
            case 10032:
                execResult = closeFile();
                break;
            case 10033:
                execResult = readFileString();
                break;
            case 10034:
                execResult = readFile();
                break;
            case 10035:
                execResult = readFileSplit();
                break;
            case 10036:
                execResult = readFileLines();
                break;
            case 10037:
                execResult = writeFileString();
                break;
            case 10038:
                execResult = appendFile();
                break;
            case 10039:
                execResult = writeFileSplit();
                break;
            case 10040:
                execResult = writeFileArray();
                break;
            case 10041:
                execResult = copyFile();
                break;
            case 10042:
                execResult = deleteFile();
                break;
            case 10043:
                execResult = renameFile();
                break;
            case 10044:
                execResult = makeDirectory();
                break;
            case 10045:
                execResult = removeDirectory();
                break;
            case 10046:
                execResult = changeDirectory();
                break;
            case 10047:
                execResult = setRootDirectory();
                break;
            case 10048:
                execResult = loadArrayFromFile();
                break;
            case 10049:
                execResult = unzipFile();
                break;
            case 10050:
                // Database statements return their own status in the same way; a handler that
                // stops before the end of the line still gets the end-of-line error.
                execResult = openDatabase();
                break;
            case 10051:
                execResult = closeDatabase();
                break;
            case 10052:
                execResult = executeSql();
                break;
            case 10053:
                execResult = createTable();
                break;
            case 10054:
                execResult = createTableFromArray();
                break;
            case 10055:
                execResult = createTableFromString();
                break;
            case 10056:
                execResult = dropTable();
                break;
            case 10057:
                execResult = insertRow();
                break;
            case 10058:
                execResult = insertRows();
                break;
            case 10059:
                execResult = insertFromLists();
                break;
            case 10060:
                execResult = updateFromPairs();
                break;
            case 10061:
                execResult = updateFromArrays();
                break;
            case 10062:
                execResult = updateFromLists();
                break;
            case 10063:
                execResult = deleteRows();
                break;
            case 10064:
                execResult = closeCursor();
                break;
            case 10065:
                execResult = sensorsCommand();
                break;
            case 10066:
                // Bluetooth and TCP statements follow the same one-line dispatch; their handlers'
                // results pass through the final end-of-line check unchanged.
                execResult = btMakeDiscoverable();
                break;
            case 10067:
                execResult = btOpenChannel();
                break;
            case 10068:
                execResult = btConnectChannel();
                break;
            case 10069:
                execResult = btCloseChannel();
                break;
            case 10070:
                execResult = btWriteText();
                break;
            case 10071:
                execResult = tcpOpen();
                break;
            case 10072:
                execResult = tcpCloseAsync();
                break;
            case 10073:
                // FTP statements from 10073 to 10084 are dispatched one-to-one to their handlers.
                execResult = ftpOpen();
                break;
            case 10074:
                execResult = ftpGetFile();
                break;
            case 10075:
                execResult = ftpPutFile();
                break;
            case 10076:
                execResult = ftpLogin();
                break;
            case 10077:
                execResult = ftpQuit();
                break;
            case 10078:
                execResult = ftpChangeDir();
                break;
            case 10079:
                execResult = ftpRename();
                break;
            case 10080:
                execResult = ftpDelete();
                break;
            case 10081:
                execResult = ftpRemoveDir();
                break;
            case 10082:
                execResult = ftpList();
                break;
            case 10083:
                execResult = ftpMakeDir();
                break;
            case 10084:
                execResult = ftpSetDir();
                break;
            case 10085:
                execResult = saveFileText();
                break;
            case 10086:
                execResult = browserCommand();
                break;
            case 10087:
                execResult = browserLoadData();
                break;
            case 10088:
                execResult = browserLoadFile();
                break;
            case 10089:
                execResult = loadBrowserUrl();
                break;
            case 10090:
                execResult = bindBrowserVariables();
                break;
            case 10091:
                execResult = speakText();
                break;
            case 10092:
                execResult = startBarcodeScan();
                break;
            case 10093:
                execResult = takePicture();
                break;
            case 10094:
                execResult = takeAutoPicture();
                break;
            case 10095:
                execResult = sendEmail();
                break;
            case 10096:
                execResult = sendEmailWithAccount();
                break;
            case 10097:
                execResult = openYoutube();
                break;
            case 10098:
                execResult = handleCls();
                break;
            case 10099:
                execResult = parseWait();
                break;
            case 10100:
                execResult = parseTouch();
                break;
            case 10101:
                execResult = parseTouchRegion();
                break;
            case 10102:
                execResult = handleDelay();
                break;
            case 10103:
                execResult = showInputDialog();
                break;
            case 10104:
                execResult = showPopup();
                break;
            case 10105:
                execResult = showListDialog();
                break;
            case 10106:
                execResult = setFixDecimal();
                break;
            case 10107:
                execResult = setPadDigits();
                break;
            case 10108:
                execResult = setTextSize();
                break;
            case 10109:
                execResult = setTextFont();
                break;
            case 10110:
                execResult = setTextWrap();
                break;
            case 10111:
                execResult = setTextAlign();
                break;
            case 10112:
                execResult = setTextColor();
                break;
            case 10113:
                execResult = setBackColor();
                break;
            case 10114:
                execResult = setTextColorRgba();
                break;
            case 10115:
                execResult = setBackColorRgba();
                break;
            case 10116:
                execResult = setOrientation();
                break;
            case 10117:
                execResult = playAudioFile();
                break;
            case 10118:
                execResult = audioSeek();
                break;
            case 10119:
                execResult = audioPause();
                break;
            case 10120:
                execResult = audioStart();
                break;
            case 10121:
                execResult = audioStop();
                break;
            case 10122:
                execResult = cmdPlayVideo();
                break;
            case 10123:
                execResult = seekVideo();
                break;
            case 10124:
                execResult = pauseVideo();
                break;
            case 10125:
                execResult = resumeVideo();
                break;
            case 10126:
                execResult = stopVideoStatement();
                break;
            case 10127:
                // Graphics statements from 10127 to 10149 are each dispatched to a single handler.
                execResult = cmdGraphics();
                break;
            case 10128:
                execResult = cmdGraphicsOrigin();
                break;
            case 10129:
                execResult = cmdDrawTo();
                break;
            case 10130:
                execResult = cmdColor();
                break;
            case 10131:
                execResult = cmdColorRgb();
                break;
            case 10132:
                execResult = cmdPoint();
                break;
            case 10133:
                execResult = cmdLine();
                break;
            case 10134:
                execResult = cmdCircle();
                break;
            case 10135:
                execResult = cmdRect();
                break;
            case 10136:
                execResult = cmdOval();
                break;
            case 10137:
                execResult = cmdTriangle();
                break;
            case 10138:
                execResult = cmdDrawText();
                break;
            case 10139:
                execResult = drawImage();
                break;
            case 10140:
                execResult = cmdXAxis();
                break;
            case 10141:
                execResult = cmdYAxis();
                break;
            case 10142:
                execResult = cmdGraphArea();
                break;
            case 10143:
                execResult = cmdGrid();
                break;
            case 10144:
                execResult = cmdGraph();
                break;
            case 10145:
                execResult = saveBitmap();
                break;
            case 10146:
                execResult = vibrate();
                break;
            case 10147:
                execResult = sensorControl();
                break;
            case 10148:
                execResult = gpsControl();
                break;
            case 10149:
                execResult = copyToClipboard();
                break;
            case 10150:
                // The whole definition is skipped when it is reached in normal flow, and -2 is
                // returned without the end-of-line check.
                skipSubBody();
                return -2;
            case 10151:
                // Only an assignment when '=' follows the name
                if (charAtSafe(charPos + 2) != '=') {
                    return -2;
                }
                execResult = parseAssignment();
                break;
            case 10152:
                execResult = tcpSendValue();
                break;
            case 10153:
                execResult = tcpReceiveValue();
                break;
            case 10154:
                execResult = tcpWaitValue();
                break;
            case 10155:
                expect(10155);
                // The command string is evaluated first; the optional string variables after it
                // are checked against the same rules, each of which reports an error and leaves
                // via break parse.
                commandText = evalString();
                firstVar = null;
                endVar = null;
                // The labelled block lets every failed check jump straight to the shared -4 result
                // after it instead of repeating that assignment.
                parse: {
                    if (currentToken == 44) {
                        expect(44);
                        firstVar = new VariableAccessor();
                        if (!parseVariableRef(firstVar, true)) {
                            break parse;
                        }
                        // Each variable must be a string, not a constant and not an array; a
                        // failed check reports its error, and the second variable is looked at
                        // only when another comma follows.
                        if (!firstVar.isString()) {
                            setError(R.string.ERR_EXPECTINGSTRINGFORRETURN, null);
                            break parse;
                        }
                        if (firstVar.isConstant()) {
                            setError(R.string.ERR_CONSTANTVARIABLE, null);
                            break parse;
                        }
                        if (firstVar.isReadOnly()) {
                            setError(R.string.ERR_ARRAYNOTALLOWED, null);
                            break parse;
                        }
                        if (currentToken == 44) {
                            expect(44);
                            endVar = new VariableAccessor();
                            if (!parseVariableRef(endVar, true)) {
                                break parse;
                            }
                            if (!endVar.isString()) {
                                setError(R.string.ERR_EXPECTINGSTRINGFORRETURN, null);
                                break parse;
                            }
                            if (endVar.isConstant()) {
                                setError(R.string.ERR_CONSTANTVARIABLE, null);
                                break parse;
                            }
                            if (endVar.isReadOnly()) {
                                setError(R.string.ERR_ARRAYNOTALLOWED, null);
                                break parse;
                            }
                        }
                    }
                    // hasError is checked again here because a failure inside evalString or
                    // parseVariableRef may have reported an error without taking one of the
                    // breaks.
                    if (!hasError()) {
                        // Runs in the background
                        new Thread(new ShellCommandRunner(this)).start();
                        // -3 is returned while the new thread may still be running, so the result
                        // only says that the command has been started.
                        execResult = -3;
                        break;
                    }
                }
                execResult = -4;
                break;
            case 10156:
                execResult = ftpUploadStrings();
                break;
            case 10157:
                execResult = mailSend();
                break;
            case 10158:
                execResult = mailAttach();
                break;
            case 10159:
                execResult = usbConnect();
                break;
            case 10160:
                execResult = usbDisconnect();
                break;
            case 10161:
                execResult = usbWriteBytes();
                break;
            case 10162:
                execResult = usbFlush();
                break;
            case 10163:
                execResult = usbReset();
                break;
            case 10164:
                execResult = usbSetPrefix();
                break;
            case 10165:
                execResult = usbSetSuffix();
                break;
            case 10166:
                execResult = usbSetDelimiter();
                break;
            case 10167:
                execResult = btStartReceiveThread();
                break;
            case 10168:
                execResult = btStartSendThread();
                break;
            case 10169:
                execResult = btStartSyncThread();
                break;
            case 10170:
                execResult = btWriteLine();
                break;
            case 10171:
                execResult = btWriteBytes();
                break;
            case 10172: { // end current iCode file, load/run new
                // file directly
                expect(10172);
                String nextProg = evalString();
                String nextProgFullPath = null;
                // Directory of the current source
                if (includeDir == null)
                    nextProgFullPath = FileHelper.getParent(sourcePath);
                else
                    nextProgFullPath = FileHelper.getParent(includeDir);

                // First look near the current file
                if (FileHelper.isFile2(nextProgFullPath + "/" + nextProg)) {
                    // For example, a name of game.bas present in both the current directory and
                    // codeDir resolves to the current directory's copy, which is tried first.
                    sourcePath = nextProgFullPath + "/" + nextProg;
                } else if (FileHelper.isFile2(subDir + "/" + nextProg)) {

                    sourcePath = subDir + "/" + nextProg;
                } else if (FileHelper.isFile2(baseDir + "/" + nextProg)) {
                    sourcePath = baseDir + "/" + nextProg;
                } else if (FileHelper.isFile2(codeDir + "/" + nextProg)) {
                    sourcePath = codeDir + "/" + nextProg;
                } else if (FileHelper.isFile2(codeDir + "/" + FileHelper.getBaseName(nextProg)
                        + ".iCode")) {
                    sourcePath = codeDir + "/" + FileHelper.getBaseName(nextProg)
                            + ".iCode";
                } else {

                    setError(R.string.error_source_not_found, null);
                    execResult = -4;
                    break;
                }
                // sourcePath has already been replaced at this point, so when this check fails
                // sourcePath names the rejected file and the result is -4.
                if (executableExtras != null
                        && FileHelper.getExtension(sourcePath)
                        .equalsIgnoreCase("iCode") == false) {

                    setError(R.string.error_only_execute_icode, null);
                    execResult = -4;
                    break;
                }
                setSourceIfBas(sourcePath);
                // The chosen path and the cleared executable extra are written into the activity's
                // own intent, where code that restarts from this intent can read them.
                Intent inti = getIntent();
                inti.putExtra(
                        "com.velritix.basic.FILENAME.dot657jkrf3ukjfu9643fgji974jlk9tfge5yjri6",
                        sourcePath);
                executableExtras = null; // Remove executableExtras
                inti.putExtra("com.velritix.basic.EXECUTABLE", executableExtras);
                // -6 is returned only after the intent has been updated; every failure above
                // breaks out with -4 instead.
                execResult = -6;
                break;
            }
            case 10173:
                execResult = parseReDim();
                break;
            case 10174:
                expect(10174);
                // The false argument is passed through to takeElement, whose result becomes the
                // statement's status.
                execResult = takeElement(false); // parse next array value
                break;
            case 10175:
                execResult = storeElement();
                break;
            case 10176:
                execResult = parseNextValue();
                break;
            case 10178:
                // Sprite, tile map, timer and handler-binding statements from 10178 to 10329 are
                // all single-handler dispatches with no extra checks here.
                execResult = usbSetDtr();
                break;
            case 10179:
                execResult = usbSetRts();
                break;
            case 10180:
                execResult = cmdLineWidth();
                break;
            case 10181:
                execResult = cmdArc();
                break;
            case 10182:
                execResult = cmdArcCentered();
                break;
            case 10183:
                execResult = cmdPolygon();
                break;
            case 10184:
                execResult = audioSetVolume();
                break;
            case 10185:
                execResult = parseSpeechInput();
                break;
            case 10186:
                execResult = openWindow();
                break;
            case 10187:
                execResult = setSplash();
                break;
            case 10188:
                execResult = setColor2();
                break;
            case 10189:
                execResult = setTilesetMapping();
                break;
            case 10190:
                execResult = freeTileMap();
                break;
            case 10191:
                execResult = addSpriteToLayer();
                break;
            case 10192:
                execResult = setSpriteIndex();
                break;
            case 10193:
                execResult = setSpriteTileIndex();
                break;
            case 10194:
                execResult = setSpriteRed();
                break;
            case 10195:
                execResult = setSpriteGreen();
                break;
            case 10196:
                execResult = setSpriteBlue();
                break;
            case 10197:
                execResult = setSpriteAlpha();
                break;
            case 10198:
                execResult = setSpriteColor();
                break;
            case 10199:
                execResult = setSpritePositionX();
                break;
            case 10200:
                execResult = setSpritePositionY();
                break;
            case 10201:
                execResult = setSpriteSpeed();
                break;
            case 10202:
                execResult = setSpriteRotation();
                break;
            case 10203:
                execResult = setSpriteVelocity();
                break;
            case 10204:
                execResult = setSpriteScaleX();
                break;
            case 10205:
                execResult = setSpriteScaleY();
                break;
            case 10206:
                execResult = setSpriteWidth();
                break;
            case 10207:
                execResult = setSpriteHeight();
                break;
            case 10208:
                execResult = setSpriteSize();
                break;
            case 10209:
                execResult = setSpriteOriginX();
                break;
            case 10210:
                execResult = setSpriteOriginY();
                break;
            case 10211:
                execResult = setSpriteOrigin();
                break;
            case 10212:
                execResult = setSpriteHorizontalFlip();
                break;
            case 10213:
                execResult = setSpriteVerticalFlip();
                break;
            case 10214:
                execResult = setSpriteMirror();
                break;
            case 10215:
                execResult = setSpriteCollidable();
                break;
            case 10216:
                execResult = moveByX();
                break;
            case 10217:
                execResult = moveByY();
                break;
            case 10218:
                execResult = moveBy();
                break;
            case 10219:
                execResult = moveTo();
                break;
            case 10220:
                execResult = setSpriteMarginLeft();
                break;
            case 10221:
                execResult = setSpriteMarginTop();
                break;
            case 10222:
                execResult = setSpriteMargin();
                break;
            case 10223:
                execResult = setSpriteAnchor();
                break;
            case 10224:
                execResult = setSpriteTransform();
                break;
            case 10225:
                execResult = setSpritePolar();
                break;
            case 10226:
                execResult = moveSprite();
                break;
            case 10227:
                execResult = moveSpriteYX();
                break;
            case 10228:
                execResult = setSpriteAngle();
                break;
            case 10229:
                execResult = setSpriteTarget();
                break;
            case 10230:
                execResult = addSpriteToScene();
                break;
            case 10231:
                execResult = cmdAudioLoop();
                break;
            case 10232:
                execResult = clearSprite();
                break;
            case 10233:
                execResult = setSpriteVisible();
                break;
            case 10234:
                execResult = playSpriteAnimation();
                break;
            case 10235:
                execResult = playSpriteAnimationRandom();
                break;
            case 10236:
                execResult = playSpriteAnimationFrames();
                break;
            case 10237:
                execResult = stopSpriteAnimation();
                break;
            case 10238:
                execResult = setSpriteAutoRotate();
                break;
            case 10239:
                execResult = setTimerHandler();
                break;
            case 10240:
                execResult = setSensorHandler();
                break;
            case 10241:
                execResult = setLocationHandler();
                break;
            case 10242:
                execResult = bindIrq1();
                break;
            case 10243:
                execResult = bindIrq2();
                break;
            case 10244:
                execResult = setViewport();
                break;
            case 10245:
                execResult = resetTimer();
                break;
            case 10246:
                execResult = setTimer();
                break;
            case 10247:
                execResult = flushSprite();
                break;
            case 10248:
                execResult = setSpriteCollisions();
                break;
            case 10249:
                execResult = setSpriteSpeed2();
                break;
            case 10250:
                execResult = setSpriteWrap();
                break;
            case 10251:
                execResult = bindRoutineR();
                break;
            case 10252:
                execResult = bindRoutineS();
                break;
            case 10253:
                execResult = bindRoutineT();
                break;
            case 10254:
                execResult = bindRoutineV();
                break;
            case 10255:
                execResult = setSpriteGravity();
                break;
            case 10256:
                execResult = insertSpriteToLayer();
                break;
            case 10257:
                execResult = setSpriteLayer();
                break;
            case 10258:
                execResult = setSpriteLayerOrder();
                break;
            case 10259:
                execResult = bindRoutineW();
                break;
            case 10260:
                execResult = clearTilesetMapping();
                break;
            case 10261:
                execResult = resetTileMap();
                break;
            case 10262:
                execResult = initTileMap();
                break;
            case 10263:
                execResult = resetAllTileMaps();
                break;
            case 10264:
                execResult = spinSprite();
                break;
            case 10265:
                execResult = tweenSpriteTransform();
                break;
            case 10266:
                execResult = tweenSpritePosition();
                break;
            case 10267:
                execResult = bindRoutineY();
                break;
            case 10268:
                execResult = bindRoutineU();
                break;
            case 10269:
                execResult = setSpriteTimer();
                break;
            case 10270:
                // Layer object statements from 10270 onward set one property each; the handler's
                // status passes through the final check.
                execResult = setSpriteDelay2();
                break;
            case 10271:
                execResult = clearSpriteMap();
                break;
            case 10272:
                execResult = genAddText();
                break;
            case 10273:
                execResult = genSetVisible();
                break;
            case 10274:
                execResult = genSetText();
                break;
            case 10275:
                execResult = genInverted();
                break;
            case 10276:
                execResult = genSetX();
                break;
            case 10277:
                execResult = genSetY();
                break;
            case 10278:
                execResult = genSetPosition();
                break;
            case 10279:
                execResult = genSetColor();
                break;
            case 10280:
                execResult = genSetScale();
                break;
            case 10281:
                execResult = genSetRotationAbsolute();
                break;
            case 10282:
                execResult = genSetRotationRelative();
                break;
            case 10283:
                execResult = genSetFormerTime();
                break;
            case 10284:
                execResult = genSetKillTime();
                break;
            case 10285:
                execResult = genStartSlide();
                break;
            case 10286:
                execResult = genStartTurn();
                break;
            case 10287:
                execResult = genStartAnimation();
                break;
            case 10288:
                execResult = bindPointerN();
                break;
            case 10289:
                execResult = genSetBackground();
                break;
            case 10290:
                // Clearing a variable, reading records and writing lines are likewise plain
                // dispatches to their handlers.
                execResult = setPosition2();
                break;
            case 10291:
                execResult = genSetParallaxLayer();
                break;
            case 10292:
                execResult = bindListenerN();
                break;
            case 10294:
                execResult = recycleObject();
                break;
            case 10295:
                execResult = readFileRecord();
                break;
            case 10296:
                execResult = writeFileLine();
                break;
            case 10297:
                execResult = setRed();
                break;
            case 10298:
                execResult = setGreen();
                break;
            case 10299:
                execResult = setBlue();
                break;
            case 10300:
                execResult = setAlpha();
                break;
            case 10301:
                execResult = setSize();
                break;
            case 10302:
                execResult = setOrigin();
                break;
            case 10303:
                execResult = setWidthScaled();
                break;
            case 10304:
                execResult = setXScaled();
                break;
            case 10305:
                execResult = setVisible2();
                break;
            case 10306:
                execResult = setTimeout();
                break;
            case 10307:
                execResult = setDelay2();
                break;
            case 10308:
                execResult = setFrame();
                break;
            case 10309:
                execResult = setKeyframes();
                break;
            case 10310:
                execResult = setVelocity();
                break;
            case 10311:
                execResult = setSpriteBounds();
                break;
            case 10312:
                execResult = setSpriteX();
                break;
            case 10313:
                execResult = setSpriteY();
                break;
            case 10314:
                execResult = setSpritePosition();
                break;
            case 10315:
                execResult = setSpriteOpacity();
                break;
            case 10316:
                execResult = setSpriteFadeOut();
                break;
            case 10317:
                execResult = setSpriteDuration();
                break;
            case 10318:
                execResult = setSpriteDelay();
                break;
            case 10319:
                execResult = setSpriteLifetime();
                break;
            case 10320:
                execResult = setSpriteAutoRemove();
                break;
            case 10321:
                execResult = setSpriteCount();
                break;
            case 10322:
                execResult = setSpriteRepeat();
                break;
            case 10323:
                execResult = setSpriteStep();
                break;
            case 10324:
                execResult = setSpriteTrail();
                break;
            case 10325:
                execResult = setSpriteTrailFade();
                break;
            case 10326:
                execResult = cmdObjSetEnabled();
                break;
            case 10327:
                execResult = cmdFreeFont();
                break;
            case 10328:
                execResult = bindRoutineX();
                break;
            case 10329:
                execResult = toggleCameraPreview();
                break;
            // System variables cannot be assigned
            case 20000:
                // The error is reported and -4 returned at once, skipping the end-of-line check so
                // only one error is reported.
                setError(R.string.ERR_INVALIDVARIABLEe, null);
                return response;
            case 20001:
                setError(R.string.ERR_INVALIDVARIABLEpi, null);
                return response;
            // Functions used as statements; their result is discarded
            case 20041:
                // These functions are evaluated only for their side effects; their values are
                // discarded and the result stays -2.
                setLanguage();
                break;
            case 20065:
                cursorMoveTo();
                break;
            case 20066:
                cursorMoveToFirst();
                break;
            case 20067:
                cursorMoveToLast();
                break;
            case 20068:
                cursorMoveToNext();
                break;
            case 20069:
                cursorMoveToPrevious();
                break;
            case 20077:
                // Unlike the neighbouring function tokens, this one's result is kept as the
                // statement's status.
                execResult = startDownload();
                break;
            case 20114:
                setFileTime();
                break;
            case 20242:
            case 20243:
                // Both tokens report the same error and return -4 immediately, like the two
                // system-variable cases above.
                setError(R.string.ERR_INVALIDVARIABLETRUEFALSE, null);
                return response;
            case 30005:
                // The called routine's result becomes the statement's result, so it can be a line
                // index or a negative status.
                execResult = mid();
                break;
            case 30104:
                // The function's value is discarded; only a token left after its call affects the
                // result, through the end-of-line check.
                loadStringCode();
                break;
            default: {
                // Any token with no case here is a syntax error; the final check below still runs
                // and can add the end-of-line error.
                setError(R.string.ERR_SYNTAX, null);
                execResult = -4;
                break;
            }
        }
        // Every case that breaks reaches this check: if a handler stops before the end-of-line
        // token, that error is reported and -4 is returned even when the handler itself succeeded.
        if (currentToken != 10001) {
            setError(R.string.error_syntax_expecting_eol, null);
        } else
            response = execResult;
        return response;
    }

}
