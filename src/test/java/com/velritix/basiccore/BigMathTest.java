package com.velritix.basiccore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BigMathTest {

    @Test
    public void bigFunctionsAndSettingsPrint() throws Exception {
        String shown = Programs.run(String.join("\n",
                "PRINT BIGADD$(\"99999999999999999999\", \"1\"); \"|\"; BIGMULT$(\"-1.5\", \"2\"); \"|\"; BIGDIV$(\"1\", \"3\", 5)",
                "Q$() = BIGDIVREM$(\"17\", \"5\")",
                "PRINT Q$(0); \"|\"; Q$(1); \"|\"; BIGSQRT$(\"2\", 10); \"|\"; BIGPOW$(\"2\", 70); \"|\"; BIGFACT$(20)",
                "PRINT BIGPI$(20); \"|\"; BIGE$(10); \"|\"; BIGLN$(\"10\", 10); \"|\"; BIGSIN$(\"1\", 10); \"|\"; BIGATAN$(\"1\", 10)",
                "PRINT BIGCOMPARE(\"2\", \"10\"); ISBIGNUMBER(\"1e5\"); ISBIGNUMBER(\"x\")",
                "BIGMAXDIGITS 4",
                "BIGFIXDECIMAL 3",
                "BIGPADDIGITS 7",
                "PRINT BIGDIV$(\"2\", \"3\"); \"|\"; BIGSUB$(\"5\", \"0.5\")", ""));
        assertEquals("100000000000000000000|-3|0.33333\n"
                + "3|2|1.4142135624|1180591620717411303424|2432902008176640000\n"
                + "3.14159265358979323846|2.7182818285|2.302585093|0.8414709848|0.7853981634\n"
                + "-110\n"
                + "000.667|004.500\n", shown);
    }

    @Test
    public void bigDivisionByZeroIsReported() throws Exception {
        String shown = Programs.run("PRINT BIGDIV$(\"1\", \"0\")\n");
        assertTrue(shown, shown.contains("Division by zero"));
    }

    @Test
    public void bigSquareRootOfZeroIsZero() throws Exception {
        assertEquals("0\nnext\n", Programs.run("PRINT BIGSQRT$(\"0\")\nPRINT \"next\"\n"));
    }

    @Test
    public void bigModuloOfALargeExponentNumber() throws Exception {
        assertEquals("1\n", Programs.run("PRINT BIGMOD$(\"1E30\", \"7\")\n"));
    }
}
