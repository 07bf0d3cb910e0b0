package com.velritix.basiccore;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.CountDownTimer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.braritix.kniffel.AutoRun;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.time.Duration;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Does the host's part of starting Run under Robolectric, as Android's launcher would: it builds the
 * Intent with the source-file extra (or the compile extra), idles the main looper while the program
 * runs, prints what the program shows, and answers dialogs and WAIT buttons from its input. Input
 * lines that start with ':' send events: ":key A" (a character, or a key name such as DPAD_UP),
 * ":back", ":touch X Y" (press and release), ":pause" and ":resume". An event line is sent when a
 * dialog or WAIT buttons wait for a line, or when the program waits (INPUTKEY, TOUCH, TOUCHEVENT,
 * HTMLINPUT, or a WAIT of more than 30 ms); other lines are kept for the next dialog.
 */
public class Host {

    static final String SOURCE_EXTRA = "com.velritix.basic.FILENAME.dot657jkrf3ukjfu9643fgji974jlk9tfge5yjri6";
    static final String COMPILE_EXTRA = "com.velritix.basic.COMPILE.mgfki23tdvj65443hsdazxc35769vjlpoutewqszfhj";

    private final BufferedReader in;
    private final PrintStream out;
    private String shownText = "";
    private int toasts = 0;
    private Dialog answered;
    private Dialog prompted;
    private boolean waitPrompted;
    private String pending;
    private ActivityController<Run> controller;
    private CountDownTimer seenTimer;
    private long seenSince;
    File compiled;
    private boolean inputEnded;
    /** Answers an activity that the program started for a result (tests set it); null leaves it unanswered. */
    java.util.function.BiFunction<Activity, Intent, android.app.Instrumentation.ActivityResult> results = (activity, intent) -> null;

    public Host(BufferedReader in, PrintStream out) {
        this.in = in;
        this.out = out;
    }

