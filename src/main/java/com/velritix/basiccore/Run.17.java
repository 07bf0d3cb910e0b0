/*
 * Implements the SQL cursor, database table and Bluetooth built-ins of a tokenized script
 * interpreter that runs inside an Android Activity. Each method first consumes its own keyword and
 * argument tokens through expect, parseComparison, parseObjectExpr and evalString, using the
 * static currentToken as lookahead. It then checks the arguments and works on an Android Cursor or
 * a BluetoothConnection. Errors are recorded with setError and tested with hasError instead of
 * being thrown, so once an error is pending a method returns a neutral value: 0, an empty string,
 * null or a status code. Database handles sit in the static slots array and Bluetooth channels in
 * statements, both indexed by a 1-based script number minus one.
 */
package com.velritix.basiccore;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.SensorEventListener;
import android.location.LocationListener;
import android.speech.tts.TextToSpeech;
import android.view.View;
import java.util.Set;

public class Run extends Activity
        implements SensorEventListener, LocationListener, TextToSpeech.OnInitListener, View.OnClickListener {

    /**
     * Database handles indexed 0 to 9. A script number from 1 to 10 is reduced by one before
     * indexing, as sqlTableNames does after its range check.
     */
    static DatabaseWrapper[] slots;
    /**
     * One Bluetooth connection per channel, at index channel minus one. A null entry means the
     * channel is not open. btOpenChannel and btConnectChannel create entries on demand, and
     * btCloseChannel sets them back to null.
     */
    static BluetoothConnection[] statements;
    private static VariableAccessor inputCallback = null;
    private static VariableAccessor outputCallback = null;
    private static VariableAccessor leftTask = null;
    private static String currentName = null;
    private static int lineNumber = 0;
    /**
     * Lookahead token used to detect optional trailing arguments. For example, cursorJoinRow reads
     * a delimiter only when this token is the separator that follows the cursor handle.
     */
    private static int currentToken = 0;

    /**
     * Zero-based channel stored by the btStart*Thread methods before they pass this instance to a
     * background task.
     */
    int btChannelIndex;
    /**
     * Size argument of btStartReceiveThread. It is 16384 unless the script supplies a third
     * argument.
     */
    int bigMaxDigits;
    /**
     * Target string variable for the btStart*Thread methods. It is created once and reset on each
     * call, so every call overwrites the previous target.
     */
    VariableAccessor argVariable;

    /**
     * When false, every Bluetooth built-in here either raises ERR_BTNOTAVAILABLE or returns a
     * fixed fallback such as 0 or "No Bluetooth Adapter".
     */
    private boolean paused3 = false;

    /**
     * Returns 1 when the cursor moved to its first row and 0 otherwise. The other move functions
     * below follow the same pattern.
     */
    private double cursorMoveToFirst() {
        int n2;
        expect(20066);
        expect(40);
        ObjectHandle objHandle = parseObjectExpr(1);
        expect(41);
        // The closing token has already been consumed, so a bad handle still leaves the parser
        // after the call before 0 is returned.
        if (!(objHandle == null || hasError())) {
            if (!DatabaseWrapper.isCursorOpen((Cursor) objHandle.value)) {
                setError(R.string.ERR_SQLCURSORNOTOPEN, null);
                n2 = 0;
            } else {
                n2 = 0;
                // An exception from the cursor is swallowed and gives 0, so the script sees it the
                // same way as a failed move.
                try {
                    n2 = ((Cursor) objHandle.value).moveToFirst() ? 1 : 0;
                } catch (Exception ignored) {
                }
            }
            return n2;
        }
        return 0;
    }

    private double cursorMoveToLast() {
        double n2;
        expect(20067);
        expect(40);
        ObjectHandle objHandle = parseObjectExpr(1);
        expect(41);
        if (objHandle == null || hasError()) {
            return 0.0;
        }
        if (!DatabaseWrapper.isCursorOpen((Cursor) objHandle.value)) {
            setError(R.string.ERR_SQLCURSORNOTOPEN, null);
            n2 = 0.0;
        } else {
            n2 = 0.0;
            try {
                n2 = ((Cursor) objHandle.value).moveToLast() ? 1 : 0;
            } catch (Exception ignored) {
            }
        }
        return n2;
    }

    private double cursorMoveToNext() {
        double n2;
        expect(20068);
        expect(40);
        ObjectHandle objHandle = parseObjectExpr(1);
        expect(41);
        if (objHandle == null || hasError()) {
            return 0.0;
        }
        if (!DatabaseWrapper.isCursorOpen((Cursor) objHandle.value)) {
            setError(R.string.ERR_SQLCURSORNOTOPEN, null);
            n2 = 0.0;
        } else {
            n2 = 0.0;
            try {
                n2 = ((Cursor) objHandle.value).moveToNext() ? 1 : 0;
            } catch (Exception ignored) {
            }
        }
        return n2;
    }

    private double cursorMoveToPrevious() {
        double n2;
        expect(20069);
        expect(40);
        ObjectHandle objHandle = parseObjectExpr(1);
        expect(41);
        if (objHandle == null || hasError()) {
            return 0.0;
        }
        if (!DatabaseWrapper.isCursorOpen((Cursor) objHandle.value)) {
            setError(R.string.ERR_SQLCURSORNOTOPEN, null);
            n2 = 0.0;
        } else {
            n2 = 0.0;
            try {
                n2 = ((Cursor) objHandle.value).moveToPrevious() ? 1 : 0;
            } catch (Exception ignored) {
            }
        }
        return n2;
    }

    /**
     * Cursor.move shifts the position relative to the current row. For example, from row 2, a
     * count of 3 goes to row 5 and -1 goes to row 1. It returns 1 when the target row exists.
     */
    private double cursorMoveTo() {
        double rowNo;
        double n2;
        expect(20065);
        expect(40);
        ObjectHandle objHandle = parseObjectExpr(1);
        expect(44);
        // The row count is read before the handle is checked, so the whole argument list is always
        // consumed.
        rowNo = toIntChecked(parseComparison());
        expect(41);
        if (objHandle == null || hasError()) {
            return 0.0;
        }
        if (!DatabaseWrapper.isCursorOpen((Cursor) objHandle.value)) {
            setError(R.string.ERR_SQLCURSORNOTOPEN, null);
            n2 = 0.0;
        } else {
            n2 = 0.0;
            try {
                n2 = ((Cursor) objHandle.value).move((int) rowNo) ? 1 : 0;
            } catch (Exception ignored) {
            }
        }
        return n2;
    }

    /**
     * Unlike cursorMoveTo, moveToPosition takes an absolute 0-based row. A count of 0 selects the
     * first row wherever the cursor currently is.
     */
    private double cursorMoveToPosition() {
        double rowNo;
        double n2;
        expect(20070);
        expect(40);
        ObjectHandle objHandle = parseObjectExpr(1);
        expect(44);
        rowNo = toIntChecked(parseComparison());
        expect(41);
        if (objHandle == null || hasError()) {
            return 0.0;
        }
        if (!DatabaseWrapper.isCursorOpen((Cursor) objHandle.value)) {
            setError(R.string.ERR_SQLCURSORNOTOPEN, null);
            n2 = 0.0;
        } else {
            n2 = 0.0;
            try {
                n2 = ((Cursor) objHandle.value).moveToPosition((int) rowNo) ? 1 : 0;
            } catch (Exception ignored) {
            }
        }
        return n2;
    }

    /**
     * Looks up the name of a 0-based column. Unlike the move functions, a failing lookup raises
     * ERR_SQLGETDATA with the exception message and returns "".
     */
    private String cursorColumnName() {
        double colNo;
        String string;
        expect(30066);
        expect(40);
        ObjectHandle objHandle = parseObjectExpr(1);
        expect(44);
        colNo = toIntChecked(parseComparison());
        expect(41);
        if (objHandle == null || hasError()) {
            return "";
        }
        if (!DatabaseWrapper.isCursorOpen((Cursor) objHandle.value)) {
            setError(R.string.ERR_SQLCURSORNOTOPEN, null);
            string = "";
        } else {
            try {
                string = ((Cursor) objHandle.value).getColumnName((int) colNo);
            } catch (Exception exception) {
                setError(R.string.ERR_SQLGETDATA, exception.getMessage());
                string = "";
            }
        }
        return string;
    }

    private String cursorGetString() {
        double colNo;
        String string;
        expect(30067);
        expect(40);
        ObjectHandle h2 = parseObjectExpr(1);
        expect(44);
        colNo = toIntChecked(parseComparison());
        expect(41);
        if (h2 == null || hasError()) {
            return "";
        }
        if (!DatabaseWrapper.isCursorOpen((Cursor) h2.value)) {
            setError(R.string.ERR_SQLCURSORNOTOPEN, null);
            string = "";
        } else {
            // A freshly queried cursor sits before the first row. Moving it there first lets a
            // script read values without calling a move function. Any failure here is ignored, and
            // getString then reports the problem.
            try {
                if (((Cursor) h2.value).isBeforeFirst()) {
                    ((Cursor) h2.value).moveToFirst();
                }
            } catch (Exception ignored0) {
            }
            try {
                string = ((Cursor) h2.value).getString((int) colNo);
            } catch (Exception ex) {
                setError(R.string.ERR_SQLGETDATA, ex.getMessage());
                string = "";
            }
        }
        return string;
    }

    private String cursorJoinRow() {
        String string;
        expect(30068);
        expect(40);
        ObjectHandle objHandle = parseObjectExpr(1);
        // The delimiter defaults to ','. Only the first character of an optional string argument
        // is used, so ";x" gives ';' and an empty string keeps ','.
        char c2 = ',';
        if (currentToken == 44) {
            expect(44);
            String a2 = evalString();
            if (a2.length() > 0)
                c2 = a2.charAt(0);
        }
        expect(41);
        if (objHandle == null || hasError()) {
            return "";
        }
        if (!DatabaseWrapper.isCursorOpen((Cursor) objHandle.value)) {
            setError(R.string.ERR_SQLCURSORNOTOPEN, null);
            string = "";
        } else {
            String text;
            try {
                if (((Cursor) objHandle.value).isBeforeFirst()) {
                    ((Cursor) objHandle.value).moveToFirst();
                }
            } catch (Exception ignored0) {
            }
            // If getColumnCount throws, cnt stays 0, the loop does not run and the result is an
            // empty string.
            int cnt = 0;
            try {
                cnt = ((Cursor) objHandle.value).getColumnCount();
            } catch (Exception ignored1) {
            }
            text = "";
            // Every column, null values included, becomes one field, so the joined text always has
            // as many fields as the cursor has columns.
            for (int i2 = 0; i2 < cnt; ++i2) {
                String string2 = null;
                try {
                    string2 = ((Cursor) objHandle.value).getString(i2);
                } catch (Exception ignored2) {
                }
                // A null column value, or one whose read threw, is stored as an empty field.
                if (string2 == null)
                    string2 = "";
                text = DelimitedText.insertField(text, string2, i2, c2);
            }
            string = text;
        }
        return string;
    }

    /**
     * Returns a one-dimensional array of the cursor's column names. A cursor with zero columns
     * raises ERR_SQLNOCOLUMNNAMESFOUND instead of returning an empty array.
     */
    private ArrayValue cursorColumnNames() {
        int n2;
        int n3;
        expect(45011);
        expect(40);
        ObjectHandle h2 = parseObjectExpr(1);
        expect(41);
        if (h2 == null || hasError()) {
            return null;
        }
        if (!DatabaseWrapper.isCursorOpen((Cursor) h2.value)) {
            setError(R.string.ERR_SQLCURSORNOTOPEN, null);
            return null;
        }
        int columnCount = 0;
        try {
            columnCount = ((Cursor) h2.value).getColumnCount();
        } catch (Exception exception) {
        }
        if (columnCount <= 0) {
            setError(R.string.ERR_SQLNOCOLUMNNAMESFOUND, null);
            return null;
        }
        ArrayValue arrayValue = new ArrayValue(false, 1, new int[]{columnCount});
        n2 = 0;
        while (n2 < columnCount) {
            n3 = n2;
            try {
                // A name that cannot be read leaves a null element, so the array length still
                // matches the column count.
                arrayValue.data[n3] = ((Cursor) h2.value).getColumnName(n3);
            } catch (Exception exception) {
                arrayValue.data[n3] = null;
            }
            ++n2;
        }
        return arrayValue;
    }

    private ArrayValue sqlTableNames() {
        int dbId;
        int n3;
        expect(45012);
        expect(40);
        // Database numbers 1 to 10 map to slots 0 to 9. Numbers 0 and 11 give -1 and 10 and are
        // rejected before the closing token is consumed.
        dbId = toIntChecked(parseComparison()) - 1;
        if (dbId < 0 || dbId >= 10) {
            setError(R.string.ERR_INVALIDFILENUMBER, null);
            return null;
        }
        expect(41);
        if (hasError()) {
            return null;
        }
        Cursor cursor = null;
        if (!hasError()) {
            // Lists the names of user tables from SQLite's sqlite_master catalog, where each table
            // appears as a row whose type is 'table'.
            cursor = slots[dbId].rawQuery("" + "SELECT" + " (" + "tbl_name" + ")" + " FROM " + "sqlite_master" + " WHERE " + "type" + "=" + "'table'" + ";");
            if (cursor == null) {
                setError(R.string.ERR_SQLQUERYRAW, slots[dbId].getError());
                return null;
            }
        }
        if (!DatabaseWrapper.isCursorOpen(cursor)) {
            setError(R.string.ERR_SQLCURSORNOTOPEN, null);
            return null;
        }
        // An empty result raises ERR_SQLNOTABLENAMESFOUND, so a caller never receives a
        // zero-length array.
        int n2 = cursor.getCount();
        if (n2 <= 0) {
            setError(R.string.ERR_SQLNOTABLENAMESFOUND, null);
            return null;
        }
        ArrayValue arrayValue = new ArrayValue(false, 1, new int[]{n2});
        // The new cursor starts before the first row, so the first moveToNext lands on row 0. A
        // row that cannot be reached or read leaves a null element, keeping the array length equal
        // to getCount.
        for (int n4 = 0; n4 < n2; ++n4) {
            n3 = n4;
            if (cursor.moveToNext()) {
                try {
                    arrayValue.data[n3] = cursor.getString(0);
                    continue;
                } catch (Exception exception) {
                }
            }
            arrayValue.data[n3] = null;
        }
        return arrayValue;
    }

    /**
     * Returns every column of the current row as strings, moving to the first row only if the
     * cursor has not been positioned yet. The cursor is not advanced afterwards.
     */
    private ArrayValue cursorRowValues() {
        expect(45013);
        expect(40);
        ObjectHandle h2 = parseObjectExpr(1);
        expect(41);
        if (h2 == null || hasError()) {
            return null;
        }
        Cursor cursor = (Cursor) h2.value;
        if (!DatabaseWrapper.isCursorOpen(cursor)) {
            setError(R.string.ERR_SQLCURSORNOTOPEN, null);
            return null;
        }
        int n2 = cursor.getColumnCount();
        if (n2 <= 0) {
            setError(R.string.ERR_SQLNOCOLUMNNAMESFOUND, null);
            return null;
        }
        try {
            if (cursor.isBeforeFirst()) {
                cursor.moveToFirst();
            }
        } catch (Exception exception) {
        }
        ArrayValue arrayValue = new ArrayValue(false, 1, new int[]{n2});
        int n3 = 0;
        while (n3 < n2) {
            int n4 = n3;
            try {
                arrayValue.data[n4] = cursor.getString(n4);
            } catch (Exception exception) {
                arrayValue.data[n4] = null;
            }
            ++n3;
        }
        return arrayValue;
    }

    /**
     * Copies the whole result set into a two-dimensional array sized rows by columns. The cursor
     * is moved to the first row no matter where it was.
     */
    private ArrayValue cursorAllValues() {
        expect(45014);
        expect(40);
        ObjectHandle handle = parseObjectExpr(1);
        expect(41);
        if (handle == null || hasError()) {
            return null;
        }
        Cursor cursor = (Cursor) handle.value;
        if (!DatabaseWrapper.isCursorOpen(cursor)) {
            setError(R.string.ERR_SQLCURSORNOTOPEN, null);
            return null;
        }
        int n3 = cursor.getColumnCount();
        if (n3 <= 0) {
            setError(R.string.ERR_SQLNOCOLUMNNAMESFOUND, null);
            return null;
        }
        int n2 = cursor.getCount();
        if (n2 <= 0) {
            setError(R.string.ERR_SQLNORECORDS, null);
            return null;
        }
        ArrayValue data = new ArrayValue(false, 2, new int[]{n2, n3});
        cursor.moveToFirst();
        int mpos = 0;
        while (mpos < n2) {
            int mrec = 0;
            while (mrec < n3) {
                // Storage is column-major. With 3 rows and 2 columns, row 1, column 1 goes to
                // index 1*3+1 = 4, and row 2, column 0 goes to index 2.
                int sx = mrec * n2 + mpos;  //column major
                try {
                    data.data[sx] = cursor.getString(mrec);
                } catch (Exception exception) {
                    data.data[mrec * n2 + mpos] = null;
                }
                ++mrec;
            }
            // The loop is bounded by getCount and not by the result of moveToNext, so every row
            // slot is visited exactly once.
            cursor.moveToNext();
            ++mpos;
        }
        return data;
    }

    /**
     * The token after the keyword selects disable (1022) or enable (10012). Any other token raises
     * ERR_INVALIDSENSORSCMD. The method returns -2 in every case.
     */
    private static int sensorsCommand() {
        expect(10065);
        switch (currentToken) {
            case 1022: {
                expect(1022);
                BluetoothConnection.setBluetoothEnabled(false);
                break;
            }
            case 10012: {
                expect(10012);
                BluetoothConnection.setBluetoothEnabled(true);
                break;
            }
            default: {
                setError(R.string.ERR_INVALIDSENSORSCMD, null);
                break;
            }
        }
        return -2;
    }

    private ArrayValue bluetoothDevices() {
        BluetoothAdapter btAdapter;
        Set<BluetoothDevice> pairedDevices;
        // paused3 is checked before any token is consumed.
        if (!paused3) {
            setError(R.string.ERR_BTNOTAVAILABLE, null);
            return null;
        }
        char c2 = ',';
        expect(45010);
        expect(40);
        if (currentToken != 41) {
            String string2 = evalString();
            // The optional delimiter must be exactly one character. An empty string or ";;" raises
            // ERR_INVALIDITEMDELIMITER.
            if (string2.length() != 1) {
                setError(R.string.ERR_INVALIDITEMDELIMITER, null);
                return null;
            }
            if (string2.length() > 0)
                c2 = string2.charAt(0);
        }
        expect(41);
        if (hasError()) {
            return null;
        }
        int n2 = 0;
        // A missing default adapter, or a null bonded-device set, raises ERR_BTNOTAVAILABLE.
        if (!((btAdapter = BluetoothAdapter.getDefaultAdapter()) == null)) {
            pairedDevices = btAdapter.getBondedDevices();
        } else
            pairedDevices = null;
        if (pairedDevices == null) {
            setError(R.string.ERR_BTNOTAVAILABLE, null);
            return null;
        }
        // With no paired devices, the method returns a one-element array holding "none" instead of
        // raising an error.
        if (pairedDevices.size() <= 0) {
            ArrayValue noneValue = new ArrayValue(false, 1, new int[]{1});
            noneValue.data[0] = "none";
            return noneValue;
        }
        ArrayValue deviceValue = new ArrayValue(false, 1, new int[]{pairedDevices.size()});
        for (BluetoothDevice bluetoothDevice : pairedDevices) {
            // Each element is the device name, the delimiter and the hardware address, in the
            // iteration order of the bonded set.
            deviceValue.data[n2] = bluetoothDevice.getName() + c2 + bluetoothDevice.getAddress();
            ++n2;
        }
        return deviceValue;
    }

    /**
     * Despite its name, this returns a status number. It returns -4 for an out-of-range channel, 0
     * when paused3 is false, and 6 when the default adapter is missing or disabled. It returns 1
     * when the channel has no connection, and otherwise the connection's getState value.
     */
    private double btAvailableBytes() {
        double n2;
        int n3;
        expect(20071);
        expect(40);
        n3 = toIntChecked(parseComparison()) - 1;
        if (n3 < 0 || n3 >= 10) {
            setError(R.string.ERR_BTINVALIDCHANNEL, null);
            return -4.0;
        }
        expect(41);
        if (hasError()) {
            return 1.0;
        }
        if (!paused3)
            return 0.0;
        BluetoothAdapter localObject;
        boolean bl = (localObject = BluetoothAdapter.getDefaultAdapter()) != null && localObject.isEnabled();
        if (!bl) {
            n2 = 6.0;
        } else if (statements[n3] == null) {
            n2 = 1.0;
        } else {
            n2 = statements[n3].getState();
        }
        return n2;
    }

    /**
     * Returns the read thread's available() count for a connected channel. It returns 0 when the
     * channel is unconnected or empty, or when any step throws, because n4 keeps its initial 0.
     */
    private double btReadValue() {
        double n2;
        int n3;
        double n4 = 0.0;
        expect(20072);
        expect(40);
        n3 = toIntChecked(parseComparison()) - 1;
        if (n3 < 0 || n3 >= 10) {
            setError(R.string.ERR_BTINVALIDCHANNEL, null);
            return 0.0;
        }
        expect(41);
        if (hasError() || !paused3)
            return 0.0;
        try {
            BluetoothConnection bluetoothConnection;
            if (statements[n3] != null) {
                bluetoothConnection = statements[n3];
                n2 = !bluetoothConnection.isConnected() ? 0 : bluetoothConnection.readThread.available();
                n4 = n2;
            }
        } catch (Exception ignored) {
        }
        return n4;
    }

    private String btChannelStatus() {
        int btChannelNo;
        String s2;
        expect(30069);
        expect(40);
        btChannelNo = toIntChecked(parseComparison()) - 1;
        // An out-of-range channel returns "" without consuming the closing token.
        if (btChannelNo < 0 || btChannelNo >= 10) {
            setError(R.string.ERR_BTINVALIDCHANNEL, null);
            s2 = "";
        } else {
            expect(41);
            if (hasError())
                s2 = "";
            else if (!paused3)
                s2 = "No Bluetooth Adapter";
            else if (statements[btChannelNo] == null)
                s2 = "Not Connected";
            else
                s2 = statements[btChannelNo].takeLastError();
        }
        return s2;
    }

    private String btLocalName() {
        int n2;
        String s2;
        expect(30070);
        expect(40);
        n2 = toIntChecked(parseComparison()) - 1;
        // Channel 0 is accepted here, giving -1, and selects the local adapter. For example,
        // channel 0 gives the adapter's own name and channel 1 gives the device name of
        // statements[0]. The range error is ERR_BTINVALIDCHANNEL1 instead of ERR_BTINVALIDCHANNEL.
        if (n2 < -1 || n2 >= 10) {
            setError(R.string.ERR_BTINVALIDCHANNEL1, null);
            s2 = "";
        } else {
            expect(41);
            if (hasError()) {
                return "";
            }
            if (!paused3) {
                s2 = "No Bluetooth Adapter";
            } else if (n2 == -1) {
                // Channel 0 addresses the local adapter itself
                BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                if (bluetoothAdapter == null) {
                    s2 = "";
                } else {
                    s2 = bluetoothAdapter.getName();
                }
            } else {
                if (statements[n2] == null) {
                    s2 = "Not Connected";
                } else {
                    s2 = statements[n2].getDeviceName();
                }
            }
        }
        return s2;
    }

    private String btLocalAddress() {
        int n2;
        String s2;
        expect(30071);
        expect(40);
        n2 = toIntChecked(parseComparison()) - 1;
        // Uses the same channel rule as btLocalName: channel 0 reads the local adapter's address,
        // and channels 1 to 10 read the connected device's address.
        if (n2 < -1 || n2 >= 10) {
            setError(R.string.ERR_BTINVALIDCHANNEL1, null);
            s2 = "";
        } else {
            expect(41);
            if (hasError())
                return "";
            if (!paused3) {
                s2 = "No Bluetooth Adapter";
            } else if (n2 == -1) {
                // Channel 0 addresses the local adapter itself
                BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                if (bluetoothAdapter == null) {
                    s2 = "";
                } else {
                    s2 = bluetoothAdapter.getAddress();
                }
            } else {
                if (statements[n2] == null) {
                    s2 = "Not Connected";
                } else {
                    s2 = statements[n2].getDeviceAddress();
                }
            }
        }
        return s2;
    }

    private int btMakeDiscoverable() {
        if (!paused3) {
            setError(R.string.ERR_BTNOTAVAILABLE, null);
            return -4;
        }
        expect(10066);
        int duration = toIntChecked(parseComparison());
        // Android's DISCOVERABLE_DURATION extra is in seconds, and this accepts 0 to 300
        // inclusive. 301 or a negative value raises ERR_BTBADDISCODURATION.
        if ((duration < 0) || (duration > 300)) {
            setError(R.string.ERR_BTBADDISCODURATION, null);
            return -4;
        }
        if (!hasError()) {
            // Starts the system discoverability request. The user's answer is not observed here,
            // and the method returns -2 as soon as the request is launched.
            Intent discoverableIntent = new Intent("android.bluetooth.adapter.action.REQUEST_DISCOVERABLE");
            discoverableIntent.putExtra("android.bluetooth.adapter.extra.DISCOVERABLE_DURATION", duration);
            startActivity(discoverableIntent);
        }
        return -2;
    }

    private int btOpenChannel() {
        int timeOut;
        int channelIndex;
        if (!paused3) {
            setError(R.string.ERR_BTNOTAVAILABLE, null);
            return -4;
        }
        expect(10067);
        channelIndex = toIntChecked(parseComparison()) - 1;
        if (channelIndex < 0 || channelIndex >= 10) {
            setError(R.string.ERR_BTINVALIDCHANNEL, null);
            return -4;
        }
        if (hasError())
            return -2;
        expect(44);
        String address = evalString();
        // The timeout defaults to 10000 unless a third argument follows the address.
        timeOut = 10000;
        if (currentToken == 44) {
            expect(44);
            timeOut = toIntChecked(parseComparison());
        }
        // The connection object is created only once per channel. A reopened channel reuses it
        // along with any UUID set earlier.
        if (statements[channelIndex] == null) {
            statements[channelIndex] = new BluetoothConnection();
        }
        // The UUID is positional and comes after the timeout, so a script must give a timeout to
        // reach it.
        if (currentToken == 44) {
            expect(44);
            statements[channelIndex].setUuid(evalString());
        }
        if (hasError()) {
            return -2;
        }
        statements[channelIndex].setTimeout(timeOut);
        // A false result from connect raises ERR_BTINVALIDADDRESS and returns -4.
        if (!statements[channelIndex].connect(address)) {
            setError(R.string.ERR_BTINVALIDADDRESS, null);
            return -4;
        }
        return -2;
    }

    /**
     * Same argument shape as btOpenChannel but without an address. It sets up the channel and
     * calls listen, whose outcome is not checked.
     */
    private int btConnectChannel() {
        int n2;
        if (!paused3) {
            setError(R.string.ERR_BTNOTAVAILABLE, null);
            return -4;
        }
        expect(10068);
        n2 = toIntChecked(parseComparison()) - 1;
        if (n2 < 0 || n2 >= 10) {
            setError(R.string.ERR_BTINVALIDCHANNEL, null);
            return -4;
        }
        int timeoutValue = 10000;
        if (currentToken == 44) {
            expect(44);
            timeoutValue = toIntChecked(parseComparison());
        }
        if (hasError()) {
            return -2;
        }
        if (statements[n2] == null) {
            statements[n2] = new BluetoothConnection();
        }
        if (currentToken == 44) {
            expect(44);
            statements[n2].setUuid(evalString());
        }
        if (hasError()) {
            return -2;
        }
        statements[n2].setTimeout(timeoutValue);
        statements[n2].listen();
        return -2;
    }

    private int btCloseChannel() {
        int n2;
        expect(10069);
        n2 = toIntChecked(parseComparison()) - 1;
        if (n2 < 0 || n2 >= 10) {
            setError(R.string.ERR_BTINVALIDCHANNEL, null);
            return -4;
        }
        // Closing an unopened channel does nothing. Clearing the entry makes the next open or
        // connect build a new BluetoothConnection.
        if (!hasError() && statements[n2] != null) {
            statements[n2].disconnect();
            statements[n2] = null;
        }
        return -2;
    }

    /**
     * The target must be a string variable that is neither constant nor readOnly. A readOnly
     * target raises ERR_ARRAYNOTALLOWED. The channel must already hold a connection, or
     * ERR_BTNOTOPEN is raised.
     */
    private int btStartReceiveThread() {
        expect(10167);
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
        if (argVariable == null) {
            argVariable = new VariableAccessor();
        }
        argVariable.reset();
        if (!parseVariableRef(argVariable, true)) {
            return -4;
        }
        if (!argVariable.isString()) {
            setError(R.string.ERR_TYPEMISMATCH, null);
            return -4;
        }
        if (argVariable.isConstant()) {
            setError(R.string.ERR_CONSTANTVARIABLE, null);
            return -4;
        }
        if (argVariable.readOnly) {
            setError(R.string.ERR_ARRAYNOTALLOWED, null);
            return -4;
        }
        // Defaults to 16384 unless a third argument is given.
        bigMaxDigits = 16384;
        if (currentToken == 44) {
            expect(44);
            bigMaxDigits = toIntChecked(parseComparison());
        }
        if (hasError()) {
            return -4;
        }
        // The task receives this instance, after btChannelIndex, argVariable and bigMaxDigits are
        // set. The method returns -3, unlike the -2 of the other statements.
        new Thread(new FetchStringTask(this)).start();
        return -3;
    }

    /**
     * Uses the same channel and target-variable checks as btStartReceiveThread but takes no size
     * argument, and starts a FetchListTask.
     */
    private int btStartSendThread() {
        expect(10168);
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
        if (argVariable == null) {
            argVariable = new VariableAccessor();
        }
        argVariable.reset();
        if (!parseVariableRef(argVariable, true)) {
            return -4;
        }
        if (!argVariable.isString()) {
            setError(R.string.ERR_TYPEMISMATCH, null);
            return -4;
        }
        if (argVariable.isConstant()) {
            setError(R.string.ERR_CONSTANTVARIABLE, null);
            return -4;
        }
        if (argVariable.readOnly) {
            setError(R.string.ERR_ARRAYNOTALLOWED, null);
            return -4;
        }
        if (hasError()) {
            return -4;
        }
        new Thread(new FetchListTask(this)).start();
        return -3;
    }

    /**
     * Uses the same channel and target-variable checks as btStartSendThread, and starts a
     * FetchJsonTask with this instance.
     */
    private int btStartSyncThread() {
        expect(10169);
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
        if (argVariable == null) {
            argVariable = new VariableAccessor();
        }
        argVariable.reset();
        if (!parseVariableRef(argVariable, true)) {
            return -4;
        }
        if (!argVariable.isString()) {
            setError(R.string.ERR_TYPEMISMATCH, null);
            return -4;
        }
        if (argVariable.isConstant()) {
            setError(R.string.ERR_CONSTANTVARIABLE, null);
            return -4;
        }
        if (argVariable.readOnly) {
            setError(R.string.ERR_ARRAYNOTALLOWED, null);
            return -4;
        }
        if (hasError()) {
            return -4;
        }
        new Thread(new FetchJsonTask(this)).start();
        return -3;
    }
}
