package com.velritix.basiccore;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;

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

@RunWith(RobolectricTestRunner.class)
public class TextScreenTest {

    @Test
    public void dialogsWaitButtonsAndKeysAnswerTheProgram() throws Exception {
        String shown = Programs.run("INPUT \"Name\", N$\nINPUT \"Number\", X\nDIM B$(1)\nB$(0) = \"Yes\"\nB$(1) = \"No\"\n"
                + "DIALOG \"Title\", \"Go on?\", B$(), R\nLIST B$(), C$\nWAIT \"Go\"\nINPUTKEY K$\nPOPUP \"Hi\"\n"
                + "TEXTSIZE 20\nTEXTMONO ON\nTEXTALIGN 1\nTEXTCOLOR 100, 0, 0\nORIENTATION 1\nPROGRESS 0.5\nCLS\nTEXTWRAP OFF\n"
                + "PRINT N$; \" \"; X * 2; \" \"; R; \" \"; C$; \" \"; K$\n",
                "Ann", "12.5", "No", "2", "Go", ":key Q");
        assertTrue(shown, shown.contains("[dialog] Title\nGo on?\n[buttons] [Yes] [No]\n  1. Yes\n  2. No\n[wait] [Go]\n"));
        assertTrue(shown, shown.contains("Ann 25 1 No Q\n"));
        assertTrue(shown, shown.contains("[toast] Hi\n"));
    }

    @Test
    public void timedOutKeyAndTouchWaitsTakeNoLaterEvents() throws Exception {
        String shown = Programs.run("INPUTKEY K$, 50\nTOUCH X, Y, 50\nWAIT \"Go\"\nWAIT 500\nPRINT \"[\"; K$; \"] \"; X\n",
                "Go", ":key A", ":touch 5 5");
        assertTrue(shown, shown.endsWith("[] -1\n"));
    }

    @Test
    public void backShowsTheMenuAndBadDelaysAreReported() throws Exception {
        String menu = Programs.run("PRINT \"A\"\nWAIT 2000\nPRINT \"B\"\n", ":back", "3");
        assertTrue(menu, menu.contains("  1. Edit\n  2. Restart\n  3. Exit\n"));
        assertFalse(menu, menu.contains("\nB\n"));
        String bad = Programs.run("INPUTKEY K$, 0\n");
        assertTrue(bad, bad.contains("Invalid key input delay"));
    }

    @Test
    public void packagedModeAsksBeforeBackEndsTheProgram() throws Exception {
        File source = new File(Files.createTempDirectory("bas").toFile(), "p.bas");
        Files.write(source.toPath(), "PRINT \"A\"\nWAIT \"Go\"\nPRINT \"B\"\nWAIT 1000\nPRINT \"C\"\n".getBytes(StandardCharsets.UTF_8));
        new File(Environment.getExternalStorageDirectory(), "Velritix.Basic/iCode").mkdirs();
        Host compiler = new Host(new BufferedReader(new StringReader("OK")), new PrintStream(new ByteArrayOutputStream()));
        compiler.run(source.getAbsolutePath(), "p.iCode", 20000);
        // As AutoRun starts the packaged program.
        Bundle executable = new Bundle();
        executable.putStringArray("icode", Files.readAllLines(compiler.compiled.toPath(), StandardCharsets.UTF_8).toArray(new String[0]));
        executable.putBoolean("confirm_exit", true);
        Run.setAborted();
        Run run = Robolectric.buildActivity(Run.class, new Intent().putExtra("com.velritix.basic.EXECUTABLE", executable)).setup().get();
        ByteArrayOutputStream shown = new ByteArrayOutputStream();
        new Host(new BufferedReader(new StringReader(":back\nNo\nGo\n:back\nYes\n")), new PrintStream(shown, true, "UTF-8")).drive(run, 20000);
        String text = shown.toString("UTF-8");
        assertTrue(text, text.startsWith("A\n[wait] [Go]\n[dialog] Confirm exit\nAre you sure you want to exit?\n[buttons] [Yes] [No]\nB\n[dialog] Confirm exit\n"));
        assertFalse(text, text.contains("\nC\n"));
        assertTrue(run.isFinishing());
    }
}
