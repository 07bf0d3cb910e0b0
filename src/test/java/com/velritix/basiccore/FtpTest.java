package com.velritix.basiccore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.DefaultFtpReply;
import org.apache.ftpserver.ftplet.DefaultFtplet;
import org.apache.ftpserver.ftplet.FtpRequest;
import org.apache.ftpserver.ftplet.FtpSession;
import org.apache.ftpserver.ftplet.FtpletResult;
import org.apache.ftpserver.impl.DefaultFtpServer;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** FTP sessions against an Apache FtpServer on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class FtpTest {

    private DefaultFtpServer server;
    private File home;
    private int port;
    /** When set, the server answers LIST with these lines, as a server of another kind would. */
    private String listing;

    @Before
    public void startServer() throws Exception {
        home = Files.createTempDirectory("ftp").toFile();
        new File(home, "pub").mkdir();
        Files.write(new File(home, "pub/r.txt").toPath(), "remote text".getBytes(StandardCharsets.UTF_8));
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(0);
        factory.addListener("default", listener.createListener());
        BaseUser user = new BaseUser();
        user.setName("bob");
        user.setPassword("secret");
        user.setHomeDirectory(home.getAbsolutePath());
        user.setAuthorities(Collections.singletonList(new WritePermission()));
        factory.getUserManager().save(user);
        factory.setFtplets(new java.util.HashMap<>(Collections.singletonMap("listing", new DefaultFtplet() {
            @Override
            public FtpletResult beforeCommand(FtpSession session, FtpRequest request) throws java.io.IOException {
                if (listing == null || !"LIST".equals(request.getCommand())) return FtpletResult.DEFAULT;
                try {
                    session.write(new DefaultFtpReply(150, "Listing"));
                    session.getDataConnection().openConnection().transferToClient(session, listing);
                    session.getDataConnection().closeDataConnection();
                    session.write(new DefaultFtpReply(226, "Done"));
                } catch (Exception e) {
                    throw new java.io.IOException(e);
                }
                return FtpletResult.SKIP;
            }
        })));
        server = (DefaultFtpServer) factory.createServer();
        server.start();
        port = server.getListener("default").getPort();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void sessionListsTransfersAndChangesFiles() throws Exception {
        String open = "FTPOPEN 1,\"127.0.0.1\"," + port + ",\"bob\",\"secret\",5000\n";
        String shown = Programs.run("FTPOPEN 2,\"127.0.0.1\"," + port + ",\"bob\",\"wrong\",5000\n"
                + "PRINT FTPGETSTATE(2)\n" + open + "PRINT FTPGETSTATE(1)\n"
                + "N$()=FTPDIR$(1)\nPRINT N$(0)\n"
                + "FTPCHDIR 1,\"pub\"\nPRINT FTPGETDIR$(1)\nPRINT FTPGETREPLY$(1)\n"
                + "FTPGET 1,\"r.txt\",\"local.txt\"\nFTPPUT 1,\"local.txt\",\"up.txt\"\n"
                + "FTPMKDIR 1,\"sub\"\nFTPRENAME 1,\"up.txt\",\"moved.txt\"\n"
                + "FTPCMD 1,\"SIZE\",\"moved.txt\",N$()\nPRINT N$(0)\n"
                + "FTPDELETE 1,\"r.txt\"\nFTPRMDIR 1,\"sub\"\n"
                + "FTPCHDIR 1,\"/pub\"\nN$()=FTPDIRFULL$(1)\nPRINT N$(0)\n"
                + "FTPDELETE 1,\"nothere.txt\"\nPRINT FTPGETERROR$(1)\n"
                + "FTPCLOSE 1\nPRINT FTPGETSTATE(1)\n");
        assertTrue(shown, shown.startsWith("3\n1\n/pub\npub\n226 Closing data connection.\n213 11\nmoved.txt\n11\n"));
        assertTrue(shown, shown.endsWith("\nDelete Failed\n0\n"));
        assertEquals("[moved.txt]", java.util.Arrays.toString(new File(home, "pub").list()));
    }

    @Test
    public void aListedDateThatCannotBeReadLeavesItsFieldEmpty() throws Exception {
        listing = "-rw-r--r--   1 bob      bob            11 Okt 19 10:00 r.txt\r\n";
        String shown = Programs.run("FTPOPEN 1,\"127.0.0.1\"," + port + ",\"bob\",\"secret\",5000\n"
                + "N$()=FTPDIRFULL$(1)\nPRINT N$(0)\n");
        assertEquals("r.txt\n11\n\nbob\n644\n", shown);
    }

    @Test
    public void sessionNumberIsChecked() throws Exception {
        String shown = Programs.run("FTPOPEN 11,\"127.0.0.1\"," + port + ",\"bob\",\"secret\"\n");
        assertTrue(shown, shown.contains("Invalid FTP session number"));
    }
}