    /**
     * Starts Run on the source file (with the compile extra when compile is not null) and drives it
     * until the program ends, the activity finishes or the time limit passes. Returns the activity.
     */
    public Run run(String sourceFile, String compile, long timeoutMillis) throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.putExtra(SOURCE_EXTRA, sourceFile);
        if (compile != null) {
            intent.putExtra(COMPILE_EXTRA, compile);
        }
        // As the launching app does (AutoRun too): Run restarts cleanly on the new program, whose
        // folders (Data, Include and iCode under Velritix.Basic) the app has made.
        Run.setAborted();
        File base = new File(Settings.getStorageDir(RuntimeEnvironment.getApplication()), "Velritix.Basic");
        for (String folder : new String[] {"Data", "Include", "iCode"}) {
            new File(base, folder).mkdirs();
        }
        // As on a device without other apps: an intent that no activity answers is not started.
        // The system's own screen for a Bluetooth request is there, as on every device with Bluetooth.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        OtherApps.install(new Intent("android.bluetooth.adapter.action.REQUEST_DISCOVERABLE"),
                "com.android.settings", "com.android.settings.bluetooth.RequestPermissionActivity");
        // A dialog left showing by an earlier program in this process is not this program's.
        answered = ShadowDialog.getLatestDialog();
        controller = Robolectric.buildActivity(Run.class, intent).setup();
        drive(controller.get(), timeoutMillis);
        return controller.get();
    }

    /**
     * Starts AutoRun as the launcher would, then the Run activity that it starts, and drives that.
     * Returns the Run activity, or null when AutoRun started none.
     */
    public Run autoRun(long timeoutMillis) throws Exception {
        ActivityController<AutoRun> launcher = Robolectric.buildActivity(AutoRun.class).setup();
        Intent next = shadowOf(launcher.get()).getNextStartedActivity();
        if (next == null) {
            return null;
        }
        shadowOf(launcher.get()).getNextStartedActivityForResult();
        ActivityController<Run> controller = Robolectric.buildActivity(Run.class, next).setup();
        drive(controller.get(), timeoutMillis);
        return controller.get();
    }

    /** Idles the main looper, prints what the activity shows and answers its dialogs. */
    public void drive(Activity activity, long timeoutMillis) throws Exception {
        long deadline = System.currentTimeMillis() + timeoutMillis;
        int quiet = 0;
        while (System.currentTimeMillis() < deadline && !activity.isFinishing() && !inputEnded) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            // One line of input at most each round: a clicked button acts only when the looper
            // idles, so the next line must wait for it.
            boolean shown = showText(activity) | showToasts() | answerActivity(activity)
                    | (answerDialog(activity) || answerWait(activity) || postForm(activity) || sendEvent(activity));
            quiet = (shown || Run.running) ? 0 : quiet + 1;
            if (quiet > 20) break;
            Thread.sleep(2);
        }
        showText(activity);
        showToasts();
        writeScreen(activity);
    }

    private boolean showText(Activity activity) {
        TextView view = visibleText(activity, R.id.tvScreenWrap);
        if (view == null) view = visibleText(activity, R.id.tvScreenNoWrap);
        if (view == null) return false;
        String text = view.getText().toString();
        if (text.equals(shownText)) return false;
        out.print(text.startsWith(shownText) ? text.substring(shownText.length()) : "\n" + text);
        out.flush();
        shownText = text;
        return true;
    }

    /** Prints a started activity and hands Run the answer that results gives to one started for a result. */
    private boolean answerActivity(Activity activity) {
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        if (started == null) return false;
        out.println("[activity] " + started.intent);
        // A plain startActivity (request code -1) wants no answer.
        if (started.requestCode < 0) return true;
        android.app.Instrumentation.ActivityResult result = results.apply(activity, started.intent);
        if (result != null) shadowOf(activity).callOnActivityResult(started.requestCode, result.getResultCode(), result.getResultData());
        return true;
    }

    private static TextView visibleText(Activity activity, int id) {
        View view = activity.findViewById(id);
        return view instanceof TextView && view.isShown() ? (TextView) view : null;
    }

    private boolean showToasts() {
        List<Toast> shown = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getShownToasts();
        boolean any = false;
        for (; toasts < shown.size(); toasts++) {
            // Each toast's own text: two toasts between two looks must not both print the latest.
            out.println("[toast] " + org.robolectric.util.ReflectionHelpers.getField(shadowOf(shown.get(toasts)), "text"));
            any = true;
        }
        return any;
    }

    private boolean answerDialog(Activity activity) throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing() || dialog == answered) return false;
        if (dialog instanceof AlertDialog) {
            AlertDialog alert = (AlertDialog) dialog;
            org.robolectric.shadows.ShadowAlertDialog shadow = shadowOf(alert);
            EditText field = find(alert.getWindow().getDecorView(), EditText.class);
            ListView list = find(alert.getWindow().getDecorView(), ListView.class);
            String[] buttons = new String[3];
            int[] which = {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL};
            StringBuilder labels = new StringBuilder();
            for (int i = 0; i < 3; i++) {
                Button b = alert.getButton(which[i]);
                if (b != null && b.getVisibility() == View.VISIBLE && b.getText().length() > 0) {
                    buttons[i] = b.getText().toString();
                    labels.append(" [").append(buttons[i]).append("]");
                }
            }
            if (dialog != prompted) {
                prompted = dialog;
                if (shadow.getTitle() != null && shadow.getTitle().length() > 0) out.println("[dialog] " + shadow.getTitle());
                if (shadow.getMessage() != null && shadow.getMessage().length() > 0) {
                    String message = shadow.getMessage().toString();
                    out.println(message);
                    // The compile success dialog names the written iCode file on its last line.
                    compiled = new File(message.substring(message.lastIndexOf('\n') + 1).trim());
                }
                if (list != null) {
                    for (int i = 0; i < list.getAdapter().getCount(); i++) {
                        out.println("  " + (i + 1) + ". " + list.getAdapter().getItem(i));
                    }
                }
                if (labels.length() > 0) out.println("[buttons]" + labels);
                out.flush();
            }
            String line = nextLine();
            if (line == null) {
                // Nobody is left to answer: the run ends here.
                answered = dialog;
                inputEnded = true;
                return true;
            }
            if (line.startsWith(":")) {
                event(activity, line);
                return true;
            }
            answered = dialog;
            if (field != null) {
                field.setText(line);
                alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            } else if (list != null) {
                int pos = Integer.parseInt(line.trim()) - 1;
                shadowOf(list).performItemClick(pos);
                // Run's item listeners call removeDialog, which dismisses the dialog on Android
                // but not under Robolectric: dismiss it as Android would.
                if (dialog.isShowing()) dialog.dismiss();
            } else {
                for (int i = 0; i < 3; i++) {
                    if (buttons[i] != null && (buttons[i].equalsIgnoreCase(line.trim()) || line.trim().equals(String.valueOf(i + 1)))) {
                        alert.getButton(which[i]).performClick();
                    }
                }
            }
        }
        return true;
    }

    /** Prints the visible WAIT buttons once and clicks the one a line names (label or number). */
    private boolean answerWait(Activity activity) throws Exception {
        View wait = activity.findViewById(R.id.llWait);
        if (wait == null || !wait.isShown() || (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing())) {
            waitPrompted = false;
            return false;
        }
        int[] ids = {R.id.pbWait0, R.id.pbWait1, R.id.pbWait2, R.id.pbWait3, R.id.pbWait4,
                R.id.pbWait5, R.id.pbWait6, R.id.pbWait7, R.id.pbWait8, R.id.pbWait9};
        if (!waitPrompted) {
            StringBuilder labels = new StringBuilder();
            for (int id : ids) {
                Button b = activity.findViewById(id);
                if (b.getVisibility() == View.VISIBLE) labels.append(" [").append(b.getText()).append("]");
            }
            out.println("[wait]" + labels);
            out.flush();
            waitPrompted = true;
        }
        String line = nextLine();
        if (line == null) return false;
        if (line.startsWith(":")) {
            event(activity, line);
            return true;
        }
        for (int i = 0; i < ids.length; i++) {
            Button b = activity.findViewById(ids[i]);
            if (b.getVisibility() == View.VISIBLE && (b.getText().toString().equalsIgnoreCase(line.trim()) || line.trim().equals(String.valueOf(i + 1)))) {
                // The click runs the program on; a WAIT it reaches shows its buttons anew.
                waitPrompted = false;
                b.performClick();
                break;
            }
        }
        return true;
    }

    /**
     * Sends the next input line when it is an event and the program waits for something: a key, a
     * touch or HTMLINPUT, or the end of a WAIT's delay timer that has been running for more than 30
     * ms. The delays before a program's (or Restart's) first statement and after a screen statement
     * take none, so that an event reaches the screen that the program waits on.
     */
    private boolean sendEvent(Activity activity) throws Exception {
        if (Run.delayTimer != seenTimer) {
            seenTimer = Run.delayTimer;
            seenSince = SystemClock.uptimeMillis();
        }
        boolean timed = seenTimer != null && SystemClock.uptimeMillis() - seenSince > 30 && afterWait();
        if (!Run.running || !(Run.waitingForKey || Run.waitingForTouch || Run.waitingForTouchEvent || timed || field("browserVarOne") != null)) {
            return false;
        }
        if (pending == null && in.ready()) pending = in.readLine();
        // A form post is postForm's, for when HTMLINPUT waits.
        if (pending == null || !pending.startsWith(":") || pending.startsWith(":form ")) return false;
        event(activity, nextLine());
        return true;
    }

    /** True when the running delay is a WAIT's: the line before the next one to run starts with WAIT's token (10099). */
    private static boolean afterWait() throws Exception {
        int next = (Integer) field("lineIndex");
        ProgramLine[] lines = (ProgramLine[]) field("programLines");
        return next > 0 && lines != null && lines[next - 1] != null && lines[next - 1].text.trim().startsWith(String.valueOf((char) 10099));
    }

    private static Object field(String name) throws Exception {
        java.lang.reflect.Field field = Run.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    private String nextLine() throws Exception {
        String line = pending != null ? pending : in.readLine();
        pending = null;
        return line;
    }

    /** Sends one event line: a key, Back, a touch, pause or resume. */
    private void event(Activity activity, String line) {
        String[] words = line.substring(1).trim().split("\\s+");
        Dialog dialog = ShadowDialog.getLatestDialog();
        boolean dialogShown = dialog != null && dialog.isShowing();
        switch (words[0].toLowerCase()) {
            case "key":
            case "back": {
                KeyEvent[] events;
                if (words[0].equalsIgnoreCase("back")) {
                    events = new KeyEvent[] {new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK),
                            new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)};
                } else if (words.length > 1 && words[1].length() == 1) {
                    events = KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(words[1].toCharArray());
                } else {
                    int code = KeyEvent.keyCodeFromString("KEYCODE_" + (words.length > 1 ? words[1].toUpperCase() : ""));
                    events = new KeyEvent[] {new KeyEvent(KeyEvent.ACTION_DOWN, code), new KeyEvent(KeyEvent.ACTION_UP, code)};
                }
                for (KeyEvent e : events) {
                    if (dialogShown) dialog.dispatchKeyEvent(e);
                    else activity.dispatchKeyEvent(e);
                }
                break;
            }
            case "touch": {
                float x = Float.parseFloat(words[1]);
                float y = Float.parseFloat(words[2]);
                View target = visibleText(activity, R.id.tvScreenWrap);
                if (target == null) target = visibleText(activity, R.id.tvScreenNoWrap);
                if (target == null) target = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
                long now = SystemClock.uptimeMillis();
                for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
                    MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
                    target.dispatchTouchEvent(e);
                    e.recycle();
                }
                break;
            }
            case "pause":
                controller.pause();
                break;
            case "resume":
                controller.resume();
                break;
            default:
                out.println("[unknown event " + line + "]");
        }
    }

    /**
     * While HTMLINPUT waits on the browser screen and no dialog is open, an input line
     * `:form VARNAME FORMNAME DATA` is posted through the page's FormDataInterface, as the injected
     * form script would post it. Other lines stay for the dialogs.
     */
    private boolean postForm(Activity activity) throws Exception {
        View content = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (!(content instanceof android.webkit.WebView) || (dialog != null && dialog.isShowing())) return false;
        if (field("browserVarOne") == null) return false;
        if (pending == null && in.ready()) pending = in.readLine();
        if (pending == null || !pending.startsWith(":form ")) return false;
        String line = nextLine();
        String[] part = (line.substring(6) + "  ").split(" ", 3);
        Object form = shadowOf((android.webkit.WebView) content).getJavascriptInterface("Velritix_Intercept");
        ((Run.FormDataInterface) form).processFormData(part[0], part[1], part[2].trim());
        return true;
    }

    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private void writeScreen(Activity activity) throws Exception {
        View content = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        if (!(content instanceof GraphicsView)) return;
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, content.getWidth()), Math.max(1, content.getHeight()), Bitmap.Config.ARGB_8888);
        content.draw(new Canvas(bitmap));
        File png = new File("screen.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        out.println("[graphics screen written to " + png + "]");
    }
}
