/*
 * Parses and runs the interpreter's Bluetooth, TCP, FTP, mail and HTML-browser statements and
 * functions on an Android activity. Each handler consumes its keyword token with expect, reads
 * arguments through parseComparison, evalString or parseVariableRef, and turns 1-based channel,
 * connection or session numbers into 0-based slots of the static arrays statements, labels and
 * arrayVars. Problems are reported through setError. Network work is handed to a new Thread
 * running a task built with this, with the parsed arguments left in instance fields. Statement
 * handlers return -4 after an error, -3 after starting such a thread, and -2 otherwise; expression
 * functions return "", 0 or null when they fail.
 */
package com.velritix.basiccore;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.hardware.SensorEventListener;
import android.location.LocationListener;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.EditText;
import java.net.InetAddress;

/**
 * Besides these handlers the activity registers as sensor, location, speech-init and click
 * listener. The static fields below belong to the class rather than to one activity instance, so
 * they keep their values when the activity is recreated.
 */
public class Run extends Activity implements SensorEventListener, LocationListener, TextToSpeech.OnInitListener,
        View.OnClickListener {

    /**
     * Bluetooth channels. Slots 0..9 are addressed by the handlers here. A null slot means the
     * channel is not open.
     */
    static BluetoothConnection[] statements;
    /**
     * TCP connections. Slots 0..999 are addressed here. The TCP handlers index this array without
     * a null check.
     */
    static SocketConnection[] labels;
    /**
     * FTP sessions. Slots 0..9 are addressed by the FTP functions.
     */
    static FtpClient[] arrayVars;
    private static String currentName = null;
    private static int lineNumber = 0;
    /**
     * Together with subDir, forms the prefix basePath2 + "/" + subDir + "/" that relative file
     * names are joined to before normalizePath.
     */
    static String basePath2 = "";
    static String subDir = "";

    /**
     * Token under the parser cursor. Handlers compare it to 44 to decide whether an optional
     * trailing argument follows.
     */
    private static int currentToken = 0;
    /**
     * Set to 250 by browserCommand after switching display mode.
     */
    static long pauseMillis = 0;
    private static VariableAccessor loadCallback = null;
    static float fontSize = 18.0F;
    static Typeface typeface = Typeface.DEFAULT;
    static int fontStyle = 3;
    private static final int colorWhite = Color.argb(255, 255, 255, 255);
    private static final int colorGray = Color.argb(255, 180, 180, 180);
    /**
     * Starts as the gray defined above, not white.
     */
    private static int backColor = colorGray;
    static boolean fullScreen = false;
    private static GraphicsView canvasView = null;
    /**
     * Must be true before browserLoadData or browserLoadFile touches webView; both check it before
     * consuming their keyword token.
     */
    static boolean browserMode = false;
    private static BasicWebView webView = null;

    private static TextToSpeech speechEngine = null;
    static Resources resources = null;

    static int batteryLevel = 0;
    static int batteryPlugged = 0;
    static int batteryTemp = 0;
    private static String dialogTitle = null;
    static String dialogMessage = null;
    static String dialogMessage2 = null;

    static EditText inputField = null;

    static String pendingBrowserUrl = null;
    /**
     * Cleared by every browser mode switch and by every non-navigation page load.
     */
    static boolean debugMode2 = false;
    private static boolean cameraLaunched = false;

    /**
     * 0-based channel slot and text for the Bluetooth write statements, kept as fields that all
     * three writers reuse.
     */
    int btChannelIndex;
    private String btPayload;

    /**
     * Arguments left for the background tasks started below. Each task receives only this and can
     * reach the parsed values through these fields.
     */
    int argCount;
    String argText;
    int argOffset;

    /**
     * More task arguments. bigSign holds the TCP open mode character; bigScale, bigOffset and
     * bigCount hold numeric options with defaults; bigIndex holds an FTP session slot; the bigText
     * fields hold FTP strings; bigTokenD and bigTokenE hold target variables.
     */
    char bigSign;
    int bigScale;
    int bigOffset;
    String bigTextB;
    int bigCount;
    VariableAccessor bigTokenD;
    int bigIndex;
    String bigTextC;
    int bigLength;
    String bigTextD;
    String bigTextE;
    int bigSlot;
    String bigTextF;
    String bigTextG;
    String bigTextH;
    VariableAccessor bigTokenE;
    String argText2;
    String argName;
    VariableAccessor argValue;
    int pendingCount = 0;

    /**
     * Writes a string to an open Bluetooth channel. The channel is range-checked, then checked for
     * being open, before the separator and the text are parsed. The write is skipped if evaluating
     * the text set an error, but -2 is still returned.
     */
    private int btWriteText() {
        expect(10070);
        // Converts the 1-based channel number to a slot. For example, channel 3 gives 2, while
        // channel 0 gives -1 and channel 11 gives 10; both of those are rejected below.
        btChannelIndex = toIntChecked(parseComparison()) - 1;
        if (btChannelIndex < 0 || btChannelIndex >= 10) {
            setError(R.string.ERR_BTINVALIDCHANNEL, null);
            return -4;
        }
        if (statements[btChannelIndex] == null) {
            setError(R.string.ERR_BTNOTOPEN, null);
            return -4;
        }
        // Only reached once the slot is known to hold an open connection, so the payload is not
        // parsed for a bad channel.
        expect(44);
        btPayload = evalString();
        if (!hasError()) {
            statements[btChannelIndex].writeChars(btPayload);
        }
        return -2;
    }

    /**
     * Same parsing and checks as btWriteText, but sends the text through writeLine.
     */
    private int btWriteLine() {
        expect(10170);
        btChannelIndex = toIntChecked(parseComparison()) - 1;
        if (btChannelIndex < 0 || btChannelIndex >= 10) {
            setError(R.string.ERR_BTINVALIDCHANNEL, null);
            return -4;
        }
        if (statements[btChannelIndex] == null) {
            setError(R.string.ERR_BTNOTOPEN, null);
            return -4;
        }
        expect(44);
        btPayload = evalString();
        if (!hasError()) {
            statements[btChannelIndex].writeLine(btPayload);
        }
        return -2;
    }

    /**
     * Same parsing and checks as btWriteText, but sends the text through writeUtf8Line.
     */
    private int btWriteBytes() {
        expect(10171);
        btChannelIndex = toIntChecked(parseComparison()) - 1;
        if (btChannelIndex < 0 || btChannelIndex >= 10) {
            setError(R.string.ERR_BTINVALIDCHANNEL, null);
            return -4;
        }
        if (statements[btChannelIndex] == null) {
            setError(R.string.ERR_BTNOTOPEN, null);
            return -4;
        }
        expect(44);
        btPayload = evalString();
        if (!hasError()) {
            statements[btChannelIndex].writeUtf8Line(btPayload);
        }
        return -2;
    }

    // =======================================================
    // BT expression functions
    // =======================================================

    /** Reads the pending data of a Bluetooth channel. */
    private String btReadAll() {
        // The range is checked before the closing parenthesis is consumed, so a bad channel
        // returns "" with the ")" still unread.
        expect(30072);
        expect(40);  // (
        int btCh = toIntChecked(parseComparison()) - 1;
        if (btCh < 0 || btCh >= 10) {
            setError(R.string.ERR_BTINVALIDCHANNEL, null);
            return "";
        }
        expect(41);  // )
        // A parse error inside the argument stops here, before the slot is dereferenced.
        if (hasError()) return "";
        if (statements[btCh] == null) {
            setError(R.string.ERR_BTNOTOPEN, null);
            return "";
        }
        return statements[btCh].readAvailable();
    }

    // =======================================================
    // TCP command handlers
    // =======================================================
    private int tcpOpen() {
        // Opens TCP connection 1..1000. Arguments are a host string, a port number, a
        // one-character mode, and up to three optional numbers. Unlike most handlers here, an
        // error in the connection number expression returns -2 rather than -4.
        expect(10071);
        argCount = toIntChecked(parseComparison()) - 1;
        if (argCount < 0 || argCount >= 1000) {
            setError(R.string.ERR_TCPINVALIDCONNECTIONNUMBER, null);
            return -4;
        }
        if (hasError()) return -2;

        expect(44);
        argText = evalString();
        expect(44);
        argOffset = toIntChecked(parseComparison());
        expect(44);
        String flagStr = evalString();
        // The mode must be exactly one character and either 'c' or 's'. For example, "cs" or ""
        // fails the length test, and "x" fails the next test.
        if (flagStr.length() != 1) {
            setError(R.string.ERR_TCPINVALIDOPENMODE, null);
            return -4;
        }
        bigSign = flagStr.charAt(0);
        if (bigSign != 'c' && bigSign != 's') {
            setError(R.string.ERR_TCPINVALIDOPENMODE, null);
            return -4;
        }

        // Defaults for the two optional numeric arguments. Each one is replaced only if a further
        // 44 token follows.
        bigScale = 10000;
        bigOffset = 10000;
        boolean blocking = true;

        // Optional arguments nest, so a later one can only be given after all the earlier ones.
        if (currentToken == 44) {
            expect(44);
            bigScale = toIntChecked(parseComparison());
            if (currentToken == 44) {
                expect(44);
                bigOffset = toIntChecked(parseComparison());
                if (currentToken == 44) {
                    expect(44);
                    // A non-zero fourth argument opens without waiting
                    blocking = (toIntChecked(parseComparison()) == 0);
                }
            }
        }
        if (hasError()) return -2;

        // A blocking open returns -3 with a waiting task. A non-blocking open returns -2, so the
        // interpreter continues while InvokeTask runs.
        if (blocking) {
            new Thread(new ArgsInvokeTask(this)).start();
            return -3;
        }
        new Thread(new InvokeTask(this)).start();
        return -2;
    }

    /**
     * Closes TCP connection 1..1000 on a background thread and returns -3.
     */
    private int tcpCloseAsync() {
        expect(10072);
        argCount = toIntChecked(parseComparison()) - 1;
        if (argCount < 0 || argCount >= 1000) {
            setError(R.string.ERR_TCPINVALIDCONNECTIONNUMBER, null);
            return -4;
        }
        if (hasError()) return -2;

        new Thread(new CloseTask(this)).start();
        return -3;
    }

    /**
     * Returns the numeric state of a TCP connection. The return value of isConnected is discarded,
     * and state is read after the call.
     */
    private double tcpGetStatus() {
        expect(20074);
        expect(40);
        int connIndex = toIntChecked(parseComparison()) - 1;
        if (connIndex < 0 || connIndex >= 1000) {
            setError(R.string.ERR_TCPINVALIDCONNECTIONNUMBER, null);
            return 0;
        }
        expect(41);
        SocketConnection conn = labels[connIndex];
        // The slot is used without a null check, and hasError is not consulted before it.
        conn.isConnected();
        return conn.state;
    }

    /**
     * Returns the connection's error text at most once. The field is cleared after reading, so the
     * next call returns "" until a new message is stored.
     */
    private String tcpReadString() {
        expect(30073);
        expect(40);
        int connIndex = toIntChecked(parseComparison()) - 1;
        if (connIndex < 0 || connIndex >= 1000) {
            setError(R.string.ERR_TCPINVALIDCONNECTIONNUMBER, null);
            return "";
        }
        expect(41);
        SocketConnection conn = labels[connIndex];
        // A null message is returned as "" and leaves the field untouched.
        if (conn.error == null) return "";
        String msg = conn.error;
        conn.error = null;
        return msg;
    }

    /**
     * Returns the peer address as text, or "" when not connected. When isConnected is true but
     * there is no input stream or no peer address, state is set to 3 instead.
     */
    private String tcpRemoteAddress() {
        expect(30074);
        expect(40);
        int connIndex = toIntChecked(parseComparison()) - 1;
        if (connIndex < 0 || connIndex >= 1000) {
            setError(R.string.ERR_TCPINVALIDCONNECTIONNUMBER, null);
            return "";
        }
        expect(41);
        SocketConnection conn = labels[connIndex];
        // Stays empty unless every check below passes.
        String result = new String("");
        // InetAddress.toString gives "hostname/literal-address", with an empty hostname part when
        // none is known.
        if (conn.isConnected()) {
            if (conn.input == null) {
                conn.state = 3;
            } else {
                InetAddress addr = conn.socket.getInetAddress();
                if (addr == null) {
                    conn.state = 3;
                } else {
                    result = addr.toString();
                }
            }
        }
        return result;
    }

    /**
     * Returns the count from available() as a double, or 0 when the number is out of range or the
     * closing parenthesis failed to parse.
     */
    private double tcpAvailable() {
        expect(20075);
        expect(40);
        int connIndex = toIntChecked(parseComparison()) - 1;
        double avail = 0;
        if (connIndex < 0 || connIndex >= 1000) {
            setError(R.string.ERR_TCPINVALIDCONNECTIONNUMBER, null);
        } else {
            expect(41);
            if (!hasError()) {
                avail = labels[connIndex].available();
            }
        }
        return avail;
    }

    // =======================================================
    // Async value I/O handlers
    // =======================================================
    private int tcpSendValue() {
        // Starts a background send for connection 1..1000 into or from a writable string variable.
        // An optional third argument replaces the default of 1000000 kept in bigCount.
        expect(10152);
        argCount = toIntChecked(parseComparison()) - 1;
        if (argCount < 0 || argCount >= 1000) {
            setError(R.string.ERR_TCPINVALIDCONNECTIONNUMBER, null);
            return -4;
        }
        expect(44);
        // The accessor is created once, then reset and reused by each of the three value handlers.
        if (bigTokenD == null) bigTokenD = new VariableAccessor();
        bigTokenD.reset();
        boolean ok = parseVariableRef(bigTokenD, true);
        if (!ok) return -4;
        if (!bigTokenD.isString()) {
            setError(R.string.ERR_TYPEMISMATCH, null);
            return -4;
        }
        if (bigTokenD.isConstant()) {
            setError(R.string.ERR_CONSTANTVARIABLE, null);
            return -4;
        }
        // A read-only reference is rejected with the array-not-allowed error after the type and
        // constant checks.
        if (bigTokenD.readOnly) {
            setError(R.string.ERR_ARRAYNOTALLOWED, null);
            return -4;
        }

        // Default used when no further 44 token follows the variable.
        bigCount = 1000000;
        if (currentToken == 44) {
            expect(44);
            bigCount = toIntChecked(parseComparison());
        }

        if (hasError()) return -4;

        new Thread(new ReadStringTask(this)).start();
        return -3;
    }

    /**
     * Same checks as tcpSendValue, but with no optional count. Starts ReadAllTask.
     */
    private int tcpReceiveValue() {
        expect(10153);
        argCount = toIntChecked(parseComparison()) - 1;
        if (argCount < 0 || argCount >= 1000) {
            setError(R.string.ERR_TCPINVALIDCONNECTIONNUMBER, null);
            return -4;
        }
        expect(44);
        if (bigTokenD == null) bigTokenD = new VariableAccessor();
        bigTokenD.reset();
        boolean ok = parseVariableRef(bigTokenD, true);
        if (!ok) return -4;
        if (!bigTokenD.isString()) {
            setError(R.string.ERR_TYPEMISMATCH, null);
            return -4;
        }
        if (bigTokenD.isConstant()) {
            setError(R.string.ERR_CONSTANTVARIABLE, null);
            return -4;
        }
        if (bigTokenD.readOnly) {
            setError(R.string.ERR_ARRAYNOTALLOWED, null);
            return -4;
        }
        if (hasError()) return -4;

        new Thread(new ReadAllTask(this)).start();
        return -3;
    }

    /**
     * Same checks as tcpReceiveValue. Starts ReadDataTask.
     */
    private int tcpWaitValue() {
        expect(10154);
        argCount = toIntChecked(parseComparison()) - 1;
        if (argCount < 0 || argCount >= 1000) {
            setError(R.string.ERR_TCPINVALIDCONNECTIONNUMBER, null);
            return -4;
        }
        expect(44);
        if (bigTokenD == null) bigTokenD = new VariableAccessor();
        bigTokenD.reset();
        boolean ok = parseVariableRef(bigTokenD, true);
        if (!ok) return -4;
        if (!bigTokenD.isString()) {
            setError(R.string.ERR_TYPEMISMATCH, null);
            return -4;
        }
        if (bigTokenD.isConstant()) {
            setError(R.string.ERR_CONSTANTVARIABLE, null);
            return -4;
        }
        if (bigTokenD.readOnly) {
            setError(R.string.ERR_ARRAYNOTALLOWED, null);
            return -4;
        }
        if (hasError()) return -4;

        new Thread(new ReadDataTask(this)).start();
        return -3;
    }

    /**
     * Takes a 1..1000 number, reported with the TCP connection-number error, and one string, then
     * starts SendArgTask. Unlike the session handlers, a parse error here returns -2.
     */
    private int ftpOpen() {
        expect(10073);
        argCount = toIntChecked(parseComparison()) - 1;
        if (argCount < 0 || argCount >= 1000) {
            setError(R.string.ERR_TCPINVALIDCONNECTIONNUMBER, null);
            return -4;
        }
        expect(44);
        bigTextB = evalString();
        // The range test above runs even if the number expression failed to parse; this check
        // covers the string and the number.
        if (hasError()) return -2;

        new Thread(new SendArgTask(this)).start();
        return -3;
    }

    /**
     * Same parsing and return codes as ftpOpen, starting AddArgTask.
     */
    private int ftpGetFile() {
        expect(10074);
        argCount = toIntChecked(parseComparison()) - 1;
        if (argCount < 0 || argCount >= 1000) {
            setError(R.string.ERR_TCPINVALIDCONNECTIONNUMBER, null);
            return -4;
        }
        expect(44);
        bigTextB = evalString();
        if (hasError()) return -2;

        new Thread(new AddArgTask(this)).start();
        return -3;
    }

    /**
     * Same parsing and return codes as ftpOpen, starting RemoveArgTask.
     */
    private int ftpPutFile() {
        expect(10075);
        argCount = toIntChecked(parseComparison()) - 1;
        if (argCount < 0 || argCount >= 1000) {
            setError(R.string.ERR_TCPINVALIDCONNECTIONNUMBER, null);
            return -4;
        }
        expect(44);
        bigTextB = evalString();
        if (hasError()) return -2;

        new Thread(new RemoveArgTask(this)).start();
        return -3;
    }

    // =======================================================
    // FTP command handlers
    // =======================================================
    private int ftpLogin() {
        // Login for FTP session 1..10. Arguments are a string, a number, two more strings, and an
        // optional number that defaults to 10000 in bigSlot.
        expect(10076);
        bigIndex = toIntChecked(parseComparison()) - 1;
        if (bigIndex < 0 || bigIndex >= 10) {
            setError(R.string.ERR_FTPINVALIDSESSIONNUMBER, null);
            return -4;
        }
        if (hasError()) return -4;
        expect(44);
        bigTextC = evalString();
        expect(44);
        bigLength = toIntChecked(parseComparison());
        expect(44);
        bigTextD = evalString();
        expect(44);
        bigTextE = evalString();
        // Reset on every call, so an omitted argument never carries over from an earlier login.
        bigSlot = 10000;
        if (currentToken == 44) {
            expect(44);
            bigSlot = toIntChecked(parseComparison());
        }
        if (hasError()) return -4;

        new Thread(new WInvokeFiveTask(this)).start();
        return -3;
    }

    /**
     * Only the session number is parsed, and -4 is returned for any parse error.
     */
    private int ftpQuit() {
        expect(10077);
        bigIndex = toIntChecked(parseComparison()) - 1;
        if (bigIndex < 0 || bigIndex >= 10) {
            setError(R.string.ERR_FTPINVALIDSESSIONNUMBER, null);
            return -4;
        }
        if (hasError()) return -4;

        new Thread(new WCloseTask(this)).start();
        return -3;
    }

    /**
     * Parses a session and one string into bigTextF, then starts WSendTask.
     */
    private int ftpChangeDir() {
        expect(10078);
        bigIndex = toIntChecked(parseComparison()) - 1;
        if (bigIndex < 0 || bigIndex >= 10) {
            setError(R.string.ERR_FTPINVALIDSESSIONNUMBER, null);
            return -4;
        }
        expect(44);
        bigTextF = evalString();
        if (hasError()) return -4;

        new Thread(new WSendTask(this)).start();
        return -3;
    }

    /**
     * Takes a session and two strings. Only the second string, bigTextH, is resolved against the
     * local base path; bigTextG is left as given.
     */
    private int ftpRename() {
        expect(10079);
        bigIndex = toIntChecked(parseComparison()) - 1;
        if (bigIndex < 0 || bigIndex >= 10) {
            setError(R.string.ERR_FTPINVALIDSESSIONNUMBER, null);
            return -4;
        }
        expect(44);
        bigTextG = evalString();
        expect(44);
        bigTextH = evalString();
        // For example, basePath2 "/data", subDir "docs" and name "x.txt" pass "/data/docs/x.txt"
        // to normalizePath. An empty subDir passes "/data//x.txt".
        bigTextH = FileHelper.normalizePath(basePath2 + "/" + subDir + "/" + bigTextH);
        if (hasError()) return -4;

        new Thread(new WAddTwoTask(this)).start();
        return -3;
    }

    /**
     * Takes a session and two strings. Here the first string, bigTextG, is resolved against the
     * local base path, and bigTextH is left as given.
     */
    private int ftpDelete() {
        expect(10080);
        bigIndex = toIntChecked(parseComparison()) - 1;
        if (bigIndex < 0 || bigIndex >= 10) {
            setError(R.string.ERR_FTPINVALIDSESSIONNUMBER, null);
            return -4;
        }
        expect(44);
        bigTextG = evalString();
        expect(44);
        bigTextH = evalString();
        // Resolution runs before the error check, so it also runs when a string failed to
        // evaluate.
        bigTextG = FileHelper.normalizePath(basePath2 + "/" + subDir + "/" + bigTextG);
        if (hasError()) return -4;

        new Thread(new WPutTwoTask(this)).start();
        return -3;
    }

    /**
     * Two strings are stored unresolved before WSendTwoTask starts.
     */
    private int ftpRemoveDir() {
        expect(10081);
        bigIndex = toIntChecked(parseComparison()) - 1;
        if (bigIndex < 0 || bigIndex >= 10) {
            setError(R.string.ERR_FTPINVALIDSESSIONNUMBER, null);
            return -4;
        }
        expect(44);
        bigTextG = evalString();
        expect(44);
        bigTextH = evalString();
        if (hasError()) return -4;

        new Thread(new WSendTwoTask(this)).start();
        return -3;
    }

    /**
     * Stores one string in bigTextG unresolved and starts WRemoveTask.
     */
    private int ftpList() {
        expect(10082);
        bigIndex = toIntChecked(parseComparison()) - 1;
        if (bigIndex < 0 || bigIndex >= 10) {
            setError(R.string.ERR_FTPINVALIDSESSIONNUMBER, null);
            return -4;
        }
        expect(44);
        bigTextG = evalString();
        if (hasError()) return -4;

        new Thread(new WRemoveTask(this)).start();
        return -3;
    }

    /**
     * Same parsing as ftpChangeDir, reusing bigTextF for WPutTask.
     */
    private int ftpMakeDir() {
        expect(10083);
        bigIndex = toIntChecked(parseComparison()) - 1;
        if (bigIndex < 0 || bigIndex >= 10) {
            setError(R.string.ERR_FTPINVALIDSESSIONNUMBER, null);
            return -4;
        }
        expect(44);
        bigTextF = evalString();
        if (hasError()) return -4;

        new Thread(new WPutTask(this)).start();
        return -3;
    }

    /**
     * Same parsing as ftpChangeDir, reusing bigTextF for WDropTask.
     */
    private int ftpSetDir() {
        expect(10084);
        bigIndex = toIntChecked(parseComparison()) - 1;
        if (bigIndex < 0 || bigIndex >= 10) {
            setError(R.string.ERR_FTPINVALIDSESSIONNUMBER, null);
            return -4;
        }
        expect(44);
        bigTextF = evalString();
        if (hasError()) return -4;

        new Thread(new WDropTask(this)).start();
        return -3;
    }

    // =======================================================
    // FTP expression functions
    // =======================================================
    private double ftpGetResultCode() {
        // Returns the session's state field for session 1..10, or 0 with an error when out of
        // range.
        expect(20076);
        expect(40);
        int sessionIndex = toIntChecked(parseComparison()) - 1;
        if (sessionIndex < 0 || sessionIndex >= 10) {
            setError(R.string.ERR_FTPINVALIDSESSIONNUMBER, null);
            return 0;
        }
        expect(41);
        return arrayVars[sessionIndex].state;
    }

    /**
     * Returns the session's error text once and clears it, like tcpReadString does for TCP.
     */
    private String ftpGetMessage() {
        expect(30078);
        expect(40);
        int sessionIndex = toIntChecked(parseComparison()) - 1;
        if (sessionIndex < 0 || sessionIndex >= 10) {
            setError(R.string.ERR_FTPINVALIDSESSIONNUMBER, null);
            return "";
        }
        expect(41);
        FtpClient conn = arrayVars[sessionIndex];
        if (conn.error == null) return "";
        String msg = conn.error;
        conn.error = null;
        return msg;
    }

    /**
     * Returns "" unless checkConnected reports true. Otherwise returns the working directory from
     * the connection.
     */
    private String ftpGetCurrentDir() {
        expect(30079);
        expect(40);
        int sessionIndex = toIntChecked(parseComparison()) - 1;
        if (sessionIndex < 0 || sessionIndex >= 10) {
            setError(R.string.ERR_FTPINVALIDSESSIONNUMBER, null);
            return "";
        }
        expect(41);
        FtpClient conn = arrayVars[sessionIndex];
        if (!conn.checkConnected()) return "";
        try { return conn.connection.printWorkingDirectory(); } catch (java.io.IOException e) { return ""; }
    }

    /**
     * Returns the session's currentDir field once checkConnected is true, otherwise "".
     */
    private String ftpGetServerName() {
        expect(30080);
        expect(40);
        int sessionIndex = toIntChecked(parseComparison()) - 1;
        if (sessionIndex < 0 || sessionIndex >= 10) {
            setError(R.string.ERR_FTPINVALIDSESSIONNUMBER, null);
            return "";
        }
        expect(41);
        FtpClient conn = arrayVars[sessionIndex];
        if (!conn.checkConnected()) return "";
        return conn.currentDir;
    }

    /**
     * Returns the session's name listing as a one-dimensional array.
     */
    private ArrayValue ftpListNames() {
        expect(45004);
        expect(40);
        int sessionIndex = toIntChecked(parseComparison()) - 1;
        if (sessionIndex < 0 || sessionIndex >= 10) {
            setError(R.string.ERR_FTPINVALIDSESSIONNUMBER, null);
            return null;
        }
        expect(41);
        if (hasError()) return null;

        String[] names = arrayVars[sessionIndex].listNames();
        // Both a null result and an empty result become a one-element array. The caller always
        // gets at least one element and cannot tell these cases apart from the size alone.
        if (names == null) {
            int[] dims = {1};
            return new ArrayValue(false, 1, dims);
        }
        if (names.length <= 0) {
            int[] dims = {1};
            return new ArrayValue(false, 1, dims);
        }
        int[] dims = {names.length};
        ArrayValue arr = new ArrayValue(false, 1, dims);
        // The returned strings become the array's data by assignment, so the array length equals
        // names.length. For example, three names give dims {3}.
        arr.data = names;
        return arr;
    }

    /**
     * Same as ftpListNames, but with listDetails as the source.
     */
    private ArrayValue ftpListDetails() {
        expect(45005);
        expect(40);
        int sessionIndex = toIntChecked(parseComparison()) - 1;
        if (sessionIndex < 0 || sessionIndex >= 10) {
            setError(R.string.ERR_FTPINVALIDSESSIONNUMBER, null);
            return null;
        }
        expect(41);
        if (hasError()) return null;

        String[] details = arrayVars[sessionIndex].listDetails();
        if (details == null) {
            int[] dims = {1};
            return new ArrayValue(false, 1, dims);
        }
        if (details.length <= 0) {
            int[] dims = {1};
            return new ArrayValue(false, 1, dims);
        }
        int[] dims = {details.length};
        ArrayValue arr = new ArrayValue(false, 1, dims);
        arr.data = details;
        return arr;
    }

    // =======================================================
    // FTP array upload handler
    // =======================================================
    private int ftpUploadStrings() {
        // Uploads a string array for session 1..10. Two strings are parsed, then a variable
        // reference.
        expect(10156);
        bigIndex = toIntChecked(parseComparison()) - 1;
        if (bigIndex < 0 || bigIndex >= 10) {
            setError(R.string.ERR_FTPINVALIDSESSIONNUMBER, null);
            return -4;
        }
        expect(44);
        bigTextG = evalString();
        expect(44);
        bigTextH = evalString();
        expect(44);
        // A fresh accessor is used on each call, unlike the reused bigTokenD, so the task started
        // below keeps its own reference.
        bigTokenE = new VariableAccessor();
        boolean ok = parseVariableRef(bigTokenE, true);
        if (!ok) return -4;
        if (bigTokenE.isConstant()) {
            setError(R.string.ERR_CONSTANTVARIABLE, null);
            return -4;
        }
        // Only a non-null value with type 1005 passes; anything else is reported as a string-array
        // type mismatch.
        boolean isStringArray = (bigTokenE.value != null && bigTokenE.type == 1005);
        if (!isStringArray) {
            setError(R.string.ERR_TYPEMISMATCHEXPECTINGSTRINGARRAY, null);
            return -4;
        }
        if (hasError()) return -4;

        new Thread(new ArrayFetchTask(this)).start();
        return -3;
    }

    /**
     * Parses one string, then a writable non-constant string variable, and starts CookieReadTask.
     * The variable checks match those of the TCP value handlers.
     */
    private int mailSend() {
        expect(10157);
        argText2 = evalString();
        expect(44);
        if (argValue == null) argValue = new VariableAccessor();
        argValue.reset();
        boolean ok = parseVariableRef(argValue, true);
        if (!ok) return -4;
        if (!argValue.isString()) {
            setError(R.string.ERR_TYPEMISMATCH, null);
            return -4;
        }
        if (argValue.isConstant()) {
            setError(R.string.ERR_CONSTANTVARIABLE, null);
            return -4;
        }
        if (argValue.readOnly) {
            setError(R.string.ERR_ARRAYNOTALLOWED, null);
            return -4;
        }
        if (hasError()) return -4;

        new Thread(new CookieReadTask(this)).start();
        return -3;
    }

    /**
     * Parses two strings into argText2 and argName, then a writable string variable, and starts
     * PostFormTask.
     */
    private int mailAttach() {
        expect(10158);
        argText2 = evalString();
        expect(44);
        argName = evalString();
        expect(44);
        if (argValue == null) argValue = new VariableAccessor();
        argValue.reset();
        boolean ok = parseVariableRef(argValue, true);
        if (!ok) return -4;
        if (!argValue.isString()) {
            setError(R.string.ERR_TYPEMISMATCH, null);
            return -4;
        }
        if (argValue.isConstant()) {
            setError(R.string.ERR_CONSTANTVARIABLE, null);
            return -4;
        }
        if (argValue.readOnly) {
            setError(R.string.ERR_ARRAYNOTALLOWED, null);
            return -4;
        }
        if (hasError()) return -4;

        new Thread(new PostFormTask(this)).start();
        return -3;
    }

    /**
     * Switches display mode: sub-token 1022 starts text mode and 10012 sets up the web view. Both
     * clear the pending URL and debugMode2.
     */
    private int browserCommand() {
        expect(10086);
        // An unknown sub-token sets an error but still falls through to the pause and the -3
        // return.
        switch (currentToken) {
            case 1022:
                expect(1022);
                pendingBrowserUrl = null;
                debugMode2 = false;
                startTextMode();
                break;
            case 10012:
                expect(10012);
                pendingBrowserUrl = null;
                debugMode2 = false;
                setupWebView();
                break;
            default:
                setError(R.string.ERR_INVALIDHTMLBROWSERCMD, null);
                break;
        }
        // Applied on every path, including the error path above.
        pauseMillis = 250L;
        return -3;
    }

    /**
     * Loads either an HTML string or a navigation word into the web view.
     */
    private int browserLoadData() {
        // Checked before the keyword token is consumed, so on this error the parser position is
        // unchanged.
        if (!browserMode) {
            setError(R.string.ERR_NOTINBROWSERMODE, null);
            return -4;
        }
        expect(10087);
        String urlStr = evalString();
        if (hasError()) return -2;

        // The comparison ignores case, so "reload" and "Back" also take this branch and are passed
        // to loadUrl exactly as typed.
        if (urlStr.equalsIgnoreCase("RELOAD") || urlStr.equalsIgnoreCase("BACK")) {
            // Navigation command, not HTML data -> use loadUrl
            webView.loadUrl(urlStr);
        } else {
            debugMode2 = false;
            // Any other text is treated as HTML markup; the encoding argument is null.
            webView.loadData(urlStr, "text/html", null);
        }
        return -2;
    }

    /**
     * Loads a local file into the web view, accepting the same navigation words as
     * browserLoadData.
     */
    private int browserLoadFile() {
        if (!browserMode) {
            setError(R.string.ERR_NOTINBROWSERMODE, null);
            return -4;
        }
        expect(10088);
        String filename = evalString();
        if (hasError()) return -2;

        if (filename.equalsIgnoreCase("RELOAD") || filename.equalsIgnoreCase("BACK")) {
            webView.loadUrl(filename);
        } else {
            debugMode2 = false;
            // The name is resolved against the base path. For example, basePath2 "/data", subDir
            // "web" and "a.html" pass "/data/web/a.html" to normalizePath.
            String filePath = FileHelper.normalizePath(basePath2 + "/" + subDir + "/" + filename);
            // A missing file raises file-not-found and returns -4 before the web view is touched.
            if (!FileHelper.isFile2(filePath)) {
                setError(R.string.ERR_FILENOTFOUND, null);
                return -4;
            }
            webView.loadUrl("file://" + filePath);
        }
        return -2;
    }

}
