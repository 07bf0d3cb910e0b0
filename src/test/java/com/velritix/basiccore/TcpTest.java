package com.velritix.basiccore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** TCP connections between two numbers of one program, on loopback. */
@RunWith(RobolectricTestRunner.class)
public class TcpTest {

    private static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    @Test
    public void serverAndClientExchangeBytesLinesAndUtf() throws Exception {
        int port = freePort();
        String shown = Programs.run(
                "TCPOPEN 1,\"\"," + port + ",\"s\",5000,5000,1\n"
                // the open without waiting reads Run's argument fields on its thread: wait for it
                + "FOR I=1 TO 100000\nIF TCPGETSTATE(1)=4 THEN EXIT FOR\nNEXT I\n"
                + "FOR I=1 TO 500\nTCPOPEN 2,\"127.0.0.1\"," + port + ",\"c\",2000,2000\n"
                + "IF TCPGETSTATE(2)=1 THEN EXIT FOR\nNEXT I\n"
                + "FOR I=1 TO 100000\nIF TCPGETSTATE(1)=1 THEN EXIT FOR\nNEXT I\n"
                + "PRINT TCPGETSTATE(1); \" \"; TCPGETADDR$(1)\n"
                + "TCPWRITE 2,\"abc\"\nTCPWRITELN 2,\"line\"\nTCPWRITEUTF 2,\"\u00fc\"\n"
                + "FOR I=1 TO 100000\nIF TCPGETSIZE(1)>=12 THEN EXIT FOR\nNEXT I\n"
                + "PRINT TCPGETSIZE(1)\nA$=\"\"\n"
                + "TCPREAD 1,A$,2\nPRINT A$\nTCPREADLN 1,A$\nPRINT A$\nTCPREADUTF 1,A$\nPRINT A$\n"
                + "TCPWRITELN 1,\"back\"\n"
                + "FOR I=1 TO 100000\nIF TCPGETSIZE(2)>0 THEN EXIT FOR\nNEXT I\n"
                + "TCPREADLN 2,A$\nPRINT A$\n"
                + "TCPCLOSE 2\nTCPCLOSE 1\nPRINT TCPGETSTATE(1); TCPGETSTATE(2)\n");
        assertEquals("1 /127.0.0.1\n12\nab\ncline\n\u00fc\nback\n00\n", shown);
    }

    @Test
    public void failedOpensKeepTheirErrorUntilRead() throws Exception {
        int port = freePort();
        String shown = Programs.run(
                "TCPOPEN 3,\"\"," + port + ",\"s\",200\n"
                + "PRINT TCPGETSTATE(3)\nPRINT TCPGETERROR$(3)\nPRINT \"[\"; TCPGETERROR$(3); \"]\"\nTCPCLOSE 3\n"
                + "TCPOPEN 4,\"127.0.0.1\"," + port + ",\"c\",1000,1000\n"
                + "PRINT TCPGETSTATE(4)\nPRINT TCPGETERROR$(4)\n");
        assertTrue(shown, shown.startsWith("2\njava.net.SocketTimeoutException: Accept timed out\n[]\n2\n"));
        assertTrue(shown, shown.contains("Connection refused"));
    }

    @Test
    public void connectionNumberAndModeAreChecked() throws Exception {
        String shown = Programs.run("TCPOPEN 1001,\"127.0.0.1\",1,\"c\"\n");
        assertTrue(shown, shown.contains("Invalid TCP connection number"));
        shown = Programs.run("TCPOPEN 1,\"127.0.0.1\",1,\"cs\"\n");
        assertTrue(shown, shown.contains("Invalid TCP open mode"));
    }
}
