package com.velritix.basiccore;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TextScreenTest {

    @Test
    public void dialogsWaitButtonsAndKeysAnswerTheProgram() throws Exception {
        String shown = Programs.run("INPUT \"Name\", N$\nINPUT \"Number\", X\nDIM B$(1)\nB$(0) = \"Yes\"\nB$(1) = \"No\"\n"
                + "DIALOG \"Title\", \"Go on?\", B$(), R\nLIST B$(), C$\nWAIT \"Go\"\nINPUTKEY K$\nPOPUP \"Hi\"\n"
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
        assertFalse(menu, menu.contains("B"));
        String bad = Programs.run("INPUTKEY K$, 0\n");
        assertTrue(bad, bad.contains("Invalid key input delay"));
    }
}
