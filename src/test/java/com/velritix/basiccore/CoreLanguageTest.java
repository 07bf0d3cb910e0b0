package com.velritix.basiccore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CoreLanguageTest {

    @Test
    public void loopsAndArithmeticPrint() throws Exception {
        String shown = Programs.run("PRINT \"Hello\"\nFOR I = 1 TO 3\n  PRINT \"Line \"; I\nNEXT I\nPRINT 2+3*4\n");
        assertEquals("Hello\nLine 1\nLine 2\nLine 3\n14\n", shown);
    }

    @Test
    public void nextWithoutForIsReported() throws Exception {
        String shown = Programs.run("PRINT 1\nNEXT I\n");
        assertTrue(shown, shown.contains("NEXT without FOR"));
    }
}
