package com.velritix.basiccore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CoreLanguageTest {

    @Test
    public void coreProgramPrintsItsResults() throws Exception {
        String shown = Programs.run(String.join("\n",
                "GLOBAL Count",
                "CONST Limit = 3",
                "DIM A(2) = 4, 5, 6",
                "REDIM A(3)",
                "A(3) = A(0) + A(2)",
                "PRINT \"a\"; A(3), Limit",
                "FOR I = 10 TO 1 STEP -4",
                "  PRINT I;",
                "NEXT I",
                "PRINT",
                "DO",
                "  N = N + 1",
                "  IF N = 5 THEN EXIT DO",
                "LOOP WHILE N < 9",
                "IF N = 1 THEN",
                "  PRINT \"one\"",
                "ELSEIF N = 5 THEN",
                "  PRINT \"five\"",
                "ELSE",
                "  PRINT \"other\"",
                "ENDIF",
                "SELECT N MOD 3",
                "CASE 0, 1",
                "  PRINT \"low\"",
                "CASE ELSE",
                "  PRINT \"high\"",
                "END SELECT",
                "ON 2 GOSUB Lone, 100",
                "Bump(Limit)",
                "PRINT Count; \" \"; Square(7); \" \"; 2 ^ 10; \" \"; 12 & 10; \" \"; IIF(N > 4 ? 1 : 0)",
                "DEGREE",
                "PRINT ATAN2(1, 1), SQRT(16), INT(-3.7), 1 / 3",
                "GOTO Done",
                "Lone:",
                "  RETURN",
                "100 PRINT \"line 100\"",
                "110 RETURN",
                "Done:",
                "END",
                "PRINT \"not reached\"",
                "SUB Bump(K)",
                "  Count = Count + K",
                "END SUB",
                "SUB Square(X)",
                "  RETURN X * X",
                "END SUB",
                ""));
        assertEquals("a10  3\n1062\nfive\nhigh\nline 100\n3 49 1024 8 1\n45  4  -3  0.333333333333\n", shown);
    }

    @Test
    public void blockMistakesAreReported() throws Exception {
        String shown = Programs.run("PRINT 1\nNEXT I\n");
        assertTrue(shown, shown.contains("NEXT without FOR"));
        shown = Programs.run("GOSUB 20\n20 RETURN\n");
        assertTrue(shown, shown.contains("RETURN without GOSUB"));
        shown = Programs.run("CONST K = 1\nK = 2\n");
        assertTrue(shown, shown.contains("Cannot assign to a constant"));
    }

    @Test
    public void arrayConstantGoesOnOnTheNextLine() throws Exception {
        String shown = Programs.run("B = 2\nDIM A(2) = [1,\n  B, 3]\nPRINT A(0); A(1); A(2)\n");
        assertEquals("123\n", shown);
    }

    @Test
    public void roundingOffShowsAllDigits() throws Exception {
        String shown = Programs.run("ROUNDING OFF\nPRINT 1 / 3\nPRINT 12345678901\n");
        assertEquals("0.333333333333333\n1.234568e+10\n", shown);
    }

    @Test
    public void includeFallsBackToIncludeFolderAndRunChains() throws Exception {
        File base = new File(Environment.getExternalStorageDirectory(), "Velritix.Basic");
        new File(base, "Include").mkdirs();
        Files.write(new File(base, "Include/lib.bas").toPath(),
                "SUB Twice(X)\n  RETURN 2 * X\nEND SUB\n".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(base, "next.bas").toPath(), "PRINT \"next\"; X\n".getBytes(StandardCharsets.UTF_8));
        assertEquals("42\n", Programs.run("X = 21\nINCLUDE \"lib.bas\"\nPRINT Twice(X)\n"));
        String shown = Programs.run("X = 5\nRUN \"next.bas\"\nPRINT \"not reached\"\n");
        assertTrue(shown, shown.endsWith("next0\n") && !shown.contains("not reached"));
    }
}
