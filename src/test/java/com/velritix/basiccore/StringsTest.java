package com.velritix.basiccore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StringsTest {

    @Test
    public void stringsConversionsTimeAndItemsPrint() throws Exception {
        String shown = Programs.run(String.join("\n",
                "A$ = \"Hello World\"",
                "MID$(A$, 1, 5) = \"Howdy\"",
                "B$ = \"abcdef\"",
                "MID$(B$, 3) = \"XY\"",
                "PRINT LEFT$(A$, 5); \"|\"; MID$(A$, 7); \"|\"; RIGHT$(A$, 3); \"|\"; INSTR(A$, \"o\", 3); \"|\"; B$",
                "PRINT REGEXREPLACE$(\"a1b22\", \"[0-9]+\", \"#\"); \"|\"; SCINOT$(1234.567); \"|\"; HEX$(255); \"|\"; PARSE$(\"2+3*4\"); \"|\"; PARSE$(\"2+*3\")",
                "PRINT BASE64TOSTRING$(\"SGkh\"); \"|\"; STRINGTOUTF8$(\"a b&c\"); \"|\"; HTMLESCAPE$(\"<b>\")",
                "L$ = ITEMADD$(\"red,green\", \"blue\")",
                "W$() = ITEMSPLIT$(\"x;y\", \";\")",
                "PRINT ITEMCOUNT(L$); \"|\"; ITEMEXTRACT$(L$, 2); \"|\"; W$(1)",
                "PRINT FORMATTIME$(TIME(2024, 3, 15, 10, 30, 45), \"yyyy-MM-dd HH:mm:ss\"); \"|\"; PARSETIME(\"15 Mar 2024 10:30:45 GMT\")",
                "FIXDECIMAL 2",
                "PADDIGITS 6",
                "PRINT 1/3", ""));
        assertEquals("Howdy|World|rld|8|abXY\n"
                + "a#b#|1.234567e+03|FF|14|Error\n"
                + "Hi!|a+b%26c|&lt;b&gt;\n"
                + "3|blue|y\n"
                + "2024-03-15 10:30:45|1710498645000\n"
                + "000.33\n", shown);
    }

    @Test
    public void bytesAbove127AndWholeSecondTimesComeBackExactly() throws Exception {
        String shown = Programs.run("PRINT ASCII(BASE64TOBYTES$(BYTESTOBASE64$(CHR$(233)))); \"|\"; "
                + "TIME(2024, 3, 15, 10, 30, 45) MOD 1000\n");
        assertEquals("233|0\n", shown);
    }

    @Test
    public void badItemDelimiterIsReported() throws Exception {
        String shown = Programs.run("PRINT ITEMCOUNT(\"a;b\", \";;\")\n");
        assertTrue(shown, shown.contains("Invalid item delimiter"));
    }
}
