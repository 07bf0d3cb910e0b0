package com.velritix.basiccore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Vibrator;
import android.preference.ListPreference;
import android.preference.PreferenceManager;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SystemUtilitiesTest {

    @Test
    public void utilitiesAnswerTheProgram() throws Exception {
        String shown = Programs.run("SHELL \"echo hi; echo oops 1>&2\", O$, X$\nPRINT O$; LEN(X$) > 0\n"
                + "SETCLIPBOARD \"clip\"\nPRINT GETCLIPBOARD$()\nWAKELOCK ON\nWAKELOCK OFF\nWAKELOCK PARTIAL\nVIBRATE 100\n"
                + "PRINT ANDROIDVERSION$(); \" \"; BASICVERSION$(); \" \"; GETFREEMEM() > 0\n");
        assertEquals("hi\n1\nclip\n15 1.0 1\n", shown);
        Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals(100, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void badWakeLockValueIsReported() throws Exception {
        String shown = Programs.run("WAKELOCK 5\nPRINT \"not reached\"\n");
        assertTrue(shown, shown.contains("Invalid wake lock value"));
    }

    @Test
    public void settingsListTheStorageAndRunReadsThemAtStart() throws Exception {
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        assertArrayEquals(FileHelper.getStoragePaths(), ((ListPreference) settings.findPreference("storage")).getEntryValues());

        File root = Files.createTempDirectory("storage").toFile();
        new File(root, "Velritix.Basic").mkdirs();
        Files.write(new File(root, "Velritix.Basic/prog.bas").toPath(), "PRINT Q\n".getBytes(StandardCharsets.UTF_8));
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("storage", root.getAbsolutePath()).putBoolean("autoinitvariables", false).commit();
        ByteArrayOutputStream shown = new ByteArrayOutputStream();
        new Host(new BufferedReader(new StringReader("")), new PrintStream(shown, true, "UTF-8")).run("prog.bas", null, 20000);
        assertTrue(shown.toString("UTF-8"), shown.toString("UTF-8").contains("No such variable"));
    }
}
