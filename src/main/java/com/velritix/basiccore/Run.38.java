/*
 * Hosts a BASIC-style program run as an Android activity. It scans keywords out of program lines
 * into integer token codes, counts statement lines across nested INCLUDE files, and checks names
 * and labels. The scanner's state lives in static fields: programLines, lineIndex and charPos form
 * a cursor that readKeywordCode and charAtSafe both read, and only a keyword match moves charPos.
 * The activity also receives sensor, location, text-to-speech, button and activity-result
 * callbacks, stores their readings in static fields or passes them on to the running program, and
 * usually requests a redraw afterwards. Errors appear in a dialog that cannot be cancelled.
 */
package com.velritix.basiccore;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.res.Resources;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.speech.tts.TextToSpeech;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class Run extends Activity implements SensorEventListener, LocationListener, TextToSpeech.OnInitListener,
        View.OnClickListener {
    private static String basePath;
    static FileHelper[] fileHandles;
    static VariableStore memory = null;
    static VariableAccessor activeCallback = null;
    static String includeDir = null;
    private static String sourcePath = null;
    static Bundle executableExtras = null;
    /**
     * The lines being scanned; together with lineIndex and charPos it is the cursor that
     * readKeywordCode reads and advances and that charAtSafe indexes into.
     */
    private static ProgramLine[] programLines = null;
    private static int lineIndex = 0;
    private static int charPos = 0;
    static boolean debugMode = false;
    static CountDownTimer delayTimer = null;
    static boolean busyFlag = false;
    static boolean isRunning = false;
    private static VariableAccessor leftTask = null;
    private static float[] accelValues = new float[3];
    private static float[] gyroValues = new float[3];
    private static float accelX = 0.0f;
    private static float[] accelValues2 = new float[3];
    private static float[] orientationValues = new float[3];
    private static float azimuth = 0.0f;
    private static float pitch = 0.0f;
    private static float azimuth2 = 0.0f;
    private static boolean gpsActive = false;
    private static Location lastLocation = null;
    /**
     * Set only by the location callbacks below: 2, 3 or 4 from provider status, and 4 whenever a
     * new fix arrives.
     */
    private static int gpsState = 0;
    private static TextToSpeech speechEngine = null;
    static Resources resources = null;
    static String dialogMessage2 = null;
    static EditText inputField = null;
    static ArrayRef editAction = null;
    static ArrayRef exitAction = null;
    private static boolean cameraLaunched = false;
    /**
     * Current INCLUDE nesting level in countStatements, capped at 50.
     */
    private static int includeDepth = 0;
    static String foundFile = null;
    /**
     * Resource id used as the title of every error dialog.
     */
    private static int defaultErrorCode = R.string.runtime_error;
    private boolean paused3 = false;
    private BroadcastReceiver batteryReceiver = null;
    int pendingCount = 0;
    private BroadcastReceiver receiver = null;

    // Matches keywords beginning with 'U' at the current scan position and returns
    // their token code, advancing the position; 999 when nothing matches.
    private static int readKeywordCode() {
        String str = programLines[lineIndex].text;
        // UNTIL, UPPER$ and UTF8TOSTRING$ are matched as bare prefixes with no check on the
        // character that follows, so a longer word that starts with one of them still yields that
        // word's code.
        if (str.regionMatches(true, charPos, "UNTIL", 0, "UNTIL".length())) {
            charPos += "UNTIL".length();
            return 1024;
        } else if (str.regionMatches(true, charPos, "UPPER$", 0, "UPPER$".length())) {
            charPos += "UPPER$".length();
            return 30009;
        } else if (!str.regionMatches(true, charPos, "UNZIP", 0, "UNZIP".length()) || isIdentifierChar3(charAtSafe(charPos + 5))) {
            if (str.regionMatches(true, charPos, "UTF8TOSTRING$", 0, "UTF8TOSTRING$".length())) {
                charPos += "UTF8TOSTRING$".length();
                return 30102;
            } else if (str.regionMatches(true, charPos, "USB", 0, 3)) {
                if (str.regionMatches(true, charPos, "USBGETDEVICES$", 0, "USBGETDEVICES$".length())) {
                    charPos += "USBGETDEVICES$".length();
                    return 45016;
                } else if (str.regionMatches(true, charPos, "USBGETFIRSTDEVICE$", 0, "USBGETFIRSTDEVICE$".length())) {
                    charPos += "USBGETFIRSTDEVICE$".length();
                    return 30091;
                } else if (str.regionMatches(true, charPos, "USBGETDRIVERNAME$", 0, "USBGETDRIVERNAME$".length())) {
                    charPos += "USBGETDRIVERNAME$".length();
                    return 30092;
                } else if (str.regionMatches(true, charPos, "USBGETVENDORID", 0, "USBGETVENDORID".length()) && !isIdentifierChar3(charAtSafe(charPos + 14))) {
                    charPos += "USBGETVENDORID".length();
                    return 20115;
                } else if (str.regionMatches(true, charPos, "USBGETPRODUCTID", 0, "USBGETPRODUCTID".length()) && !isIdentifierChar3(charAtSafe(charPos + 15))) {
                    charPos += "USBGETPRODUCTID".length();
                    return 20116;
                } else if (str.regionMatches(true, charPos, "USBOPEN", 0, "USBOPEN".length()) && !isIdentifierChar3(charAtSafe(charPos + 7))) {
                    charPos += "USBOPEN".length();
                    return 10159;
                } else if (str.regionMatches(true, charPos, "USBCLOSE", 0, "USBCLOSE".length()) && !isIdentifierChar3(charAtSafe(charPos + 8))) {
                    charPos += "USBCLOSE".length();
                    return 10160;
                } else if (str.regionMatches(true, charPos, "USBGETSTATE", 0, "USBGETSTATE".length()) && !isIdentifierChar3(charAtSafe(charPos + 11))) {
                    charPos += "USBGETSTATE".length();
                    return 20117;
                } else if (str.regionMatches(true, charPos, "USBGETSIZE", 0, "USBGETSIZE".length()) && !isIdentifierChar3(charAtSafe(charPos + 10))) {
                    charPos += "USBGETSIZE".length();
                    return 20118;
                } else if (str.regionMatches(true, charPos, "USBGETERROR$", 0, "USBGETERROR$".length())) {
                    charPos += "USBGETERROR$".length();
                    return 30093;
                } else if (str.regionMatches(true, charPos, "USBREAD", 0, "USBREAD".length()) && !isIdentifierChar3(charAtSafe(charPos + 7))) {
                    charPos += "USBREAD".length();
                    return 10161;
                } else if (str.regionMatches(true, charPos, "USBREADLN", 0, "USBREADLN".length()) && !isIdentifierChar3(charAtSafe(charPos + 9))) {
                    charPos += "USBREADLN".length();
                    return 10162;
                } else if (str.regionMatches(true, charPos, "USBREADUTF", 0, "USBREADUTF".length()) && !isIdentifierChar3(charAtSafe(charPos + 10))) {
                    charPos += "USBREADUTF".length();
                    return 10163;
                } else if (str.regionMatches(true, charPos, "USBWRITE", 0, "USBWRITE".length()) && !isIdentifierChar3(charAtSafe(charPos + 8))) {
                    charPos += "USBWRITE".length();
                    return 10164;
                } else if (str.regionMatches(true, charPos, "USBWRITELN", 0, "USBWRITELN".length()) && !isIdentifierChar3(charAtSafe(charPos + 10))) {
                    charPos += "USBWRITELN".length();
                    return 10165;
                } else if (str.regionMatches(true, charPos, "USBWRITEUTF", 0, "USBWRITEUTF".length()) && !isIdentifierChar3(charAtSafe(charPos + 11))) {
                    charPos += "USBWRITEUTF".length();
                    return 10166;
                } else if (str.regionMatches(true, charPos, "USBGETCD", 0, "USBGETCD".length()) && !isIdentifierChar3(charAtSafe(charPos + 8))) {
                    charPos += "USBGETCD".length();
                    return 20137;
                } else if (str.regionMatches(true, charPos, "USBGETCTS", 0, "USBGETCTS".length()) && !isIdentifierChar3(charAtSafe(charPos + 9))) {
                    charPos += "USBGETCTS".length();
                    return 20138;
                } else if (str.regionMatches(true, charPos, "USBGETDSR", 0, "USBGETDSR".length()) && !isIdentifierChar3(charAtSafe(charPos + 9))) {
                    charPos += "USBGETDSR".length();
                    return 20139;
                } else if (str.regionMatches(true, charPos, "USBGETDTR", 0, "USBGETDTR".length()) && !isIdentifierChar3(charAtSafe(charPos + 9))) {
                    charPos += "USBGETDTR".length();
                    return 20140;
                } else if (str.regionMatches(true, charPos, "USBGETRI", 0, "USBGETRI".length()) && !isIdentifierChar3(charAtSafe(charPos + 8))) {
                    charPos += "USBGETRI".length();
                    return 20141;
                } else if (str.regionMatches(true, charPos, "USBGETRTS", 0, "USBGETRTS".length()) && !isIdentifierChar3(charAtSafe(charPos + 9))) {
                    charPos += "USBGETRTS".length();
                    return 20142;
                } else if (str.regionMatches(true, charPos, "USBSETDTR", 0, "USBSETDTR".length()) && !isIdentifierChar3(charAtSafe(charPos + 9))) {
                    charPos += "USBSETDTR".length();
                    return 10178;
                } else if (!str.regionMatches(true, charPos, "USBSETRTS", 0, "USBSETRTS".length()) || isIdentifierChar3(charAtSafe(charPos + 9))) {
                    return 999;
                } else {
                    charPos += "USBSETRTS".length();
                    return 10179;
                }
            } else {
                return 999;
            }
        } else {
            charPos += "UNZIP".length();
            return 10049;
        }
    }

    /**
     * Maps six specific codes to fixed numbers and every other code to 0. For example, 1005 gives
     * 6.0 and 1009 gives 7.0.
     */
    private static double codeToValue(int code) {
        switch (code) {
            case 1002:
                return 5.0d;
            case 1003:
                return 1.0d;
            case 1004:
                return 2.0d;
            case 1005:
                return 6.0d;
            case 1009:
                return 7.0d;
            case 1010:
                return 8.0d;
            default:
                return 0.0d;
        }
    }

    // Counts the program's statement lines, following INCLUDE files recursively; 0 on any error.
    private int countStatements(String fileName) {
        int consumed = 0;
        try {
            File f = new File(fileName);
            if (f.isFile()) {
                BufferedReader reader = new BufferedReader(new FileReader(f), 8192);
                int result;
                while (true) {
                    String s = reader.readLine();
                    if (s == null) {
                        break;
                    }
                    // Lines that are empty after normalizeLine, that start with an apostrophe, or
                    // that start with REM are skipped and not counted.
                    String s2 = normalizeLine(s);
                    if (s2.length() > 0 && s2.charAt(0) != '\'' && !isRemAt(s2, 0)) {
                        // Any line that does not begin with the word INCLUDE counts as one
                        // statement. An INCLUDE line adds the whole count of the named file
                        // instead.
                        if (!s2.regionMatches(true, 0, "INCLUDE", 0, "INCLUDE".length()) || isIdentifierChar3(s2.charAt("INCLUDE".length()))) {
                            consumed++;
                        } else {
                            String dir;
                            // Relative include names are resolved against the directory of
                            // includeDir when it is set, otherwise against the directory of the
                            // main source file.
                            if (includeDir == null) {
                                dir = FileHelper.getParent(sourcePath);
                            } else {
                                dir = FileHelper.getParent(includeDir);
                            }
                            // The file name is field 1 of the line split on double quotes.
                            String fname = DelimitedText.getField(s2, 1, '\"');
                            String path;
                            // If the name is not a file in that directory, basePath is used
                            // instead, even when nothing exists there. A missing file then counts
                            // 0 and is reported as an invalid include.
                            if (FileHelper.isFile2(dir + "/" + fname)) {
                                path = dir + "/" + fname;
                            } else {
                                path = basePath + "/" + fname;
                            }
                            includeDepth++;
                            // The depth check runs before the recursive call, so at most 50 nested
                            // levels are opened before the error is raised.
                            if (includeDepth > 50) {
                                setError(R.string.error_too_many_includes, s2);
                                reader.close();
                                return 0;
                            } else {
                                result = countStatements(path);
                                includeDepth--;
                                // Because 0 is also this method's failure result, an included file
                                // with no countable lines is reported as invalid, just like an
                                // unreadable one.
                                if (result == 0) {
                                    setError(R.string.error_invalid_include_file, s2);
                                    reader.close();
                                    return 0;
                                }
                                consumed += result;
                            }
                        }
                    }
                }
                reader.close();
                return consumed;
            }
        } catch (IOException e) {
            // Only IOException is caught here; the error text is set and the method falls through
            // to return 0.
            setError(R.string.error_reading_program, null);
        }
        return 0;
    }

    /**
     * Creates a fresh array value with both constructor flags false and stores it in memory
     * under id, so memory must already be set. Any earlier entry for that id is handled by
     * assignEntry.
     */
    private static ArrayValue lookupToken(int id) {
        ArrayValue var = new ArrayValue(false, false);
        memory.assignEntry(id, var);
        return var;
    }

    /**
     * Accepts 1 to 31 characters; the first must pass isIdentifierChar2 and the rest
     * isIdentifierChar3. A 32-character name is rejected even when every character qualifies.
     */
    private static boolean isValidName(String token) {
        int len = token.length();
        if (len <= 0 || len > 31 || !isIdentifierChar2(token.charAt(0))) {
            return false;
        }
        for (int i = 1; i < len; i++) {
            if (!isIdentifierChar3(token.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    private static boolean isStringCode(int code) {
        // The 30000 to 39999 band covers the string-returning keywords above. UPPER$ yields 30009
        // and UTF8TOSTRING$ yields 30102, and both fall inside it.
        return code == 1002 || code == 34 || code == 1005 || code == 1007 || (code >= 30000 && code <= 39999);
    }

    /**
     * True only for text that opens with an identifier followed directly by a colon. For example,
     * "x:" and "loop:" pass, while "loop" fails because its end is reached without a colon, and "a
     * b:" fails at the space.
     */
    private static boolean isLabel(String s) {
        int len = s.length();
        // A line starting with REM is excluded even if a colon follows, so remarks are never taken
        // as labels.
        if (len < 2 || isRemAt(s, 0) || !isIdentifierChar2(s.charAt(0))) {
            return false;
        }
        for (int i = 1; i < len; i++) {
            if (!isIdentifierChar3(s.charAt(i))) {
                if (s.charAt(i) == ':') {
                    return true;
                }
                return false;
            }
        }
        return false;
    }

    private void showErrorDialog(String message) {
        AlertDialog.Builder dlgAlert = new AlertDialog.Builder(this);
        dlgAlert.setCancelable(false);
        dlgAlert.setTitle(resources.getString(defaultErrorCode));
        dlgAlert.setMessage(message);
        // Edit is offered only when no executable extras were supplied and a source file is known
        // through foundFile or includeDir; Exit is always present.
        if (executableExtras == null && (foundFile != null || includeDir != null)) {
            dlgAlert.setPositiveButton(resources.getString(R.string.edit), new QuitDialogYesListener(this));
        }
        dlgAlert.setNegativeButton(resources.getString(R.string.exit), new QuitDialogNoListener(this));
        AlertDialog alert = dlgAlert.create();
        if (alert != null) {
            alert.show();
        }
    }

    private static boolean isDeviceCode(int code) {
        return code >= 50000 && code <= 59999;
    }

    // Character of the current program line at the given position, or a placeholder when out of range.
    private static char charAtSafe(int position) {
        char ch;
        try {
            ch = programLines[lineIndex].text.charAt(position);
        } catch (Exception e) {
            // Any exception is caught, including a null programLines or an out-of-range lineIndex
            // as well as a position past the end of the line.
            ch = '\u2711';
        }
        return ch;
    }

    private void showErrorResource(int code) {
        showErrorDialog(new String(resources.getString(code)));
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // The sensor type values are the Android Sensor TYPE constants: 1 accelerometer, 2
        // magnetic field, 3 orientation, 4 gyroscope, 5 light, 6 pressure, 7 temperature, 8
        // proximity, and 13 ambient temperature. Each reading lands in the field chosen by this
        // switch regardless of the field's name.
        synchronized (this) {
            switch (event.sensor.getType()) {
                case 1:
                    for (int i = 0; i < 3; i++) {
                        accelValues[i] = event.values[i];
                    }
                    break;
                case 2:
                    for (int i = 0; i < 3; i++) {
                        accelValues2[i] = event.values[i];
                    }
                    break;
                case 3:
                    for (int i = 0; i < 3; i++) {
                        orientationValues[i] = event.values[i];
                    }
                    break;
                case 4:
                    for (int i = 0; i < 3; i++) {
                        gyroValues[i] = event.values[i];
                    }
                    break;
                // Single-value sensors keep only values[0]; three-axis types copy exactly three
                // values into arrays that are allocated once.
                case 5:
                    accelX = event.values[0];
                    break;
                case 6:
                    azimuth = event.values[0];
                    break;
                case 7:
                case 13:
                    azimuth2 = event.values[0];
                    break;
                case 8:
                    pitch = event.values[0];
                    break;
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onLocationChanged(Location location) {
        lastLocation = location;
        gpsState = 4;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        // Status values 0, 1 and 2 are the LocationProvider constants for out of service,
        // temporarily unavailable and available; any other value leaves gpsState unchanged.
        switch (status) {
            case 0:
                gpsState = 2;
                break;
            case 1:
                gpsState = 3;
                break;
            case 2:
                gpsState = 4;
                break;
        }
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onInit(int status) {
        // The text-to-speech initialisation status is stored in pendingCount, an instance field, unlike
        // the static sensor state.
        this.pendingCount = status;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
            case 42420002:
                // Minus one and zero are Activity.RESULT_OK and RESULT_CANCELED.
                // fulfillPendingText returns true only when its values were accepted, and only
                // then is a redraw requested.
                if (resultCode == -1) {
                    if (fulfillPendingText(intent.getStringExtra("SCAN_RESULT_FORMAT"), intent.getStringExtra("SCAN_RESULT"))) {
                        schedulePost();
                        return;
                    }
                    return;
                } else if (resultCode == 0) {
                    if (fulfillPendingText("CANCELED", "")) {
                        schedulePost();
                        return;
                    }
                    return;
                } else {
                    if (fulfillPendingText("TOKEN_NOT_FOUND", "")) {
                        schedulePost();
                        return;
                    }
                    return;
                }
            case 42420003:
            case 42420004:
                // A redraw happens only if cameraLaunched was set, and the flag is cleared first
                // so a repeated result does nothing.
                if (cameraLaunched) {
                    cameraLaunched = false;
                    schedulePost();
                    return;
                }
                return;
            case 42420005:
            case 42420006:
                schedulePost();
                return;
            case 42420007:
                // On success, the first entry of the speech recognizer's result list is passed on.
                // Otherwise, including when intent is null, an empty string is passed, so the
                // program's callback always runs once.
                if (resultCode == -1 && intent != null) {
                    runStringCallbackTwo((String) intent.getStringArrayListExtra("android.speech.extra.RESULTS").get(0));
                } else {
                    runStringCallbackTwo("");
                }
                schedulePost();
                return;
            default:
                return;
        }
    }

    @Override
    protected void onDestroy() {
        if (inputField != null) {
            // The input text is kept in a static field before the activity is torn down, so it
            // survives for later use.
            dialogMessage2 = inputField.getText().toString();
        }
        releaseWakeLocks();
        super.onDestroy();
        // Each receiver is unregistered only if it was registered and is then cleared, so the
        // teardown can run again without error.
        if (this.batteryReceiver != null) {
            unregisterReceiver(this.batteryReceiver);
            this.batteryReceiver = null;
        }
        if (this.receiver != null) {
            unregisterReceiver(this.receiver);
            this.receiver = null;
        }
        if (speechEngine != null) {
            // Speech is stopped before shutdown, and the engine reference is cleared so a later
            // start creates a new one.
            speechEngine.stop();
            speechEngine.shutdown();
            speechEngine = null;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    @Override
    public void onClick(View v) {
        // Buttons pbWait0 to pbWait9 send their index as a double along with their label; for
        // example, pbWait3 calls dispatchValue(3.0, label). Any other view is ignored.
        if (v != null) {
            if (v.getId() == R.id.pbWait0) {
                dispatchValue(0.0d, ((Button) v).getText().toString());
            } else if (v.getId() == R.id.pbWait1) {
                dispatchValue(1.0d, ((Button) v).getText().toString());
            } else if (v.getId() == R.id.pbWait2) {
                dispatchValue(2.0d, ((Button) v).getText().toString());
            } else if (v.getId() == R.id.pbWait3) {
                dispatchValue(3.0d, ((Button) v).getText().toString());
            } else if (v.getId() == R.id.pbWait4) {
                dispatchValue(4.0d, ((Button) v).getText().toString());
            } else if (v.getId() == R.id.pbWait5) {
                dispatchValue(5.0d, ((Button) v).getText().toString());
            } else if (v.getId() == R.id.pbWait6) {
                dispatchValue(6.0d, ((Button) v).getText().toString());
            } else if (v.getId() == R.id.pbWait7) {
                dispatchValue(7.0d, ((Button) v).getText().toString());
            } else if (v.getId() == R.id.pbWait8) {
                dispatchValue(8.0d, ((Button) v).getText().toString());
            } else if (v.getId() == R.id.pbWait9) {
                dispatchValue(9.0d, ((Button) v).getText().toString());
            }
        }
    }
}
