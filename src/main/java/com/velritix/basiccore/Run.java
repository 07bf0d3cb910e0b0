/*
 * Hosts an interpreter for BASIC-style programs and ties it to the Android activity lifecycle.
 * onCreate works out the storage folders from settings and from an optional executable bundle, and
 * finds the source file named in the launch intent. It then does one of two things: it compiles
 * that file to an iCode file and reports the result, or it builds the text, graphics or browser
 * display, gets sensors, location and speech ready, and resumes a program that is already running.
 * Program state is kept in static fields, so it outlives a recreated activity. runLoop steps
 * through statements, and stopProgram tears that state down exactly once. Lifecycle callbacks and
 * key presses hand program events to mainHandler as posted runnables.
 */
package com.velritix.basiccore;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.text.InputType;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import com.velritix.basiccore.engine.Engine;
import com.velritix.basiccore.engine.TilesetManager;
import com.velritix.basiccore.actors.Actor;
import java.util.List;
import java.util.Random;

public class Run extends Activity
        implements SensorEventListener, LocationListener,
        TextToSpeech.OnInitListener, View.OnClickListener {

    /**
     * Reseeded from the current time each time onCreate takes the run path.
     */
    public static Random random;
    /**
     * Both locks are created in onCreate but not acquired there: the full lock keeps the screen on
     * and the partial lock keeps only the CPU awake. stopProgram releases them through
     * releaseWakeLocks.
     */
    private static PowerManager.WakeLock cpuWakeLock;
    private static PowerManager.WakeLock cpuWakeLock2;

    private static SensorManager sensorManager;
    private static List sensorList;
    /**
     * Set to the activity in onCreate, so static code can reach it; it is replaced each time the
     * activity is recreated.
     */
    static Context context;

    static MailSession canvasHolder;
    static VariableAccessor currentVariable;

    private static String storageRoot;
    private static String baseDir;
    private static String basePath;
    private static String codeDir;
    private static String sourceText;
    static FileHelper[] fileHandles;
    static DatabaseWrapper[] slots;
    static MediaPlayer[] mediaPlayers;
    static BluetoothConnection[] statements;
    static SocketConnection[] labels;
    static FtpClient[] arrayVars;
    static UsbSerialPort[] streams;
    private static long fixedScale = 1000000;
    /**
     * Holds the package versionName, or "?" when the package lookup fails.
     */
    private static String currentName = null;
    private static int lineNumber = 0;
    private static int callDepth = 0;
    /**
     * When above zero, runLoop leaves errors and end-of-program handling to the caller instead of
     * reporting and stopping, and a -3 statement result becomes ERR_NOTALLOWEDINFUNCTION.
     */
    private static int blockDepth = 0;
    static Variable returnValue = null;
    /**
     * Created fresh for a compile; stopProgram empties its tables and sets it to null. Key, pause
     * and resume handlers test it for null before posting program events.
     */
    static VariableStore memory = null;
    static VariableAccessor activeCallback = null;
    static String basePath2 = "";
    static String subDir = "";
    static String includeDir = null;
    private static String sourcePath = null;
    private static String compiledPath = null;
    /**
     * Non-null when the launch intent carries an executable bundle. That changes the storage
     * paths, makes Back confirm exit instead of opening the menu, and lets the Menu key fall
     * through to the system.
     */
    static Bundle executableExtras = null;
    /**
     * Cleared by stopProgram. runLoop runs only while lineIndex is below lineCount.
     */
    private static ProgramLine[] programLines = null;
    private static int lineCount = 0;
    private static int lineIndex = 0;
    private static int charPos = 0;
    private static int currentToken = 0;
    static int errorCode = 0;
    /**
     * Reset to -1 together with errorCode 0 before a compile, which marks the state as having no
     * error.
     */
    static int errorColumn = -1;
    static String errorMessage = null;
    private static String outputText = null;
    /**
     * Value 5 makes onCreate show the text screen. Value 3, with no currentTask, makes any
     * non-Back, non-Menu key return to the text screen.
     */
    private static int screenMode = 0;
    private static int orientation = 0;
    private static boolean autoSave = true;
    static ScrollView outputScroll = null;
    private static TextView outputView = null;
    static VariableAccessor buttonLabels = null;
    static VariableAccessor currentTask = null;
    private static int cursorRow = -1;
    private static int colorIndex = -1;
    private static boolean forceSignFlag = false;
    private static boolean autoScroll = true;
    private static boolean autoRefresh = true;
    /**
     * runLoop returns at once while this is false; stopProgram clears it.
     */
    static boolean running = false;
    /**
     * When set, onCreate stops any earlier program and later calls resetState instead of resuming.
     */
    private static boolean paused2 = false;
    private static boolean dirtyFlag = false;
    private static int delayCounter = 0;
    /**
     * While true, onKeyDown turns the next key that yields a character into a one-character string
     * for activeCallback, then clears this flag.
     */
    static boolean debugMode = false;
    /**
     * runLoop compares the clock with this and yields to the UI once it has passed.
     */
    private static long nextStatusTime = 0;
    /**
     * stopProgram resets this to 0; runLoop sets it to 25 when it yields a time slice.
     */
    static long pauseMillis = 0;
    static CountDownTimer delayTimer = null;
    static boolean busyFlag = false;
    static boolean isRunning = false;
    private static VariableAccessor inputCallback = null;
    private static VariableAccessor outputCallback = null;
    private static VariableAccessor leftTask = null;
    private static VariableAccessor loadCallback = null;
    static float fontSize = 18;
    static Typeface typeface = Typeface.DEFAULT;
    static int fontStyle = Typeface.BOLD_ITALIC;
    private static final int colorWhite = Color.argb(0xFF, 0xFF, 0xFF, 0xFF);
    private static final int colorGray = Color.argb(0xFF, 0xB4, 0xB4, 0xB4);
    static int textColor = colorWhite;
    private static int backColor = colorGray;
    /**
     * Together with browserMode, picks the display onCreate builds: graphics first, then browser,
     * otherwise text unless the engine is running.
     */
    static boolean fullScreen = false;
    private static GraphicsView canvasView = null;
    static boolean browserMode = false;
    private static BasicWebView webView = null;
    private static BasicWebViewClient graphics = null;
    private static WebChromeClientImpl canvas = null;
    private static boolean engineRunning = false;
    /**
     * Loaded from the vibrate-on-touch setting in onCreate.
     */
    private static boolean elseFlag = false;
    /**
     * Loaded from the auto-initialise-variables setting in onCreate.
     */
    private static boolean allowNewVariables = true;
    /**
     * While true, onPause and onResume leave sensors and GPS alone, so they keep running in the
     * background.
     */
    private static boolean paused = false;
    private static Vibrator vibrator = null;
    private static boolean sensorsActive = false;
    private static boolean locationReady = false;
    private static float[] accelValues = new float[3];
    private static float[] gyroValues = new float[3];
    private static float accelX = 0f;
    private static float[] accelValues2 = new float[3];
    private static float[] orientationValues = new float[3];
    private static float azimuth = 0f;
    private static float pitch = 0f;
    private static float azimuth2 = 0f;
    private static LocationManager locationManager = null;
    private static boolean gpsEnabled = false;
    private static boolean gpsActive = false;
    private static Location lastLocation = null;
    private static int gpsState = 0;
    private static TextToSpeech speechEngine = null;
    static Resources resources = null;
    static int batteryLevel = 0;
    static int batteryPlugged = 0;
    static int batteryMax = 100;
    static int batteryTemp = 0;
    static int batteryStatus = 0;
    private static String dialogTitle = null;
    static String dialogMessage = null;
    static boolean dialogCancelable = false;
    static String dialogMessage2 = null;
    static EditText inputField = null;
    /**
     * Items of the menu list built by dialog 4.
     */
    private static String[] menuItems = {"Edit", "Restart", "Exit"};
    /**
     * Once set, later stopProgram calls return straight away, so the teardown runs at most once.
     */
    static boolean exitRequested = false;
    private static boolean breakFlag = false;
    private static VariableAccessor lastVar = null;
    private final static float logScale = (float) Math.log10(4444.4443359375);
    /**
     * Program event handlers: exitAction is posted on pause, listenerSlot3 on resume, irq2Handler
     * on Back and irq1Handler on other keys. Each is posted only while memory exists and the
     * program runs, and stopProgram clears all of them.
     */
    static ArrayRef editAction = null;
    static ArrayRef exitAction = null;
    static ArrayRef listenerSlot3 = null;
    static ArrayRef irq1Handler = null;
    static ArrayRef irq2Handler = null;
    static String pendingBrowserUrl = null;
    static boolean debugMode2 = false;
    private static VariableAccessor browserVarOne = null;
    private static VariableAccessor browserVarTwo = null;
    private static VariableAccessor pendingValue = null;
    private static VariableAccessor assignTarget = null;
    private static VariableAccessor barcodeVarTwo = null;
    private static boolean cameraLaunched = false;
    private static boolean breakFlag2 = false;
    private static int includeDepth = 0;
    private static String foundLine = "";
    static String foundFile = null;
    static int counter = 0;
    /**
     * Switched to compile_error when writing the iCode file fails.
     */
    private static int defaultErrorCode = R.string.runtime_error;

    String bodyText, fileName, bigTextB, commandText, argText, argText2, argName, bigTextC, bigTextD, bigTextE, bigTextF, bigTextG, bigTextH, bigTextI, bigTextJ;
    ArrayValue arrayData;
    int btChannelIndex, bigMaxDigits, argCount, argOffset, bigScale, bigOffset, bigCount, bigIndex, bigLength, bigSlot, portIndex, sockIndex, sockCount, errorLine, fileCount, pollCount, pendingCount2;
    char bigSign;
    VariableAccessor bigTokenD, firstVar, argVariable, endVar, bigTokenE, argValue, currentValue;
    boolean flagSet;
    PendingIntent pendingIntent;
    String dataSource;
    /**
     * True only when the SDK level is at least 7 and a default Bluetooth adapter exists.
     */
    private boolean paused3 = false;
    private BroadcastReceiver batteryReceiver = null;
    private String btPayload, pollName;

    int pendingCount = 0;

    final Handler uiHandler = new Handler();
    final Runnable postRunnable = new ScrollToEndTask(this);
    /**
     * USB permission receiver, registered only on SDK 12 and above.
     */
    private BroadcastReceiver receiver = null;
    private long nextLineNumber = 1;
    private Engine engine;
    /**
     * Event runnables are queued here so they run after the current lifecycle or key callback has
     * returned.
     */
    final Handler mainHandler = new Handler();
    private final Actor dataListener = new RunEventHandler(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Static copies of the context and resources let non-activity code reach them; they are
        // refreshed on every recreate.
        context = this;
        resources = getResources();

        elseFlag = Settings.isVibrateOnTouch(context);
        allowNewVariables = Settings.isAutoInitVariables(context);

        // Neither lock is acquired here; both carry ON_AFTER_RELEASE, which pokes the screen when
        // they are released.
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        cpuWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "DoNotDimScreen");
        cpuWakeLock2 = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "DoNotDimScreen");

        paused = false;

        // The battery fields are reset before registering, because ACTION_BATTERY_CHANGED is a
        // sticky broadcast and the receiver gets the current state as soon as it is registered.
        batteryLevel = 0;
        batteryPlugged = 0;
        batteryMax = 100;
        batteryTemp = 0;
        batteryStatus = 0;
        batteryReceiver = new BatteryReceiver(this);
        IntentFilter batteryFilter =
                new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        registerReceiver(batteryReceiver, batteryFilter);

        // The PendingIntent broadcasts the USB permission action that the receiver registered just
        // below listens for.
        if (Build.VERSION.SDK_INT >= 12) {
            receiver = new UsbPermissionReceiver(this);
            Intent intent2 = new Intent("com.velritix.basiccore.USB_SERIAL_PERMISSION");
            pendingIntent = PendingIntent.getBroadcast(this, 0, intent2, 0);
            IntentFilter filter = new IntentFilter("com.velritix.basiccore.USB_SERIAL_PERMISSION");
            registerReceiver(receiver, filter);
        }

        PackageManager pm2 = getPackageManager();
        String packName = getPackageName();
        try {
            PackageInfo pi = pm2.getPackageInfo(packName, 0);
            currentName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            currentName = "?";
        }

        // requestWindowFeature must come before any content view is set, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Makes the hardware volume keys control the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        Intent launchIntent = getIntent();

        // Default layout: a fixed folder under the storage root, with Data and Include subfolders;
        // an executable bundle can override each part below.
        storageRoot = Settings.getStorageDir(context);
        baseDir = storageRoot + "/Velritix.Basic";
        sourceText = baseDir + "/Data";
        basePath = baseDir + "/Include";

        // For example, with use_internal_storage set and base_dir_name "app", baseDir becomes
        // filesDir/app. With no data_dir_name, the data folder is baseDir itself.
        if ((executableExtras = launchIntent.getBundleExtra("com.velritix.basic.EXECUTABLE")) != null) {

            if (executableExtras.getBoolean("use_internal_storage")) {
                storageRoot = getFilesDir().getAbsolutePath();
            }

            String folderName = executableExtras.getString("base_dir_name");
            if (folderName != null) {
                baseDir = storageRoot + "/" + folderName;
            }

            folderName = executableExtras.getString("data_dir_name");
            if (folderName != null) {
                sourceText = baseDir + "/" + folderName;
            } else {
                sourceText = baseDir;
            }

            folderName = executableExtras.getString("data_zip_name");
            // The archive is removed after unpacking, so later launches skip this step. Any
            // failure is swallowed and leaves the archive for the next launch.
            if (folderName != null) {

                // unpack the bundled data archive once, then remove it
                String zipFullPath = sourceText + "/" + folderName;
                if (FileHelper.isFile2(zipFullPath)) {
                    try {
                        ZipUtils.unzip(zipFullPath, sourceText);
                        FileHelper.deleteFile(zipFullPath);
                    } catch (Exception e) {
                    }
                }
            }
        }
        // Computed after the overrides, so compiled files land under the executable's own base
        // folder.
        codeDir = baseDir + "/iCode";

        String sourcePathTmp = launchIntent.getStringExtra("com.velritix.basic.FILENAME.dot657jkrf3ukjfu9643fgji974jlk9tfge5yjri6");
        // A path that is not an existing file is treated as a bare name. If it has more than one
        // '/'-separated field it is rejected; otherwise it is resolved under baseDir, for example
        // "game.bas" becomes baseDir/game.bas, and it must exist there.
        if (sourcePathTmp != null && !FileHelper.isFile2(sourcePathTmp)) {

            if (DelimitedText.countFields(sourcePathTmp, '/') > 1) {
                stopProgram();
                finish();
                return;
            }

            sourcePathTmp = baseDir + "/" + sourcePathTmp;
            if (!FileHelper.isFile2(sourcePathTmp)) {
                stopProgram();
                finish();
                return;
            }
        }

        // With neither a source file nor an executable bundle there is nothing to run, so the
        // activity closes.
        if (sourcePathTmp == null && executableExtras == null) {
            stopProgram();
            finish();
        } else if ((compiledPath = launchIntent.getStringExtra("com.velritix.basic.COMPILE.mgfki23tdvj65443hsdazxc35769vjlpoutewqszfhj")) != null) {
            outputText = "";
            startTextMode();
            showTextScreen();
            sourcePath = sourcePathTmp;

            compiledPath = codeDir + "/" + FileHelper.getFileName(compiledPath);

            // A fresh interpreter and cleared error fields come before loadProgram, so earlier
            // errors cannot leak into this compile.
            memory = new VariableStore();
            errorCode = 0;
            errorColumn = -1;
            errorMessage = null;

            if (loadProgram()) {
                if (saveIcodeFile()) {
                    String compiledFile = compiledPath;
                    // The dialog cannot be cancelled, so leaving compile mode always goes through
                    // the OK listener.
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setCancelable(false);
                    builder.setTitle(resources.getString(R.string.compile_success));
                    String message = resources.getString(R.string.compile_success_msg) + System.getProperty("line.separator");
                    message = message + System.getProperty("line.separator");
                    builder.setMessage(message + compiledFile);
                    builder.setPositiveButton(resources.getString(R.string.ok), new FinishOnClickListener(this));
                    AlertDialog dialog = builder.create();
                    if (dialog != null) {
                        dialog.show();
                    }
                } else {
                    defaultErrorCode = R.string.compile_error;
                    showErrorResource(R.string.error_writing_program);
                }
            }
        } else {
            // A stopped earlier program, or a different source base name, forces a full stop. A
            // matching base name, compared without case (prog.bas and PROG.BAS match), keeps the
            // static state, so a recreated activity continues the same run.
            if (paused2) {
                stopProgram();
            } else if (sourcePath != null && !FileHelper.getBaseName(sourcePath).equalsIgnoreCase(FileHelper.getBaseName(sourcePathTmp))) {
                stopProgram();
            }
            sourcePath = sourcePathTmp;
            setSourceIfBas(sourcePathTmp);
            if (fullScreen) {
                startGraphicsMode();
            } else if (browserMode) {
                setupWebView();
            } else if (!engineRunning) {
                startTextMode();
            }
            // Dialog 2 reads its button captions from this, so it must exist before any dialog is
            // shown.
            if (buttonLabels == null) {
                buttonLabels = new VariableAccessor();
            }
            random = new Random(System.currentTimeMillis());
            try {
                vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            } catch (Exception e) {
                vibrator = null;
            }
            sensorManager = null;
            sensorList = null;
            // the emulator has no sensors
            boolean hasSensors = !"sdk".equals(Build.MODEL) && !"sdk".equals(Build.PRODUCT);
            if (hasSensors) {
                sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
                sensorList = sensorManager.getSensorList(Sensor.TYPE_ALL);
            }
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            // Bluetooth availability is recorded here; the adapter is not kept.
            paused3 = Build.VERSION.SDK_INT >= 7 && BluetoothAdapter.getDefaultAdapter() != null;

            // Turns off HTTP keep-alive only on SDK levels below 8.
            if (Build.VERSION.SDK_INT < 8) {
                System.setProperty("http.keepAlive", "false");
            }
            // The speech engine is static, so it is created once per process; onInit on this
            // activity receives its ready callback.
            if (speechEngine == null && Settings.isTextToSpeechEnabled(getBaseContext())) {
                try {
                    speechEngine = new TextToSpeech(this, this);
                } catch (Exception e) {
                    speechEngine = null;
                }
            }
            if (screenMode == 5) {
                showTextScreen();
            }
            // A recreated activity resumes a running program. A pending delay timer is cancelled
            // and pauseMillis is raised to at least 1, so a pause is still pending when
            // startRunning is called.
            if (running) {
                if (delayTimer != null) {
                    delayTimer.cancel();
                    delayTimer = null;
                    if (pauseMillis < 1) {
                        pauseMillis = 1;
                    }
                }
                startRunning();
            } else if (paused2) {
                resetState();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // The game engine is paused together with its scene so rendering stops while the activity
        // is hidden.
        if (hasDisplayScaler()) {
            Engine er = engine;
            er.pause();
            er.scene.onPause();
        }

        // Posted instead of run inline, so the program handler runs after onPause has returned.
        if (exitAction != null && memory != null && running) {
            mainHandler.post(new SlotRefresh(this));
        }
        // A paused state keeps sensors and GPS registered; otherwise they are released to save
        // power.
        if (paused) {
            return;
        }
        if (sensorsActive) {
            unregisterSensors();
        }
        if (gpsEnabled) {
            stopLocation();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (hasDisplayScaler()) {
            Engine er = engine;
            er.scene.onResume();
            // Marks the engine as stopped and reloads live tilesets after resume.
            er.stopped = true;
            TilesetManager.reloadLive();
        }

        if (listenerSlot3 != null && memory != null && running) {
            mainHandler.post(new SlotRefreshAlt(this));
        }
        // Re-registers only what was active before pause, mirroring onPause.
        if (!paused) {
            if (sensorsActive) {
                registerSensors();
            }
            if (gpsEnabled) {
                startGps();
            }
        }
        // Orientation is reapplied on every resume, because the platform may have reset it while
        // the activity was hidden.
        applyOrientation();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        AlertDialog od = null;
        // Each id builds its dialog from the static fields set before showDialog; an unknown id
        // returns null.
        switch (id) {
            case 1:
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setIcon(R.drawable.icon);
                builder.setMessage(dialogMessage);
                inputField = new EditText(context);
                LinearLayout.LayoutParams params;
                if (Build.VERSION.SDK_INT < 8) {
                    params =
                            new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.FILL_PARENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT);
                } else {
                    params =
                            new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.MATCH_PARENT);
                }
                inputField.setLayoutParams(params);
                // dialogCancelable chooses signed decimal number input instead of free text.
                if (dialogCancelable) {
                    inputField.setInputType(
                            InputType.TYPE_CLASS_NUMBER |
                                    InputType.TYPE_NUMBER_FLAG_SIGNED |
                                    InputType.TYPE_NUMBER_FLAG_DECIMAL);
                } else {
                    inputField.setInputType(InputType.TYPE_CLASS_TEXT);
                }
                // Prefills the text and puts the cursor at its end, for example after the fifth
                // character of "hello".
                if (dialogMessage2.length() > 0) {
                    inputField.setText(dialogMessage2);
                    inputField.setSelection(dialogMessage2.length());
                }
                // Three quarters of the display width: an 800-pixel display gives a 600-pixel
                // field.
                inputField.setWidth(getWindowManager().getDefaultDisplay().getWidth() * 3 / 4);
                builder.setView(inputField);
                builder.setPositiveButton("OK", new InputDialogOk(this));
                builder.setCancelable(false);
                // Because the dialog cannot be cancelled, the Back key reaches the program only
                // through this key listener.
                builder.setOnKeyListener(new BackKeyListener(this));
                od = builder.create();
                break;
            case 2:
                builder = new AlertDialog.Builder(context);
                builder.setCancelable(false);
                builder.setTitle(dialogTitle);
                builder.setMessage(dialogMessage);
                // The first caption is always used. A second is added when buttonLabels has more
                // than one element and a third when it has more than two; for example, 2 elements
                // give positive and negative buttons.
                builder.setPositiveButton(buttonLabels.getStringAt(0), new ChoiceZeroListener(this));
                if (buttonLabels.getDimension(0) > 1) {
                    builder.setNegativeButton(buttonLabels.getStringAt(1), new ChoiceOneListener(this));
                }
                if (buttonLabels.getDimension(0) > 2) {
                    builder.setNeutralButton(buttonLabels.getStringAt(2), new ChoiceTwoListener(this));
                }
                builder.setOnKeyListener(new BackKeyListener2(this));
                od = builder.create();
                break;
            case 3:
                builder = new AlertDialog.Builder(this);
                builder.setCancelable(false);
                ListView lv = new ListView(getApplicationContext());
                // The list rows come straight from the array data held in buttonLabels.
                TextListAdapter ad = new TextListAdapter(this, this, R.layout.listrow, R.id.tvListText, ((ArrayValue) buttonLabels.value).data);
                lv.setFastScrollEnabled(true);
                lv.setAdapter(ad);
                builder.setView(lv);
                lv.setOnItemClickListener(new ListItemClickListener(this));
                lv.setOnKeyListener(new BackKeyListener3(this));
                od = builder.create();
                break;
            case 4:
                builder = new AlertDialog.Builder(this);
                lv = new ListView(getApplicationContext());
                lv.setAdapter(new FileListAdapter(this, this, R.layout.listrow, R.id.tvListText, menuItems));
                builder.setView(lv);
                lv.setOnItemClickListener(new DialogItemClickListener(this));
                od = builder.create();
                break;
        }
        return od;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean result = true;
        boolean consumed = false;

        // Back is handled in order: the program's Back handler, then the browser's pending files
        // and page history, then exit or the menu. It never reaches super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (irq2Handler != null && memory != null && running) {
                mainHandler.post(new SlotRefreshThird(this));
                consumed = true;
            }
            if (!consumed) {
                if (browserMode && running) {
                    // A browser page waiting on "BACK" takes the key first; only otherwise does
                    // the web view go back one page.
                    if (fulfillPendingFiles("BACK", "", "")) {
                        if (running) {
                            schedulePost();
                        }
                        return (result);
                    }

                    if (webView != null) {
                        webView.goBack();
                        return (result);
                    }
                }

                // A standalone executable asks before leaving a running program and simply closes
                // a stopped one; the full app shows its menu instead.
                if (executableExtras != null) {
                    if (running) {
                        confirmExit();
                    } else {
                        stopProgram();
                        finish();
                    }
                } else {
                    showDialog(4);
                }
            }
        } else {
            if (keyCode == KeyEvent.KEYCODE_MENU) {
                // In executable mode Menu falls through to the system handler below.
                if (executableExtras == null) {
                    showDialog(4);
                    return (result);
                }
            } else {
                if (screenMode == 3 && currentTask == null) {
                    showTextScreen();
                    if (running) {
                        schedulePost();
                        return (result);
                    }
                }

                // D-pad keys are passed on as their raw key codes; other keys are mapped through
                // KeyCharacterMap with the current meta state, so KEYCODE_A with Shift gives 'A'.
                // Keys with no character, such as Shift alone, map to 0 and keep the wait going.
                if (debugMode) {
                    char c = 0;
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DPAD_UP:
                        case KeyEvent.KEYCODE_DPAD_DOWN:
                        case KeyEvent.KEYCODE_DPAD_LEFT:
                        case KeyEvent.KEYCODE_DPAD_RIGHT:
                        case KeyEvent.KEYCODE_DPAD_CENTER:
                            c = (char) keyCode;
                            break;
                        default:
                            KeyCharacterMap kmap = KeyCharacterMap.load(event.getDeviceId());
                            c = (char) kmap.get(keyCode, event.getMetaState());
                            break;
                    }
                    if (c != 0) {
                        debugMode = false;
                        if (activeCallback != null) {
                            stopTimer();
                            String ss = String.valueOf(c);
                            activeCallback.setString(ss);
                            activeCallback = null;
                        }
                        // When the program is not running, the key still goes on to the system
                        // handler.
                        if (running) {
                            schedulePost();
                            return (result);
                        }
                    }
                } else {
                    if (irq1Handler != null && memory != null && running) {
                        int pressedCode = 0;
                        switch (keyCode) {
                            case KeyEvent.KEYCODE_DPAD_UP:
                            case KeyEvent.KEYCODE_DPAD_DOWN:
                            case KeyEvent.KEYCODE_DPAD_LEFT:
                            case KeyEvent.KEYCODE_DPAD_RIGHT:
                            case KeyEvent.KEYCODE_DPAD_CENTER:
                                pressedCode = keyCode;
                                break;
                            default:
                                KeyCharacterMap kmap = KeyCharacterMap.load(event.getDeviceId());
                                pressedCode = kmap.get(keyCode, event.getMetaState());
                                break;
                        }
                        // Both the raw key code and the mapped code go to the handler; keys that
                        // map to 0 are not consumed and go to the system.
                        if (pressedCode > 0) {
                            mainHandler.post(new SlotPointRefresh(this, keyCode, pressedCode));
                            consumed = true;
                        }
                    }
                    if (consumed) {
                        return (result);
                    }
                }
            }
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    // Executes statements until the program ends, fails or hands control back to the UI thread.
    final synchronized void runLoop() {
        if (!running) {
            return;
        }

        // Errors left from earlier work are dealt with first. At top level they are reported and
        // the program stops; inside a function they are left for the caller.
        if (hasError()) {

            if (blockDepth == 0) {
                showError(errorCode, errorColumn, errorMessage);
                stopProgram();
            }
            return;
        }

        if (lineCount <= 0 || lineIndex >= lineCount) {

            if (blockDepth == 0) {
                stopProgram();
            }
            return;
        }

        // Called once before the statement loop starts.
        statementsReady();

        while (true) {
            // A non-negative result is the next line target; negative results are control signals
            // handled below.
            int result = runStatement();
            if (hasError()) {

                if (blockDepth == 0) {
                    showError(errorCode, errorColumn, errorMessage);
                    stopProgram();
                }
                return;
            }
            if (result < 0) {
                switch (result) {
                    case -6:

                        // -6 ends the program and also resets the state.
                        stopProgram();
                        resetState();
                        return;
                    case -5:

                        // -5 returns without stopping, leaving the program running for a later
                        // resume.
                        return;
                    case -4:

                        stopProgram();
                        return;
                    case -3:

                        // -3 moves past the current line and restarts through startRunning, which
                        // is allowed only at top level.
                        if (blockDepth == 0) {
                            nextLine();
                            startRunning();
                            return;
                        } else {
                            setError(R.string.ERR_NOTALLOWEDINFUNCTION, null);
                        }
                        return;
                    case -2:

                        // -2 moves to the next line. Running off the end while call frames remain
                        // means a missing END SUB, which is set as an error inside a function and
                        // shown at top level.
                        if (!nextLine()) {

                            if (!memory.frames.empty()) {
                                if (blockDepth > 0) {
                                    setError(R.string.ERR_MISSINGENDSUB, null);
                                } else {
                                    showErrorResource(R.string.ERR_MISSINGENDSUB);
                                }
                            }
                            if (blockDepth == 0) {
                                stopProgram();
                            }
                            return;
                        }
                        if (blockDepth == 0) {

                            // At top level, once nextStatusTime has passed, a 25 ms pause is
                            // scheduled and the loop returns, so the UI thread is not starved.
                            long now = System.currentTimeMillis();
                            if (now > nextStatusTime) {
                                pauseMillis = 25;
                                startRunning();
                                return;
                            }
                        }

                        continue;
                    case -1:

                        showLineError(R.string.error_line_not_found, lineIndex);
                        return;
                    default:

                        if (blockDepth == 0) {
                            stopProgram();
                        }
                        return;
                }
            }
            // If the target cannot be set, lineIndex is clamped to the last line so the error
            // names an existing line: with lineCount 10 and lineIndex 10, line index 9 is
            // reported.
            if (!setArgIndex(result)) {
                if (lineIndex >= lineCount) {
                    lineIndex = lineCount - 1;
                }
                showLineError(R.string.error_line_beyond_end, lineIndex);
                return;
            }
        }
    }

    final void stopProgram() {
        if (exitRequested) return;
        exitRequested = true;
        stopTimer();
        programLines = null;

        // The interpreter's name tables, entries, scope stack and frames are emptied before the
        // reference is dropped. Each saved ExecContext is cleared as it is popped.
        if (Run.memory != null) {
            VariableStore inter = Run.memory;
            if (inter.nameToIndex != null) {
                inter.nameToIndex.clear();
                inter.nameToIndex = null;
            }
            if (inter.indexToName != null) {
                inter.indexToName.clear();
                inter.indexToName = null;
            }
            if (inter.entries != null) {
                inter.entries.clear();
                inter.entries = null;
            }
            inter.entryCount = 0;
            inter.arrayEntries = null;
            if (inter.scope != null) {
                inter.scope.clear();
                inter.scope = null;
            }
            if (inter.scopeStack != null) {
                while (!inter.scopeStack.empty()) {
                    inter.scope = (ExecContext) inter.scopeStack.pop();
                    inter.scope.clear();
                    inter.scope = null;
                }
                inter.scopeStack = null;
            }
            if (inter.frames != null) {
                while (!inter.frames.empty()) {
                    inter.frames.pop();
                }
                inter.frames = null;
            }
            // With memory null, the lifecycle and key handlers stop posting program events.
            Run.memory = null;
        }

        returnValue = null;
        blockDepth = 0;
        callDepth = 0;
        lineNumber = 0;
        editAction = null;
        exitAction = null;
        listenerSlot3 = null;
        irq1Handler = null;
        irq2Handler = null;

        if (mediaPlayers != null) {
            // Ten player slots are visited. Stop and release are tried separately, so a player
            // that fails to stop is still released.
            for (int i = 0; i < 10; i++) {
                if (mediaPlayers[i] != null) {
                    try {
                        mediaPlayers[i].stop();
                    } catch (Exception e) {
                    }
                    try {
                        mediaPlayers[i].release();
                    } catch (Exception e) {
                    }
                }
                mediaPlayers[i] = null;
            }
        }
        mediaPlayers = null;
        stopVideo();

        lineIndex = 0;
        charPos = 0;
        activeCallback = null;
        errorCode = 0;
        errorMessage = null;
        releaseWakeLocks();
        paused = false;
        // Redraws the graphics view once so it reflects the stopped state.
        if (fullScreen && canvasView != null) {
            canvasView.invalidate();
        }

        // gpsEnabled is cleared along with stopping location, so onResume does not restart GPS for
        // a finished program.
        stopLocation();
        gpsEnabled = false;
        running = false;
        cursorRow = -1;
        colorIndex = -1;
        forceSignFlag = false;
        autoScroll = true;
        autoRefresh = true;
        dirtyFlag = false;
        delayCounter = 0;
        currentTask = null;
        debugMode = false;
        pauseMillis = 0;
        busyFlag = false;
        isRunning = false;
        inputCallback = null;
        outputCallback = null;
        leftTask = null;
        loadCallback = null;

        browserVarOne = null;
        browserVarTwo = null;
        pendingValue = null;
        assignTarget = null;
        barcodeVarTwo = null;
        cameraLaunched = false;
        subDir = "";
        pendingBrowserUrl = null;

        // The remaining resource cleanup runs on a separate thread, so the UI thread is not
        // blocked.
        new Thread(new ResourceCleanupTask(this)).start();
    }

    // Called once by runLoop before its statement loop; nothing in Run shows a preparation step
    // for it, so it does nothing.
    private void statementsReady() {
    }

    // EmailSendTask calls these two after every send: the mail session and the result variable
    // are dropped.
    static void access$7700() {
        canvasHolder = null;
    }

    static void access$7800() {
        currentVariable = null;
    }

    // InputDialogOk calls these after storing the typed text: the state that showInputDialog and
    // dialog 1 set up goes back to its initial values.
    static void applyPendingInput() {
        activeCallback = null;
    }

    static void clearPendingText() {
        dialogMessage2 = null;
    }

    static void refreshInputState() {
        dialogCancelable = false;
    }

    static void resetDialogState() {
        dialogMessage = null;
    }

    static void updateDisplay() {
        inputField = null;
    }

    // ScrollCountdownTimer calls these when the delay timer ends: the finished timer is dropped;
    // the other three have no state in Run left to reset.
    static void finishScrollStep() {
        delayTimer = null;
    }

    static void clearScrollCounters() {
    }

    static void refreshScrollView() {
    }

    static void resetScrollState() {
    }

    // ResourceCleanupTask calls these after closing each pool, then resetTrackedState, which
    // lets the next stopProgram tear down again.
    static void resetFileHandles() {
        fileHandles = null;
    }

    static void resetSlots() {
        slots = null;
    }

    static void resetStatements() {
        statements = null;
    }

    static void resetLabels() {
        labels = null;
    }

    static void resetArrayVars() {
        arrayVars = null;
    }

    static void resetStreams() {
        streams = null;
    }

    static void resetTrackedState() {
        exitRequested = false;
    }

}
