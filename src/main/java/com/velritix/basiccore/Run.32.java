/*
 * Runs a BASIC program inside an Activity. The program is either a .bas source or a cached .iCode
 * file, and it is shown in a scrolling text view or a full-screen graphics view. Program lines are
 * kept as text in which characters of value 1000 or more are token codes. nextChar turns them into
 * currentToken, and statement handlers consume those tokens through expect and return small status
 * codes. Nearly all interpreter state is held in static fields shared by every method: the lines,
 * lineIndex, charPos, currentToken, the error fields and the resource pools. resetState must run
 * first; it loads the program, allocates the pools and starts execution after a delay timer.
 */
package com.velritix.basiccore;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.hardware.SensorEventListener;
import android.location.LocationListener;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.PowerManager;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

/**
 * Acts as the listener for sensors, location, text-to-speech start-up and clicks; startTextMode
 * wires the ten pbWait buttons to this instance.
 */
public class Run extends Activity implements
		SensorEventListener,
		LocationListener,
		TextToSpeech.OnInitListener,
		View.OnClickListener
{

	// Scale of the fixed point line numbers
	private static long fixedScale = 1000000L;

	/**
	 * Cleared to 0 by resetState together with callDepth.
	 */
	private static int lineNumber = 0;

	private static int callDepth = 0;

	private static int blockDepth = 0;

	static Variable returnValue = null;

	/**
	 * Replaced by a new VariableStore on every resetState; postPointerEvent treats null as "no
	 * program loaded".
	 */
	static VariableStore memory = null;

	static VariableAccessor activeCallback = null;

	static String basePath2 = "";
	static String subDir = "";

	/**
	 * Path of the .bas source used to show the failing line in error messages; showLineError and
	 * showError set it the first time they find a matching file under baseDir.
	 */
	static String includeDir = null;

	/**
	 * resetState may redirect this to compiledPath when the cached .iCode is newer than the .bas
	 * file.
	 */
	private static String sourcePath = null;		// .bas file or .iCode file to be run
	private static String compiledPath = null;	// path of the .iCode file

	static Bundle executableExtras = null;

	private static String codeDir = null;
	private static String sourceText;
	/**
	 * Holds the program lines in order; lineIndex, charPos and currentToken together form the
	 * tokenizer position that runSubroutine saves and restores.
	 */
	private static ProgramLine programLines[] = null;
	private static int lineCount = 0;
	private static int lineIndex = 0;

	private static int charPos = 0;			// position inside the line text to scan for tokens;

	/**
	 * Tokenizer
	 */
	private static int currentToken = 0;					// last token read from the line

	/**
	 * Status variables
	 */
	static int errorCode = 0;
	/**
	 * Holds lineIndex at the time of the first error, not a character offset; -1 means no error.
	 */
	static int errorColumn = -1;
	static String errorMessage = null;

	/**
	 * Accumulated console text; PRINT appends to it and CLS empties it, and the whole string is
	 * pushed to outputView rather than appended piecemeal.
	 */
	private static String outputText = null;

	private static int screenMode = 0;

	private static int orientation = 0;
	private static boolean autoSave = true;

	private static String baseDir;

	static int batteryMax = 100;

	static Context context;

	/**
	 * Status Text/Graph Screen
	 */
	static ScrollView outputScroll = null;
	private static TextView outputView = null;
	static VariableAccessor currentTask = null;
	private static int cursorRow = -1;
	private static int colorIndex = -1;
	private static boolean forceSignFlag = false;
	private static boolean autoScroll = true;
	private static boolean autoRefresh = true;
	static boolean running = false;
	private static boolean paused2 = false;
	private static boolean dirtyFlag = false;
	/**
	 * Delay in ten-thousandths set by handleDelay, so 0.25 is stored as 2500 and any value above 1
	 * as 10000.
	 */
	private static int delayCounter = 0;
	static boolean debugMode = false;

	/**
	 * Misc Status vars
	 */
	private static long nextStatusTime = 0L;
	/**
	 * resetState sets 250 before the first run, and handleDelay sets 1; startRunning only starts a
	 * ScrollCountdownTimer when this is positive.
	 */
	static long pauseMillis = 0;
	static CountDownTimer delayTimer = null;

	static boolean busyFlag = false;
	static boolean isRunning = false;
	private static VariableAccessor inputCallback = null;
	private static VariableAccessor outputCallback = null;
	private static VariableAccessor leftTask = null;
	private static VariableAccessor loadCallback = null;
	static MailSession canvasHolder;

	/**
	 * Text Attribs
	 */
	static float fontSize = 18;
	static Typeface typeface = Typeface.DEFAULT;
	static int fontStyle = Typeface.BOLD_ITALIC; //1-Bold, 2-Italic, 3-BoldItalic 0-Normal
	private static final int colorWhite = Color.argb(255, 255, 255, 255);
	private static final int colorGray = Color.argb(255, 180, 180, 180);
	static int textColor = colorWhite;
	private static int backColor = colorGray;

	static boolean fullScreen = false;
	/**
	 * Set only while in graphics mode; refreshScreen invalidates it when fullScreen is true.
	 */
	private static GraphicsView canvasView = null;

	static boolean browserMode = false;

	private static boolean engineRunning = false;
	private static boolean allowNewVariables = true;

	private static boolean paused = false;

	private static boolean locationReady = false;

	private static float[] accelValues = new float[3];

	private static float[] orientationValues = new float[3];

	private static boolean gpsEnabled = false;
	private static boolean gpsActive = false;

	static MediaPlayer[] mediaPlayers = null;

	static BluetoothConnection[] statements = null;

	static UsbSerialPort streams[] = null;

	static DatabaseWrapper slots[] = null;

	static FtpClient[] arrayVars = null;

	static Resources resources = null;

	static FileHelper fileHandles[] = null;

	/**
	 * resetState fills this with 1000 entries, unlike the other pools of 10.
	 */
	static SocketConnection labels[] = null;

	private boolean paused3 = false;

	/**
	 * Pointer events are posted here so that program code is not run directly from the touch
	 * callback.
	 */
	final Handler mainHandler = new Handler();

	int pendingCount = 0;

	final Handler uiHandler = new Handler();
	/**
	 * schedulePost removes and re-posts this runnable, so at most one redraw is queued.
	 */
	final Runnable postRunnable = new ScrollToEndTask(this);

	/**
	 * Dialogs Interface
	 */
	static String dialogMessage = null;
	static boolean dialogCancelable = false;
	static String dialogMessage2 = null;

	private static boolean breakFlag = false;

	static ArrayRef editAction = null;
	static ArrayRef exitAction = null;
	static ArrayRef listenerSlot3 = null;
	static ArrayRef irq1Handler = null;
	static ArrayRef irq2Handler = null;

	static boolean debugMode2 = false;

 	/**
 	 * browserVarOne, browserVarTwo and pendingValue are filled in that order by
 	 * fulfillPendingFiles.
 	 */
 	private static VariableAccessor browserVarOne = null;
	private static VariableAccessor browserVarTwo = null;
 	private static VariableAccessor pendingValue = null;
 	/**
 	 * assignTarget and barcodeVarTwo are filled in that order by fulfillPendingText.
 	 */
 	private static VariableAccessor assignTarget = null;
 	private static VariableAccessor barcodeVarTwo = null;

	/**
	 * Other Flags
	 */
	private static boolean cameraLaunched = false;

	private BroadcastReceiver receiver = null;

	/**
	 * Receives the matched source text from scanFileForLine and is appended to error messages.
	 */
	private static String foundLine = "";
	private static PowerManager.WakeLock cpuWakeLock = null;
	private static PowerManager.WakeLock cpuWakeLock2 = null;

	/**
	 * Shows an error message prefixed with the line, followed by the source line when it is found
	 */
	private void showLineError(int messageId, int line) {
		// Clamps to the last line; with zero lines the index becomes -1.
		if (line >= lineCount) {
			line = lineCount - 1;
		}
		// Builds the prefix from formatFixed, so a value of 3000000 shows as "(Line: 3)".
		String message = "(Line: " + formatFixed((long) line) + ") - " + resources.getString(messageId);
		// The lookup first uses the remembered include path if it is an existing .bas file;
		// otherwise it searches baseDir for a .bas file with the base name of sourcePath and
		// stores the match in includeDir.
		if (includeDir != null && FileHelper.getExtension(includeDir).equalsIgnoreCase("bas") && FileHelper.isFile2(includeDir)) {
			resetPending();
			// A result of -1 from scanFileForLine is the case that appends the source text, after
			// one blank line.
			if (scanFileForLine(includeDir, line, 0) == -1) {
				String withBreak = message + System.getProperty("line.separator");
				String withBreaks = withBreak + System.getProperty("line.separator");
				message = withBreaks + foundLine;
			}
		} else if ((includeDir = FileHelper.findFile(baseDir, FileHelper.getBaseName(sourcePath) + ".bas")) != null
				&& FileHelper.getExtension(includeDir).equalsIgnoreCase("bas") && FileHelper.isFile2(includeDir)) {
			resetPending();
			if (scanFileForLine(includeDir, line, 0) == -1) {
				String withBreak = message + System.getProperty("line.separator");
				String withBreaks = withBreak + System.getProperty("line.separator");
				message = withBreaks + foundLine;
			}
		}
		showErrorDialog(message);
	}

	/**
	 * Works like showLineError but with no line prefix; passing -1 skips the source lookup, and a
	 * non-null detail is appended after a blank line.
	 */
	void showError(int messageId, int line, String detail) {
		if (line >= lineCount) {
			line = lineCount - 1;
		}
		String message = new String(resources.getString(messageId));
		if (line != -1) {
			if (includeDir != null && FileHelper.getExtension(includeDir).equalsIgnoreCase("bas") && FileHelper.isFile2(includeDir)) {
				resetPending();
				if (scanFileForLine(includeDir, line, 0) == -1) {
					String withBreak = message + System.getProperty("line.separator");
					String withBreaks = withBreak + System.getProperty("line.separator");
					message = withBreaks + foundLine;
				}
			} else if ((includeDir = FileHelper.findFile(baseDir, FileHelper.getBaseName(sourcePath) + ".bas")) != null
					&& FileHelper.getExtension(includeDir).equalsIgnoreCase("bas") && FileHelper.isFile2(includeDir)) {
				resetPending();
				if (scanFileForLine(includeDir, line, 0) == -1) {
					String withBreak = message + System.getProperty("line.separator");
					String withBreaks = withBreak + System.getProperty("line.separator");
					message = withBreaks + foundLine;
				}
			}
		}
		if (detail != null) {
			String withBreak = message + System.getProperty("line.separator");
			String withBreaks = withBreak + System.getProperty("line.separator");
			message = withBreaks + detail;
		}
		showErrorDialog(message);
	}

	/**
	 * Records the first error; a code of 0 clears it
	 */
	public static void setError(int code, String message) {
		// Only the first error is kept until a code of 0 clears it, so a later, secondary error
		// cannot overwrite the original cause.
		if (errorCode == 0 || code == 0) {
			errorCode = code;
			if (code == 0) {
				errorColumn = -1;
				errorMessage = null;
			} else {
				errorColumn = lineIndex;
				errorMessage = message;
			}
		}
	}

	/**
	 * Runs a subroutine from the given line and restores the tokenizer state afterwards
	 */
	void runSubroutine(ExecContext frame, int line, int mode) {
		// The tokenizer position is saved because runLoop moves lineIndex, charPos and
		// currentToken; after the nested run the caller resumes in the middle of its own line.
		int savedLine = lineIndex;
		int savedPos = charPos;
		int savedToken = currentToken;
		memory.pushScopedFrame(frame, -5, mode);
		setArgIndex(line);
		// blockDepth counts nested runLoop calls, and the matching decrement keeps it balanced on
		// the normal return path.
		blockDepth++;
		runLoop();
		blockDepth--;
		lineIndex = savedLine;
		charPos = savedPos;
		currentToken = savedToken;
	}

	private void showInputDialog(VariableAccessor target, String message, boolean cancelable, String message2) {
		// The prompt settings and the target variable are stored in static fields before dialog 1
		// is requested.
		dialogMessage = message;
		dialogCancelable = cancelable;
		dialogMessage2 = message2;
		activeCallback = target;
		showDialog(1);
	}

	private static void setBreakState(boolean state) {
		breakFlag = state;
		// When a break is set at a point where the line is already exhausted (10001 is what
		// nextChar returns at end of line), that end token is consumed.
		if (state && currentToken == 10001) {
			expect(10001);
		}
	}

	private static boolean isIdentifierChar(char c) {
		// Accepts only ASCII digits and '.'; letters return false.
		return isDigit(c) || c == '.';
	}

	private boolean postPointerEvent(int action, int pointer, double x, double y) {
		boolean posted;
		// An event is queued only when a handler is set in editAction, an interpreter exists and
		// the program is running; the return value tells the caller whether it was consumed.
		if (editAction != null && memory != null && running) {
			mainHandler.post(new DelayedPointUpdate(this, action, pointer, x, y));
			posted = true;
		} else {
			posted = false;
		}
		return posted;
	}

	private boolean readVariable(VariableAccessor variable) {
		return parseVariableRef(variable, true);
	}

	private static boolean fulfillPendingText(String resptext, String text2) {

		// Values are assigned in order and each target is cleared once used; the result is true
		// only when both targets were waiting.
		if (assignTarget != null) {
			assignTarget.setString(resptext);
			assignTarget = null;

			if (barcodeVarTwo != null) {
				barcodeVarTwo.setString(text2);
				barcodeVarTwo = null;

				return true;
			}
		}
		return false;
	}

	/**
	 * Load the lines, the variables, arrays and labels from a serialized string
	 * array externally loaded.
	 * 
	 * @param lines
	 *            Serialized array text
	 * @return True if the operation is succesful
	 */
	private boolean loadICode(String lines[]) {

		if (parseIcodeHeader(lines[0]) == false)
			return false;
		int index = 1;
		try {
			while (index < lines.length) {
				// An empty entry makes charAt throw, which the catch below reports as an invalid
				// format.
				char char0 = lines[index].charAt(0);
				// A line starting with character 900 ends the serialized-entry section, and the
				// index step after the loop skips that marker line.
				if (char0 == 900)
					break;
				if (memory.parseSerializedEntry(lines[index]))
					index++;
				else {
					showErrorResource(R.string.compile_invalid_icode_format);

					return false;
				}
			}
			index++;
		} catch (Exception ev) {
			showErrorResource(R.string.compile_invalid_icode_format);

			return false;
		}

		// Each remaining line holds a token length and the line text, separated by character 900;
		// programLines must already have lineCount slots, and more lines than that are rejected.
		int count = 0;
		while (index < lines.length) {
			if (count >= lineCount) {
				showErrorResource(R.string.compile_invalid_icode_format);
				return false;
			}
			programLines[count] = new ProgramLine();
			try {

				String length = DelimitedText.getField(lines[index], 0, (char) 900);
				programLines[count].timestamp = Long.parseLong(length);

			} catch (Exception exception) {
				showErrorResource(R.string.compile_invalid_icode_format);
				return false;
			}
			programLines[count].text = DelimitedText.getField(lines[index], 1, (char) 900);
			index++;
			count++;
		}
		return true;
	}

	/**
	 * Lines ending with '\' are joined with the next one; checks the last line of the group for token 1025
	 */
	private static boolean hasLineContinuation() {
		// Returns false while an error is pending.
		if (hasError())
			return false;
		int index = lineIndex;
		int textLength = programLines[index].text.length() - 1;
		if (textLength < 0)
			return false;
		char lastChar = programLines[index].text.charAt(textLength);
		// Follows the chain of lines ending in '\' (92) to the last line of the group; an empty
		// line or running past the end gives false.
		while (lastChar == 92) {
			index++;
			if (index >= lineCount)
				return false;
			textLength = programLines[index].text.length() - 1;
			if (textLength < 0)
				return false;
			lastChar = programLines[index].text.charAt(textLength);
		}
		// Only the final character of the last line in the group decides the result.
		if (lastChar == 1025) {
			return true;
		}
		return false;
	}

	/**
	 * Returns the line to jump to, -4 when that line would be past the end of the program, or -2
	 * to carry on.
	 */
	private int handleIfThen() {
		expect(10022);
		if (currentToken == 10001) {
			// A new block is opened by parseDo unless the innermost scope already starts on this
			// line, so re-entering the same line does not push a second scope.
			if ((memory.isScopeEmpty() == true) || (memory.peekScopeStart() != lineIndex))
				parseDo();
		} else {
			if ((memory.isScopeEmpty() == true) || (memory.peekScopeStart() != lineIndex))
				parseDo();

			// With 1023 the block is skipped when the condition is zero; with 1024 it is skipped
			// when the condition is non-zero. Both pop the scope and jump to the line after its
			// end.
			if (currentToken == 1023) {
				expect(1023);
				double ramo = parseComparison();

				if (ramo==0) {
					int thenEnd = memory.peekScopeEnd();
					memory.popScope();
					int positiontoGo = thenEnd + 1;
					if (positiontoGo<lineCount)
						return positiontoGo;
					else
						return -4;
				}
			}else if(currentToken == 1024) {
				expect(1024);
				double ramo = parseComparison();
				if (ramo!=0) {
					int thenEnd = memory.peekScopeEnd();
					memory.popScope();
					int positiontoGo = thenEnd + 1;
					if (positiontoGo<lineCount)
						return positiontoGo;
					else
						return -4;
				}
			}
		}
		return -2;
	}

	private int printStatement() {
		double result = 0;
		expect(10025);  // print

		// A bare PRINT adds only a line break.
		if (currentToken == 10001) {
			outputText = outputText + System.getProperty("line.separator");
		}

		while (currentToken != 10001) {
			// String expressions are appended as they are, and numeric ones go through
			// formatNumber.
			if (isStringCode(currentToken)) {
				String text = evalString();
				if (text != null)
					outputText = outputText + text;

			} else {
				result = parseComparison();
				String numStr = formatNumber(result);
				outputText = outputText + numStr;
			}

			// A comma adds two spaces and a semicolon adds nothing; any other token ends the list
			// with a line break. So PRINT "A";1 produces "A1" followed by a line break.
			if (currentToken == 44) {  // ,
				outputText = outputText + "  ";
				expect(44);
			} else if (currentToken == 59) {  // ;
				expect(59);
			} else {
				outputText = outputText + System.getProperty("line.separator");
				break;
			}
		}

		// The view is refreshed only when not busy; the text still accumulates in outputText.
		if (isBusy() == false) {
			outputView.setText(outputText);
		}
		return -2;

	}

	private static void releaseWakeLocks() {
		int count = 0;
		try {
			PowerManager.WakeLock activeWakeLock = cpuWakeLock;
			// Releases each lock at most nine times while it is held; any exception, including
			// from a lock that was never created, is swallowed so that both locks are always
			// attempted.
			while (activeWakeLock.isHeld()) {
				count=count+1;
				if (count<10) {
				activeWakeLock.release();
				}else break;
			}
		} catch (Exception e) {
			// ignored
		}

		int count2 = 0;
		try {
			PowerManager.WakeLock activeWakeLock = cpuWakeLock2;
			while (activeWakeLock.isHeld()) {
				count2=count2+1;
				if (count2<10) {
				activeWakeLock.release();
				}else break;
			}
		} catch (Exception e) {
			// ignored
		}

	}

	final void confirmExit() {
		// Without launch extras the dialog is always shown; with extras, getBoolean returns false
		// for a missing key, so the program stops and finishes at once.
		if (executableExtras != null ? executableExtras.getBoolean("confirm_exit") : true) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setCancelable(false);
			builder.setTitle(resources.getString(R.string.confirm_exit));
			builder.setMessage(resources.getString(R.string.are_you_sure_you_want_to_exit));
			builder.setPositiveButton(resources.getString(R.string.yes), new ExitDialogListener(this));
			builder.setNegativeButton(resources.getString(R.string.no), new DismissDialogListener(this));
			AlertDialog dialog = builder.create();
			if (dialog != null) {
				dialog.show();
			}
		} else {
			stopProgram();
			finish();
		}
	}

	// ////////////////////////////////////////////////////////////////////
	//
	// Menus
	//
	// ////////////////////////////////////////////////////////////////////
	final void resetState() {
		// Initialize Global Variables
		paused2 = false;
		cursorRow = -1;
		colorIndex = -1;
		forceSignFlag = false;
		autoScroll = true;
		autoRefresh = true;
		DecimalMath.reset();
		// A fresh VariableStore discards every variable and scope of the previous run.
		memory = new VariableStore();

		returnValue = null;
		blockDepth = 0;

		editAction = null;
		exitAction = null;

		listenerSlot3 = null;

		irq1Handler = null;
		irq2Handler = null;

		// Initialize the TextOutput Mechanism
		outputText = "";
		fontSize = 18;
		typeface = Typeface.DEFAULT;
		fontStyle = Typeface.BOLD_ITALIC;
		textColor = colorWhite;
		backColor = colorGray;
		orientation = 0;

		// Initialize Graphics Variables
		GraphicsView.reset();
		canvasView = null;

        // The screen is rebuilt before loading, so errors shown while loading appear in text mode.
        startTextMode();

    	showWrapScreen();

    	showTextScreen();

		applyOrientation();

		setBreakState(false);

		if (paused) {
			paused = false;
		}

		stopLocation();

		gpsEnabled = false;


		// The error fields are cleared directly, bypassing setError's first-error rule.
		errorCode = 0;
		errorColumn = -1;
		errorMessage = null;


		boolean needsParse = true;
		// Try Loading the iCode file

		if (FileHelper.getExtension(sourcePath).equalsIgnoreCase("bas") == true) {
			compiledPath = codeDir + "/" + FileHelper.getBaseName(sourcePath) + ".iCode";

			if (FileHelper.isFile2(compiledPath) == true) {
				// Check if BASfile is newer than iCode file
				long lastModBas= FileHelper.lastModified(sourcePath);
				long lastModiCode= FileHelper.lastModified(compiledPath);

				if (lastModBas < lastModiCode)
				{
					sourcePath = compiledPath;
					needsParse = false;
				}
			}
		} else {
			needsParse = false;
		}

		resetPending();

		boolean readLines = loadProgram();


		if (readLines) {
			// A .iCode file is written only after a successful parse of a .bas source.
			if (needsParse == true)
				saveIcodeFile();



		// Initialize Variables Table
		memory.prepareStorage();
		 activeCallback = null;

		 lineNumber=0;

		 callDepth = 0;


			/* Files */
			fileHandles = new FileHelper[10];
			// Each pool is rebuilt with fresh objects, so handles from a previous run are not
			// reused.
			for (int i = 0; i < 10; i++) {
				fileHandles[i] = new FileHelper();
			}

			/* ObjectSlots */
			slots = new DatabaseWrapper[10];
			for (int i = 0; i < 10; i++) {
				slots[i] = new DatabaseWrapper();
			}

			/* Statements */
			statements = new BluetoothConnection[10];
			for (int i = 0; i < 10; i++) {
				statements[i] = null;
			}

			/* MediaPlayer */
			mediaPlayers = new MediaPlayer[10];
			for (int i = 0; i < 10; i++) {
				mediaPlayers[i] = null;
			}

			/* Labels*/
			labels = new SocketConnection[1000];
			for (int i = 0; i < 1000; i++) {
				labels[i] = new SocketConnection();
			}

			/* ArrayVars*/
			arrayVars = new FtpClient[10];
			for (int i = 0; i < 10; i++) {
				arrayVars[i] = new FtpClient();
			}

			// Video slots are created only on API level 12 or higher; on older devices streams
			// stays as it was.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR1) {
			/* Video Streams*/
			streams = new UsbSerialPort[10];
			for (int i = 0; i < 10; i++) {
				streams[i] = new UsbSerialPort(context);
			}
			}




			running = true;
			dirtyFlag = false;
			delayCounter = 0;
			currentTask = null;
			debugMode = false;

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

			// basePath2 starts out as the loaded source text.
			basePath2 = sourceText;
			subDir = "";


			setArgIndex(0);

			// The first statement runs only after the 250 ms timer that startRunning creates.
			pauseMillis = 250; // Put 250ms to start so Screen can start

			startRunning();


		} else {
			// A failed load stops the program, and none of the pools or run flags above are set.
			stopProgram();
		}

	}

	final void schedulePost() {
		if (running) {
			// Removing first keeps repeated calls from queuing several redraws.
			uiHandler.removeCallbacks(postRunnable);
			uiHandler.post(postRunnable);
		}
	}

	private static boolean nextLine() {
		lineIndex++;
		charPos = 0;
		// Returns false once the index passes the last line; the caller must then stop reading
		// lines.
		return lineIndex < lineCount;
	}

	/**
	 * Run Spooled with Delay
	 */
	private void startRunning() {
		refreshScreen2();

		// Garbage is collected only for no delay or a long delay of at least 500 ms, so that short
		// delays are not slowed.
		if ((pauseMillis == 0) || (pauseMillis >= 500)) {
			System.gc();
		}
		if (pauseMillis > 0) {
			delayTimer = new ScrollCountdownTimer(this, pauseMillis);
			delayTimer.start();
		}
		refreshScreen();
		// The next status update is due one second from now.
		nextStatusTime = System.currentTimeMillis() + 1000;
	}

	/**
	 * Called after every API screen operation
	 */
	static void refreshScreen() {
		if (fullScreen == true) {
			if (canvasView != null) {
				canvasView.invalidate();
			}
		} else {
			// In text mode outputScroll must already exist, otherwise this call throws.
			outputScroll.fullScroll(View.FOCUS_DOWN);
		}
	}

	private static void stopTimer() {
		try {
			// Zeroes the delay first, so a cancel that throws still leaves pauseMillis and
			// delayTimer reset.
			pauseMillis = 0;
			if (delayTimer != null) {
				delayTimer.cancel();
			}
		} catch (Exception e) {
			// ignored
		}
		delayTimer = null;
	}

	// ////////////////////////////////////////////////////////////////////
	//
	// Text I/O
	//
	// ////////////////////////////////////////////////////////////////////

	// ---------------------------------------------------------------------------
	/**
	 * Tokenizes the next character in the line starting at charPos
	 */
	private static int nextChar() {
		// 10001 is returned whenever no line or character is left.
		int nextToken = 10001;
		if ((lineIndex < programLines.length) && (programLines[lineIndex] != null) && (charPos < programLines[lineIndex].text.length())) {
			skipSpaces();
			char ch = charAtSafe(charPos);
			// Characters of value 1000 or more are tokens and are consumed.
			if (ch >= 1000) // If is a token
			{
				charPos++;
				nextToken = ch;
			} else if (isDigit(ch) || (ch == '.')) // number
			{
				// A digit or '.' gives 1001 without advancing, so the number reader can start at
				// the first digit.
				nextToken = 1001;
			} else {
				charPos++;
				nextToken = ch;
			}
		}
		return nextToken;
	}

	private static double modulo(double value1, double value2) {

		// Uses floor division, so the result takes the divisor's sign: modulo(-7, 3) gives
		// floor(-2.33) = -3 and -7 - 3*(-3) = 2. A divisor of 0 gives 0.
		if (value2 != 0) {
		double quotient = Math.floor(value1 / value2);
		return (double) (value1 - (value2 * quotient));
		}

		return 0;
	}

	public static String getResourceString(int id) {
		return resources.getString(id);
	}

	private static String formatFixed(long value) {

		// Splits a value scaled by fixedScale: 4000000 gives "4" and 1500000 gives "1.500000".
		long whole = value / fixedScale;
		long remainder = value - (whole * fixedScale);

		if (remainder==0)
			return new String(Long.toString(whole));
		return new String(Long.toString(whole) + "." + Long.toString(remainder));
	}

	public static boolean hasError() {
		return errorCode != 0;
	}

	private static boolean isDigit(char ch) {
		return (ch >= '0') && (ch <= '9');
	}

	private static boolean isRemAt(String text, int position) {
		// The text needs at least three characters from position; a case-insensitive "REM" counts
		// only when it is followed by the end of the text or a character rejected by
		// isIdentifierChar3.
		if (position + 2 < text.length()) {
			if (text.regionMatches(true, position, "REM", 0, 3)) {
				if ((position + 3 >= text.length()) || (isIdentifierChar3(text.charAt(position + 3)) == false)) {
					return true;
				}
			}
		}
		return false;
	}

	static boolean fulfillPendingFiles(String vploc, String vpname, String vpsize) {

		// Stops at the first variable that is not waiting; true only when location, name and size
		// were all assigned.
		if (browserVarOne != null) {
			browserVarOne.setString(vploc);
			browserVarOne = null;
			if (browserVarTwo != null) {
				browserVarTwo.setString(vpname);
				browserVarTwo = null;
				if (pendingValue != null) {
					pendingValue.setString(vpsize);  // Size
					pendingValue = null;
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Delay value is clamped to 0..1 and kept in ten-thousandths
	 */
	private int handleDelay() {
		double delay = 0.0;
		expect(10102);
		// When busy, execution switches back to text mode before the delay is applied.
		if (isBusy()) {
			startTextMode();
		}
		switch (currentToken) {
			// Token 1022 sets the counter to zero and clears dirtyFlag; token 10012 sets it to
			// zero and sets dirtyFlag.
			case 1022:
				expect(1022);
				delayCounter = 0;
				dirtyFlag = false;
				break;
			case 10012:
				expect(10012);
				delayCounter = 0;
				dirtyFlag = true;
				break;
			default:
				{
					double value = parseComparison();
					// Negative values leave delay at 0; values above 1 are clamped, so 3 gives
					// 10000 and 0.25 gives 2500.
					if (!(value < 0.0)) {
						delay = value;
					}
					delayCounter = (int) ((delay > 1.0 ? 1.0 : delay) * 10000.0);
					dirtyFlag = true;
					break;
				}
		}
		// A 1 ms pause is requested so that startRunning restarts through the timer; the status is
		// -3.
		pauseMillis = 1L;
		return -3;
	}

	private static int handleCls() {
		expect(10098);
		outputText = "";
		// The graphics surface is cleared as well when it is active.
		if (GraphicsView.isReady()) {
			GraphicsView.fill();
		}
		if (!engineRunning) {
			outputView.setText(outputText);
		}
		return -2;
	}

	private double evalStringCheck() {
		// Parses token 20035, a parenthesised string and the closing bracket, and returns 1.0 when
		// DecimalMath accepts the string as a number and 0.0 otherwise.
		expect(20035);
		expect(40);
		String text = evalString();
		expect(41);
		return DecimalMath.isValid(text) ? 1.0 : 0.0;
	}

	// ---------------------------------------------------------------------------
	/**
	 * Opens the source file in the editor chosen in the settings
	 */
	final void openInEditor(String useFilename, int line) {

		// Nothing is opened when launch extras are present.
		if (executableExtras != null)
			return;

		String srcDir = FileHelper.getBaseName(sourcePath) + ".bas";

		// Without an explicit file, looks in baseDir for the .bas file named after sourcePath; a
		// missing file or an .iCode file opens nothing.
		if (useFilename == null)
			useFilename = FileHelper.findFile(baseDir, srcDir);

		if (useFilename == null) {
			return;
		}

		if (FileHelper.getExtension(useFilename).equalsIgnoreCase("iCode") == true) {
			return;
		}

		if (FileHelper.isFile2(useFilename) == false) {

			return;
		}

		String editor = Settings.getEditor(this);

		// An editor setting of "default" or any unrecognised name uses the built-in editor. Named
		// external editors are started with an explicit intent and a file URI, and if starting one
		// throws, a toast is shown and the built-in editor is used. Only the built-in editor
		// receives the line number.
		if (editor.equalsIgnoreCase("default"))
        {
			openEditor(useFilename, line);
        } else
        if (editor.equalsIgnoreCase("jota"))
        {
        	 try {
        		 Intent intent = new Intent(Intent.ACTION_EDIT);
        		 intent.setClassName("jp.sblo.pandora.jota", "jp.sblo.pandora.jota.Main");
                 intent.setData(Uri.parse("file://" + useFilename));
                 startActivity(intent);
                 } catch (Exception e) {
                	 Toast toast = Toast.makeText(this, resources.getString(R.string.jota_editor_not_installed),Toast.LENGTH_LONG);
   		             if (toast != null)
			             toast.show();
                	 openEditor(useFilename, line);
			     }
        }  else
        if (editor.equalsIgnoreCase("jota+"))
        {
        	try {
        		Intent intent = new Intent("jp.sblo.pandora.jota.OPEN");
        		intent.setClassName("jp.sblo.pandora.jota.plus", "jp.sblo.pandora.jotaplus.Main");
        		intent.setData(Uri.parse("file://" + useFilename));
        		startActivity(intent);
        	} catch (Exception e) {
        		Toast toast = Toast.makeText(this, resources.getString(R.string.jota_plus_editor_not_installed),Toast.LENGTH_LONG);
		         if (toast != null)
		             toast.show();
        		openEditor(useFilename, line);
		     }
        } else
        if (editor.equalsIgnoreCase("text warrior"))
        {
            try {
            	Intent intent = new Intent(Intent.ACTION_EDIT);
	            intent.setClassName("com.myopicmobile.textwarrior.android",
	                "com.myopicmobile.textwarrior.android.TextWarriorApplication");
	            intent.setData(Uri.parse("file://" + useFilename));
	            startActivity(intent);
			     } catch (Exception e) {
			    	 Toast toast = Toast.makeText(this, resources.getString(R.string.text_warrior_not_installed),Toast.LENGTH_LONG);
			         if (toast != null)
			             toast.show();
			    	 openEditor(useFilename, line);
			     }
        } else
        	openEditor(useFilename, line);

	}

	private static boolean isLetter(char ch) {
		// Accepts only ASCII letters.
		return (ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z');
	}

	// ////////////////////////////////////////////////////////////////////
	//
	// Graphics Routines
	//
	// ////////////////////////////////////////////////////////////////////

	// ---------------------------------------------------------------------------
	/**
	 * Start the graphics interface
	 */
	private void startGraphicsMode() {

		browserMode = false;
		// The open window is closed before the content view is replaced.
		closeWindow();
		// Get Device Dimensions
		int w = getWindowManager().getDefaultDisplay().getWidth();
		int h = getWindowManager().getDefaultDisplay().getHeight();
		canvasView = new GraphicsView(this, w, h);
		setContentView(canvasView);

		canvasView.setOnTouchListener(new TouchListener(this));

		// From now on refreshScreen invalidates the canvas instead of scrolling the text view.
		fullScreen = true;

		applyOrientation();

	}

	// ---------------------------------------------------------------------------
	/**
	 * Configure the text interface
	 */
	private void startTextMode() {

		// If inflating the layout fails, the failure is logged and the method returns, leaving
		// fullScreen and the listeners unchanged.
		try {
			 setContentView(R.layout.run);

		} catch (Error err) {
			Log.e("BasicCore", "setTextModeOn() - Error Starting text mode "
					+ err.toString());
			return;
		} catch (Exception e) {
			Log.e("BasicCore", "setTextModeOn() - Exception Starting text mode "
					+ e.toString());
			return;
		}

		 	// Std Buttons
	        findViewById(R.id.pbWait0).setOnClickListener(this);
	        findViewById(R.id.pbWait1).setOnClickListener(this);
	        findViewById(R.id.pbWait2).setOnClickListener(this);
	        findViewById(R.id.pbWait3).setOnClickListener(this);
	        findViewById(R.id.pbWait4).setOnClickListener(this);
	        findViewById(R.id.pbWait5).setOnClickListener(this);
	        findViewById(R.id.pbWait6).setOnClickListener(this);
	        findViewById(R.id.pbWait7).setOnClickListener(this);
	        findViewById(R.id.pbWait8).setOnClickListener(this);
	        findViewById(R.id.pbWait9).setOnClickListener(this);

	    	findViewById(R.id.tvScreenWrap).setOnTouchListener(new TouchRelayOne(this));
	    	findViewById(R.id.tvScreenNoWrap).setOnTouchListener(new TouchRelayTwo(this));

		fullScreen = false;
		browserMode = false;

		closeWindow();

		if (outputText == null) {
			outputText = "";
		}

    	// autoSave chooses between the wrapping and the non-wrapping text view.
    	if (autoSave==true) {

    		showWrapScreen();
    	} else {
    		showNoWrapScreen();
    	}

		refreshScreen2();

		// outputView must be set at this point, since the accumulated text is pushed to it.
		outputView.setText(outputText);

	}

	private double getVideoDuration() {

			// Parses token 20044 followed by empty parentheses.
			expect(20044);
			expect('(');
			expect(')');

			if (hasError()==false) {
				// Only screen mode 5 has the video view; in any other mode, after a parse error,
				// or when the call throws, 0 is returned.
				if (screenMode== 5) {

					VideoView mVideoView = (VideoView) findViewById(R.id.vvVideo);
					try {
						// The duration is in milliseconds, as reported by VideoView.
						return mVideoView.getDuration();
					} catch (Exception e) {
						// ignored
					}
				}
			}

			return 0;

	}

	private double getVideoPosition() {

			// Parses token 20045 followed by empty parentheses.
			expect(20045);
			expect('(');
			expect(')');

			if (hasError()==false) {
				// Returns the playback position in milliseconds only in screen mode 5 with no
				// pending error, and 0 otherwise.
				if (screenMode== 5) {

					VideoView mVideoView = (VideoView) findViewById(R.id.vvVideo);

					try {
						return mVideoView.getCurrentPosition();
					} catch (Exception e) {
						// ignored
					}
				}
			}

			return 0;

		}

}
