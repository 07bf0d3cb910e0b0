package com.velritix.basiccore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GraphicsTest {

    @Test
    public void drawsShapesAndBitmapsAndReadsTheirPixels() throws Exception {
        String shown = Programs.run("GRAPHICS ON\nB = CREATEBITMAP(20, 10)\nSETDRAWINGSURFACE B\n"
                + "COLORRGBA 255, 0, 0\nRECT 0, 0, 19, 9, 1\nSAVEBITMAP B, \"b.png\"\nSETDRAWINGSURFACE OFF\n"
                + "L = LOADBITMAP(\"b.png\")\nP() = GETBITMAPPIXELRGBA(L, 19, 9)\n"
                + "SETSCALE SCREENX() / 2, SCREENY() / 2\nCOLOR 0, 0, 100\n"
                + "RECT 10, 10, 40, 30, 1\nOVAL 50, 10, 80, 30, 1\n"
                + "R() = GETPIXEL(11, 11)\nO() = GETPIXEL(51, 11)\nC = COPYSURFACE(10, 10, 40, 30)\n"
                + "GRAPHICS OFF\nPRINT P(0); \" \"; P(2); \" \"; R(2); \" \"; O(2)\n"
                + "PRINT GETBITMAPWIDTH(C); \" \"; GETBITMAPHEIGHT(C)\n");
        // A filled RECT paints its corner, an OVAL leaves its box's corner; the copy spans 61 x 41 pixels.
        assertEquals("255 0 100 0\n61 41\n", shown);
    }

    @Test
    public void colorPercentagesRoundToTheNearestLevel() throws Exception {
        String shown = Programs.run("GRAPHICS ON\nCOLOR 0, 50, 0\nRECT 10, 10, 40, 30, 1\n"
                + "P() = GETPIXELRGBA(20, 20)\nGRAPHICS OFF\nPRINT P(1)\n");
        assertEquals("128\n", shown);
    }

    @Test
    public void badColorsAndDrawingWithoutTheScreenAreRefused() throws Exception {
        String shown = Programs.run("GRAPHICS ON\nCOLOR 120, 0, 0\n", "Exit");
        assertTrue(shown, shown.contains("Invalid color value"));
        shown = Programs.run("LINE 0, 0, 10, 10\n", "Exit");
        assertTrue(shown, shown.contains("Not in graphics mode"));
    }
}
