package com.velritix.basiccore;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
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
 * runs, prints what the program shows, and answers dialogs from its input.
 */
public class Host {

    static final String SOURCE_EXTRA = "com.velritix.basic.FILENAME.dot657jkrf3ukjfu9643fgji974jlk9tfge5yjri6";
    static final String COMPILE_EXTRA = "com.velritix.basic.COMPILE.mgfki23tdvj65443hsdazxc35769vjlpoutewqszfhj";

    private final BufferedReader in;
    private final PrintStream out;
    private String shownText = "";
    private int toasts = 0;
    private Dialog answered;
    File compiled;
    private boolean inputEnded;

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
        // A dialog still showing from an earlier run in this process is not this program's.
        answered = ShadowDialog.getLatestDialog();
        File base = new File(Settings.getStorageDir(RuntimeEnvironment.getApplication()), "Velritix.Basic");
        for (String folder : new String[] {"Data", "Include", "iCode"}) {
            new File(base, folder).mkdirs();
        }
        ActivityController<Run> controller = Robolectric.buildActivity(Run.class, intent).setup();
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
            boolean shown = showText(activity) | showToasts() | answerDialog() | postForm(activity);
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

    private static TextView visibleText(Activity activity, int id) {
        View view = activity.findViewById(id);
        return view instanceof TextView && view.isShown() ? (TextView) view : null;
    }

    private boolean showToasts() {
        List<Toast> shown = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getShownToasts();
        boolean any = false;
        for (; toasts < shown.size(); toasts++) {
            out.println("[toast] " + ShadowToast.getTextOfLatestToast());
            any = true;
        }
        return any;
    }

    private boolean answerDialog() throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing() || dialog == answered) return false;
        answered = dialog;
        if (dialog instanceof AlertDialog) {
            AlertDialog alert = (AlertDialog) dialog;
            org.robolectric.shadows.ShadowAlertDialog shadow = shadowOf(alert);
            if (shadow.getTitle() != null && shadow.getTitle().length() > 0) out.println("[dialog] " + shadow.getTitle());
            if (shadow.getMessage() != null && shadow.getMessage().length() > 0) {
                String message = shadow.getMessage().toString();
                out.println(message);
                // The compile success dialog names the written iCode file on its last line.
                compiled = new File(message.substring(message.lastIndexOf('\n') + 1).trim());
            }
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
            if (list != null) {
                for (int i = 0; i < list.getAdapter().getCount(); i++) {
                    out.println("  " + (i + 1) + ". " + list.getAdapter().getItem(i));
                }
            }
            if (labels.length() > 0) out.println("[buttons]" + labels);
            out.flush();
            String line = in.readLine();
            if (line == null) {
                // Nobody is left to answer: the run ends here.
                inputEnded = true;
                return true;
            }
            if (field != null) {
                field.setText(line);
                alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            } else if (list != null) {
                int pos = Integer.parseInt(line.trim()) - 1;
                shadowOf(list).performItemClick(pos);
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

    /**
     * While HTMLINPUT waits on the browser screen and no dialog is open, an input line
     * `:form VARNAME FORMNAME DATA` is posted through the page's FormDataInterface, as the injected
     * form script would post it. Other lines stay for the dialogs.
     */
    private boolean postForm(Activity activity) throws Exception {
        View content = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (!(content instanceof android.webkit.WebView) || (dialog != null && dialog.isShowing()) || !in.ready()) return false;
        java.lang.reflect.Field waiting = Run.class.getDeclaredField("browserVarOne");
        waiting.setAccessible(true);
        if (waiting.get(null) == null) return false;
        in.mark(8192);
        String line = in.readLine();
        if (line == null || !line.startsWith(":form ")) {
            in.reset();
            return false;
        }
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
