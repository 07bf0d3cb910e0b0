package com.velritix.basiccore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventSubsTest {

    @Test
    public void eventsRunTheirSubsAndTheProgramGoesOn() throws Exception {
        String shown = Programs.run("SETONKEYSUB K()\nSETONBACKBUTTONSUB B()\nSETONTOUCHSUB T()\n"
                + "SETONPAUSESUB P()\nSETONRESUMESUB R()\nN = 0\nDO\n  WAIT 100\n  N = N + 1\nLOOP UNTIL N > 10\nPRINT \"Done\"\n"
                + "SUB K(C, H)\n  PRINT \"Key \"; C; \" \"; CHR$(H)\nEND SUB\nSUB B()\n  PRINT \"Back\"\nEND SUB\n"
                + "SUB T(A, I, X, Y)\n  PRINT \"Touch \"; A; \" \"; I; \" \"; X; \" \"; Y\nEND SUB\n"
                + "SUB P()\n  PRINT \"Pause\"\nEND SUB\nSUB R()\n  PRINT \"Resume\"\nEND SUB\n",
                ":key A", ":back", ":touch 5 7", ":pause", ":resume");
        assertEquals("Key 29 A\nBack\nTouch 0 0 5 7\nTouch 1 0 5 7\nPause\nResume\nDone\n", shown);
    }

    @Test
    public void offUnbindsAndTheSubsParametersAreChecked() throws Exception {
        String off = Programs.run("SETONKEYSUB K()\nSETONKEYSUB OFF\nWAIT 300\nPRINT \"End\"\nSUB K(C, H)\n  PRINT \"Key\"\nEND SUB\n", ":key A");
        assertEquals("End\n", off);
        String wrong = Programs.run("SETONBACKBUTTONSUB B()\nSUB B(X)\nEND SUB\n");
        assertTrue(wrong, wrong.contains("Invalid parameters for the interrupt SUB"));
    }
}
